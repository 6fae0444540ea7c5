/*
 * Builds the parameter map for a template preview shown inside a publication batch form, from the
 * batch header, its receiver entries and the people referenced by its per_entity rows.
 * showTempFormHandle toggles the refresh button and preview container on whether pubtmpl is set,
 * gets the map from customParamHandle, opens "soebs_tempreview" in the "flex_tmplview" container
 * and caches the map as JSON plus the child page id. customParamHandle fills each person's details
 * through employeeHandle for appremper type "0" and outsiderHandle otherwise; employeeHandle
 * builds a current-position text by grouping position relations by company and admin org. The
 * remaining methods return field-to-label maps, either fixed or from template variables.
 */
package kd.sihc.soecadm.business.domain.publication.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.integration.IntegrateDocSysService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.queryservice.TempManageQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.TempManageConstants;
import kd.sihc.soecadm.business.domain.appremreg.service.PersonDomainService;
import kd.sihc.soecadm.business.domain.publication.IPubTempDomainService;
import kd.sihc.soecadm.business.queryservice.cadrefile.IQueryCadreFileQueryService;
import kd.sihc.soecadm.business.queryservice.cadrefile.impl.QueryCadreFileImplQueryServiceImpl;
import kd.sihc.soecadm.business.queryservice.publication.IPubQueryService;
import kd.sihc.soecadm.business.queryservice.publication.impl.PubQueryService;
import kd.sihc.soecadm.common.enums.publication.PubOperateEnum;
import kd.sihc.soecadm.common.utils.DateUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * @ClassName: PubTempDomainService
 * @Description: 公示模板
 */
public class PubTempDomainService implements IPubTempDomainService {

    /**
     * Both query services live in static fields, so one instance of each serves every caller of
     * this class.
     */
    private static final TempManageQueryService tempManageQueryService = (TempManageQueryService) ServiceFactory.getService(TempManageQueryService.class);
    private static final IPubQueryService pubQueryService = new PubQueryService();

    @Override
    public void showTempFormHandle(IFormView view, Boolean isRefresh) {
        // With no pubtmpl the controls are hidden and nothing is shown or cached, so cache entries
        // from an earlier display are left untouched.
        Object pubTmpl = view.getModel().getValue("pubtmpl");
        view.setVisible(Objects.nonNull(pubTmpl), "btn_refresh", "flex_tmplview");
        if (Objects.nonNull(pubTmpl)) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("soebs_tempreview");

            Map<String, Object> customParamMap = customParamHandle(view, isRefresh);
            formShowParameter.setCustomParams(customParamMap);

            formShowParameter.getOpenStyle().setTargetKey("flex_tmplview");
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);

