/*
 * Runs read-only queries against two entities: soecadm_appremreg holds appointment/removal
 * requests, and soecadm_apprem holds their detail rows, which point back to a request through
 * appremregid. Each method builds QFilter conditions and returns DynamicObject rows, ids or a
 * single date. The class keeps no mutable state: most methods create a fresh HRBaseServiceHelper
 * per call, and a few reuse the two static helpers, so calls can come in any order. The overlap
 * checks find a person's rows in other requests by excluding the current request id and grouping
 * status codes with AND/OR. Where the newest row matters, the checks sort by createtime descending
 * and take the first element. Empty results come back as null, an empty array or an empty list
 * depending on the method, so callers must handle each form.
 */
package kd.sihc.soecadm.business.queryservice;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.init.cadrefile.HRPIFieldConstants;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;
import kd.sihc.soecadm.common.enums.appremreg.AppRemStatusEnum;
import kd.sihc.soecadm.common.enums.appremreg.AppRemValidStatusEnum;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 任免申请查询
 *
 */
public class AppRemRegQueryService {

    /**
     * Used only by the two overlap checks, to log which detail id matched, or an empty string when
     * none did.
     */
    private static final Log LOG = LogFactory.getLog(AppRemRegQueryService.class);
    /**
     * Shared helper bound to soecadm_apprem, reused by the later query methods instead of building
     * a new helper on each call.
     */
    private static final HRBaseServiceHelper appremServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
    /**
     * Shared helper bound to soecadm_appremreg, used by the map builder and the motionpre lookups
     * further down.
     */
    private static final HRBaseServiceHelper appremRegServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");

    /**
     * 根据任免申请ID获取任免申请
     *
     * @param appRemRegId 任免申请ID
     * @return 任免申请DY
     */
    public DynamicObject getAppRemRegInfo(Long appRemRegId) {
        // Loads the full request object by primary key; isAppRemRegTerminate reads fields from
        // this result directly.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
        QFilter qFilter = new QFilter("id", QCP.equals, appRemRegId);
        return hrBaseServiceHelper.loadDynamicObject(qFilter);
    }

    public DynamicObject getAppRemRegInfo(Long appRemRegId, String selectFields) {
        // A null or empty field list falls back to the full load, so passing "" gives every
        // property rather than none.
        if (StringUtils.isEmpty(selectFields)) {
            return getAppRemRegInfo(appRemRegId);
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
        QFilter qFilter = new QFilter("id", QCP.equals, appRemRegId);
        // Only the listed properties are filled in on the returned object; reading any other
        // property from it will not give stored data.
        DynamicObject obj = hrBaseServiceHelper.loadOne(selectFields, qFilter);
        return obj;
    }

    public DynamicObject[] getAppRemRegInfos(List<Long> appRemRegIdList) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
        // Loads full objects for every id in the list; ids with no row are simply absent, and no
        // sort order is requested.
        QFilter qFilter = new QFilter("id", QCP.in, appRemRegIdList);
        return hrBaseServiceHelper.loadDynamicObjectArray(qFilter.toArray());
    }

