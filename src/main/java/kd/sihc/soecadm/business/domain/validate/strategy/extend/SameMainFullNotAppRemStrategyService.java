/*
 * Validates a same-person, main, full-time appointment that has no appointment/removal record: the
 * input date may not precede the start date of the employee's primary position relation.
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

public class SameMainFullNotAppRemStrategyService extends ValidateStrategyService {

    /**
     * Differs from the other main full-time strategies by requiring getAppRem to be false.
     * getTgtInp is not checked, so either value matches.
     */
    @Override
    public Boolean matchStrategyHandle(DateValidateDTO dateValidateDTO) {
        return AppRemTypeEnum.APPOINT == dateValidateDTO.getAppRemType()
                && dateValidateDTO.getSamePerAuth()
                && dateValidateDTO.getMainApp()
                && dateValidateDTO.getFullTimeApp()
                && !dateValidateDTO.getAppRem()
                && dateValidateDTO.getValidate();
    }

    @Override
    public ResponseDTO<?> handleSolver(DateValidateDTO dateValidateDTO) {
        LOG.info("SameMainFullNotAppRemStrategyService.handleSolver.dto -> {}", dateValidateDTO);
        final Date inputDate = dateValidateDTO.getInputDate();
        LOG.info("SameMainFullNotAppRemStrategyService.handleSolver.inputDate -> {}", inputDate);
        final Date startDate = validateService.getPrimaryEmpposorgrelDate(dateValidateDTO.getEmployeeId());
        LOG.info("SameMainFullNotAppRemStrategyService.handleSolver.startDate -> {}", startDate);
        // A missing start date counts as a failure with the null-date message, not as a pass.
        if (Objects.isNull(startDate)) {
            LOG.error("compare date is null, SameMainFullNotAppRemStrategyService.handleSolver.startDate is null");
            return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getNullErrorMsg(), dateValidateDTO.getEntityId());
        } else if (startDate.after(inputDate)) {
            LOG.info("SameMainFullNotAppRemStrategyService.handleSolver.startDate is after than inputDate");
            final  String msg = ValidateErrorMsgUtils.getMainAppMsg(I18nServiceHelper.dateFormat(startDate));
            return new ResponseDTO<>(Boolean.FALSE, msg, dateValidateDTO.getEntityId());
        }
        LOG.info("SameMainFullNotAppRemStrategyService.handleSolver.startDate is not after than inputDate");
        return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
    }
}
