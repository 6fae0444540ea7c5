/*
 * Repository access to publication persons (soecadm_pubper): by id, by id list, by publication
 * batch and by appointment registration, and single or batch updates.
 */
package kd.sihc.soecadm.business.domain.publication;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 公示人员领域服务
 */
public interface IPubPerDomainService {

    /**
     * 根据id查询公示人员
     *
     * @param selectedId 公示人员id
     * @return 公示人员
     */
    DynamicObject selectPubPerById(Long selectedId);

    /**
     * 根据id集合查询公示人员
     *
     * @param selectedIdList 公示人员id集合
     * @return 公示人员集合
     */
    List<DynamicObject> selectPubPerListByIdList(List<Long> selectedIdList);

    /**
     * 更新公示人员
     *
     * @param pubPer 公示人员
     */
    void updatePubPer(DynamicObject pubPer);

    /**
     * 批量更新公示人员
     *
     * @param pubPerList 公示人员集合
     */
    void updatePubPer(List<DynamicObject> pubPerList);

    /**
     * 根据公示批次id集合查询公示人员
     *
     * @param pubBatIdList 公示批次id集合
     * @return 公示人员集合
     */
    List<DynamicObject> selectPubPerListByPubBatIdList(List<Long> pubBatIdList);

    /**
     * 根据任免登记id查询公示人员
     *
     * @param appRemRegId 任免登记id
     * @return 公示人员
     */
    DynamicObject selectPubPerByAppRemRegId(Long appRemRegId);
}
