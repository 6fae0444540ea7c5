/* Stand-in for the sibling module's HR person service (not the real one). getAppointRemoveRelDynWithId
 * is given the id a declaration keeps for its relation (the person-position relation id) and answers
 * the hrpi_appointremoverel row of that person-position relation (field empposrel), a valid one first;
 * when there is none, the hrpi_appointremoverel row with that id itself; null when neither exists. */
package kd.sihc.soebs.business.application.external;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.infrastructure.client.IAppointRemoveRelWrapperService;

public class SihcIHRPIPersonService {

    public SihcIHRPIPersonService() {
    }

    public DynamicObject getAppointRemoveRelDynWithId(long id) {
        IAppointRemoveRelWrapperService service = IAppointRemoveRelWrapperService.getInstance();
        DynamicObject rel = service.getAppointRemoveRelEmpposorgrelId(id, null);
        return rel != null ? rel : service.loadSingle("hrpi_appointremoverel", id);
    }
}
