/* Stand-in for the SDK's default organisational-processing supplier (not the real one): no
 * extension plugin is installed, so no processing records are known for cadres or staff and both
 * methods give an empty map (employee id to list of row maps). */
package kd.sdk.sihc.soecadm.business.internal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.sdk.sihc.soecadm.business.extpoint.IOrgProcessExtPlugin;

public abstract class OrgProcessExtSupport implements IOrgProcessExtPlugin {

    @Override
    public Map<Long, Object> beforeAppRemGetCadreOrgProcess(List<Long> employeeIds) {
        return new HashMap<>(0);
    }

    @Override
    public Map<Long, Object> beforeAppRemGetStaffOrgProcess(List<Long> employeeIds) {
        return new HashMap<>(0);
    }
}
