/*
 * Runs the batch operations for publicity batches: building a Word file from a template and
 * attaching it, downloading batch files, saving, pushing, completing and entering results,
 * deleting and viewing. Most public operations follow one pipeline. A validation step fills a list
 * of (success flag, bill number, message) triples and a pair of failed batch ids and failed person
 * ids. getSuccessPubHandle removes the failures, the batch and person records are written through
 * CommonRepository, and showResultFormHandle reports the outcome. The only shared state is the
 * static collaborators and the two immutable dispatch maps built once in the static block.
 */
package kd.sihc.soecadm.business.domain.publication.impl;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.id.ID;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.business.application.service.attachment.BosAttachmentService;
import kd.sihc.soebs.business.domain.integration.IntegrateDocSysService;
import kd.sihc.soebs.business.domain.word.DownLoadWordDomainService;
import kd.sihc.soebs.business.domain.word.bo.DownLoadResultBO;
import kd.sihc.soebs.business.domain.word.bo.DownLoadWordBO;
import kd.sihc.soebs.business.domain.word.impl.DownLoadWordDomainServiceImpl;
import kd.sihc.soebs.common.enums.BizScenarioEnum;
import kd.sihc.soebs.common.util.DownLoadUtils;
import kd.sihc.soecadm.business.application.service.activity.ActivityBillApplicationService;
import kd.sihc.soecadm.business.domain.publication.IPubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.IPubTempDomainService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.queryservice.publication.IPubQueryService;
import kd.sihc.soecadm.business.queryservice.publication.impl.PubQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.util.TripleConsumer;
import kd.sihc.soecadm.common.enums.publication.PubOperateEnum;
import kd.sihc.soecadm.common.utils.CommonErrorMsgUtils;
import kd.sihc.soecadm.common.utils.DateUtils;
import kd.sihc.soecadm.common.utils.GenerateFormShowParamUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

/**
 * <p> 描述：domain 操作相关的service </p>
 */
public class PubBatHandleDomainService implements IPubBatHandleDomainService {

    private static final Log LOG = LogFactory.getLog(PubBatHandleDomainService.class);

    /**
     * Collaborators created once when the class loads and shared by every instance, including the
     * one the static block builds to bind method references.
     */
    private static final ActivityBillApplicationService activityBillCommonService = ServiceFactory.getService(ActivityBillApplicationService.class);

    private static final DownLoadWordDomainService downloadService = new DownLoadWordDomainServiceImpl();

    private static final IPubQueryService pubQueryService = new PubQueryService();

    private static final IPubTempDomainService pubTempDomainService = new PubTempDomainService();

    private static final BosAttachmentService bosAttachmentService = new BosAttachmentService();

    /**
     * message:
     * <p>
     * {true:单人录入; false:多人录入}
     */
    private static final Map<Boolean, TripleConsumer<ListView, List<Long>, List<Long>>> OPERATE_MAP;
    /**
     * Maps a template placeholder key to the function that builds its WordDownParam from a batch;
     * getWordDownParamList looks up every key a template declares here.
     */
    private static final Map<String, BiFunction<DynamicObject,String, WordDownParam>> PARAM_MAP;

    static {
        // Filled as a ConcurrentHashMap and then wrapped as unmodifiable, so the published map can
        // never change after class initialisation.
        Map<Boolean, TripleConsumer<ListView, List<Long>, List<Long>>> operateMap = new ConcurrentHashMap<>(16);
        // An instance is needed only to bind the method references below; the handlers read no
        // instance fields, just their arguments and static members, so which instance they are
        // bound to makes no difference.
        PubBatHandleDomainService service = new PubBatHandleDomainService();
        // TRUE is chosen by showFormHandle when exactly one person entry is involved, FALSE for
        // zero or several entries.
        operateMap.put(Boolean.TRUE, service::singleOperate);
        operateMap.put(Boolean.FALSE, service::multiOperate);
        OPERATE_MAP = Collections.unmodifiableMap(operateMap);
        Map<String, BiFunction<DynamicObject, String, WordDownParam>> paramMap = new ConcurrentHashMap<>(16);
        // Keys must match the placeholder names returned by the template query exactly, and every
        // key a template returns must be one of these six, because getWordDownParamList applies
        // the looked-up function without a fallback.
        paramMap.put("公示标题", service::titleHandle);
        paramMap.put("公示开始日期", service::startDateHandle);
        paramMap.put("公示结束日期", service::endDateHandle);
        paramMap.put("公示落款单位", service::inscOrgHandle);
        paramMap.put("公示人员信息", service::pubPerInfoHandle);
        paramMap.put("受理信息", service::recInfoHandle);
        PARAM_MAP = Collections.unmodifiableMap(paramMap);
    }

    /**
     * 文件上传转存
     *
     * @param pubBat
     * @param view
     */
    @Override
    public String wordUploadHandle(DynamicObject pubBat, IFormView view) {

        // Removes the attachment stored under this batch's id before a new one is saved under the
        // same id, so each regeneration replaces the earlier generated file instead of adding
        // another.
        AttachmentServiceHelper.remove("soecadm_pubbat", String.valueOf(pubBat.getLong("id")), String.valueOf(pubBat.getLong("id")));

        // The left value is the template id and the right value is the list of placeholder keys
        // the template contains, both for the batch's chosen template in the public-notice
        // scenario.
        Pair<Long, List<String>> tplPair = downloadService.queryTpl(BizScenarioEnum.PUBLIC_NOTICE, pubBat.getLong("pubtmpl.id"));

        // A null pair, a template id of zero or an empty key list all end the same way: a tip is
        // shown and an empty string is returned, which savePubHandle then stores as the batch url.
        if (Objects.isNull(tplPair) || 0 == tplPair.getLeft() || CollectionUtils.isEmpty(tplPair.getRight())) {
            view.showTipNotification(ResManager.loadKDString("Word生成失败，请先配置文件模板。", "PubBatHandleDomainService_5", "sihc-soecadm-business", new Object[0]));
            return "";
        }

        // substringAfter keeps the text after the first hyphen, for example "AB-0012" gives
        // "0012"; a bill number without a hyphen gives an empty suffix. The title's two
        // placeholders receive today's date as yyyyMMdd and that suffix.
        String billNoStr = StringUtils.substringAfter(pubBat.getString("billno"), "-");
        String titleName = ResManager.loadKDString("公示文件_%s_%s.docx", "PubBatHandleDomainService_4", "sihc-soecadm-business", DateUtils.getLocalDateStr(new Date(), "yyyyMMdd"), billNoStr);
        DownLoadWordBO wordBO = new DownLoadWordBO(tplPair.getKey(),
            titleName,
            pubBat.getLong("id"), pubBat.getString("billno"),
            getWordDownParamList(pubBat, tplPair.getRight()), BizScenarioEnum.PUBLIC_NOTICE);
        // Exactly one BO is sent, so only the first result entry is read, and its "data" value is
        // expected to be a DownLoadResultBO.
        List<Map<String, Object>> loadFileList = downloadService.downLoadFile(Collections.singletonList(wordBO));
        DownLoadResultBO data = (DownLoadResultBO) loadFileList.get(0).get("data");
        String filePath = data.getFilePath();
        // An empty file path is handled like a missing template: tip shown, empty string returned,
        // and no attachment recorded.
        if (StringUtils.isEmpty(filePath)) {
            view.showTipNotification(ResManager.loadKDString("Word生成失败，请先配置文件模板。", "PubBatHandleDomainService_5", "sihc-soecadm-business", new Object[0]));
            return "";
        }
        int fileSize = data.getFileSize();
        // Records the generated file on the batch's attachmentpanelap panel with its size as text.
        // The returned path is stored as the batch url, and wordDownloadHandle later finds the
        // attachment by comparing that url with each attachment's relativeUrl.
        bosAttachmentService.saveAttachmentInfo(filePath,
            "soecadm_pubbat", String.valueOf(pubBat.getLong("id")),
            titleName, String.valueOf(fileSize), "attachmentpanelap", "");

        return filePath;
    }

