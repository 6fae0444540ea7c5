/*
 * Copies results from a pre-stage record onto its target record and moves the related attachments.
 * activityHandle is the entry point: it picks an implementation from the pre-record's entity name
 * and calls its solver, which fills and saves the target and then queues attachment copying.
 * Subclasses share transferAttachHandle, which appends attachment lists, and
 * deleteAndAddAttachHandle, which clears the target's attachments before appending. attachHandle
 * is separate: it turns temporary attachments, stored as JSON text on the sub-entries of a
 * pre-record, into permanent uploads. It uses ENTRY_MAP to find the collection keys and the
 * attachment form for each pre-form.
 */
package kd.sihc.soecadm.business.domain.pre;

import com.alibaba.fastjson.JSONArray;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.sdk.sihc.soecadm.business.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soebs.business.common.utils.AttachmentTransferUtils;
import kd.sihc.soecadm.business.domain.pre.impl.DemrecPreDomainServiceImpl;
import kd.sihc.soecadm.business.domain.pre.impl.MotionPreDomainServiceImpl;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ActivityBillCommonServiceFactory;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Triple;

public abstract class PreDomainService {

    private static final  Log LOG = LogFactory.getLog(PreDomainService.class);


    protected static final AppRemRegQueryService appRemRegQueryService = ServiceFactory.getService(AppRemRegQueryService.class);

    protected static final AbstractActivityBillCommonService service = ActivityBillCommonServiceFactory.getService("soecadm_motion");

    /**
     * Maps a pre-form name to a triple of (entry collection key, sub-entry collection key,
     * attachment form id). It is filled once in the static block and wrapped unmodifiable. Only
     * soecadm_motionpre and soecadm_demrecpre are registered.
     */
    private static final Map<String,Triple<String,String,String>> ENTRY_MAP;

    static {
        Map<String,Triple<String,String,String>> entryMap = new ConcurrentHashMap<>(16);
        entryMap.put("soecadm_motionpre",Triple.of("soecadm_motionpjcard","mpsubentry","soecadm_mpsubattch"));
        entryMap.put("soecadm_demrecpre",Triple.of("soecadm_talkrecpjcard","trecsubentry","soecadm_trecsubattch"));
        ENTRY_MAP = Collections.unmodifiableMap(entryMap);
    }

    protected abstract void solver(DynamicObject decRecObj,DynamicObject preDemRec);

    public abstract void solverRec(DynamicObject decRecObj, DynamicObject preDemRec);



    /**
     * Returns silently if either argument is null. Every entity name other than soecadm_motionpre
     * goes to the demrec implementation. A new implementation instance is created on each call.
     */
    public static void activityHandle(DynamicObject obj,DynamicObject preObj){
        if(Objects.isNull(obj) || Objects.isNull(preObj)){
            return ;
        }
        if(!"soecadm_motionpre".equals(preObj.getDynamicObjectType().getName())){
            new DemrecPreDomainServiceImpl().solver(obj,preObj);
        }else{
            new MotionPreDomainServiceImpl().solver(obj,preObj);
        }
    }

    @SafeVarargs
    protected final void transferAttachHandle(String formId,Long id,String attachId,List<Map<String, Object>>... attachmentList){
        if(ArrayUtils.isEmpty(attachmentList)){
            return ;
        }
        // Walks the lists from last to first. For the demrec call (subAttachments,
        // meetingAttachments), the meeting-panel list is therefore transferred before the talk
        // sub-entry list. Null or empty lists are skipped.
        for(int index = attachmentList.length-1;index >= 0 ;index--){
            if(CollectionUtils.isNotEmpty(attachmentList[index])){
                AttachmentTransferUtils.attachmentTransfer(formId,id,attachId,attachmentList[index]);
            }

        }

    }


    @SafeVarargs
    protected final void deleteAndAddAttachHandle(String formId,Long id,String attachId,List<Map<String, Object>>... attachmentList){
        // Removes every existing attachment of the record before waiting one second and re-adding.
        // If the sleep is interrupted, the error is only logged and the transfer still runs.
        AttachmentServiceHelper.remove(formId,id);
        try {
            Thread.sleep(1000L);
        }catch (InterruptedException e){
            LOG.warn("deleteAndAddAttachHandle sleep error,TraceId:{},error{}", RequestContext.get().getTraceId(),e);
        }
        transferAttachHandle(formId,id,attachId,attachmentList);
    }


    public static void attachHandle(DynamicObject dataEntity) {
        String formName = dataEntity.getDynamicObjectType().getName();

        // For each entry and each of its sub-entries, attachtext is parsed as a JSON list, and
        // null text is skipped. Only temporary attachments are saved to the file service, with
        // their url replaced by the stored path. Non-temporary items map to null and are filtered
        // out. Survivors are uploaded to the triple's attachment form, keyed by the sub-entry id,
        // on panel attachmentpanelap; upload is called even when no item survives.
        DynamicObjectCollection entryList = dataEntity.getDynamicObjectCollection(ENTRY_MAP.get(formName).getLeft());
        entryList.forEach(entry -> {
            DynamicObjectCollection subEntryList = entry.getDynamicObjectCollection(ENTRY_MAP.get(formName).getMiddle());
            subEntryList.forEach(subEntry -> {
                String attachText = subEntry.getString("attachtext");
                List<Map<String, Object>> attachmentDataList = JSONArray.parseObject(attachText, List.class);
                if (attachmentDataList != null) {
                    List<Map<String, Object>> tempAttachmentList = attachmentDataList.stream().map(attachmentData -> {
                        if (AttachmentServiceHelper.isTempAttachment(attachmentData)) {
                            String filePath = AttachmentServiceHelper.saveTempToFileService(attachmentData.get("url").toString(), "soecadm", ENTRY_MAP.get(formName).getRight(), subEntry.get("id"), attachmentData.get("name").toString());
                            attachmentData.put("url", filePath);
                            return attachmentData;
                        }
                        return null;
                    }).filter(Objects::nonNull).collect(Collectors.toList());

                    AttachmentServiceHelper.upload(ENTRY_MAP.get(formName).getRight(), subEntry.get("id"), "attachmentpanelap", tempAttachmentList);
                }
            });

        });


    }

}
