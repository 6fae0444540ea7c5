/*
 * Loads, updates and stops bills of the soecadm_intconvo entity, and plugs into the activity-bill
 * framework by extending AbstractActivityBillCommonService. Reads go through one static helper,
 * either by bill id or by appremregid. stop loads the bills for the given appremregids, changes
 * their status and writes them all back. Completion is handed in one batch to
 * ActivityBillApplicationService, and intConvoOpAddField adds the fields that operations on these
 * bills need loaded.
 */
package kd.sihc.soecadm.business.domain.intconvo.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soecadm.business.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soecadm.business.application.service.activity.ActivityBillApplicationService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

public class IntConvoDomainService extends AbstractActivityBillCommonService {

    private static final Log log = LogFactory.getLog(IntConvoDomainService.class);
    /**
     * Bound to the same entity number that getEntityNumber returns, so the helper and the base
     * class work on one entity.
     */
    private static final HRBaseServiceHelper INTCONVO_SERVICEHELPER = new HRBaseServiceHelper("soecadm_intconvo");
    /**
     * Obtained once from ServiceFactory when the class loads and shared by all instances.
     */
    private static final ActivityBillApplicationService activityBillCommonService = ServiceFactory.getService(ActivityBillApplicationService.class);

    public DynamicObject getIntConvoBillById(Long intConvoId) {
        QFilter filter = new QFilter("id", "=", intConvoId);
        // Returns the single bill matched by the id filter.
        return INTCONVO_SERVICEHELPER.loadDynamicObject(filter);
    }

    public DynamicObject[] getIntConvoBillsByIds(List<Long> intConvoIds) {
        QFilter filter = new QFilter("id", "in", intConvoIds);
        return INTCONVO_SERVICEHELPER.loadDynamicObjectArray(filter.toArray());
    }

    public void updateIntConvoBill(DynamicObject intConvoBill) {
        INTCONVO_SERVICEHELPER.updateOne(intConvoBill);
    }

    public void updateIntConvoBills(DynamicObject[] intConvoBills) {
        INTCONVO_SERVICEHELPER.update(intConvoBills);
    }

    protected void generateBill(DynamicObject activityBillDyn) {

    }

    protected boolean isMerge() {
        return true;
    }

    @Override
    protected String getEntityNumber() {
        return "soecadm_intconvo";
    }

    public void completeIntConvos(DynamicObject[] dataEntities) {
        // Passes the whole array to batchThroughTask in one call rather than bill by bill.
        activityBillCommonService.batchThroughTask(dataEntities);
    }

    public void intConvoOpAddField(PreparePropertysEventArgs args) {
        // Each key added here joins the operation's field list, so the operation loads that field
        // with every bill it handles.
        args.getFieldKeys().add("activitystatus");
        args.getFieldKeys().add("convoperson");
        args.getFieldKeys().add("convodate");
        args.getFieldKeys().add("convoaddr");
        args.getFieldKeys().add("convosm");
        args.getFieldKeys().add("appremregid");
        args.getFieldKeys().add("perpositionentity");
        args.getFieldKeys().add("instanceid");
        args.getFieldKeys().add("activityid");
        args.getFieldKeys().add("convopersonentry");
        args.getFieldKeys().add("jconvoperson");
        args.getFieldKeys().add("inconvoperson");
        args.getFieldKeys().add("percategory");
    }

    public void stop(List<Long> appremregIds) {
        log.info("IntConvoDomainService.stop: {}", appremregIds);
        DynamicObject[] intConvoBills = getIntConvoBillsByAppRemRegId(appremregIds);
        // Every loaded bill is written back afterwards, including those whose status was not "0"
        // and was therefore left unchanged.
        for (DynamicObject intConvoBill : intConvoBills) {
            String activityStatus = intConvoBill.getString("activitystatus");
            // 待办状态的单据置为终止
            if ("0".equals(activityStatus)) {
                intConvoBill.set("activitystatus", "2");
            }
        }
        updateIntConvoBills(intConvoBills);
    }

    public DynamicObject[] getIntConvoBillsByAppRemRegId(List<Long> appremregIds) {
        // Loads full bill objects linked to any listed appremregid, whatever their current status.
        QFilter filter = new QFilter("appremregid", "in", appremregIds);
        return INTCONVO_SERVICEHELPER.loadDynamicObjectArray(filter.toArray());
    }
}
