/*
 * Wraps lookups of people and cadres held in other HR services. Employee records and position
 * relations come from hrpi, HR business units from hrcs, and cadre status from the cadre file
 * services. The static methods share two static cadre service instances. Results either pass
 * through with unchecked casts or are reduced to booleans, pairs or id lists. Several methods
 * return null or an empty list when nothing is found.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.business.infrastructure.client.IEmpCadreWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.common.constants.cadre.CadreFileAuthStatusDto;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

public class PersonExternalService {

  private static final Log logger = LogFactory.getLog(PersonExternalService.class);

  private static final CadreFileApplicationService CADREFILE_SERVICE =
      new CadreFileApplicationService();

  private static final CadreFileDomainService CADRE_FILE_DOMAIN_SERVICE =
      new CadreFileDomainServiceImpl();

  @Deprecated
  public static DynamicObject getEmployee(Long employeeId) {
    return IEmployeeWrapperService.getInstance().queryEmployeeById(employeeId);
  }

  /**
   * 读取员工所有任职经历
   */
  @Deprecated
  public static List<Map<String, Object>> getListEmpposorgrelsWithEmployeeIdAndPostType(
      Long employeeId, Long posTypeId) {

    // The result is expected to be a map with "success", "data" and "msg" entries, where "data" is
    // keyed by employee id.
    Map<String, Object> invokeResult =
        (Map<String, Object>)
            DispatchServiceHelper.invokeBizService(
                "hrmp",
                "hrpi",
                "IHRPIDepempService",
                "listPersonEmpOrgRel",
                new Object[] {"employee", Collections.singletonList(employeeId)});

    if (invokeResult != null && (Boolean) invokeResult.get("success")) {
      // The lookup uses the Long employeeId as the key into the data map.
      List<Map<String, Object>> allEmpposorgrels =
          (List<Map<String, Object>>) ((Map<String, Object>) invokeResult.get("data")).get(
              employeeId);

      if (CollectionUtils.isEmpty(allEmpposorgrels)) {
        return null;
      }
      // A posTypeId of null or 0 means no filtering. Otherwise only rows whose postype_id equals
      // it are kept. With posTypeId 5L, a row holding Long 5 matches, but an Integer 5 would not,
      // because Long.equals also compares the type.
      if (posTypeId != null && posTypeId != 0L) {
        return allEmpposorgrels.stream()
            .filter(empposorgrel -> posTypeId.equals(empposorgrel.get("postype_id")))
            .collect(Collectors.toList());
      }
      return allEmpposorgrels;
    }

    // On failure, logs the service's msg, or an empty string when there was no result. It then
    // returns null, the same as for empty data.
    String errorInfo = invokeResult != null ? (String) invokeResult.get("msg") : "";
    logger.error(
        "getListEmpposorgrelsWithEmployeeIdAndPostType failed errorInfo :{}", errorInfo);

    return null;
  }

  public static List<Map<String, Object>> getPersonlistInfo(
      String entityName, Long id, Long boId, Long relationId) {
    return (List<Map<String, Object>>)
        DispatchServiceHelper.invokeBizService(
            "hrmp",
            "hrpi",
            "IHRPIPersonSyncService",
            "listInfo",
            new Object[] {entityName, id, boId, relationId});
  }

  public static Map<String, Object> personGenericDeleteBatch(Map<String, Object> personBatchData) {

    return (Map<String, Object>)
        DispatchServiceHelper.invokeBizService(
            "hrmp",
            "hrpi",
            "IHRPIPersonGenericService",
            "deleteBatch",
            new Object[] {personBatchData});
  }

  public static List<Map<String, Long>> getHrBuByBusinessType(
      Map<Long, Set<Long>> orgId2BusinessType, Long businessObjectId) {
    // Sends a map from org id to its business type ids together with the business object id. The
    // list is returned unchanged.
    return (List<Map<String, Long>>)
        HRMServiceHelper.invokeHRMPService(
            "hrcs",
            "IHRCSStrategyService",
            "getHrBuByBusinessType",
            new Object[] {orgId2BusinessType, businessObjectId});
  }

  public static boolean isCadre(Long employeeId) {
    DynamicObject[] byEmployeeIds = IEmpCadreWrapperService.getInstance()
            .queryEmpCadreByEmployeeIds(Collections.singletonList(employeeId));

    // True when any empcadre record exists for the employee. The record's status is not looked at.
    return !HRArrayUtils.isEmpty(byEmployeeIds);
  }

  public static boolean checkCadreWithEmployeeId(Long employeeId) {
    Map<Long, Boolean> returnCadreMap =
        CADRE_FILE_DOMAIN_SERVICE.isValidCadre(Collections.singletonList(employeeId));
    // An employee missing from the map counts as not a valid cadre. Otherwise the method returns
    // the mapped flag.
    boolean contains = returnCadreMap.containsKey(employeeId);
    return contains && returnCadreMap.get(employeeId);
  }

  public static DynamicObject queryCadreWithEmployeeId(Long employeeId) {
    DynamicObject[] byEmployeeIds =
        CADREFILE_SERVICE.queryCadreStatusByEmployeeIds(Collections.singletonList(employeeId));
    if (ArrayUtils.isEmpty(byEmployeeIds)) {
      return null;
    }
    return byEmployeeIds[0];
  }

  public static List<Long> checkCadreWithPersonIds(List<Long> personIds) {
    if (CollectionUtils.isEmpty(personIds)) {
      // Empty or null input returns a new, mutable empty list.
      return new ArrayList<>(10);
    }
    Map<Long, Boolean> returnCadreMap = CADRE_FILE_DOMAIN_SERVICE.isValidCadre(personIds);
    List<Long> notCadrePersonIds = new ArrayList<>(returnCadreMap.size());
    if (returnCadreMap == null || !returnCadreMap.isEmpty()) {
      // Only ids mapped to false are collected, and ids missing from the map are not reported. The
      // identity check against Boolean.FALSE matches autoboxed false values.
      for (Map.Entry<Long, Boolean> entry : returnCadreMap.entrySet()) {
        if (entry.getValue() == Boolean.FALSE) {
          notCadrePersonIds.add(entry.getKey());
        }
      }
    }
    return notCadrePersonIds;
  }

  public static Pair<Boolean, Boolean> isCadreWithCadreFile(Long employeeId) {
    List<CadreFileAuthStatusDto> cadreFileStatusList =
        CADREFILE_SERVICE.queryAuthCadreStatusByEmployeeIds(Collections.singletonList(employeeId));
    if (CollectionUtils.isEmpty(cadreFileStatusList)) {
      return Pair.of(false, false);
    }
    // Only the first record is considered. The pair is (business status equals "1", haveAuth), and
    // (false, false) is returned when no record exists.
    String fileStatus = cadreFileStatusList.get(0).getBusinesssSatus();
    logger.info(
        "isCadreWithCadreFile employeeId:{}, fileStatus:{}, isHaveAuth:{}",
        employeeId,
        fileStatus,
        cadreFileStatusList.get(0).getHaveAuth());
    return Pair.of("1".equals(fileStatus), cadreFileStatusList.get(0).getHaveAuth());
  }

  public static List<Long> queryEmployeeIdsWithCadreFileIds(List<Long> cadreIds) {
    // Looks up cadre files by primary key. The employee ids come back in result order, not input
    // order, and an empty result gives an empty list.
    DynamicObject[] queryByPk = CADRE_FILE_DOMAIN_SERVICE.queryByPk(cadreIds);
    if (ArrayUtils.isEmpty(queryByPk)) {
      return new ArrayList<>(0);
    }
    return Arrays.stream(queryByPk)
        .map(cadre -> cadre.getLong("employee.id"))
        .collect(Collectors.toList());
  }
}
