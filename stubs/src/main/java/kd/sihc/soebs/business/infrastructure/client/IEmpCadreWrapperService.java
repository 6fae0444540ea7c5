/* Stand-in for the sibling module's client of the employee cadre records (not the real one): works on
 * hrpi_empcadre rows in the in-memory store (see impl.EmpCadreWrapperServiceImpl). */
package kd.sihc.soebs.business.infrastructure.client;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public interface IEmpCadreWrapperService {

    static IEmpCadreWrapperService getInstance() {
        return ServiceFactory.getService(IEmpCadreWrapperService.class);
    }

    void remUpdateCadre(long employeeId, Date effectDate);

    DynamicObject getCurCadreByAppRemRelId(long appointRemoveRelId);

    DynamicObject[] queryEmpCadreByEmployeeIds(List<Long> employeeIds);

    List<Long> getEfficAllCadreEmployeeIds();
}