            view.showForm(formShowParameter);
            // Cached after showForm so the stored page id is the one of the form just shown.
            view.getPageCache().put("pubtmpl", JSON.toJSONString(customParamMap));
            view.getPageCache().put("tmpl_pageId", formShowParameter.getPageId());
        }
    }

    @Override
    public Map<String, Object> customParamHandle(IFormView view, Boolean isRefresh) {
        DynamicObject pubBat = view.getModel().getDataEntity(true);

        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        map.put("parusescene", TempManageConstants.PUBLICITY_KEY);

        map.put("partemmanage", pubBat.getLong("pubtmpl.id"));
        map.put("pubsigunit", pubBat.getString("pubinscorg"));
        map.put("pubtitle", pubBat.getString("pubtitle"));
        // Dates are formatted "yyyy-MM-dd"; a null date leaves the key out of the map instead of
        // mapping null.
        Optional.ofNullable(pubBat.getDate("pubstartdate")).ifPresent(startDate -> map.put("pubstartdate", DateFormatUtils.format(startDate, "yyyy-MM-dd")));
        Optional.ofNullable(pubBat.getDate("pubenddate")).ifPresent(endDate -> map.put("pubenddate", DateFormatUtils.format(endDate, "yyyy-MM-dd")));

        // With the document system integrated the template is read-only ("0") when pushstatus is
        // "1"; otherwise when pubstatus is "3"; any other value, null included, gives "1".
        Boolean isPushOA = IntegrateDocSysService.getInstance().isIntegrationPubSys();
        //记录模板是否可编辑
        if (isPushOA) {
            String pushStatus = pubBat.getString("pushstatus");
            map.put("isedit", "1".equals(pushStatus) ? "0" : "1");
        } else {
            String pubStatus = pubBat.getString("pubstatus");
            map.put("isedit", "3".equals(pubStatus) ? "0" : "1");
        }
        //不可编辑时隐藏保存按钮
        if ("0".equals(map.get("isedit"))) {
            // Hiding the save item is a side effect on the calling view, besides building the map.
            view.setVisible(Boolean.FALSE, PubOperateEnum.BAR_SAVE.getCode());
        }

        // Rich text is passed only on first display, not on refresh, and only when pubcontent_tag
        // is non-empty; a null isRefresh would throw on unboxing.
        if (!isRefresh && StringUtils.isNotEmpty(pubBat.getString("pubcontent_tag"))) {
            map.put("richtext", pubBat.getString("pubcontent_tag"));
        }

        // accinfo is added only when receiver entries exist, so the key is absent for a batch
        // without receivers.
        DynamicObjectCollection recEntryList = pubBat.getDynamicObjectCollection("rec_entity");
        if (CollectionUtils.isNotEmpty(recEntryList)) {
            mapHandle(map, recEntryList);
        }

        DynamicObjectCollection perEntryList = pubBat.getDynamicObjectCollection("per_entity");
        // The order of accperinfo follows the list returned by getPubPerByIdList.
        List<Long> pubPerIdList = perEntryList.stream().map(perEntry -> perEntry.getLong("pubperid")).collect(Collectors.toList());
        List<DynamicObject> pubPerList = pubQueryService.getPubPerByIdList(pubPerIdList);
        List<Map<String, Object>> perMapList = pubPerList.stream().map(pubPer -> {
            DynamicObject appRemPer = pubPer.getDynamicObject("appremper");
            Map<String, Object> perMap = new HashMap<>();
            perMap.put("fullname", pubPer.getString("fullname"));
            perMap.put("pernumber", pubPer.getString("fullnumber"));
            // A person without an appremper reference gets only fullname and pernumber; the early
            // return also skips appposition.
            if (Objects.isNull(appRemPer)) {
                return perMap;
            }
            String type = appRemPer.getString("type");
            // Only type "0" takes the employee path; any other value, null included, is treated as
            // an outsider.
            if ("0".equals(type)) {
                this.employeeHandle(appRemPer, perMap);
            } else {
                this.outsiderHandle(appRemPer, perMap);
            }
            perMap.put("appposition", pubPer.getString("apositionname"));
            return perMap;
        }).collect(Collectors.toList());
        map.put("accperinfo", perMapList);
        return map;
    }

    /**
     * Each receiver row becomes one map, with receiver and recdept resolved to their value in the
     * current locale.
     */
    private void mapHandle(Map<String, Object> map, DynamicObjectCollection recEntryList) {
        List<Map<String, Object>> recList = recEntryList.stream().map(recEntry -> {
            Map<String, Object> recMap = new HashMap<>();
            recMap.put("accphone", recEntry.getString("recphone"));
            recMap.put("accmailbox", recEntry.getString("recemail"));
            recMap.put("accby", recEntry.getLocaleString("receiver").getLocaleValue());
            recMap.put("accdepartment", recEntry.getLocaleString("recdept").getLocaleValue());
            return recMap;
        }).collect(Collectors.toList());
        map.put("accinfo", recList);
    }

    @Override
    public Map<String, String> constructLabelVariablesMap(Long useSceneId, Map<String, String> map) {
        // Fills and returns the caller's map, so existing keys are overwritten, and a later
        // variable with the same fieldname replaces an earlier one.
        DynamicObject[] tempVariables = tempManageQueryService.getTempVariables(useSceneId);
        for (DynamicObject tempVariable : tempVariables) {
            map.put(tempVariable.getString("fieldname"), tempVariable.getString("name"));
        }
        return map;
    }

    @Override
    public Map<String, String> getPubCityFieldMap() {
        // A new map is built on each call; its keys are the same ones customParamHandle and the
        // person handlers write, mapped to their display labels.
        Map<String, String> map = Maps.newHashMapWithExpectedSize(16);
        // 姓名。性别。出生年月。民族。政治面貌。最高学历。参加工作日期。现任岗位。拟任岗位。受理部门。受理人。受理电话。受理邮箱。公示标题
        map.put("fullname", "姓名");
        map.put("gender", "性别");
        map.put("birthdate", "出生年月");
        map.put("nation", "民族");
        map.put("poloutlook", "政治面貌");
        map.put("higedu", "最高学历");
        map.put("workdate", "参加工作日期");
        map.put("curposition", "现任岗位");
        map.put("appposition", "拟任岗位");
        map.put("accdepartment", "受理部门");
        map.put("accby", "受理人");
        map.put("accphone", "受理电话");
        map.put("accmailbox", "受理邮箱");
        map.put("pubtitle", "公示标题");
        return map;
    }

    @Override
    public void outsiderHandle(DynamicObject appRemPer, Map<String, Object> perMap) {
        perMap.put("gender", appRemPer.getString("gender.name"));
        perMap.put("nation", appRemPer.getString("nation.name"));
        perMap.put("higedu", appRemPer.getString("higedu.name"));
        // Outsiders get only the year of birth ("yyyy"), while employees get a full date.
        Optional.ofNullable(appRemPer.getDate("birthyear")).ifPresent(birthyear -> perMap.put("birthdate", DateUtils.getLocalDateStr(birthyear, "yyyy")));
    }

    @Override
    public void employeeHandle(DynamicObject appRemPer, Map<String, Object> perMap) {

        // Each relation is folded into a company → admin org → position text map, which is then
        // flattened into one current-position string.
        DynamicObject[] empposorgrelList = PersonDomainService.getListEmpposorgrels(appRemPer.getLong("employee.id"));
        StringBuilder aPositionNameStr = new StringBuilder();
        Map<String, Map<String, String>> nameMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject empposorgrel : empposorgrelList) {
            generateAPositionName(empposorgrel, nameMap);
        }
        generatePositionNameSB(nameMap, aPositionNameStr);

        long employeeId = appRemPer.getLong("employee.id");

        IQueryCadreFileQueryService service = new QueryCadreFileImplQueryServiceImpl();
        List<DynamicObject> cadreFileList = service.getCadreFileListByPersonId(employeeId);
        DynamicObject employeeDyn = IEmployeeWrapperService.getInstance().queryEmployeeById(employeeId);
        QFilter eduFilter;
        // Without a cadre file the birthday comes from the employee record and education uses
        // ishighestdegree; otherwise the first cadre file's birthday and iscadrehighestdegree are
        // used.
        if (CollectionUtils.isEmpty(cadreFileList)){
            Optional.ofNullable(employeeDyn.get("birthday")).ifPresent(birthday -> perMap.put("birthdate", HRDateTimeUtils.format((Date) birthday, "yyyy-MM-dd")));
            eduFilter = new QFilter("ishighestdegree", "=", "1");
        }else{
            //出生年月
            Optional.ofNullable(cadreFileList.get(0).getDate("birthday")).ifPresent(birthday -> perMap.put("birthdate", HRDateTimeUtils.format(birthday, "yyyy-MM-dd")));
            //人员最高学历
            eduFilter = new QFilter("iscadrehighestdegree", "=", "1");
        }


        //政治面貌
        DynamicObject[] poloutlooks = IEmployeeWrapperService.getInstance().queryEmployeeAttachInfo(employeeId, "hrpi_perregion", null);
        // Only the first returned political status and education record is used below, and each is
        // written only when its reference is present.
        DynamicObject[] edus = IEmployeeWrapperService.getInstance().queryEmployeeAttachInfo(employeeId, "hrpi_pereduexp", eduFilter);

        perMap.put("gender", employeeDyn.getString("gender.name"));
        perMap.put("nation", employeeDyn.getString("folk.name"));

        //参加工作日期
        Date joinworktime = IEmployeeWrapperService.getInstance().queryPrimaryEmployeeJoinWorkTime(employeeId);
        // workdate is added only when a join-work date exists.
        if (Objects.nonNull(joinworktime)) {
            perMap.put("workdate", DateUtils.getLocalDateStr(joinworktime, "yyyy-MM-dd"));
        }
        if (ArrayUtils.isNotEmpty(poloutlooks) && Objects.nonNull(poloutlooks[0].getDynamicObject("politicalstatus"))) {
            perMap.put("poloutlook", poloutlooks[0].getDynamicObject("politicalstatus").getString("name"));
        }
        if (ArrayUtils.isNotEmpty(edus) && Objects.nonNull(edus[0].getDynamicObject("education"))) {
            perMap.put("higedu", edus[0].getDynamicObject("education").getString("name"));
        }
        // Drops the trailing full-width comma that appendHandle leaves after the last company
        // group.
        perMap.put("curposition", HRStringUtils.substringBeforeLast(aPositionNameStr.toString(), "，"));

    }

    /**
     * Iterates a HashMap, so companies, and admin orgs inside appendHandle, follow hash order
     * rather than the order of the relations.
     */
    private void generatePositionNameSB(Map<String, Map<String, String>> positionMap, StringBuilder positionNameSB) {
        positionMap.forEach((company, adminOrgMap) -> appendHandle(positionNameSB, company, adminOrgMap));
    }

    /**
     * Writes the company name, then each admin org name directly followed by its position text,
     * with "、" between orgs and "，" after the company group; the trailing "、" is trimmed with
     * substringBeforeLast.
     */
    private void appendHandle(StringBuilder positionNameSB, String company, Map<String, String> adminOrgMap) {
        positionNameSB.append(company);
        StringBuilder positionSB = new StringBuilder();
        adminOrgMap.forEach((adminorg, position) -> positionSB.append(adminorg).append(HRStringUtils.substringBeforeLast(position, "、")).append("、"));
        positionNameSB.append(HRStringUtils.substringBeforeLast(positionSB.toString(), "、")).append("，");
    }

    /**
     * Repeated relations in the same company and admin org accumulate: positions P1 then P2 in org
     * O leave O mapped to "P1，P2". Position wins over job, and job is used only when there is no
     * position.
     */
    private void generateAPositionName(DynamicObject empposorgrel, Map<String, Map<String, String>> nameMap) {
        String company = empposorgrel.getLocaleString("company.name").getLocaleValue();
        String adminOrg = empposorgrel.getLocaleString("adminorg.name").getLocaleValue();
        Map<String, String> orgMap = nameMap.get(company);
        if (orgMap == null) {
            orgMap = Maps.newHashMapWithExpectedSize(16);
            nameMap.put(company, orgMap);
        }
        String name = orgMap.get(adminOrg);
        StringBuilder stringBuilder = new StringBuilder();
        if (!HRStringUtils.isEmpty(name)) {
            stringBuilder.append(name).append("，");
        }
        String job = "";
        String position = "";
        // The reference is checked before reading its localized name, so a missing job or position
        // stays an empty string.
        if (Objects.nonNull(empposorgrel.get("job"))) {
            job = empposorgrel.getLocaleString("job.name").getLocaleValue();
        }
        if (Objects.nonNull(empposorgrel.get("position"))) {
            position = empposorgrel.getLocaleString("position.name").getLocaleValue();
        }
        if (!HRObjectUtils.isEmpty(job) && !HRObjectUtils.isEmpty(position)) {
            stringBuilder.append(position);
        } else if (!HRObjectUtils.isEmpty(position)) {
            stringBuilder.append(position);
        } else if (!HRObjectUtils.isEmpty(job)) {
            stringBuilder.append(job);
        }
        orgMap.put(adminOrg, stringBuilder.toString());
    }
}