    /**
     * 下载
     *
     * @param pubBatList
     * @param abstractOperate
     * @param view
     */
    @Override
    public void downloadPubHandle(List<DynamicObject> pubBatList, AbstractOperate abstractOperate, IFormView view) {
        List<Triple<Boolean, String, String>> errorMsgList = new ArrayList<>();
        List<DynamicObject> pubPerList = new ArrayList<>();

        // The left list receives failed batch ids and the right list failed person ids;
        // validatePubPerHandle appends to both.
        Pair<List<Long>, List<Long>> failPair = Pair.of(new ArrayList<>(), new ArrayList<>());
        // Besides recording failures, this loads every person linked to the batches into
        // pubPerList, removes entries for persons with activitystatus "2" and may set a batch's
        // pubstatus to "4".
        validatePubPerHandle(errorMsgList, failPair, pubBatList, pubPerList, abstractOperate);

        Pair<List<DynamicObject>, List<DynamicObject>> successPair = getSuccessPubHandle(pubBatList, pubPerList, failPair);
        // Persists what validation changed before any file is produced: persons are written back,
        // batches marked "4" are deleted and the rest are updated.
        updateHandle(pubBatList, pubPerList);

        if (CollectionUtils.isNotEmpty(successPair.getLeft())) {
            // The operate key selects the kind of download: the stored Word attachment, a PDF
            // built from each batch's content, or every attachment plus those PDFs.
            if (PubOperateEnum.WORD_DOWNLOAD.getCode().equals(abstractOperate.getOperateKey())) {
                // A true result means no Word url was stored and a tip is already shown, so the
                // result summary is skipped entirely.
                if (wordDownloadHandle(view, successPair.getLeft())) {
                    return;
                }
            } else if (PubOperateEnum.BAR_DOWNLOAD.getCode().equals(abstractOperate.getOperateKey())) {
                pdfDownloadHandle(successPair.getLeft(), view);
            } else {
                downloadHandle(successPair.getLeft(), view);
            }
        }
        // isDownload is TRUE, so showResultFormHandle only shows the messages and never refreshes
        // or closes a view.
        showResultFormHandle(pubBatList, successPair.getLeft().size(), errorMsgList, abstractOperate, view, Boolean.TRUE);
    }

    /**
     * pdf下载
     *
     * @param pubBatList
     * @param view
     */
    private void pdfDownloadHandle(List<DynamicObject> pubBatList, IFormView view) {
        // Batches without the template flag are skipped; each remaining batch's pubcontent_tag
        // text becomes a PDF titled with its bill number and is sent to the browser as a separate
        // download.
        pubBatList
            .stream()
            .filter(pubBat -> pubBat.getBoolean("ispubtmpl"))
            .map(pubBat -> {
                String title = ResManager.loadKDString("公示文件-%s", "PubBatHandleDomainService_2", "sihc-soecadm-business", pubBat.getString("billno"));
                return DownLoadUtils.toPdf(title, pubBat.getString("pubcontent_tag"));
            }).forEach(view::download);
    }

    /**
     * word下载
     *
     * @param view
     * @param pubBatList
     * @return
     */
    private Boolean wordDownloadHandle(IFormView view, List<DynamicObject> pubBatList) {
        // Only the first batch in the list is downloaded, even when several succeeded.
        DynamicObject pubBat = pubBatList.get(0);
        // The url was written by savePubHandle from the result of wordUploadHandle; an empty value
        // means no Word file was generated for this batch.
        String wordUrl = pubBat.getString("url");
        if (StringUtils.isEmpty(wordUrl)) {
            view.showTipNotification(ResManager.loadKDString("Word生成失败，请先配置文件模板。", "PubBatHandleDomainService_5", "sihc-soecadm-business", new Object[0]));
            return Boolean.TRUE;
        }

        List<Map<String, Object>> attachmentList = AttachmentServiceHelper.getAttachments("soecadm_pubbat", pubBat.getLong("id"), "attachmentpanelap");
        // The stored url must still equal the relativeUrl of an attachment on the panel, because
        // the first match is taken without checking that one exists.
        Map<String, Object> wordAttachment = attachmentList.stream().filter(attachment -> wordUrl.equals(attachment.get("relativeUrl"))).findFirst().get();
        // The attachment is copied into the temporary file cache, and the returned full url is
        // what the browser downloads.
        view.download(getDownloadUrl(wordAttachment));
        return Boolean.FALSE;
    }

    /**
     * Reports an operation's outcome and, for non-download operations, refreshes or closes the
     * views involved. Every batch that went through validatePubPerHandle carries at least one
     * message, so a non-empty batch list yields a non-empty message list.
     */
    public void showResultFormHandle(List<DynamicObject> pubBatList, int successCount, List<Triple<Boolean, String, String>> errorMsgList, AbstractOperate abstractOperate, IFormView view, Boolean isDownload) {

        // True for a "bar" operation whose first batch was marked pubstatus "4"; updateHandle
        // deletes such batches, so the messages go to the parent view instead.
        boolean isInfoAllEnd = abstractOperate.getOperateKey().contains("bar") && "4".equals(pubBatList.get(0).getString("pubstatus"));

        // Operations whose key contains "btn" also report on the parent view, since the current
        // view is closed further down.
        IFormView formView = isInfoAllEnd || abstractOperate.getOperateKey().contains("btn") ? view.getParentView() : view;

        String titleMessage;
        // With a single message the notification type follows its flag: a success notification for
        // TRUE, an error notification for FALSE.
        if (1 == errorMsgList.size()) {
            Triple<Boolean, String, String> errorMsgTriple = errorMsgList.get(0);
            if (errorMsgTriple.getLeft()) {
                formView.showSuccessNotification(errorMsgTriple.getRight());
            } else {
                formView.showErrorNotification(errorMsgTriple.getRight());
            }
        } else {
            // With several messages and every batch successful, only the first message is shown as
            // a success; for example, two successful batches give two success triples and just one
            // notification.
            if (successCount == pubBatList.size()) {
                Triple<Boolean, String, String> errorMsgTriple = errorMsgList.get(0);
                formView.showSuccessNotification(errorMsgTriple.getRight());
            } else {
                // On partial success a summary title is built from the total, the operation name
                // and the success count, and each message is prefixed with its bill number and a
                // full-width colon for the operation-result form.
                titleMessage = CommonErrorMsgUtils.getPartSuccessMsg(pubBatList.size(), abstractOperate.getOperateName().getLocaleValue(), successCount);
                List<String> newErrorMsgList = errorMsgList.stream()
                    .map(errorMsg -> errorMsg.getMiddle().concat("：").concat(errorMsg.getRight()))
                    .collect(Collectors.toList());
                FormShowParameter showParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(
                    titleMessage, newErrorMsgList, false);
                formView.showForm(showParameter);
            }
        }

        // Download callers stop here so their views are neither refreshed nor closed.
        if (isDownload) {
            return;
        }

        // When the parent view received the messages, it is refreshed, the action is sent to it
        // and the current view is closed.
        boolean isDeleteBtn = isInfoAllEnd || abstractOperate.getOperateKey().contains("btn");
        if (isDeleteBtn) {
            formView.invokeOperation("refresh");
            view.sendFormAction(formView);
            view.close();
        }
        // A list parent is refreshed after every non-download operation, so it shows changed
        // statuses and removed batches.
        IFormView parentView = view.getParentView();
        if (Objects.nonNull(parentView) && parentView instanceof IListView) {
            parentView.invokeOperation("refresh");
            view.sendFormAction(parentView);
        }
        // The two complete-publicity keys skip the self-refresh because complPubHandle refreshes
        // or closes the view itself after finishing the tasks.
        if (PubOperateEnum.BAR_COMPLPUB.getCode().equals(abstractOperate.getOperateKey()) || PubOperateEnum.BTN_COMPLPUB.getCode().equals(abstractOperate.getOperateKey())) {
            return;
        }
        view.invokeOperation("refresh");
    }

