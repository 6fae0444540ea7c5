/* Stand-in for the sibling module's common domain service (not the real one): inserts the objects under the
 * named entity in standin.Store (new ids are assigned) and writes the insert to the host log. */
package kd.sihc.soebs.business.domain.service.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.domain.service.ICommonDomainService;
import standin.HostLog;
import standin.Store;

public class CommonDomainServiceImpl implements ICommonDomainService {

    public CommonDomainServiceImpl() {
    }

    @Override
    public void insertDynamicObject(List<DynamicObject> objects, String entity) {
        if (objects == null || objects.isEmpty()) {
            return;
        }
        List<Object> ids = new ArrayList<>(objects.size());
        for (DynamicObject object : objects) {
            Store.save(entity, object);
            ids.add(object.getPkValue());
        }
        HostLog.add("soebs.insert", entity, ids);
    }
}
