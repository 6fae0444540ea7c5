/* Stand-in for the SDK's extension point (not the real one): told about the finished summaries and
 * the personnel affairs after a summary has synchronised its data to the affairs. No plugin is
 * installed here. */
package kd.sdk.sihc.soecadm.business.extpoint;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IPersonAffairsExtPlugin {

    void afterCollSyncDataToAffair(List<DynamicObject> appRemColls, List<DynamicObject> appRemAffairs);
}
