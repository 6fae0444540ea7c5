/*
 * Builds the Person entries for an appointment/removal approval form from appointment/removal
 * registration records. genPersonList splits the records on "persource". Internal ones ("0") are
 * built from an employee lookup and AppointEditorHelper, and external ones from the external
 * person service. Both use position names keyed by registration id from appRemRegService. For
 * internal persons, a registration resume line is then added to the resume (JianLi). setEndTime
 * first tries to close the resume's open-ended last entry, and plain appending is the fallback.
 * genPersonLists and genEffectPersonLists are variants that take prepared records and name maps.
 */
package kd.sihc.soecadm.business.application.service.appremreg;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.ConfigurationUtil;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.common.constants.appointeditor.AppointCommonConstants;
import kd.sihc.soebs.common.util.DateUtils;
import kd.sihc.soecadm.business.application.external.AppRemPersonExternalService;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 * 生成任免审批表人员信息服务
 *
 */
public class AppRemGenAppointEditorService implements AppointCommonConstants {

    private static final Log LOG = LogFactory.getLog(AppRemGenAppointEditorService.class);
    // 任免信息服务
    private static final AppRemRegQueryService QUERY_SERVICE = ServiceFactory.getService(AppRemRegQueryService.class);
    // 任免人员信息服务
    private static final AppRemPersonExternalService appRemPersonExternalService = ServiceFactory.getService(AppRemPersonExternalService.class);

