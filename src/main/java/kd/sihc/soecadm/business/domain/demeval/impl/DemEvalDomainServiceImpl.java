/*
 * Handles soecadm_demeval evaluation task records: lookups by id and by evaluation task, and batch
 * update and delete through CommonRepository. It also runs the termination step when appointment
 * registrations stop. stopAppRemRegHandle reads evaluation person records through
 * DemEvalPerDomainServiceImpl, terminates the tasks whose people are all stopped, and saves them.
 * Only then does it hand each task to DemEvalHandleDomainServiceImpl.terEvalTask. existInnerPerson
 * defers to the employee wrapper service.
 */
package kd.sihc.soecadm.business.domain.demeval.impl;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalDomainService;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalHandleDomainService;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalPerDomainService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;

import org.apache.commons.collections4.CollectionUtils;

public class DemEvalDomainServiceImpl implements IDemEvalDomainService {
    
    private static final Log LOG = LogFactory.getLog(DemEvalDomainServiceImpl.class);

    /**
     * Both collaborators are created once per class and shared by all instances.
     */
    private static final IDemEvalHandleDomainService demEvalHandleDomainService = new DemEvalHandleDomainServiceImpl();
    
    private static final IDemEvalPerDomainService demEvalPerDomainService = new DemEvalPerDomainServiceImpl();
    
    @Override
    public DynamicObject selectDemEvalById(Long id) {
        return CommonRepository.selectById(id, "soecadm_demeval");
    }

    @Override
    public List<DynamicObject> selectDemEvalByIdList(List<Long> idList) {
        return CommonRepository.selectByIdList(idList, "soecadm_demeval");
    }

    @Override
    public void updateDemEval(List<DynamicObject> demEvalList) {
        CommonRepository.update(demEvalList.toArray(new DynamicObject[0]),"soecadm_demeval");
    }

    @Override
    public DynamicObject selectDemEvalByEvalTaskId(Long evalTaskId) {
        QFilter qFilter = new QFilter("evaltask.id", "=", evalTaskId);
        List<DynamicObject> demEvalList = CommonRepository.selectByFilter(qFilter.toArray(),"soecadm_demeval");
        // When several records reference the task, only the first one returned is used; no match
        // gives null.
        return CollectionUtils.isEmpty(demEvalList) ? null : demEvalList.get(0);
    }

    @Override
    public void deleteDemEvalByIdList(List<Long> idList) {
        CommonRepository.delete(idList.toArray(),"soecadm_demeval");
    }

    @Override
    public void stopAppRemRegHandle(List<DynamicObject> demEvalPerList) {
        // Id 0 means the person record has no linked evaluation, so it is dropped, and duplicates
        // collapse so each evaluation is processed once: ids 5, 5, 0, 7 become 5, 7.
        List<Long> demEvalIdList = demEvalPerList.stream()
                .map(demEvalPer -> demEvalPer.getLong("demevalid"))
                .filter(demEvalId -> 0L != demEvalId).distinct().collect(Collectors.toList());
        List<DynamicObject> demEvalList =  selectDemEvalByIdList(demEvalIdList);
        // Each evaluation maps to itself when terminated below and to null otherwise; the nulls
        // are filtered out at the end.
        List<DynamicObject> terDemEvalList = demEvalList.stream()
                .map(demEval -> {
                    // Tasks with evaltaskstatus "1" are left untouched.
                    if ("1".equals(demEval.getString("evaltaskstatus"))) {
                        return null;
                    }
                    List<Long> evalEntryPerIdList = demEval.getDynamicObjectCollection("evalrealentry")
                            .stream().map(evalEntry -> evalEntry.getLong("demevalper"))
                            .collect(Collectors.toList());
                    List<DynamicObject> selDemEvalPerList = demEvalPerDomainService.selectDemEvalPerByIdList(evalEntryPerIdList);
                    // Only person records with activitystatus "2" count toward termination.
                    List<Long> terDemEvalPerIdList = selDemEvalPerList.stream()
                            .filter(selDemEvalPer -> "2"
                                    .equals(selDemEvalPer.getString("activitystatus")))
                            .map(selDemEvalPer -> selDemEvalPer.getLong("id"))
                            .collect(Collectors.toList());
                    if (CollectionUtils.isEmpty(terDemEvalPerIdList)) {
                        return null;
                    }
                    // 测评人员全部已终止时终止测评任务
                    if(new HashSet<>(terDemEvalPerIdList).containsAll(evalEntryPerIdList)){
                        demEval.set("evaltaskstatus", "4");
                        demEval.set("terminationdate", new Date());
                        demEval.set("terminationexplain", 
                                String.format(ResManager.loadKDString("任免登记已终止", 
                                        "DemEvalDomainServiceImpl_0", 
                                        "sihc-soecadm-business",
                                        new Object[]{})));
                        return demEval;
                    }
                    return null;
                }).filter(Objects::nonNull).collect(Collectors.toList());
        // The update runs even when the list is empty, and the terminated tasks are saved before
        // terEvalTask processes each of them.
        updateDemEval(terDemEvalList);
        if (CollectionUtils.isNotEmpty(terDemEvalList)) {
            terDemEvalList.forEach(demEvalHandleDomainService::terEvalTask);
        }
    }

    @Override
    public boolean existInnerPerson(String phone) {
        return IEmployeeWrapperService.getInstance().existEmployeeByPhone(phone);
    }
}
