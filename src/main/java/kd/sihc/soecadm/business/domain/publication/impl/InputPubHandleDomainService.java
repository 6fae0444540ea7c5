/*
 * Saves a pre-appointment publication batch entered on a form. The batch gets a new id, and each
 * listed publication person is checked by activity status; accepted people are linked to the batch
 * and set to status 3. The code then stores the publication file, applies permissions, persists
 * the people and the batch, resets people dropped from the list, reports the result and closes the
 * form. The helpers share two lists: error messages built as name, full-width colon, text; and ids
 * of accepted people. If nobody is accepted nothing is saved and only the failure message is
 * shown.
 */
package kd.sihc.soecadm.business.domain.publication.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.id.ID;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.sihc.soebs.business.domain.integration.IntegrateDocSysService;
import kd.sihc.soecadm.business.domain.publication.IInputPubHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.IPubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.common.utils.CommonErrorMsgUtils;
import kd.sihc.soecadm.common.utils.GenerateFormShowParamUtils;
import kd.sihc.soecadm.common.utils.NumberNameConvertUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 任前公示,公示录入相关领域服务实现
 *
 *
 */
public class InputPubHandleDomainService implements IInputPubHandleDomainService {

    /**
     * A single instance shared by all calls, used for the template-based file upload and for the
     * permission step.
     */
    private final static IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    @Override
    public void savePubHandle(IFormView view, AbstractOperate abstractOperate) {
        DynamicObject pubBat = view.getModel().getDataEntity(true);
        // 手动生成单据id
        pubBat.set("id", ID.genLongId());
        // 获取公示对象id
        DynamicObjectCollection pubPerEntryList = pubBat.getDynamicObjectCollection("per_entity");
        // Ids come from every entry row, accepted or not; this full list later decides which
        // previously listed people count as removed.
        List<Long> pubPerIdList =
            pubPerEntryList.stream().map(pubPerEntry -> pubPerEntry.getLong("pubperid")).collect(Collectors.toList());
        // 筛选公示对象列表
        List<DynamicObject> pubPerList = CommonRepository.selectByIdList(pubPerIdList, "soecadm_pubper");
        List<String> errorMsgList = new ArrayList<>();
        List<Long> successIdList = new ArrayList<>();
        // The batch id must already be set here because filterHandle writes it into each accepted
        // person's pubbatid, and the attachments below are saved under the same id.
        List<DynamicObject> filterPubPerList = getFilterPubPerList(abstractOperate, pubBat, pubPerList, errorMsgList, successIdList);
        // 是否集成公示系统
        Boolean integrationOASys = IntegrateDocSysService.getInstance().isIntegrationPubSys();
        if (integrationOASys) {
            // Status 0 is set only when a publication system is integrated; otherwise pushstatus
            // keeps its current value.
            pubBat.set("pushstatus", "0");
        }
        // 填充创建时间/修改时间
        Date newDate = new Date();
        pubBat.set("createtime", newDate);
        pubBat.set("modifytime", newDate);

        // With no accepted person the batch, the people and the attachments are not persisted, and
        // the form stays open with only the failure message.
        if (CollectionUtils.isEmpty(successIdList)) {
            // 如果没有录入成功的数据则消息提示全部失败
            failMsgHandle(view, abstractOperate, errorMsgList);
        } else {
            // 处理公示文件
            if (pubBat.getBoolean("ispubtmpl")) {
                // 上传公文文件处理
                pubBat.set("url", pubBatHandleDomainService.wordUploadHandle(pubBat, view));
            } else {
                // 直接上传文件处理
                AttachmentPanel panel = view.getControl("attachmentpanelap");
                List<Map<String, Object>> attachmentDataList = panel.getAttachmentData();
                List<Map<String, Object>> tempAttachmentList =
                    attachmentDataList.stream().map(attachmentData -> {
                        // Only temporary uploads are moved to the file service under this batch's
                        // id and get their url replaced by the stored path; other attachments map
                        // to null and are filtered out, so only new files are uploaded.
                        if (AttachmentServiceHelper.isTempAttachment(attachmentData)) {
                            String filePath = AttachmentServiceHelper.saveTempToFileService(attachmentData.get("url").toString(),
                                "soecadm", "soecadm_pubbat", pubBat.get("id"), attachmentData.get("name").toString());
                            attachmentData.put("url", filePath);
                            return attachmentData;
                        }
                        return null;
                    }).filter(Objects::nonNull).collect(Collectors.toList());
                AttachmentServiceHelper.upload("soecadm_pubbat", pubBat.get("id"), "attachmentpanelap", tempAttachmentList);
            }
            // 权限处理
            pubBatHandleDomainService.authHandle(filterPubPerList, pubBat);
            // 数据统一更新
            CommonRepository.update(filterPubPerList.toArray(new DynamicObject[0]), "soecadm_pubper");
            // 删除公示数据中失败或当前不允许加入公示名单数据
            pubBat.getDynamicObjectCollection("per_entity")
                .removeIf(pubPer -> !successIdList.contains(pubPer.getLong("pubperid")));
            // People are written before the batch, and the entry rows are first trimmed to
            // accepted ids, so rejected people are saved outside the batch; both writes depend on
            // filterHandle having set status 3 and pubbatid on the accepted people.
            CommonRepository.update(pubBat, "soecadm_pubbat");
            // 还原公示名单中已取消分录的公示对象状态
            delPubPerHandle(view, pubPerIdList);
            // 消息提示
            successMsgHandle(view, abstractOperate, pubPerEntryList, errorMsgList, successIdList);
            // 刷新视图
            formRefreshHandle(view);
        }
    }

