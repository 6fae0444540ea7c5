/* Stand-in for the SDK's default organisational-processing supplier (not the real one). No extension
 * plugin is installed; the processing records that the HR side keeps for people are rows of the store's
 * entity "standin_orgprocess" (name chosen here) with the fields employee (the employee, as an object or
 * a bare id), processingdetail, processingdate, enddate, processingtype, processingresult, handleopi and
 * impactperiod. Both methods give, for each asked employee that has rows, employee id to the list of its
 * rows as maps of those fields (impactperiod as an Integer); employees without rows are left out, so an
 * empty store gives an empty map. Cadres and other staff are read alike. */
package kd.sdk.sihc.soecadm.business.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soecadm.business.extpoint.IOrgProcessExtPlugin;
import standin.Store;

public abstract class OrgProcessExtSupport implements IOrgProcessExtPlugin {

    /** Entity of the people's processing records. */
    public static final String ORG_PROCESS_ENTITY = "standin_orgprocess";

    private static final String[] FIELDS = {"processingdetail", "processingdate", "enddate", "processingtype",
        "processingresult", "handleopi"};

    @Override
    public Map<Long, Object> beforeAppRemGetCadreOrgProcess(List<Long> employeeIds) {
        return processOf(employeeIds);
    }

    @Override
    public Map<Long, Object> beforeAppRemGetStaffOrgProcess(List<Long> employeeIds) {
        return processOf(employeeIds);
    }

    private static Map<Long, Object> processOf(List<Long> employeeIds) {
        Map<Long, Object> result = new HashMap<>(16);
        if (employeeIds == null) {
            return result;
        }
        for (DynamicObject row : Store.all(ORG_PROCESS_ENTITY)) {
            long employeeId = row.getLong("employee");
            if (!employeeIds.contains(employeeId)) {
                continue;
            }
            Map<String, Object> process = new LinkedHashMap<>();
            for (String field : FIELDS) {
                process.put(field, row.get(field));
            }
            Object period = row.get("impactperiod");
            process.put("impactperiod", period instanceof Number ? Integer.valueOf(((Number) period).intValue()) : null);
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> rows = (List<Map<String, Object>>) result.computeIfAbsent(employeeId, id -> new ArrayList<>());
            rows.add(process);
        }
        return result;
    }
}
