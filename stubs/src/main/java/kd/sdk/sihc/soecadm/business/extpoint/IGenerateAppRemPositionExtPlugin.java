/* Stand-in for the SDK's extension point (not the real one): lets a customer plugin replace the
 * generated position-name texts of registrations. No plugin is installed here. */
package kd.sdk.sihc.soecadm.business.extpoint;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IGenerateAppRemPositionExtPlugin {

    /** Position-name text of one entry collection (aentryentity / rentryentity) of a registration. */
    String beforeSaveAppRemGeneratePositionName(DynamicObject dataEntity, String entityKey);

    /** Registration id to name map (keys cpositionname, apositionname, rpositionname, resumepositionname). */
    Map<Long, Map<String, String>> generatePositionName(List<Long> appremregIds, boolean isAllPos);
}
