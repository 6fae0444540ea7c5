/*
 * Builds the list of key and value pairs that fills a Word print template for one appointment and
 * removal record. writeWordDownParam first loads the registration row named by the record's
 * appremregid. It then loads one row from each of several activity entities, filtered by that
 * registration with activitystatus not "0", and loads the workflow approval records for the
 * record's primary key. Next it walks the requested template keys in order and turns each Chinese
 * key into display text, using the private helpers to translate combo codes and to join a
 * conclusion with its free-text opinion. No state is kept between calls, and every query runs
 * again on each call.
 */
package kd.sihc.soecadm.business.domain.standardformtpl;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sdk.sihc.soecadm.business.internal.WorkFlowStatusEnum;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @Description 新任免审批表取值映射
 */
public class AppRemRecMapping {
    /**
     * Dot-separated date mask: four-digit year, then two-digit month and day. It is used for
     * meeting, inspection, publicity and talk dates.
     */
    private static final String DATE_MASK_YMD = "yyyy.MM.dd";
    /**
     * Chinese-character date mask, used only for the fill date and the approval time.
     */
    private static final String DATE_MASK_YMD_ZH = "yyyy年MM月dd日";

    private static final String CHI_COMMA = "，";
    /**
     * Full-width comma placed between the inspection date range and the location.
     */
    private static final Character CHAR_COMMA = '，';
    /**
     * 获取打印值
     */
    public List<WordDownParam> writeWordDownParam(DynamicObject mainData, List<String> keySets) {

        // The list is sized to the requested keys. It comes back empty, with no blank entries,
        // when mainData or its registration row is missing. Once both exist, every key yields
        // exactly one entry.
        List<WordDownParam> wordDownParams = Lists.newArrayListWithExpectedSize(keySets.size());
        if (HRObjectUtils.isEmpty(mainData)) {
            return wordDownParams;
        }
        // The registration supplies the person's name and the id that every activity query below
        // filters on. The "appremper" field lets the dotted path "appremper.name" be read later.
        DynamicObject appRemRegInfo = CommonRepository.selectByFilter("id, org, appremper", new QFilter("id", "=", mainData.getLong("appremregid")), "soecadm_appremreg");
        if (HRObjectUtils.isEmpty(appRemRegInfo)) {
            return wordDownParams;
        }
        // This filter is shared by all activity lookups below: rows of this registration whose
        // activitystatus is anything but "0".
        QFilter activityFilter = new QFilter("appremregid", "=", appRemRegInfo.getLong("id"));
        activityFilter.and(new QFilter("activitystatus", "!=", "0"));

        // Each lookup returns one row or an empty result. When a row is absent, every key that
        // depends on it keeps the default empty text and no error is raised.
        DynamicObject motionDy = CommonRepository.selectByFilter("meetingdate, motionconclusion, motionopinion", activityFilter, "soecadm_motion");
        DynamicObject demRecDy = CommonRepository.selectByFilter("talkpernum, talkrecnum, meetingpernum, meetingrecnum", activityFilter, "soecadm_demrec");
        DynamicObject invRecordDy = CommonRepository.selectByFilter("invstartdate, invenddate, invlocation, invmember", activityFilter, "soecadm_invrecord");
        DynamicObject reviewFileDy = CommonRepository.selectByFilter("conobs, versitexplan", activityFilter, "soecadm_reviewfile");
        DynamicObject personalRepDy = CommonRepository.selectByFilter("conobs, versitexplan", activityFilter, "soecadm_personalrep");
        DynamicObject solicitSupDy = CommonRepository.selectByFilter("conobs, versitexplan", activityFilter, "soecadm_solicitsup");
        DynamicObject complaintRepDy = CommonRepository.selectByFilter("conobs, versitexplan", activityFilter, "soecadm_complaintrep");
        // Reads the same entity as invRecordDy but asks for different fields. These feed only the
        // promotion-impact key.
        DynamicObject inverecordDy = CommonRepository.selectByFilter("cadpromotion, cadteamopinion", activityFilter, "soecadm_invrecord");
        DynamicObject discDeciDy = CommonRepository.selectByFilter("entryentity, meettime, duenum, actualnum, agreenum, disagreenum, deferrednum, decision",
                activityFilter, "soecadm_discdeci");
        DynamicObject pubPerDy = CommonRepository.selectByFilter("pubbatid, isrecfb, isinitinvest, investsit, notinvestrsn", activityFilter, "soecadm_pubper");
        DynamicObject convoDy = CommonRepository.selectByFilter("jconvoperson, convodate", activityFilter, "soecadm_convo");
        DynamicObject dispDy = CommonRepository.selectByFilter("activitystatus", activityFilter, "soecadm_waitdisp");

        // Approval history is keyed by the string form of mainData's primary key. Only one item is
        // picked from it, and that same item serves all five approval keys, so they always
        // describe the same approver.
        List<IApprovalRecordGroup> allApprovalRecord = WorkflowServiceHelper.getAllApprovalRecord(String.valueOf(mainData.getPkValue()));
        IApprovalRecordItem approvalRecordItem = getApprovalRecordItem(allApprovalRecord);
        // Output order follows keySets. A key that appears twice produces two entries, and the
        // lookups for it run twice.
        for (String key : keySets) {
            WordDownParam wordDownParam = new WordDownParam();
            // Any key that is unknown, or whose source row is missing, ends up with this empty
            // value.
            String showValue = "";
            switch (key) {
                case "人事管理组织":
                    // Loads the HR root organisation by id each time this key occurs. The value
                    // does not depend on mainData.
                    DynamicObject orgDy = HRBaseServiceHelper.create("bos_org").loadSingle(OrgServiceUtil.getHRRootOrgId());
                    showValue = orgDy.getString("name");
                    break;
                case "任免人员姓名":
                    showValue = appRemRegInfo.getString("appremper.name");
                    break;
                case "现任":
                    showValue = mainData.getString("cpositionname");
                    break;
                case "拟任":
                    showValue = mainData.getString("apositionname");
                    break;
                case "动议会议日期":
                    if (!HRObjectUtils.isEmpty(motionDy)) {
                        Date meetingDate = motionDy.getDate("meetingdate");
                        // A missing meeting date gives empty text and not a formatted null.
                        showValue = HRObjectUtils.isEmpty(meetingDate) ? "" : HRDateTimeUtils.format(meetingDate, DATE_MASK_YMD);
                    }
                    break;
                case "动议结论":
                    if (!HRObjectUtils.isEmpty(motionDy)) {
                        String motionConclusion = motionDy.getString("motionconclusion");
                        String option = motionDy.getString("motionopinion");
                        // Code "1" becomes the pass text and any other non-empty code the fail
                        // text, joined to the opinion with a full-width comma; see getJoinStrings.
                        showValue = getMotionConclusion(motionConclusion, option);
                    }
                    break;
                case "谈话推荐汇总":
                    if (!HRObjectUtils.isEmpty(demRecDy)) {
                        Object talkPerNum = demRecDy.get("talkpernum");
                        Object talkRecNum = demRecDy.get("talkrecnum");
                        // Picks one of three sentences. If both counts are present and non-zero,
                        // both are shown. If only the participant count is, only it is shown, and
                        // likewise for the recommend count alone. If both are zero or empty, the
                        // text stays empty. Example: talkpernum 12 and talkrecnum 0 take the
                        // second branch and give the "participants 12" sentence only.
                        if (!HRObjectUtils.isEmpty(talkPerNum) && !HRObjectUtils.isEmpty(talkRecNum) && 0 != (Integer) talkPerNum && 0 != (Integer) talkRecNum) {
                            showValue = String.format(ResManager.loadKDString("参与谈话推荐%s人，同意推荐%s人。", "AppRemRecPrintPlugin_0", "sihc-soecadm-formplugin", new Object[0]), talkPerNum, talkRecNum);
                        } else if (!HRObjectUtils.isEmpty(talkPerNum) && 0 != (Integer) talkPerNum) {
                            showValue = String.format(ResManager.loadKDString("参与谈话推荐%s人。", "AppRemRecPrintPlugin_5", "sihc-soecadm-formplugin", new Object[0]), talkPerNum);
                        } else if (!HRObjectUtils.isEmpty(talkRecNum) && 0 != (Integer) talkRecNum) {
                            showValue = String.format(ResManager.loadKDString("同意推荐%s人。", "AppRemRecPrintPlugin_6", "sihc-soecadm-formplugin", new Object[0]), talkRecNum);
                        }
                    }
                    break;
                case "会议推荐汇总":
                    if (!HRObjectUtils.isEmpty(demRecDy)) {
                        Object meetingPerNum = demRecDy.get("meetingpernum");
                        Object meetingRecNum = demRecDy.get("meetingrecnum");
                        // Same three-way choice as the talk counts, but for meeting participants
                        // and meeting recommendations, with their own resource keys.
                        if (!HRObjectUtils.isEmpty(meetingPerNum) && !HRObjectUtils.isEmpty(meetingRecNum) && 0 != (Integer) meetingPerNum && 0 != (Integer) meetingRecNum) {
                            showValue = String.format(ResManager.loadKDString("参与会议推荐%s人，同意推荐%s人。", "AppRemRecPrintPlugin_1", "sihc-soecadm-formplugin", new Object[0]), meetingPerNum, meetingRecNum);
                        } else if (!HRObjectUtils.isEmpty(meetingPerNum) && 0 != (Integer) meetingPerNum) {
                            showValue = String.format(ResManager.loadKDString("参与会议推荐%s人。", "AppRemRecPrintPlugin_7", "sihc-soecadm-formplugin", new Object[0]), meetingPerNum);
                        } else if (!HRObjectUtils.isEmpty(meetingRecNum) && 0 != (Integer) meetingRecNum) {
                            showValue = String.format(ResManager.loadKDString("同意推荐%s人。", "AppRemRecPrintPlugin_8", "sihc-soecadm-formplugin", new Object[0]), meetingRecNum);
                        }
                    }
                    break;
                case "考察时间地点":
                    if (!HRObjectUtils.isEmpty(invRecordDy)) {
                        Date invStartDate = invRecordDy.getDate("invstartdate");
                        Date invEndDate = invRecordDy.getDate("invenddate");
                        String invLocation = invRecordDy.getString("invlocation");

                        StringBuilder dateLocation = new StringBuilder();
                        // Both dates must be present to print a range. If either is null, the row
                        // is treated as having no dates and only the location, if any, is shown.
                        // With both dates and a location the text is start, hyphen, end,
                        // full-width comma, location. With no location the comma is left out.
                        if (invStartDate != null && invEndDate != null){
                            dateLocation.append(HRDateTimeUtils.format(invStartDate, DATE_MASK_YMD))
                                    .append('-')
                                    .append(HRDateTimeUtils.format(invEndDate,  DATE_MASK_YMD));

                            if (ObjectUtils.isNotEmpty(invLocation)){
                                dateLocation.append(CHAR_COMMA)
                                        .append(invLocation);
                            }
                        } else if (ObjectUtils.isNotEmpty(invLocation)){
                            dateLocation.append(invLocation);
                        }
                        showValue = dateLocation.toString();
                    }
                    break;
                case "考察组成员":
                    if (!HRObjectUtils.isEmpty(invRecordDy)) {
                        DynamicObjectCollection invmember = invRecordDy.getDynamicObjectCollection("invmember");
                        // Member names are joined by full-width semicolons; see getMultiplePerson.
                        showValue = getMultiplePerson(invmember);
                    }
                    break;
                case "干部人事档案审核意见":
                    if (!HRObjectUtils.isEmpty(reviewFileDy)) {
                        String conobsStr = reviewFileDy.getString("conobs");
                        String versitexplanStr = reviewFileDy.getString("versitexplan");
                        // The same conobs and versitexplan pair is read from four entities. All
                        // four go through getReviewFileText, so they share one code mapping.
                        showValue = getReviewFileText(conobsStr, versitexplanStr);
                    }
                    break;
                case "个人有关事项报告核查意见":
                    if (!HRObjectUtils.isEmpty(personalRepDy)) {
                        String conobsStr = personalRepDy.getString("conobs");
                        String versitexplanStr = personalRepDy.getString("versitexplan");
                        showValue = getReviewFileText(conobsStr, versitexplanStr);
                    }
                    break;
                case "征求纪检监察机关意见":
                    if (!HRObjectUtils.isEmpty(solicitSupDy)) {
                        String conobsStr = solicitSupDy.getString("conobs");
                        String versitexplanStr = solicitSupDy.getString("versitexplan");
                        showValue = getReviewFileText(conobsStr, versitexplanStr);
                    }
                    break;
                case "信访举报核查意见":
                    if (!HRObjectUtils.isEmpty(complaintRepDy)) {
                        String conobsStr = complaintRepDy.getString("conobs");
                        String versitexplanStr = complaintRepDy.getString("versitexplan");
                        showValue = getReviewFileText(conobsStr, versitexplanStr);
                    }
                    break;
                case "影响提拔使用情形":
                    if (!HRObjectUtils.isEmpty(inverecordDy)) {
                        String conobsStr = inverecordDy.getString("cadpromotion");
                        String versitexplanStr = inverecordDy.getString("cadteamopinion");
                        // Unlike the four keys above, the code "1" here maps to the yes text
                        // through getCadproMotionText.
                        showValue = getCadproMotionText(conobsStr, versitexplanStr);
                    }
                    break;
                case "会议开始时间":
                    if (!HRObjectUtils.isEmpty(discDeciDy)) {
                        DynamicObjectCollection discEntity = discDeciDy.getDynamicObjectCollection("entryentity");
                        if (!CollectionUtils.isEmpty(discEntity)) {
                            // Only the first entry row of the discussion decision is used, here
                            // and for the vote counts and the decision. Any further rows are
                            // ignored.
                            Date meetingDate = discEntity.get(0).getDate("meettime");
                            showValue = HRObjectUtils.isEmpty(meetingDate) ? "" : HRDateTimeUtils.format(meetingDate, DATE_MASK_YMD);
                        }
                    }
                    break;
                case "应到人数":
                    // The five count keys share getDiscDesiNum. Each re-reads the first entry row
                    // and returns empty text when the decision row or its entries are missing.
                    showValue = getDiscDesiNum(discDeciDy, "duenum");
                    break;
                case "实到人数":
                    showValue = getDiscDesiNum(discDeciDy, "actualnum");
                    break;
                case "同意人数":
                    showValue = getDiscDesiNum(discDeciDy, "agreenum");
                    break;
                case "不同意人数":
                    showValue = getDiscDesiNum(discDeciDy, "disagreenum");
                    break;
                case "弃权人数":
                    showValue = getDiscDesiNum(discDeciDy, "deferrednum");
                    break;
                case "会议决议":
                    if (!HRObjectUtils.isEmpty(discDeciDy)) {
                        DynamicObjectCollection discEntity = discDeciDy.getDynamicObjectCollection("entryentity");
                        if (!CollectionUtils.isEmpty(discEntity)) {
                            // The decision code is translated by getDesiDecConclusion into pass,
                            // fail or deferral text.
                            showValue = getDesiDecConclusion(discEntity.get(0).getString("decision"));
                        }
                    }
                    break;
                case "任职前公示时间及方式":
                    if (!HRObjectUtils.isEmpty(pubPerDy)) {
                        // The publicity period and mode live on the batch referenced by pubbatid,
                        // so a second query runs each time this key is met.
                        DynamicObject pubBatDy = CommonRepository.selectByFilter("pubstartdate, pubenddate, pubmode", new QFilter("id", "=", pubPerDy.getLong("pubbatid")), "soecadm_pubbat");
                        if (!HRObjectUtils.isEmpty(pubBatDy)) {
                            Date pubStartDate = pubBatDy.getDate("pubstartdate");
                            Date pubEndDate = pubBatDy.getDate("pubenddate");
                            String pubStartDateFormat = pubStartDate == null ? "" : HRDateTimeUtils.format(pubStartDate, DATE_MASK_YMD);
                            String pubEndDateFormat = pubEndDate == null ? "" : HRDateTimeUtils.format(pubEndDate, DATE_MASK_YMD);
                            String pubMode = pubBatDy.getString("pubmode");
                            // A range is printed only when both formatted dates are non-empty.
                            // Otherwise the text is the mode exactly as read, with no dates.
                            if (ObjectUtils.isNotEmpty(pubStartDateFormat) && ObjectUtils.isNotEmpty(pubEndDateFormat)) {
                                if (ObjectUtils.isNotEmpty(pubMode)) {
                                    showValue = pubStartDateFormat + "-" + pubEndDateFormat + "，" + pubMode;
                                } else {
                                    showValue = pubStartDateFormat + "-" + pubEndDateFormat;
                                }
                            } else {
                                showValue = pubMode;
                            }
                        }
                    }
                    break;
                case "是否收到相关反馈":
                    if (!HRObjectUtils.isEmpty(pubPerDy)) {
                        // The received-feedback combo code "1" becomes yes and any other non-empty
                        // code no.
                        showValue = getComboText(pubPerDy.getString("isrecfb"));
                    }
                    break;
                case "是否启动调查及调查情况":
                    // getInvestsit does its own null check on pubPerDy, so there is no guard here.
                    showValue = getInvestsit(pubPerDy);
                    break;
                case "任前谈话时间及谈话人":
                    if (!HRObjectUtils.isEmpty(convoDy)) {
                        Date convoDate = convoDy.getDate("convodate");
                        String dateVal = convoDate == null ? "" : HRDateTimeUtils.format(convoDate, DATE_MASK_YMD);
                        // With no talker the text is just the date, which may be empty. Otherwise
                        // the date, a full-width comma, the localised "talker:" label and the
                        // talker text follow each other. The date part can be empty while the
                        // comma is still added.
                        showValue = HRStringUtils.isEmpty(convoDy.getString("jconvoperson")) ? dateVal : dateVal + "，"
                                + ResManager.loadKDString("谈话人：", "AppRemRecPrintPlugin_2", "sihc-soecadm-formplugin", new Object[0]) + convoDy.getString("jconvoperson");
                    }
                    break;
                case "发文文号":
                    if (!HRObjectUtils.isEmpty(dispDy)) {
                        // The dispatch batch is looked up only when a waitdisp row exists. It is
                        // matched through its dispbatchapprem entries on the registration id, and
                        // its batch number is taken.
                        DynamicObject dispbatch = CommonRepository.selectByFilter("dispbatchnumber", new QFilter("dispbatchapprem.appremregid", "=", appRemRegInfo.getLong("id")), "soecadm_dispbatch");
                        if (!HRObjectUtils.isEmpty(dispbatch)) {
                            showValue = dispbatch.getString("dispbatchnumber");
                        }
                    }
                    break;
                case "其他有关情况纪实":
                    showValue = mainData.getString("othconrec");
                    break;
                case "填表人":
                    DynamicObjectCollection preparers = mainData.getDynamicObjectCollection("preparer");
                    // Preparers are a multi-select collection on mainData and use the same
                    // semicolon joining as the inspection members.
                    showValue = getMultiplePerson(preparers);
                    break;
                case "填表日期":
                    if (ObjectUtils.isNotEmpty(mainData.getDate("filldate"))) {
                        showValue = HRDateTimeUtils.format(mainData.getDate("filldate"), DATE_MASK_YMD_ZH);
                    }
                    break;
                case "审批节点名称":
                    // When no processed approval item exists, a localised default node name is
                    // shown in place of an empty value.
                    showValue = Objects.isNull(approvalRecordItem) ? ResManager.loadKDString("一级审批意见", "AppRemRecPrintPlugin_4", "sihc-soecadm-formplugin", new Object[0]) : approvalRecordItem.getActivityName();
                    break;
                case "审批结果":
                    // The result text is trimmed; no item gives empty text.
                    showValue = HRStringUtils.trim(Objects.isNull(approvalRecordItem) ? "" : approvalRecordItem.getResult());
                    break;
                case "审批意见":
                    showValue = Objects.isNull(approvalRecordItem) ? "" : approvalRecordItem.getMessage();
                    break;
                case "审批人":
                    String assignee = Objects.isNull(approvalRecordItem) ? "" : approvalRecordItem.getAssignee();
                    // Keeps only the part of the assignee string before its last "|". For example
                    // "A|B" gives "A".
                    showValue = HRStringUtils.substringBeforeLast(assignee, "|");
                    break;
                case "审批时间":
                    if (!Objects.isNull(approvalRecordItem)) {
                        Long formatTime = approvalRecordItem.getFormatTime();
                        // A format time of 0 counts as having no time, so the text stays empty and
                        // the epoch is never printed.
                        Date recordTime = formatTime.equals(0L) ? null : HRDateTimeUtils.convertDate(formatTime);
                        showValue = ObjectUtils.isEmpty(recordTime) ? "" : HRDateTimeUtils.format(recordTime, DATE_MASK_YMD_ZH);
                    }
                    break;
                default:
                    break;
            }
            // Every entry gets type "1", whatever its key.
            wordDownParam.setValue(showValue);
            wordDownParam.setKey(key);
            wordDownParam.setType("1");
            wordDownParams.add(wordDownParam);
        }
        return wordDownParams;
    }

