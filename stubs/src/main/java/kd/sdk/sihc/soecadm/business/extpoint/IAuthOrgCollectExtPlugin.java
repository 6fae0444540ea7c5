/* Stand-in for the SDK's extension point (not the real one): collects the organisations that are
 * authorised for a registration bill before it is saved (one authorityentry row each). */
package kd.sdk.sihc.soecadm.business.extpoint;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public interface IAuthOrgCollectExtPlugin {

    Set<Long> beforeSaveAppRemRegGetAuthOrgs(DynamicObject appRemReg);
}
