/* Stand-in for the sibling module's client of the HR person-position relation (not the real one): reads
 * hrpi_empposorgrel rows from the in-memory store (see impl.EmpposorgrelWrapperServiceImpl). */
package kd.sihc.soebs.business.infrastructure.client;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public interface IEmpposorgrelWrapperService {

    static IEmpposorgrelWrapperService getInstance() {
        return ServiceFactory.getService(IEmpposorgrelWrapperService.class);
    }

    DynamicObject queryOnDutyPrimaryEmpPosOrgRelByEmployeeId(Long employeeId, String fields);

    DynamicObject[] queryOnDutyPrimaryEmpPosOrgRelByEmployeeIds(List<Long> employeeIds, String fields);

    DynamicObject[] queryEmpPosOrgRelByEmployeeId(List<Long> employeeIds);

    DynamicObject[] queryEmpPosOrgRelByPostypeAndEmployeeId(List<Long> employeeIds, Long postypeId);

    DynamicObject[] queryDisabdHasPostypeAllEmpPosOrgRelByEmployeeId(List<Long> employeeIds);

    DynamicObject[] queryEmpPosOrgRelHasPostypeByEmployeeId(List<Long> employeeIds);

    DynamicObject[] queryEmpPosOrgRelHasPostypeAllByEmployeeId(List<Long> employeeIds);

    DynamicObject[] queryByIds(String entity, String fields, List<Long> ids);

    DynamicObject queryEmpById(Long id);

    DynamicObject queryDynamicObjectById(String entity, Long id, String fields);

    Map<String, Object> queryPrimaryEmpposorgrel(Long employeeId);

    List<Map<String, Object>> queryAllEmpposorgrel(Long employeeId);

    List<Map<String, Object>> queryAllFullPosEmpposorgrel(Long employeeId);
}
