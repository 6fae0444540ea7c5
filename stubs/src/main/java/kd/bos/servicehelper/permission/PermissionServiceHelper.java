/* Stand-in for the platform's permission service (not the real one). Permissions cannot be rebuilt here, so it
 * answers as a permissive system: every request is added to the host log ("permission.*"), the user may act
 * on all orgs (hasAllOrgPerm true, with the ids of every org in the store's "bos_org" entity listed), and
 * every permission item check passes. */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.HasPermOrgResult;
import standin.HostLog;
import standin.Store;

public final class PermissionServiceHelper {
    private PermissionServiceHelper() {
    }

    private static HasPermOrgResult allOrgs() {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject org : Store.all("bos_org")) {
            ids.add(org.getLong("id"));
        }
        return new HasPermOrgResult(true, ids);
    }

    public static HasPermOrgResult getUserHasPermOrgs(long userId, boolean includeDisabled) {
        HostLog.add("permission.orgs", userId, includeDisabled);
        return allOrgs();
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNumber,
                                                  String permItemId) {
        HostLog.add("permission.orgs", userId, orgViewType, appId, entityNumber, permItemId);
        return allOrgs();
    }

    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        HostLog.add("permission.check", userId, appId, entityNumber, permItemId);
        return true;
    }
}
