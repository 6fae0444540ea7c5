/* Stand-in for the sibling module's appoint-remove relation service (not the real one). It keeps the
 * rows of hrpi_appointremoverel and hrpi_empcadre in standin.Store.
 * hrpi_appointremoverel fields written: employee, empposrel, company, adminorg, position, job, postype,
 * isprimappoint, posstatus, cadrecat, appointtype, appointreason, appointdate, appointdispatchnumber,
 * dismiss* (set by callers), isaddrecord, businessstatus ("1" valid, "2" disabled), startdate, enddate,
 * iscurrentversion, datastatus. From an affair (soecadm_araffair) the appointment side is read from the
 * ba_* fields (ba_company, ba_department, ba_position, ba_job, ba_postype, ba_ismainpost,
 * ba_cadrecategory, ba_appointtype, ba_apptreasongroup, ba_effectdate, ba_dispbatchnum) and the employee
 * from bb_em_tid; the removal side from bb_effectdate. From an hrpi_empposorgrel row: employee, company,
 * adminorg, position, job, postype, isprimary, posstatus, startdate.
 * The latest cadre of an employee is the valid relation marked isprimappoint, else the one appointed
 * last; it is kept as the effective hrpi_empcadre row (employee, globalperson, appointremoverel, cadrecat,
 * startdate, enddate 2999-12-31). A relation without a post status gets post status 1010 (on duty). */
package kd.sihc.soebs.business.application.service.apprem;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.sihc.soebs.business.infrastructure.client.impl.HrpiRows;
import kd.sihc.soebs.business.infrastructure.utils.TimelineEndDateTool;
import standin.HostLog;
import standin.Store;

public class AppRemApplicationService {

    private static final String REL = "hrpi_appointremoverel";
    private static final String CADRE = "hrpi_empcadre";

    public AppRemApplicationService() {
    }

    public Boolean updateEmployeeLatestCadre(long employeeId, long globalPersonId) {
        List<Long> ids = Collections.singletonList(employeeId);
        Optional<DynamicObject> latest = HrpiRows.rows(REL,
                row -> HrpiRows.isActive(row) && HrpiRows.refIn(row, "employee", ids)).stream()
            .max(Comparator.comparing((DynamicObject row) -> row.getBoolean("isprimappoint"))
                .thenComparing(row -> row.getDate("appointdate") == null ? new Date(0L) : row.getDate("appointdate")));
        Date now = new Date();
        List<DynamicObject> current = HrpiRows.rows(CADRE,
            row -> HrpiRows.refIn(row, "employee", ids) && HrpiRows.effectiveOn(row, now));
        if (latest.isPresent() && current.size() == 1
            && HrpiRows.ref(current.get(0), "appointremoverel") == latest.get().getLong("id")
            && HrpiRows.ref(current.get(0), "cadrecat") == HrpiRows.ref(latest.get(), "cadrecat")) {
            return Boolean.FALSE;
        }
        if (!latest.isPresent() && current.isEmpty()) {
            return Boolean.FALSE;
        }
        for (DynamicObject old : current) {
            old.set("enddate", now);
            Store.save(CADRE, old);
        }
        if (latest.isPresent()) {
            DynamicObject cadre = new DynamicObject(new DynamicObjectType(CADRE));
            DynamicObject employee = Store.load("hrpi_employee", employeeId);
            cadre.set("employee", employee != null ? employee : (Object) employeeId);
            cadre.set("globalperson", globalPersonId);
            cadre.set("appointremoverel", latest.get().getLong("id"));
            cadre.set("cadrecat", latest.get().get("cadrecat"));
            cadre.set("startdate", now);
            cadre.set("enddate", TimelineEndDateTool.getMaxDate());
            cadre.set("iscurrentversion", Boolean.TRUE);
            Store.save(CADRE, cadre);
        }
        HostLog.add("soebs.empcadre.latest", employeeId, latest.map(DynamicObject::getPkValue).orElse(null));
        return Boolean.TRUE;
    }

    public void remAppointRemoveRel(DynamicObject[] appointRemoveRels) {
        if (appointRemoveRels == null) {
            return;
        }
        for (DynamicObject rel : appointRemoveRels) {
            Date end = rel.getDate("dismissdate");
            disable(rel, end == null ? new Date() : end);
        }
    }

    public void disableAppointRemoveRel(DynamicObject[] appointRemoveRels, Date effectDate) {
        if (appointRemoveRels == null) {
            return;
        }
        for (DynamicObject rel : appointRemoveRels) {
            disable(rel, effectDate == null ? new Date() : effectDate);
        }
    }

    public void ableAppointRemoveRel(DynamicObject[] appointRemoveRels, DynamicObject empposorgrel, Long chgCategoryId) {
        if (appointRemoveRels == null) {
            return;
        }
        for (DynamicObject rel : appointRemoveRels) {
            fromEmpposorgrel(rel, empposorgrel);
            rel.set("businessstatus", "1");
            rel.set("enddate", TimelineEndDateTool.getMaxDate());
            save(rel, "enable", chgCategoryId);
        }
    }

    public void updateAppointRemoveRelWithHrBill(DynamicObject empposorgrel, DynamicObject appointRemoveRel,
        Long chgCategoryId) {
        fromEmpposorgrel(appointRemoveRel, empposorgrel);
        save(appointRemoveRel, "hrbill", chgCategoryId);
    }

    /** isAppoint: the relation takes the affair's appointment side and is valid; otherwise it is ended. */
    public void updateAppointRemoveRelWithOnAppRem(DynamicObject affair, DynamicObject appointRemoveRel,
        boolean isAppoint) {
        if (isAppoint) {
            fromAffair(appointRemoveRel, affair);
            appointRemoveRel.set("businessstatus", "1");
            save(appointRemoveRel, "appoint", affair.getPkValue());
        } else {
            Date end = affair.getDate("bb_effectdate");
            disable(appointRemoveRel, end == null ? new Date() : end);
        }
    }

