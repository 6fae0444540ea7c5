/*
 * Creates, finishes and terminates handling-count summary records that mirror appointment/removal
 * records. Creation copies base, position and temporary-position data from each appointment
 * record, numbers the batch through the coding rule, copies isacrpersonnel from the
 * person-appointment relation, fills audit fields and saves once. Finishing groups summaries by a
 * strategy key and runs removal strategies before appointment strategies. It then drops affairs
 * marked merged-no-effect, offers the rest to an extension plugin and has the affairs service make
 * them effective. Termination and the two read checks work directly on records filtered by
 * relation id or appointment id.
 */
package kd.sihc.soecadm.business.domain.appremcoll;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.business.extpoint.AbstractActivityBillCommonService;
import kd.sdk.sihc.soecadm.business.extpoint.IPersonAffairsExtPlugin;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.entity.BizResult;
import kd.sihc.soecadm.business.application.service.disp.DispBatchApplicationService;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollEffectDateRange;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.AppRemCollFinStrategyFactory;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.AppRemCollFinishStrategy;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.MappingStrategyBO;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.domain.hdtc.ExtFieldsAssignService;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.repository.appremcoll.AppRemCollRepository;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.queryservice.AppremQureyService;
import kd.sihc.soecadm.common.dto.disp.DispSuSpendEntity;
import kd.sihc.soecadm.common.enums.AppRemPersonType;
import kd.sihc.soecadm.common.enums.appremreg.AppRemValidStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemAffairsSourceEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.PropUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

public class AppRemCollDomainServiceImpl extends AbstractActivityBillCommonService implements AppRemCollDomainService {

    private static final Log LOG = LogFactory.getLog(AppRemCollDomainServiceImpl.class);

    private final ExtFieldsAssignService EXTFIELDS_ASSIGNSERVICE =
        ServiceFactory.getService(ExtFieldsAssignService.class);
    private final AppremQureyService APPREM_QUREYSERVICE =
            ServiceFactory.getService(AppremQureyService.class);

    @Override
    public void initAppRemColl(DynamicObject[] appRemDOArr) {

        // Null or empty input creates nothing and saves nothing.
        if (appRemDOArr == null || appRemDOArr.length == 0) {
            return;
        }
        List<DynamicObject> dynamicObjectList = new ArrayList<>(appRemDOArr.length);
        for (DynamicObject appRemDO : appRemDOArr) {
            DynamicObject appRemPersonDO = appRemDO.getDynamicObject("appremper");
            String personType = appRemPersonDO.getString("type");
            // This is a skip, not a break: a record whose person type is 1 gets no summary, while
            // every other record still gets one. For person types 0, 0, 1, 0 three summaries are built.
            if (HRStringUtils.equals(personType, "1")) {
                // 人员类型为1时不生成办理汇总
                continue;
            }
            // Each summary is added to the list before it is filled, so list order follows input
            // order for the records that are not skipped. Later steps match summaries by appremid
            // or appremregid rather than by position.
            DynamicObject dynamicObject = AppRemCollRepository.getInstance().generateEmptyDynamicObject();
            dynamicObjectList.add(dynamicObject);
            // 初始化基础信息
            this.initBaseInfo(appRemDO, dynamicObject);
            // 初始化任免岗位信息
            this.initPositionInfo(appRemDO, dynamicObject);
        }
        // The list is empty only when every record has person type 1.
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            return;
        }
        // 初始化临时任免岗位信息
        this.initTempPositionInfo(appRemDOArr, dynamicObjectList);
        // 初始化编号
        List<String> numbers = CodeRuleServiceHelper.getNumbers(AppRemCollRepository.getInstance().getEntityName(),
            dynamicObjectList);
        // Numbers are paired with summaries by index, so the list must not be reordered between
        // getNumbers and this loop.
        for (int i = 0; i < numbers.size(); i++) {
            dynamicObjectList.get(i).set("billno", numbers.get(i));
        }

        // 从人任关系初始化isacrpersonnel
        this.initFromAppRemReg(appRemDOArr, dynamicObjectList);

        initModifyInfo(dynamicObjectList);

