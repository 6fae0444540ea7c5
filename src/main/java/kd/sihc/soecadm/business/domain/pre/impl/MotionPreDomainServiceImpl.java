/*
 * Copies the outcome of a pre-meeting motion record onto one person's motion record, saves that
 * record, then queues attachment copying on a background executor. solver and solverRec each look
 * for a sub-entry that matches the person and has a conclusion other than "0". Such a match counts
 * as passed and copies the conclusion or opinion, the meeting fields and the participants.
 * getAttachments and addSubAttachments collect approval attachments from public-notice sub-entries
 * whose position is both declared for the person and passed in the meeting review. Attachment
 * lists are read on the calling thread and captured by the queued lambda.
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

public class MotionPreDomainServiceImpl extends PreDomainService {

    @Override
    public void solver(DynamicObject motionObj, DynamicObject preMotion) {
        // Set before any matching, so the update below saves this status even when no passing
        // entry is found.
        motionObj.set("activitystatus", "1");
        // Read on the calling thread, so the background task only receives ready lists and does
        // not query the pre-motion itself.
        List<Map<String, Object>> attachmentList = AttachmentServiceHelper.getAttachments("soecadm_motionpre", preMotion.getLong("id"), "attachmentpanel");
        // 拓展附件-初呈附件
        List<Map<String, Object>> attachment1List = AttachmentServiceHelper.getAttachments("soecadm_motionpre", preMotion.getLong("id"), "attachmentpanel1");
        // Stays null for any motion type other than "1", so the background task then gets a null
        // sub-attachment list.
        List<Map<String, Object>> subAttachmentList = null;

        boolean isPass;
        // Type "1" matches the person by appremper id across every meeting card. Every other type
        // matches by employee id in mmotionrentry.
        if("1".equals(preMotion.getString("motiontype"))){
            // Flattens all meeting cards into one stream and takes the first sub-entry for this
            // person whose conclusion is not "0". If two cards both match, card order decides
            // which one is used.
            DynamicObject meetSub = preMotion.getDynamicObjectCollection("soecadm_motmeetpjcard").stream()
                    .flatMap(motionPjCard->motionPjCard.getDynamicObjectCollection("mmeetpsubentry").stream())
                    .filter(mpSubEntry->mpSubEntry.getLong("mappremperson.id")==motionObj.getLong("appremper.id")
                            && !"0".equals(mpSubEntry.getString("motionconclusion"))
                    ).findFirst().orElse(null);

            // A sub-entry for the person whose conclusion is "0" counts the same as no sub-entry:
            // isPass is false.
            isPass = Objects.nonNull(meetSub);
            if(isPass){
                motionObj.set("motionconclusion", meetSub.get("motionconclusion"));
                motionObj.set("motionopinion", meetSub.get("motionopinion"));
            }
            //任前公示取值
            DynamicObject mpSub = preMotion.getDynamicObjectCollection("soecadm_motionpjcard").stream()
                    .flatMap(motionPjCard->motionPjCard.getDynamicObjectCollection("mpsubentry").stream())
                    .filter(mpSubEntry->mpSubEntry.getLong("appremperson.id")==motionObj.getLong("appremper.id")).
                    findFirst().orElse(null);
            // The public-notice sub-entry is matched by person only, with no conclusion filter.
            // Its recommendation fields are copied only when the meeting review also passed.
            if(Objects.nonNull(mpSub) && isPass){
                motionObj.set("recommedsrc", mpSub.get("recommedsrc"));
                motionObj.set("reference", mpSub.get("reference"));
                motionObj.set("recommendreason", mpSub.get("recommendreason"));
            }
            // Runs whether or not the person passed. addSubAttachments applies the same non-"0"
            // conclusion filter, so a failed person normally yields an empty list.
            subAttachmentList = getAttachments(motionObj, preMotion);
        }else{
            // For other types, the removal entry's position-relation employee must equal the
            // motion's employee, and rmotionconclusion must not be "0".
            DynamicObject remMotionEntry = preMotion.getDynamicObjectCollection("mmotionrentry").stream()
                    .filter(remMotion->remMotion.getLong("mempposrel.employee.id")==motionObj.getLong("employee.id")
                            && !"0".equals(remMotion.getString("rmotionconclusion")))
                    .findFirst().orElse(null);
            isPass = Objects.nonNull(remMotionEntry);
            if(isPass){
                motionObj.set("motionconclusion", remMotionEntry.get("rmotionconclusion"));
                motionObj.set("motionopinion", remMotionEntry.get("rmotionopinion"));
            }
        }

        // Meeting fields are copied only on a pass, so a failed motion keeps its previous theme,
        // dates and participants.
        if(isPass){
            motionObj.set("meetingtheme", preMotion.get("meettheme"));
            motionObj.set("meetingdate", preMotion.get("meetstartdate"));
            motionObj.set("agreedate", preMotion.get("agreeddate"));
            // Builds new rows of the same type that carry only fbasedataid_id. The motion then
            // holds its own participant rows instead of the pre-motion's entry objects.
            DynamicObjectCollection participantList = new DynamicObjectCollection();
            preMotion.getDynamicObjectCollection("participant").forEach(participant->{
                DynamicObject newParticipant = new DynamicObject(participant.getDynamicObjectType());
                newParticipant.set("fbasedataid_id", participant.get("fbasedataid_id"));
                participantList.add(newParticipant);
            });
            motionObj.set("participant", participantList);
        }

        // Always runs, even without a pass, so at least the activitystatus change is persisted.
        CommonRepository.update(motionObj, "soecadm_motion");

        // solver attachment;
        List<Map<String, Object>> finalSubAttachmentList = subAttachmentList;
        // Queued after the update. subAttachmentList is reassigned above and so cannot be captured
        // directly; the final copy exists only for this lambda.
        SIHCThreadExecutor.execute(() -> transferAttachHandle("soecadm_motion", motionObj.getLong("id"), "meetingattachmentpanel", finalSubAttachmentList, attachmentList, attachment1List), SIHCUnifiedTaskTypeEnum.SOECADM_ATTACHMENT_MOTION);

    }

    @Override
    public void solverRec(DynamicObject motionObj, DynamicObject preMotion) {
        // Same meeting-card match as in solver, but with no motion-type branch, so this path
        // always matches by appremper id.
        DynamicObject meetSub = preMotion.getDynamicObjectCollection("soecadm_motmeetpjcard").stream()
                .flatMap(motionPjCard->motionPjCard.getDynamicObjectCollection("mmeetpsubentry").stream())
                .filter(mpSubEntry-> mpSubEntry.getLong("mappremperson.id")
                        ==motionObj.getLong("appremper.id")
                        && !"0".equals(mpSubEntry.getString("motionconclusion"))
                ).findFirst().orElse(null);

        List<Map<String, Object>> subAttachmentList = null;
        boolean isPass = Objects.nonNull(meetSub);
        if(isPass){
            // Unlike solver, only the opinion is copied here and motionconclusion is left
            // untouched.
            motionObj.set("motionopinion", meetSub.get("motionopinion"));
            //任前公示取值
            DynamicObject mpSub = preMotion.getDynamicObjectCollection("soecadm_motionpjcard").stream()
                    .flatMap(motionPjCard->motionPjCard.getDynamicObjectCollection("mpsubentry").stream())
                    .filter(mpSubEntry->mpSubEntry.getLong("appremperson.id")==motionObj.getLong("appremper.id")).
                    findFirst().orElse(null);
            // This is reached only after the meeting review passed, so no extra isPass check is
            // needed.
            if(Objects.nonNull(mpSub)){
                motionObj.set("recommedsrc", mpSub.get("recommedsrc"));
                motionObj.set("reference", mpSub.get("reference"));
                motionObj.set("recommendreason", mpSub.get("recommendreason"));
            }
            subAttachmentList = getAttachments(motionObj, preMotion);

            motionObj.set("meetingtheme", preMotion.get("meettheme"));
            motionObj.set("meetingdate", preMotion.get("meetstartdate"));
            motionObj.set("agreedate", preMotion.get("agreeddate"));
            DynamicObjectCollection participantList = new DynamicObjectCollection();
            preMotion.getDynamicObjectCollection("participant").forEach(participant->{
                DynamicObject newParticipant = new DynamicObject(participant.getDynamicObjectType());
                newParticipant.set("fbasedataid_id", participant.get("fbasedataid_id"));
                participantList.add(newParticipant);
            });
            motionObj.set("participant", participantList);

            // Saved only on a pass, and activitystatus is never set here. A failed match leaves
            // the stored motion unchanged.
            CommonRepository.update(motionObj, "soecadm_motion");
        }

        // Fetched even when nothing was saved. The queued task then runs with a null
        // sub-attachment list plus these two panels.
        List<Map<String, Object>> attachmentList = AttachmentServiceHelper.getAttachments("soecadm_motionpre", preMotion.getLong("id"), "attachmentpanel");
        // 拓展附件-初呈附件
        List<Map<String, Object>> attachment1List = AttachmentServiceHelper.getAttachments("soecadm_motionpre", preMotion.getLong("id"), "attachmentpanel1");
        // solver attachment;
        List<Map<String, Object>> finalSubAttachmentList = subAttachmentList;
        // Uses deleteAndAddAttachHandle instead of the transferAttachHandle used by solver, on the
        // same target panel.
        SIHCThreadExecutor.execute(() -> deleteAndAddAttachHandle("soecadm_motion", motionObj.getLong("id"), "meetingattachmentpanel", finalSubAttachmentList, attachmentList, attachment1List), SIHCUnifiedTaskTypeEnum.SOECADM_ATTACHMENT_MOTION);
    }


    /**
     * Returns null when either record is empty, when no declaration record is found for
     * appremregid, or when it has no aentryentity rows. Otherwise it returns a list that may be
     * empty.
     */
    private List<Map<String, Object>> getAttachments(DynamicObject motionObj, DynamicObject preMotion){
        if(HRObjectUtils.isEmpty(motionObj) || HRObjectUtils.isEmpty(preMotion)){
            return null;
        }
        Long appremregId = motionObj.getLong("appremregid");
        AppRemRegQueryService appRemRegQueryService = new AppRemRegQueryService();
        DynamicObject appRemRegInfo = appRemRegQueryService.getAppRemRegInfo(appremregId);

        if(HRObjectUtils.isEmpty(appRemRegInfo)){
            return null;
        }

        DynamicObjectCollection aEntryEntity = appRemRegInfo.getDynamicObjectCollection("aentryentity");
        DynamicObjectCollection meetEntryEntity = preMotion.getDynamicObjectCollection("soecadm_motmeetpjcard");
        DynamicObjectCollection mpEntryEntity = preMotion.getDynamicObjectCollection("soecadm_motionpjcard");
        if(CollectionUtils.isEmpty(aEntryEntity)){
            return null;
        }

        List<Map<String, Object>> subAttachmentList = new ArrayList<>(10);
        // Declaration method "0" forces pattern "3", the cadre-category keys, and ignores
        // apostpattern. Any other method uses the declared pattern.
        if("0".equals(appRemRegInfo.getString("appremmethod"))){
            addSubAttachments("3", aEntryEntity, meetEntryEntity, mpEntryEntity, motionObj, subAttachmentList);
        }else{
            String postPattern = appRemRegInfo.getString("apostpattern");
            addSubAttachments(postPattern, aEntryEntity, meetEntryEntity, mpEntryEntity, motionObj, subAttachmentList);
        }

        return subAttachmentList;
    }

    private void addSubAttachments(String postPattern, DynamicObjectCollection aEntryEntity,
                                   DynamicObjectCollection meetEntryEntity,
                                   DynamicObjectCollection mpEntryEntity,
                                   DynamicObject motionObj,
                                   List<Map<String, Object>> subAttachmentList){
        // Chooses one field family per pattern. For example, pattern "2" reads ajob.id on the
        // declaration, mjob.id on meeting cards and job.id on public-notice cards.
        String positionKeys = "";
        String prePositionKeys = "";
        String preMeetPositionKeys = "";
        if("1".equals(postPattern)){
            positionKeys = "aposition";
            prePositionKeys = "position";
            preMeetPositionKeys = "mposition";
        }else if("2".equals(postPattern)){
            positionKeys = "ajob";
            prePositionKeys = "job";
            preMeetPositionKeys = "mjob";
        }else if("3".equals(postPattern)){
            positionKeys = "acadrecategory";
            prePositionKeys = "cadrecategory";
            preMeetPositionKeys = "mcadrecategory";
        }

        // 获取申报单岗位集合
        String finalPositionKeys = positionKeys;
        // Duplicate position ids are kept. The list is only used for contains checks below.
        List<Long> categoryIds = aEntryEntity.stream()
                .map(aEntry->aEntry.getLong(finalPositionKeys + ".id"))
                .collect(Collectors.toList());
        String finalPreMeetPositionKeys = preMeetPositionKeys;

        // 根据岗位集合 获取会议审议的子对，且岗位在申报岗位中
        // 将岗位与岗位调整人员比较，有符合的才留下。
        List<Long> mMeetCategorIds = meetEntryEntity.stream()
                .filter(aEntry->categoryIds.contains(aEntry.getLong(finalPreMeetPositionKeys + ".id")))
                .filter(aEntry->{
                    // Keeps a meeting card only if it has a sub-entry for this person with a
                    // conclusion other than "0". A position that is declared but not passed is
                    // dropped here.
                    List<DynamicObject> mmeetpsubentry = aEntry.getDynamicObjectCollection("mmeetpsubentry").stream()
                            .filter(mpSubEntry->mpSubEntry.getLong("mappremperson.id")==motionObj.getLong("appremper.id")
                            && !"0".equals(mpSubEntry.getString("motionconclusion")))
                            .collect(Collectors.toList());
                    if(CollectionUtils.isEmpty(mmeetpsubentry)){
                        return false;
                    }
                    return true;
                })
                .map(aEntry->aEntry.getLong(finalPreMeetPositionKeys + ".id"))
                .collect(Collectors.toList());
        // 获取任前公示子表
        String finalPrePositionKeys = prePositionKeys;
        // Example: the declaration lists positions 5 and 7, and only 7 passed in the meeting
        // review. Then only public-notice cards for position 7 are scanned, and only their
        // sub-entries for this person are kept.
        List<DynamicObject> mpSubs = mpEntryEntity.stream()
                .filter(mpEntry->mMeetCategorIds.contains(mpEntry.getLong(finalPrePositionKeys + ".id")))

                .flatMap(motionPjCard->motionPjCard.getDynamicObjectCollection("mpsubentry").stream())
                .filter(mpSubEntry->mpSubEntry.getLong("appremperson.id")==motionObj.getLong("appremper.id"))
                .collect(Collectors.toList());
        // 获取附件面板-审批附件
        for (DynamicObject mpSub : mpSubs){
            // Approval attachments sit on a separate entity keyed by the sub-entry id. They are
            // appended in sub-entry order, and empty results add nothing.
            List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("soecadm_mpsubattch", mpSub.getLong("id"), "attachmentpanelap");
            if(!CollectionUtils.isEmpty(attachments)){
                subAttachmentList.addAll(attachments);
            }
        }
    }
}
