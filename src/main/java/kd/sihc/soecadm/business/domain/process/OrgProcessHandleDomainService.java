/*
 * Builds the organisational-handling text shown for people on a pre-appointment publication. Raw
 * query rows become OrgProcessDTO objects, which are then stamped with bill and employee ids.
 * Several records' detail texts are merged into one string by three variants, over maps, DTOs or
 * DynamicObject arrays, that run the same steps: an optional end-date filter driven by a global
 * setting, a sort, then a join with blank lines. Per-employee handling data for cadres and for
 * other staff is fetched separately through extension plugins and merged into one map. The rule
 * value is read through the soecadm app cache.
 */
package kd.sihc.soecadm.business.domain.process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.extplugin.PluginProxy;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.business.extpoint.IOrgProcessExtPlugin;
import kd.sdk.sihc.soecadm.business.helper.SOECADMServiceHelper;
import kd.sdk.sihc.soecadm.business.helper.args.OrgProcessDTO;
import kd.sdk.sihc.soecadm.business.internal.OrgProcessExtSupport;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * 干部-任前公示，公示对象表单，异动-组织处理情况描述 领域服务实现
 *
 *
 */

public class OrgProcessHandleDomainService {

    /**
     * 获取 公示对象 的 异动-组织处理情况描述
     *
     * @param employeeIds 人员或者干部id
     * @return 组织处理情况信息
     */
    public Map<Long, Object> getOrgProcessWithEmployees(Collection<Long> employeeIds) {
        // The result starts empty and is returned unchanged for empty input, so callers always get
        // a map object back.
        Map<Long, Object> allProcess = new HashMap<>(16);
        if (CollectionUtils.isEmpty(employeeIds)) {
            return allProcess;
        }
        // 1、按员工id是否为干部id，拆分
        Map<Boolean, List<Long>> typeIds = employeeIds.stream()
            .collect(Collectors.partitioningBy(CadreInfoConsumerHelper::isCadreOrNotByEmp));
        // partitioningBy always yields both the true and false keys, so neither list is null,
        // though either may be empty; each id is classified by its own CadreInfoConsumerHelper
        // call.
        List<Long> cadreIds = typeIds.get(true);
        List<Long> staffIds = typeIds.get(false);
        // 2、干部异动
        if (CollectionUtils.isNotEmpty(cadreIds)) {
            Map<Long, Object> cadreProcess = getCadreOrgProcess(cadreIds);
            if (!HRMapUtils.isEmpty(cadreProcess)) {
                allProcess.putAll(cadreProcess);
            }
        }
        // 3、非干部异动
        if (CollectionUtils.isNotEmpty(staffIds)) {
            // Staff results are merged after cadre results, so if both maps hold the same key the
            // staff value replaces the cadre one.
            Map<Long, Object> staffProcess = getStaffOrgProcess(staffIds);
            if (!HRMapUtils.isEmpty(staffProcess)) {
                allProcess.putAll(staffProcess);
            }
        }
        // 4、返回data
        return allProcess;
    }

    /**
     * 将直接查询数据里的异动信息转换为需要的数据
     *
     * @param orgProcessList 查询结果
     * @return 转换结果
     */
    public List<OrgProcessDTO> getOrgProcessDTOs(List<Map<String, Object>> orgProcessList) {
        // Only the handling fields are copied, by column key; bill key, bill id and employee id
        // stay unset until setOrgProcessDTOs fills them.
        List<OrgProcessDTO> orgProcessDTOList = new ArrayList<>(16);
        if (!CollectionUtils.isEmpty(orgProcessList)) {
            for (Map<String, Object> orgProcess : orgProcessList) {
                OrgProcessDTO orgProcessDTO = new OrgProcessDTO();
                orgProcessDTO.setProcessingDetail((String)orgProcess.get("processingdetail"));
                orgProcessDTO.setProcessingDate((Date)orgProcess.get("processingdate"));
                orgProcessDTO.setEnddate((Date)orgProcess.get("enddate"));
                orgProcessDTO.setProcessingType((String)orgProcess.get("processingtype"));
                orgProcessDTO.setProcessingResult((String)orgProcess.get("processingresult"));
                orgProcessDTO.setHandleOpi((String)orgProcess.get("handleopi"));
                orgProcessDTO.setImpactPeriod((Integer)orgProcess.get("impactperiod"));
                orgProcessDTOList.add(orgProcessDTO);
            }
        }
        return orgProcessDTOList;
    }

