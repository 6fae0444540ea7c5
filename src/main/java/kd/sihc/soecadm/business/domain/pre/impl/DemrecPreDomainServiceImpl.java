/*
 * Fills a soecadm_demrec record from a demrec pre-record for the same person, matched on appremper
 * id, saves it, then moves attachments on a background task. solver works on a freshly loaded
 * copy, marks it active and copies most fields only when a result row with a real conclusion
 * exists; it appends attachments. solverRec writes into the passed object, copies meeting fields
 * unconditionally, and replaces existing attachments. getAttachments and addSubAttachments collect
 * talk sub-entry attachments, limited to the positions, jobs or cadre categories listed in the
 * person's appointment/removal registration.
 */
package kd.sihc.soecadm.business.domain.pre.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.domain.repository.common.CommonRepository;
import kd.sihc.soebs.business.thread.SIHCThreadExecutor;
import kd.sihc.soebs.business.thread.SIHCUnifiedTaskTypeEnum;
import kd.sihc.soecadm.business.domain.pre.PreDomainService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;

public class DemrecPreDomainServiceImpl extends PreDomainService {
    @Override
    public void solver(DynamicObject decRecObj, DynamicObject preDemRec) {
        // Reloads the record by id, so changes and the update apply to the stored record, not to
        // decRecObj. activitystatus is set to "1" whether or not a conclusion is found.
        DynamicObject selDemRecObj = CommonRepository.selectById(decRecObj.getLong("id"), "soecadm_demrec");
        selDemRecObj.set("activitystatus", "1");

        // Takes the first result sub-entry, across all soecadm_recrescard rows, that belongs to
        // the same person and whose conclusion is not "0". isPass is true only when such a row
        // exists.
        DynamicObject rRecSub = preDemRec.getDynamicObjectCollection("soecadm_recrescard").stream()
                .flatMap(recRes -> recRes.getDynamicObjectCollection("rrecsubentry").stream())
                .filter(rRecSubEntry -> rRecSubEntry.getLong("rappremperson.id") == selDemRecObj.getLong("appremper.id") && !"0".equals(rRecSubEntry.getString("conclusion"))).findFirst().orElse(null);

        boolean isPass = Objects.nonNull(rRecSub);

        if (isPass) {
            selDemRecObj.set("demrectypemeet", preDemRec.get("demrectypemeet"));
            selDemRecObj.set("demrectypetalk", preDemRec.get("demrectypetalk"));
            selDemRecObj.set("conclusion", rRecSub.get("conclusion"));
            selDemRecObj.set("opinion", rRecSub.get("opinion"));
        }

        // Meeting details are copied only when the person passed and the pre-record has a
        // meetingpernum.
        if (isPass && Objects.nonNull(preDemRec.get("meetingpernum"))) {
            selDemRecObj.set("meetingtheme", preDemRec.get("meetingtheme"));
            selDemRecObj.set("meetingdate", preDemRec.get("meetingdate"));
            selDemRecObj.set("meetinglocation", preDemRec.get("meetinglocation"));
            selDemRecObj.set("meetingpernum", preDemRec.get("meetingpernum"));
            DynamicObject meetSub = preDemRec.getDynamicObjectCollection("soecadm_meetrecpjcard").stream()
                    .flatMap(meet -> meet.getDynamicObjectCollection("mrecsubentry").stream())
                    .filter(meetSubEntry -> meetSubEntry.getLong("mappremperson.id") == selDemRecObj.getLong("appremper.id")).findFirst().orElse(null);
            if (Objects.nonNull(meetSub)) {
                selDemRecObj.set("meetingrecnum", meetSub.get("meetingrecnum"));
                selDemRecObj.set("meetingrecper", meetSub.get("meetingrecper"));
            }

        }

        // Read on the calling thread, before the background task, from the pre-record's meeting
        // panel.
        List<Map<String, Object>> attachmentList = AttachmentServiceHelper.getAttachments("soecadm_demrecpre", preDemRec.getLong("id"), "meetingattachmentpanel");
        DynamicObject trecSub = preDemRec.getDynamicObjectCollection("soecadm_talkrecpjcard").stream()
                .flatMap(talk -> talk.getDynamicObjectCollection("trecsubentry").stream())
                .filter(trecSubEntry -> trecSubEntry.getLong("tappremperson.id") == selDemRecObj.getLong("appremper.id")).findFirst().orElse(null);

        List<Map<String, Object>> subAttachmentList = null;

        // Talk details need three things: a talk row for this person, a passing result and a
        // non-null talkpernum.
        if (Objects.nonNull(trecSub) && isPass && Objects.nonNull(trecSub.get("talkpernum"))) {
            selDemRecObj.set("talkpernum", trecSub.get("talkpernum"));
            selDemRecObj.set("talkrecnum", trecSub.get("talkrecnum"));
            selDemRecObj.set("talkrecper", trecSub.get("talkrecper"));
        }
        // Collected whether or not the person passed. The result may be null, and
        // transferAttachHandle skips null lists.
        subAttachmentList = getAttachments(decRecObj, preDemRec);
        // Saved before the task is queued. The lambda needs an effectively final copy of the list.
        CommonRepository.update(selDemRecObj, "soecadm_demrec");
        List<Map<String, Object>> finalSubAttachmentList = subAttachmentList;
        SIHCThreadExecutor.execute(() -> {
            // Appends attachments without removing those already on the record.
            transferAttachHandle("soecadm_demrec", selDemRecObj.getLong("id"), "meetingattachmentpanel", finalSubAttachmentList, attachmentList);
        }, SIHCUnifiedTaskTypeEnum.SOECADM_ATTACHMENT_DEMREC);

    }

