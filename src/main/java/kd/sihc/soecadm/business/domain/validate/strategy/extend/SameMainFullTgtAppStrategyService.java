/*
 * Runs two date checks in order for a same-person, main, full-time appointment whose target is in
 * post, and returns on the first failure. The start date of the employee's primary position
 * relation comes from validateService. The removal date is the compare date already carried in the
 * DTO, so a DTO without it fails.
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

/**
 * 主任职、全职、已存在任免记录、目标人员为在职时校验
 * 申请时间>=主任职开始日期
 * 申请时间>=免职生效日期
 */
public class SameMainFullTgtAppStrategyService extends ValidateStrategyService {

    /**
     * Uses the same flags as SameMainFullNonTgtAppStrategyService except getTgtInp, which must be
     * true here.
     */
    @Override
    public Boolean matchStrategyHandle(DateValidateDTO dateValidateDTO) {
        return AppRemTypeEnum.APPOINT == dateValidateDTO.getAppRemType()
                && dateValidateDTO.getSamePerAuth()
                && dateValidateDTO.getMainApp()
                && dateValidateDTO.getFullTimeApp()
                && dateValidateDTO.getAppRem()
                && dateValidateDTO.getTgtInp()
                && dateValidateDTO.getValidate();
    }

    @Override
    public ResponseDTO<?> handleSolver(DateValidateDTO dateValidateDTO) {
        LOG.info("SameMainFullTgtAppStrategyService.handleSolver.dto -> {}", dateValidateDTO);
        final Date inputDate = dateValidateDTO.getInputDate();
        LOG.info("SameMainFullTgtAppStrategyService.handleSolver.inputDate -> {}", inputDate);
        final Date startDate = validateService.getPrimaryEmpposorgrelDate(dateValidateDTO.getEmployeeId());
        LOG.info("SameMainFullTgtAppStrategyService.handleSolver.startDate -> {}", startDate);
        // Either date being null rejects with the null-date message. The removal date is only read
        // once the start-date check has passed.
        if (Objects.isNull(startDate)) {
            LOG.error("compare date is null, SameMainFullTgtAppStrategyService.handleSolver.startDate is null");
            return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getNullErrorMsg(), dateValidateDTO.getEntityId());
        } else if (startDate.after(inputDate)) {
            LOG.info("SameMainFullTgtAppStrategyService.handleSolver.startDate is after than inputDate");
            final  String msg = ValidateErrorMsgUtils.getMainAppMsg(I18nServiceHelper.dateFormat(startDate));
            return new ResponseDTO<>(Boolean.FALSE, msg, dateValidateDTO.getEntityId());
        }
        final Date remDate = dateValidateDTO.getCompareDate();
        LOG.info("SameMainFullTgtAppStrategyService.handleSolver.remDate -> {}", remDate);
        if (Objects.isNull(remDate)) {
            LOG.error("compare date is null, SameMainFullTgtAppStrategyService.handleSolver.remDate is null");
            return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getNullErrorMsg(), dateValidateDTO.getEntityId());
        } else if (remDate.after(inputDate)) {
            LOG.info("SameMainFullTgtAppStrategyService.handleSolver.remDate is after than inputDate");
            final String msg = ValidateErrorMsgUtils.getAppBeforeRemMsg(I18nServiceHelper.dateFormat(remDate));
            return new ResponseDTO<>(Boolean.FALSE, msg,  dateValidateDTO.getEntityId());
        }
        LOG.info("SameMainFullTgtAppStrategyService.handleSolver.remDate is not after than inputDate");
        return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
    }
}
