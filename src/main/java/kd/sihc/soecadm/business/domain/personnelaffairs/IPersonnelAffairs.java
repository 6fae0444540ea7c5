package kd.sihc.soecadm.business.domain.personnelaffairs;

import java.util.List;
import java.util.Map;

/**
 * 人员异动校验接口，方法返回一个list，由调用方组装成CrossValidateResDto
 */
public interface IPersonnelAffairs {
    /**
     * 校验人员异动交叉业务
     */
    List<Map<String, Object>> personOverlapCheck(List<Map<String, Object>> checkParams);

}
