/* Stand-in for the sibling module's generic HR data client (not the real one): loads the object of the
 * named entity with the given id from standin.Store (null when absent). The select fields do not narrow
 * the copy. */
package kd.sihc.soebs.business.infrastructure.client.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.infrastructure.client.IBaseWrapperService;
import standin.Store;

public class BaseWrapperServiceImpl implements IBaseWrapperService {

    public BaseWrapperServiceImpl() {
    }

    @Override
    public DynamicObject queryDynamicObjectById(String entity, Long id, String fields) {
        if (entity == null || id == null) {
            return null;
        }
        return Store.load(entity, id);
    }
}
