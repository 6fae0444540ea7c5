/*
 * Reads personnel records for appointment and removal: on-duty primary position relations, the
 * appointment-removal relations linked to them, and the ids of cadre employees. Some methods call
 * singleton wrapper services. Others query entities directly through static HRBaseServiceHelper
 * instances, each bound to a fixed entity number. Every method is static and keeps no state beyond
 * those helpers and the logger. A typical chain goes from employee id to position relation ids to
 * appointment-removal relations, as getSupAppRemRel shows.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.infrastructure.client.IAppointRemoveRelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpCadreWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;

import org.apache.commons.lang3.ObjectUtils;

public class AppRemHRPIService {

  /**
   * Bound to the appointment-removal relation entity. getAppointRemoveRelDynWithoutStatus uses it
   * for direct filtered loads instead of the wrapper service.
   */
  private static final HRBaseServiceHelper APPREMREL_SERVICE_HELPER =
      new HRBaseServiceHelper("hrpi_appointremoverel");

  private static final HRBaseServiceHelper CADRECATEGORY_SERVICE_HELPER =
      new HRBaseServiceHelper("hbss_cadrecategory");

  private static final HRBaseServiceHelper EMPPOSORGREL_SERVICE_HELPER =
      new HRBaseServiceHelper("hrpi_empposorgrel");

  private static final HRBaseServiceHelper HRPI_APPOINTREMOVEREL_SERVICE_HELPER =
      new HRBaseServiceHelper("hrpi_appointremoverel");

  private static final HRBaseServiceHelper HRPI_EMPCADRE_SERVICE_HELPER =
      new HRBaseServiceHelper("hrpi_empcadre");

  private static final Log logger = LogFactory.getLog(AppRemHRPIService.class);

  /**
   * 根据人ID获取正常的任职记录
   */
  public static DynamicObject getPrimaryEmpposorgrelWithEmployeeId(Long employeeId) {

    // The second argument is passed as null. The wrapper returns at most a single record, and a
    // null result is passed back as null, so callers must handle null.
    DynamicObject allEmpposorgrels =
        IEmpposorgrelWrapperService.getInstance()
            .queryOnDutyPrimaryEmpPosOrgRelByEmployeeId(employeeId, null);
    if (allEmpposorgrels == null) {
      return null;
    }

    return allEmpposorgrels;
  }

  /**
   * 根据任职记录查询对应的任免信息
   *
   * @param empposrelId 任职经历id
   */
  public static DynamicObject getAppointRemoveRelDyn(Long empposrelId) {

    DynamicObject[] appointRemoveRels =
        IAppointRemoveRelWrapperService.getInstance()
            .queryByEmpposOrgRelIds(Collections.singletonList(empposrelId));

    // Only the first element is returned when several relations match, in whatever order the
    // wrapper gives. A null or empty array yields null.
    if (appointRemoveRels != null && appointRemoveRels.length > 0) {
      return appointRemoveRels[0];
    }

    return null;
  }

  public static DynamicObject getAppointRemoveRelDynWithoutStatus(Long empposrelId) {
    // Loads one record whose relation id matches, that is the current version, and whose
    // datastatus is "0" or "1". The query goes straight to the entity rather than through the
    // wrapper service.
    QFilter empposrelIdFilter = new QFilter("empposrel.id", "=", empposrelId);
    QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
    QFilter datastatusFilter = new QFilter("datastatus", "in", new String[] {"0", "1"});

    QFilter[] filters = new QFilter[] {empposrelIdFilter, currentFilter, datastatusFilter};

    return APPREMREL_SERVICE_HELPER.loadDynamicObject(filters);
  }

  public static DynamicObject getEmpposorgrelDynWithId(Long id) {
    QFilter idFilter = new QFilter("id", "=", id);
    return EMPPOSORGREL_SERVICE_HELPER.loadDynamicObject(new QFilter[] {idFilter});
  }

  public static DynamicObject[] getEmpposorgrels(List<Object> relIds) {
    // Ids are matched with an in-condition, and only current-version rows are returned.
    QFilter idFilter = new QFilter("id", "in", relIds);
    QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
    QFilter[] filters = new QFilter[] {idFilter, currentFilter};
    return EMPPOSORGREL_SERVICE_HELPER.loadDynamicObjectArray(filters);
  }

  public static Map<Long, Long> getEmpposorgrelMapByEmpId(List<Long> empIdList) {
    // Maps employee id to position relation id, presized to the input count. If the wrapper
    // returns two rows for one employee, the later row overwrites the earlier. Employees with no
    // row are simply absent from the map.
    Map<Long, Long> resultMap = new HashMap<>(empIdList.size());

    DynamicObject[] empposorgRels = IEmpposorgrelWrapperService.getInstance()
            .queryOnDutyPrimaryEmpPosOrgRelByEmployeeIds(empIdList,"id,employee.id");

    if (ObjectUtils.isNotEmpty(empposorgRels)) {
      for (DynamicObject empposorgRel : empposorgRels) {
        resultMap.put(empposorgRel.getLong("employee.id"), empposorgRel.getLong("id"));
      }
    }
    return resultMap;
  }

  public static List<Long> getCadreEmployeeIds() {
    return IEmpCadreWrapperService.getInstance().getEfficAllCadreEmployeeIds();
  }

  public static DynamicObject[] getSupAppRemRel(Long employeeId) {

    DynamicObject[] idDyns =
        IEmpposorgrelWrapperService.getInstance()
            .queryDisabdHasPostypeAllEmpPosOrgRelByEmployeeId(
                Collections.singletonList(employeeId));

    // Collects the id of every returned position relation and passes the list to
    // getAppRemRelsByEmpposrelIds. Arrays.stream requires idDyns to be non-null.
    List<Long> idsList = Arrays.stream(idDyns)
            .map(idDyn -> idDyn.getLong("id"))
            .collect(Collectors.toList());

    return getAppRemRelsByEmpposrelIds(idsList);
  }

  public static DynamicObject[] getAppRemRelByAppRemIds(List<Long> appRemRelIds) {
    return IAppointRemoveRelWrapperService.getInstance()
        .getAppointRemoveRelByAppointId(appRemRelIds);
  }

  public static DynamicObject[] getAppRemRelsByEmpposrelIds(List<Long> empposrelIds) {
    return IAppointRemoveRelWrapperService.getInstance().queryByEmpposOrgRelIds(empposrelIds);
  }

  /**
   * 获取失效任免
   */
  public static List<Long> getExpireStatusAppRemRel(List<Long> empposrelIds) {
    DynamicObject[] dyns =
        IAppointRemoveRelWrapperService.getInstance()
            .queryDisabledByEmpposOrgRelIds(empposrelIds);
    // Returns only the empposrel.id of each disabled record, not the records themselves.
    // Duplicates and order are kept as returned.
    return Arrays.stream(dyns).map(dyn -> dyn.getLong("empposrel.id")).collect(Collectors.toList());
  }

  public static DynamicObject[] getValidBusinessStatusEmpOrgRel(Long employeeId) {

    // Wraps the single employee id in a one-element list, because the wrapper query takes a list
    // of ids.
    return IEmpposorgrelWrapperService.getInstance()
        .queryEmpPosOrgRelHasPostypeByEmployeeId(Collections.singletonList(employeeId));
  }

  public static DynamicObject[] getValidBusinessStatusAppRemRel(Long employeeId) {
    return IAppointRemoveRelWrapperService.getInstance()
        .getAppointRemoveRelHasPostypeByemployeeId(Collections.singletonList(employeeId));
  }

  public static DynamicObject[] getAllBusinessStatusEmpOrgRel(Long employeeId) {
    return IEmpposorgrelWrapperService.getInstance()
        .queryEmpPosOrgRelHasPostypeAllByEmployeeId(Collections.singletonList(employeeId));
  }
}
