/* Stand-in for the sibling module's appoint-remove relation client (not the real one).
 * Reads entity hrpi_appointremoverel from standin.Store, fields: id, employee, empposrel (the
 * hrpi_empposorgrel it belongs to), postype, isprimappoint, cadrecat, appointtypestatus,
 * businessstatus ("1"/empty valid, "2" disabled), iscurrentversion. Queries by relation or employee
 * return the valid current rows unless the name says disabled. The select-field arguments do not narrow
 * the copies. */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.infrastructure.client.IAppointRemoveRelWrapperService;
import standin.Store;

public class AppointRemoveRelWrapperServiceImpl implements IAppointRemoveRelWrapperService {

    private static final String ENTITY = "hrpi_appointremoverel";

    public AppointRemoveRelWrapperServiceImpl() {
    }

    @Override
    public DynamicObject[] queryByEmpposOrgRelIds(List<Long> empposrelIds) {
        return HrpiRows.array(HrpiRows.rows(ENTITY,
            row -> HrpiRows.isActive(row) && HrpiRows.refIn(row, "empposrel", empposrelIds)));
    }

    @Override
    public DynamicObject[] queryDisabledByEmpposOrgRelIds(List<Long> empposrelIds) {
        return HrpiRows.array(HrpiRows.rows(ENTITY,
            row -> HrpiRows.isDisabled(row) && HrpiRows.refIn(row, "empposrel", empposrelIds)));
    }

    @Override
    public DynamicObject[] getAppointRemoveRelByemployeeId(Long employeeId) {
        return HrpiRows.array(HrpiRows.rows(ENTITY, row -> HrpiRows.isActive(row)
            && HrpiRows.refIn(row, "employee", Collections.singletonList(employeeId))));
    }

    @Override
    public DynamicObject[] getAppointRemoveRelHasPostypeByemployeeId(List<Long> employeeIds) {
        return HrpiRows.array(HrpiRows.rows(ENTITY, row -> HrpiRows.isActive(row)
            && HrpiRows.refIn(row, "employee", employeeIds) && HrpiRows.ref(row, "postype") != 0L));
    }

    @Override
    public DynamicObject[] getAppointRemoveRelByAppointId(List<Long> appointRemoveRelIds) {
        return HrpiRows.array(HrpiRows.rows(ENTITY, row -> HrpiRows.refIn(row, "id", appointRemoveRelIds)));
    }

    /** The relation of the given person-position relation whatever its status; a valid one first. */
    @Override
    public DynamicObject getAppointRemoveRelEmpposorgrelId(Long empposrelId, String fields) {
        List<DynamicObject> rows = HrpiRows.rows(ENTITY,
            row -> HrpiRows.refIn(row, "empposrel", Collections.singletonList(empposrelId)));
        List<DynamicObject> valid = rows.stream().filter(HrpiRows::isActive).collect(Collectors.toList());
        if (!valid.isEmpty()) {
            return valid.get(0);
        }
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public DynamicObject loadSingle(String entity, Long id) {
        return id == null ? null : Store.load(entity, id);
    }
}