    public DynamicObject[] getOrgRegTermInfos(List<Long> appRemRegIdList) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
        QFilter qFilter = new QFilter("id", QCP.in, appRemRegIdList);
        // Reads only the termination fields plus id, as original (non-loaded) rows.
        String selectFields = "id,terminator,terminationdate,terminationexplain";
        return hrBaseServiceHelper.queryOriginalArray(selectFields, qFilter.toArray());
    }

    /**
     * Accepts any Collection, unlike the List-based loaders, and reads only id, person,
     * acttrandate, modifytime and batchappremno.
     */
    public DynamicObject[] queryAppRemRegByIds(Collection<Long> appRemRegIdList) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
        QFilter qFilter = new QFilter("id", QCP.in, appRemRegIdList);
        return hrBaseServiceHelper.queryOriginalArray("id,appremper,acttrandate,modifytime,batchappremno", new QFilter[]{qFilter});
    }

    /**
     * 根据任免信息ID获取任免信息
     *
     * @param appRemId 任免信息ID
     * @return 任免信息DY
     */
    public DynamicObject getAppRemInfo(Long appRemId) {
        // Full load of one detail row by its own primary key.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        QFilter qFilter = new QFilter("id", QCP.equals, appRemId);
        return hrBaseServiceHelper.loadDynamicObject(qFilter);
    }

    /**
     * 根据任免ID获取任免申请信息
     *
     * @param appRemId appRem.id 任免信息主键
     * @return DynamicObject AppReg.DE
     */
    public DynamicObject getAppRemReg(Long appRemId) {
        // The detail row names its request in appremregid; an unknown detail id gives null.
        DynamicObject appRem = getAppRemInfo(appRemId);
        if (appRem == null) {
            return null;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
        QFilter qFilter = new QFilter("id", QCP.equals, appRem.getLong("appremregid"));
        return hrBaseServiceHelper.loadDynamicObject(qFilter);
    }

    /**
     * Filters detail rows on their own ids, whereas getAppRemInfos filters on the parent
     * appremregid.
     */
    public DynamicObject[] getAppRemInfosById(List<Long> appRemIds) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        QFilter qFilter = new QFilter("id", QCP.in, appRemIds);
        QFilter[] filters = new QFilter[]{qFilter};
        return hrBaseServiceHelper.loadDynamicObjectArray(filters);
    }

    /**
     * 根据任免申请ID获取任免信息集合
     * @param appRemRegId 任免申请ID
     * @return DynamicObject[] apprem.DE
     */
    public DynamicObject[] getAppRemInfos(Long appRemRegId) {
        // Returns every detail row of the request, whatever its appremtype.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        QFilter qFilter = new QFilter("appremregid", QCP.equals, appRemRegId);
        QFilter[] filters = new QFilter[]{qFilter};
        return hrBaseServiceHelper.loadDynamicObjectArray(filters);
    }

    /**
     * 根据任免申请ID列表获取任免信息集合
     * @param appRemRegIds 任免申请ID列表
     * @return DynamicObject[] apprem.DE
     */
    public DynamicObject[] getAppRemInfos(List<Long> appRemRegIds) {
        // One query for all the listed requests; rows from different requests come back mixed, so
        // callers must group them by appremregid themselves.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        QFilter qFilter = new QFilter("appremregid", QCP.in, appRemRegIds);
        QFilter[] filters = new QFilter[]{qFilter};
        return hrBaseServiceHelper.loadDynamicObjectArray(filters);
    }

    /**
     * 根据任免申请ID 获取 任免类型为 1 的任免信息集合
     *
     * @param appRemRegId 任免申请ID
     * @return DynamicObject[] apprem.DE 任免信息DE
     */
    public DynamicObject[] getAppInfos(Long appRemRegId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        QFilter qFilter = new QFilter("appremregid", QCP.equals, appRemRegId);
        // getAppInfos and getRemInfos differ only in this appremtype literal ("1" here, "2"
        // below); the two filters in the array are ANDed.
        QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "1");
        QFilter[] filters = new QFilter[]{qFilter, appTypeFilter};
        return hrBaseServiceHelper.loadDynamicObjectArray(filters);
    }

    /**
     * 根据任免申请ID 获取 任免类型为 2 的任免信息集合
     *
     * @param appRemRegId 任免申请ID
     * @return DynamicObject[] apprem.DE 任免信息DE
     */
    public DynamicObject[] getRemInfos(Long appRemRegId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        QFilter qFilter = new QFilter("appremregid", QCP.equals, appRemRegId);
        QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "2");
        QFilter[] filters = new QFilter[]{qFilter, appTypeFilter};
        return hrBaseServiceHelper.loadDynamicObjectArray(filters);
    }

    /**
     * 获取人员最近创建的一条任免类型为 2 的任免信息，校验用，故不传appremRegId
     *
     * @param appRemPerId 人员ID
     * @return Long 任免信息ID
     */
    public Long getPerRemInfo(Long appRemPerId) {
        // Searches across all requests for the person, with no request-id exclusion.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        QFilter qFilter = new QFilter("appremper", QCP.equals, appRemPerId);
        QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "2");
        QFilter[] filters = new QFilter[]{qFilter, appTypeFilter};
        // Sorting by createtime descending makes query[0] the most recently created type "2" row.
        DynamicObject[] query = hrBaseServiceHelper.query(filters,"createtime desc");
        // An empty result returns null rather than throwing, so callers must null-check the id.
        if (query.length > 0) {
            return query[0].getLong("id");
        }
        return null;
    }

    /**
     * 查询人员任免信息生效日期
     *
     * @param appRemPerId 人员ID
     * @return 任免信息生效日期
     */
    public DynamicObject getRecPerRemInfo(Long appRemPerId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        QFilter qFilter = new QFilter("appremper", QCP.equals, appRemPerId);
        QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "2");
        QFilter[] filters = new QFilter[]{qFilter, appTypeFilter};
        // Same selection and order as getPerRemInfo, but reads only effectdate, so callers should
        // use nothing else from the returned row.
        DynamicObject[] query = hrBaseServiceHelper.query("effectdate", filters, "createtime desc");
        if (query.length > 0) {
            return query[0];
        }
        return null;
    }

    /**
     * 根据任免人员ID获取其他任免申请中的任免信息
     *
     * @param appRemPerId 任免人员ID
     * @param appRemRegId 任免申请ID
     * @return Long 任免信息ID
     */
    public Long getPerAppRemProInfo(Long appRemPerId, Long appRemRegId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        QFilter qFilter = new QFilter("appremper", QCP.equals, appRemPerId);
        // The "B" status condition here requires both fields.
        QFilter appRemStatus = new QFilter("appremstatus", QCP.equals, "B");
        // The result of and is not reassigned, so the billstatus condition is attached to
        // appRemStatus itself; a row matches only when appremstatus and billstatus are both "B".
        appRemStatus.and("billstatus",QCP.equals,"B");
        // Excludes rows of the request being checked, so a request is never reported as
        // conflicting with itself.
        QFilter idFilter = new QFilter("appremregid", QCP.not_equals, appRemRegId);
        QFilter[] filters = new QFilter[]{qFilter, appRemStatus,idFilter};
        // No sort is given, so when several rows match it is not fixed which one's id comes back;
        // the result only signals that some other row exists.
        DynamicObject query = hrBaseServiceHelper.loadOne(filters);
        // Logs the matched id, or an empty string when nothing matched, before the null check
        // below.
        LOG.info("AppRemReg.mainSubmitCheck.check.query:{}",HRObjectUtils.isEmpty(query) ? "" : query.getLong("id"));
        if (HRObjectUtils.isEmpty(query)){
            return null;
        }
        return query.getLong("id");
    }

    /**
     * 根据任免人员工号获取其他任免申请中的任免信息
     *
     * @param appRemEmpId 任免人员工号
     * @param appRemRegId 任免申请ID
     * @return Long 任免信息ID
     */
    public Long getPerAppRemEmpInfo(Long appRemEmpId, Long appRemRegId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        // Matches on the employee field instead of appremper, so rows are found by employee
        // record.
        QFilter qFilter = new QFilter("employee", QCP.equals, appRemEmpId);
        QFilter appRemStatus = new QFilter("appremstatus", QCP.equals, "B");
        appRemStatus.and("billstatus",QCP.equals,"B");
        //已提交单子，暂不生效
        QFilter finishFilter = new QFilter("appremstatus", QCP.equals, "C");
        // Pending valid status; together with the blank value below it forms the valid-status half
        // of the "C" branch.
        QFilter validStatusFilter = new QFilter("validstatus", QCP.equals, AppRemValidStatusEnum.VALID_WAIT.getKey());
        // A validstatus of a single space counts the same as VALID_WAIT, so rows stored with a
        // blank status still match.
        validStatusFilter.or(new QFilter("validstatus", QCP.equals, " "));
        // Builds appremstatus "C" AND (VALID_WAIT OR " "); a "C" row with any other valid status
        // does not match.
        finishFilter.and(validStatusFilter);
        // Final status condition: (appremstatus "B" and billstatus "B") or (appremstatus "C" and
        // valid status pending or blank).
        appRemStatus.or(finishFilter);

        // All three array entries are ANDed: the employee match, the grouped status condition and
        // this exclusion of the current request.
        QFilter idFilter = new QFilter("appremregid", QCP.not_equals, appRemRegId);
        QFilter[] filters = new QFilter[]{qFilter, appRemStatus,idFilter};
        DynamicObject query = hrBaseServiceHelper.loadOne(filters);
        LOG.info("AppRemReg.mainSubmitCheck.getPerAppRemEmpInfo query:{}",HRObjectUtils.isEmpty(query) ? "" : query.getLong("id"));
        if (HRObjectUtils.isEmpty(query)) {
            return null;
        }
        return query.getLong("id");
    }

    /**
     * 根据任免人员ID获取人员已存在的任免申请
     *
     * @param employeeId 任免人员ID
     * @return 任免申请信息
     */
    public DynamicObject[] getAppRemRegInfosWithEmployeeId(Long employeeId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
        // Matches requests of the employee whatever their status, before the status exclusions
        // below are applied.
        QFilter personFilter = new QFilter("employee", QCP.equals, employeeId);
        // Together with the next two filters, this drops requests in APPREM_STOP or APPREM_WAIT
        // status and those with validstatus VALID_DONE; every other combination is returned.
        QFilter appremstatusNotStopFilter = new QFilter("appremstatus", QCP.not_equals, AppRemStatusEnum.APPREM_STOP.getKey());
        QFilter appremstatusNotWaitFilter = new QFilter("appremstatus", QCP.not_equals, AppRemStatusEnum.APPREM_WAIT.getKey());
        QFilter validStatusFilter = new QFilter("validstatus", QCP.not_equals, AppRemValidStatusEnum.VALID_DONE.getKey());
        QFilter[] filters = new QFilter[]{personFilter, appremstatusNotStopFilter, appremstatusNotWaitFilter, validStatusFilter};
        return hrBaseServiceHelper.loadDynamicObjectArray(filters);
    }

    /**
     * 根据人员ID获取人员专职岗已存在的任免申请
     *
     * @param globalPersonId 人员ID
     * @param appRemRegId    任免申请ID
     * @return 任免申请信息
     */
    public List<Long> getFullTimeAppRemRegInfosWithPersonId(Long globalPersonId, Long appRemRegId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        // 人员id
        QFilter personFilter = new QFilter("employee.globalperson.id", QCP.equals, globalPersonId);
        QFilter regFilter = new QFilter("appremregid", QCP.not_equals, appRemRegId);
        // 岗位类型：专职
        QFilter postypeFilter = new QFilter("postype", QCP.equals,
                AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
        // 任免信息
        QFilter appRemTypeFilter = new QFilter("appremtype", QCP.equals,
                "2");
        //已提交 或 待生效
        QFilter appremstatusFilter = new QFilter("appremstatus", QCP.equals,
                AppRemStatusEnum.APPREM_ONGOING.getKey());
        // Combined with appremstatusFilter below.
        QFilter validStatusFilter = new QFilter("validstatus", QCP.equals,
                AppRemValidStatusEnum.VALID_WAIT.getKey());
        // The or is applied inside the array, so the last element matches when either
        // APPREM_ONGOING or VALID_WAIT holds, while the other four conditions are still required.
        QFilter[] filters = new QFilter[]{personFilter, regFilter, postypeFilter, appRemTypeFilter,
                appremstatusFilter.or(validStatusFilter)};
        // Only appremregid is read, because callers need request ids rather than detail rows.
        DynamicObject[] query = hrBaseServiceHelper.query("appremregid", filters);
        // distinct collapses several detail rows of one request; for example rows with appremregid
        // 7, 7 and 9 give [7, 9]. No match gives an empty list.
        return Arrays.stream(query)
                .map(appRem -> appRem.getLong("appremregid"))
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * 根据人员ID获取人员专职岗已存在的任职申请 -- 状态待生效
     *
     * @param globalPersonId 人员ID
     * @param appRemRegId    任免申请ID
     * @return 任免申请信息
     */
    public List<Long> getFullTimeWaitValidAppRegInfosWithGlobalPersonId(Long globalPersonId, Long appRemRegId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        // 人员id
        QFilter personFilter = new QFilter("employee.globalperson.id", QCP.equals, globalPersonId);
        QFilter regFilter = new QFilter("appremregid", QCP.not_equals, appRemRegId);
        // 岗位类型：专职
        QFilter postypeFilter = new QFilter("postype", QCP.equals,
                AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
        // 任职信息类型
        QFilter appRemTypeFilter = new QFilter("appremtype", QCP.equals,
                "1");
        //待生效
        QFilter validStatusFilter = new QFilter("validstatus", QCP.equals,
                AppRemValidStatusEnum.VALID_WAIT.getKey());

        // Unlike the method above, this requires appremtype "1" and only VALID_WAIT, with no
        // appremstatus condition.
        QFilter[] filters = new QFilter[]{personFilter, regFilter, postypeFilter, appRemTypeFilter,validStatusFilter};
        DynamicObject[] query = hrBaseServiceHelper.query("appremregid", filters);
        return Arrays.stream(query)
                .map(appRem -> appRem.getLong("appremregid"))
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * 根据任免人员ID获取人员已存在的，非本任免单的任免或免任信息
     *
     * @param appRemEmpId 任免人员工号
     * @param customFilter 自定义过滤条件
     * @param appRemRegId 任免申请ID
     * @return DynamicObject 任免或免任信息
     */
    public DynamicObject getPerAppOrRemEmpInfo(Long appRemEmpId, QFilter customFilter, Long appRemRegId) {
        // Matches on the employee field; further conditions are added to this same filter below.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        QFilter qFilter = new QFilter("employee", QCP.equals, appRemEmpId);
        QFilter idFilter = new QFilter("appremregid", QCP.not_equals, appRemRegId);
        // A null customFilter just adds no extra condition.
        if (customFilter != null) {
            qFilter.and(customFilter);
        }
        // The exclusion is attached after the custom filter, so it always applies, whatever
        // customFilter contains.
        qFilter.and(idFilter);

        QFilter appRemStatusFilter = new QFilter("appremstatus", QCP.equals, "B");
        // As in the overlap checks above, the "B" branch requires both appremstatus and billstatus
        // to be "B".
        appRemStatusFilter.and("billstatus",QCP.equals,"B");
        //已提交单子，暂不生效
        QFilter finishFilter = new QFilter("appremstatus", QCP.equals, "C");
        QFilter validStatusFilter = new QFilter("validstatus", QCP.equals, AppRemValidStatusEnum.VALID_WAIT.getKey());
        // A single-space validstatus is treated like VALID_WAIT.
        validStatusFilter.or(new QFilter("validstatus", QCP.equals, " "));
        finishFilter.and(validStatusFilter);
        // Gives the same grouped status condition as getPerAppRemEmpInfo.
        appRemStatusFilter.or(finishFilter);

        QFilter[] filters = new QFilter[]{qFilter,appRemStatusFilter};
        // Reads appremtype and id with no sort, so when several rows match, query[0] is whichever
        // comes first; no match gives null.
        DynamicObject[] query = hrBaseServiceHelper.query("appremtype,id",filters);
        if (query.length > 0) {
            return query[0];
        }
        return null;
    }

    /**
     * 根据工号信息获取所有任免申请
     * @param appRemEmpId 任免人员工号
     * @param appremregId 需排除的任免申请ID
     * @return 根据工号信息获取所有任免申请
     */
    public DynamicObject[] getPerAppRemRegEmpInfo(Long appRemEmpId, Long appremregId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
        // Filters request headers by employee; the optional id exclusion is added to this same
        // filter.
        QFilter empFilter = new QFilter("employee", QCP.equals, appRemEmpId);
        if(appremregId != null && !appremregId.equals(0L)) {
            QFilter idFilter = new QFilter("id", QCP.not_equals, appremregId);
            empFilter.and(idFilter);
        }

        // Here the "B" branch has no billstatus condition, because only the request's appremstatus
        // is checked.
        QFilter status = new QFilter("appremstatus", QCP.equals, "B");
        //已提交单子，暂不生效
        QFilter finishFilter = new QFilter("appremstatus", QCP.equals, "C");
        QFilter validStatusFilter = new QFilter("validstatus", QCP.equals, AppRemValidStatusEnum.VALID_WAIT.getKey());
        validStatusFilter.or(new QFilter("validstatus", QCP.equals, " "));
        finishFilter.and(validStatusFilter);
        // Status condition: appremstatus "B", or appremstatus "C" with validstatus VALID_WAIT or a
        // single space.
        status.or(finishFilter);
        // Returns an array that may be empty, never null, with only these three properties read.
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.query("appremtype, isacrpersonnel, validstatus",
                new QFilter[]{empFilter, status});
        return dynamicObjects;
    }

    /**
     * 根据任免信息ID列表查询任免信息原始数据
     * @param ids 任免信息ID列表
     * @return 任免信息对象列表
     */
    public DynamicObject[] getAppRemInfosByOrigin(List<Long> ids) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        QFilter qFilter = new QFilter("id", QCP.in, ids);
        QFilter[] filters = new QFilter[]{qFilter};
        // Reads only id and the two status fields, as original rows, for batch status checks.
        return hrBaseServiceHelper.queryOriginalArray("id,appremstatus,validstatus",filters);
    }

    /**
     * 根据任免申请ID获取任免申请对象
     * @param appRemRegId 任免申请ID
     * @return DynamicObject 任免申请DE
     */
    public DynamicObject getAppRemRegAcrPer(Long appRemRegId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
        QFilter qFilter = new QFilter("id", QCP.equals, appRemRegId);
        QFilter[] filters = new QFilter[] {qFilter};
        // Reads only id and isacrpersonnel; no match gives null.
        DynamicObject[] query = hrBaseServiceHelper.query("id,isacrpersonnel",filters);
        if (query.length > 0) {
            return query[0];
        }
        return null;
    }

    /**
     * 根据任免申请ID获取任免单据信息
     *
     * @param appRemRegId 任免ID
     * @return DynamicObject AppRemReg.DE 任免申请对象
     */
    public DynamicObject getAppRemRegInfo4Acttrandate(Long appRemRegId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
        QFilter qFilter = new QFilter("id", QCP.equals, appRemRegId);
        // Single query reading id, acttrandate and movestatus for one request.
        return hrBaseServiceHelper.queryOne("id,acttrandate,movestatus",qFilter);
    }

    /**
     * 查询人员任免信息生效日期
     *
     * @param appRemPerId 人员ID
     * @return 任免信息生效日期
     */
    public DynamicObject getPerRemInfoWithOutStop(Long appRemPerId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        QFilter qFilter = new QFilter("appremper", QCP.equals, appRemPerId);
        QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "2");
        // 状态非已撤免
        QFilter stopFilter = new QFilter("appremstatus", QCP.not_equals, "D");

        // Groups ismainpost "1" with postype POSTYPE_FULLTIME_ID into one filter, so both must
        // hold.
        QFilter isMainPostFilter = new QFilter("ismainpost", QCP.equals,  "1");
        isMainPostFilter.and(new QFilter("postype", QCP.equals, AppRemAffairsConstants.POSTYPE_FULLTIME_ID));

        // All four entries are ANDed; rows with appremstatus "D" are excluded by stopFilter.
        QFilter[] filters = new QFilter[]{qFilter, appTypeFilter, stopFilter, isMainPostFilter};
        // Newest row first; affairstype is also read, unlike the similar getPerAemInfoWithOutStop.
        DynamicObject[] query = hrBaseServiceHelper.query("id,appremstatus,validstatus,effectdate,affairstype", filters,"createtime desc");
        if (query.length > 0) {
            return query[0];
        }
        return null;
    }

    public DynamicObject[] getFullTimeAppRem(Long appRemPerId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        QFilter qFilter = new QFilter("appremper", QCP.equals, appRemPerId);
        QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "2");
        // 状态非已撤免
        QFilter stopFilter = new QFilter("appremstatus", QCP.not_equals, "D");
        // Also drops rows whose validstatus is "2", in addition to appremstatus "D".
        QFilter validFilter = new QFilter("validstatus", QCP.not_equals,
                "2");

        // postype is compared with the literal 1010L here, not with the POSTYPE_FULLTIME_ID
        // constant used by the neighbouring methods.
        QFilter isMainPostFilter = new QFilter("postype", QCP.equals, 1010L);
        QFilter[] filters = new QFilter[]{qFilter, appTypeFilter, stopFilter, isMainPostFilter, validFilter};
        // Returns every match, newest first, with appremregid so callers can tell which request
        // each row belongs to; no match gives an empty array.
        return hrBaseServiceHelper.query("id,appremstatus,validstatus,effectdate,appremregid", filters,"createtime desc");
    }

    /**
     * 查询人员任职信息主岗是否有未撤免的任职信息,用于校验
     *
     * @param appRemPerId 人员ID
     * @return 任职信息生效日期
     */
    public DynamicObject getPerAemInfoWithOutStop(Long appRemPerId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        QFilter qFilter = new QFilter("appremper", QCP.equals, appRemPerId);
        QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "1");
        // 状态非已撤免
        QFilter stopFilter = new QFilter("appremstatus", QCP.not_equals, "D");

        // Both ismainpost "1" and postype POSTYPE_FULLTIME_ID are required in this grouped filter.
        QFilter isMainPostFilter = new QFilter("ismainpost", QCP.equals,  "1");
        isMainPostFilter.and(new QFilter("postype", QCP.equals, AppRemAffairsConstants.POSTYPE_FULLTIME_ID));

        // 主岗位
        QFilter postypeFilter = new QFilter("postype.id", QCP.equals, HRPIFieldConstants.PSOTYPR_MAIN_VALUE);
        // postypeFilter is ANDed with isMainPostFilter, so a row matches only when its postype
        // equals both POSTYPE_FULLTIME_ID and PSOTYPR_MAIN_VALUE.
        QFilter[] filters = new QFilter[]{qFilter, appTypeFilter, stopFilter, isMainPostFilter, postypeFilter};
        // Sorted newest first; query[0] is the latest qualifying type "1" row, or null when there
        // is none.
        DynamicObject[] query = hrBaseServiceHelper.query("id,appremstatus,validstatus,effectdate", filters,"createtime desc");
        if (query.length > 0) {
            return query[0];
        }
        return null;
    }

    /**
     * 从entity获取主岗生效日期
     * @param appRemRegDy 任免申请单实体
     * @return 主岗生效日期
     */
    public Date getAppRemRegMainPostEffectiveDate(DynamicObject appRemRegDy) {
        // Works on a request object already in memory and runs no query; the object must carry
        // aentryentity.
        DynamicObjectCollection aEntryEntity = appRemRegDy.getDynamicObjectCollection("aentryentity");
        // An empty or missing entry collection returns null.
        if (ObjectUtils.isNotEmpty(aEntryEntity)) {
            // Walks entries in collection order, and the first one flagged "1" wins; for example,
            // if the second and fourth entries are both flagged, the second entry's aacteffdate is
            // returned.
            for (DynamicObject entry : aEntryEntity) {
                String isAMainPost = entry.getString("isamainpost");
                if ("1".equals(isAMainPost)) {
                    return entry.getDate("aacteffdate");
                }
            }
        }
        return null;
    }


    /**
     * 查询所有专职岗免任信息的ID
     *
     * @param appRemPerId 人员ID
     * @return 任免信息的ID
     */
    public List<Long> getAllRecPerRemId(Long appRemPerId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        QFilter qFilter = new QFilter("appremper", QCP.equals, appRemPerId);
        // The literal 1010L postype condition is attached to the person filter.
        qFilter.and("postype",QCP.equals,1010L);

        QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "2");
        QFilter[] filters = new QFilter[]{qFilter, appTypeFilter };
        // Loads the matching rows in full, but only their ids are used.
        DynamicObject[] query = hrBaseServiceHelper.query(filters);
        // Returns null, not an empty list, when nothing matches, so callers must null-check before
        // iterating.
        if (ObjectUtils.isNotEmpty(query)) {
            return Arrays.stream(query).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
        }
        return null;
    }

    /**
     * 根据人员查询未撤免最新的专职任免信息
     *
     * @param appRemPerId 人员ID
     * @return 任免信息的对象
     */
    public DynamicObject getAdverseAppremStatusByAppremperIdAndAppremregId(Long appRemPerId) {
        HRBaseServiceHelper appRemHrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        QFilter appRemPerFilter = new QFilter("appremper", QCP.equals, appRemPerId);
        //主岗位过滤
        QFilter isMainPostFilter = new QFilter("ismainpost", QCP.equals,  "1");
        // ismainpost "1" and postype POSTYPE_FULLTIME_ID must both hold.
        isMainPostFilter.and(new QFilter("postype", QCP.equals, AppRemAffairsConstants.POSTYPE_FULLTIME_ID));

        // 状态非已撤免
        QFilter stopFilter = new QFilter("appremstatus", QCP.not_equals, "D");

        QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "2");
        // The and chain folds all four conditions into appRemPerFilter before toArray, which is
        // the same as passing them as separate array entries; newest row first.
        DynamicObject[] query = appRemHrBaseServiceHelper.query("id,validstatus,effectdate",
                appRemPerFilter.and(isMainPostFilter)
                        .and(appTypeFilter)
                        .and(stopFilter).toArray(), "createtime desc");
        if (query.length > 0) {
            return query[0];
        }
        return null;
    }

    /**
     * 根据人员查询该人员所有待生效任免信息中的最大生效日期
     *
     * @param appRemPerId 人员ID
     * @return 生效日期
     */
    public Date getAllWaitWayAppremEffectDate(Long appRemPerId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        QFilter qFilter = new QFilter("appremper", QCP.equals, appRemPerId);
        QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "2");
        // Limits rows to the postype category given by AppRemRegConstants.INT_ONETHOONE, reached
        // through the postype.postcategory.id path.
        QFilter allTypeFilter = new QFilter("postype.postcategory.id", QCP.equals, AppRemRegConstants.INT_ONETHOONE);
        // Only rows with validstatus "0" are considered.
        QFilter dsxQFilter = new QFilter("validstatus", QCP.equals, "0");
        DynamicObject[] query = hrBaseServiceHelper.query("id,appremstatus,validstatus,effectdate"
                , qFilter.and(appTypeFilter)
                        .and(allTypeFilter)
                        .and(dsxQFilter).toArray());
        // No rows gives null.
        if (ObjectUtils.isNotEmpty(query)) {
            // Rows with a null effectdate are dropped before max, so the comparator never sees
            // null; for example effect dates of day 5, null and day 9 give day 9.
            Optional<DynamicObject> max = Arrays.stream(query).filter(obj -> !Objects.isNull(obj.getDate("effectdate")))
                    .max(Comparator.comparing(obj -> obj.getDate("effectdate")));
            // When every row has a null effectdate, the Optional is empty and the method returns
            // null.
            if (max.isPresent()) {
                return max.get().getDate("effectdate");
            }
        }
        return null;
    }

    /**
     * 根据人员ID获取任免信息的岗位和职务
     *
     * @param appRemPerId 人员ID
     * @return 任免信息的岗位和职务
     */
    public DynamicObject[] getNotExistPositionOrJob(Long appRemPerId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        QFilter qFilter = new QFilter("appremper", QCP.equals, appRemPerId);
        QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "2");

        // Accepts appremstatus "B" or "C" within one filter.
        QFilter appremStatusFilter = new QFilter("appremstatus", QCP.equals, "B").or("appremstatus", QCP.equals, "C");
        QFilter validstatusFilter = new QFilter("validstatus", QCP.not_equals, "2");
        QFilter[] filters = new QFilter[]{qFilter, appTypeFilter, appremStatusFilter, validstatusFilter};
        // Reads only id and the position and job ids, with validstatus "2" rows excluded.
        return hrBaseServiceHelper.query("id,position.id,job.id",filters);
    }

    /**
     * 根据任免申请ID获取任免信息
     * @param appremregid 任免申请ID
     * @return 任免信息
     */
    public DynamicObject queryAppremByIds(Long appremregid){
        // The four conditions are ANDed into this filter by the and chain below.
        QFilter qFilter = new QFilter("appremregid", QCP.equals, appremregid);
        // 主岗位过滤
        QFilter qFilter1 = new QFilter("ismainpost", QCP.equals, "1");
        //主任职过滤
        QFilter mainFilter = new QFilter("depemp.isprimary", QCP.equals, true);
        //任免类型过滤
        QFilter qFilter2 = new QFilter("appremtype", QCP.equals, "2");
        // Requires the request id, ismainpost "1", appremtype "2" and depemp.isprimary true
        // together; the query runs through the shared static helper.
        return appremServiceHelper.queryOne("id,appremtype,ismainpost,appointtype,depemp.isprimary",qFilter.and(qFilter1).and(qFilter2).and(mainFilter).toArray());
    }

    /**
     * 根据任免申请ID获取任免类型 任免信息ID
     * @param appremregid 任免申请ID
     * @return 任免信息
     */
    public DynamicObject queryAppointTypeByAppremRegId(Long appremregid){
        QFilter qFilter = new QFilter("appremregid", QCP.equals, appremregid);
        // Only the request filter applies here, with no type or main-post condition, so it reads
        // whatever single row queryOne yields for the request.
        return appremServiceHelper.queryOne("id,appremtype,ismainpost,appointtype",qFilter.toArray());
    }


    /**
     * 查询所有专职岗免任信息的任职关系ID
     *
     * @param appRemPerId 人员ID
     * @return 任免信息
     */
    public DynamicObject[] getAllRecPerRemInfo(Long appRemPerId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        QFilter qFilter = new QFilter("appremper", QCP.equals, appRemPerId);
        qFilter.and("postype",QCP.equals,1010L);

        QFilter appTypeFilter = new QFilter("appremtype", QCP.equals, "2");
        QFilter[] filters = new QFilter[]{qFilter, appTypeFilter };
        // Same filters as getAllRecPerRemId but reads empposorgrelid, and returns the array
        // (possibly empty) instead of null.
        DynamicObject[] query = hrBaseServiceHelper.query("empposorgrelid",filters);
        return query;
    }

    /**
     * 根据任职申请id，获取状态和生效状态，判断任职申请是否已撤免
     * @param appRemRegId 任职申请id
     * @return Bln 是否已撤免
     */
    public boolean isAppRemRegTerminate(Long appRemRegId) {
        // Relies on the full load above, whose result is read directly.
        DynamicObject appRemRegInfo = getAppRemRegInfo(appRemRegId);
        String appRemStatus = appRemRegInfo.getString("appremstatus");
        String validStatus = appRemRegInfo.getString("validstatus");

        // Either condition suffices; for example appremstatus "C" with validstatus "2" returns
        // true.
        if ("D".equals(appRemStatus) || "2".equals(validStatus)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据任免信息获取是否已备案
     * @param appremId 任免信息id
     * @return Bln 是否已备案
     */
    public Boolean getAffairstypeByAppremId(Long appremId){
        // Primary-key query on the shared helper that reads only affairstype.
        DynamicObject affairstypes = appremServiceHelper.queryOne("affairstype", appremId);
        // Three-way result: null when no row is found, false only when affairstype is exactly "0",
        // and true for any other value.
        if(!HRObjectUtils.isEmpty(affairstypes) && affairstypes.containsProperty("affairstype")){
            return !"0".equals(affairstypes.getString("affairstype"));
        }
        return null;
    }

    /**
     * 根据任免信息获取已备案的任免信息id(集合)
     * @param appremIds 任免信息id 集合
     * @return 已备案的任免信息id
     */
    public List<Long> getAffairstypeByAppremIds(List<Long> appremIds){
        // One query for all ids, reading id and affairstype.
        DynamicObject[] affairstypes = appremServiceHelper.query("id,affairstype",new QFilter("id", QCP.in,appremIds).toArray());
        // Keeps rows whose affairstype is not "0"; for example id 1 with "0" and id 2 with another
        // value give [2].
        List<DynamicObject> collect = Arrays.stream(affairstypes).filter(affairstype -> !"0".equals(affairstype.getString("affairstype"))).collect(Collectors.toList());
        return collect.stream().map(co -> co.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 根据任免申请ID列表获取任免申请单据信息
     * @param appRemRegIdList 任免ID集合
     * @param selectProperties 实体属性排列字符串
     * @return 任免申请单实体
     */
    public DynamicObject[] getAppRemRegInfos(List<Long> appRemRegIdList, String selectProperties) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
        QFilter qFilter = new QFilter("id", QCP.in, appRemRegIdList);
        // The caller supplies the select string, unlike the fixed field lists elsewhere, so only
        // those properties are filled in.
        return hrBaseServiceHelper.query(selectProperties, qFilter.toArray());
    }

    /**
     * 根据任免申请ID获取任免信息ID与任免申请的对应关系
     * @param appRemRegIdList 任免申请ID集合
     * @return Map 任免信息ID -> 任免申请
     */
    public Map<Long, DynamicObject> getAppremRegInfoMap(List<Long> appRemRegIdList) {
        // The map is keyed by detail-row id, not by request id; 16 is only an initial size hint.
        Map<Long, DynamicObject> map  = Maps.newHashMapWithExpectedSize(16);
        QFilter qFilter = new QFilter("id", QCP.in, appRemRegIdList);
        // Reads request headers with the person's name, number and id for display.
        DynamicObject[] appremRegs = appremRegServiceHelper.query("id,createtime,appremtype,appremper.name,appremper.number,appremper.id", qFilter.toArray());
        QFilter qFilter2 = new QFilter("appremregid", QCP.in, appRemRegIdList);
        // Reads the detail rows of the same requests, keeping only id and the parent link.
        DynamicObject[] apprems = appremServiceHelper.query("id,appremregid", qFilter2.toArray());

        // Nested loop: each detail row is compared with every request, costing rows times
        // requests. For example, request 5 with detail rows 11 and 12 gives {11 -> request 5, 12
        // -> request 5}.
        for(DynamicObject apprem:apprems){
            for(DynamicObject appremReg:appremRegs){
                // A detail row whose request was not returned by the first query gets no entry.
                if(apprem.getLong("appremregid") == appremReg.getLong("id")){
                    map.put(apprem.getLong("id"), appremReg);
                }
            }
        }

        return map;
    }


    public DynamicObject[] getAppremRegInfos(List<Long> appremRegIds) {
        // Same request query as the map builder, with a shorter fixed field list and no detail
        // rows.
        return appremRegServiceHelper.query("id,createtime,appremtype,appremper.name", new QFilter("id", QCP.in,appremRegIds).toArray());
    }


    /**
     * 获取任免申请上的动议ID
     * @param appremRegId 任免申请id
     * @return 动议ID
     */
    public Long getMotionPreId(Long appremRegId ){
        // Primary-key query reading id and motionpre; no request gives null.
        DynamicObject dynamicObject = appremRegServiceHelper.queryOne("id,motionpre", appremRegId);
        if (HRObjectUtils.isEmpty(dynamicObject)){
            return null;
        }
        // Reads the id through the motionpre.id path.
        return dynamicObject.getLong("motionpre.id");
    }

    /**
     * 根据动议预备登记表id获取任免申请表id
     * @param motionPreId 动议预备登记表id
     * @return 任免申请表id列表
     */
    public List<Long> getAppRemRegIdByMotionPreId(Long motionPreId){
        QFilter qFilter = new QFilter("motionpre", QCP.equals, motionPreId);
        // Reads request rows linked to the motionpre id, but only their ids are used.
        DynamicObject[] dynamicObjects = appremRegServiceHelper.query(qFilter.toArray());
        // No match gives an empty list, not null, unlike getAllRecPerRemId.
        if (ArrayUtils.isEmpty(dynamicObjects)){
            return new ArrayList<>(0);
        }
        return Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
    }
}
