/*
 * Validates the input date of a REMOVE action when the validate flag is on: the date may not
 * precede the start date of the employee's position or job selected by the post pair. The post
 * pattern both labels the pair and picks, through POST_MAP, the function that derives its id.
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

/**
 * @description :免职动作 - 日期校验策略
 */
public class RemStrategyService extends ValidateStrategyService {
    @Override
    public Boolean matchStrategyHandle(DateValidateDTO dateValidateDTO) {
        return AppRemTypeEnum.REMOVE == dateValidateDTO.getAppRemType()
                && dateValidateDTO.getValidate();
    }

    @Override
    public ResponseDTO<?> handleSolver(DateValidateDTO dateValidateDTO) {
        LOG.info("RemStrategyService.handleSolver.dto -> {}", dateValidateDTO);
        String postPattern = dateValidateDTO.getPostPattern();
        Pair<String, Long> postPair = Pair.of(postPattern, POST_MAP.get(postPattern).apply(dateValidateDTO));
        LOG.info("RemStrategyService.handleSolver.postPair -> String:{},Long:{}",postPair.getLeft(),
                postPair.getRight());

        // The start date is looked up from the employee id plus the post pair; a null result fails
        // with the null-error message before the comparison could throw.
        Date startDate = validateService.getAllPositionOrJObStartDate(dateValidateDTO.getEmployeeId(), postPair);
        LOG.info("RemStrategyService.handleSolver.startDate -> {}",startDate);
        if (Objects.isNull(startDate)) {
            LOG.error("compare date is null, RemStrategyService.handleSolver.startDate is null");
            return new ResponseDTO<>(false, ValidateErrorMsgUtils.getNullErrorMsg(), dateValidateDTO.getEntityId());
        }
        // after is strict, so an input date equal to the start date passes; only a strictly later
        // start date fails, with that date formatted into the removal message.
        if (startDate.after(dateValidateDTO.getInputDate())) {
            LOG.info("RemStrategyService.handleSolver.startDate is after than inputDate");
            String msg = ValidateErrorMsgUtils.getRemMsg(I18nServiceHelper.dateFormat(startDate));
            return new ResponseDTO<>(false, msg, dateValidateDTO.getEntityId());
        } else {
            LOG.info("RemStrategyService.handleSolver.startDate is not after than inputDate");
        }
        return new ResponseDTO<>(true, dateValidateDTO.getEntityId());
    }
}
