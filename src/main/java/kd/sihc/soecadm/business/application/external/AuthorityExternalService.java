/*
 * Gets permission data for a user from the hrcs permission services and from the platform
 * PermissionServiceHelper. This covers authorized admin orgs, HR dimension values, data-rule
 * filters, and an org check over appointment-removal records. Most methods read the current user
 * from RequestContext, so they must run where a request context exists. The one-argument
 * getDataRule delegates to the five-argument form with a fixed permission key and no custom
 * parameters, entity or operation.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.DimValueResult;

public class AuthorityExternalService {

  private static final Log LOGGER = LogFactory.getLog(AuthorityExternalService.class);

  /**
   * @param userId 用户id
   * @param appId 应用标识
   * @param entityNumber 实体编码
   * @param permId 操作编码
   */
  public static AuthorizedOrgResult getAuthorizedAdminOrgs(
      Long userId, String appId, String entityNumber, String permId) {
    // Passes "authorg" as the property name and an empty map presized to 16 as the extra
    // parameters.
    return (AuthorizedOrgResult)
        HRMServiceHelper.invokeHRMPService(
            "hrcs",
            "IHRCSBizDataPermissionService",
            "getUserAdminOrgs",
            new Object[] {
              userId, appId, entityNumber, permId, "authorg", new HashMap<Long, Object>(16)
            });
  }
  /**
   * 模板查询管理组织权限
   */
  public static List<Long> getTemplateAuthorizedAdminOrgs() {
    // Fixed parameters: current user, app "soebs", entity "soebs_temmanage", a fixed permission
    // key, property "admorg" and an empty map.
    Object[] permParams = {
            RequestContext.get().getCurrUserId(),
            "soebs",
            "soebs_temmanage",
            "47150e89000000ac",
            "admorg",
            Collections.emptyMap()
    };
    AuthorizedOrgResult authorizedOrgResult = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService(
            "hrcs", "IHRCSBizDataPermissionService", "getUserAdminOrgs", permParams);
    // A user with permission on all organizations gets null, meaning no restriction; otherwise
    // the permitted org list. A null result would throw here.
    return authorizedOrgResult.isHasAllOrgPerm() ? null : authorizedOrgResult.getHasPermOrgs();
  }

  /** 获取HR维度维值权限 */
  public static DimValueResult getDimValueResult(String appID, String entityNum) {

    // Uses invokeBizService with the "hrmp" cloud rather than invokeHRMPService. The last argument
    // is "orgdesign".
    return (DimValueResult)
        HRMServiceHelper.invokeBizService(
            "hrmp",
            "hrcs",
            "IHRCSBizDataPermissionService",
            "getEntityDimValue",
            new Object[] {
              RequestContext.get().getCurrUserId(),
              appID,
              entityNum,
              "47150e89000000ac",
              "orgdesign"
            });
  }

  /**
   * 获取业务实体数据规则/数据过滤条件
   *
   * @param entityNum 实体编码
   * @return QFilter 权限规则-数据规则
   */
  public static QFilter getDataRule(String entityNum) {
    return getDataRule(entityNum, "47150e89000000ac", null, null, null);
  }

  public static QFilter getDataRule(
      String entityNum,
      String permKey,
      Map<String, Object> customParam,
      DynamicObject dataEntity,
      String operateKey) {
    // A permission key is derived only when the operation is "save", no key was given, and an
    // entity is present. For example, getDataRule("e", null, null, entity, "save") picks the
    // update key if the entity was loaded from the database and the add key if it is new. In every
    // other case the given permKey is used unchanged, even if it is null.
    if ("save".equals(operateKey) && StringUtils.isEmpty(permKey) && !Objects.isNull(dataEntity)) {
      boolean fromDataBase = dataEntity.getDataEntityState().getFromDatabase();
      if (fromDataBase) { // 更新
        permKey = "4715a0df000000ac"; // 更新权限
      } else { // 新增
        permKey = "47156aff000000ac"; // 添加权限
      }
    }
    long currUserId = RequestContext.get().getCurrUserId();
    // The application is always "soecadm", whatever entity is queried.
    Object[] param = {currUserId, "soecadm", entityNum, permKey, customParam};
    QFilter returnFilter =
        (QFilter)
            HRMServiceHelper.invokeHRMPService(
                "hrcs", "IHRCSDataPermissionService", "getDataRule", param);
    // 返回 1 != 1 的过滤条件时视为无数据规则
    if (returnFilter != null
        && "1".equals(returnFilter.getProperty())
        && "!=".equals(returnFilter.getCP())
        && Integer.valueOf(1).equals(returnFilter.getValue())) {
      // Callers therefore get null both when no rule exists and when the service returns this
      // never-matching placeholder.
      returnFilter = null;
    }

    return returnFilter;
  }

  public static boolean checkOrgPermission(DynamicObject[] appRemDyns) {
    // 获取应用实例id
    String appId = AppMetadataCache.getAppInfo("soecadm").getId();
    // Asks for the current user's permitted orgs with type "25", entity soecadm_appremreg and the
    // fixed permission key. The result is assumed to be non-null.
    HasPermOrgResult allPermOrgs =
        PermissionServiceHelper.getAllPermOrgs(
            RequestContext.get().getCurrUserId(),
            "25",
            appId,
            "soecadm_appremreg",
            "47150e89000000ac");
    // 如果有所有权限，直接返回true表示通过
    if (allPermOrgs.hasAllOrgPerm()) {
      return true;
    } else {
      // 管理组织权限，只允许改行政组织=某个管理组织的数据
      List<Long> hasPermOrgs = allPermOrgs.getHasPermOrgs();
      // Every record's org.id must be in the permitted list, and the first miss returns false. An
      // empty array passes.
      for (DynamicObject appRemReg : appRemDyns) {
        if (!hasPermOrgs.contains(appRemReg.getLong("org.id"))) {
          return false;
        }
      }
    }

    return true;
  }
}
