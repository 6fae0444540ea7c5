/* Stand-in for the sibling module's client of HR employee data (not the real one): reads hrpi_employee
 * and the employee's attached hrpi entities from the in-memory store (see impl.EmployeeWrapperServiceImpl). */
package kd.sihc.soebs.business.infrastructure.client;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public interface IEmployeeWrapperService {

    static IEmployeeWrapperService getInstance() {
        return ServiceFactory.getService(IEmployeeWrapperService.class);
    }

    boolean isOnJobByEmployeeId(long employeeId);

    boolean existEmployeeByPhone(String phone);

    DynamicObject queryEmployeeById(long employeeId);

    Map<Long, DynamicObject> queryEmployeeByIds(List<Long> employeeIds, String fields);

    DynamicObject[] queryEmployeeAttachInfo(long employeeId, String entity, QFilter filter);

    Date queryPrimaryEmployeeJoinWorkTime(long employeeId);

    Map<Long, List<DynamicObject>> queryEmployeeContact(List<Long> globalPersonIds, String fields);
}