    /**
     * Unlike solver, this leaves activitystatus untouched. Meeting fields and both demrectype
     * fields are overwritten even when no passing result exists, so they may be set to null. Talk
     * fields are copied whenever a talk row for the person exists.
     */
    @Override
    public void solverRec(DynamicObject decRecObj, DynamicObject preDemRec) {
        DynamicObject rRecSub = preDemRec.getDynamicObjectCollection("soecadm_recrescard").stream()
                .flatMap(recRes -> recRes.getDynamicObjectCollection("rrecsubentry").stream())
                .filter(rRecSubEntry -> rRecSubEntry.getLong("rappremperson.id") == decRecObj.getLong("appremper.id") && !"0".equals(rRecSubEntry.getString("conclusion"))).findFirst().orElse(null);
        boolean isPass = Objects.nonNull(rRecSub);
        if (isPass) {
            decRecObj.set("conclusion", rRecSub.get("conclusion"));
            decRecObj.set("opinion", rRecSub.get("opinion"));
        }

        decRecObj.set("demrectypemeet", preDemRec.get("demrectypemeet"));
        decRecObj.set("demrectypetalk", preDemRec.get("demrectypetalk"));
        decRecObj.set("meetingtheme", preDemRec.get("meetingtheme"));
        decRecObj.set("meetingdate", preDemRec.get("meetingdate"));
        decRecObj.set("meetinglocation", preDemRec.get("meetinglocation"));
        decRecObj.set("meetingpernum", preDemRec.get("meetingpernum"));

        DynamicObject meetSub = preDemRec.getDynamicObjectCollection("soecadm_meetrecpjcard").stream()
                .flatMap(meet -> meet.getDynamicObjectCollection("mrecsubentry").stream())
                .filter(meetSubEntry -> meetSubEntry.getLong("mappremperson.id") == decRecObj.getLong("appremper.id")).findFirst().orElse(null);
        if (Objects.nonNull(meetSub)) {
            decRecObj.set("meetingrecnum", meetSub.get("meetingrecnum"));
            decRecObj.set("meetingrecper", meetSub.get("meetingrecper"));
        }

        DynamicObject trecSub = preDemRec.getDynamicObjectCollection("soecadm_talkrecpjcard").stream()
                .flatMap(talk -> talk.getDynamicObjectCollection("trecsubentry").stream())
                .filter(trecSubEntry -> trecSubEntry.getLong("tappremperson.id") == decRecObj.getLong("appremper.id")).findFirst().orElse(null);

        List<Map<String, Object>> subAttachmentList = null;

        if (Objects.nonNull(trecSub)) {
            decRecObj.set("talkpernum", trecSub.get("talkpernum"));
            decRecObj.set("talkrecnum", trecSub.get("talkrecnum"));
            decRecObj.set("talkrecper", trecSub.get("talkrecper"));
        }
        subAttachmentList = getAttachments(decRecObj, preDemRec);

        // The update comes before the meeting attachments are read. The background task then
        // deletes all attachments of the demrec and re-adds the talk and meeting lists.
        CommonRepository.update(decRecObj, "soecadm_demrec");
        List<Map<String, Object>> attachmentList = AttachmentServiceHelper.getAttachments("soecadm_demrecpre", preDemRec.getLong("id"), "meetingattachmentpanel");
        List<Map<String, Object>> finalSubAttachmentList = subAttachmentList;
        SIHCThreadExecutor.execute(() -> {
            deleteAndAddAttachHandle("soecadm_demrec", decRecObj.getLong("id"), "meetingattachmentpanel", finalSubAttachmentList, attachmentList);
        }, SIHCUnifiedTaskTypeEnum.SOECADM_ATTACHMENT_DEMREC);

    }

