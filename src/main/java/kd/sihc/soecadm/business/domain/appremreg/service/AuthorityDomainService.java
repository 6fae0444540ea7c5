/*
 * Builds organization permission limits for soecadm_appremreg. getAdminOrgFilter turns the current
 * user's authorized administrative organizations into a query filter. setOrgDesignRange narrows an
 * organization F7 picker to the permitted dimension values. Both fetch permission data through
 * AuthorityExternalService and log what they receive, and the class holds no state.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.DimValueResult;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.sihc.soecadm.business.application.external.AuthorityExternalService;

/**
 * @description : 任免登记 权限service
 */
public class AuthorityDomainService {

    private static final Log logger = LogFactory.getLog(AuthorityDomainService.class);

    /**
     * 获取拥有权限的组织的过滤条件
     *
     * @param fieldName 待过滤字段名
     * @return QFilter
     */
    public static QFilter getAdminOrgFilter(String fieldName) {
        // Uses the current request's user with a fixed app, entity and permission item.
        AuthorizedOrgResult userAdminOrg = getUserAdminOrg(RequestContext.get().getCurrUserId(),
                "soecadm", "soecadm_appremreg", "47150e89000000ac");
        logger.info("getAdminOrgFilter userAdminOrg :{}", userAdminOrg);
        if (userAdminOrg.isHasAllOrgPerm()) {
            // With permission on all organizations, the filter compares the constants 1 and 1 and
            // matches every row, so callers can always combine it with other filters.
            return new QFilter("1", "=", 1);
        }
        // Otherwise the given field is limited to the permitted organization list.
        return new QFilter(fieldName, "in", userAdminOrg.getHasPermOrgs());
    }

    /**
     * 获取有权限的行政组织
     *
     * @param userId       用户id
     * @param appId        应用id
     * @param entityNumber 实体编码
     * @param permId       权限项id
     * @return 有权限的行政组织
     */
    public static AuthorizedOrgResult getUserAdminOrg(Long userId, String appId, String entityNumber, String permId) {
        AuthorizedOrgResult authorizedAdminOrgs = AuthorityExternalService.getAuthorizedAdminOrgs(userId, appId, entityNumber, permId);
        logger.info("AuthorityDomainService.getUserAdminOrg.authorizedAdminOrgs->{}", authorizedAdminOrgs);
        return authorizedAdminOrgs;
    }

    /**
     * 按权限维度设置组织F7的可用组织范围
     *
     * @param beforeF7SelectEvent 组织f7字段选择前事件
     */
    public static void setOrgDesignRange(BeforeF7SelectEvent beforeF7SelectEvent) {

        // 查询权限项的维度值
        DimValueResult result = AuthorityExternalService.getDimValueResult("3CUZVOXOG9E8", "soecadm_appremreg");
        logger.info("AuthorityDomainService.setOrgDesignRange.result->{}", result);
        // 查不到权限维度值时，不允许选择任何组织
        if (result == null) {
            beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "=", -1));
            return;
        }
        // 没有全部组织权限时，只允许使用有权限的行政组织
        if (!result.isAll()) {
            // Each dimension value is converted with getLongValOfCustomParam and becomes an
            // allowed org id. The cast expects the picker's show parameter to be a
            // ListShowParameter. When result.isAll() is true, nothing is changed and the picker
            // keeps its default range.
            List<Long> ids = Lists.newArrayListWithExpectedSize(result.getDimValueIds().size());
            // 查询出设置的行政组织，添加到权限过滤条件中。
            result.getDimValueIds().forEach(item -> ids.add(HRJSONUtils.getLongValOfCustomParam(item)));
            ((ListShowParameter) beforeF7SelectEvent.getFormShowParameter()).setUseOrgIds(ids);
        }
    }
}
