/*
 * Forwards operations on appointment-removal persons to the remote AppRemPersonMService of the
 * soecs application. Each method packs its arguments into an Object array and casts the untyped
 * result of HRMServiceHelper.invokeHRMPService. Each call is independent and no state is kept
 * besides the logger. A remote method that returned a different type would fail at the cast with a
 * ClassCastException.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

public class AppRemPersonExternalService {

  private static final Log LOG = LogFactory.getLog(AppRemPersonExternalService.class);

  public Long saveOrUpdate(DynamicObject appRemPersonDO) {
    // The id is whatever the remote saveOrUpdate returns, cast to Long. A null return stays null.
    Long appRemId =
        (Long)
            HRMServiceHelper.invokeHRMPService(
                "soecs", "AppRemPersonMService", "saveOrUpdate", new Object[] {appRemPersonDO});
    return appRemId;
  }

  public Long saveOrUpdateByEmployee(DynamicObject employee) {
    Long appRemId =
        (Long)
            HRMServiceHelper.invokeHRMPService(
                "soecs", "AppRemPersonMService", "saveOrUpdateByEmployee", new Object[] {employee});
    return appRemId;
  }

  public List<Long> saveOrUpdateByEmployees(List<Long> employeeIds) {
    // An unchecked cast: the list elements are not checked as Long until a caller reads them.
    return (List<Long>)
        HRMServiceHelper.invokeHRMPService(
            "soecs", "AppRemPersonMService", "saveOrUpdateByEmployees", new Object[] {employeeIds});
  }

  public DynamicObject queryOne(String name, String phone) {
    DynamicObject appRemDynObj =
        (DynamicObject)
            HRMServiceHelper.invokeHRMPService(
                "soecs", "AppRemPersonMService", "queryOne", new Object[] {name, phone});
    return appRemDynObj;
  }

  public DynamicObject queryOneWithIdCard(String idCard) {
    DynamicObject appRemDynObj =
        (DynamicObject)
            HRMServiceHelper.invokeHRMPService(
                    "soecs", "AppRemPersonMService", "queryOneWithIdCard", new Object[] {idCard});
    return appRemDynObj;
  }

  /**
   * Calls the same remote method name as queryOne(name, phone), but with a one-element argument
   * array holding only the id.
   */
  public DynamicObject queryOne(Object id) {
    LOG.info("request.soecs.saveOrUpdate.id:{}", id);
    DynamicObject appRemDynObj =
        (DynamicObject)
            HRMServiceHelper.invokeHRMPService(
                "soecs", "AppRemPersonMService", "queryOne", new Object[] {id});
    return appRemDynObj;
  }

  public Pair<Boolean, DynamicObject> queryWithIsExistInnerPerson(String name, String phone) {
    // The code does not interpret the pair; the meaning of its Boolean and its DynamicObject comes
    // from the remote service.
    Pair<Boolean, DynamicObject> appRem =
        (Pair<Boolean, DynamicObject>)
            HRMServiceHelper.invokeHRMPService(
                "soecs",
                "AppRemPersonMService",
                "queryWithIsExistInnerPerson",
                new Object[] {name, phone});
    return appRem;
  }
}
