package kd.sihc.soecadm.business.application.service.validate;

import java.util.List;

import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;

/**
 * @description: 时间比较校验应用服务
 */
public interface IDateValidateApplicationService {

    /**
     * 单据日期校验列表
     *
     * @param dateValidateDTOList 单据日期DTO列表
     * @return 响应对象列表
     */
    List<ResponseDTO<?>> dateValidate(List<DateValidateDTO> dateValidateDTOList);

    /**
     * 第二提交表单处理列表
     *
     * @param dateValidateDTOList 单据日期DTO列表
     * @return 响应对象列表
     */
    List<ResponseDTO<?>> secondFormHandle(List<DateValidateDTO> dateValidateDTOList);
}
