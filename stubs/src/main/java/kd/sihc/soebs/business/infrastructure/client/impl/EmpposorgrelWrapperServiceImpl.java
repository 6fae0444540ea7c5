/* Stand-in for the sibling module's person-position relation client (not the real one).
 * Reads entity hrpi_empposorgrel from standin.Store, fields: id, employee, isprimary, postype, startdate,
 * enddate, businessstatus ("1"/empty on duty, "2" ended), posstatus (id 1020 = left the post),
 * iscurrentversion. "On duty" = current, active, posstatus not 1020. The primary relation is the on-duty
 * row with isprimary set; with several, the latest startdate wins. Full-time post type id is 1010.
 * The select-field arguments do not narrow the copies. */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import standin.Store;

public class EmpposorgrelWrapperServiceImpl implements IEmpposorgrelWrapperService {

    private static final String ENTITY = "hrpi_empposorgrel";
    private static final long FULLTIME_POSTYPE = 1010L;
    private static final long POSSTATUS_LEFT = 1020L;

    public EmpposorgrelWrapperServiceImpl() {
    }

    private static boolean onDuty(DynamicObject row) {
        return HrpiRows.isActive(row) && HrpiRows.ref(row, "posstatus") != POSSTATUS_LEFT;
    }

    private static List<DynamicObject> ofEmployees(List<Long> employeeIds) {
        return HrpiRows.rows(ENTITY, row -> HrpiRows.refIn(row, "employee", employeeIds));
    }

    private static DynamicObject primaryOf(Long employeeId) {
        if (employeeId == null) {
            return null;
        }
        return ofEmployees(Collections.singletonList(employeeId)).stream()
            .filter(row -> onDuty(row) && row.getBoolean("isprimary"))
            .max(Comparator.comparing(row -> row.getDate("startdate") == null ? new Date(0L) : row.getDate("startdate")))
            .orElse(null);
    }

    @Override
    public DynamicObject queryOnDutyPrimaryEmpPosOrgRelByEmployeeId(Long employeeId, String fields) {
        return primaryOf(employeeId);
    }

    @Override
    public DynamicObject[] queryOnDutyPrimaryEmpPosOrgRelByEmployeeIds(List<Long> employeeIds, String fields) {
        if (employeeIds == null) {
            return new DynamicObject[0];
        }
        return employeeIds.stream().distinct().map(EmpposorgrelWrapperServiceImpl::primaryOf)
            .filter(row -> row != null).toArray(DynamicObject[]::new);
    }

    @Override
    public DynamicObject[] queryEmpPosOrgRelByEmployeeId(List<Long> employeeIds) {
        return HrpiRows.array(ofEmployees(employeeIds).stream().filter(EmpposorgrelWrapperServiceImpl::onDuty)
            .collect(Collectors.toList()));
    }

    @Override
    public DynamicObject[] queryEmpPosOrgRelByPostypeAndEmployeeId(List<Long> employeeIds, Long postypeId) {
        long postype = postypeId == null ? 0L : postypeId;
        return HrpiRows.array(ofEmployees(employeeIds).stream()
            .filter(row -> onDuty(row) && HrpiRows.ref(row, "postype") == postype).collect(Collectors.toList()));
    }

    /** Every relation with a post type, ended ones included. */
    @Override
    public DynamicObject[] queryDisabdHasPostypeAllEmpPosOrgRelByEmployeeId(List<Long> employeeIds) {
        return queryEmpPosOrgRelHasPostypeAllByEmployeeId(employeeIds);
    }

    @Override
    public DynamicObject[] queryEmpPosOrgRelHasPostypeByEmployeeId(List<Long> employeeIds) {
        return HrpiRows.array(ofEmployees(employeeIds).stream()
            .filter(row -> onDuty(row) && HrpiRows.ref(row, "postype") != 0L).collect(Collectors.toList()));
    }

    @Override
    public DynamicObject[] queryEmpPosOrgRelHasPostypeAllByEmployeeId(List<Long> employeeIds) {
        return HrpiRows.array(ofEmployees(employeeIds).stream()
            .filter(row -> HrpiRows.ref(row, "postype") != 0L).collect(Collectors.toList()));
    }

    @Override
    public DynamicObject[] queryByIds(String entity, String fields, List<Long> ids) {
        return HrpiRows.array(HrpiRows.rows(entity, row -> HrpiRows.refIn(row, "id", ids)));
    }

    @Override
    public DynamicObject queryEmpById(Long id) {
        return queryDynamicObjectById(ENTITY, id, null);
    }

    @Override
    public DynamicObject queryDynamicObjectById(String entity, Long id, String fields) {
        return id == null ? null : Store.load(entity, id);
    }

    @Override
    public Map<String, Object> queryPrimaryEmpposorgrel(Long employeeId) {
        DynamicObject primary = primaryOf(employeeId);
        return primary == null ? new HashMap<>(0) : HrpiRows.toMap(primary);
    }

    @Override
    public List<Map<String, Object>> queryAllEmpposorgrel(Long employeeId) {
        return ofEmployees(Collections.singletonList(employeeId)).stream().map(HrpiRows::toMap)
            .collect(Collectors.toList());
    }

    @Override
    public List<Map<String, Object>> queryAllFullPosEmpposorgrel(Long employeeId) {
        return ofEmployees(Collections.singletonList(employeeId)).stream()
            .filter(row -> HrpiRows.ref(row, "postype") == FULLTIME_POSTYPE).map(HrpiRows::toMap)
            .collect(Collectors.toList());
    }
}
