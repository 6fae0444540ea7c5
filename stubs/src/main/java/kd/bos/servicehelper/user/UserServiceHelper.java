/* Stand-in for the platform's user service (not the real one): the current user is the request context's
 * user. A user's main org is the "mainorg" field (an org object or id) of the user's row in the store's
 * "bos_user" entity; without one, the HR root org (kd.hr.hbp.business.util.OrgServiceUtil). */
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.util.OrgServiceUtil;
import standin.Store;

public final class UserServiceHelper {
    private UserServiceHelper() {
    }

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    public static Long getUserMainOrgId(long userId) {
        DynamicObject user = Store.load("bos_user", userId);
        if (user != null && user.getLong("mainorg") != 0L) {
            return user.getLong("mainorg");
        }
        return OrgServiceUtil.getHRRootOrgId();
    }
}