    public void createAppointRemoveRelWithAppRem(DynamicObject affair, long empposorgrelId, boolean isAddRecord) {
        DynamicObject rel = newRel();
        rel.set("employee", affair.get("bb_em_tid"));
        DynamicObject empposorgrel = empposorgrelId == 0L ? null : Store.load("hrpi_empposorgrel", empposorgrelId);
        if (empposorgrel != null) {
            fromEmpposorgrel(rel, empposorgrel);
        } else {
            rel.set("empposrel", empposorgrelId);
        }
        fromAffair(rel, affair);
        rel.set("isaddrecord", isAddRecord);
        save(rel, "create", affair.getPkValue());
    }

    public void createAppointRemoveRelWithOnBrd(DynamicObject bill, DynamicObject empposorgrel) {
        DynamicObject rel = newRel();
        fromEmpposorgrel(rel, empposorgrel);
        rel.set("cadrecat", bill.get("cadretype"));
        rel.set("appointdispatchnumber", bill.getString("appdispatchnum"));
        rel.set("appointdate", empposorgrel.getDate("startdate"));
        rel.set("startdate", empposorgrel.getDate("startdate"));
        save(rel, "onboard", bill.getPkValue());
    }

    public Map<String, DynamicObject> findAppRemRelByEmpposorgrel(DynamicObject empposorgrel, String dispatchNumber) {
        return find(empposorgrel, dispatchNumber, true);
    }

    public Map<String, DynamicObject> findInvalidAppRemRelByEmpposorgrel(DynamicObject empposorgrel, String dispatchNumber) {
        return find(empposorgrel, dispatchNumber, false);
    }

    /** Relations of the employee with that dispatch number; the one on the same relation or position first. */
    private static Map<String, DynamicObject> find(DynamicObject empposorgrel, String dispatchNumber, boolean valid) {
        Map<String, DynamicObject> result = new HashMap<>(4);
        if (empposorgrel == null || dispatchNumber == null || dispatchNumber.isEmpty()) {
            return result;
        }
        List<Long> employee = Collections.singletonList(HrpiRows.ref(empposorgrel, "employee"));
        long empposId = empposorgrel.getLong("id");
        long positionId = HrpiRows.ref(empposorgrel, "position");
        HrpiRows.rows(REL, row -> (valid ? HrpiRows.isActive(row) : HrpiRows.isDisabled(row))
                && HrpiRows.refIn(row, "employee", employee)
                && dispatchNumber.equals(row.getString("appointdispatchnumber"))).stream()
            .max(Comparator.comparingInt((DynamicObject row) -> HrpiRows.ref(row, "empposrel") == empposId ? 2
                : positionId != 0L && HrpiRows.ref(row, "position") == positionId ? 1 : 0))
            .ifPresent(row -> result.put("appremrel", row));
        return result;
    }

    private static DynamicObject newRel() {
        DynamicObject rel = new DynamicObject(new DynamicObjectType(REL));
        rel.set("businessstatus", "1");
        rel.set("datastatus", "1");
        rel.set("iscurrentversion", Boolean.TRUE);
        rel.set("enddate", TimelineEndDateTool.getMaxDate());
        return rel;
    }

    private static void fromEmpposorgrel(DynamicObject rel, DynamicObject empposorgrel) {
        if (empposorgrel == null) {
            return;
        }
        rel.set("empposrel", empposorgrel.getLong("id"));
        rel.set("employee", empposorgrel.get("employee"));
        for (String field : new String[] {"company", "adminorg", "position", "job", "postype"}) {
            rel.set(field, empposorgrel.get(field));
        }
        rel.set("isprimappoint", empposorgrel.getBoolean("isprimary"));
        if (empposorgrel.get("posstatus") != null) {
            rel.set("posstatus", empposorgrel.get("posstatus"));
        }
        ensurePosStatus(rel);
    }

    private static void fromAffair(DynamicObject rel, DynamicObject affair) {
        if (rel.get("employee") == null) {
            rel.set("employee", affair.get("bb_em_tid"));
        }
        rel.set("company", affair.get("ba_company"));
        rel.set("adminorg", affair.get("ba_department"));
        rel.set("position", affair.get("ba_position"));
        rel.set("job", affair.get("ba_job"));
        rel.set("postype", affair.get("ba_postype"));
        rel.set("isprimappoint", affair.getBoolean("ba_ismainpost"));
        rel.set("cadrecat", affair.get("ba_cadrecategory"));
        rel.set("appointtype", affair.get("ba_appointtype"));
        rel.set("appointreason", affair.get("ba_apptreasongroup"));
        rel.set("appointdate", affair.get("ba_effectdate"));
        rel.set("startdate", affair.get("ba_effectdate"));
        rel.set("appointdispatchnumber", affair.get("ba_dispbatchnum"));
        ensurePosStatus(rel);
    }

    private static void ensurePosStatus(DynamicObject rel) {
        if (rel.getDynamicObject("posstatus") == null) {
            DynamicObject posStatus = new DynamicObject(new DynamicObjectType("hbss_posstatus"));
            posStatus.set("id", rel.getLong("posstatus") != 0L ? rel.getLong("posstatus") : 1010L);
            rel.set("posstatus", posStatus);
        }
    }

    private static void disable(DynamicObject rel, Date end) {
        rel.set("businessstatus", "2");
        rel.set("enddate", end);
        save(rel, "disable", end);
    }

    private static void save(DynamicObject rel, String action, Object detail) {
        Store.save(REL, rel);
        HostLog.add("soebs.appointremoverel." + action, rel.getPkValue(), detail);
    }
}
