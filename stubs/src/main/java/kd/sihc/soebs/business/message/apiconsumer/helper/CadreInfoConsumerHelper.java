/* Stand-in for the sibling module's cadre-information helper (not the real one). Reads hrpi_empcadre from
 * standin.Store (fields employee, startdate, enddate, iscurrentversion): a cadre row is effective when
 * startdate is empty or not after now and enddate is empty or after now. Callers read employee.id and
 * employee.globalperson.id of the rows, so the employee field should hold the employee object. */
package kd.sihc.soebs.business.message.apiconsumer.helper;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.infrastructure.client.impl.HrpiRows;

public class CadreInfoConsumerHelper {

    public static DynamicObject[] getCadreByEmployeeIdsEffect(List<Long> employeeIds) {
        Date now = new Date();
        return HrpiRows.array(HrpiRows.rows("hrpi_empcadre",
            row -> HrpiRows.refIn(row, "employee", employeeIds) && HrpiRows.effectiveOn(row, now)));
    }

    public static boolean isCadreOrNotByEmp(Long employeeId) {
        return employeeId != null && getCadreByEmployeeIdsEffect(Collections.singletonList(employeeId)).length > 0;
    }
}
