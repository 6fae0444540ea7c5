/* Stand-in for the sibling module's client of the HR appoint-remove relation (not the real one): reads
 * hrpi_appointremoverel rows from the in-memory store (see impl.AppointRemoveRelWrapperServiceImpl). */
package kd.sihc.soebs.business.infrastructure.client;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public interface IAppointRemoveRelWrapperService {

    static IAppointRemoveRelWrapperService getInstance() {
        return ServiceFactory.getService(IAppointRemoveRelWrapperService.class);
    }

    DynamicObject[] queryByEmpposOrgRelIds(List<Long> empposrelIds);

    DynamicObject[] queryDisabledByEmpposOrgRelIds(List<Long> empposrelIds);

    DynamicObject[] getAppointRemoveRelByemployeeId(Long employeeId);

    DynamicObject[] getAppointRemoveRelHasPostypeByemployeeId(List<Long> employeeIds);

    DynamicObject[] getAppointRemoveRelByAppointId(List<Long> appointRemoveRelIds);

    DynamicObject getAppointRemoveRelEmpposorgrelId(Long empposrelId, String fields);

    DynamicObject loadSingle(String entity, Long id);
}
