/* Stand-in for the SDK's activity-bill base class (not the real one): the common part of the services
 * that keep the bills of one activity (entity getEntityNumber()) of an appointment/removal flow.
 * Activity bills are rows of that entity in the store with header fields appremregid (registration
 * id), employee, appremper, org, activityid, activitystatus ("0" pending, "1" done, "2" stopped),
 * createtime and, when not merged, appremid and instanceid (the workflow task id); a merged bill holds
 * one row per appointment/removal bill in perpositionentity (appremid, activityid, instanceid).
 * - assembleActivityBill builds the bill of one appointment/removal bill (soecadm_apprem) for an
 *   activity and task (its boolean flag demevaloverwrite false, as the platform's new bill reads it),
 *   lets the subclass fill it (generateBill) and stores it; with isMerge() a
 *   pending bill of the same registration and activity gets one more perpositionentity row instead.
 * - batchTerminateTask terminates the workflow tasks of the pending bills of the given registrations
 *   (hrcs IHRCSActivityService.batchTerminateTask) and then calls stop.
 * - stop cancels the pending bills of the given registrations (activitystatus "2").
 * A service that names no entity (null) has no bills: these methods then do nothing. */
package kd.sdk.sihc.soecadm.business.extpoint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import standin.HostLog;
import standin.Store;

public abstract class AbstractActivityBillCommonService {

    private static final String APPREM_ENTITY = "soecadm_apprem";
    private static final String STATUS_PENDING = "0";
    private static final String STATUS_STOPPED = "2";
    private static final String[] COPIED_FIELDS = {"employee", "appremper", "org"};

    /** Entity number of this activity's bills. */
    protected abstract String getEntityNumber();

    /** Fills a newly assembled bill before it is stored. */
    protected abstract void generateBill(DynamicObject activityBillDyn);

    /** Whether the bills of one registration are merged into one bill with one row per position. */
    protected abstract boolean isMerge();

    /**
     * Builds and stores the activity bill of an appointment/removal bill.
     *
     * @param appRemId   id of the appointment/removal bill (soecadm_apprem)
     * @param activityId id of the activity (0 when none)
     * @param taskId     id of the workflow task (0 when none)
     * @param sla        days allowed for the activity; when above 0 the bill gets a deadline
     * @return the stored bill, or null when this service names no entity
     */
    public DynamicObject assembleActivityBill(Long appRemId, long activityId, long taskId, int sla) {
        String entityNumber = getEntityNumber();
        if (entityNumber == null || appRemId == null) {
            return null;
        }
        DynamicObject appRem = Store.load(APPREM_ENTITY, appRemId);
        long appRemRegId = appRem == null ? 0L : appRem.getLong("appremregid");
        boolean merge = isMerge();
        DynamicObject bill = null;
        if (merge && appRemRegId != 0L) {
            QFilter filter = new QFilter("appremregid", "=", appRemRegId);
            filter.and(new QFilter("activitystatus", "=", STATUS_PENDING));
            filter.and(new QFilter("activityid", "=", activityId));
            DynamicObject[] pending = Store.query(entityNumber, new QFilter[] {filter}, "id");
            if (pending.length > 0) {
                bill = pending[0];
            }
        }
        boolean isNew = bill == null;
        if (isNew) {
            bill = new DynamicObject(new DynamicObjectType(entityNumber));
            bill.set("appremregid", appRemRegId);
            if (appRem != null) {
                for (String field : COPIED_FIELDS) {
                    if (appRem.get(field) != null) {
                        bill.set(field, appRem.get(field));
                    }
                }
            }
            bill.set("activityid", activityId);
            bill.set("activitystatus", STATUS_PENDING);
            // a new bill's boolean field reads false on the platform (the schemaless stand-in would give null)
            bill.set("demevaloverwrite", Boolean.FALSE);
            bill.set("creator", RequestContext.get().getCurrUserId());
            bill.set("createtime", new Date());
            if (sla > 0) {
                Calendar deadline = Calendar.getInstance();
                deadline.add(Calendar.DAY_OF_MONTH, sla);
                bill.set("deadline", deadline.getTime());
            }
            if (!merge) {
                bill.set("appremid", appRemId);
                bill.set("instanceid", taskId);
            }
        }
        if (merge) {
            DynamicObjectCollection rows = bill.getDynamicObjectCollection("perpositionentity");
            DynamicObject row = rows.addNew();
            row.set("appremid", appRemId);
            row.set("activityid", activityId);
            row.set("instanceid", taskId);
        }
        if (isNew) {
            generateBill(bill);
        }
        bill.set("modifytime", new Date());
        Store.save(entityNumber, bill);
        HostLog.add("activity bill", isNew ? "assemble" : "merge", entityNumber, bill.getPkValue(), appRemId, taskId);
        return bill;
    }

    /**
     * Terminates the workflow tasks of the pending bills of the given registrations and then stops
     * the bills. Without pending bills, or when they carry no task ids, nothing is changed.
     */
    public void batchTerminateTask(List<Long> appremregIds) {
        String entityNumber = getEntityNumber();
        if (entityNumber == null || appremregIds == null || appremregIds.isEmpty()) {
            return;
        }
        DynamicObject[] bills = queryPendingBills(entityNumber, appremregIds);
        if (bills.length == 0) {
            return;
        }
        List<Long> taskIds = new ArrayList<>(bills.length);
        boolean merge = isMerge();
        for (DynamicObject bill : bills) {
            if (merge) {
                for (DynamicObject row : bill.getDynamicObjectCollection("perpositionentity")) {
                    addTaskId(taskIds, row.getLong("instanceid"));
                }
            } else {
                addTaskId(taskIds, bill.getLong("instanceid"));
            }
        }
        if (taskIds.isEmpty()) {
            return;
        }
        HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "batchTerminateTask",
            new Object[] {taskIds, ""});
        stop(appremregIds);
    }

    /**
     * Cancels the pending bills of the given registrations: activitystatus "2", modifier and
     * modifytime stamped.
     */
    public void stop(List<Long> appremregIds) {
        String entityNumber = getEntityNumber();
        if (entityNumber == null || appremregIds == null || appremregIds.isEmpty()) {
            return;
        }
        for (DynamicObject bill : queryPendingBills(entityNumber, appremregIds)) {
            bill.set("activitystatus", STATUS_STOPPED);
            bill.set("modifier", RequestContext.get().getCurrUserId());
            bill.set("modifytime", new Date());
            Store.save(entityNumber, bill);
        }
    }

    /**
     * Writes the name of the post of an appointment/removal row into the builder: the organisation name
     * followed by the position name, or the job name when there is no position.
     */
    public void generatePositionName(StringBuilder builder, DynamicObject obj) {
        String org = obj.getString("adminorg.name");
        String post = obj.getString("position.name");
        if (post == null || post.isEmpty()) {
            post = obj.getString("job.name");
        }
        if (org != null) {
            builder.append(org);
        }
        if (post != null) {
            builder.append(post);
        }
    }

    private static DynamicObject[] queryPendingBills(String entityNumber, List<Long> appremregIds) {
        QFilter filter = new QFilter("appremregid", "in", appremregIds);
        filter.and(new QFilter("activitystatus", "=", STATUS_PENDING));
        return Store.query(entityNumber, new QFilter[] {filter}, null);
    }

    private static void addTaskId(List<Long> taskIds, long taskId) {
        if (taskId != 0L) {
            taskIds.add(taskId);
        }
    }
}
