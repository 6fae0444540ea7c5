/* Stand-in for the sibling module's HR change-record client (not the real one).
 * Reads entity hrpi_chgrecord from standin.Store. Header fields: id, chgcategory, billsource (the source
 * bill's entity, read as billsource.number), bill (source bill id). Entry "entryentity", one row per
 * changed object: chgentity (entity number, or an object with number), chgmode (the change-mode code),
 * dataid (id of the changed object). The select-field arguments do not narrow the copies. */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.infrastructure.client.IChgRecordWrapperService;

public class ChgRecordWrapperServiceImpl implements IChgRecordWrapperService {

    private static final String ENTITY = "hrpi_chgrecord";

    public ChgRecordWrapperServiceImpl() {
    }

    @Override
    public DynamicObject[] queryChgRecordDyns(List<Long> chgRecordIds, String fields) {
        return HrpiRows.array(HrpiRows.rows(ENTITY, row -> HrpiRows.refIn(row, "id", chgRecordIds)));
    }

    @Override
    public DynamicObject[] queryChgRecordDynsByAppRemBillIds(List<Long> billIds, String fields) {
        return HrpiRows.array(HrpiRows.rows(ENTITY, row -> HrpiRows.refIn(row, "bill", billIds)));
    }

    /** Id of the first changed object of that entity and change mode, 0 when the record has none. */
    @Override
    public Long getChangeRecordIdWithChgEntityNumberAndChgMode(DynamicObject chgRecord, String entityNumber,
        String chgMode) {
        if (chgRecord == null) {
            return 0L;
        }
        String mode = chgMode;
        for (DynamicObject row : chgRecord.getDynamicObjectCollection("entryentity")) {
            Object chgEntity = row.get("chgentity");
            String number = chgEntity instanceof DynamicObject ? ((DynamicObject) chgEntity).getString("number")
                : row.getString("chgentity");
            if (entityNumber != null && entityNumber.equals(number) && mode != null
                && mode.equals(row.getString("chgmode"))) {
                return row.getLong("dataid");
            }
        }
        return 0L;
    }
}
