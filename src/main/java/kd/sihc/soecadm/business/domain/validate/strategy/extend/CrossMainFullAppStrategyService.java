/*
 * Validates the effective date of an appointment that is of type APPOINT, main, full-time and not
 * under the same personnel authority. handleSolver compares the input date with the employee's
 * latest date across all positions and jobs, and the branch it takes depends on the adverse
 * appointment's status. Status "C" adds a check on the registration's valid status, which can lead
 * to a move-date check. Any other status uses a plain date comparison. Each outcome is a
 * ResponseDTO carrying the entity id, with a message when the check fails.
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

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

/**
 * CrossMainFullAppStrategyService
 *
 */
public class CrossMainFullAppStrategyService extends ValidateStrategyService {

    @Override
    public Boolean matchStrategyHandle(DateValidateDTO dateValidateDTO) {
        // All five conditions must hold. The Boolean getters are unboxed, so a null flag throws
        // NullPointerException instead of just not matching.
        return AppRemTypeEnum.APPOINT == dateValidateDTO.getAppRemType() && !dateValidateDTO.getSamePerAuth() && dateValidateDTO.getMainApp() && dateValidateDTO.getFullTimeApp() && dateValidateDTO.getValidate();
    }

    /**
     * 主职全职任职的生效日期校验
     * @param dateValidateDTO
     * @return ResponseDTO<Long>
     */
    @Override
    public ResponseDTO<?> handleSolver(DateValidateDTO dateValidateDTO) {
        LOG.info("CrossMainFullAppStrategyService.handleSolver.dto -> {}", dateValidateDTO);
        final String appRemStatus = appRemService.getAdverseAppremStatus(dateValidateDTO.getAppRemPerId());
        LOG.info("CrossMainFullAppStrategyService.handleSolver.appRemStatus is -> {}", appRemStatus);
        // This date is the baseline: an input date earlier than it fails on every path that
        // reaches the plain comparison.
        final Date latestDate = validateService.getAllPositionAndJobLatestDate(dateValidateDTO.getEmployeeId());
        LOG.info("CrossMainFullAppStrategyService.handleSolver.latestDate is -> {}", latestDate);
        // Without a latest date no comparison is possible, so the check fails with the null-date
        // message.
        if (Objects.isNull(latestDate)) {
            LOG.error("compare date is null, CrossMainFullAppStrategyService.handleSolver.latestDate is null");
            return new ResponseDTO<Long>(Boolean.FALSE, ValidateErrorMsgUtils.getNullErrorMsg(), dateValidateDTO.getEntityId());
        }
        // The failure message is built once with the formatted latest date and reused by every
        // branch that compares against latestDate.
        final String msg = ValidateErrorMsgUtils.getAppBeforeAllPosMsg(I18nServiceHelper.dateFormat(latestDate));
        if ("C".equals(appRemStatus)) {
            LOG.info("CrossMainFullAppStrategyService.handleSolver.appRemStatus is -> C");
            final String appRemValidStatus = appRemService.getAdverseAppremStatusByAppremperIdAndAppremregId(dateValidateDTO.getAppRemPerId());
            LOG.info("compare date is null , CrossMainFullAppStrategyService.handleSolver.appRemValidStatus is -> {}", appRemValidStatus);
            // An empty valid status means only the latest-date check and the adverse-status check
            // run.
            if (StringUtils.isEmpty(appRemValidStatus)) {
                LOG.info("CrossMainFullAppStrategyService.handleSolver.appRemValidStatus is -> empty");
                return appRemValidStatusEmptyHandle(dateValidateDTO, latestDate, msg);
            } else if ("0".equals(appRemValidStatus) || "1".equals(appRemValidStatus)) {
                LOG.info("CrossMainFullAppStrategyService.handleSolver.appRemValidStatus is zero or one");
                return getMoveValidateHandle(dateValidateDTO, latestDate, msg);
            }
        } else {
            LOG.info("CrossMainFullAppStrategyService.handleSolver.appRemStatus is not C");
            // after is strict, so an input date on the same instant as latestDate passes.
            if (latestDate.after(dateValidateDTO.getInputDate())) {
                LOG.info("CrossMainFullAppStrategyService.handleSolver.latestDate is after than inputDate");
                return new ResponseDTO<Long>(Boolean.FALSE, msg, dateValidateDTO.getEntityId());
            } else {
                LOG.info("CrossMainFullAppStrategyService.handleSolver.latestDate is not after than inputDate");
                return new ResponseDTO<Long>(Boolean.TRUE, dateValidateDTO.getEntityId());
            }
        }
        // Reached only when status is "C" and the valid status is non-empty and neither "0" nor
        // "1"; that case passes.
        return new ResponseDTO<Long>(Boolean.TRUE, dateValidateDTO.getEntityId());
    }

