/*
 * Builds QFilter conditions that limit queries to the orgs the current user may access. Each
 * method asks a permission service, then turns the answer into one of three filters. It returns 1
 * != 1 (no rows) when there is no usable result, 1 = 1 (no limit) when the user has every org, and
 * otherwise an in-condition over the permitted org ids. The methods keep no state.
 */
package kd.sihc.soecadm.business.application.external;

import com.google.common.collect.Maps;

import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class HrcsBizDataPermissionService {

  public QFilter getUserAdminOrgsF74View(String entityNumber, String propKey, String checkRightAppId) {
    Object result =
        DispatchServiceHelper.invokeBizService(
            "hrmp",
            "hrcs",
            "IHRCSBizDataPermissionService",
            "getUserAdminOrgsF7",
            new Object[] {
              RequestContext.get().getCurrUserId(),
              checkRightAppId,
              entityNumber,
              "47150e89000000ac",
              propKey,
              Maps.newHashMapWithExpectedSize(0)
            });
    // Null, or any result that is not an AuthorizedOrgResult, produces a filter that matches
    // nothing.
    if (Objects.isNull(result) || !(result instanceof AuthorizedOrgResult)) {
      return new QFilter("1", "!=", 1);
    }
    // The in-condition is on propKey, the same property sent to the service.
    return ((AuthorizedOrgResult) result).isHasAllOrgPerm()
        ? new QFilter("1", "=", 1) :
        new QFilter(propKey, "in", ((AuthorizedOrgResult) result).getHasPermOrgs());
  }

  public QFilter getUserAdminOrgF7Filter(String entityNumber, String propKey, String filterPropKey, String checkRightAppId) {
    Object result =
            DispatchServiceHelper.invokeBizService(
                    "hrmp",
                    "hrcs",
                    "IHRCSBizDataPermissionService",
                    "getUserAdminOrgsF7",
                    new Object[]{
                            RequestContext.get().getCurrUserId(),
                            checkRightAppId,
                            entityNumber,
                            "47150e89000000ac",
                            propKey,
                            Maps.newHashMapWithExpectedSize(0)
                    });
    if (Objects.isNull(result) || !(result instanceof AuthorizedOrgResult)) {
      return new QFilter("1", "!=", 1);
    }
    // Unlike getUserAdminOrgsF74View, the service is asked about propKey but the filter is placed
    // on filterPropKey. For example, with propKey "org" and filterPropKey "x.org", the ids
    // permitted for "org" restrict "x.org".
    return ((AuthorizedOrgResult) result).isHasAllOrgPerm()
            ? new QFilter("1", "=", 1) :
            new QFilter(filterPropKey, "in", ((AuthorizedOrgResult) result).getHasPermOrgs());
  }

  public QFilter getUserOrgFilter(String filterPropKey) {
    // Uses the platform's own org permissions rather than the hrcs service, passing true as the
    // second argument.
    HasPermOrgResult result = PermissionServiceHelper.getUserHasPermOrgs(RequestContext.get().getCurrUserId(), true);

    if (Objects.isNull(result)) {
      return new QFilter("1", "!=", 1);
    }

    return result.hasAllOrgPerm()
            ? new QFilter("1", "=", 1) :
            new QFilter(filterPropKey, "in", result.getHasPermOrgs());
  }
}
