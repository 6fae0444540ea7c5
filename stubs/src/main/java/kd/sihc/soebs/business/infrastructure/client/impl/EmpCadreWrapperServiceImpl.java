/* Stand-in for the sibling module's employee cadre client (not the real one).
 * Works on entity hrpi_empcadre in standin.Store, fields: id, employee, appointremoverel (the
 * hrpi_appointremoverel it comes from), cadrecat, startdate, enddate, iscurrentversion. A cadre row is
 * effective when startdate is empty or not after now and enddate is empty or after now.
 * remUpdateCadre reads hrpi_appointremoverel (employee, businessstatus): when the employee has no valid
 * relation left, every effective cadre row of the employee is ended at the given date and saved. */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.infrastructure.client.IEmpCadreWrapperService;
import standin.HostLog;
import standin.Store;

public class EmpCadreWrapperServiceImpl implements IEmpCadreWrapperService {

    private static final String ENTITY = "hrpi_empcadre";

    public EmpCadreWrapperServiceImpl() {
    }

    @Override
    public void remUpdateCadre(long employeeId, Date effectDate) {
        List<Long> ids = Collections.singletonList(employeeId);
        boolean stillAppointed = !HrpiRows.rows("hrpi_appointremoverel",
            row -> HrpiRows.isActive(row) && HrpiRows.refIn(row, "employee", ids)).isEmpty();
        if (stillAppointed) {
            return;
        }
        Date now = new Date();
        Date end = effectDate == null ? now : effectDate;
        for (DynamicObject cadre : HrpiRows.rows(ENTITY,
            row -> HrpiRows.refIn(row, "employee", ids) && HrpiRows.effectiveOn(row, now))) {
            cadre.set("enddate", end);
            Store.save(ENTITY, cadre);
            HostLog.add("soebs.empcadre.end", employeeId, cadre.getPkValue(), end);
        }
    }

    @Override
    public DynamicObject getCurCadreByAppRemRelId(long appointRemoveRelId) {
        Date now = new Date();
        return HrpiRows.rows(ENTITY, row -> HrpiRows.ref(row, "appointremoverel") == appointRemoveRelId
            && HrpiRows.effectiveOn(row, now)).stream().findFirst().orElse(null);
    }

    @Override
    public DynamicObject[] queryEmpCadreByEmployeeIds(List<Long> employeeIds) {
        return HrpiRows.array(HrpiRows.rows(ENTITY, row -> HrpiRows.refIn(row, "employee", employeeIds)));
    }

    @Override
    public List<Long> getEfficAllCadreEmployeeIds() {
        Date now = new Date();
        return HrpiRows.rows(ENTITY, row -> HrpiRows.effectiveOn(row, now)).stream()
            .map(row -> HrpiRows.ref(row, "employee")).filter(id -> id != 0L).distinct()
            .collect(Collectors.toList());
    }
}
