package kd.sihc.soecadm.business.queryservice.demeval;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 评价申请人查询
 *
 */
public interface IDemEvalPerQueryService {

    /**
     * 根据评价申请人Id查询评价申请人
     * @param idList 评价申请人Id
     * @return 评价申请人实体
     */
    List<DynamicObject> getDemEvalPerByIdList(List<Long> idList);

    /**
     * 根据评价Id查询所有评价申请人
     * @param demEvalIdList 评价Id
     * @return 评价申请人集合
     */
    List<DynamicObject> getDemEvalPerByDemEvalIdList(List<Long> demEvalIdList);

    /**
     * 根据任免Id查询评价申请人
     * @param appremregId
     * @return
     */
    DynamicObject getDemEvalPerByAppRemRegId(Long appremregId);

    /**
     *根据评价申请人查找任职经历id
     * @param appRemPerDO
     * @return
     */
    Long getEmpposorgrelIdByAppRemPer(DynamicObject appRemPerDO);

    /**
     * 根据任职经历和被任免对象id查询评价申请人
     * @param empposorgrelIds
     * @param appremPersonIds
     * @param isNeedStopped
     * @return
     */
    List<DynamicObject> getDemEvalPerByEmpposorgrelAndAppRemPerIds(List<Long> empposorgrelIds, List<Long> appremPersonIds, boolean isNeedStopped);

}
