/*
 * Domain service of a person's cadre file data: the current non-time-sliced properties, the
 * current cadre file rows and whether the person is still a cadre.
 */
package kd.sihc.soecadm.business.domain.cadrefile;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 干部档案服务
 */
public interface ICadreFileDomainService {

    /**
     * 查询人员当前版本的干部档案非时序属性
     *
     * @param personId 人员id
     * @return 非时序属性
     */
    List<DynamicObject> selectCadFileNonTsPropByPersonId(Long personId);

    /**
     * 查询人员当前有效的干部档案
     *
     * @param personId 人员id
     * @return 干部档案
     */
    List<DynamicObject> selectCadreFileByPersonId(Long personId);

    /**
     * 是否为干部
     *
     * @param personId 人员id
     * @return 干部返回TRUE
     */
    Boolean isCadre(Long personId);
}
