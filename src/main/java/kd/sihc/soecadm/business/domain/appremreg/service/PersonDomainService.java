/*
 * Reads the position relations (hrpi_empposorgrel) of an employee and the post types allowed as
 * current posts of an appointment registration. getListEmpposorgrels returns every relation of one
 * employee and getPrimaryEmpposorgrel the on-duty primary one, both through the personnel wrapper
 * of the base module. getPosType keeps those of the given post types (hbss_postype) whose post
 * category is full-time (INT_ONETHOONE) or part-time (INT_ONETHOTWE), the two kinds of post the
 * registration lists besides the primary one; post types of any other category, and ids with no
 * post type, are left out.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 人员任职相关领域服务
 */
public class PersonDomainService {

    private static final HRBaseServiceHelper POSTYPE_SERVICE_HELPER = new HRBaseServiceHelper("hbss_postype");

    /**
     * 获取人员所有任职经历
     *
     * @param employeeId 员工id
     * @return 任职经历
     */
    public static DynamicObject[] getListEmpposorgrels(long employeeId) {
        return IEmpposorgrelWrapperService.getInstance().queryEmpPosOrgRelByEmployeeId(Collections.singletonList(employeeId));
    }

    /**
     * 获取可展示的岗位类型
     *
     * @param posTypeIdList 岗位类型id集合
     * @return 全职、兼职类别下的岗位类型id集合
     */
    public static List<Long> getPosType(List<Long> posTypeIdList) {
        if (CollectionUtils.isEmpty(posTypeIdList)) {
            return Collections.emptyList();
        }
        QFilter idFilter = new QFilter("id", "in", posTypeIdList);
        QFilter categoryFilter = new QFilter("postcategory.id", "in",
            Arrays.asList(AppRemRegConstants.INT_ONETHOONE, AppRemRegConstants.INT_ONETHOTWE));
        DynamicObject[] posTypes = POSTYPE_SERVICE_HELPER.query("id,postcategory", new QFilter[]{idFilter, categoryFilter});
        return Arrays.stream(posTypes).map(posType -> posType.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 获取人员在职的主任职经历
     *
     * @param employeeId 员工id
     * @return 主任职经历，没有时为null
     */
    public DynamicObject getPrimaryEmpposorgrel(long employeeId) {
        return IEmpposorgrelWrapperService.getInstance().queryOnDutyPrimaryEmpPosOrgRelByEmployeeId(employeeId, null);
    }
}
