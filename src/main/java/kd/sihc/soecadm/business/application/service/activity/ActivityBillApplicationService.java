/*
 * Carries out batch actions on activity bills and filters appointment registration entries.
 * Approving tasks collects workflow instance ids, either from the position entries reloaded from
 * storage or straight from each row, and consents them through the external flow service before
 * marking the bills with status "1". Termination builds a map from registration id to an activity
 * name and saves those explanations before setting the termination state. Shared services are
 * fetched once from ServiceFactory into static fields.
 */
package kd.sihc.soecadm.business.application.service.activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.business.internal.WorkFlowManageSupport;
import kd.sdk.sihc.soecadm.common.ActivityBillCommConstants;
import kd.sihc.soecadm.business.application.external.ActivityFlowExternalService;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemRegApplicationService;
import kd.sihc.soecadm.business.domain.activity.ActivityBillDomainService;
import kd.sihc.soecadm.business.domain.appremrec.service.AppRemRecTabService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.enums.activity.ActivityBillIdentifyingEnum;

/**
 * 信息活动单 应用层处理
 *
 */
public class ActivityBillApplicationService {

    private  static final Log LOG = LogFactory.getLog(ActivityBillApplicationService.class);

    /**
     * These service references are resolved once, at class load, and are shared by every instance.
     */
    private static final ActivityFlowExternalService ACTIVITY_FLOW_EXTERNAL_SERVICE = ServiceFactory.getService(ActivityFlowExternalService.class);

    private static final ActivityBillDomainService ACTIVITY_BILL_DOMAIN_SERVICE = ServiceFactory.getService(ActivityBillDomainService.class);

    private static final WorkFlowManageSupport WORK_FLOW_MANAGE_APPLICATION_SERVICE = ServiceFactory.getService(WorkFlowManageSupport.class);

    private static final AppRemRegQueryService APP_REM_REG_QUERY_SERVICE = ServiceFactory.getService(AppRemRegQueryService.class);

    private static final AppRemRegApplicationService APP_REM_REG_APPLICATION_SERVICE = ServiceFactory.getService(AppRemRegApplicationService.class);

