/*
 * Validates the input date of a REMOVE action made on the "soecadm_completedisp" form, when the
 * stored appointment record has affairstype "0". Every DTO matched here also meets
 * RemStrategyService's conditions. Unlike that class, this one compares against the start date of
 * the specific position relation tied to the appointment record, found through appRemService,
 * instead of using an employee-wide lookup.
 */
package kd.sihc.soecadm.business.domain.validate.strategy.extend;

import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.i18n.mservice.I18nServiceHelper;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.domain.validate.strategy.ValidateStrategyService;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.ValidateErrorMsgUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @description :免职动作（完善处置单补录）- 日期校验策略
 */
public class RemSupEntryStrategyService extends ValidateStrategyService {
    @Override
    public Boolean matchStrategyHandle(DateValidateDTO dateValidateDTO) {
        // The record is loaded before the flag checks, so every call to this method queries
        // "soecadm_apprem", even when the action type is not REMOVE.
        DynamicObject appRem = CommonRepository.selectById(dateValidateDTO.getAppRemId(), "soecadm_apprem");
        assert appRem != null;
        String affairsType = appRem.getString("affairstype");

        return AppRemTypeEnum.REMOVE == dateValidateDTO.getAppRemType()
                && dateValidateDTO.getValidate()
                && "soecadm_completedisp".equals(dateValidateDTO.getFormId())
                && ("0".equals(affairsType));
    }

    @Override
    public ResponseDTO<?> handleSolver(DateValidateDTO dateValidateDTO) {
        LOG.info("RemSupEntryStrategyService.handleSolver.dto -> {}", dateValidateDTO);
        String postPattern = dateValidateDTO.getPostPattern();
        Pair<String, Long> postPair = Pair.of(postPattern, POST_MAP.get(postPattern).apply(dateValidateDTO));
        LOG.info("RemSupEntryStrategyService.handleSolver.postPair -> String: {},Long :{}",postPair.getLeft(),
                postPair.getRight());
        // The relation id comes from the appointment record id rather than the employee, so the
        // start date belongs to that one relation.
        Long appRemEmpPosOrgRelId = appRemService.getAppRemEmpPosOrgRelId(dateValidateDTO.getAppRemId());
        LOG.info("RemSupEntryStrategyService.handleSolver.appRemEmpPosOrgRelId -> {}",appRemEmpPosOrgRelId);

        Date startDate = validateService.getAppRemPosRelStartDate(appRemEmpPosOrgRelId);
        LOG.info("RemSupEntryStrategyService.handleSolver.startDate -> {}",startDate);
        if (Objects.isNull(startDate)) {
            LOG.error("compare date is null, RemSupEntryStrategyService.handleSolver.startDate is null");
            return new ResponseDTO<>(false, ValidateErrorMsgUtils.getNullErrorMsg(), dateValidateDTO.getEntityId());
        }
        // Equal dates pass because after is strict; a later start date fails with the removal
        // message showing that date.
        if (startDate.after(dateValidateDTO.getInputDate())) {
            LOG.info("RemSupEntryStrategyService.handleSolver.startDate is after than inputDate");
            String msg = ValidateErrorMsgUtils.getRemMsg(I18nServiceHelper.dateFormat(startDate));
            return new ResponseDTO<>(false, msg, dateValidateDTO.getEntityId());
        } else {
            LOG.info("RemSupEntryStrategyService.handleSolver.startDate is not after than inputDate");
        }
        return new ResponseDTO<>(true, dateValidateDTO.getEntityId());
    }

    /**
     * Overrides the inherited priority with a fixed value of 1.
     */
    @Override
    public Integer priorityHandle() {
        return 1;
    }
}
