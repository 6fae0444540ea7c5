/* Stand-in for the sibling module's template-management query (not the real one). Template variables are
 * rows of the stand-in entity soebs_tempvariable in standin.Store: usescene (the use scene, object or id),
 * fieldname, name. getTempVariables gives the variables of one use scene. */
package kd.sihc.soebs.business.queryservice;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.infrastructure.client.impl.HrpiRows;

public class TempManageQueryService {

    public TempManageQueryService() {
    }

    public DynamicObject[] getTempVariables(Long useSceneId) {
        return HrpiRows.array(HrpiRows.rows("soebs_tempvariable",
            row -> HrpiRows.refIn(row, "usescene", Collections.singletonList(useSceneId))));
    }
}
