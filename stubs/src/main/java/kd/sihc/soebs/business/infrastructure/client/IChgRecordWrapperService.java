/* Stand-in for the sibling module's client of HR change records (not the real one): reads hrpi_chgrecord
 * rows from the in-memory store (see impl.ChgRecordWrapperServiceImpl). */
package kd.sihc.soebs.business.infrastructure.client;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public interface IChgRecordWrapperService {

    static IChgRecordWrapperService getInstance() {
        return ServiceFactory.getService(IChgRecordWrapperService.class);
    }

    DynamicObject[] queryChgRecordDyns(List<Long> chgRecordIds, String fields);

    DynamicObject[] queryChgRecordDynsByAppRemBillIds(List<Long> billIds, String fields);

    Long getChangeRecordIdWithChgEntityNumberAndChgMode(DynamicObject chgRecord, String entityNumber, String chgMode);
}
