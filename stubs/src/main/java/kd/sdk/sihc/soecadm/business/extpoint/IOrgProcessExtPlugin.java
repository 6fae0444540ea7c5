/* Stand-in for the SDK's extension point (not the real one): supplies the organisational handling
 * records of cadres and of other staff, employee id to a list of row maps (processingdetail,
 * processingdate, enddate, processingtype, processingresult, handleopi, impactperiod). */
package kd.sdk.sihc.soecadm.business.extpoint;

import java.util.List;
import java.util.Map;

public interface IOrgProcessExtPlugin {

    Map<Long, Object> beforeAppRemGetCadreOrgProcess(List<Long> employeeIds);

    Map<Long, Object> beforeAppRemGetStaffOrgProcess(List<Long> employeeIds);
}