    public void updateHandle(List<DynamicObject> pubBatList, List<DynamicObject> pubPerList) {

        // Writes back every person loaded during validation, together with any status and
        // batch-link changes made to them in memory.
        CommonRepository.update(pubPerList.toArray(new DynamicObject[0]), "soecadm_pubper");

        // Batches whose pubstatus is "4" are deleted rather than updated; the others are written
        // back below.
        Object[] delIds = pubBatList.stream()
            .filter(pubBat -> "4".equals(pubBat.getString("pubstatus")))
            .map(pubBat -> pubBat.getLong("id"))
            .toArray();
        CommonRepository.delete(delIds, "soecadm_pubbat");

        DynamicObject[] notDelPubBats = pubBatList.stream()
            .filter(pubBat -> !"4".equals(pubBat.getString("pubstatus")))
            .toArray(DynamicObject[]::new);
        List<Long> pubBatIdList = Arrays.stream(notDelPubBats)
            .map(pubBat -> pubBat.getLong("id"))
            .collect(Collectors.toList());
        // Counts how many of the remaining batches still exist in storage; when none do, the
        // update is skipped. A non-zero count updates all remaining batches together.
        QFilter qFilter = new QFilter("id", "in", pubBatIdList);
        int count = CommonRepository.count(qFilter.toArray(), "soecadm_pubbat");
        if (0 == count) {
            return;
        }
        CommonRepository.update(notDelPubBats, "soecadm_pubbat");
    }

    /**
     * Subtracts the failed ids from both lists and keeps their order. For example, batches 1, 2
     * and 3 with failed batch ids [2] give [1, 3]; an empty failure list keeps everything.
     */
    public Pair<List<DynamicObject>, List<DynamicObject>> getSuccessPubHandle(List<DynamicObject> pubBatList, List<DynamicObject> pubPerList, Pair<List<Long>, List<Long>> pair) {
        List<DynamicObject> successPubBatList = pubBatList.stream().filter(pubBat -> {
            if (CollectionUtils.isEmpty(pair.getLeft())) {
                return Boolean.TRUE;
            }
            return !pair.getLeft().contains(pubBat.getLong("id"));
        }).collect(Collectors.toList());

        List<DynamicObject> successPubPerList = pubPerList.stream().filter(pubPer -> {
            if (CollectionUtils.isEmpty(pair.getRight())) {
                return Boolean.TRUE;
            }
            return !pair.getRight().contains(pubPer.getLong("id"));
        }).collect(Collectors.toList());
        return Pair.of(successPubBatList, successPubPerList);
    }

    public void validatePubPerHandle(List<Triple<Boolean, String, String>> errorMsgList, Pair<List<Long>, List<Long>> failPair,
        List<DynamicObject> pubBatList, List<DynamicObject> pubPerList, AbstractOperate abstractOperate) {

        // Appends every person linked to these batches to the caller's pubPerList, so callers pass
        // an empty list, and returns the ids of those with activitystatus "2".
        List<Long> endPubPerIdList = getPubPerIdList(pubBatList, pubPerList);

        List<Long> failPubBatIdList = pubBatList.stream()
            .filter(pubBat -> isFailPubBat(errorMsgList, abstractOperate, endPubPerIdList, pubBat))
            .map(pubBat -> pubBat.getLong("id"))
            .collect(Collectors.toList());

        // Appends rather than replaces, keeping failures recorded by an earlier validation. Every
        // status-"2" person is excluded from the successful person list.
        failPair.getLeft().addAll(failPubBatIdList);
        failPair.getRight().addAll(endPubPerIdList);
    }

    private boolean isFailPubBat(List<Triple<Boolean, String, String>> errorMsgList, AbstractOperate abstractOperate, List<Long> endPubPerIdList, DynamicObject pubBat) {
        // The batch's person entries; those whose pubperid belongs to a status-"2" person are
        // matched below.
        DynamicObjectCollection perEntryList = pubBat.getDynamicObjectCollection("per_entity");
        List<DynamicObject> enterPerEntryList = perEntryList.stream().filter(perEntry -> isEndPubPer(endPubPerIdList, perEntry)).collect(Collectors.toList());

        // True when an earlier validation already recorded a message for this bill number, meaning
        // the batch has already failed.
        boolean isFail = errorMsgList.stream().map(Triple::getMiddle)
            .anyMatch(billNo -> pubBat.getString("billno").equals(billNo));
        // With no matched entries the batch passes this check; a success message is added only
        // when it has no earlier message, so each batch ends up with one message.
        if (CollectionUtils.isEmpty(enterPerEntryList)) {
            if (!isFail) {
                String errorMsg = CommonErrorMsgUtils.getSuccessMsg(abstractOperate.getOperateName().getLocaleValue());
                errorMsgList.add(Triple.of(Boolean.TRUE, pubBat.getString("billno"), errorMsg));
            }
            return Boolean.FALSE;
        }

        Boolean isSuccess = Boolean.FALSE;
        String errorMsg = null;
        // When every entry is matched, the batch is marked pubstatus "4" so updateHandle or
        // complPubHandle deletes it, and it counts as failed with the all-matched message.
        if (enterPerEntryList.size() == perEntryList.size()) {
            errorMsg = CommonErrorMsgUtils.getAllEndMsg();
            pubBat.set("pubstatus", "4");
        } else {
            // Partial match: the message names the first matched person and the match count, and
            // the batch succeeds only when no earlier failure exists. For example, a batch with
            // three entries and one matched person, and no earlier error, gets a success triple
            // and stays in the success list.
            String pubPerName = enterPerEntryList.get(0).getString("pubpername");
            if (isFail) {
                errorMsg = CommonErrorMsgUtils.getPartEndMsg(pubPerName, enterPerEntryList.size());
            } else {
                errorMsg = CommonErrorMsgUtils.getPartEndSuccessMsg(abstractOperate.getOperateName().getLocaleValue(), pubPerName, enterPerEntryList.size());
                isSuccess = Boolean.TRUE;
            }
        }
        // Matched entries are removed from the in-memory batch, so later saves and updates no
        // longer contain those persons.
        perEntryList.removeIf(perEntry -> isEndPubPer(endPubPerIdList, perEntry));
        errorMsgList.add(Triple.of(isSuccess, pubBat.getString("billno"), errorMsg));
        // Returns true, meaning failed, in every branch that reaches here except a partial match
        // without an earlier failure.
        return !isSuccess;
    }

