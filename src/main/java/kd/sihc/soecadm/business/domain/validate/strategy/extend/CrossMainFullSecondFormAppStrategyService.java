/*
 * Checks the input date of an APPOINT action that is main and full-time, where getSamePerAuth is
 * false and the validate flag is off. handleSolver looks up the adverse appointment status and the
 * employee's latest position or job date, then branches on the status. Status "C" leads to a
 * valid-status lookup that hands off to getMoveValidateHandle or appRemValidStatusEmptyHandle, and
 * the former can fall back to the latter. LOG, appRemService and validateService are inherited
 * from ValidateStrategyService. Each result carries the entity id, plus a message when it fails.
 */
package kd.sihc.soecadm.business.domain.validate.strategy.extend;

import java.util.Date;

import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.business.domain.validate.strategy.ValidateStrategyService;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.ValidateErrorMsgUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

/**
 * @description :跨任免权限-主任职-专职任职（不校验）动作 - 日期校验策略
 */
public class CrossMainFullSecondFormAppStrategyService extends ValidateStrategyService {
    @Override
    public Boolean matchStrategyHandle(DateValidateDTO dateValidateDTO) {
        // Unlike CrossNonFullAppStrategyService and CrossNonMainFullAppStrategyService, this match
        // requires the validate flag to be false.
        return AppRemTypeEnum.APPOINT == dateValidateDTO.getAppRemType()
                && !dateValidateDTO.getSamePerAuth()
                && dateValidateDTO.getMainApp()
                && dateValidateDTO.getFullTimeApp()
                && !dateValidateDTO.getValidate();
    }

    @Override
    public ResponseDTO<?> handleSolver(DateValidateDTO dateValidateDTO) {
        LOG.info("CrossMainFullSecondFormAppStrategyService.handleSolver.dto -> {}", dateValidateDTO);

        // Both lookups run before any branching, so latestDate is fetched even on paths that never
        // read it.
        String appRemStatus = appRemService.getAdverseAppremStatus(dateValidateDTO.getAppRemPerId());
        LOG.info("CrossMainFullSecondFormAppStrategyService.handleSolver.appRemStatus is -> {}", appRemStatus);

        Date latestDate = validateService.getAllPositionAndJobLatestDate(dateValidateDTO.getEmployeeId());

        LOG.info("CrossMainFullSecondFormAppStrategyService.handleSolver.latestDate is -> {}", latestDate);

        // Only "C" and "B" are inspected; any other status, null included, skips both blocks and
        // passes at the final return.
        if ("C".equals(appRemStatus)) {
            LOG.info("CrossMainFullSecondFormAppStrategyService.handleSolver.appRemStatus is -> C");

            String appRemValidStatus = appRemService.getAdverseAppremStatusByAppremperIdAndAppremregId(dateValidateDTO.getAppRemPerId());
            LOG.info("compare date is null, CrossMainFullSecondFormAppStrategyService.handleSolver.appRemValidStatus is -> {}", appRemValidStatus);
            // An empty or null valid status goes to the date-and-pending check, "0" or "1" goes to
            // the move check, and any other value falls through to success.
            if (StringUtils.isEmpty(appRemValidStatus)) {
                LOG.info("CrossMainFullSecondFormAppStrategyService.handleSolver.appRemValidStatus is -> empty");
                return appRemValidStatusEmptyHandle(dateValidateDTO, latestDate);
            } else {
                if ("0".equals(appRemValidStatus) || "1".equals(appRemValidStatus)) {
                    LOG.info("CrossMainFullSecondFormAppStrategyService.handleSolver.appRemValidStatus is -> zero");
                    return getMoveValidateHandle(dateValidateDTO, latestDate);
                }
            }
        } else if ("B".equals(appRemStatus)) {
            LOG.info("CrossMainFullSecondFormAppStrategyService.handleSolver.appRemStatus is -> B");
            // Date.after is strict, so equal dates fail here: after returns false, the negation is
            // true, and the processing message is returned.
            if (!latestDate.after(dateValidateDTO.getInputDate())) {
                LOG.info("CrossMainFullSecondFormAppStrategyService.handleSolver.latestDate is after than inputDate");
                return new ResponseDTO<>(false, ValidateErrorMsgUtils.getProcessingSecondFormMsg(), dateValidateDTO.getEntityId());
            }
        }

        return new ResponseDTO<>(true, dateValidateDTO.getEntityId());
    }

    @NotNull
    private ResponseDTO<?> getMoveValidateHandle(DateValidateDTO dateValidateDTO, Date latestDate) {
        // Looked up by registration id rather than the person id used above; only the left status
        // value is tested.
        Pair<String, Date> moveInfoPair = appRemService.getMoveInfo(dateValidateDTO.getAppRemRegId());
        LOG.info("CrossMainFullSecondFormAppStrategyService.getMoveValidateHandle.moveInfoPair is -> {}", moveInfoPair);
        // Any status other than "B" or "C", null included, defers to the same check used for an
        // empty valid status; "B" or "C" passes outright.
        if (!"B".equals(moveInfoPair.getLeft()) && !"C".equals(moveInfoPair.getLeft())) {
            LOG.info("CrossMainFullSecondFormAppStrategyService.getMoveValidateHandle.moveStatus is not B or C");
            return appRemValidStatusEmptyHandle(dateValidateDTO, latestDate);
        }
        LOG.info("CrossMainFullSecondFormAppStrategyService.getMoveValidateHandle.moveStatus is B or C");

        return new ResponseDTO<>(true, dateValidateDTO.getEntityId());
    }

    @NotNull
    private ResponseDTO<Long> appRemValidStatusEmptyHandle(DateValidateDTO dateValidateDTO, Date latestDate) {
        LOG.info("CrossMainFullSecondFormAppStrategyService.appRemValidStatusEmptyHandle.method begin");
        // A latestDate strictly after inputDate passes at once. Equal or earlier dates reach the
        // pending lookup, except on the "soecadm_completedisp" form, where they pass.
        if (latestDate.after(dateValidateDTO.getInputDate())) {
            LOG.info("CrossMainFullSecondFormAppStrategyService.appRemValidStatusEmptyHandle.latestDate is after than inputDate");
        } else {
            LOG.info("CrossMainFullSecondFormAppStrategyService.appRemValidStatusEmptyHandle.latestDate is not after than inputDate");
            if (!"soecadm_completedisp".equals(dateValidateDTO.getFormId())) {
                LOG.info("CrossMainFullSecondFormAppStrategyService.appRemValidStatusEmptyHandle is coll");
                Pair<Boolean, Date> pair = appRemService.getAdverseAppRemStatus(dateValidateDTO.getAppRemPerId());
                LOG.info("CrossMainFullSecondFormAppStrategyService.appRemValidStatusEmptyHandle.pair -> Boolean: {},Date: {}", pair.getLeft(), pair.getRight());
                // A true left value fails with the pending message; the date in the pair is only
                // logged.
                if (pair.getLeft()) {
                    LOG.info("CrossMainFullSecondFormAppStrategyService.appRemValidStatusEmptyHandle.pair.left.empty exists");
                    return new ResponseDTO<>(false, ValidateErrorMsgUtils.getPendingSecondFormMsg(), dateValidateDTO.getEntityId());
                }
            }
        }
        return new ResponseDTO<>(true, dateValidateDTO.getEntityId());
    }
}
