package kd.sihc.soecadm.business.queryservice.demeval;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 民主测评查询
 *
 */
public interface IDemEvalQueryService {

    /**
     * 根据民主测评人员Id查询其关联的民主测评单
     * @param demEvalPerId 民主测评人员Id
     * @return 民主测评单，未关联时为 null
     */
    DynamicObject getDemEvalByPerId(long demEvalPerId);
}
