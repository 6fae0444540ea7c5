/* Stand-in for the sibling module's person-position service (not the real one). queryMainPosByPersons
 * gives the on-duty primary hrpi_empposorgrel row of each employee (through
 * IEmpposorgrelWrapperService); getMainPosPosition names the post of such a row: its position's name,
 * else its job's name, else an empty text. */
package kd.sihc.soebs.business.application.external;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;

public class SihcEmpPosOrgRelService {

    private static final SihcEmpPosOrgRelService INSTANCE = new SihcEmpPosOrgRelService();

    public static SihcEmpPosOrgRelService getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryMainPosByPersons(List<Long> employeeIds) {
        return IEmpposorgrelWrapperService.getInstance().queryOnDutyPrimaryEmpPosOrgRelByEmployeeIds(employeeIds, null);
    }

    public String getMainPosPosition(DynamicObject mainPos) {
        if (mainPos == null) {
            return "";
        }
        String name = mainPos.getString("position.name");
        if (name == null || name.isEmpty()) {
            name = mainPos.getString("job.name");
        }
        return name == null ? "" : name;
    }
}
