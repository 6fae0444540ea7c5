/* Stand-in for the sibling module's application-parameter reader (not the real one). Parameters are rows
 * of the stand-in entity standin_appparam in standin.Store: app (application number, e.g. "hbss"),
 * org (org id or object, empty = any org), key, value. A row for the asked org wins over one without
 * org; the answer is the row's value, or null when no row matches. */
package kd.sihc.soebs.business.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class AppParamUtil {

    public static Object getAppParam(String app, Long orgId, String key) {
        List<DynamicObject> rows = Store.all("standin_appparam");
        DynamicObject anyOrg = null;
        for (DynamicObject row : rows) {
            if (!eq(app, row.getString("app")) || !eq(key, row.getString("key"))) {
                continue;
            }
            long org = row.getLong("org");
            if (org == 0L) {
                if (anyOrg == null) {
                    anyOrg = row;
                }
            } else if (orgId != null && org == orgId) {
                return row.get("value");
            }
        }
        return anyOrg == null ? null : anyOrg.get("value");
    }

    private static boolean eq(String a, String b) {
        return a != null && a.equals(b);
    }
}
