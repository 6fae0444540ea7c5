/* Stand-in for the sibling module's appointment-editor record service (not the real one): keeps one record
 * per bill and person source, entity soebs_appedirecord in standin.Store (fields billid, resource,
 * employee, modifytime and the person fields AppEdiFormDomainService.buildProcessAppEdiFormDyn writes). A
 * Person whose record exists updates it, otherwise a record is created; Persons without bill id are
 * skipped. Each save is written to the host log. */
package kd.sihc.soebs.business.application.service.appedirecord;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormDomainService;
import standin.HostLog;
import standin.Store;

public class AppEdiRecordApplication {

    private static final String ENTITY = "soebs_appedirecord";
    private final AppEdiFormDomainService formService = new AppEdiFormDomainService();

    public AppEdiRecordApplication() {
    }

    public void saveOrUpdateAppEdiRecord(List<Person> persons) {
        if (persons == null) {
            return;
        }
        for (Person person : persons) {
            if (person == null || person.getBillId() == null) {
                continue;
            }
            long billId = person.getBillId();
            DynamicObject record = Store.all(ENTITY).stream()
                .filter(row -> row.getLong("billid") == billId
                    && Objects.equals(row.getString("resource"), person.getResource()))
                .findFirst().orElse(null);
            boolean created = record == null;
            if (created) {
                record = new DynamicObject(new DynamicObjectType(ENTITY));
                record.set("billid", billId);
                record.set("resource", person.getResource());
                record.set("createtime", new Date());
            }
            formService.buildProcessAppEdiFormDyn(person, record);
            record.set("modifytime", new Date());
            Store.save(ENTITY, record);
            HostLog.add(created ? "soebs.appedirecord.create" : "soebs.appedirecord.update", record.getPkValue(), billId);
        }
    }
}
