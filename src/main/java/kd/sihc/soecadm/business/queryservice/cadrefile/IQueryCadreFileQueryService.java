package kd.sihc.soecadm.business.queryservice.cadrefile;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 干部档案查询
 *
 */
public interface IQueryCadreFileQueryService {

    /**
     * 根据员工Id查询当前有效的干部档案
     * @param personId 员工Id
     * @return 干部档案集合
     */
    List<DynamicObject> getCadreFileListByPersonId(long personId);
}
