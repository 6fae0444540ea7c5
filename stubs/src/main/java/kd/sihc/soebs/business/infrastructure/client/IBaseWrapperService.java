/* Stand-in for the sibling module's generic HR data client (not the real one): loads one object of any
 * entity by id from the in-memory store (see impl.BaseWrapperServiceImpl). */
package kd.sihc.soebs.business.infrastructure.client;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public interface IBaseWrapperService {

    static IBaseWrapperService getInstance() {
        return ServiceFactory.getService(IBaseWrapperService.class);
    }

    DynamicObject queryDynamicObjectById(String entity, Long id, String fields);
}
