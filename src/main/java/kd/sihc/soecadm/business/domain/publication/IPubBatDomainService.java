/*
 * Repository access to publication batches (soecadm_pubbat): by id list, and by the id of a person
 * entry (per_entity) the batch holds. The batches come back whole, since callers change and save
 * them.
 */
package kd.sihc.soecadm.business.domain.publication;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 公示批次领域服务
 */
public interface IPubBatDomainService {

    /**
     * 根据id集合查询公示批次
     *
     * @param pubBatIdList 公示批次id集合
     * @return 公示批次集合
     */
    List<DynamicObject> selectPubBatListByIdList(List<Long> pubBatIdList);

    /**
     * 根据人员分录id集合查询公示批次
     *
     * @param perEntryIdList 人员分录id集合
     * @return 公示批次集合
     */
    List<DynamicObject> selectPubBatByPerEntryIdList(List<Long> perEntryIdList);

    /**
     * 根据人员分录id查询公示批次
     *
     * @param perEntryId 人员分录id
     * @return 公示批次，未找到时为null
     */
    DynamicObject selectPubBatByPerEntryId(Long perEntryId);
}
