/* Stand-in for the SDK's organisational-processing helper (not the real one): the processing records
 * kept for bills are rows of the store's entity "soecadm_orgprocessing" (the entity our
 * ProcessUpdateStatusTask reads) with the fields billkey, billid, employeeid, processingdetail,
 * processingdate, enddate, processingtype, processingresult, handleopi and impactperiod.
 * getOrgProcessData reads the rows of one bill and employee; saveOrgProcessDatas replaces the rows
 * of every bill and employee named in the given records by those records. */
package kd.sdk.sihc.soecadm.business.helper;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.sdk.sihc.soecadm.business.helper.args.OrgProcessDTO;
import standin.Store;

public final class SOECADMOrgProcessServiceHelper {

    /** Entity of the processing records kept for bills. */
    public static final String ORG_PROCESSING_ENTITY = "soecadm_orgprocessing";

    private SOECADMOrgProcessServiceHelper() {
    }

    public static DynamicObject[] getOrgProcessData(String billKey, Long billId, Long employeeId) {
        return Store.query(ORG_PROCESSING_ENTITY, filters(billKey, billId, employeeId), "processingdate desc");
    }

    public static void saveOrgProcessDatas(List<OrgProcessDTO> orgProcessDTOs) {
        if (orgProcessDTOs == null || orgProcessDTOs.isEmpty()) {
            return;
        }
        Set<String> cleared = new LinkedHashSet<>();
        for (OrgProcessDTO dto : orgProcessDTOs) {
            String key = dto.getBillKey() + "|" + dto.getBillId() + "|" + dto.getEmployeeId();
            if (cleared.add(key)) {
                Store.delete(ORG_PROCESSING_ENTITY, filters(dto.getBillKey(), dto.getBillId(), dto.getEmployeeId()));
            }
        }
        for (OrgProcessDTO dto : orgProcessDTOs) {
            DynamicObject row = new DynamicObject(new DynamicObjectType(ORG_PROCESSING_ENTITY));
            row.set("billkey", dto.getBillKey());
            row.set("billid", dto.getBillId());
            row.set("employeeid", dto.getEmployeeId());
            row.set("processingdetail", dto.getProcessingDetail());
            row.set("processingdate", dto.getProcessingDate());
            row.set("enddate", dto.getEnddate());
            row.set("processingtype", dto.getProcessingType());
            row.set("processingresult", dto.getProcessingResult());
            row.set("handleopi", dto.getHandleOpi());
            row.set("impactperiod", dto.getImpactPeriod());
            row.set("createtime", new Date());
            Store.save(ORG_PROCESSING_ENTITY, row);
        }
    }

    private static QFilter[] filters(String billKey, Long billId, Long employeeId) {
        return new QFilter[] {new QFilter("billkey", "=", billKey), new QFilter("billid", "=", billId),
            new QFilter("employeeid", "=", employeeId)};
    }
}
