/*
 * Reads and writes records of the "soecadm_pubper" entity through CommonRepository, looking them
 * up by id, by publication batch or by the appremregid link. batchTerminateTask chains the other
 * methods: queryProceActivityByAppRemRegIds loads linked records whose activitystatus is "0" or
 * "3", getTaskIdsByDos collects instance ids from them, the hrcs activity service terminates those
 * tasks, and stop then sets activitystatus "2" on the linked records and saves them.
 * getEntityNumber overrides the base class with the same entity, and isMerge decides where
 * instance ids are read from.
 */
package kd.sihc.soecadm.business.domain.publication.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sdk.sihc.soecadm.business.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soecadm.business.domain.publication.IPubPerDomainService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description: 公示人员相关实现service
 */
public class PubPerDomainService extends AbstractActivityBillCommonService implements IPubPerDomainService {

    @Override
    public DynamicObject selectPubPerById(Long selectedId) {
        return CommonRepository.selectById(selectedId, "soecadm_pubper");
    }

    @Override
    public List<DynamicObject> selectPubPerListByIdList(List<Long> selectedIdList) {
        return CommonRepository.selectByIdList(selectedIdList, "soecadm_pubper");
    }

    @Override
    public void updatePubPer(DynamicObject pubPer) {
        CommonRepository.update(pubPer, "soecadm_pubper");
    }

    @Override
    public List<DynamicObject> selectPubPerListByPubBatIdList(List<Long> pubBatIdList) {
        QFilter qFilter = new QFilter("pubbatid", "in", pubBatIdList);
        return CommonRepository.selectByFilter(qFilter.toArray(), "soecadm_pubper");
    }

    @Override
    public DynamicObject selectPubPerByAppRemRegId(Long appRemRegId) {
        QFilter qFilter = new QFilter("appremregid", "=", appRemRegId);
        List<DynamicObject> pubPerList = CommonRepository.selectByFilter(qFilter.toArray(),
            "soecadm_pubper");
        // Only the first match is returned when several records share the id, and an empty result
        // gives null rather than an exception.
        return CollectionUtils.isEmpty(pubPerList) ? null : pubPerList.get(0);
    }

    @Override
    public void updatePubPer(List<DynamicObject> pubPerList) {
        CommonRepository.update(pubPerList.toArray(new DynamicObject[0]), "soecadm_pubper");
    }

    /**
     * Marks every record linked to the given ids as "2", whatever its current status, and saves
     * them in one batch update; nothing is saved when no record matches.
     */
    public void stop(List<Long> appremregIds) {
        // 终止流程
        QFilter qFilter = new QFilter("appremregid", "in", appremregIds);
        List<DynamicObject> pubPerList = CommonRepository.selectByFilter(qFilter.toArray(),
                "soecadm_pubper");
        if (CollectionUtils.isEmpty(pubPerList)) {
            return;
        }
        pubPerList.forEach(pubPer -> pubPer.set("activitystatus", "2"));
        this.updatePubPer(pubPerList);
    }

    protected void generateBill(DynamicObject activityBillDyn) {

    }

    /**
     * Returning true sends getTaskIdsByDos down the path that reads instance ids from each
     * record's perpositionentity rows instead of a header field.
     */
    protected boolean isMerge() {
        return true;
    }

    @Override
    protected String getEntityNumber() {
        // 公示
        return "soecadm_pubper";
    }

    @Override
    public void batchTerminateTask(List<Long> appremregIds) {
        // Only records in status "0" or "3" count here; when there are none, or they carry no
        // instance ids, the method returns without calling the remote service or changing any
        // status.
        DynamicObject[] dynamicObjects = queryProceActivityByAppRemRegIds(appremregIds);
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return;
        }
        List<Long> taskIds = getTaskIdsByDos(dynamicObjects);
        if (taskIds == null || taskIds.isEmpty()) {
            return;
        }
        // Calls batchTerminateTask of IHRCSActivityService in the hrcs application with the id
        // list and an empty string; when it does not report failure, stop updates all records for
        // the given ids, not only those loaded in status "0" or "3".
        OperationResult result = (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSActivityService", "batchTerminateTask", new Object[]{taskIds,""});
        if (result != null && !result.isSuccess()) {
            return;
        }
        //终止流程后更新活动状态
        stop(appremregIds);
    }

    /**
     * Both filters apply together, so a record must match one of the appremregid values and have
     * activitystatus "0" or "3"; the entity comes from getEntityNumber.
     */
    public DynamicObject[] queryProceActivityByAppRemRegIds(List<Long> appremregIds) {
        String entityNumber = getEntityNumber();
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create(entityNumber);
        QFilter idQF = new QFilter("appremregid", "in",
                appremregIds);
        List<String> statusList = new ArrayList<>();
        statusList.add("0");
        statusList.add("3");
        QFilter statusQF = new QFilter("activitystatus", "in",
                statusList);
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[]{idQF, statusQF});

        return dynamicObjects;
    }

    /**
     * In merge mode ids are gathered entry by entry in record order, e.g. two records with 2 and 1
     * perpositionentity rows give three ids, and records with no rows are skipped; otherwise the
     * list is replaced by one header instanceid per record.
     */
    private List<Long> getTaskIdsByDos(DynamicObject[] dynamicObjects) {
        if (dynamicObjects == null || dynamicObjects.length <= 0) {
            return Collections.emptyList();
        }
        List<Long> taskIds = new ArrayList<>(dynamicObjects.length);
        boolean isMerge = isMerge();
        if (isMerge){
            for (DynamicObject activityObj: dynamicObjects){
                DynamicObjectCollection perPositionEntity = activityObj.getDynamicObjectCollection("perpositionentity");
                List<Long> instanceIds = perPositionEntity.stream().map(obj -> obj.getLong("instanceid")).collect(Collectors.toList());
                if (instanceIds == null || instanceIds.isEmpty()){
                    continue;
                }
                taskIds.addAll(instanceIds);
            }
        } else {
            taskIds = Arrays.stream(dynamicObjects).map(obj -> obj.getLong("instanceid")).collect(Collectors.toList());
        }
        return taskIds;
    }
}
