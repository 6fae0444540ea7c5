/* Stand-in for the sibling module's HR employee client (not the real one). Reads from standin.Store:
 * - hrpi_employee: id, name, globalperson, gender, folk, birthday, businessstatus ("2" = no longer
 *   employed), iscurrentversion;
 * - hrpi_empentrel (employment relation): employee, laborrelstatus.ishired, iscurrentversion. An employee
 *   is on the job when the hrpi_employee row exists and is active and, if the employee has employment
 *   relation rows, one of them has laborrelstatus.ishired set;
 * - attached entities named by the caller (hrpi_perregion, hrpi_pereduexp, ...): rows whose employee is
 *   the given one, also passing the caller's filter;
 * - hrpi_perserlen: employee, joinworktime;
 * - hrpi_percontact: globalperson, employee, phone.
 * The select-field arguments do not narrow the copies. */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import standin.Store;

public class EmployeeWrapperServiceImpl implements IEmployeeWrapperService {

    private static final String ENTITY = "hrpi_employee";

    public EmployeeWrapperServiceImpl() {
    }

    @Override
    public boolean isOnJobByEmployeeId(long employeeId) {
        DynamicObject employee = Store.load(ENTITY, employeeId);
        if (employee == null || !HrpiRows.isActive(employee)) {
            return false;
        }
        List<DynamicObject> relations = HrpiRows.rows("hrpi_empentrel",
            row -> HrpiRows.ref(row, "employee") == employeeId);
        return relations.isEmpty() || relations.stream().anyMatch(row -> row.getBoolean("laborrelstatus.ishired"));
    }

    @Override
    public boolean existEmployeeByPhone(String phone) {
        if (phone == null || phone.trim().isEmpty()) {
            return false;
        }
        return HrpiRows.rows("hrpi_percontact", row -> phone.trim().equals(row.getString("phone"))
            && (HrpiRows.ref(row, "employee") != 0L || HrpiRows.ref(row, "globalperson") != 0L)).size() > 0;
    }

    @Override
    public DynamicObject queryEmployeeById(long employeeId) {
        return Store.load(ENTITY, employeeId);
    }

    @Override
    public Map<Long, DynamicObject> queryEmployeeByIds(List<Long> employeeIds, String fields) {
        Map<Long, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject row : HrpiRows.rows(ENTITY, row -> HrpiRows.refIn(row, "id", employeeIds))) {
            result.put(row.getLong("id"), row);
        }
        return result;
    }

    @Override
    public DynamicObject[] queryEmployeeAttachInfo(long employeeId, String entity, QFilter filter) {
        return HrpiRows.array(HrpiRows.rows(entity, row -> HrpiRows.ref(row, "employee") == employeeId
            && (filter == null || filter.test(row))));
    }

    @Override
    public Date queryPrimaryEmployeeJoinWorkTime(long employeeId) {
        return HrpiRows.rows("hrpi_perserlen", row -> HrpiRows.ref(row, "employee") == employeeId).stream()
            .map(row -> row.getDate("joinworktime")).filter(date -> date != null).findFirst().orElse(null);
    }

    @Override
    public Map<Long, List<DynamicObject>> queryEmployeeContact(List<Long> globalPersonIds, String fields) {
        Map<Long, List<DynamicObject>> result = new LinkedHashMap<>();
        if (globalPersonIds == null) {
            return result;
        }
        for (Long globalPersonId : globalPersonIds) {
            if (globalPersonId == null || result.containsKey(globalPersonId)) {
                continue;
            }
            List<DynamicObject> contacts = HrpiRows.rows("hrpi_percontact",
                row -> HrpiRows.refIn(row, "globalperson", Collections.singletonList(globalPersonId)));
            result.put(globalPersonId, contacts.stream().collect(Collectors.toList()));
        }
        return result;
    }
}
