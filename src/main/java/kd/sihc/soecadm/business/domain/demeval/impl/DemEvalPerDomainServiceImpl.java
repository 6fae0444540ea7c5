/*
 * Reads and updates soecadm_demevalper evaluation person records through CommonRepository, by id,
 * evaluation id, appointment registration id, or employee and appointment person ids. It also
 * resolves a person's primary position relation id through AppRemHRPIService.
 */
package kd.sihc.soecadm.business.domain.demeval.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalPerDomainService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;

import org.apache.commons.collections4.CollectionUtils;

public class DemEvalPerDomainServiceImpl implements IDemEvalPerDomainService {
    @Override
    public DynamicObject selectDemEvalPerById(Long id) {
        return CommonRepository.selectById(id, "soecadm_demevalper");
    }

    @Override
    public List<DynamicObject> selectDemEvalPerByIdList(List<Long> idList) {
        return CommonRepository.selectByIdList(idList, "soecadm_demevalper");
    }

    @Override
    public List<DynamicObject> selectDemEvalPerByDemEvalIdList(List<Long> demEvalIdList) {
        QFilter qFilter = new QFilter("demevalid", "in", demEvalIdList);
        return CommonRepository.selectByFilter(qFilter.toArray(), "soecadm_demevalper");
    }

    @Override
    public void updateDemEvalPer(List<DynamicObject> demEvalPerList) {
        CommonRepository.update(demEvalPerList.toArray(new DynamicObject[0]),"soecadm_demevalper");
    }

    @Override
    public List<DynamicObject> selectDemEvalPerByAppRemRegIdList(List<Long> appRemRegIdList){
        QFilter qFilter = new QFilter("appremregid", "in", appRemRegIdList);
        return CommonRepository.selectByFilter(qFilter.toArray(), "soecadm_demevalper");
    }

    @Override
    public Long getEmpposorgrelIdByAppRemPer(DynamicObject appRemPerId) {
        // Reads employee.id from the given object, so the argument must be a record carrying that
        // employee reference rather than an id.
        DynamicObject resMap = AppRemHRPIService
                .getPrimaryEmpposorgrelWithEmployeeId(appRemPerId.getLong("employee.id"));
        // When no primary relation is found, null is returned instead of an id.
        if (resMap == null) {
            return null;
        }
        return (Long) resMap.get("id");
    }

    @Override
    public DynamicObject getDemEvalPerByAppRemRegId(Long appremregId) {
        QFilter qFilter = new QFilter("appremregid", "=", appremregId);
        List<DynamicObject> dynamicObjects = CommonRepository.selectByFilter(qFilter.toArray(), "soecadm_demevalper");
        // Several matches are possible; only the first is returned, and an empty result gives
        // null.
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        return dynamicObjects.get(0);
    }

    @Override
    public List<DynamicObject> selectDemEvalPerByEmployeeAndAppRemPerIds(List<Long> employeeIds,
            List<Long> appRemPerIds,  boolean isNeedStopped) {
        QFilter qFilter = new QFilter("employee", "in", employeeIds);
        // Either condition is enough: a record matches by employee id or by appointment person id.
        qFilter.or(new QFilter("appremper", "in", appRemPerIds));
        QFilter[] qFilters;
        // Unless stopped records are wanted, a second filter removes those with activitystatus
        // "2". The filters in the array apply together, so with isNeedStopped false only matches
        // whose status differs from "2" are kept.
        if (!isNeedStopped) {
            QFilter statusFilter = new QFilter("activitystatus", "!=",
                    "2");
            qFilters = new QFilter[]{qFilter, statusFilter};
        } else {
            qFilters = new QFilter[]{qFilter};
        }
        return CommonRepository.selectByFilter(qFilters, "soecadm_demevalper");
    }
}
