/* Stand-in for the sibling module's cadre-file application service (not the real one). Reads cadre files,
 * entity soebs_cadrefile in standin.Store (fields employee, businessstatus, iscurrentversion, ...): the
 * current files of the given employees. Permission checks are permissive: the current user may see every
 * file (haveAuth true). */
package kd.sihc.soebs.business.application.service.cadre;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.infrastructure.client.impl.HrpiRows;
import kd.sihc.soebs.common.constants.cadre.CadreFileAuthStatusDto;

public class CadreFileApplicationService {

    public CadreFileApplicationService() {
    }

    public DynamicObject[] queryCadreStatusByEmployeeIds(List<Long> employeeIds) {
        return HrpiRows.array(HrpiRows.rows("soebs_cadrefile", row -> HrpiRows.refIn(row, "employee", employeeIds)));
    }

    public List<CadreFileAuthStatusDto> queryAuthCadreStatusByEmployeeIds(List<Long> employeeIds) {
        return HrpiRows.rows("soebs_cadrefile", row -> HrpiRows.refIn(row, "employee", employeeIds)).stream()
            .map(row -> new CadreFileAuthStatusDto(HrpiRows.ref(row, "employee"), row.getString("businessstatus"),
                Boolean.TRUE))
            .collect(Collectors.toList());
    }
}
