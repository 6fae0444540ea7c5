/*
 * Builds the Word fill-in parameters for motion pre-bills. Only the template numbered "1120_S"
 * gets parameters; the two other hooks just log and return null. handleTpl pairs the caller's
 * selected entries with the bill's card rows and writes one selection paragraph per company,
 * listing org and position text. handlePersonParam then loads the nominated persons and fills
 * their details through handleInPersonInfo from employment, region, service-length and education
 * records. It appends nested company → position → person paragraphs, and handleDateParam adds
 * today's date last. All steps append to one shared result list, so the order of the calls fixes
 * the order of the parameters.
 */
package kd.sihc.soecadm.business.standartformimpl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sdk.sihc.soecadm.business.extpoint.IStandardFileExportExtPlugin;

/**
 * Holds no per-call state; the only static members are the logger and the digit table used by
 * numberToChinese.
 */
public class StandardFileExportExtSupport implements IStandardFileExportExtPlugin {
    private static final Log LOG = LogFactory.getLog(StandardFileExportExtSupport.class);

    @Override
    public List<WordDownParam> beforeDownloadWriteParam(DynamicObject mainData, List<String> keySets, DynamicObject wordTpl) {
        // Only primary keys are logged, so mainData and wordTpl must be non-null; nothing is built
        // and null is returned.
        LOG.info("StandardFileExportService.writeWordDownParam mainData = {},keySets = {},wordTpl = {}",mainData.getPkValue(),keySets,wordTpl.getPkValue());
        return null;
    }

    @Override
    public List<WordDownParam> beforeDownloadWriteParamForPre(String preActivityEntity, long preActivityBillId, DynamicObject cardData, List<String> keySets, DynamicObject wordTpl, List<Object> entryPkIds, String entryFieldName) {
        // Logs the previous-activity arguments (cardData and wordTpl by primary key) and returns
        // null without building any parameters.
        LOG.info("StandardFileExportService.writeWordDownParam preActivityEntity = {},preActivityBillId = {},cardData = {},keySets = {}, wordTpl = {},entryPkIds = {} , entryFieldName = {}",preActivityEntity,preActivityBillId,cardData.getPkValue(),keySets,wordTpl.getPkValue(),entryPkIds,entryFieldName);
        return null;
    }

    @Override
    public List<WordDownParam> writeWordDownParamForPreBill(DynamicObject mainData, List<String> keySets, DynamicObject wordTpl, Map<String, Object> param) {
        // The template's "number" field picks the handler; any other template number returns null.
        String wordTplNumber = wordTpl.getString("number");
        if("1120_S".equals(wordTplNumber)){
            return handleTpl(mainData,param,keySets);
        }
        return null;
    }

