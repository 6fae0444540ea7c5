/*
 * Enriches date-validation DTOs in place and passes each one to the validation execution service,
 * keeping only the non-null responses. dateValidate first copies each person's main appointment
 * input date onto that person's other appointment DTOs, then sends on only the DTOs whose validate
 * flag is set. secondFormHandle sends the DTOs whose flag is not TRUE through the second-form
 * execution and skips that copying step. Both paths run setDtoValueHandle just before execution;
 * it loads the registration record to set appRem and, for a main appointment, takes the compare
 * date from a main removal for the same person in the same batch.
 */
package kd.sihc.soecadm.business.application.service.validate.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.business.application.service.validate.IDateValidateApplicationService;
import kd.sihc.soecadm.business.domain.validate.exec.IValidateExecutionService;
import kd.sihc.soecadm.business.domain.validate.exec.impl.ValidateExecutionServiceImpl;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

/**
 * @description: 时间比较校验应用服务实现类
 */
public class DateValidateApplicationServiceImpl implements IDateValidateApplicationService {

    private static final Log LOG = LogFactory.getLog(DateValidateApplicationServiceImpl.class);

    /**
     * 业务执行域服务
     */
    private static final IValidateExecutionService validateExecutionService = new ValidateExecutionServiceImpl();

    /**
     * 单据日期校验列表
     *
     * @param dateValidateDTOList 单据日期DTO列表
     * @return 响应对象列表
     */
    @Override
    public List<ResponseDTO<?>> dateValidate(List<DateValidateDTO> dateValidateDTOList) {
        // mainDataHandle must run before the stream because executionHandle reads the
        // mainAppInpDate values it writes. Each DTO is then given a new list holding the same DTO
        // objects, so the removal lookup sees the whole batch. A null validate flag is unboxed by
        // the filter.
        LOG.info("DateValidateApplicationServiceImpl.dateValidate.dateValidateDTOList -> {}", dateValidateDTOList);
        // 非主任职申请回填同一人员主任职申请的录入日期
        mainDataHandle(dateValidateDTOList);
        // 对需要校验的数据执行日期校验
        return dateValidateDTOList.stream()
            .filter(DateValidateDTO::getValidate)
            .map(dto -> executionHandle(dto, new ArrayList<>(dateValidateDTOList)))
            .filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * 第二提交表单处理列表
     *
     * @param dateValidateDTOList 单据日期DTO列表
     * @return 响应对象列表
     */
    @Override
    public List<ResponseDTO<?>> secondFormHandle(List<DateValidateDTO> dateValidateDTOList) {
        // Handles exactly the complement of dateValidate's filter: false and null validate flags
        // both count as not validated, so every DTO goes to one of the two methods.
        LOG.info("DateValidateApplicationServiceImpl.secondFormHandle.dateValidateDTOList -> {}", dateValidateDTOList);
        // 处理未标记为校验的数据
        return dateValidateDTOList.stream()
            .filter(dto -> !Boolean.TRUE.equals(dto.getValidate()))
            .map(dto -> secondFormExecutionHandle(dto, new ArrayList<>(dateValidateDTOList)))
            .filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * 日期校验执行
     *
     * @param dateValidateDTO     单据日期上下文
     * @param dateValidateDTOList 单据日期上下文列表
     * @return 响应信息
     */
    private ResponseDTO<?> executionHandle(DateValidateDTO dateValidateDTO, List<DateValidateDTO> dateValidateDTOList) {
        setDtoValueHandle(dateValidateDTO, dateValidateDTOList);
        // The DTO has already been completed by setDtoValueHandle; a null response is later
        // dropped by the caller's nonNull filter.
        ResponseDTO<?> responseDTO = validateExecutionService.handleExecution(dateValidateDTO);
        LOG.info("DateValidateApplicationServiceImpl.executionHandle.responseDTO -> {}", responseDTO);
        return responseDTO;
    }

    /**
     * 第二提交表单处理
     *
     * @param dateValidateDTO     单据日期上下文
     * @param dateValidateDTOList 单据日期上下文列表
     * @return 响应信息
     */
    private ResponseDTO<?> secondFormExecutionHandle(DateValidateDTO dateValidateDTO, List<DateValidateDTO> dateValidateDTOList) {
        setDtoValueHandle(dateValidateDTO, dateValidateDTOList);
        // Same preparation as executionHandle, but the DTO goes to the second-form execution
        // instead of the normal date check.
        ResponseDTO<?> responseDTO = validateExecutionService.secondFormHandleExecution(dateValidateDTO);
        LOG.info("DateValidateApplicationServiceImpl.secondFormExecutionHandle.responseDTO -> {}", responseDTO);
        return responseDTO;
    }

    /**
     * 需要传递的参数处理
     *
     * @param dateValidateDTO     单据日期上下文
     * @param dateValidateDTOList 单据日期上下文列表
     */
    private void setDtoValueHandle(DateValidateDTO dateValidateDTO, List<DateValidateDTO> dateValidateDTOList) {
        LOG.info("DateValidateApplicationServiceImpl.setDtoValueHandle.dateValidateDTO begin -> {}", dateValidateDTO);
        // 任免审批登记-任免类型
        DynamicObject appRemRegInfo = ServiceFactory.getService(AppRemRegQueryService.class)
            .getAppRemRegInfo(dateValidateDTO.getAppRemRegId());
        // The registration is looked up by the DTO's appRemRegId and must exist, because its
        // appremtype is read directly.
        LOG.info("DateValidateApplicationServiceImpl.setDtoValueHandle.appRemType -> {}", appRemRegInfo.getString("appremtype"));
        // 根据任免类型设置是否为任免
        if ("0".equals(appRemRegInfo.getString("appremtype"))) {
            // appRem is TRUE only when appremtype is exactly the string "0"; null or any other
            // value falls through to FALSE.
            dateValidateDTO.setAppRem(Boolean.TRUE);
        } else {
            dateValidateDTO.setAppRem(Boolean.FALSE);
        }
        // 任免申请类型为任职，且为主申请
        if (AppRemTypeEnum.APPOINT == dateValidateDTO.getAppRemType() && dateValidateDTO.getMainApp()) {
            // 校验同一批申请单中是否同时存在免职申请
            DateValidateDTO remValidateDTO = dateValidateDTOList.stream()
                .filter(dto -> dto.getAppRemPerId().equals(dateValidateDTO.getAppRemPerId())
                    && AppRemTypeEnum.REMOVE == dto.getAppRemType() && dto.getMainApp()).findAny().orElse(null);
            // findAny returns any one match, so if a person has several main removals in the
            // batch, the compare date may come from any of them.
            if (Objects.nonNull(remValidateDTO)) {
                LOG.info("DateValidateApplicationServiceImpl.setDtoValueHandle.isRemExists -> {}", remValidateDTO);
                // Example: person 7 has a main appointment and a main removal in the same batch,
                // so the appointment DTO gets tgtInp TRUE and a compareDate equal to the removal's
                // inputDate. Without a match, both fields are left unchanged.
                dateValidateDTO.setTgtInp(Boolean.TRUE);
                dateValidateDTO.setCompareDate(remValidateDTO.getInputDate());
            }
        }
        LOG.info("DateValidateApplicationServiceImpl.setDtoValueHandle.dateValidateDTO end -> {}", dateValidateDTO);
    }

    /**
     * 主数据处理
     *
     * @param dateValidateDTOList 单据时间校验上下文列表
     */
    private void mainDataHandle(List<DateValidateDTO> dateValidateDTOList) {
        // Only non-null appointment DTOs whose samePerAuth is not TRUE are grouped, with one group
        // per appRemPerId.
        dateValidateDTOList.stream()
            .filter(dateValidateDTO -> dateValidateDTO != null && !Boolean.TRUE.equals(dateValidateDTO.getSamePerAuth())
                && dateValidateDTO.getAppRemType() != null && AppRemTypeEnum.APPOINT == dateValidateDTO.getAppRemType())
            .collect(Collectors.groupingBy(DateValidateDTO::getAppRemPerId)).forEach((appRemPerId, dtoList) -> {
                DateValidateDTO mainAppDTO = dtoList.stream().filter(dto -> Boolean.TRUE.equals(dto.getMainApp()))
                    .findFirst().orElse(null);
                // A person with no main appointment in the batch is skipped, and their non-main
                // DTOs keep their existing mainAppInpDate.
                if (Objects.isNull(mainAppDTO)) {
                    return;
                }
                // Example: person 5 has a main appointment A with input date D1 and non-main
                // appointments B and C, so B and C both get mainAppInpDate D1. If several DTOs are
                // marked main, the first one in list order wins.
                dtoList.stream().filter(dto -> !Boolean.TRUE.equals(dto.getMainApp()))
                    .forEach(dto -> dto.setMainAppInpDate(mainAppDTO.getInputDate()));
            });
    }
}