    /**
     * 获取调动校验处理
     * @param dateValidateDTO
     * @param latestDate
     * @param msg
     * @return 校验结果
     */
    @NotNull
    private ResponseDTO<?> getMoveValidateHandle(DateValidateDTO dateValidateDTO, Date latestDate, String msg) {
        // Left holds the move status and right the move date, looked up by appremregid. The date
        // must be non-null when the status is "B" or "C".
        final Pair<String, Date> moveInfoPair = appRemService.getMoveInfo(dateValidateDTO.getAppRemRegId());
        LOG.info("CrossMainFullAppStrategyService.getMoveValidateHandle.moveInfoPair is -> {}", moveInfoPair);
        if ("B".equals(moveInfoPair.getLeft()) || "C".equals(moveInfoPair.getLeft())) {
            LOG.info("CrossMainFullAppStrategyService.getMoveValidateHandle.moveStatus is B or C");
            // A move date later than the input date fails with the move-specific message; an equal
            // or earlier move date passes.
            if (moveInfoPair.getRight().after(dateValidateDTO.getInputDate())) {
                LOG.info("CrossMainFullAppStrategyService.getMoveValidateHandle.moveDate is after than inputDate");
                final String moveMsg = ValidateErrorMsgUtils.getAppBeforeMoveMsg(I18nServiceHelper.dateFormat(moveInfoPair.getRight()));
                return new ResponseDTO<Long>(Boolean.FALSE, moveMsg, dateValidateDTO.getEntityId());
            } else {
                LOG.info("CrossMainFullAppStrategyService.getMoveValidateHandle.moveDate is not after than inputDate");
                return new ResponseDTO<Long>(Boolean.TRUE, dateValidateDTO.getEntityId());
            }
        } else {
            LOG.info("CrossMainFullAppStrategyService.getMoveValidateHandle.moveStatus is not B or C");
            // Any other move status falls back to the same checks as an empty valid status.
            return appRemValidStatusEmptyHandle(dateValidateDTO, latestDate, msg);
        }
    }

    /**
     * 申报登记有效状态为空的情况校验处理
     * @param dateValidateDTO
     * @param latestDate
     * @param msg
     * @return ResponseDTO<Long>
     */
    @NotNull
    private ResponseDTO<Long> appRemValidStatusEmptyHandle(DateValidateDTO dateValidateDTO, Date latestDate, String msg) {
        LOG.info("CrossMainFullAppStrategyService.appRemValidStatusEmptyHandle.method begin");
        // Same strict comparison as in handleSolver, so the latest-date check runs first on this
        // path too.
        if (latestDate.after(dateValidateDTO.getInputDate())) {
            LOG.info("CrossMainFullAppStrategyService.appRemValidStatusEmptyHandle.latestDate is after than inputDate");
            return new ResponseDTO<Long>(Boolean.FALSE, msg, dateValidateDTO.getEntityId());
        } else {
            LOG.info("CrossMainFullAppStrategyService.appRemValidStatusEmptyHandle.latestDate is not after than inputDate");
            // Forms other than soecadm_completedisp get one more check against the adverse
            // appointment record.
            if (!"soecadm_completedisp".equals(dateValidateDTO.getFormId())) {
                LOG.info("CrossMainFullAppStrategyService.appRemValidStatusEmptyHandle is coll");
                final Pair<Boolean, Date> pair = appRemService.getAdverseAppRemStatus(dateValidateDTO.getAppRemPerId());
                LOG.debug("CrossMainFullSecondFormAppStrategyService.appRemValidStatusEmptyHandle.pair -> Boolean: {}, Date: {}", pair.getLeft(), pair.getRight());
                // Fails only when left is false and the record's date is later than the input
                // date. When left is true, the date is not read.
                if (!pair.getLeft() && pair.getRight().after(dateValidateDTO.getInputDate())) {
                    LOG.info("CrossMainFullSecondFormAppStrategyService.appRemValidStatusEmptyHandle.pair.left is false");
                    final String dataStr = ValidateErrorMsgUtils.getFullTimeAppLatestMsg(I18nServiceHelper.dateFormat(pair.getRight()));
                    return new ResponseDTO<Long>(Boolean.FALSE, dataStr, dateValidateDTO.getEntityId());
                }
            }
            // Reached when the latest-date check passed and the extra check either did not apply
            // or found no later date.
            return new ResponseDTO<Long>(Boolean.TRUE, dateValidateDTO.getEntityId());
        }
    }
}