    /**
     * Returns null in four cases: either record is empty, no registration is found for
     * appremregid, or the registration has no aentryentity rows. Otherwise it returns a list that
     * may be empty. With appremmethod "0" the cadre-category pattern "3" is forced; otherwise the
     * registration's apostpattern decides.
     */
    private List<Map<String, Object>> getAttachments(DynamicObject decRecObj, DynamicObject preDemRec) {
        if (HRObjectUtils.isEmpty(decRecObj) || HRObjectUtils.isEmpty(preDemRec)) {
            return null;
        }
        Long appremregId = decRecObj.getLong("appremregid");
        // This local instance shadows the inherited static appRemRegQueryService field.
        AppRemRegQueryService appRemRegQueryService = new AppRemRegQueryService();
        DynamicObject appRemRegInfo = appRemRegQueryService.getAppRemRegInfo(appremregId);
        if (HRObjectUtils.isEmpty(appRemRegInfo)) {
            return null;
        }
        DynamicObjectCollection aEntryEntity = appRemRegInfo.getDynamicObjectCollection("aentryentity");
        // Despite their names, meetEntryEntity holds the result cards (soecadm_recrescard) and
        // mpEntryEntity holds the talk cards (soecadm_talkrecpjcard).
        DynamicObjectCollection meetEntryEntity = preDemRec.getDynamicObjectCollection("soecadm_recrescard");
        DynamicObjectCollection mpEntryEntity = preDemRec.getDynamicObjectCollection("soecadm_talkrecpjcard");
        if (CollectionUtils.isEmpty(aEntryEntity)) {
            return null;
        }

        List<Map<String, Object>> subAttachmentList = new ArrayList<>(10);

        if ("0".equals(appRemRegInfo.getString("appremmethod"))) {
            addSubAttachments("3", aEntryEntity, meetEntryEntity, mpEntryEntity, decRecObj, subAttachmentList);
        } else {
            String postPattern = appRemRegInfo.getString("apostpattern");
            addSubAttachments(postPattern, aEntryEntity, meetEntryEntity, mpEntryEntity, decRecObj, subAttachmentList);
        }


        return subAttachmentList;


    }

    private void addSubAttachments(String postPattern, DynamicObjectCollection aEntryEntity, DynamicObjectCollection meetEntryEntity, DynamicObjectCollection mpEntryEntity, DynamicObject decRecObj, List<Map<String, Object>> subAttachmentList) {
        String positionKeys = "";

        String prePositionKeys = "";

        String preMeetPositionKeys = "";

        // Each pattern selects a matching field name on three sides: the registration rows, the
        // talk cards and the result cards. "1" selects position, "2" selects job and "3" selects
        // cadre category.
        if ("1".equals(postPattern)) {
            positionKeys = "aposition";
            prePositionKeys = "tposition";
            preMeetPositionKeys = "rposition";
        } else if ("2".equals(postPattern)) {
            positionKeys = "ajob";
            prePositionKeys = "tjob";
            preMeetPositionKeys = "rjob";
        } else if ("3".equals(postPattern)) {
            positionKeys = "acadrecategory";
            prePositionKeys = "tcadrecategory";
            preMeetPositionKeys = "rcadrecategory";
        }
        String finalPositionKeys = positionKeys;
        String finalPreMeetPositionKeys = preMeetPositionKeys;
        String finalPrePositionKeys = prePositionKeys;
        // Filters in three steps. First, collect the ids on the registration rows. Then keep the
        // result cards whose id is among them and that have a sub-entry for this person with a
        // conclusion other than "0". Finally, keep the talk cards with one of those ids and take
        // their sub-entries for this person. For example, registration ids {10, 20}, with card 10
        // concluded "1" and card 20 only "0", give [10]. Talk cards 10 and 30 then yield only card
        // 10's rows.
        List<Long> categoryIds = aEntryEntity.stream().map(aEntry -> aEntry.getLong(finalPositionKeys + ".id")).collect(Collectors.toList());
        List<Long> mMeetCategorIds = meetEntryEntity.stream().filter(aEntry -> categoryIds.contains(aEntry.getLong(finalPreMeetPositionKeys + ".id"))).filter(aEntry -> {
            List<DynamicObject> mmeetpsubentry = aEntry.getDynamicObjectCollection("rrecsubentry").stream().filter(mpSubEntry -> mpSubEntry.getLong("rappremperson.id") == decRecObj.getLong("appremper.id")).filter(mpSubEntry -> !"0".equals(mpSubEntry.getString("conclusion"))).collect(Collectors.toList());
            return !CollectionUtils.isEmpty(mmeetpsubentry);
        }).map(aEntry -> aEntry.getLong(finalPreMeetPositionKeys + ".id")).collect(Collectors.toList());

        List<DynamicObject> mpSubs = mpEntryEntity.stream().filter(mpEntry -> mMeetCategorIds.contains(mpEntry.getLong(finalPrePositionKeys + ".id"))).flatMap(motionPjCard -> motionPjCard.getDynamicObjectCollection("trecsubentry").stream()).filter(mpSubEntry -> mpSubEntry.getLong("tappremperson.id") == decRecObj.getLong("appremper.id")).collect(Collectors.toList());
        // Reads each talk sub-entry's attachments from soecadm_trecsubattch, keyed by the
        // sub-entry id on panel attachmentpanelap. This is where attachHandle uploads them for
        // soecadm_demrecpre. Results are appended to the caller's list in row order.
        for (DynamicObject trecSub : mpSubs) {
            List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("soecadm_trecsubattch", trecSub.getLong("id"), "attachmentpanelap");
            if (!CollectionUtils.isEmpty(attachments)) {
                subAttachmentList.addAll(attachments);
            }
        }
    }


}
