/* Stand-in for the SDK's activity-group instance support (not the real one): the activity groups of
 * appointment/removal bills kept in the store.
 * - Activity schemes are rows of "hrcs_activityscheme" (name chosen here) with an entry
 *   actschemeentry whose rows name an activity (field activity: id or object).
 * - Instances are rows of "hrcs_activitygroupins" (name chosen here): bizbillid (the bill's id),
 *   bizobj (the bill's entity), appremregid (the bill's registration), actscheme (scheme id),
 *   createtime, and the entry activityentry (activity, seq) copied from the scheme.
 * mateActivityGroup gives one map (activity, seq) per activity of the scheme, so a scheme that is
 * not stored, or has no activities, matches no group. */
package kd.sdk.sihc.soecadm.business.internal;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class ActivityGroupInsSupport {

    /** Entity of the activity schemes. */
    public static final String SCHEME_ENTITY = "hrcs_activityscheme";

    /** Entity of the activity-group instances. */
    public static final String INSTANCE_ENTITY = "hrcs_activitygroupins";

    /** The instance of a bill, or null when it has none. */
    public DynamicObject queryActivityGroupInsById(long billId) {
        DynamicObject[] instances =
            Store.query(INSTANCE_ENTITY, new QFilter[] {new QFilter("bizbillid", "=", billId)}, "id");
        return instances.length == 0 ? null : instances[0];
    }

    /** Creates and stores the instance of a bill for a scheme (the workflow variables are not kept). */
    public DynamicObject generateActivityGroupIns(long billId, long schemeId, DynamicObject bizBill,
        Map<String, Object> variables) {
        DynamicObject instance = new DynamicObject(new DynamicObjectType(INSTANCE_ENTITY));
        instance.set("bizbillid", billId);
        instance.set("bizobj", bizBill == null ? null : bizBill.getDynamicObjectType().getName());
        instance.set("appremregid", bizBill == null ? 0L : bizBill.getLong("appremregid"));
        instance.set("actscheme", schemeId);
        instance.set("createtime", new Date());
        int seq = 0;
        for (Long activityId : schemeActivities(schemeId)) {
            DynamicObject row = instance.getDynamicObjectCollection("activityentry").addNew();
            row.set("activity", activityId);
            row.set("seq", seq++);
        }
        return Store.save(INSTANCE_ENTITY, instance);
    }

    /** Deletes the instances of a bill, or of every bill of a registration, named by the id. */
    public void deleteActivityGroupInsById(long id) {
        Store.delete(INSTANCE_ENTITY, new QFilter[] {new QFilter("bizbillid", "=", id).or(new QFilter("appremregid", "=", id))});
    }

    /** The activity groups of a scheme that a bill matches: one map (activity, seq) per activity. */
    public List<Map<String, Object>> mateActivityGroup(long schemeId, DynamicObject bizBill) {
        List<Map<String, Object>> groups = new ArrayList<>();
        int seq = 0;
        for (Long activityId : schemeActivities(schemeId)) {
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("activity", activityId);
            group.put("seq", seq++);
            groups.add(group);
        }
        return groups;
    }

    private static List<Long> schemeActivities(long schemeId) {
        List<Long> activities = new ArrayList<>();
        DynamicObject scheme = Store.load(SCHEME_ENTITY, schemeId);
        if (scheme == null) {
            return activities;
        }
        for (DynamicObject row : scheme.getDynamicObjectCollection("actschemeentry")) {
            long activityId = row.getLong("activity_id");
            if (activityId != 0L) {
                activities.add(activityId);
            }
        }
        return activities;
    }
}