    @Override
    public void enterPubHandle(IFormView view, AbstractOperate abstractOperate) {
    }

    @Override
    public void enterAndPushPubHandle(IFormView view, AbstractOperate abstractOperate) {
    }

    /**
     * 操作成功界面刷新处理
     *
     * @param view 客户端页面
     */
    private void formRefreshHandle(IFormView view) {
        // When opened from a parent, the parent runs its refresh operation and the action is
        // pushed to it; the current form is closed in every case.
        IFormView parentView = view.getParentView();
        if (null != parentView) {
            parentView.invokeOperation("refresh");
            view.sendFormAction(parentView);
        }
        view.close();
    }

    /**
     * 消息成功提示处理
     *
     * @param view              客户端页面
     * @param abstractOperate   操作
     * @param pubPerEntryList   公示名单对象表分录集合
     * @param errorMsgList      失败信息集合
     * @param successIdList     执行成功的公示对象id集合
     */
    private void successMsgHandle(IFormView view, AbstractOperate abstractOperate,
                                  DynamicObjectCollection pubPerEntryList, List<String> errorMsgList, List<Long> successIdList) {
        // Messages go to the grandparent view, so nothing is shown when this form has no parent or
        // no grandparent.
        IFormView parentView = view.getParentView();
        if (null == parentView) {
            return;
        }
        IFormView gradnparentView = parentView.getParentView();
        if (null == gradnparentView) {
            return;
        }
        if (CollectionUtils.isEmpty(errorMsgList)) {
            String titleMessage = CommonErrorMsgUtils.getSuccessMsg(abstractOperate.getOperateName().getLocaleValue());
            gradnparentView.showSuccessNotification(titleMessage);
        } else {
            // The total is failures plus successes, e.g. 2 errors and 5 accepted gives a message
            // for 7 with 5 succeeded, and the single errors are listed in a result form.
            String titleMessage = CommonErrorMsgUtils.getPartSuccessMsg(errorMsgList.size() + successIdList.size(),
                abstractOperate.getOperateName().getLocaleValue(), successIdList.size());
            FormShowParameter showParameter =
                    GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(titleMessage, errorMsgList, false);
            gradnparentView.showForm(showParameter);
        }
        view.sendFormAction(gradnparentView);
    }

    /**
     * 消息警告提示处理
     *
     * @param view          客户端页面
     * @param abstractOperate   操作
     * @param errorMsgList  错误信息集合
     */
    private void failMsgHandle(IFormView view, AbstractOperate abstractOperate, List<String> errorMsgList) {
        String titleMessage = CommonErrorMsgUtils.getFailMsg(abstractOperate.getOperateName().getLocaleValue());
        // A single error is shown as a notification with its name prefix cut off, keeping the text
        // after the first full-width colon added by filterHandle; any other count, including zero,
        // opens a result form under the failure title.
        if (1 == errorMsgList.size()) {
            view.showErrorNotification(StringUtils.substringAfter(errorMsgList.get(0), "："));
        } else {
            FormShowParameter showParameter =
                    GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(titleMessage, errorMsgList, false);
            view.showForm(showParameter);
        }
    }

