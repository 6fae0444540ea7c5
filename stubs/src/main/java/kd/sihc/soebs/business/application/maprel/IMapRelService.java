/* Stand-in for the sibling module's bill mapping service (not the real one); see
 * application.impl.maprel.MapRelServiceImpl. */
package kd.sihc.soebs.business.application.maprel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;

public interface IMapRelService {

    ResponseDTO<MapRelHandleResVal> getMappingObjList(String mapNumber, Long srcBillId);

    ResponseDTO<MapRelHandleResVal> getMappingObjList(String mapNumber, DynamicObject srcBill);
}
