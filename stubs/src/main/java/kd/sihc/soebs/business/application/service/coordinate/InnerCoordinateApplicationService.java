/* Stand-in for the sibling module's hand-over to the cadre-file side (not the real one).
 * cadmAppRemCadreConsumerApi (cadre information write-back): writes the call to the host log and, when the
 * cadre information changed, copies the employee's effective hrpi_empcadre row (cadrecat,
 * appointremoverel; effective = enddate empty or after now) onto the employee's current soebs_cadrefile
 * rows (fields employee, cadrecategory, appointremoverel, iscurrentversion) and saves them.
 * cadmAppRemBakCadreConsumerApi (cadre filing, kept by the cadre-management application): plain stand-in,
 * it only writes the call to the host log. */
package kd.sihc.soebs.business.application.service.coordinate;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.infrastructure.client.impl.HrpiRows;
import standin.HostLog;
import standin.Store;

public class InnerCoordinateApplicationService {

    public InnerCoordinateApplicationService() {
    }

    public void cadmAppRemCadreConsumerApi(long billId, String eventSource, Boolean isUpdate,
        Map<String, Long> personInfo) {
        HostLog.add("soebs.cadre.writeback", billId, eventSource, isUpdate, personInfo);
        if (!Boolean.TRUE.equals(isUpdate) || personInfo == null || personInfo.get("employeeId") == null) {
            return;
        }
        List<Long> employee = Collections.singletonList(personInfo.get("employeeId"));
        Date now = new Date();
        DynamicObject cadre = HrpiRows.rows("hrpi_empcadre",
                row -> HrpiRows.refIn(row, "employee", employee) && HrpiRows.effectiveOn(row, now)).stream()
            .findFirst().orElse(null);
        for (DynamicObject file : HrpiRows.rows("soebs_cadrefile", row -> HrpiRows.refIn(row, "employee", employee))) {
            file.set("cadrecategory", cadre == null ? null : cadre.get("cadrecat"));
            file.set("appointremoverel", cadre == null ? null : cadre.get("appointremoverel"));
            Store.save("soebs_cadrefile", file);
        }
    }

    public void cadmAppRemBakCadreConsumerApi(long billId, String eventSource, Map<String, Long> personInfo,
        long cadreCategoryId) {
        HostLog.add("soebs.cadre.filing", billId, eventSource, personInfo, cadreCategoryId);
    }
}