    /**
     * 录入相关条件校验以及公示对象分录数据筛选
     *
     * @param abstractOperate   操作
     * @param pubBat            公示名单对象数据
     * @param pubPerList        公示对象数据
     * @param errorMsgList      报错信息集合
     * @param successIdList     公示录入成功集合
     * @return List<DynamicObject> 筛选后结果
     */
    private List<DynamicObject> getFilterPubPerList(AbstractOperate abstractOperate, DynamicObject pubBat,
                                                    List<DynamicObject> pubPerList, List<String> errorMsgList, List<Long> successIdList) {

        // 状态不为0的公示对象取id-姓名映射，用于报错提示
        DynamicObject[] failPubPers = pubPerList.stream().filter(pubPer -> !"0".equals(pubPer.getString("activitystatus")))
                .toArray(DynamicObject[]::new);
        // Names are looked up only for people whose status is not 0, which covers every status
        // that filterHandle rejects.
        Map<Long, String> idNameMap = NumberNameConvertUtils.getIdNameMap(failPubPers);
        // 保存时按公示对象状态筛选：状态为2、1、3的不能保存并记录报错信息；其余关联到当前公示名单并将状态改为3
        return pubPerList.stream().filter(pubPer -> filterHandle(abstractOperate, pubBat, errorMsgList, successIdList, idNameMap, pubPer))
                .collect(Collectors.toList());

    }

    /**
     * 筛选处理
     *
     * @param abstractOperate   操作
     * @param pubBat            公示名单对象数据
     * @param errorMsgList      报错信息集合
     * @param successIdList     公示录入成功集合
     * @param idNameMap         公示对象id-姓名map
     * @param pubPer            公示对象数据
     * @return boolean 是否保留
     */
    private boolean filterHandle(AbstractOperate abstractOperate, DynamicObject pubBat, List<String> errorMsgList, List<Long> successIdList,
                                 Map<Long, String> idNameMap, DynamicObject pubPer) {
        // Status 2 is rejected with the terminate message, and 1 or 3 with the pending-input
        // message; any other status, including 0 or none, is accepted.
        String activityStatus = pubPer.getString("activitystatus");
        if ("2".equals(activityStatus)) {
            errorMsgList
                    .add(idNameMap.get(pubPer.getLong("id")).concat("：").concat(CommonErrorMsgUtils.getTerminateMsg(abstractOperate.getOperateName().getLocaleValue())));
            return false;
        } else if ("1".equals(activityStatus) || "3".equals(activityStatus)) {
            errorMsgList.add(
                    idNameMap.get(pubPer.getLong("id")).concat("：").concat(CommonErrorMsgUtils.getPendingInputMsg(abstractOperate.getOperateName().getLocaleValue())));
            return false;
        } else {
            // Accepted people are changed in memory only and saved later by savePubHandle; the id
            // added to the shared success list also decides which entry rows survive.
            pubPer.set("pubbatid", pubBat.getLong("id"));
            pubPer.set("activitystatus", "3");
            successIdList.add(pubPer.getLong("id"));
            return true;
        }
    }

    /**
     * 还原公示名单中已取消分录的公示对象状态
     *
     * @param view          客户端页面
     * @param pubPerIdList  任前公示名单表修改后的公示对象id集合
     */
    private void delPubPerHandle(IFormView view, List<Long> pubPerIdList) {
        // The page cache key pubPerId holds a comma-separated list of ids that delPubPerList
        // compares with the ids now on the form.
        String pubPerIdStr = view.getPageCache().get("pubPerId");
        delPubPerList(pubPerIdList, pubPerIdStr);
    }

    private void delPubPerList(List<Long> pubPerIdList, String pubPerIdStr) {
        // Nothing is reset when the cached id list is empty.
        if (StringUtils.isNotEmpty(pubPerIdStr)) {
            // Cached ids no longer present in the form's entries are reloaded, e.g. cached 1,2,3
            // with entries 2,3 reloads only person 1.
            List<Long> delPubPerIdList = Arrays.asList(pubPerIdStr.split(",")).stream().map(Long::valueOf)
                    .filter(delPubPerId -> !pubPerIdList.contains(delPubPerId)).collect(Collectors.toList());
            List<DynamicObject> delPubPerList = CommonRepository.selectByIdList(delPubPerIdList, "soecadm_pubper");
            // Only reloaded people still at status 3 are returned to status 0 with pubbatid 0;
            // people in any other status are left as they are.
            List<DynamicObject> newDelPubPerList = delPubPerList.stream()
                    .filter(delPubPer -> "3".equals(delPubPer.getString("activitystatus"))).map(delPubPer -> {
                        delPubPer.set("activitystatus", "0");
                        delPubPer.set("pubbatid", 0L);
                        return delPubPer;
                    }).collect(Collectors.toList());
            CommonRepository.update(newDelPubPerList.toArray(new DynamicObject[0]), "soecadm_pubper");
        }
    }

}
