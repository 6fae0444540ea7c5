/*
 * Validates the input date of an APPOINT action that is not full-time, where getSamePerAuth is
 * false and the validate flag is on. handleSolver builds a post pair from the DTO's post pattern
 * and asks validateService whether the employee already has matching relations in the same company
 * and admin org. It then compares the input date either with the end date of those records,
 * through getResponseDTO, or, when none exist, with the employee's earliest relation start date.
 */
package kd.sihc.soecadm.business.domain.validate.strategy.extend;

import java.util.Date;
import java.util.Objects;

import kd.bos.i18n.mservice.I18nServiceHelper;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.business.domain.validate.strategy.ValidateStrategyService;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.ValidateErrorMsgUtils;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

/**
 * @description :跨任免权限-非专职任职动作 - 日期校验策略
 */
public class CrossNonFullAppStrategyService extends ValidateStrategyService {
    @Override
    public Boolean matchStrategyHandle(DateValidateDTO dateValidateDTO) {
        return AppRemTypeEnum.APPOINT == dateValidateDTO.getAppRemType()
                && !dateValidateDTO.getSamePerAuth()
                && !dateValidateDTO.getFullTimeApp()
                && dateValidateDTO.getValidate();
    }

    @Override
    public ResponseDTO<?> handleSolver(DateValidateDTO dateValidateDTO) {
        LOG.info("CrossNonFullAppStrategyService.handleSolver.dto -> {}", dateValidateDTO);

        String postPattern = dateValidateDTO.getPostPattern();
        // The pattern is kept as the left value and also selects the POST_MAP entry whose function
        // derives the id stored as the right value; the pair narrows the record lookup below.
        Pair<String, Long> postPair = Pair.of(postPattern, POST_MAP.get(postPattern).apply(dateValidateDTO));
        LOG.info("CrossNonFullAppStrategyService.handleSolver.postPair -> String: {},Long :{}",postPair.getLeft(), postPair.getRight());

        Pair<Boolean, Date> expirePair = validateService.getAllSameListEmpposorgrels(dateValidateDTO.getEmployeeId(),
                dateValidateDTO.getCompanyId(), dateValidateDTO.getAdminOrgId(), postPair);
        // A null result counts as missing comparison data and fails with the null-error message
        // instead of passing.
        if (Objects.isNull(expirePair)) {
            LOG.error("compare date is null, CrossNonFullAppStrategyService.handleSolver.pair is null");
            return new ResponseDTO<>(false, ValidateErrorMsgUtils.getNullErrorMsg(), dateValidateDTO.getEntityId());
        }
        LOG.info("CrossNonFullAppStrategyService.handleSolver.pair ->Boolean: {},Date:{}",expirePair.getLeft(), expirePair.getRight());
        // The left flag says whether matching records exist; the right date is read only on that
        // branch.
        if (expirePair.getLeft()) {
            return getResponseDTO(dateValidateDTO, expirePair);
        } else {
            LOG.info("CrossMainFullAppStrategyService.handleSolver.pair is not exists");
            // Without matching records, the input date may not precede the earliest start date; an
            // equal date passes because after is strict.
            Date startDate = validateService.getAllListEmpPosOrgRelStartDate(dateValidateDTO.getEmployeeId());
            if (startDate.after(dateValidateDTO.getInputDate())) {
                LOG.info("CrossMainFullAppStrategyService.handleSolver.pair.earliestDate is after than inputDate");
                String msg = ValidateErrorMsgUtils.getFullAppNotBeforeMsg(I18nServiceHelper.dateFormat(startDate));
                return new ResponseDTO<>(false, msg, dateValidateDTO.getEntityId());
            } else {
                LOG.info("CrossMainFullAppStrategyService.handleSolver.pair.earliestDate is not after than inputDate");
            }
        }

        return new ResponseDTO<>(true, dateValidateDTO.getEntityId());
    }

    @NotNull
    private ResponseDTO<Long> getResponseDTO(DateValidateDTO dateValidateDTO, Pair<Boolean, Date> expirePair) {
        // Because before is strict, only an input date strictly later than the end date passes; an
        // equal date fails, and the message shows the formatted end date.
        LOG.info("CrossMainFullAppStrategyService.handleSolver.pair is exists");
        // 录入日期须晚于已有任职记录的结束日期
        if (expirePair.getRight().before(dateValidateDTO.getInputDate())) {
            LOG.info("CrossMainFullAppStrategyService.handleSolver.pair.latestDate is before than inputDate");
            return new ResponseDTO<>(true, dateValidateDTO.getEntityId());
        } else {
            LOG.info("CrossMainFullAppStrategyService.handleSolver.pair.latestDate is not before than inputDate");
            String msg = ValidateErrorMsgUtils.getFullAppAfterMsg(I18nServiceHelper.dateFormat(expirePair.getRight()));
            return new ResponseDTO<>(false, msg, dateValidateDTO.getEntityId());
        }
    }
}
