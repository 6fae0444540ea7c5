/*
 * Helpers for activity forms: they add filters to F7 selection events for positions and employees,
 * widen an org filter into a structure long-number filter, and check a fixed permission for the
 * current user. positionFilter both adds a query filter and passes the organisation id, the
 * serialised filter and a one-element organisation list to the selection form as custom
 * parameters. getStructFilter queries current org versions matching the given filter and ORs their
 * structlongnumber values together, falling back to the input filter.
 */
package kd.sihc.soecadm.business.domain.activity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 操作活动域公共方法
 */
public class ActivityFormCommonService {

    /**
     * 设置岗位过滤
     *
     * @param adminorgId
     * @param beforeF7SelectEvent
     */
    public void positionFilter(Long adminorgId, BeforeF7SelectEvent beforeF7SelectEvent) {
        QFilter qFilter = new QFilter("adminorg", "=", adminorgId);
        // 1.设置单据主组织为岗位过滤条件
        beforeF7SelectEvent.addCustomQFilter(qFilter);
        // The id and the serialised form of the same filter are passed on as custom parameters, so
        // the opened selection form receives them alongside the added filter.
        beforeF7SelectEvent.getFormShowParameter().setCustomParam("adminorg.id", adminorgId); // 组织id
        beforeF7SelectEvent.getFormShowParameter().setCustomParam("bizQFilterKey", qFilter.toSerializedString());
        //2.设置流程组织下的岗位
        List<Long> adminOrgIdList = new ArrayList<>(16);
        adminOrgIdList.add(adminorgId);
        // The list only ever holds this one organisation id.
        beforeF7SelectEvent.getFormShowParameter().setCustomParam("stdpos_applicableorg_lsit", adminOrgIdList);
    }

    /**
     * 设置人员过滤
     *
     * @param beforeF7SelectEvent
     */
    public void employeeFilter(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Keeps only employees whose employment relation is current and whose labour status counts
        // as hired; both conditions must hold.
        QFilter currentFilter = new QFilter("hrpi_empentrel.iscurrentdata", "=", "1");
        currentFilter.and(new QFilter("hrpi_empentrel.laborrelstatus.ishired", "=", "1"));
        beforeF7SelectEvent.addCustomQFilter(currentFilter);
    }

    /**
     * 获取组织的过滤
     *
     * @param filter
     * @return
     */
    public QFilter getStructFilter(QFilter filter) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorghrf7");
        QFilter numberFilter = null;
        // Only current versions of the matching organisations are read.
        DynamicObject[] longNumberDys = serviceHelper.queryOriginalArray("structlongnumber",
                new QFilter[]{filter, new QFilter("iscurrentversion", "=", "1")});
        for (DynamicObject dy : longNumberDys) {
            QFilter qFilter = new QFilter("structlongnumber", "=", dy.getString("structlongnumber"));
            if (numberFilter == null) {
                numberFilter = qFilter;
            } else {
                // or is called for its effect on numberFilter, and its return value is not kept.
                numberFilter.or(qFilter);
            }
        }
        // Example: two matches with structlongnumber X and Y give structlongnumber = X or
        // structlongnumber = Y. With no matches, the original filter is returned unchanged.
        return numberFilter == null ? filter : numberFilter;
    }

    /**
     * 判断当前登录人是否有查询附件权限
     *
     * @param formId
     * @param appId
     * @return
     */
    public boolean isHasAttatchQueryPerm(String formId, String appId) {
        // Permission is checked for the logged-in user, against the given app and form.
        long currUserId = RequestContext.get().getCurrUserId();
        // 2NJ6+I0X0CJ8为查询权限id
        return PermissionServiceHelper.checkPermission(currUserId, appId, formId, "2NJ6+I0X0CJ8");
    }
}
