/* Stand-in for the sibling module's client of HR assignments (not the real one): reads hrpi_assignment
 * rows from the in-memory store (see impl.AssignmentWrapperServiceImpl). */
package kd.sihc.soebs.business.infrastructure.client;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public interface IAssignmentWrapperService {

    static IAssignmentWrapperService getInstance() {
        return ServiceFactory.getService(IAssignmentWrapperService.class);
    }

    DynamicObject[] queryAssignmentsByIds(List<Long> assignmentIds, String fields);
}
