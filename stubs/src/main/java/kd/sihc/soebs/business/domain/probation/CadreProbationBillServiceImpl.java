/* Stand-in for the sibling module's cadre probation service (not the real one): creates one probation
 * record, entity soebs_cadreprobation in standin.Store, from the given map. Every map entry becomes a field
 * of the same name (empperson is also stored as employee); probationenddate is effectivedate plus
 * probationmonth months; probationstatus "1" (running). A null or empty map creates nothing. The record is
 * written to the host log. A map with an "officeInfos" list (as the callers build it: empperson, org,
 * dispbillno and one entry per post) gives one record per entry, made from the entry with those three
 * outer keys added. */
package kd.sihc.soebs.business.domain.probation;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.HostLog;
import standin.Store;

public class CadreProbationBillServiceImpl {

    public CadreProbationBillServiceImpl() {
    }

    @SuppressWarnings("unchecked")
    public void createCadreProbation(Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return;
        }
        if (params.get("officeInfos") instanceof java.util.List) {
            for (Object office : (java.util.List<?>) params.get("officeInfos")) {
                Map<String, Object> entry = new java.util.LinkedHashMap<>((Map<String, Object>) office);
                entry.put("empperson", params.get("empperson"));
                entry.put("org", params.get("org"));
                entry.put("dispbillno", params.get("dispbillno"));
                createCadreProbation(entry);
            }
            return;
        }
        DynamicObject bill = new DynamicObject(new DynamicObjectType("soebs_cadreprobation"));
        params.forEach((key, value) -> {
            if (!"id".equals(key)) {
                bill.set(key, value);
            }
        });
        bill.set("employee", params.get("empperson"));
        Date start = bill.getDate("effectivedate");
        long months = bill.getLong("probationmonth");
        if (start != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(start);
            calendar.add(Calendar.MONTH, (int) months);
            bill.set("probationenddate", calendar.getTime());
        }
        bill.set("probationstatus", "1");
        bill.set("createtime", new Date());
        Store.save(bill);
        HostLog.add("soebs.probation.create", bill.getPkValue(), params.get("empperson"), months);
    }
}
