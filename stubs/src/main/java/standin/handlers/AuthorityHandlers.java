/* Stand-in for the HR common application's data-permission service (not the real one), the calls the org
 * permission filters make: hrcs/IHRCSBizDataPermissionService
 * - getUserAdminOrgs / getUserAdminOrgsF7(userId, app, entity, permItem, propKey, params) -> AuthorizedOrgResult;
 * - getEntityDimValue(userId, app, entity, permItem, dimension) -> DimValueResult.
 * A plain stand-in: permissions cannot be rebuilt here, so with nothing seeded it answers as an empty,
 * permissive system: the user may see all orgs (all = true, with the ids of every "bos_org" in the store).
 * A scenario may seed grants in entity "hrcs_orgperm": rows with user (id), optional entity (entity number;
 * empty = any), optional permitem (empty = any), allorgs (boolean) and orgs (list of org ids). Once any grant
 * is seeded, a user's answer comes from the grants that match: all orgs when one says allorgs, otherwise the
 * union of their orgs; a user with no matching grant gets no org (an empty org list, and no dimension value:
 * null). */
package standin.handlers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.DimValueResult;
import standin.Remote;
import standin.Store;

public class AuthorityHandlers implements Remote.Handlers {

    static final String GRANT = "hrcs_orgperm";
    private static final String SERVICE = "IHRCSBizDataPermissionService";

    @Override
    public void register() {
        Remote.register("hrcs", SERVICE, "getUserAdminOrgs", AuthorityHandlers::adminOrgs);
        Remote.register("hrcs", SERVICE, "getUserAdminOrgsF7", AuthorityHandlers::adminOrgs);
        Remote.register("hrcs", SERVICE, "getEntityDimValue", AuthorityHandlers::dimValues);
    }

    private static Object adminOrgs(Object[] args) {
        Grant grant = grant(args);
        return grant == null ? new AuthorizedOrgResult(false, new ArrayList<>())
            : new AuthorizedOrgResult(grant.all, new ArrayList<>(grant.orgs));
    }

    private static Object dimValues(Object[] args) {
        Grant grant = grant(args);
        return grant == null ? null : new DimValueResult(grant.all, new ArrayList<>(grant.orgs));
    }

    /** The user's grant for the entity and permission item of the call; null when the user has none. */
    private static Grant grant(Object[] args) {
        long user = arg(args, 0) instanceof Number ? ((Number) arg(args, 0)).longValue() : 0L;
        String entity = arg(args, 2) == null ? null : arg(args, 2).toString();
        String permItem = arg(args, 3) == null ? null : arg(args, 3).toString();
        List<DynamicObject> rows = Store.all(GRANT);
        Grant grant = new Grant();
        if (rows.isEmpty()) {
            grant.all = true;
            for (DynamicObject org : Store.all("bos_org")) {
                grant.orgs.add(org.getLong("id"));
            }
            return grant;
        }
        boolean found = false;
        for (DynamicObject row : rows) {
            if (row.getLong("user") != user || !anyOrEqual(row.getString("entity"), entity)
                || !anyOrEqual(row.getString("permitem"), permItem)) {
                continue;
            }
            found = true;
            grant.all |= row.getBoolean("allorgs");
            Object orgs = row.get("orgs");
            if (orgs instanceof List) {
                for (Object org : (List<?>) orgs) {
                    grant.orgs.add(org instanceof DynamicObject ? ((DynamicObject) org).getLong("id") : ((Number) org).longValue());
                }
            }
        }
        return found ? grant : null;
    }

    private static boolean anyOrEqual(String granted, String asked) {
        return granted == null || granted.isEmpty() || granted.equals(asked);
    }

    private static Object arg(Object[] args, int i) {
        return args.length > i ? args[i] : null;
    }

    private static final class Grant {
        boolean all;
        final Set<Long> orgs = new LinkedHashSet<>();
    }
}