        // 保存办理汇总
        AppRemCollRepository.getInstance().save(dynamicObjectList.toArray(new DynamicObject[0]));
    }

    /**
     * Fills creator, createtime, modifier and modifytime only where they are still null. It uses
     * the current user and one timestamp shared by the whole batch, so values that are already set
     * are kept.
     */
    private void initModifyInfo(List<DynamicObject> dynamicObjectList) {
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        for (DynamicObject dynamicObject : dynamicObjectList) {
            if (Objects.isNull(dynamicObject.get("creator"))) {
                dynamicObject.set("creator", currUserId);
            }
            if (Objects.isNull(dynamicObject.get("createtime"))) {
                dynamicObject.set("createtime", now);
            }
            if (Objects.isNull(dynamicObject.get("modifier"))) {
                dynamicObject.set("modifier", currUserId);
            }
            if (Objects.isNull(dynamicObject.get("modifytime"))) {
                dynamicObject.set("modifytime", now);
            }
        }
    }

    private void initFromAppRemReg(DynamicObject[] appRemDOArr, List<DynamicObject> dynamicObjectList) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
        // Relation ids are collected into a set, so each relation is read once even when several
        // appointment records share it. Only isacrpersonnel and id are fetched.
        QFilter qFilter = new QFilter("id", "in",
            Arrays.stream(appRemDOArr).map(dy -> dy.get("appremregid")).collect(Collectors.toSet()));
        DynamicObject[] appRemRegDOArr =
            hrBaseServiceHelper.queryOriginalArray("isacrpersonnel,id", qFilter.toArray());
        for (DynamicObject dynamicObject : dynamicObjectList) {
            // Runs a linear search for each summary, comparing the ids as primitive longs. A
            // summary whose relation is not found keeps isacrpersonnel unset.
            Arrays.stream(appRemRegDOArr)
                .filter(dy -> dy.getLong("id") == dynamicObject.getLong("appremregid")).findFirst()
                .ifPresent(appRemRegDO -> dynamicObject.set("isacrpersonnel", appRemRegDO.get("isacrpersonnel")));

        }
    }

    /**
     * Copies identity and personnel fields from one appointment record and sets the initial
     * states: billstatus and auditstatus A, status and syncstatus 0.
     */
    private void initBaseInfo(DynamicObject appRemDO, DynamicObject dynamicObject) {
        dynamicObject.set("org", appRemDO.get("org"));
        dynamicObject.set("appremid", appRemDO.get("id"));
        dynamicObject.set("appremregid", appRemDO.get("appremregid"));

        // 批次号取人任关系
        DynamicObject appRemReg =
            CommonRepository.selectById(appRemDO.getLong("appremregid"), "soecadm_appremreg");
        dynamicObject.set("apprembatch", appRemReg.getString("apprembatch"));

        dynamicObject.set("billstatus", "A");
        dynamicObject.set("auditstatus", "A");
        String appRemType = appRemDO.getString("appremtype");
        // appremtype 1 maps to the APPOINT number and 2 to REMOVE. Any other value leaves type as
        // an empty string.
        String type = "";
        if (HRStringUtils.equals(appRemType, "1")) {
            type = AppRemTypeEnum.APPOINT.getNumber();
        }
        if (HRStringUtils.equals(appRemType, "2")) {
            type = AppRemTypeEnum.REMOVE.getNumber();
        }
        dynamicObject.set("type", type);
        DynamicObject employee = appRemDO.getDynamicObject("employee");
        dynamicObject.set("employee", employee);
        DynamicObject appRemPersonDO = appRemDO.getDynamicObject("appremper");
        dynamicObject.set("appremper", appRemPersonDO);
        String personType = appRemPersonDO.getString("type");
        // Person type 0 takes name and number from the employee and throws NullPointerException if
        // employee is null. Any other type takes only the name from the person record and leaves
        // fullnumber unset.
        if (HRStringUtils.equals(personType, "0")) {
            dynamicObject.set("fullname", Objects.requireNonNull(employee).getString("name"));
            dynamicObject.set("fullnumber", Objects.requireNonNull(employee).getString("empnumber"));
        } else {
            dynamicObject.set("fullname", Objects.requireNonNull(appRemPersonDO).getString("name"));
        }
        dynamicObject.set("ismainpost", appRemDO.get("ismainpost"));
        dynamicObject.set("status", "0");
        dynamicObject.set("syncstatus", "0");
    }

    /**
     * Copies the post fields unchanged. Only one of apositionname or rpositionname is then filled,
     * chosen by appremtype 1 or 2; any other type fills neither.
     */
    private void initPositionInfo(DynamicObject appRemDO, DynamicObject dynamicObject) {
        dynamicObject.set("company", appRemDO.get("company"));
        dynamicObject.set("department", appRemDO.get("department"));
        dynamicObject.set("postpattern", appRemDO.get("postpattern"));
        dynamicObject.set("job", appRemDO.get("job"));
        dynamicObject.set("position", appRemDO.get("position"));
        dynamicObject.set("joblevel", appRemDO.get("joblevel"));
        dynamicObject.set("jobgrade", appRemDO.get("jobgrade"));
        dynamicObject.set("postype", appRemDO.get("postype"));
        dynamicObject.set("appointtype", appRemDO.get("appointtype"));
        String appRemType = appRemDO.getString("appremtype");
        AppRemRegService appRemRegService = new AppRemRegService();
        if (HRStringUtils.equals(appRemType, "1")) {
            // 任职岗位信息
            String appointPositionName = appRemRegService.getAppointPositionName(appRemDO, true);
            dynamicObject.set("apositionname", appointPositionName);
        }
        if (HRStringUtils.equals(appRemType, "2")) {
            // 免职岗位信息
            String removePositionName = appRemRegService.getRemovePositionName(appRemDO, true);
            dynamicObject.set("rpositionname", removePositionName);
        }
    }

    /**
     * Fetches actual effect dates and temporary-post data for all appointment ids in one service
     * call. Each summary then takes the first entry whose appremid matches; summaries without a
     * match keep these fields empty.
     */
    private void initTempPositionInfo(DynamicObject[] appRemDOArr, List<DynamicObject> dynamicObjectList) {
        // 获取任免调配起效日期
        List<Long> appRemIdList = Arrays.stream(appRemDOArr).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        // 初始化临时任免岗位信息
        List<DispSuSpendEntity> dispSuSpendEntityList = ServiceFactory.getService(DispBatchApplicationService.class)
            .getEffectDateAndDispSuSpendInfoByAppremIds(appRemIdList);
        for (DynamicObject dynamicObject : dynamicObjectList) {
            dispSuSpendEntityList.stream()
                .filter(entity -> dynamicObject.getLong("appremid") == entity.getAppremId()).findFirst()
                .ifPresent(entity -> {
                    dynamicObject.set("effectdate", entity.getActuallyEffectDate());
                    DynamicObject obj = entity.getObj();
                    // Without a temporary post object, only effectdate and dispbatchnumber are set
                    // and the t-prefixed fields stay empty.
                    if (Objects.nonNull(obj)) {
                        dynamicObject.set("tcompany", obj.get("company"));
                        dynamicObject.set("tdepartment", obj.get("department"));
                        dynamicObject.set("tpostpattern", obj.get("postpattern"));
                        dynamicObject.set("tjob", obj.get("job"));
                        dynamicObject.set("tposition", obj.get("position"));
                        dynamicObject.set("tjoblevel", obj.get("joblevel"));
                        dynamicObject.set("tjobgrade", obj.get("jobgrade"));
                        dynamicObject.set("tcadrecategory", obj.get("cadrecategory"));
                    }
                    dynamicObject.set("dispbatchnumber", entity.getDispBatchNumber());
                });
        }
    }

    /**
     * 按策略办结办理汇总，并使生成的任免动作生效
     */
    @Override
    public BizResult<String> finishAppRemColl(List<AppRemCollFinishBO> appRemCollFinishBOList) {

        LOG.info("AppRemColl_finish bo:{}", appRemCollFinishBOList);

        // Null or empty input counts as success with code 200, and nothing is processed.
        if (CollectionUtils.isEmpty(appRemCollFinishBOList)) {
            return new BizResult<>(Boolean.TRUE, "200", "");
        }

        // appRemCollFinishBOList 转映射并聚合
        Map<MappingStrategyBO, List<AppRemCollFinishBO>> map = getMappingStrategyBOListMap(appRemCollFinishBOList);
        DynamicObjectCollection appRemAffairList = new DynamicObjectCollection();

        // 先处理免职
        map.forEach((mappingStrategyBO, boList) -> {
            if (AppRemTypeEnum.REMOVE == mappingStrategyBO.getAppRemTypeEnum()) {
                // A group without a matching strategy yields null and adds nothing to the
                // collected affairs.
                Optional.ofNullable(getStrategyHandle(mappingStrategyBO, boList)).ifPresent(appRemAffairList::addAll);
            }
        });
        // 处理任职
        map.forEach((mappingStrategyBO, boList) -> {
            if (AppRemTypeEnum.APPOINT == mappingStrategyBO.getAppRemTypeEnum()) {
                Optional.ofNullable(getStrategyHandle(mappingStrategyBO, boList)).ifPresent(appRemAffairList::addAll);
            }
        });

        // 排除合并不生效的任免动作
        List<Long> appRemAffairIdList =
            appRemAffairList.stream().map(appRemAffair -> appRemAffair.getLong("id")).collect(Collectors.toList());
        // The affairs returned by strategies are re-read by id from soecadm_araffair, so the
        // source filter below sees the stored values.
        List<DynamicObject> selAppRemAffairList =
            CommonRepository.selectByIdList(appRemAffairIdList, "soecadm_araffair");
        // Affairs whose source is MERGED_NOEFFECT are dropped here. They are neither passed to the
        // plugin nor made effective.
        List<DynamicObject> selAppRemAffairFilterList =
            selAppRemAffairList.stream().filter(appRemAffair -> !HRStringUtils.equals(appRemAffair.getString("source"),
                AppRemAffairsSourceEnum.MERGED_NOEFFECT.getNumber())).collect(Collectors.toList());

        /* 提供同步数据到人事异动之后的扩展点 */
        List<DynamicObject> collsList =
            appRemCollFinishBOList.stream().map(AppRemCollFinishBO::getDyObj).collect(Collectors.toList());
        PluginProxy<IPersonAffairsExtPlugin> pluginProxy = PluginProxy.create(IPersonAffairsExtPlugin.class,
            "kd.sdk.sihc.soecadm.business.extpoint.IPersonAffairsExtPlugin#afterCollSyncDataToAffair");

        // When an extension is registered, it receives the finished summaries and the filtered
        // affairs. Its return value is ignored, and the flow continues the same way whether or not
        // a plugin exists.
        pluginProxy.callReplaceIfPresent(obj -> {
            IPersonAffairsExtPlugin plugin = (IPersonAffairsExtPlugin)obj;
            if (plugin != null) {
                plugin.afterCollSyncDataToAffair(collsList, selAppRemAffairFilterList);
            }
            return null;
        });
        /* 扩展点结束 */

        /* 生效动作 */
        DynamicObjectCollection list = new DynamicObjectCollection();
        list.addAll(selAppRemAffairFilterList);

        AppRemAffairsService appRemAffairsService =
            ServiceFactory.getService(AppRemAffairsService.class);

        // The effect steps run in order. First the affairs are marked as waiting to take effect,
        // then the bills that need effecting are collected, then
        // checkIsExistMoreSmallNumAffairsAndDelete is run on them, and finally they are executed.
        // The result of the last call is this method's result.
        appRemAffairsService.updateBillsValidStatus(list.toArray(new DynamicObject[0]),
            AppRemValidStatusEnum.VALID_WAIT);
        DynamicObjectCollection needAffairsBill =
            appRemAffairsService.getNeedAffairsEffectBillsWithAffairs(list.toArray(new DynamicObject[0]), false);
        appRemAffairsService.checkIsExistMoreSmallNumAffairsAndDelete(needAffairsBill);
        return appRemAffairsService
            .deleteBillAffairsEffectAndExecute(needAffairsBill);
    }

    private Map<MappingStrategyBO, List<AppRemCollFinishBO>>
            getMappingStrategyBOListMap(List<AppRemCollFinishBO> appRemCollFinishBOList) {
        // The key combines isacrpersonnel and ismainpost as booleans (true only for 1), the type
        // enum from the type code, the person type from appremper.type and the postype id. Two
        // summaries share a group only when their keys are equal under MappingStrategyBO's equals.
        // Example: two main-post removals with the same person type and post type and
        // isacrpersonnel 0 fall into one group.
        Map<MappingStrategyBO, List<AppRemCollFinishBO>> map = appRemCollFinishBOList.stream()
            .collect(Collectors.groupingBy(appRemCollFinishBO -> {
                DynamicObject appRemCollDO = appRemCollFinishBO.getDyObj();
                MappingStrategyBO mappingStrategyBO = new MappingStrategyBO();
                mappingStrategyBO
                    .setAcrPersonnel(HRStringUtils.equals(appRemCollDO.getString("isacrpersonnel"), "1"));
                mappingStrategyBO
                    .setAppRemTypeEnum(AppRemTypeEnum.getByCode(appRemCollDO.getString("type")));
                mappingStrategyBO.setMainPost(HRStringUtils.equals(appRemCollDO.getString("ismainpost"), "1"));
                mappingStrategyBO.setAppRemPersonType(
                    AppRemPersonType.getByCode(appRemCollDO.getString(PropUtils.getKeyDot("appremper", "type"))));
                mappingStrategyBO.setPosTypeId(appRemCollDO.getLong("postype.id"));
                return mappingStrategyBO;
            }));
        return map;
    }

    private List<DynamicObject> getStrategyHandle(MappingStrategyBO mappingStrategyBO,
            List<AppRemCollFinishBO> boList) {
        // Logs the summary ids, the key and the chosen strategy class, or "null", before
        // delegating.
        AppRemCollFinishStrategy strategy = AppRemCollFinStrategyFactory.getStrategy(mappingStrategyBO);
        LOG.info("AppRemColl_matchStrategy, appRemCollIds:{}, mappingBO:{}, strategy:{}",
            boList.stream().map(bo -> bo.getDyObj().getLong("id")).collect(Collectors.toList()), mappingStrategyBO,
            strategy == null ? "null" : strategy.getClass().getName());
        if (Objects.nonNull(strategy)) {
            return strategy.finishAppRemColl(boList);
        }
        return null;
    }

    @Override
    public void termAppRemColl(List<Long> appRemRegIdList) {
        // Null or empty input does nothing.
        if (CollectionUtils.isEmpty(appRemRegIdList)) {
            return;
        }
        // 获取办理
        QFilter appRemRegIdQF = new QFilter("appremregid", "in", appRemRegIdList);
        // Full records are loaded because both status and validstatus may be rewritten before the
        // save.
        DynamicObject[] dynamicObjects =
            AppRemCollRepository.getInstance().loadDynamicObjectArray(appRemRegIdQF.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            // The checks run in sequence. Status 0 becomes status 2 with validstatus 2, so the
            // second check no longer matches it. Status 1 with validstatus 0 gets validstatus 2
            // only. Every other record is saved unchanged.
            if (HRStringUtils.equals(dynamicObject.getString("status"), "0")) {
                dynamicObject.set("status", "2");
                dynamicObject.set("validstatus", "2");
            }
            // status为1且validstatus为0时只更新validstatus
            if (HRStringUtils.equals(dynamicObject.getString("status"), "1")
                && HRStringUtils.equals(dynamicObject.getString("validstatus"), "0")) {
                dynamicObject.set("validstatus", "2");
            }
        }
        // 更新办理状态
        AppRemCollRepository.getInstance().save(dynamicObjects);
    }

    /**
     * 未实现，始终返回null
     */
    @Override
    public List<AppRemCollEffectDateRange> setDateRange(List<AppRemCollFinishBO> appRemCollFinishBOList) {
        return null;
    }

    /**
     * The base-class hooks do nothing here: no field is stamped on generated bills, bills are not
     * merged and no entity number is given.
     */
    protected void generateBill(DynamicObject activityBillDyn) {

    }

    protected boolean isMerge() {
        return false;
    }

    @Override
    protected String getEntityNumber() {
        return null;
    }

    @Override
    public boolean allFullTimeExemptCollFinish(List<Long> appRemIdList) {
        QFilter qFilter = new QFilter("appremid", "in", appRemIdList);
        // Loads only the status field of the summaries for the given appointment ids.
        DynamicObject[] appRemCollDys = AppRemCollRepository.getInstance().query("status", new QFilter[] {qFilter});
        String status;
        // Returns true only when at least one summary exists and every one has status 1. Example:
        // statuses 1, 1 give true; 1, 0 give false at the second record; no records give false.
        if (ObjectUtils.isNotEmpty(appRemCollDys)) {
            for (DynamicObject appRemCollDy : appRemCollDys) {
                // 办结状态为 全员豁免
                status = appRemCollDy.getString("status");
                if (!"1".equals(status)) {
                    return false;
                }
            }
        } else {
            // 找不到办理汇总单则为false
            return false;
        }
        return true;
    }

    /**
     * 查询办理汇总单中最晚的生效日期
     */
    @Override
    public Date latestFullTimeExemptCollFinishTime(List<Long> appRemIdList) {
        QFilter qFilter = new QFilter("appremid", "in", appRemIdList);
        DynamicObject[] appRemCollDys =
            AppRemCollRepository.getInstance().query("effectdate", new QFilter[] {qFilter});
        // 记录最晚的办结时间
        Date latestFinishDate = null;
        // Keeps the latest effectdate by replacing it whenever a strictly later one appears, so
        // equal dates keep the first one seen. With no summaries the result is null. Example:
        // effect dates on days 3, 9 and 5 end with day 9.
        if (ObjectUtils.isNotEmpty(appRemCollDys)) {
            for (DynamicObject appRemCollDy : appRemCollDys) {
                if (null == latestFinishDate) {
                    latestFinishDate = appRemCollDy.getDate("effectdate");
                } else {
                    if (appRemCollDy.getDate("effectdate").after(latestFinishDate)) {
                        latestFinishDate = appRemCollDy.getDate("effectdate");
                    }
                }
            }
        }
        return latestFinishDate;
    }
}
