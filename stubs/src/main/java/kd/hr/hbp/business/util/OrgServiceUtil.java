/* Stand-in for the HR base platform's OrgServiceUtil (not the real one): the HR root org is the org in the
 * store's "bos_org" entity that has no parent (no "parent" value, or parent id 0); with several, the one with
 * the smallest id. With no such org the answer is 0. */
package kd.hr.hbp.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public final class OrgServiceUtil {
    private OrgServiceUtil() {
    }

    public static Long getHRRootOrgId() {
        long root = 0L;
        for (DynamicObject org : Store.all("bos_org")) {
            if (org.getLong("parent") != 0L) {
                continue;
            }
            long id = org.getLong("id");
            if (id != 0L && (root == 0L || id < root)) {
                root = id;
            }
        }
        return root;
    }
}