    /**
     * 给异动设置相关id
     *
     * @param orgProcessList 要设置的异动
     * @param billKey        单据标识
     * @param billId         单据id
     * @param employeeId     员工或干部id
     */
    public void setOrgProcessDTOs(List<OrgProcessDTO> orgProcessList, String billKey, Long billId, Long employeeId) {
        // Mutates the given DTOs in place, giving every one the same bill and employee; an empty
        // list is left untouched.
        if (CollectionUtils.isNotEmpty(orgProcessList)) {
            orgProcessList.forEach((OrgProcessDTO orgProcessDTO) -> {
                orgProcessDTO.setBillKey(billKey);
                orgProcessDTO.setBillId(billId);
                orgProcessDTO.setEmployeeId(employeeId);
            });
        }
    }

    /**
     * 获取 公示对象 的 组织处理情况
     *
     * @param orgProcessList 要展示的组织处理情况
     * @return 多条异动组织处理描述合并后的数据
     */
    public String getOrgProcessDetailByOriginData(List<Map<String, Object>> orgProcessList) {
        if (!CollectionUtils.isEmpty(orgProcessList)) {
            // 是否展示已过截止时间的组织处理情况
            Boolean isShowExceedProcess = SOECADMServiceHelper.getIsShowExceedProcess();
            // When the setting is on, only records whose end date is after the start of today are
            // kept, so a record ending at or before today's midnight is dropped and the sort then
            // works on a new list; when it is off, the sort below reorders the caller's own list.
            if (isShowExceedProcess) {
                orgProcessList =
                    orgProcessList.stream().filter(process -> ((Date)process.get("enddate")).after(DateUtils.getTodayStartDate()))
                        .collect(Collectors.toList());
            }
            // 按算法逻辑排序
            orgProcessList.sort(Comparator.comparing((Map<String, Object> orgProcess) -> (Date)orgProcess.get("processingdate")).reversed()
                .thenComparing(orgProcess -> (Date)orgProcess.get("enddate"), Comparator.reverseOrder()));
            // Sorted newest processing date first, with ties put later end date first, e.g. two
            // records processed the same day ending in ten and in five days come out ten-day
            // first; details are joined with a blank line between them, and a list emptied by the
            // filter yields an empty string.
            return orgProcessList.stream().map(orgProcess -> (String)orgProcess.get("processingdetail")).collect(Collectors.joining("\n\n"));
        }
        return "";
    }

    /**
     * 获取 公示对象 的 组织处理情况
     *
     * @param orgProcessList 要展示的组织处理情况
     * @return 多条异动组织处理描述合并后的数据
     */
    public String getOrgProcessDetail(List<OrgProcessDTO> orgProcessList) {
        if (!CollectionUtils.isEmpty(orgProcessList)) {
            // 是否展示已过截止时间的组织处理情况
            Boolean isShowExceedProcess = SOECADMServiceHelper.getIsShowExceedProcess();
            if (isShowExceedProcess) {
                // Same filter, sort and join as the map-based variant, read through DTO getters
                // instead of column keys.
                orgProcessList = orgProcessList.stream().filter(process -> process.getEnddate().after(DateUtils.getTodayStartDate()))
                    .collect(Collectors.toList());
            }
            // 按算法逻辑排序
            orgProcessList.sort(Comparator.comparing(OrgProcessDTO::getProcessingDate).reversed()
                .thenComparing(OrgProcessDTO::getEnddate, Comparator.reverseOrder()));
            return orgProcessList.stream().map(OrgProcessDTO::getProcessingDetail).collect(Collectors.joining("\n\n"));
        }
        return "";
    }