    /**
     * 获取任务 这里获取的是机构下活动操作
     */
    private List<Long> getTaskIdsByActivity(DynamicObject[] dataEntities){
        //处理界面上的数据
        if (dataEntities != null && dataEntities.length > 0) {
            // The form id comes from the first entity only, so every entity passed is expected to
            // share one type.
            String formId = dataEntities[0].getDynamicObjectType().getName();
            List<Long> ids = Arrays.stream(dataEntities).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());

            //查询活动
            HRBaseServiceHelper hrBaseServiceHelper=new HRBaseServiceHelper(formId);
            QFilter qFilters = new QFilter("id", "in",ids);
            // The activities are re-queried by id, loading only the position entry rows and their
            // instanceid, so task ids come from storage and not from the passed objects.
            DynamicObject[] queryDataEntities = hrBaseServiceHelper.query("id,perpositionentity,instanceid", qFilters.toArray());

            //获取机构下所有的流程id
            List<Long> taskIds =new ArrayList<>(dataEntities.length);
            for (DynamicObject activityObj : queryDataEntities)  {
                DynamicObjectCollection position = activityObj.getDynamicObjectCollection("perpositionentity");
                List<Long> instanceIds = position.stream().map(obj -> obj.getLong("instanceid")).collect(Collectors.toList());
                if (instanceIds!=null && !instanceIds.isEmpty()){
                    taskIds.addAll(instanceIds);
                }
            }
            return taskIds;
        }
        // Null or empty input gives an immutable empty list, which makes the caller skip all
        // workflow calls.
        return Collections.EMPTY_LIST;
    }

    /**
     * 批量通过任务 这里获取的是机构下活动操作
     */
    public void batchThroughTask(DynamicObject[] dataEntities){
        // With no task ids found, neither the workflow nor the bill status is touched.
        List<Long> taskIds = this.getTaskIdsByActivity(dataEntities);
        if (!taskIds.isEmpty()){
            // Tasks are consented with the localized comment "同意" before the bills get status "1",
            // so the status only changes once the consent call has returned.
            ACTIVITY_FLOW_EXTERNAL_SERVICE.batchConsentTask(taskIds, ResManager.LoadKDString("同意","ActivityBillApplicationService_0"));
            ACTIVITY_BILL_DOMAIN_SERVICE.updateActivityStatus(dataEntities, "1");
        }
    }

    /**
     * 批量通过任务 这里获取的是职位下活动操作
     */
    public void batchThroughTaskForPosition(DynamicObject[] dataEntities){
        //获取职位下所有的流程id
        List<Long> taskIds = Arrays.stream(dataEntities).map(obj -> obj.getLong("instanceid")).collect(Collectors.toList());
        if (!taskIds.isEmpty()){
            ACTIVITY_FLOW_EXTERNAL_SERVICE.batchConsentTask(taskIds, ResManager.LoadKDString("同意","ActivityBillApplicationService_0"));

            ACTIVITY_BILL_DOMAIN_SERVICE.updateActivityStatus(dataEntities, "1");
        }
    }

    /**
     * 批量终结任务
     */
    public void batchTerminateTask(DynamicObject[] dataEntities){
        //获取终结的任务id
        List<Long> appRemRegIds = Arrays.stream(dataEntities).map(obj -> obj.getLong("appremregid")).collect(Collectors.toList());
        if (appRemRegIds != null && !appRemRegIds.isEmpty()){
            //获取终结说明
            Map<Long, String> terminateActivity = getTerminateActivity(dataEntities);
            //修改终结说明
            APP_REM_REG_APPLICATION_SERVICE.batchUpdateTerminaExplain(terminateActivity);
            //修改终结状态
            APP_REM_REG_APPLICATION_SERVICE.updateAppRemRegTerminations(appRemRegIds);
        }
    }

    /**
     * 获取任务对应的ID、终结说明
     */
    private Map<Long,String> getTerminateActivity(DynamicObject[] dataEntities){
        if (dataEntities != null && dataEntities.length > 0){
            //以任务Id、终结说明 为key、value的map
            Map<Long,String> terminateActivity =new HashMap<>(dataEntities.length);
            //遍历处理界面上的数据
            for (DynamicObject activityObj : dataEntities) {
                //任务id
                Long appremregid = activityObj.getLong("appremregid");
                //活动id
                Long activityId = activityObj.getLong("activityid");
                // The name is looked up first in ActivityBillIdentifyingEnum; only when that is
                // empty is the activity page's "name" fetched.
                String nameById = ActivityBillIdentifyingEnum.getNameById(activityId);
                if (StringUtils.isEmpty(nameById)){ //枚举中没有时按活动页面取名称
                    nameById = AppRemRecTabService.getActivityPageNumberOrNameById(activityId,"name");
                    if (HRStringUtils.isEmpty(nameById)) {
                        // The empty name is still put into the map after logging, so the
                        // explanation for that registration is saved empty.
                        LOG.error("ActivityBillApplicationService getTerminateActivity pageName is empty activityId:{}", activityId);
                    }
                }
                //添加终结说明
                terminateActivity.put(appremregid,nameById);
            }
            return terminateActivity;
        }
        // Reached only for null or empty input, which batchTerminateTask never passes here,
        // because its own stream call needs a non-null array.
        return Collections.EMPTY_MAP;
    }

    /**
     * 更新前置进行中活动的操作状态
     * @param appRemRegId	任免登记单据ID
     */
    public void updateActivityBillOperateStatus(Long appRemRegId){
        // The registration's bill objects are loaded by id, and the workflow support then reports
        // which earlier activities are still in progress.
        DynamicObject[] bizBillObjs = APP_REM_REG_QUERY_SERVICE.getAppRemInfos(appRemRegId);
        List<Long> activityIds = WORK_FLOW_MANAGE_APPLICATION_SERVICE.getFrontActivityInProgress(bizBillObjs);
        if (activityIds != null && !activityIds.isEmpty()) {
            for (Long activityId : activityIds) {
                // Each in-progress activity gets operate status "1" for this registration, one
                // update per activity id.
                ACTIVITY_BILL_DOMAIN_SERVICE.updateActivityOperateStatus(activityId, appRemRegId, "1");
                LOG.info("generateActivityBill updateOperateStatus success , activityId {} ", activityId);
            }
        }else {
            // A null or empty activity list updates nothing and only logs an error.
            LOG.error("generateActivityBill updateOperateStatus workflow instances fail , appRemRegId {}", appRemRegId);
        }
    }

    /**
     * 获取任命数据
     * @param allEntity 全部数据
     */
    public DynamicObjectCollection getAppEntryEntity(DynamicObjectCollection allEntity) {
        DynamicObjectCollection appObjectCollection = new DynamicObjectCollection();
        for (DynamicObject entry : allEntity) {
            DynamicObject appointtype = (DynamicObject)entry.get("appointtype");
            // Entries without an appointment type are skipped and never appear in the result.
            if(HRObjectUtils.isEmpty(appointtype)) {
                continue;
            }
            // The group id is compared with equals, so a null group id just excludes the entry
            // rather than failing.
            Long groupId = (Long)appointtype.get("group.id");
            if(ActivityBillCommConstants.TYPE_ID_APPOINT.equals(groupId)) {
                appObjectCollection.add(entry) ;
            }
        }
        return appObjectCollection;
    }

    /**
     * 获取免职数据
     * @param allEntity 全部数据
     */
    public DynamicObjectCollection getRemEntryEntity(DynamicObjectCollection allEntity) {
        // This mirrors getAppEntryEntity but keeps the TYPE_ID_REMOVE group, so an entry whose
        // type group is neither constant appears in neither collection.
        DynamicObjectCollection remObjectCollection = new DynamicObjectCollection();
        for (DynamicObject entry : allEntity) {
            DynamicObject appointtype = (DynamicObject)entry.get("appointtype");
            if(HRObjectUtils.isEmpty(appointtype)) {
                continue;
            }
            Long groupId = (Long)appointtype.get("group.id");
            if(ActivityBillCommConstants.TYPE_ID_REMOVE.equals(groupId)) {
                remObjectCollection.add(entry) ;
            }
        }
        return remObjectCollection;
    }


}
