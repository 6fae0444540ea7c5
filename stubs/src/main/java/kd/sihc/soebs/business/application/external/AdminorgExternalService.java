/* Stand-in for the sibling module's client of the organisation centre (not the real one). Reads the
 * administrative org tree from standin.Store, entity haos_adminorghrf7 (fields id, parentorg,
 * iscurrentversion): all orgs below the given ones, at any depth; with includeSelf the given orgs are
 * in the answer too. */
package kd.sihc.soebs.business.application.external;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.infrastructure.client.impl.HrpiRows;

public class AdminorgExternalService {

    public static Set<Long> getSubAdminOrgList(Set<Long> orgIds, boolean includeSelf) {
        Set<Long> result = new LinkedHashSet<>();
        if (orgIds == null || orgIds.isEmpty()) {
            return result;
        }
        List<DynamicObject> orgs = HrpiRows.rows("haos_adminorghrf7", row -> true);
        Set<Long> seen = new HashSet<>(orgIds);
        Deque<Long> todo = new ArrayDeque<>(orgIds);
        while (!todo.isEmpty()) {
            long parent = todo.pop();
            for (DynamicObject org : orgs) {
                long id = org.getLong("id");
                if (HrpiRows.ref(org, "parentorg") == parent && id != 0L && seen.add(id)) {
                    result.add(id);
                    todo.push(id);
                }
            }
        }
        if (includeSelf) {
            result.addAll(orgIds);
        }
        return result;
    }
}