    /**
     * Needs param to hold "selectValues", a map from card entry to the person rows chosen for it.
     * Each matched card row feeds both the selection paragraphs built here and the person
     * paragraphs built in handlePersonParam. Both are driven by the same insertion-ordered company
     * grouping, so company order is identical in both parts.
     */
    private List<WordDownParam> handleTpl(DynamicObject montionPre,Map<String, Object> param,List<String> keySets) {
        List<WordDownParam> wordDownParams = Lists.newArrayListWithExpectedSize(keySets.size());
        // Unchecked cast; the key must be present because the map is walked once for every card
        // row below.
        Map<DynamicObject, List<DynamicObject>> selects = (Map<DynamicObject, List<DynamicObject>>)param.get("selectValues");
        //所有人员信息配置
        List<Map<String, Object>> infoList = Lists.newArrayListWithExpectedSize(16);
        List<Long> appRemPersonIds = Lists.newArrayListWithExpectedSize(16);
        // Card rows of the bill; their order decides paragraph order because every map built from
        // them below is insertion-ordered.
        DynamicObjectCollection motionpjcard = montionPre.getDynamicObjectCollection("soecadm_motionpjcard");
        Map<DynamicObject, List<DynamicObject>> selectValues = Maps.newLinkedHashMapWithExpectedSize(16);
        // For each card row, the first selection entry with the same id is kept. Selections with
        // no matching card row are dropped. The cost is card rows × selection entries.
        for (DynamicObject card : motionpjcard) {
            //卡片单据体Id
            long cardId = card.getLong("id");
            for (Map.Entry<DynamicObject, List<DynamicObject>> entry : selects.entrySet()) {
                // 获取选择值（returnValues）的单据体 id
                long entryId = entry.getKey().getLong("id");
                // 如果卡片单据体id和选择值的单据体id一致，那么添加选择值到 selectValues
                if(cardId == entryId){
                    selectValues.put(entry.getKey(),entry.getValue());
                    break;
                }
            }
        }
        //存当前所有单位数据信息
        Map<String,Map<String,List<String>>> companyMap = Maps.newLinkedHashMapWithExpectedSize(16);
        // Sentence ending shared by every company paragraph; it is decided only after all cards
        // have been read.
        String value = "。";
        for (Map.Entry<DynamicObject, List<DynamicObject>> entry : selectValues.entrySet()) {
            //单人的岗位信息合集
            Map<String, Object> motionPjCardMap = Maps.newHashMapWithExpectedSize(16);
            //动议预卡片
            DynamicObject cadre = entry.getKey();
            //干部集合
            List<DynamicObject> personEntry = entry.getValue();
            //岗位方式
            String motiontypemode = cadre.getString("motiontypemode");
            String position = "";
            // Mode "0" reads stposition, "1" position, "2" job and "3" cadrecategory. Any other
            // mode leaves the string empty and falls through to the position fallback below.
            if(motiontypemode.equals("0")){

                position = cadre.getString("stposition.name");
            }else if(motiontypemode.equals("1")){
                position = cadre.getString("position.name");
            }else if(motiontypemode.equals("2")){

                position = cadre.getString("job.name");
            }else if(motiontypemode.equals("3")){

                position = cadre.getString("cadrecategory.name");
            }
            // An empty name from the chosen field also falls back to position.name.
            if(HRStringUtils.isEmpty(position)){
                position = cadre.getString("position.name");
            }

                //岗位所属行政组织
            String adminOrgName = cadre.getString("adminorg.name");
            // Missing org or company names become "" so that they group under one key and
            // concatenate without extra text.
            if(HRStringUtils.isEmpty(adminOrgName)){
                adminOrgName = "";
            }
            String companyName = cadre.getString("company.name");
            if(HRStringUtils.isEmpty(companyName)){
                companyName = "";
            }
            // Example: two cards at company A, org X, positions P1 and P2 give {A: {X: [P1, P2]}}.
            // The put calls store the same objects again.
            if(companyMap.containsKey(companyName)){
                Map<String, List<String>> adminOrgMap = companyMap.get(companyName);
                if(adminOrgMap.containsKey(adminOrgName)){
                    List<String> positionList = adminOrgMap.get(adminOrgName);
                    positionList.add(position);
                    adminOrgMap.put(adminOrgName,positionList);
                }else {
                    List<String> positionList = Lists.newArrayListWithExpectedSize(16);
                    positionList.add(position);
                    adminOrgMap.put(adminOrgName,positionList);
                }
                companyMap.put(companyName,adminOrgMap);
            }else {
                Map<String, List<String>> adminOrgMap = Maps.newLinkedHashMapWithExpectedSize(16);
                List<String> positionList = Lists.newArrayListWithExpectedSize(16);
                positionList.add(position);
                adminOrgMap.put(adminOrgName,positionList);
                companyMap.put(companyName,adminOrgMap);
            }
            //将岗位和所属单位添加到map中
            motionPjCardMap.put("position", position);
            motionPjCardMap.put("adminorg", adminOrgName);
            motionPjCardMap.put("company", companyName);

            //当前卡片的人员，有多个
            motionPjCardMap.put("personEntry", personEntry);
            // Nominee ids are gathered for every card so handlePersonParam can load them in one
            // query; the same id can appear under several cards.
            List<Long> selectPersonIds = personEntry.stream().map(person -> person.getLong("appremperson.id")).collect(Collectors.toList());
            appRemPersonIds.addAll(selectPersonIds);
            motionPjCardMap.put("selectPersonIds",selectPersonIds);
            infoList.add(motionPjCardMap);
            // Once any card has a mode other than "3", the ending becomes "的干部。" and never
            // reverts. If every card is mode "3", or there are no cards, it stays "。".
            if(!HRStringUtils.equals("3",motiontypemode)){
                 value = "的干部。";
            }
        }
        //封装每个单位信息
        for (Map.Entry<String,Map<String,List<String>>> companyEntry:companyMap.entrySet()) {
            StringBuilder positionSB = new StringBuilder();
            //公司名称
            String company = companyEntry.getKey();
                positionSB.append(company);
            //当前的行政组织
            Map<String, List<String>> adminorgMap = companyEntry.getValue();
            for (Map.Entry<String,List<String>> adminOrgEntry : adminorgMap.entrySet()) {
                String adminOrg = adminOrgEntry.getKey();
                positionSB.append(adminOrg);
                List<String> positionList = adminOrgEntry.getValue();
                String positionJoin = String.join("、",positionList.toArray(new String[0]));
                positionSB.append(positionJoin).append("，");
            }
            // Drops the comma left after the last org group.
            String content = HRStringUtils.substringBeforeLast(positionSB.toString(), "，");
            WordDownParam wordDownParam = new WordDownParam();
            // Type "4" parameter carrying a child list rather than a value; its only child is the
            // selection text.
            wordDownParam.setKey("选拔段落");
            wordDownParam.setType("4");
            // keySets.size() only sizes the list; keySets is not otherwise read here.
            List<WordDownParam> childWordDownParams = Lists.newArrayListWithExpectedSize(keySets.size());
            WordDownParam contentParam = new WordDownParam();
            contentParam.setKey("选拔内容");
            // 需要的后缀，例如 "。"

            contentParam.setValue(content + value);
            contentParam.setFontFamily("楷体_GB2312");
            contentParam.setFontSize(12);
            childWordDownParams.add(contentParam);
            wordDownParam.setWordDownParams(childWordDownParams);
            wordDownParams.add(wordDownParam);
        }

        //处理人员信息参数-----人员信息内容+人员职务内容拼接
        handlePersonParam(wordDownParams,appRemPersonIds,infoList);
        //处理时间参数
        handleDateParam(wordDownParams);
        return wordDownParams;
    }

