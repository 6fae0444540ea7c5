/* Stand-in for the sibling base module's parameter configuration service (not the real one):
 * soebs/IParamConfigService. The configuration is the first row (smallest id) of the store entity
 * "soebs_paramconfig" (chosen here); getMotionManageConfig gives its "motionmanagetype" text ("1" = motions
 * are prepared in pre-lists), or null when no configuration is stored. */
package standin.handlers;

import java.util.Comparator;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Remote;
import standin.Store;

public class RecordsHandlers implements Remote.Handlers {

    @Override
    public void register() {
        Remote.register("soebs", "IParamConfigService", "getMotionManageConfig", args -> Store.all("soebs_paramconfig").stream()
                .min(Comparator.comparingLong((DynamicObject row) -> row.getLong("id")))
                .map(row -> row.getString("motionmanagetype"))
                .orElse(null));
    }
}
