/*
 * Reads publication batches (soecadm_pubbat) through CommonRepository, by batch id or by the id of
 * a row of the batch's person entry per_entity. A filter on per_entity.id matches a batch when any
 * of its rows has that id, so each batch comes back once, whole, with all its rows, ready to be
 * changed and saved by the caller.
 */
package kd.sihc.soecadm.business.domain.publication.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sihc.soecadm.business.domain.publication.IPubBatDomainService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 公示批次领域服务实现
 */
public class PubBatDomainService implements IPubBatDomainService {

    private static final String PUB_BAT_ENTITY = "soecadm_pubbat";

    @Override
    public List<DynamicObject> selectPubBatListByIdList(List<Long> pubBatIdList) {
        return CommonRepository.selectByIdList(pubBatIdList, PUB_BAT_ENTITY);
    }

    @Override
    public List<DynamicObject> selectPubBatByPerEntryIdList(List<Long> perEntryIdList) {
        QFilter qFilter = new QFilter("per_entity.id", "in", perEntryIdList);
        return CommonRepository.selectByFilter(qFilter.toArray(), PUB_BAT_ENTITY);
    }

    @Override
    public DynamicObject selectPubBatByPerEntryId(Long perEntryId) {
        QFilter qFilter = new QFilter("per_entity.id", "=", perEntryId);
        List<DynamicObject> pubBatList = CommonRepository.selectByFilter(qFilter.toArray(), PUB_BAT_ENTITY);
        return CollectionUtils.isEmpty(pubBatList) ? null : pubBatList.get(0);
    }
}
