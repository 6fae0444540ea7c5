/* Stand-in for the sibling module's position-centre client (not the real one): reads entity
 * hbpm_positionhr from standin.Store (callers read its job). Answers a successful response with the
 * current rows of that id (an empty list when there is none). The select fields do not narrow the
 * copies. */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.sihc.soebs.business.infrastructure.client.IPositionWrapperService;

public class PositionWrapperServiceImpl implements IPositionWrapperService {

    public PositionWrapperServiceImpl() {
    }

    @Override
    public HrApiResponse<List<DynamicObject>> queryPosition(long positionId, String fields) {
        return HrApiResponse.success(HrpiRows.rows("hbpm_positionhr",
            row -> HrpiRows.refIn(row, "id", Collections.singletonList(positionId))));
    }
}
