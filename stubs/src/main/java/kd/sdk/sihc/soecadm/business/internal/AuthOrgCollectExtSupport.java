/* Stand-in for the SDK's default authorised-organisation collector (not the real one): with no
 * extension plugin installed, the organisations authorised for a registration are the distinct
 * administrative organisations of its proposed appointment rows (aentryentity.aorg) and removal rows
 * (rentryentity.rorg), in row order; rows without an organisation add nothing. */
package kd.sdk.sihc.soecadm.business.internal;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soecadm.business.extpoint.IAuthOrgCollectExtPlugin;

public class AuthOrgCollectExtSupport implements IAuthOrgCollectExtPlugin {

    @Override
    public Set<Long> beforeSaveAppRemRegGetAuthOrgs(DynamicObject appRemReg) {
        Set<Long> orgs = new LinkedHashSet<>();
        if (appRemReg == null) {
            return orgs;
        }
        collect(orgs, appRemReg, "aentryentity", "aorg_id");
        collect(orgs, appRemReg, "rentryentity", "rorg_id");
        return orgs;
    }

    private static void collect(Set<Long> orgs, DynamicObject appRemReg, String entry, String orgField) {
        for (DynamicObject row : appRemReg.getDynamicObjectCollection(entry)) {
            long orgId = row.getLong(orgField);
            if (orgId != 0L) {
                orgs.add(orgId);
            }
        }
    }
}
