/* Stand-in for the personnel-change SDK's PerChgBillTplLoadUtils (not the real one): loads master data into
 * the "before change" (bb_) template fields of a personnel-change bill.
 * - changeEmployee: bb_em_tid becomes the employee, and each other property p of the employee is copied to
 *   bb_em_<p> (never over bb_em_tid itself).
 * - changeEmpposorgrel: each property p of the post relation (except its id) is copied to bb_po_<p>, and
 *   bb_em_tid becomes the relation's employee when the relation carries one.
 * A null source leaves the bill as it is. The second argument (the form model, when called from a form) is
 * not used. */
package kd.sdk.hr.hpfs.utils;

import java.util.ArrayList;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class PerChgBillTplLoadUtils {
    private PerChgBillTplLoadUtils() {
    }

    public static void changeEmployee(DynamicObject bill, Object model, DynamicObject employee) {
        if (bill == null || employee == null) {
            return;
        }
        bill.set("bb_em_tid", employee);
        copyWithPrefix(employee, bill, "bb_em_");
    }

    public static void changeEmpposorgrel(DynamicObject bill, Object model, DynamicObject empposorgrel) {
        if (bill == null || empposorgrel == null) {
            return;
        }
        copyWithPrefix(empposorgrel, bill, "bb_po_");
        Object employee = empposorgrel.get("employee");
        if (employee instanceof DynamicObject) {
            bill.set("bb_em_tid", employee);
        }
    }

    private static void copyWithPrefix(DynamicObject source, DynamicObject bill, String prefix) {
        for (Map.Entry<String, Object> e : new ArrayList<>(source.values().entrySet())) {
            String name = e.getKey();
            if ("id".equals(name) || "bb_em_tid".equals(prefix + name) || e.getValue() instanceof DynamicObjectCollection) {
                continue;
            }
            bill.set(prefix + name, e.getValue());
        }
    }
}
