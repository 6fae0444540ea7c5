/*
 * Validates the input date of an APPOINT action that is full-time but not main, with
 * getSamePerAuth false and validate on, by checking it against the person's main-post appointment.
 * handleSolver reads the main-post status. For "C" it reads a valid status and either compares
 * with the main-post effect date or delegates to collOrDispElseHandle with the flag true; every
 * other status delegates with the flag false. collOrDispElseHandle compares against the employee's
 * latest position or job date on the "soecadm_completedisp" form, and against the main-appointment
 * input date carried in the DTO on other forms. Each failure returns its own message, formatted
 * with the blocking date where there is one.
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
import org.jetbrains.annotations.NotNull;

/**
 * @description :跨任免权限-非主任职-专职任职动作 - 日期校验策略
 */
public class CrossNonMainFullAppStrategyService extends ValidateStrategyService {
    @Override
    public Boolean matchStrategyHandle(DateValidateDTO dateValidateDTO) {
        // Differs from CrossMainFullSecondFormAppStrategyService by requiring a non-main
        // appointment and the validate flag on.
        return AppRemTypeEnum.APPOINT == dateValidateDTO.getAppRemType()
                && !dateValidateDTO.getSamePerAuth()
                && !dateValidateDTO.getMainApp()
                && dateValidateDTO.getFullTimeApp()
                && dateValidateDTO.getValidate();
    }

    @Override
    public ResponseDTO<?> handleSolver(DateValidateDTO dateValidateDTO) {
        LOG.info("CrossNonMainFullAppStrategyService.handleSolver.dto -> {}", dateValidateDTO);

        // This status drives everything below; only "C" leads to the valid-status lookup.
        String appRemStatus = appRemService.getMainPostAppremStatus(dateValidateDTO.getAppRemPerId());
        LOG.info("CrossNonMainFullAppStrategyService.handleSolver.appRemStatus -> {}", appRemStatus);

        if ("C".equals(appRemStatus)) {
            LOG.info("CrossNonMainFullAppStrategyService.handleSolver.appRemStatus is C");
            String appRemValidStatus = appRemService.getMainPostAppremValidstatus(dateValidateDTO.getAppRemPerId());
            LOG.info("CrossNonMainFullAppStrategyService.handleSolver.appRemValidStatus -> {}", appRemValidStatus);
            // An empty or null valid status is handled with the flag true, so on forms other than
            // the disp form the DTO's main-appointment input date decides.
            if (StringUtils.isEmpty(appRemValidStatus)) {
                LOG.info("CrossNonMainFullAppStrategyService.handleSolver.appRemValidStatus is empty");
                return collOrDispElseHandle(dateValidateDTO, true);
            } else {
                // For "0" or "1", the main-post effect date is the bound, and an input date on or
                // after it passes; any other non-empty value passes without a date check.
                if ("0".equals(appRemValidStatus) || "1".equals(appRemValidStatus)) {
                    LOG.info("CrossNonMainFullAppStrategyService.handleSolver.appRemValidStatus is zero or one");
                    Date mainDate = appRemService.getAppremMainPostEffectDate(dateValidateDTO.getAppRemPerId());
                    LOG.info("CrossNonMainFullAppStrategyService.handleSolver.mainDate is -> {}", mainDate);
                    // A missing effect date fails with the null-error message rather than letting
                    // the after call throw.
                    if (Objects.isNull(mainDate)) {
                        LOG.error("compare date is null, CrossNonMainFullAppStrategyService.handleSolver.mainDate is null");
                        return new ResponseDTO<>(false, ValidateErrorMsgUtils.getNullErrorMsg(), dateValidateDTO.getEntityId());
                    }

                    if (mainDate.after(dateValidateDTO.getInputDate())) {
                        LOG.info("CrossNonMainFullAppStrategyService.handleSolver.mainDate is after than inputDate");
                        String msg = ValidateErrorMsgUtils.getNotMainAppMsg(I18nServiceHelper.dateFormat(mainDate));
                        return new ResponseDTO<>(false, msg, dateValidateDTO.getEntityId());
                    } else {
                        LOG.info("CrossNonMainFullAppStrategyService.handleSolver.mainDate is not after than inputDate");
                        return new ResponseDTO<>(true, dateValidateDTO.getEntityId());
                    }
                } else {
                    return new ResponseDTO<>(true, dateValidateDTO.getEntityId());
                }
            }
        } else {
            // A status other than "C", null included, delegates with the flag false, which fails
            // outright on forms other than the disp form.
            LOG.info("CrossNonMainFullAppStrategyService.handleSolver.appRemStatus is not C");
            return collOrDispElseHandle(dateValidateDTO, false);
        }
    }