    /**
     * Obtained from the soebs ServiceFactory, not the soecadm one used above, and cast to
     * AppRemRegService.
     */
    private static final AppRemRegService appRemRegService = (AppRemRegService) kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppRemRegService.class);

    /**
     * 获取存贮在人员模板的字段对象集合
     *
     * @param appRemRegIds 任免信息id集合
     * @return
     */
    public List<Person> genPersonList(List<Long> appRemRegIds) {

        /* 获取任免信息数据对象集合 */
        DynamicObject[] appRemRegs = QUERY_SERVICE.getAppRemRegInfos(appRemRegIds);

        // Loads the records by id and hands them to the array overload.
        return this.genPersonList(appRemRegs);

    }

    public List<Person> genPersonList(DynamicObject[] appRemRegs) {

        List<Long> appRemRegIds =
            Arrays.stream(appRemRegs).map(appRemReg -> appRemReg.getLong("id")).collect(Collectors.toList());
        // The outer key is the registration id. The inner keys read later are "cpositionname",
        // "apositionname", "rpositionname" and "resumepositionname".
        Map<Long, Map<String, String>> nameMaps = appRemRegService.generatePositionName(appRemRegIds);

        /* 人员申请的Dyn集合 */
        List<DynamicObject> inPersonDynList = Lists.newArrayListWithCapacity(16);
        /* 外部人员申请的Dyn集合 */
        List<DynamicObject> outPersonDynList = Lists.newArrayListWithCapacity(16);
        for (DynamicObject appRemReg : appRemRegs) {
            String perSource = appRemReg.getString("persource");
            // Only persource "0" is internal. A null or any other value sends the record down the
            // external path.
            if (HRStringUtils.equals(perSource, "0")) {
                inPersonDynList.add(appRemReg);
            } else {
                outPersonDynList.add(appRemReg);
            }
        }

        /* 获取人员类型的任免信息Person集合 */
        List<Person> personList = this.genInPersonList(inPersonDynList, nameMaps);
        if (CollectionUtils.isNotEmpty(personList)) {
        }

        for (Person person : personList) {
            Long billId = person.getBillId();

            // setEndTime returns a whole rewritten resume that already ends with str. Null means
            // no rewrite, and then str is appended directly with no separator.
            if (nameMaps.containsKey(billId)) {
                Map<String, String> positionNameMap = nameMaps.get(billId);
                if (positionNameMap != null && positionNameMap.containsKey("resumepositionname")) {
                    String str = positionNameMap.get("resumepositionname");

                    String resume = setEndTime(person.getJianLi(), str);
                    if (HRStringUtils.isNotEmpty(resume)) {
                        person.setJianLi(resume);
                        continue;
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(person.getJianLi() == null ? "" : person.getJianLi()).append(str);
                    person.setJianLi(stringBuilder.toString());
                }
            }
        }

        /* 获取外部人员类型的任免信息Person集合 */
        List<Person> outPersonList = this.genOutPersonList(outPersonDynList, nameMaps);
        // External persons are appended after all internal ones, so the result is not in input
        // order.
        personList.addAll(outPersonList);
        return personList;
    }

    /**
     * Like genPersonList for internal records, but resume lines come from
     * getResumeStringByAppremReg instead of nameMaps.
     */
    public List<Person> genPersonLists(List<DynamicObject> inPersonDynList, Map<Long, Map<String, String>> nameMaps) {
        /* 获取人员类型的任免信息Person集合 */
        List<Person> personList = this.genInPersonList(inPersonDynList, nameMaps);
        if (CollectionUtils.isNotEmpty(personList)) {
        }
        // 只取未追加记录的任免登记
        List<DynamicObject> inPersonDynListNew = new ArrayList<DynamicObject>(12);
        for (DynamicObject inPersonDyn : inPersonDynList) {
            boolean isAddRecord = inPersonDyn.getBoolean("isaddrecord");
            // Records flagged "isaddrecord" are left out of the resume lookup, so their persons
            // keep the resume built by genInPersonList.
            if (!isAddRecord) {
                inPersonDynListNew.add(inPersonDyn);
            }
        }
        if (CollectionUtils.isNotEmpty(inPersonDynListNew)) {
            List<Long> inPersonIdList = inPersonDynListNew.stream().map(inPersonDyn ->
                    inPersonDyn.getLong("id")
            ).collect(Collectors.toList());

            // Keyed by registration id; persons whose billId has no entry are skipped.
            Map<Long,String> appremResumeStrMap = appRemRegService.getResumeStringByAppremReg(inPersonIdList);
            for (Person person : personList) {
                Long billId = person.getBillId();
                if (appremResumeStrMap.containsKey(billId)) {
                    String str = appremResumeStrMap.get(billId);

                    String resume = setEndTime(person.getJianLi(), str);
                    if (HRStringUtils.isNotEmpty(resume)) {
                        person.setJianLi(resume);
                        continue;
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(person.getJianLi() == null ? "" : person.getJianLi()).append(str);
                    person.setJianLi(stringBuilder.toString());
                }
            }
        }
        return personList;
    }


    /**
     * 生效
     *
     * @param inPersonDynList
     * @param nameMaps
     * @return
     */
    public List<Person> genEffectPersonLists(List<DynamicObject> inPersonDynList,
                                             Map<Long, Map<String, String>> nameMaps) {

        List<Person> personList = this.genInPersonList(inPersonDynList, nameMaps);
        if (CollectionUtils.isNotEmpty(personList)) {
        }
        for (Person person : personList) {

            StringBuilder stringBuilder = new StringBuilder();
            String str = "";
            // str is empty, so setEndTime returns null at its second check, and the resume is
            // rebuilt from itself plus an empty string.
            String resume = setEndTime(person.getJianLi(), str);
            if (HRStringUtils.isNotEmpty(resume)) {
                person.setJianLi(resume);
                continue;
            }
            stringBuilder.append(person.getJianLi() == null ? "" : person.getJianLi()).append(str);
            person.setJianLi(stringBuilder.toString());
        }
        if (CollectionUtils.isNotEmpty(personList)) {
        }
        return personList;
    }

    /**
     * Returns the full new resume text, or null when no rewrite applies. Example: the last line is
     * "2019.03--" followed by nine blanks and then the role text, and str starts with "2021.06".
     * That line becomes "2019.03--2021.06", two spaces and the role text. The lines are then
     * joined with the line separator and str is appended.
     */
    private String setEndTime(String resume, String str) {
        if (StringUtils.isEmpty(resume)) {
            return null;
        }
        if (StringUtils.isEmpty(str)) {
            return null;
        }
        // Carriage returns are dropped so CRLF and LF resumes split alike and the last line
        // carries no trailing CR.
        String resumeRep = resume.replace("\r", "");
        String[] resumeInfo = resumeRep.split("\\n");
        String res = resumeInfo[resumeInfo.length - 1];
        // A last line shorter than the 16-character date column cannot hold a date range, so
        // nothing is rewritten.
        if (res.length() < 16) {
            return null;
        }
        String dateStr = res.substring(0, 16);
        String[] split = dateStr.split("--");
        // 截取最后一个时间相比，如果简历的结束时间比早，则取简历的结束时间，否则取任免登记的结束时间
        if (split.length == 2 && StringUtils.isEmpty(split[1].trim())) {
            String newDateStr = str.substring(0, 7);
            if (HRStringUtils.isNotEmpty(newDateStr)) {
                Date startDate = DateUtils.parseDate(newDateStr, "yyyy.MM");
                Date date = DateUtils.parseDate(split[0], "yyyy.MM");
                // An equal month also closes the range. A registration month before the resume
                // start returns null, and the caller appends str as is.
                if (!startDate.before(date)) {
                    StringBuilder builder = new StringBuilder(split[0]);
                    // Skips the first 18 characters, the date column, and keeps the text after it.
                    String conStr = res.length() >= 18 ? res.substring(18) : "";
                    builder = builder.append("--").append(newDateStr).append("  ").append(conStr);
                    resumeInfo[resumeInfo.length - 1] = builder.toString();
                    StringBuilder resStrBuilder = new StringBuilder();
                    // Each line, including the last, is followed by the separator, so str begins
                    // on its own line.
                    String separator = ConfigurationUtil.getString("line.separator");
                    for (String resStr : resumeInfo) {
                        resStrBuilder.append(resStr).append(separator);
                    }
                    resStrBuilder.append(str);
                    return resStrBuilder.toString();
                }
            }
        }
        return null;
    }

    /**
     * 获取内部人员的生成任免信息的Person集合
     * 
     * @param appRemRegs 任免信息对象集合
     * @return
     */
    public List<Person> genInPersonList(List<DynamicObject> appRemRegs, Map<Long, Map<String,String>> nameMaps) {

        List<Person> personList = Lists.newArrayListWithCapacity(16);

        if (HRCollUtil.isEmpty(appRemRegs)) {
            // Returns a new mutable list for null or empty input, which genPersonList relies on
            // when it calls addAll.
            return personList;
        }

        List<Long> employeeIds = Lists.newArrayListWithExpectedSize(16);
        // Employee ids are collected first so all employees are fetched in one batched query, not
        // one per record.
        for (DynamicObject appRemReg : appRemRegs) {
            employeeIds.add(appRemReg.getLong("employee.id"));
        }

        Map<Long, DynamicObject> employeeMap =
            IEmployeeWrapperService.getInstance().queryEmployeeByIds(employeeIds, null);

        List<Map<String, Object>> personMapList = Lists.newArrayListWithExpectedSize(16);
        for (DynamicObject appRemReg : appRemRegs) {
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
            // 人员基础id
            Long employeeId = appRemReg.getLong("employee.id");
            map.put("employeeid", employeeId);
            // The employee looked up in the batch result supplies the global person id.
            DynamicObject employeeDO = employeeMap.get(employeeId);
            // 人员全局id
            map.put("globalpersonid", employeeDO.getLong("globalPerson.id"));
            // 人员来源
            map.put("resource", "1");
            // 单据id
            map.put("billid", appRemReg.getLong("id"));
            Long appRemRegId = appRemReg.getLong("id");
            // Position names are set only when nameMaps has an entry for this registration.
            // Otherwise those keys stay absent from the map.
            if (nameMaps != null && nameMaps.get(appRemRegId) != null) {
                Map<String, String> nameMap = nameMaps.get(appRemRegId);
                map.put("curposition", nameMap.get("cpositionname"));
                map.put("proposition", nameMap.get("apositionname"));
                map.put("prodismiss", nameMap.get("rpositionname"));
            }
            // 免(任/调)理由
            map.put("appreason", getApptreasong(appRemReg));

            personMapList.add(map);
        }

        // The maps built above are converted into Person objects by
        // AppointEditorHelper.getPersonObject.
        return AppointEditorHelper.getPersonObject(personMapList);

    }

    /**
     * 获取外部人员的生成任免信息的Person集合
     * 
     * @param appRemRegs 任免信息对象集合
     * 
     * @return
     */
    public List<Person> genOutPersonList(List<DynamicObject> appRemRegs, Map<Long, Map<String, String>> nameMaps) {

        List<Person> personList = Lists.newArrayListWithCapacity(16);

        // Null or empty input gives a new empty list.
        if (HRCollUtil.isEmpty(appRemRegs)) {
            return personList;
        }

        // 遍历任免信息对象集合
        for (DynamicObject appRemReg : appRemRegs) {

            DynamicObject dynamicObject = appRemReg.getDynamicObject("appremper");
            Person person = new Person();

            // Without an "appremper" reference, the person gets only position names, source, bill
            // id and reason.
            if (dynamicObject != null) {
                DynamicObject outPerDynObj =
                    appRemPersonExternalService.queryOne(dynamicObject.getLong("id"));
                person.setXingMing(outPerDynObj.getString("name"));
                Long genderID = outPerDynObj.getLong("gender.id");
                // 性别
                if (genderID.equals(1010L) || genderID.equals(1020L)) {
                    person.setXingBie(outPerDynObj.getString("gender.name"));
                }
                if (outPerDynObj.getDate("birthyear") != null) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
                    // Only the year of "birthyear" is written, e.g. "1985".
                    person.setChuShengNianYue(dateFormat.format(outPerDynObj.getDate("birthyear")));
                }
                person.setMinZu(outPerDynObj.getString("nation.name"));
                person.setQuanRiZhiJiaoYu_XueLi(outPerDynObj.getString("higedu.name"));
                // The fill-in date is today as yyyyMMdd, and the filler is the current request
                // user.
                String nowDateStr = HRDateTimeUtils.format(new Date(), "yyyyMMdd");
                person.setTianBiaoShiJian(nowDateStr);
                person.setTianBiaoRen(RequestContext.get().getUserName());
            }

            Long appRemRegId = appRemReg.getLong("id");
            if (nameMaps != null && nameMaps.get(appRemRegId) != null) {
                Map<String, String> nameMap = nameMaps.get(appRemRegId);
                person.setXianRenZhiWu(nameMap.get("cpositionname"));
                person.setNiRenZhiWu(nameMap.get("apositionname"));
                person.setNiMianZhiWu(nameMap.get("rpositionname"));
            }
            // 来源
            person.setResource("1");
            // 任免登记id
            person.setBillId(appRemRegId);
            // 免任理由
            person.setRenMianLiYou(getApptreasong(appRemReg));

            // Each record yields exactly one Person, in input order.
            personList.add(person);
        }

        return personList;
    }

    /**
     * 获取任免理由
     * 
     * @param appRemReg
     * @return
     */
    private String getApptreasong(DynamicObject appRemReg) {
        // The appointment reason wins only when there is exactly one appointment entry. The
        // removal reason is used only when there is exactly one removal entry and no appointment
        // entries. Two appointment entries, or one with an empty reason name, give "" even if a
        // removal reason exists.
        DynamicObjectCollection aentryentity = appRemReg.getDynamicObjectCollection("aentryentity");
        DynamicObjectCollection rentryentity = appRemReg.getDynamicObjectCollection("rentryentity");
        if (!HRCollUtil.isEmpty(aentryentity) && aentryentity.size() == 1) {
            for (DynamicObject entry : aentryentity) {
                String reson = entry.getString("aapptreasongroup.name");
                if (HRStringUtils.isNotEmpty(reson)) {
                    return reson;
                }
            }
        }
        if (!HRCollUtil.isEmpty(rentryentity) && rentryentity.size() == 1 && HRCollUtil.isEmpty(aentryentity)) {
            for (DynamicObject entry : rentryentity) {
                String reson = entry.getString("rapptreasongroup.name");
                if (HRStringUtils.isNotEmpty(reson)) {
                    return reson;
                }
            }
        }
        // Returns "" rather than null when no single reason applies.
        return "";
    }
}
