/* Stand-in for the sibling module's HR assignment client (not the real one): reads entity
 * hrpi_assignment from standin.Store (fields used by callers: id, isprimary, assignmentstatus), the
 * current rows with the given ids. The select fields do not narrow the copies. */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;

public class AssignmentWrapperServiceImpl implements IAssignmentWrapperService {

    public AssignmentWrapperServiceImpl() {
    }

    @Override
    public DynamicObject[] queryAssignmentsByIds(List<Long> assignmentIds, String fields) {
        return HrpiRows.array(HrpiRows.rows("hrpi_assignment", row -> HrpiRows.refIn(row, "id", assignmentIds)));
    }
}