    /**
     * Loads every nominee once, builds per-person text fields keyed by nominee id, and enriches
     * them in place through handleInPersonInfo. It then walks the card records grouped by company,
     * adding one company paragraph that holds position paragraphs, which in turn hold person
     * paragraphs.
     */
    private void handlePersonParam(List<WordDownParam> wordDownParams, List<Long> appRemPersonIds, List<Map<String, Object>> infoList) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecs_appremperson");
        // A single "in" query covers all selected nominee ids; repeated ids load one record.
        QFilter idFilter = new QFilter("id","in",appRemPersonIds);
        DynamicObject[] appRemPersons = serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter});
        //key为提名人员id,value为人员信息
        Map<Long, Map<String, String>> personInfoMap = Arrays.stream(appRemPersons).collect(Collectors.toMap(person -> person.getLong("id"),person ->{
            Map<String,String> result = Maps.newHashMapWithExpectedSize(16);
            Date birthyear1 = person.getDate("birthyear");
            if(birthyear1 != null){
                // Birth date is reduced to the year, for example a 1980 date becomes "1980年".
                String birthyear = HRDateTimeUtils.format(birthyear1,"yyyy年");
                result.put("birthyear",birthyear);
            }
            String nation1 = person.getString("nation.name");
            if(HRStringUtils.isNotEmpty(nation1)){
                String nation = nation1; // 民族
                result.put("nation",nation);
            }
            String higedu1 = person.getString("higedu.name");
            if(HRStringUtils.isNotEmpty(higedu1)){
                String higedu = higedu1;// 学历
                result.put("higedu",higedu);
            }
            String name = person.getString("name"); // 姓名
            result.put("name",name);
            return result;
        }));

        // Adds company, adminorg, startdate, nativeplace, joinpartydate, joinworktime, degree,
        // graduateschool and major to these same maps, and can replace higedu.
        handleInPersonInfo(appRemPersons,personInfoMap);
        // 转换数据结构
        Map<String, List<Map<String, Object>>> companyMaps = infoList.stream().collect(Collectors.groupingBy(info -> (String) info.get("company")));
        Map<String, List<Map<String, Object>>> companyMap = Maps.newLinkedHashMapWithExpectedSize(16);
        for (Map<String, Object> info : infoList) {
            String company = (String) info.get("company");
            if(companyMap.containsKey(company)){
                continue;
            }else {
                List<Map<String, Object>> maps = companyMaps.get(company);
                companyMap.put(company,maps);
            }
        }

        // Company ordinal runs across all companies and is written in Chinese numerals, so the
        // first company gets "一" and the second "二".
        int companytag = 1;
        //处理每个公司
        for (Map.Entry<String,List<Map<String,Object>>> companyEntry:companyMap.entrySet()) {
            //当前公司名称
            String company = companyEntry.getKey();
            // Card records of this company in card order; each becomes one position paragraph.
            List<Map<String, Object>> value = companyEntry.getValue();
            WordDownParam wordDownParam = new WordDownParam();
            wordDownParam.setKey("单位段落内容");
            wordDownParam.setType("4");
            List<WordDownParam> companyWordParamList = Lists.newArrayListWithCapacity(16);
            //公司序号
            WordDownParam companyTagParam = new WordDownParam();
            companyTagParam.setType("1");
            companyTagParam.setKey("公司序号");
            String companyTagStr = numberToChinese(companytag++);
            companyTagParam.setValue(companyTagStr);
            companyTagParam.setFontSize(16);
            companyTagParam.setFontFamily("黑体");
            companyWordParamList.add(companyTagParam);
            //公司名称-不用台头
            WordDownParam companyNameParam = new WordDownParam();
            companyNameParam.setType("1");
            companyNameParam.setKey("公司");
            companyNameParam.setValue(company);
            companyNameParam.setFontSize(16);
            companyNameParam.setFontFamily("黑体");
            companyWordParamList.add(companyNameParam);

            // Position numbering restarts at 1 for every company and is set as an Integer value,
            // not text.
            int positionTag = 1;
            //按单位-》岗位-》岗位人员
            for (Map<String, Object> positionInfoMap : value) {
                WordDownParam positionParam = new WordDownParam();
                positionParam.setKey("岗位段落内容");
                positionParam.setType("4");
                List<WordDownParam> positionParamList = Lists.newArrayListWithCapacity(16);
                //岗位序号
                WordDownParam positionTagParam = new WordDownParam();
                positionTagParam.setKey("岗位序号");
                positionTagParam.setValue(positionTag++);
                positionTagParam.setType("1");
                positionTagParam.setFontFamily("仿宋_GB2312");
                positionTagParam.setFontSize(16);
                positionParamList.add(positionTagParam);
                WordDownParam positionNameParam = new WordDownParam();
                positionNameParam.setKey("岗位拼接");
                String positionName = "";
                //岗位+所属组织
                String adminorg = (String)positionInfoMap.get("adminorg");
                String position = (String)positionInfoMap.get("position");
                if(HRStringUtils.isNotEmpty(adminorg)){
                    positionName = company +adminorg+ position;
                }else {
                    positionName = company+ position;
                }
                positionNameParam.setValue(positionName);
                positionNameParam.setType("1");
                positionNameParam.setFontFamily("仿宋_GB2312");
                positionNameParam.setFontSize(16);
                positionParamList.add(positionNameParam);
                // When a card has no selected persons, one person paragraph with an empty "人员信息"
                // value is added, so the position still gets a person block.
                List<Long> selectPersonIds = (List<Long>)positionInfoMap.get("selectPersonIds");
                // 构建人员名字字符串
                StringBuilder personNameBuilder = new StringBuilder();
                if(selectPersonIds.size() == 0){
                    WordDownParam personParams = new WordDownParam();
                    personParams.setKey("人员段落内容");
                    personParams.setType("4");
                    List<WordDownParam> personParamList = Lists.newArrayListWithExpectedSize(16);
                    WordDownParam personInfoParam = new WordDownParam();
                    personInfoParam.setKey("人员信息");
                    personInfoParam.setValue("");
                    personInfoParam.setType("1");
                    personParamList.add(personInfoParam);
                    personParams.setWordDownParams(personParamList);
                    positionParamList.add(personParams);
                }else {
                    for (Long selectPersonId : selectPersonIds) {
                        //人员段落信息
                        List<String> personInfoList = Lists.newArrayListWithCapacity(16);
                        // Every selected id must be among the loaded nominees, because the lookup
                        // result is read without a check.
                        Map<String, String> infoMap = personInfoMap.get(selectPersonId);
                        //提名人员所属单位
                        String personCompany = infoMap.get("company");
                        if(HRStringUtils.isNotEmpty(personCompany)){
                            personNameBuilder.append(personCompany);
                        }
                        String name = infoMap.get("name");
                        personNameBuilder.append(name).append("，");
                        WordDownParam personParams = new WordDownParam();
                        personParams.setKey("人员段落内容");
                        personParams.setType("4");
                        List<WordDownParam> personParamList = Lists.newArrayListWithExpectedSize(16);
                        //人名
                        personInfoList.add(name);
                        String birthyear = infoMap.get("birthyear");
                        if(HRStringUtils.isEmpty(birthyear)){
                            birthyear="";
                        }else {
                            birthyear =  birthyear + "出生";
                            personInfoList.add(birthyear);
                        }
                        String joinworktime = infoMap.get("joinworktime");
                        if(HRStringUtils.isEmpty(joinworktime)){
                            joinworktime="";
                        }else {
                            joinworktime =  joinworktime + "参加工作";
                            personInfoList.add(joinworktime);
                        }
                        String joinpartydate = infoMap.get("joinpartydate");
                        if(HRStringUtils.isEmpty(joinpartydate)){
                            joinpartydate="";
                        }else {
                            joinpartydate =  joinpartydate + "入党";
                            personInfoList.add(joinpartydate);
                        }
                        String nation = infoMap.get("nation");
                        if(HRStringUtils.isEmpty(nation)){
                            nation="";
                        }else {
                            personInfoList.add(nation);
                        }
                        String nativeplace = infoMap.get("nativeplace");
                        if(HRStringUtils.isEmpty(nativeplace)){
                            nativeplace="";
                        }else {
                            nativeplace =  "籍贯" + nativeplace;
                            personInfoList.add(nativeplace);
                        }
                        String higedu = infoMap.get("higedu");
                        if(HRStringUtils.isEmpty(higedu)){
                            higedu="";
                        }else {
                            personInfoList.add(higedu);
                        }
                        String degree = infoMap.get("degree");
                        if(HRStringUtils.isEmpty(degree)){
                            degree="";
                        }else {
                            personInfoList.add(degree);
                        }
                        String graduateschool = infoMap.get("graduateschool");
                        String major = infoMap.get("major");
                        if(HRStringUtils.isEmpty(graduateschool)){
                            graduateschool = "";
                        }
                        if(HRStringUtils.isEmpty(major)){
                            major = "";
                        }
                        // The school phrase appears when either school or major is present; with
                        // only a major M it reads "毕业于M专业".
                        if(HRStringUtils.isNotEmpty(graduateschool) || HRStringUtils.isNotEmpty(major)){
                            graduateschool = "毕业于" + graduateschool + major + "专业";
                            personInfoList.add(graduateschool);
                        }
                        String personInfo = String.join("，", personInfoList);
                        personInfo = personInfo + "。";
                        // Start date forms a second sentence after the period, for example
                        // "...。2015年03月任现职。".
                        String startdate = infoMap.get("startdate");
                        if(HRStringUtils.isEmpty(startdate)){
                            startdate="";
                        }else {
                            startdate =  startdate + "任现职。";
                        }
                        WordDownParam personInfoParam = new WordDownParam();
                        personInfoParam.setKey("人员信息");
                        personInfoParam.setValue(personInfo + startdate);
                        personInfoParam.setType("1");
                        personParamList.add(personInfoParam);
                        // Font is applied to the person's single child; the container gets the
                        // same font from the position-level loop below.
                        for (WordDownParam downParam : personParamList) {
                            downParam.setFontFamily("仿宋_GB2312");
                            downParam.setFontSize(16);
                        }
                        personParams.setWordDownParams(personParamList);
                        positionParamList.add(personParams);
                    }
                }

                //拼接名字
                WordDownParam nameParam = new WordDownParam();
                nameParam.setKey("人员职务拼接");
                //处理人员职务-为空给空，有数据添加句号
                String personStr = HRStringUtils.substringBeforeLast(personNameBuilder.toString(),"，");
                if(HRStringUtils.isEmpty(personStr)){
                    nameParam.setValue(personStr);
                }else {
                    nameParam.setValue(personStr + "。");
                }
                nameParam.setType("1");
                positionParamList.add(nameParam);
                // Overrides font on every child of the position, including tag, name, person
                // containers and the name line.
                for (WordDownParam downParam : positionParamList) {
                    downParam.setFontFamily("仿宋_GB2312");
                    downParam.setFontSize(16);
                }
                //设置岗位参数
                positionParam.setWordDownParams(positionParamList);
                companyWordParamList.add(positionParam);
                //处理完一个岗位
            }
            //处理完一个单位
            wordDownParam.setWordDownParams(companyWordParamList);
            wordDownParams.add(wordDownParam);
        }
    }

    /**
     * Maps internal nominees (non-zero employee.id) to their employee records and writes the found
     * values into personInfoMap, keyed by nominee id. The maps are changed in place, so
     * handlePersonParam sees the results without any return value. Two nominees with the same
     * employee would make toMap throw IllegalStateException.
     */
    private void handleInPersonInfo(DynamicObject[] appRemPersons, Map<Long, Map<String, String>> personInfoMap) {
        //内部组织的员工id
        Map<Long,Long> inPersonMap = Arrays.stream(appRemPersons).filter(appRemPerson->appRemPerson.getLong("employee.id")!=0L).collect(Collectors.toMap(appRemPerson->appRemPerson.getLong("employee.id"),appRemPerson->appRemPerson.getLong("id")));
        inPersonMap.keySet();
        // Employee ids reused by the employment, service-length and education filters.
        List<Long> employeeIds = Arrays.stream(appRemPersons).filter(appRemPerson->appRemPerson.getLong("employee.id")!=0L).map(appRemPerson->appRemPerson.getLong("employee.id")).collect(Collectors.toList());
        //员工
        QFilter employeeFilter = new QFilter("employee","in",employeeIds);
        // Only primary employment rows supply company, org and start date.
        QFilter isprimaryFilter = new QFilter("isprimary","=",true);
        //员工任职经历表
        HRBaseServiceHelper empposServiceHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
        // When one employee has several primary rows, the last one read replaces the earlier ones
        // in the map.
        DynamicObject[] empposRelDyns = empposServiceHelper.query("employee.id,adminorg.name,company.name,startdate",new QFilter[]{employeeFilter,isprimaryFilter});
        Map<Long,DynamicObject> empporrelMap = Maps.newHashMapWithExpectedSize(empposRelDyns.length);
        for (DynamicObject empposRelDyn : empposRelDyns) {
            long personId = empposRelDyn.getLong("employee.id");
            empporrelMap.put(personId,empposRelDyn);
        }
        // Each employment row is traced back to its nominee through inPersonMap, and that
        // nominee's map receives org, company and start date (as "yyyy年MM月").
        for (Map.Entry<Long,DynamicObject> empposEntry:empporrelMap.entrySet()) {
            Long personId = empposEntry.getKey();
            DynamicObject emppos = empposEntry.getValue();
            //提名人员id
            Long appRemPersonId = inPersonMap.get(personId);
            Map<String, String> personInfo = personInfoMap.get(appRemPersonId);
            if(emppos != null){
                //所属公司，所属行政组织，任现职时间
                if(personInfo == null){
                    personInfo = Maps.newHashMapWithExpectedSize(16);
                }
                String adminorg = emppos.getString("adminorg.name");
                String company = emppos.getString("company.name");
                Date startdate = emppos.getDate("startdate");
                personInfo.put("adminorg",adminorg);
                personInfo.put("company",company);
                personInfo.put("startdate",HRDateTimeUtils.format(startdate,"yyyy年MM月"));
            }
        }
        //员工地区信息
        HRBaseServiceHelper reginServiceHelper = new HRBaseServiceHelper("hrpi_perregion");
        // Region rows are read without a filter; the merge keeps the later row when an employee id
        // repeats, so this toMap cannot throw on duplicates.
        DynamicObject[] reginDyns = reginServiceHelper.load("employee.id, joinpartydate, nativeplace",new QFilter[]{});
        Map<Long, DynamicObject> reginMap = Arrays.stream(reginDyns).collect(Collectors.toMap(dyn -> dyn.getLong("employee.id"), dyn -> dyn,(k1,k2)-> k2));
        for (Map.Entry<Long,DynamicObject> reginEntry:reginMap.entrySet()) {
            Long personId = reginEntry.getKey();
            DynamicObject regin = reginEntry.getValue();
            //提名人员id
            Long appRemPersonId = inPersonMap.get(personId);
            Map<String,String> personInfo = personInfoMap.get(appRemPersonId);
            if(regin != null){
                if(personInfo == null){
                    personInfo = Maps.newHashMapWithExpectedSize(16);
                }
                String  nativeplace = regin.getString("nativeplace");
               Date joinpartydate = regin.getDate("joinpartydate");
                // Native place is stored even when blank; handlePersonParam skips it through its
                // isEmpty check.
                personInfo.put("nativeplace",nativeplace);
                if(joinpartydate != null){
                    personInfo.put("joinpartydate",HRDateTimeUtils.format(joinpartydate,"yyyy年MM月"));
                }
            }
        }
        //员工工龄信息
        HRBaseServiceHelper serlenServiceHelper = new HRBaseServiceHelper("hrpi_perserlen");
        // Service-length rows for the same employees; a repeated employee id makes this toMap
        // throw IllegalStateException.
        DynamicObject[] serlenDyns = serlenServiceHelper.query("joinworktime, employee.id",new QFilter[]{employeeFilter});
        Map<Long, DynamicObject> serlenMap = Arrays.stream(serlenDyns).collect(Collectors.toMap(dyn -> dyn.getLong("employee.id"), dyn -> dyn));
        for (Map.Entry<Long,DynamicObject> serlenEntry:serlenMap.entrySet()) {
            Long personId = serlenEntry.getKey();
            DynamicObject serlen = serlenEntry.getValue();
            //提名人员id
            Long appRemPersonId = inPersonMap.get(personId);
            Map<String, String> personInfo = personInfoMap.get(appRemPersonId);
            if(serlen != null){
                if(personInfo == null){
                    personInfo = Maps.newHashMapWithExpectedSize(16);
                }
                Date joinworktime = serlen.getDate("joinworktime");
                if(joinworktime != null){
                    // Work start is formatted as year and month, for example "2003年07月", and only
                    // when present.
                    String joinworktimeStr = HRDateTimeUtils.format(joinworktime,"yyyy年MM月");
                    personInfo.put("joinworktime", joinworktimeStr);
                }
            }
        }
        // Only rows marked as highest degree and with edunature 1010 are kept; a repeated employee
        // among them makes the toMap below throw.
        QFilter ishighestdegree = new QFilter("ishighestdegree","=",true);
        QFilter isfulltimeFilter = new QFilter("edunature","=",1010L);
        //员工教育经历，是全日制且是最高学历
        HRBaseServiceHelper eduServiceHelper = new HRBaseServiceHelper("hrpi_pereduexp");
        DynamicObject[] eduDyns = eduServiceHelper.query("graduateschool.name,major,degree.name,education.name,employee.id",new QFilter[]{employeeFilter,ishighestdegree,isfulltimeFilter});
        Map<Long, DynamicObject> eduMap = Arrays.stream(eduDyns).collect(Collectors.toMap(dyn -> dyn.getLong("employee.id"), dyn -> dyn));
        for (Map.Entry<Long,DynamicObject> eduEntry:eduMap.entrySet()) {
            Long personId = eduEntry.getKey();
            DynamicObject edu = eduEntry.getValue();
            //提名人员id
            Long appRemPersonId = inPersonMap.get(personId);
            Map<String, String> personInfo = personInfoMap.get(appRemPersonId);
            if(edu != null){
                // 获取毕业学校
                String graduateschool = edu.getString("graduateschool.name");
                //学历
                String education = edu.getString("education.name");
               //学位
                String degree  = edu.getString("degree.name");
                //专业
                String major = edu.getString("major");
                // Updates the nominee's map directly; higedu here replaces the education name
                // taken from the nominee record earlier.
                personInfo.put("graduateschool", graduateschool);
                personInfo.put("major", major);
                personInfo.put("degree", degree);
                personInfo.put("higedu", education);
            }
        }
    }
    //处理时间参数
    private void handleDateParam(List<WordDownParam> wordDownParams) {
        Date date = new Date();
        //date 转 yyyy年MM月dd日格式
        String dateString = HRDateTimeUtils.format(date,"yyyy年MM月dd日");
        WordDownParam wordDownParam = new WordDownParam();
        wordDownParam.setKey("当前日期");
        wordDownParam.setValue(dateString);
        wordDownParam.setType("1");
        wordDownParams.add(wordDownParam);
    }

    /**
     * Digit characters indexed by value 0–9, used by numberToChinese.
     */
    private static final String[] chineseNums = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /**
     * Recursive conversion to Chinese numerals, used for company ordinals. Examples: 7 → "七", 15 →
     * "十五", 20 → "二十", 105 → "一百零五", 1005 → "一千零五". For 12345, the part above ten thousand gives
     * "一万" and 2345 gives "二千三百四十五". A "零" is inserted only when the remainder skips the next
     * place.
     */
    public String numberToChinese(int number) {
        if (number < 0) {
            return "负" + numberToChinese(-number);
        } else if (number < 10) {
            return chineseNums[number];
        } else if (number < 20) {
            return "十" + (number % 10 == 0 ? "" : chineseNums[number % 10]);
        } else if (number < 100) {
            return chineseNums[number / 10] + "十" + (number % 10 == 0 ? "" : chineseNums[number % 10]);
        } else if (number < 1000) {
            return chineseNums[number / 100] + "百" + (number % 100 == 0 ? "" : (number % 100 < 10 ? "零" : "") + numberToChinese(number % 100));
        } else if (number < 10000) {
            return chineseNums[number / 1000] + "千" + (number % 1000 == 0 ? "" : (number % 1000 < 100 ? "零" : "") + numberToChinese(number % 1000));
        } else {
            return numberToChinese(number / 10000) + "万" + (number % 10000 == 0 ? "" : (number % 10000 < 1000 ? "零" : "") + numberToChinese(number % 10000));
        }
    }
}
