/* Stand-in for the sibling module's appointment-editor progress service (not the real one). Works on the
 * progress forms, entity soebs_appediform in standin.Store (fields billid, billno, resource ("1" bill
 * form, "2" outsider form), datastatus, datavertype, appremstatus, outsider, useauthorg, authorityentry
 * [authorg], modifier, modifytime):
 * - updateProcessPermitByAppremAuthAdd adds the org to the authority rows of the registration's forms
 *   (billid) when it is not there yet and switches useauthorg on;
 * - updateProcessByAppremStatus sets appremstatus on the forms with that bill number;
 * - updateOuterByAppremEnd copies the ended status of the bill's forms onto the outsider's own forms
 *   (outsider = the given person row, resource "2") and records the modifier and last bill number
 *   (lastbillno).
 * Every changed form is saved and the change written to the host log. */
package kd.sihc.soebs.business.domain.appointeditor;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sihc.soebs.business.infrastructure.client.impl.HrpiRows;
import standin.HostLog;
import standin.Store;

public class AppEdiFormDomainServiceImp {

    private static final String ENTITY = "soebs_appediform";

    public AppEdiFormDomainServiceImp() {
    }

    private static boolean live(DynamicObject form) {
        String status = form.getString("datastatus");
        return status == null || status.isEmpty() || "1".equals(status);
    }

    public void updateProcessPermitByAppremAuthAdd(long appremRegId, long adminOrgId) {
        if (adminOrgId == 0L) {
            return;
        }
        for (DynamicObject form : HrpiRows.rows(ENTITY, row -> live(row) && row.getLong("billid") == appremRegId)) {
            DynamicObjectCollection auths = form.getDynamicObjectCollection("authorityentry");
            boolean present = auths.stream().anyMatch(auth -> auth.getLong("authorg") == adminOrgId);
            if (!present) {
                auths.addNew().set("authorg", adminOrgId);
            }
            form.set("useauthorg", "1");
            Store.save(ENTITY, form);
            HostLog.add("soebs.appediform.authorg", form.getPkValue(), adminOrgId);
        }
    }

    public void updateProcessByAppremStatus(String billNo, String appremStatus) {
        if (billNo == null) {
            return;
        }
        for (DynamicObject form : HrpiRows.rows(ENTITY, row -> live(row) && billNo.equals(row.getString("billno")))) {
            form.set("appremstatus", appremStatus);
            form.set("modifytime", new Date());
            Store.save(ENTITY, form);
            HostLog.add("soebs.appediform.status", form.getPkValue(), appremStatus);
        }
    }

    public void updateOuterByAppremEnd(String billNo, long modifierId, long outsiderId) {
        List<DynamicObject> billForms = HrpiRows.rows(ENTITY,
            row -> live(row) && billNo != null && billNo.equals(row.getString("billno")));
        String status = billForms.isEmpty() ? null : billForms.get(0).getString("appremstatus");
        for (DynamicObject form : HrpiRows.rows(ENTITY, row -> live(row) && "2".equals(row.getString("resource"))
            && HrpiRows.ref(row, "outsider") == outsiderId)) {
            form.set("appremstatus", status);
            form.set("lastbillno", billNo);
            form.set("modifier", modifierId);
            form.set("modifytime", new Date());
            Store.save(ENTITY, form);
            HostLog.add("soebs.appediform.outerEnd", form.getPkValue(), billNo, status);
        }
    }
}
