package kd.sihc.soecadm.business.domain.validate.exec;

import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;

/**
 * @description: 日期校验执行服务
 */
public interface IValidateExecutionService {

    /**
     * 日期校验执行
     *
     * @param dateValidateDTO 单据日期上下文
     * @return 响应信息
     */
    ResponseDTO<?> handleExecution(DateValidateDTO dateValidateDTO);

    /**
     * 第二提交表单处理执行
     *
     * @param dateValidateDTO 单据日期上下文
     * @return 响应信息
     */
    ResponseDTO<?> secondFormHandleExecution(DateValidateDTO dateValidateDTO);
}
