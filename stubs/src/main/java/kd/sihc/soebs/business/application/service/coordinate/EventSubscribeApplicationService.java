/* Stand-in for the sibling module's business-event log (not the real one). Log rows are kept in
 * standin.Store as entity soebs_eventlog: businesskey (the change record id, or the event id for an error
 * row), eventcontent, subbusinesstype, subscene (codes of the two enums), eventstatus ("0" waiting,
 * "1" finished, "2" failed), errormsg, createtime, modifytime. */
package kd.sihc.soebs.business.application.service.coordinate;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.sihc.soebs.common.enums.SubBusinessSceneEnum;
import kd.sihc.soebs.common.enums.SubBusinessTypeEnum;
import standin.HostLog;
import standin.Store;

public class EventSubscribeApplicationService {

    private static final String ENTITY = "soebs_eventlog";

    public EventSubscribeApplicationService() {
    }

    private static boolean inScope(DynamicObject row, SubBusinessTypeEnum type, SubBusinessSceneEnum scene) {
        return String.valueOf(type.getCode()).equals(row.getString("subbusinesstype"))
            && String.valueOf(scene.getCode()).equals(row.getString("subscene"));
    }

    public boolean isExistFinishEventLogWithBusinessKey(long businessKey, SubBusinessTypeEnum type,
        SubBusinessSceneEnum scene) {
        return Store.all(ENTITY).stream().anyMatch(row -> inScope(row, type, scene)
            && row.getLong("businesskey") == businessKey && "1".equals(row.getString("eventstatus")));
    }

    public DynamicObject[] queryEventLogWithBusinessKey(List<Long> businessKeys, SubBusinessTypeEnum type,
        SubBusinessSceneEnum scene) {
        return Store.all(ENTITY).stream().filter(row -> inScope(row, type, scene)
                && businessKeys != null && businessKeys.contains(row.getLong("businesskey")))
            .toArray(DynamicObject[]::new);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(new DynamicObjectType(ENTITY));
    }

    public void saveEvents(List<DynamicObject> events) {
        Date now = new Date();
        for (DynamicObject event : events) {
            event.set("createtime", now);
            event.set("modifytime", now);
            Store.save(ENTITY, event);
        }
        HostLog.add("soebs.eventlog.save", events.size());
    }

    /** Marks the log rows of the given change records finished. */
    public void updateEventStatus(DynamicObject[] chgRecords, SubBusinessTypeEnum type, SubBusinessSceneEnum scene) {
        if (chgRecords == null) {
            return;
        }
        Set<Long> keys = Arrays.stream(chgRecords).map(record -> record.getLong("id")).collect(Collectors.toSet());
        Date now = new Date();
        for (DynamicObject row : Store.all(ENTITY)) {
            if (inScope(row, type, scene) && keys.contains(row.getLong("businesskey"))) {
                row.set("eventstatus", "1");
                row.set("modifytime", now);
                Store.save(ENTITY, row);
            }
        }
    }

    public void saveEventLogWithErrorStatus(long eventId, String message, SubBusinessTypeEnum type,
        SubBusinessSceneEnum scene) {
        DynamicObject row = generateEmptyDynamicObject();
        row.set("businesskey", eventId);
        row.set("subbusinesstype", type.getCode());
        row.set("subscene", scene.getCode());
        row.set("eventstatus", "2");
        row.set("errormsg", message);
        Date now = new Date();
        row.set("createtime", now);
        row.set("modifytime", now);
        Store.save(ENTITY, row);
        HostLog.add("soebs.eventlog.error", eventId, message);
    }
}