    /**
     * 获取审批记录中首个已处理的记录（可能有多个审批人，只取一个）
     */
    private IApprovalRecordItem getApprovalRecordItem(List<IApprovalRecordGroup> allApprovalRecord) {
        // Walks the groups in order and skips those whose decision type is SUBMIT or WAIT. It
        // returns the first child of the first remaining group that has children, so when several
        // approvers share a node only the first is used. Returns null when nothing qualifies or
        // the list is empty.
        if (!CollectionUtils.isEmpty(allApprovalRecord)) {
            for (IApprovalRecordGroup approvalRecord : allApprovalRecord) {
                // 跳过发起人记录和待审批记录
                if (!WorkFlowStatusEnum.SUBMIT.getType().equals(approvalRecord.getGroupDecisionType()) && !WorkFlowStatusEnum.WAIT.getType().equals(approvalRecord.getGroupDecisionType())) {
                    List<IApprovalRecordItem> children = approvalRecord.getChildren();
                    if (!CollectionUtils.isEmpty(children)) {
                        return children.get(0);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 动议结论
     */
    private String getMotionConclusion(String conclusion, String option) {
        // Only the code "1" maps to pass. Any other non-empty code, whatever it is, maps to fail.
        // An empty code leaves the conclusion empty, so only the opinion can appear.
        String passStr = ResManager.loadKDString("通过", "AppRemRecMapping_0", "sihc-soecadm-formplugin", new Object[0]);
        String unPassStr = ResManager.loadKDString("不通过", "AppRemRecMapping_1", "sihc-soecadm-formplugin", new Object[0]);

        String conclusionStr = "";
        if (!HRStringUtils.isEmpty(conclusion)) {
            conclusionStr = "1".equals(conclusion) ? passStr : unPassStr;
        }

        return getJoinStrings(conclusionStr, option);
    }

    /**
     * Translates a decision code with no opinion attached. "1" gives pass, "2" gives fail, and any
     * other non-empty code gives the deferral text. Null or empty gives empty text.
     */
    private String getDesiDecConclusion(String decision) {
        String passStr = ResManager.loadKDString("通过", "AppRemRecMapping_0", "sihc-soecadm-formplugin", new Object[0]);
        String unPassStr = ResManager.loadKDString("不通过", "AppRemRecMapping_1", "sihc-soecadm-formplugin", new Object[0]);
        String waitPassStr = ResManager.loadKDString("缓议", "AppRemRecMapping_6", "sihc-soecadm-formplugin", new Object[0]);

        String decisionStr = "";
        if (!HRStringUtils.isEmpty(decision)) {
            decisionStr = "1".equals(decision) ? passStr : "2".equals(decision) ? unPassStr : waitPassStr;
        }

        return decisionStr;
    }

    /**
     * 干部人事档案审核意见
     */
    private String getReviewFileText(String conclusion, String option) {
        String passStr = ResManager.loadKDString("不影响任免", "AppRemRecMapping_2", "sihc-soecadm-formplugin", new Object[0]);
        String unPassStr = ResManager.loadKDString("影响任免", "AppRemRecMapping_3", "sihc-soecadm-formplugin", new Object[0]);

        String conclusionStr = "";
        if (!HRStringUtils.isEmpty(conclusion)) {
            conclusionStr = "A".equals(conclusion) ? passStr : unPassStr;
        }

        return getJoinStrings(conclusionStr, option);
    }

    /**
     * 影响提拔使用情形
     */
    private String getCadproMotionText(String conclusion, String option) {
        String passStr = ResManager.loadKDString("是", "AppRemRecMapping_4", "sihc-soecadm-formplugin", new Object[0]);
        String unPassStr = ResManager.loadKDString("否", "AppRemRecMapping_5", "sihc-soecadm-formplugin", new Object[0]);

        String conclusionStr = "";
        if (!HRStringUtils.isEmpty(conclusion)) {
            conclusionStr = "1".equals(conclusion) ? passStr : unPassStr;
        }

        return getJoinStrings(conclusionStr, option);
    }

    /**
     * 下拉框值翻译
     */
    private String getComboText(String comboStr) {
        String passStr = ResManager.loadKDString("是", "AppRemRecMapping_4", "sihc-soecadm-formplugin", new Object[0]);
        String unPassStr = ResManager.loadKDString("否", "AppRemRecMapping_5", "sihc-soecadm-formplugin", new Object[0]);

        String conclusionStr = "";
        if (!HRStringUtils.isEmpty(comboStr)) {
            conclusionStr = "1".equals(comboStr) ? passStr : unPassStr;
        }
        return conclusionStr;
    }

    /**
     * Joins two optional parts with a full-width comma, and only when both are non-empty.
     * Examples: ("pass", "ok") gives "pass，ok", ("pass", "") gives "pass", and ("", "") gives "".
     */
    private String getJoinStrings(String firstStr, String secondStr) {
        if (HRStringUtils.isEmpty(firstStr) && HRStringUtils.isEmpty(secondStr)) {
            return "";
        } else if (!HRStringUtils.isEmpty(firstStr) && HRStringUtils.isEmpty(secondStr)) {
            return firstStr;
        } else if (HRStringUtils.isEmpty(firstStr) && !HRStringUtils.isEmpty(secondStr)) {
            return secondStr;
        } else {
            return firstStr + "，" + secondStr;
        }
    }

    /**
     * 获取多个人员姓名
     */
    private String getMultiplePerson(DynamicObjectCollection dynamicObjectCollection) {
        // An empty or null collection gives empty text. Otherwise each row's fbasedataid name is
        // appended, with a full-width semicolon between names and none after the last. Three rows
        // a, b and c give "a；b；c".
        if (ObjectUtils.isEmpty(dynamicObjectCollection)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < dynamicObjectCollection.size(); i++) {
            stringBuilder.append(((DynamicObject) dynamicObjectCollection.get(i)).getDynamicObject("fbasedataid").getString("name"));
            if (i != dynamicObjectCollection.size() - 1) {
                stringBuilder.append('；');
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Reads fieldKey from the first decision entry row and turns it to text with String.valueOf.
     * Empty text is returned when the decision row, its entries or the value are empty.
     */
    private String getDiscDesiNum(DynamicObject discDeciDy, String fieldKey) {
        if (HRObjectUtils.isEmpty(discDeciDy)) {
            return "";
        }
        DynamicObjectCollection discEntity = discDeciDy.getDynamicObjectCollection("entryentity");
        if (!CollectionUtils.isEmpty(discEntity)) {
            Object fieldValue = discEntity.get(0).get(fieldKey);
            return HRObjectUtils.isEmpty(fieldValue) ? "" : String.valueOf(fieldValue);
        }
        return "";
    }

    /**
     * 获取是否启动调查及调查情况
     */
    private String getInvestsit(DynamicObject pubPerDy) {
        // A missing publicity row or an empty isinitinvest code gives empty text, so neither a
        // yes/no nor a reason is printed.
        if (Objects.isNull(pubPerDy) || HRStringUtils.isEmpty(pubPerDy.getString("isinitinvest"))) {
            return "";
        }

        String isInitinvest = pubPerDy.getString("isinitinvest");
        String isInitinvestStr = getComboText(isInitinvest);
        // With "1", yes is joined with the investigation situation. With any other code, no is
        // joined with the reason for not investigating. Either side may be empty; see
        // getJoinStrings.
        if ("1".equals(isInitinvest)) {
            return getJoinStrings(isInitinvestStr, pubPerDy.getString("investsit"));
        } else {
            return getJoinStrings(isInitinvestStr, pubPerDy.getString("notinvestrsn"));
        }
    }

}
