/* Stand-in for the sibling module's common domain service (not the real one); see
 * impl.CommonDomainServiceImpl. */
package kd.sihc.soebs.business.domain.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface ICommonDomainService {

    void insertDynamicObject(List<DynamicObject> objects, String entity);
}
