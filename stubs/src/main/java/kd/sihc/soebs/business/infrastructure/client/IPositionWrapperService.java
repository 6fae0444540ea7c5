/* Stand-in for the sibling module's client of the position centre (not the real one): reads
 * hbpm_positionhr rows from the in-memory store (see impl.PositionWrapperServiceImpl). */
package kd.sihc.soebs.business.infrastructure.client;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public interface IPositionWrapperService {

    static IPositionWrapperService getInstance() {
        return ServiceFactory.getService(IPositionWrapperService.class);
    }

    HrApiResponse<List<DynamicObject>> queryPosition(long positionId, String fields);
}