    @NotNull
    private ResponseDTO<Long> collOrDispElseHandle(DateValidateDTO dateValidateDTO, Boolean isCollExists) {
        // On the disp form the flag is ignored and only the latest position or job date counts: an
        // input date equal to latestDate passes, while one a day earlier fails with that date in
        // the message.
        if ("soecadm_completedisp".equals(dateValidateDTO.getFormId())) {
            LOG.info("CrossNonMainFullAppStrategyService.handleSolver.formId is disp");
            Date latestDate = validateService.getAllPositionAndJobLatestDate(dateValidateDTO.getEmployeeId());
            LOG.info("CrossNonMainFullAppStrategyService.handleSolver.latestDate is -> {}", latestDate);
            if (Objects.isNull(latestDate)) {
                LOG.error("compare date is null , CrossNonMainFullAppStrategyService.handleSolver.latestDate is null ");
                return new ResponseDTO<>(false, ValidateErrorMsgUtils.getNullErrorMsg(), dateValidateDTO.getEntityId());
            }
            if (latestDate.after(dateValidateDTO.getInputDate())) {
                LOG.info("CrossNonMainFullAppStrategyService.handleSolver.latestDate is after than inputDate");
                String msg = ValidateErrorMsgUtils.getNotMainAppLatestMsg(I18nServiceHelper.dateFormat(latestDate));
                return new ResponseDTO<>(false, msg, dateValidateDTO.getEntityId());
            } else {
                LOG.info("CrossNonMainFullAppStrategyService.handleSolver.latestDate is not after than inputDate");
                return new ResponseDTO<>(true, dateValidateDTO.getEntityId());
            }
        } else {
            LOG.info("CrossNonMainFullAppStrategyService.handleSolver.formId is not disp");
            // With the flag false, this fails with the main-app message without looking at any
            // date.
            if (!isCollExists) {
                return new ResponseDTO<>(false, ValidateErrorMsgUtils.getMainAppMsg(), dateValidateDTO.getEntityId());
            } else {
                // 无主任职录入日期时仅有非主任职
                Date mainAppInpDate = dateValidateDTO.getMainAppInpDate();
                // With the flag true, a null DTO date fails with the coll message; otherwise the
                // input date must not precede it, and equality passes.
                if (Objects.isNull(mainAppInpDate)) {
                    LOG.info("CrossNonMainFullAppStrategyService.handleSolver only nonMain");
                    return new ResponseDTO<>(false, ValidateErrorMsgUtils.getMainAppCollMsg(), dateValidateDTO.getEntityId());
                } else {
                    LOG.info("CrossNonMainFullAppStrategyService.handleSolver main and nonMain");
                    if (mainAppInpDate.after(dateValidateDTO.getInputDate())) {
                        LOG.info("CrossNonMainFullAppStrategyService.handleSolver mainAppInpDate is after than inputDate");
                        String msg = ValidateErrorMsgUtils.getNotMainAppMsg(I18nServiceHelper.dateFormat(mainAppInpDate));
                        return new ResponseDTO<>(false, msg, dateValidateDTO.getEntityId());
                    } else {
                        LOG.info("CrossNonMainFullAppStrategyService.handleSolver mainAppInpDate is not after than inputDate");
                        return new ResponseDTO<>(true, dateValidateDTO.getEntityId());
                    }
                }
            }
        }
    }
}