    /**
     * Queries persons by their pubbatid link, not by the batches' entries, so the list also
     * contains persons linked to a batch whose entry is already gone.
     */
    private List<Long> getPubPerIdList(List<DynamicObject> pubBatList, List<DynamicObject> pubPerList) {
        List<Long> pubBatIdList = pubBatList.stream().map(pubBat -> pubBat.getLong("id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("pubbatid", "in", pubBatIdList);
        pubPerList.addAll(CommonRepository.selectByFilter(qFilter.toArray(), "soecadm_pubper"));
        // The raw activitystatus value is compared with the string "2", so only a stored string
        // value matches.
        return pubPerList.stream()
            .filter(pubPer -> "2".equals(pubPer.get("activitystatus")))
            .map(pubPer -> pubPer.getLong("id"))
            .collect(Collectors.toList());
    }

    /**
     * The Long id is unboxed for ==, so the comparison is numeric and does not depend on object
     * identity.
     */
    private boolean isEndPubPer(List<Long> endPubPerIdList, DynamicObject perEntry) {
        return endPubPerIdList.stream()
            .anyMatch(endPubPerId -> endPubPerId == perEntry.getLong("pubperid"));
    }

    /**
     * 录入公示结果
     *
     * @param pubBatList
     * @param abstractOperate
     * @param view
     */
    @Override
    public void enterPubHandle(List<DynamicObject> pubBatList, AbstractOperate abstractOperate, IFormView view) {
    }

    /**
     * 保存公示结果
     *
     * @param pubBatList
     * @param abstractOperate
     * @param view
     */
    @Override
    public void savePubHandle(List<DynamicObject> pubBatList, AbstractOperate abstractOperate, IFormView view) {
        List<Triple<Boolean, String, String>> errorMsgList = new ArrayList<>();
        List<DynamicObject> pubPerList = new ArrayList<>();

        // The first check re-reads each batch; batches already at pubstatus "1" fail, and all
        // their entries' person ids are recorded as failed persons.
        Pair<List<Long>, List<Long>> failPair = validatePubStatusHandle(errorMsgList, pubBatList, abstractOperate);
        validatePubPerHandle(errorMsgList, failPair, pubBatList, pubPerList, abstractOperate);

        Pair<List<DynamicObject>, List<DynamicObject>> successPair = getSuccessPubHandle(pubBatList, pubPerList, failPair);
        // Runs on all batches before Word generation, linking persons still on entries to the
        // batch and unlinking persons that were removed.
        endHandle(pubBatList, pubPerList);
        // Persons that endHandle stored for the successful batches are dropped, so updateHandle
        // does not write their older copies back.
        List<Long> storedPubPerIdList = successPair.getLeft().stream()
            .flatMap(pubBat -> pubBat.getDynamicObjectCollection("per_entity").stream())
            .map(perEntry -> perEntry.getLong("pubperid"))
            .collect(Collectors.toList());
        pubPerList.removeIf(pubPer -> storedPubPerIdList.contains(pubPer.getLong("id")));

        if (CollectionUtils.isNotEmpty(successPair.getLeft())) {
            // Each successful batch that uses a template gets a freshly generated Word file, and
            // its url is set in memory before the save below.
            successPair.getLeft().forEach(pubBat -> {
                if (pubBat.getBoolean("ispubtmpl")) {
                    pubBat.set("url", wordUploadHandle(pubBat, view));
                }
            });
        }

        // The view's save operation runs first; updateHandle then persists the batch and person
        // lists held in memory, including the new urls.
        view.invokeOperation("save");
        updateHandle(pubBatList, pubPerList);
        showResultFormHandle(pubBatList, successPair.getLeft().size(), errorMsgList, abstractOperate, view, Boolean.FALSE);
    }

    private void endHandle(List<DynamicObject> pubBatList, List<DynamicObject> pubPerList) {

        // Person ids still on the batches' entries; status-"2" entries were already removed by
        // validatePubPerHandle.
        List<Long> pubPerIdList = pubBatList.stream()
            .flatMap(pubBat -> pubBat.getDynamicObjectCollection("per_entity").stream())
            .map(perEntry -> perEntry.getLong("pubperid"))
            .collect(Collectors.toList());
        // These persons are reloaded, set to activitystatus "3" and each linked to the id of the
        // batch whose entry lists it, then stored at once.
        List<DynamicObject> newPubPerList = CommonRepository.selectByIdList(pubPerIdList, "soecadm_pubper");
        newPubPerList.forEach(pubPer -> {
            pubPer.set("activitystatus", "3");
            pubPer.set("pubbatid", pubBatList.stream().filter(pubBat -> pubBat.getDynamicObjectCollection("per_entity").stream()
                .anyMatch(perEntry -> perEntry.getLong("pubperid") == pubPer.getLong("id"))).findFirst().get().getLong("id"));
        });
        CommonRepository.update(newPubPerList.toArray(new DynamicObject[0]), "soecadm_pubper");

        // Persons loaded during validation that are no longer on any entry are unlinked: pubbatid
        // becomes 0 and status becomes "0" unless it is "2". These changes are stored later by
        // updateHandle.
        pubPerList.stream()
            .filter(pubPer -> !pubPerIdList.contains(pubPer.getLong("id")))
            .forEach(pubPer -> {
                if (!"2".equals(pubPer.getString("activitystatus"))) {
                    pubPer.set("activitystatus", "0");
                }
                pubPer.set("pubbatid", 0L);
            });
    }

    /**
     * 推送公示
     *
     * @param pubBatList
     * @param abstractOperate
     * @param view
     */
    @Override
    public void pushHandle(List<DynamicObject> pubBatList, AbstractOperate abstractOperate, IFormView view) {
        List<Triple<Boolean, String, String>> errorMsgList = new ArrayList<>();
        List<DynamicObject> pubPerList = new ArrayList<>();

        // Batches not using a template fail first with an error triple each; the person side of
        // this pair starts empty.
        Pair<List<Long>, List<Long>> failPair = validateIsPubTmplHandle(errorMsgList, pubBatList, abstractOperate);
        // Remembers how many messages the template check produced, so the code below can tell
        // whether the person check added any.
        int notPubTmplCount = errorMsgList.size();
        validatePubPerHandle(errorMsgList, failPair, pubBatList, pubPerList, abstractOperate);

        Pair<List<DynamicObject>, List<DynamicObject>> successPair = getSuccessPubHandle(pubBatList, pubPerList, failPair);
        // Nothing succeeded. If the person check added no messages, every batch failed only for
        // lacking a template, and one generic error replaces the result form.
        if (CollectionUtils.isEmpty(successPair.getLeft())) {
            updateHandle(pubBatList, pubPerList);
            if (notPubTmplCount == errorMsgList.size()) {
                view.showErrorNotification(CommonErrorMsgUtils.getIsNotPubTmplMsg(abstractOperate.getOperateName().getLocaleValue()));
            } else {
                showResultFormHandle(pubBatList, successPair.getLeft().size(), errorMsgList, abstractOperate, view, Boolean.FALSE);
            }
        } else {
            // Successful batches get pushstatus "1" and are stored before being pushed to the
            // document system, then the result is reported.
            pushPubHandle(pubBatList, pubPerList, successPair.getLeft());
            IntegrateDocSysService.getInstance().pushPublicity(successPair.getLeft());
            showResultFormHandle(pubBatList, successPair.getLeft().size(), errorMsgList, abstractOperate, view, Boolean.FALSE);
        }
    }

    /**
     * 推送公示FormShow
     *
     * @param pubBatList
     * @param view
     */
    @Override
    public void pushFormShowHandle(List<DynamicObject> pubBatList, IFormView view) {
        // When no selected batch uses a template, nothing can be pushed, so an error is shown and
        // no confirmation is asked.
        if (pubBatList.stream().noneMatch(pubBat -> pubBat.getBoolean("ispubtmpl"))) {
            view.showErrorNotification(String.format(ResManager.loadKDString("只有使用公示模板的公示批次才能推送公示。", "PubBatHandleDomainService_0", "sihc-soecadm-business", new Object[0])));
            return;
        }

        String msg = String.format(ResManager.loadKDString("仅针对使用公示模板的数据可以推送公示，确定要推送公示文件到企业门户吗？", "PubBatHandleDomainService_1", "sihc-soecadm-business", new Object[0]));
        // Custom captions for the Cancel and Yes buttons of the confirmation box.
        Map<Integer, String> btnNameMaps = Maps.newHashMapWithExpectedSize(2);
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消", "PubBatHandleDomainService_6", "sihc-soecadm-business", new Object[0]));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("确定", "PubBatHandleDomainService_7", "sihc-soecadm-business", new Object[0]));
        // The confirmation answer is handled by the list plugin under the TBL_PUSHPUB code.
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(PubOperateEnum.TBL_PUSHPUB.getCode(),
            "kd.sihc.soecadm.formplugin.web.publication.PubBatBillListPlugin");
        // Batch ids are joined with commas, for example "11,12", and kept in the page cache under
        // "pubbatid" for the confirmation callback to read.
        String pubBatIdStr = pubBatList.stream().map(pubBat -> String.valueOf(pubBat.getLong("id"))).collect(Collectors.joining(","));
        view.getPageCache().put("pubbatid", pubBatIdStr);

        view.showConfirm(msg, "", MessageBoxOptions.OKCancel,
            ConfirmTypes.Default, confirmCallBackListener, btnNameMaps);
    }

    private Pair<List<Long>, List<Long>> validateIsPubTmplHandle(List<Triple<Boolean, String, String>> errorMsgList, List<DynamicObject> pubBatList, AbstractOperate abstractOperate) {
        List<Long> pubPerIdList = new ArrayList<>();
        // The map step both records an error triple for each batch that does not use a template
        // and returns its id; the person list of the returned pair stays empty.
        List<Long> pubBatIdList = pubBatList.stream().filter(pubBat -> !pubBat.getBoolean("ispubtmpl"))
            .map(pubBat -> {
                String errorMsg = CommonErrorMsgUtils.getIsNotPubTmplMsg(abstractOperate.getOperateName().getLocaleValue());
                errorMsgList.add(Triple.of(Boolean.FALSE, pubBat.getString("billno"), errorMsg));
                return pubBat.getLong("id");
            })
            .collect(Collectors.toList());
        return Pair.of(pubBatIdList, pubPerIdList);
    }

    private void pushPubHandle(List<DynamicObject> pubBatList, List<DynamicObject> pubPerList, List<DynamicObject> successPubBatList) {
        // Sets pushstatus "1" only on successful batches, while updateHandle persists the whole
        // batch and person lists.
        successPubBatList.forEach(pubBat -> pubBat.set("pushstatus", "1"));
        updateHandle(pubBatList, pubPerList);
    }

    /**
     * 录入公示结果（公示信息已办结）
     *
     * @param pubBatList
     * @param abstractOperate
     * @param view
     */
    @Override
    public void enterPubResultHandle(List<DynamicObject> pubBatList, AbstractOperate abstractOperate, IFormView view) {
        List<Triple<Boolean, String, String>> errorMsgList = new ArrayList<>();
        List<DynamicObject> pubPerList = new ArrayList<>();

        Pair<List<Long>, List<Long>> failPair = validatePubStatusHandle(errorMsgList, pubBatList, abstractOperate);
        validatePubPerHandle(errorMsgList, failPair, pubBatList, pubPerList, abstractOperate);

        Pair<List<DynamicObject>, List<DynamicObject>> successPair = getSuccessPubHandle(pubBatList, pubPerList, failPair);
        // Validation changes are stored before deciding which form to open.
        updateHandle(pubBatList, pubPerList);

        // Chosen by the successful person list, not the batch list: no successful persons means
        // only the result is shown; otherwise the entry form opens for the successful batches.
        if (0 == successPair.getRight().size()) {
            showResultFormHandle(pubBatList, successPair.getLeft().size(), errorMsgList, abstractOperate, view, Boolean.FALSE);
        } else {
            showFormHandle(successPair.getLeft(), view);
        }
    }

    private Pair<List<Long>, List<Long>> validatePubStatusHandle(List<Triple<Boolean, String, String>> errorMsgList,
        List<DynamicObject> pubBatList,
        AbstractOperate abstractOperate) {
        List<Long> pubBatIdList = new ArrayList<>();
        List<Long> pubPerIdList = new ArrayList<>();
        pubBatList.stream()
            .map(pubBat -> {
                // Reads the stored batch so the status check uses the persisted pubstatus, not the
                // possibly edited in-memory copy.
                DynamicObject selPubBat = CommonRepository.selectById(pubBat.getLong("id"), "soecadm_pubbat");
                // Batches already at pubstatus "1" fail, and every person id on their entries is
                // also recorded as failed.
                if ("1".equals(selPubBat.getString("pubstatus"))) {
                    String errorMsg = CommonErrorMsgUtils.getComplPubMsg(abstractOperate.getOperateName().getLocaleValue());
                    errorMsgList.add(Triple.of(Boolean.FALSE, pubBat.getString("billno"), errorMsg));
                    pubBatIdList.add(pubBat.getLong("id"));
                    return pubBat;
                }
                // Returning null drops passing batches, so only failed batches contribute person
                // ids below.
                return null;
            })
            .filter(Objects::nonNull)
            .flatMap(pubBat -> pubBat.getDynamicObjectCollection("per_entity").stream())
            .forEach(perEntry -> pubPerIdList.add(perEntry.getLong("pubperid")));
        return Pair.of(pubBatIdList, pubPerIdList);
    }

    private void showFormHandle(List<DynamicObject> pubBatList, IFormView view) {

        // All person entries of the given batches, in batch order; null entries are skipped.
        List<DynamicObject> perEntryList = pubBatList.stream()
            .flatMap(pubBat -> pubBat.getDynamicObjectCollection("per_entity").stream().filter(Objects::nonNull))
            .collect(Collectors.toList());

        List<Long> perEntryIdList = perEntryList.stream().map(per -> per.getLong("id")).collect(Collectors.toList());
        List<Long> perIdList = perEntryList.stream().map(per -> per.getLong("pubperid")).collect(Collectors.toList());

        // One entry opens the single-entry form and any other count the multi-entry form; the view
        // must be a ListView because of the cast. For example, batches with one and two entries
        // give three entries and the multi form.
        OPERATE_MAP.get(1 == perEntryList.size()).accept((ListView) view, perEntryIdList, perIdList);
    }

    /**
     * 公示已办结
     *
     * @param pubBatList
     * @param abstractOperate
     * @param view
     */
    @Override
    public void complPubHandle(List<DynamicObject> pubBatList, AbstractOperate abstractOperate, IFormView view) {
        List<Triple<Boolean, String, String>> errorMsgList = new ArrayList<>();
        List<DynamicObject> pubPerList = new ArrayList<>();

        // The same status check as saving: batches already at pubstatus "1" and their persons
        // fail.
        Pair<List<Long>, List<Long>> failPair = validatePubStatusHandle(errorMsgList, pubBatList, abstractOperate);
        validatePubPerHandle(errorMsgList, failPair, pubBatList, pubPerList, abstractOperate);

        Pair<List<DynamicObject>, List<DynamicObject>> successPair = getSuccessPubHandle(pubBatList, pubPerList, failPair);
        // Successful batches are set to pubstatus "1", batches marked "4" are deleted, and the
        // rest are updated.
        complPubHandle(pubBatList, successPair.getLeft());

        // The result is reported before finishing the tasks; for complete-publicity keys
        // showResultFormHandle leaves the refresh to the branches below.
        showResultFormHandle(pubBatList, successPair.getLeft().size(), errorMsgList, abstractOperate, view, Boolean.FALSE);
        if (CollectionUtils.isNotEmpty(successPair.getLeft())) {
            // Copies entry results onto the successful persons and starts the follow-up tasks for
            // them.
            finishHandle(successPair.getLeft(), successPair.getRight());

            if (PubOperateEnum.BAR_COMPLPUB.getCode().equals(abstractOperate.getOperateKey())) {
                // Switches the bill to view status before refreshing it.
                view.setStatus(OperationStatus.VIEW);
                view.invokeOperation("refresh");
            } else if (PubOperateEnum.BTN_COMPLPUB.getCode().equals(abstractOperate.getOperateKey())) {
                // The parent is refreshed and this view closed, matching the handling of other
                // "btn" operations.
                view.getParentView().invokeOperation("refresh");
                view.sendFormAction(view.getParentView());
                view.close();
            } else {
                view.invokeOperation("refresh");
            }
        }
    }

    private void finishHandle(List<DynamicObject> successPubBatList, List<DynamicObject> successPubPerList) {
        // 1. 更新人员录入信息  2. 公示通过和不通过的任务
        List<DynamicObject> pubPerEntryList = successPubBatList.stream()
            .flatMap(pubBat -> pubBat.getDynamicObjectCollection("per_entity").stream())
            .collect(Collectors.toList());

        // Each person receives the feedback, investigation and result fields from the entry whose
        // pubperid equals its id; persons without a matching entry keep their stored values.
        // Persons are then grouped by pubresult.
        Map<Object, List<DynamicObject>> resultMap = successPubPerList.stream()
            .peek(pubPer -> {
                DynamicObject selPubPerEntry = pubPerEntryList.stream()
                    .filter(pubPerEntry -> pubPer.getLong("id") == pubPerEntry.getLong("pubperid"))
                    .findFirst().orElse(null);
                Optional.ofNullable(selPubPerEntry).ifPresent(pubPerEntry -> {
                    pubPer.set("isrecfb", pubPerEntry.get("isrecfb"));
                    pubPer.set("isinitinvest", pubPerEntry.get("isinitinvest"));
                    pubPer.set("investsit", pubPerEntry.get("investsit"));
                    pubPer.set("notinvestrsn", pubPerEntry.get("notinvestrsn"));
                    pubPer.set("pubresult", pubPerEntry.get("pubresult"));
                });
            }).collect(Collectors.groupingBy(pubPer -> pubPer.get("pubresult")));
        // Persons are stored with the copied fields before any task is started.
        CommonRepository.update(successPubPerList.toArray(new DynamicObject[0]), "soecadm_pubper");

        Optional.ofNullable(resultMap).ifPresent(map -> {
            // Persons with pubresult "1" have their tasks passed; those with "0" have them
            // terminated, and any other value starts no task.
            if (CollectionUtils.isNotEmpty(map.get("1"))) {
                activityBillCommonService.batchThroughTask(map.get("1").toArray(new DynamicObject[0]));
            }
            if (CollectionUtils.isNotEmpty(map.get("0"))) {
                activityBillCommonService.batchTerminateTask(map.get("0").toArray(new DynamicObject[0]));
            }
        });
    }

    private void complPubHandle(List<DynamicObject> pubBatList, List<DynamicObject> successPubBatList) {
        // Only successful batches are set to "1"; failed ones keep their status unless validation
        // set it to "4".
        successPubBatList.forEach(pubBat -> pubBat.set("pubstatus", "1"));

        Object[] delIds = pubBatList.stream()
            .filter(pubBat -> "4".equals(pubBat.getString("pubstatus")))
            .map(pubBat -> pubBat.getLong("id"))
            .toArray();
        // Batches marked "4" are deleted and all others updated, with no existence check as in
        // updateHandle.
        CommonRepository.delete(delIds, "soecadm_pubbat");

        DynamicObject[] notDelPubBats = pubBatList.stream()
            .filter(pubBat -> !"4".equals(pubBat.getString("pubstatus")))
            .toArray(DynamicObject[]::new);
        CommonRepository.update(notDelPubBats, "soecadm_pubbat");
    }

    private void multiOperate(ListView listView, List<Long> perEntryIdList, List<Long> perIdList) {
        FormShowParameter showParameter = showFormHandle(listView);
        showParameter.setFormId("soecadm_enterpub_multi");
        // Several ids are passed as one comma-joined string, for example "5,6,7", while the single
        // form receives plain ids.
        showParameter.setCustomParam("perentryid", Joiner.on(",").join(perEntryIdList));
        showParameter.setCustomParam("pubperid", Joiner.on(",").join(perIdList));
        listView.showForm(showParameter);
    }

    private void singleOperate(ListView listView, List<Long> perEntryIdList, List<Long> perIdList) {
        FormShowParameter showParameter = showFormHandle(listView);
        showParameter.setFormId("soecadm_enterpub_single");
        // Only the first id of each list is used; showFormHandle calls this only when exactly one
        // entry exists.
        showParameter.setCustomParam("perentryid", perEntryIdList.get(0));
        showParameter.setCustomParam("pubperid", perIdList.get(0));
        listView.showForm(showParameter);
    }

    private FormShowParameter showFormHandle(ListView listView) {
        FormShowParameter showParameter = new FormShowParameter();
        // A new page id is generated for the child form and kept in the list's page cache under
        // "pageId", so the list can find the child form later.
        String pageId = String.valueOf(ID.genLongId());
        listView.getPageCache().put("pageId", pageId);
        showParameter.setPageId(pageId);
        // The child receives the list's own page id under the same "pageId" name so it can refer
        // back to the list.
        showParameter.setCustomParam("pageId", listView.getPageId());
        OpenStyle openStyle = showParameter.getOpenStyle();
        // The open style is made modal only when one exists; the form is always opened for
        // editing.
        Optional.ofNullable(openStyle)
            .ifPresent(style -> style.setShowType(ShowType.Modal));
        showParameter.setStatus(OperationStatus.EDIT);
        return showParameter;
    }

    /**
     * 结果展示
     *
     * @param totalCount
     * @param successCount
     * @param errorMsgList
     * @param abstractOperate
     * @param view
     */
    @Override
    public void showErrorForm(Integer totalCount, Integer successCount, List<String> errorMsgList, AbstractOperate abstractOperate, IFormView view) {

    }

    /**
     * 下载
     *
     * @param pubBatList
     * @param view
     */
    @Override
    public void downloadHandle(List<DynamicObject> pubBatList, IFormView view) {

        // Every attachment on each batch's panel is copied into the temporary cache; empty
        // attachment maps are skipped. A failed copy yields an empty url.
        List<String> attachmentUrlList = pubBatList.stream()
            .map(pubBat -> AttachmentServiceHelper.getAttachments("soecadm_pubbat", pubBat.getLong("id"), "attachmentpanelap"))
            .flatMap(Collection::stream)
            .filter(MapUtils::isNotEmpty)
            .map(this::getDownloadUrl)
            .collect(Collectors.toList());
        LOG.info("PubBatHandleDomainService.downloadHandle.attachmentUrlList -> {}", attachmentUrlList);

        // One PDF per template batch, built from its content as in pdfDownloadHandle; attachment
        // urls are appended after these PDFs.
        List<String> urlList = pubBatList
            .stream()
            .filter(pubBat -> pubBat.getBoolean("ispubtmpl"))
            .map(pubBat -> {
                String title = ResManager.loadKDString("公示文件-%s", "PubBatHandleDomainService_2", "sihc-soecadm-business", pubBat.getString("billno"));
                return DownLoadUtils.toPdf(title, pubBat.getString("pubcontent_tag"));
            })
            .collect(Collectors.toList());
        LOG.info("PubBatHandleDomainService.downloadHandle.urlList -> {}", urlList);

        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();

        // 判断是否有附件，有就加上
        if (CollectionUtils.isNotEmpty(attachmentUrlList)) {
            urlList.addAll(attachmentUrlList);
        }

        // No PDFs and no attachments means nothing is downloaded and no message is shown.
        if (CollectionUtils.isEmpty(urlList)) {
            return;
        }

        // Up to five files are downloaded one by one through one-time urls; six or more are packed
        // into a single zip named with the current timestamp, with 180 passed as the cache
        // lifetime.
        if (urlList.size() <= 5) {
            List<String> urlCollect = urlList.stream()
                .map(url -> getAttachmentUrl(url, "soecadm_pubbat", null))
                .collect(Collectors.toList());
            urlCollect.forEach(view::download);
        } else {
            String downLoadUrl = cache.compress(ResManager.loadKDString("任前公示_%s.zip", "PubBatHandleDomainService_3", "sihc-soecadm-business", DateUtils.getLocalDateStr(new Date(), "yyyyMMddHHmmss")),
                urlList.toArray(new String[0]), 180);
            // The compress result is prefixed with the client context path when it does not
            // already start with it, so the one-time url always holds a full address.
            if (!downLoadUrl.startsWith(RequestContext.get().getClientFullContextPath())) {
                downLoadUrl = RequestContext.get().getClientFullContextPath() + downLoadUrl;
            }
            String downLoadComPress = getAttachmentUrl(downLoadUrl, "soecadm_pubbat", null);
            view.download(downLoadComPress);
        }
    }

    private WordDownParam titleHandle(final DynamicObject pubBat, final String key) {
        WordDownParam param = new WordDownParam();
        param.setKey(key);
        // Every parameter built in this class uses type "1"; only the title is also marked bold.
        param.setType("1");
        // Uses the batch title in the current locale.
        param.setValue(pubBat.getLocaleString("pubtitle").getLocaleValue());
        param.setBold(true);
        return param;
    }

    private WordDownParam startDateHandle(final DynamicObject pubBat, final String key) {
        WordDownParam param = new WordDownParam();
        param.setKey(key);
        param.setType("1");
        // A missing start date gives an empty value; otherwise it is formatted as yyyy-MM-dd.
        param.setValue(Objects.isNull(pubBat.getDate("pubstartdate")) ? "" : DateFormatUtils.format(pubBat.getDate("pubstartdate"), "yyyy-MM-dd"));
        return param;
    }

    private WordDownParam endDateHandle(final DynamicObject pubBat, final String key) {
        WordDownParam param = new WordDownParam();
        param.setKey(key);
        param.setType("1");
        // Same rule as the start date: empty when missing, otherwise yyyy-MM-dd.
        param.setValue(Objects.isNull(pubBat.getDate("pubenddate")) ? "" : DateFormatUtils.format(pubBat.getDate("pubenddate"), "yyyy-MM-dd"));
        return param;
    }

    private WordDownParam inscOrgHandle(final DynamicObject pubBat, final String key) {
        WordDownParam param = new WordDownParam();
        param.setKey(key);
        param.setType("1");
        param.setValue(pubBat.getLocaleString("pubinscorg").getLocaleValue());
        return param;
    }

    private WordDownParam pubPerInfoHandle(final DynamicObject pubBat, final String key) {
        // Persons are looked up by the pubperid of each entry on the batch, so only persons still
        // on the batch appear in the file.
        List<Long> pubPerIdList = pubBat.getDynamicObjectCollection("per_entity").stream()
            .map(pubPer -> pubPer.getLong("pubperid"))
            .collect(Collectors.toList());
        List<DynamicObject> pubPerList = pubQueryService.getPubPerByIdList(pubPerIdList);
        List<Map<String, Object>> perMapList = pubPerList.stream()
            .map(pubPer -> {
                DynamicObject appRemPer = pubPer.getDynamicObject("appremper");
                Map<String, Object> perMap = new HashMap<>();
                perMap.put("fullname", pubPer.getString("fullname"));
                perMap.put("pernumber", pubPer.getString("fullnumber"));
                // A person without appremper gets only name and number, and no appointed position.
                if (Objects.isNull(appRemPer)) {
                    return perMap;
                }
                String type = appRemPer.getString("type");
                // Type "0" fills the map through employeeHandle and any other type through
                // outsiderHandle.
                if ("0".equals(type)) {
                    pubTempDomainService.employeeHandle(appRemPer, perMap);
                } else {
                    pubTempDomainService.outsiderHandle(appRemPer, perMap);
                }
                perMap.put("appposition", pubPer.getString("apositionname"));
                return perMap;
            }).collect(Collectors.toList());

        // Each entry maps a key in perMap to a placeholder name used in braces in the sentence
        // pattern.
        Map<String, String> pubTempMap = pubTempDomainService.getPubCityFieldMap();
        List<String> perInfoList = perMapList.stream().map(perMap -> {
            // AtomicReference lets the lambda below replace the sentence repeatedly. For example,
            // a map entry from "fullname" to the placeholder for the name replaces that braced
            // placeholder with the person's full name; null values become empty text, and
            // placeholders without a map entry stay as written.
            AtomicReference<String> perStr = new AtomicReference<>("{姓名}，{性别}，{出生年月}出生，{民族}，{政治面貌}，{最高学历}学历，{参加工作日期}参加工作，现任{现任岗位}，拟任{拟任岗位}。");
            pubTempMap.forEach((pubTempKey, pubTempValue) -> {
                Object obj = perMap.get(pubTempKey);
                perStr.set(perStr.get().replaceAll("\\{" + pubTempValue + "}", Objects.isNull(obj) ? "" : obj.toString()));
            });
            return perStr.get();
        }).collect(Collectors.toList());

        WordDownParam param = new WordDownParam();
        param.setKey(key);
        param.setType("1");
        // The value is a list holding one sentence per person, in the order the query returned
        // them.
        param.setValue(perInfoList);
        return param;
    }

    private WordDownParam recInfoHandle(final DynamicObject pubBat, final String key) {
        DynamicObjectCollection recEntryList = pubBat.getDynamicObjectCollection("rec_entity");
        WordDownParam param = new WordDownParam();
        param.setKey(key);
        param.setType("1");
        // Without receiving entries the parameter keeps its key and type but gets no value.
        if (CollectionUtils.isEmpty((recEntryList))) {
            return param;
        }
        List<String> recInfoList = new ArrayList<>();
        // Four lines per receiving entry: department, person, phone and email, each with an empty
        // value when blank. For example, two entries give eight lines.
        recEntryList.forEach(recEntry -> {
            recInfoList.add("受理部门：".concat(StringUtils.isEmpty(recEntry.getLocaleString("recdept").getLocaleValue()) ? "" : recEntry.getLocaleString("recdept").getLocaleValue()));
            recInfoList.add("受理人：".concat(StringUtils.isEmpty(recEntry.getLocaleString("receiver").getLocaleValue()) ? "" : recEntry.getLocaleString("receiver").getLocaleValue()));
            recInfoList.add("受理电话：".concat(StringUtils.isEmpty(recEntry.getString("recphone")) ? "" : recEntry.getString("recphone")));
            recInfoList.add("受理邮箱：".concat(StringUtils.isEmpty(recEntry.getString("recemail")) ? "" : recEntry.getString("recemail")));
        });

        param.setValue(recInfoList);
        return param;
    }

    private List<WordDownParam> getWordDownParamList(final DynamicObject pubBat, final List<String> keyList) {
        List<WordDownParam> paramList = new ArrayList<>();
        // Parameters follow the template's key order; a handler returning null is skipped.
        keyList.forEach(key -> {
            WordDownParam param = PARAM_MAP.get(key).apply(pubBat, key);
            if (Objects.nonNull(param)) {
                paramList.add(param);
            }
        });
        return paramList;
    }

    /**
     * 查看公示信息
     *
     * @param pubBat
     * @param view
     */
    @Override
    public void viewPubHandle(DynamicObject pubBat, AbstractOperate abstractOperate, IFormView view) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("soecadm_pubview");
        // When the view form closes, the list plugin is called back with the action id
        // "soecadm_pubview".
        showParameter.setCloseCallBack(new CloseCallBack("kd.sihc.soecadm.formplugin.web.publication.PubBatBillListPlugin", "soecadm_pubview"));
        showParameter.setCustomParam("pubbatid", pubBat.getLong("id"));
        showParameter.setCustomParam("pageId", view.getPageId());
        Optional.ofNullable(showParameter.getOpenStyle()).ifPresent(style -> style.setShowType(ShowType.Modal));
        view.showForm(showParameter);
    }

    /**
     * 删除公示
     *
     * @param pubPerList
     * @param abstractOperate
     * @param view
     */
    @Override
    public void delPubHandle(List<DynamicObject> pubPerList, AbstractOperate abstractOperate, IFormView view) {
        // Unlinks each person from its batch: pubbatid becomes 0 and status becomes "0" unless it
        // is "2".
        pubPerList.forEach(pubPer -> {
            if (!pubPer.get("activitystatus").equals("2")) {
                pubPer.set("activitystatus", "0");
            }
            pubPer.set("pubbatid", 0L);
        });
        CommonRepository.update(pubPerList.toArray(new DynamicObject[0]), "soecadm_pubper");
        // From a bill page the parent list gets the success message and a refresh, and the bill
        // closes; from other views nothing else happens here.
        if (view instanceof BillView) {
            view.getParentView().showSuccessNotification("删除成功。");
            view.getParentView().invokeOperation("refresh");
            view.sendFormAction(view.getParentView());
            view.close();
        }
    }

    /**
     * 录入公示结果（直接推送公示）
     *
     * @param pubBatList
     * @param abstractOperate
     * @param view
     */
    @Override
    public void enterAndPushPubHandle(List<DynamicObject> pubBatList, AbstractOperate abstractOperate, IFormView view) {
    }

    @Override
    public void authHandle(List<DynamicObject> pubPerList, DynamicObject pubBat) {
        // Collects the authorg of every authorisation row of every person, keeping duplicates and
        // person order.
        List<Object> authOrgList = pubPerList.stream().flatMap(pubPer -> pubPer.getDynamicObjectCollection("authentry").stream())
            .map(pubPerAuth -> pubPerAuth.get("authorg"))
            .collect(Collectors.toList());
        DynamicObjectCollection authEntryList = pubBat.getDynamicObjectCollection("authentry");
        // Replaces the batch's authorisation rows with one new row per collected organisation; the
        // batch is changed only in memory and not stored here.
        authEntryList.clear();
        authOrgList.forEach(authOrg -> {
            DynamicObject authEntry = new DynamicObject(authEntryList.getDynamicObjectType());
            authEntry.set("authorg", authOrg);
            authEntryList.add(authEntry);
        });
    }

    private String getDownloadUrl(Map<String, Object> attachmentMap) {
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        String url = (String) attachmentMap.get("relativeUrl");
        String attachmentName = (String) attachmentMap.get("name");
        try {
            // The relative url is decoded before resolving the real storage path, then the file is
            // streamed into the temporary cache and its full url is returned.
            url = URLDecoder.decode(url, "utf-8");
            String attach = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(url);
            InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(attach);
            return cache.saveAsFullUrl(attachmentName, new BufferedInputStream(inputStream), 180);
        } catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException exp) {
            LOG.error("PubBatHandleDomainService.getDownloadUrl error -> ", exp);
            return "";
        }
    }

    private String getAttachmentUrl(String fileUrl, String entityNum, String permItem) {
        // Builds a one-time download url for the file under the given entity with primary key 0;
        // callers in this class pass null as the permission item.
        DisposableUrlParam param = new DisposableUrlParam();
        param.setEntityNum(entityNum);
        param.setPath(fileUrl);
        param.setPermItem(permItem);
        param.setPkId(0L);
        return AttachmentServiceHelper.genCustomAttachUrl(param);
    }
}
