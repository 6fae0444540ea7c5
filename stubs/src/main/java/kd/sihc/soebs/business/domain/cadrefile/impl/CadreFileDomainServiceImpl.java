/* Stand-in for the sibling module's cadre-file domain service (not the real one). Reads soebs_cadrefile in
 * standin.Store (fields id, employee, businessstatus, iscurrentversion). isValidCadre answers for every
 * given employee whether a current cadre file in business status "1" exists; queryByPk gives the files
 * with the given ids. */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;
import kd.sihc.soebs.business.infrastructure.client.impl.HrpiRows;

public class CadreFileDomainServiceImpl implements CadreFileDomainService {

    private static final String ENTITY = "soebs_cadrefile";

    public CadreFileDomainServiceImpl() {
    }

    @Override
    public Map<Long, Boolean> isValidCadre(List<Long> employeeIds) {
        Map<Long, Boolean> result = new LinkedHashMap<>();
        if (employeeIds == null) {
            return result;
        }
        for (Long employeeId : employeeIds) {
            if (employeeId == null) {
                continue;
            }
            result.put(employeeId, !HrpiRows.rows(ENTITY, row -> "1".equals(row.getString("businessstatus"))
                && HrpiRows.refIn(row, "employee", Collections.singletonList(employeeId))).isEmpty());
        }
        return result;
    }

    @Override
    public DynamicObject[] queryByPk(List<Long> cadreFileIds) {
        return HrpiRows.array(HrpiRows.rows(ENTITY, row -> HrpiRows.refIn(row, "id", cadreFileIds)));
    }
}