    /**
     * 获取 异动 的 组织处理情况
     *
     * @param orgProcessDatas 要展示的组织处理情况
     * @return 多条异动组织处理描述合并后的数据
     */
    public String getOrgProcessDetail(DynamicObject[] orgProcessDatas) {
        if (ArrayUtils.isNotEmpty(orgProcessDatas)) {
            // 是否展示已过截止时间的组织处理情况
            Boolean isShowExceedProcess = SOECADMServiceHelper.getIsShowExceedProcess();
            if (isShowExceedProcess) {
                // When the filter runs, a filtered copy is sorted; otherwise Arrays.sort reorders
                // the caller's array itself.
                orgProcessDatas = Arrays.stream(orgProcessDatas).filter(orgProcess -> orgProcess.getDate("enddate")
                    .after(DateUtils.getTodayStartDate())).toArray(DynamicObject[]::new);
            }
            // 按算法逻辑排序
            Arrays.sort(orgProcessDatas,
                Comparator.comparing((DynamicObject orgProcess) -> orgProcess.getDate("processingdate")).reversed()
                    .thenComparing(orgProcess -> orgProcess.getDate("enddate"), Comparator.reverseOrder()));
            return Arrays.stream(orgProcessDatas).map(orgProcessData -> orgProcessData.getString("processingdetail"))
                .collect(Collectors.joining("\n\n"));
        }
        return "";
    }

    /**
     * 获取组织处理情况规则值
     *
     * @param fromCache 是否从缓存取
     * @return 规则值
     */
    public String getOrgProcessRule(boolean fromCache) {
        // The cache is read on every call; a cached value is returned only when fromCache is true
        // and it is non-empty, otherwise the rule is loaded from SOECADMServiceHelper and written
        // back, so a false argument also refreshes the cache for later callers.
        IHRAppCache appCache = HRAppCache.get("soecadm");
        String orgProcessRuleCache = appCache.get("cache_orgprocess_rule", String.class);
        if (fromCache && !HRStringUtils.isEmpty(orgProcessRuleCache)) {
            return orgProcessRuleCache;
        }

        String orgProcessRule = SOECADMServiceHelper.getOrgProcessRule();
        appCache.put("cache_orgprocess_rule", orgProcessRule);
        return orgProcessRule;
    }

    private Map<Long, Object> getCadreOrgProcess(List<Long> employeeIds) {
        // A new proxy for the cadre extension point is created on each call, with an anonymous
        // OrgProcessExtSupport given to PluginProxy.create.
        PluginProxy<IOrgProcessExtPlugin> pluginProxy = PluginProxy.create(new OrgProcessExtSupport() {},
            IOrgProcessExtPlugin.class,
            "kd.sdk.sihc.soecadm.business.extpoint.IOrgProcessExtPlugin#beforeAppRemGetCadreOrgProcess");
        // Null plugin results are dropped and the last remaining map is returned, so when several
        // plugins answer the last one wins; with no answer the method returns null.
        List<Map<Long, Object>> orgProcessDatas = pluginProxy
            .callReplaceIfPresent(plugin -> plugin.beforeAppRemGetCadreOrgProcess(employeeIds)).stream().filter(Objects::nonNull)
            .collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(orgProcessDatas)) {
            return orgProcessDatas.get(orgProcessDatas.size()-1);
        }
        return null;
    }

    private Map<Long, Object> getStaffOrgProcess(List<Long> employeeIds) {
        // Works like getCadreOrgProcess but goes through the staff extension point.
        PluginProxy<IOrgProcessExtPlugin> pluginProxy = PluginProxy.create(new OrgProcessExtSupport() {},
            IOrgProcessExtPlugin.class,
            "kd.sdk.sihc.soecadm.business.extpoint.IOrgProcessExtPlugin#beforeAppRemGetStaffOrgProcess");
        List<Map<Long, Object>> orgProcessDatas = pluginProxy
            .callReplaceIfPresent(plugin -> plugin.beforeAppRemGetStaffOrgProcess(employeeIds)).stream().filter(Objects::nonNull)
            .collect(Collectors.toList());
        if (!org.apache.commons.collections.CollectionUtils.isEmpty(orgProcessDatas)) {
            return orgProcessDatas.get(orgProcessDatas.size()-1);
        }
        return null;
    }
}
