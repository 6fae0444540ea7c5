/* Stand-in for the personnel-change application's batch cross-business check (not the real one).
 * hpfs/IHPFSPerChgCrossValidateService/perChgCrossValidateBatch takes a list of check maps (employeeId,
 * billNo, ...) and looks in the store for each person's other pending personnel-change bills, entity
 * "hpfs_perchgbill": fields employee (object or id), affaction (object or id: the change action),
 * billno and billstatus. A bill is pending while its billstatus is "A" (saved) or "B" (submitted); the
 * bill whose number is the checked billNo is not "other" and is left out. Answer:
 * {success: true, data: {Long employeeId: [{actionId: String, billNo, crossValidRes}]}} where
 * crossValidRes is "1" (blocking) for a submitted bill and "0" (warning) for a saved one. Employees
 * with no pending bill get no entry. */
package standin.handlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Remote;
import standin.Store;

public class PersonalChangeHandlers implements Remote.Handlers {

    static final String PENDING_BILL = "hpfs_perchgbill";

    @Override
    public void register() {
        Remote.register("hpfs", "IHPFSPerChgCrossValidateService", "perChgCrossValidateBatch",
                args -> crossValidateBatch(args.length > 0 ? args[0] : null));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> crossValidateBatch(Object arg) {
        Map<String, Object> result = new HashMap<>(2);
        if (!(arg instanceof List)) {
            result.put("success", Boolean.FALSE);
            result.put("message", "no check parameters");
            return result;
        }
        Map<Long, List<Map<String, Object>>> data = new LinkedHashMap<>();
        for (Map<String, Object> param : (List<Map<String, Object>>) arg) {
            Object employeeId = param.get("employeeId");
            if (employeeId == null || employeeId.toString().trim().isEmpty()) {
                continue;
            }
            long empId = Long.parseLong(employeeId.toString().trim());
            String checkBillNo = param.get("billNo") == null ? "" : param.get("billNo").toString();
            List<Map<String, Object>> crossList = new ArrayList<>();
            for (DynamicObject bill : Store.all(PENDING_BILL)) {
                if (refId(bill, "employee") != empId) {
                    continue;
                }
                String billStatus = bill.getString("billstatus");
                if (!"A".equals(billStatus) && !"B".equals(billStatus)) {
                    continue;
                }
                String billNo = bill.getString("billno");
                if (!checkBillNo.isEmpty() && checkBillNo.equals(billNo)) {
                    continue;
                }
                Map<String, Object> cross = new HashMap<>(4);
                cross.put("actionId", String.valueOf(refId(bill, "affaction")));
                cross.put("billNo", billNo == null ? "" : billNo);
                cross.put("crossValidRes", "B".equals(billStatus) ? "1" : "0");
                crossList.add(cross);
            }
            if (!crossList.isEmpty()) {
                data.put(empId, crossList);
            }
        }
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }

    /** Id of a reference field that holds either an object or a bare id. */
    private static long refId(DynamicObject bill, String field) {
        Object value = bill.get(field);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value != null && !value.toString().trim().isEmpty()) {
            return Long.parseLong(value.toString().trim());
        }
        return 0L;
    }
}
