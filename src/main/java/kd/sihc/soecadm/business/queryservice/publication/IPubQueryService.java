package kd.sihc.soecadm.business.queryservice.publication;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 任前公示查询
 *
 */
public interface IPubQueryService {

    /**
     * 根据公示人员Id查询公示人员
     * @param idList 公示人员Id
     * @return 公示人员集合
     */
    List<DynamicObject> getPubPerByIdList(List<Long> idList);
}
