/* Stand-in for the HR common application's data-rule service (not the real one):
 * hrcs/IHRCSDataPermissionService/getDataRule(userId, app, entity, permItem, customParams) -> QFilter or null.
 * A plain stand-in: permissions cannot be rebuilt here, so with nothing seeded it answers as an empty,
 * permissive system: no data rule (null). A scenario may seed rules in entity "hrcs_datarule" (name chosen
 * here): rows with user (id), optional entity (entity number; empty = any), optional permitem (empty = any)
 * and authorgs (list of org ids). The first row that matches the call gives the rule
 * "authorityentry.authorg in (authorgs)"; a call that no row matches gets no rule. */
package standin.handlers;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Remote;
import standin.Store;

public class FormsHandlers implements Remote.Handlers {

    static final String RULE = "hrcs_datarule";

    @Override
    public void register() {
        Remote.register("hrcs", "IHRCSDataPermissionService", "getDataRule", FormsHandlers::dataRule);
    }

    private static Object dataRule(Object[] args) {
        long user = arg(args, 0) instanceof Number ? ((Number) arg(args, 0)).longValue() : 0L;
        String entity = arg(args, 2) == null ? null : arg(args, 2).toString();
        String permItem = arg(args, 3) == null ? null : arg(args, 3).toString();
        for (DynamicObject row : Store.all(RULE)) {
            if (row.getLong("user") != user || !anyOrEqual(row.getString("entity"), entity)
                || !anyOrEqual(row.getString("permitem"), permItem)) {
                continue;
            }
            List<Long> orgs = new ArrayList<>();
            Object granted = row.get("authorgs");
            if (granted instanceof List) {
                for (Object org : (List<?>) granted) {
                    orgs.add(org instanceof DynamicObject ? ((DynamicObject) org).getLong("id") : ((Number) org).longValue());
                }
            }
            return new QFilter("authorityentry.authorg", "in", orgs);
        }
        return null;
    }

    private static boolean anyOrEqual(String granted, String asked) {
        return granted == null || granted.isEmpty() || granted.equals(asked);
    }

    private static Object arg(Object[] args, int i) {
        return args.length > i ? args[i] : null;
    }
}
