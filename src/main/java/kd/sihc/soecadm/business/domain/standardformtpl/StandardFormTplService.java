/*
 * Builds standard-form exports for business records: it finds the print templates the current user
 * may use for a form, previews one as a PDF inside the page, drives the template selection field,
 * and assembles DownLoadWordBO objects that carry placeholder replacement parameters for Word
 * generation. The form id comes from the "standardFormId" custom parameter, or else from the
 * list's bill form id or the parent view's entity id. Template lists from the print template
 * service are turned into word templates through WordFileTmpRepository. Each parameter builder
 * merges extension-plugin output with form-specific and common mappings in a fixed order, and a
 * per-call memo map gives duplicate file names a sequence suffix. afterUploadFiles then turns
 * generation results into a single download or a zip.
 */
package kd.sihc.soecadm.business.domain.standardformtpl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.IFrame;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.service.attachment.AttachmentServiceImpl;
import kd.bos.template.orgctrl.service.IPrintTemplateService;
import kd.bos.template.orgctrl.service.PrintTemplateServiceFactory;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sdk.sihc.soecadm.business.extpoint.IStandardFileExportExtPlugin;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVWordService;
import kd.sihc.soebs.business.domain.tempmanage.WordFileTmpRepository;
import kd.sihc.soebs.business.domain.word.bo.DownLoadResultBO;
import kd.sihc.soebs.business.domain.word.bo.DownLoadWordBO;
import kd.sihc.soebs.common.enums.BizScenarioEnum;
import kd.sihc.soebs.common.enums.DownLoadResultEnum;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.standartformimpl.StandardFileExportExtSupport;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 标准表单模板服务
 */
public class StandardFormTplService {

    private static final Log LOG = LogFactory.getLog(StandardFormTplService.class);

    /**
     * Instance field despite the constant-style name, so each StandardFormTplService holds its own
     * reference taken from the factory at construction.
     */
    private final IPrintTemplateService PRINT_TEMPLATE_SERVICE = PrintTemplateServiceFactory.getService();

    private final CadreCVWordService cadreCVWordService
            = ServiceFactory.getService(CadreCVWordService.class);

    /**
     * Page-cache key under which changePrintTpl stores the chosen template id as a string;
     * defaultPrintTplDataByView accepts that same string back as cachePrintTemplateId.
     */
    public static final String CACHE_PRINT_ID = "printTemplateId";
    /**
     * Static and shared by all instances; only getDownLoadWordBoListForAppRemRec uses it.
     */
    private static final AppRemRecMapping APPREM_REC_MAPPING = new AppRemRecMapping();

    /**
     * 根据formId获取打印模板
     *
     * @param billFormId
     * @return
     */
    public List<Map<String, Object>> getPrintTplByFormId(String billFormId) {
        // Each returned map is read elsewhere in this class through "id" (cast to Long), "metaId"
        // (cast to String) and "isDefault" (cast to Boolean).
        return PRINT_TEMPLATE_SERVICE.getUserPermPrintTemplateList(billFormId);
    }

    /**
     * 根据formView获取打印模板
     *
     * @param formView
     * @return
     */
    public List<Map<String, Object>> getPrintTplByFormView(IFormView formView) {
        // An explicit custom parameter wins; the fallback re-checks the same parameter and then
        // uses the list bill form id or the parent's entity id.
        String standardFormId = (String) formView.getFormShowParameter().getCustomParam("standardFormId");
        if (HRStringUtils.isEmpty(standardFormId)) {
            standardFormId = getFormIdByView(formView);
        }
        List<Map<String, Object>> templateList = getPrintTplByFormId(standardFormId);
        LOG.info("StandardFormTplService.getPrintTplByLink templateList = {}", templateList);
        return templateList;
    }


    /**
     * 预览
     *
     * @param formView
     * @param printTemplateId 打印模板id
     */
    public void previewStandardFormTpl(IFormView formView, String printTemplateId) {

        // The "id" custom parameter is the single record printed, so a preview always covers
        // exactly one record.
        Object dataId = formView.getFormShowParameter().getCustomParam("id");
        PrintTask pt = new PrintTask();
        pt.setTplId(printTemplateId);
        pt.setPkIds(ImmutableList.of(dataId));

        PrintWork prtWork = new PrintWork();
        prtWork.setTaskList(ImmutableList.of(pt));
        // Output language follows the current request, and the pdf export type lets the iframe
        // show the result directly.
        prtWork.setPrintLang(RequestContext.get().getLang().toString());
        prtWork.setExpType("pdf");
        PrtAttach prtAttach = BosPrintServiceHelper.execPrint(prtWork);
        // The URL template has two %s slots, filled with the task id and the id of the first
        // attachment detail; any further attachments are not shown.
        String downloadUrl = UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s";
        downloadUrl = String.format(downloadUrl, prtAttach.getTaskId(), prtAttach.getAttachDetail().get(0).getAttachId());

        // The form must contain a control with key "iframeap", because the preview is loaded
        // there.
        IFrame iFrame = formView.getControl("iframeap");
        iFrame.setSrc(downloadUrl);

    }

    /**
     * defaultPrintTplDataByView
     * 有打印模板缓存，则取缓存的id对应的打印模板；否则，走默认打印模板；
     *
     * @param formView
     * @param cachePrintTemplateId
     * @return
     */
    public Pair<Long, String> defaultPrintTplDataByView(IFormView formView, String cachePrintTemplateId) {
        // Unlike getPrintTplByFormView, there is no fallback here when standardFormId is absent.
        String standardFormId = (String) formView.getFormShowParameter().getCustomParam("standardFormId");
        List<Map<String, Object>> entityPrtTplList = PRINT_TEMPLATE_SERVICE.getUserPermPrintTemplateList(standardFormId);

        // Default candidates are the templates whose "isDefault" value unboxes to true.
        List<Map<String, Object>> isDefaults = entityPrtTplList.stream()
                .filter(map -> (Boolean) map.get("isDefault"))
                .collect(Collectors.toList());
        // A cached id replaces the default candidates entirely. The match is made on strings
        // because the map id is a Long, e.g. cache "123" matches id 123L through String.valueOf.
        if (HRStringUtils.isNotEmpty(cachePrintTemplateId)) {
            isDefaults = entityPrtTplList
                    .stream()
                    .filter(map -> cachePrintTemplateId.equals(String.valueOf(map.get("id"))))
                    .collect(Collectors.toList());
        }
        Map<String, Object> printTpl;
        // Selection order is: first cached or default match, else the first permitted template,
        // else null and the exception below. For example, a cached id that is no longer permitted
        // falls through to the first listed template.
        if (HRCollUtil.isNotEmpty(isDefaults)) {
            printTpl = isDefaults.get(0);
        } else {
            printTpl = HRCollUtil.isEmpty(entityPrtTplList) ? null : entityPrtTplList.get(0);
        }
        if (Objects.isNull(printTpl)) {
            throw new KDBizException(
                    ResManager.loadKDString("没有设置打印模板，请在“基础服务云>公共设置>打印配置>维护打印模板”中进行设置。",
                            "StandardFormTplService_1", "sihc-soebs-formplugin",
                            new Object[0]));
        }
        // The pair carries the template id and its metaId; the metaId is the value changePrintTpl
        // passes to previewStandardFormTpl as the print template id.
        long printTemplateId = (long) printTpl.get("id");
        String printMetaId = (String) printTpl.get("metaId");
        return Pair.of(printTemplateId, printMetaId);
    }

    /**
     * 展示打印模板选择的打印模板页面
     *
     * @param view
     * @param ids
     * @param plugin
     * @param formId
     * @param preFormId
     */
    public void showPrintSelectPage(IFormView view, List<Object> ids, IFormPlugin plugin,
                                    String formId, String preFormId, List<DynamicObject> selectEntryIds) {
        // The selection page opens modally, and its close callback uses the page's own form id as
        // action id so the plugin can recognise it.
        FormShowParameter param = new FormShowParameter();
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setFormId("soecadm_selectbosprint");
        param.setCustomParam("standardFormId", formId);
        param.setCustomParam("pkids", ids);
        if (HRStringUtils.isNotEmpty(preFormId)) {
            param.setCustomParam("pre_standardFormId", preFormId);
        }
        // Each selected entry contributes its person id, read through the "<personField>.id" path,
        // with the field chosen per entry by getPrePersonField; the id order follows
        // selectEntryIds.
        if (HRCollUtil.isNotEmpty(selectEntryIds)) {
            List<Long> personIds = selectEntryIds.stream().map(se -> {
                String personField = getPrePersonField(se);
                return se.getLong(personField + "." + "id");
            }).collect(Collectors.toList());

            param.setCustomParam("pre_person_id", personIds);
        }
        param.setCloseCallBack(new CloseCallBack(plugin, "soecadm_selectbosprint"));
        view.showForm(param);
    }

    /**
     * 根据View缓存的参数获取单据formId
     *
     * @param view
     * @return
     */
    public String getFormIdByView(IFormView view) {
        // Resolution order: a list view's bill form id, else the "standardFormId" custom
        // parameter, else the entity id of the parent view.
        String formId;
        if (view instanceof ListView) {
            formId = ((ListView) view).getBillFormId();
        } else {
            formId = (String) view.getFormShowParameter().getCustomParam("standardFormId");
            if (HRStringUtils.isEmpty(formId)) {
                // A top-level view has no parent, so its own entity id is used.
                IFormView parentView = view.getParentView();
                if (Objects.isNull(parentView)) {
                    parentView = view;
                }
                formId = parentView.getEntityId();
            }
        }
        return formId;
    }

    /**
     * 过滤打印模板，不包含已选中的模板
     *
     * @param name
     * @param evt
     * @param view
     */
    public void filterPrintTpl(String name, BeforeF7SelectEvent evt, IFormView view) {
        // Only the "printtemplate" field is handled; F7 events for other fields pass through
        // untouched.
        if ("printtemplate".equals(name)) {
            evt.getFormShowParameter().setCaption(
                    ResManager.loadKDString("制式文件", "StandardFormTplService_4",
                            "sihc-soecadm-business", new Object[0]));
            List<Map<String, Object>> entityPrtTplList = getPrintTplByFormView(view);
            // Collects the templates' "id" values despite the variable name metaId.
            List<Long> metaId = entityPrtTplList
                    .stream()
                    .map(stringObjectMap -> (Long) stringObjectMap.get("id"))
                    .collect(Collectors.toList());
            // The currently selected template is removed before the "in" filter is added, so the
            // F7 list offers only the other permitted templates.
            DynamicObject selectPrintTpl = (DynamicObject) view.getModel().getValue("printtemplate");
            metaId.removeIf(id -> id == selectPrintTpl.getLong("id"));
            evt.getCustomQFilters().add(new QFilter("id", "in", metaId));
        }
    }

    /**
     * Reacts to a new "printtemplate" value. A value found among the permitted templates is cached
     * under CACHE_PRINT_ID and its metaId can drive a preview; clearing the field puts the
     * previous value back.
     */
    public void changePrintTpl(String name, PropertyChangedArgs evt, IFormView view, boolean isPreview) {
        if ("printtemplate".equals(name)) {
            String printTemplateId = "";
            // Only the first change-set entry is read.
            DynamicObject newValue = (DynamicObject) evt.getChangeSet()[0].getNewValue();
            if (ObjectUtils.isNotEmpty(newValue)) {
                Long printTplId = newValue.getLong("id");
                List<Map<String, Object>> entityPrintTemplate = getPrintTplByFormView(view);
                if (ObjectUtils.isNotEmpty(entityPrintTemplate)) {
                    Optional<Map<String, Object>> temIdOp = entityPrintTemplate
                            .stream()
                            .filter(stringObjectMap -> printTplId.equals(stringObjectMap.get("id")))
                            .findFirst();
                    // The page cache is written only when the new template is among the permitted
                    // ones; otherwise printTemplateId keeps its empty-string start value.
                    if (temIdOp.isPresent()) {
                        printTemplateId = (String) temIdOp.get().get("metaId");
                        view.getPageCache().put(CACHE_PRINT_ID, String.valueOf(printTplId));
                    }
                }
                if (isPreview) {
                    previewStandardFormTpl(view, printTemplateId);
                }
            } else {
                // Setting the old value again means a cleared field returns to the previous
                // template instead of staying blank.
                DynamicObject oldValue = (DynamicObject) evt.getChangeSet()[0].getOldValue();
                view.getModel().setValue("printtemplate", oldValue);
            }
        }
    }

    /**
     * getDownLoadWordBOList
     * 1.获取映射关系
     * 2.获取封装对象DownLoadWordBO集合
     *
     * @param dataPkIds
     * @param stdFormId
     * @param attachIdMapFields
     * @return
     */
    public List<DownLoadWordBO> getDownLoadWordBOList(List<Object> dataPkIds, String stdFormId,
                                                      Pair<Long, List<String>> attachIdMapFields, DynamicObject wordTpl) {
        // All records are loaded with one "in" query; the array order is decided by the loader,
        // not by dataPkIds.
        List<DownLoadWordBO> downLoadWordBOList = Lists.newArrayListWithExpectedSize(dataPkIds.size());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(stdFormId);
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter("id", "in", dataPkIds).toArray());

        // The factory may return no form-specific mapping, which is why each use below is
        // null-checked.
        StdTplDoVarMapping instance = StdTplMappingFactory.getInstance(stdFormId);
        // One memo for the whole loop, so records that produce the same base file name get
        // numbered suffixes.
        Map<String, Integer> memo = Maps.newHashMapWithExpectedSize(16);

        // ismultiperson chooses between one combined document for all records and one document per
        // record. CommonMapping is keyed by the bound print template's "printtplid.id".
        boolean isMultiPerson = wordTpl.getBoolean("ismultiperson");
        DynamicObject printTemplate = wordTpl.getDynamicObject("bosprinttemplate");
        CommonMapping commonMapping = new CommonMapping(printTemplate.getString("printtplid.id"));
        // Multi-person mode uses only plugin parameters and builds a single DownLoadWordBO for all
        // records; neither CommonMapping nor the form-specific mapping is called in this branch.
        if (isMultiPerson) {
            List<WordDownParam> paramList = Lists.newArrayListWithExpectedSize(16);
            // 插件扩展多人参数
            HRPluginProxy<IStandardFileExportExtPlugin> proxy = HRPlugInProxyFactory.create(new StandardFileExportExtSupport(),
                    IStandardFileExportExtPlugin.class, "kd.sdk.sihc.soecadm.business.extpoint.IStandardFileExportExtPlugin#beforeDownloadWriteParam", null);
            // The proxy returns one result list per plugin; null or empty lists are skipped in the
            // loop below.
            List<List<WordDownParam>> extWordDownParamList = proxy.callReplaceIfPresent(ext -> {

                IStandardFileExportExtPlugin plugin = (IStandardFileExportExtPlugin) ext;

                if (plugin != null) {
                    return plugin.writeWordDownParamMultiPerson(Arrays.asList(dynamicObjects), attachIdMapFields.getRight(), wordTpl);
                }
                return null;
            });
            for (List<WordDownParam> extWordDownParams : extWordDownParamList) {
                if (HRCollUtil.isNotEmpty(extWordDownParams)) {
                    paramList.addAll(extWordDownParams);
                }
            }
            setDownLoadWordBO(Arrays.asList(dynamicObjects), wordTpl, attachIdMapFields.getLeft(), downLoadWordBOList, paramList);
            return downLoadWordBOList;
        }


        // 封装模板替换数据对象集合
        for (DynamicObject dynamicObject : dynamicObjects) {

            // 本单据标准模板维护变量映射数据替换参数
            List<WordDownParam> paramList = Lists.newArrayListWithExpectedSize(16);
            // Common-mapping parameters are computed per record from the template variables in
            // attachIdMapFields.
            List<WordDownParam> params = commonMapping.writeWordDownParam(dynamicObject, attachIdMapFields.getRight());
            // 子类实现可能不存在，要有防护处理
            List<WordDownParam> wordDownParams = Lists.newArrayListWithExpectedSize(10);
            if (Objects.nonNull(instance)) {
                wordDownParams = instance.writeWordDownParam(dynamicObject, attachIdMapFields.getRight());
            }

            // 插件扩展参数
            HRPluginProxy<IStandardFileExportExtPlugin> proxy = HRPlugInProxyFactory.create(new StandardFileExportExtSupport(),
                    IStandardFileExportExtPlugin.class, "kd.sdk.sihc.soecadm.business.extpoint.IStandardFileExportExtPlugin#beforeDownloadWriteParam", null);
            // A new proxy is created for each record so the plugin receives that record alone.
            List<List<WordDownParam>> extWordDownParamList = proxy.callReplaceIfPresent(ext -> {

                IStandardFileExportExtPlugin plugin = (IStandardFileExportExtPlugin) ext;

                if (plugin != null) {
                    return plugin.beforeDownloadWriteParam(dynamicObject, attachIdMapFields.getRight(), wordTpl);
                }
                return null;
            });
            for (List<WordDownParam> extWordDownParams : extWordDownParamList) {
                if (HRCollUtil.isNotEmpty(extWordDownParams)) {
                    paramList.addAll(extWordDownParams);
                }
            }

            // 封装对象
            paramList.addAll(wordDownParams);
            if (HRCollUtil.isNotEmpty(params)) {
                paramList.addAll(params);
            }
            // Adds one object per record, named through the shared memo.
            setDownLoadWordBOList(dynamicObject, wordTpl, attachIdMapFields.getLeft(), downLoadWordBOList, paramList, memo);
        }
        return downLoadWordBOList;
    }

    private void setDownLoadWordBO(List<DynamicObject> dynamicObjects, DynamicObject wordTpl, Long attachTplId,
                                   List<DownLoadWordBO> downLoadWordBOList, List<WordDownParam> paramList) {

        // A fresh single-entry memo means the combined file never gets a sequence suffix.
        String wordFileName = getFileName(dynamicObjects, wordTpl, Maps.newHashMapWithExpectedSize(1));
        // The combined object carries no record id or bill number, unlike the ones built by
        // setDownLoadWordBOList; it is created with the flag value true.
        DownLoadWordBO downLoadWordBO = new DownLoadWordBO(attachTplId, wordFileName, paramList, true);
        // 设置单据所属业务场景
        downLoadWordBO.setBizScenario(BizScenarioEnum.STD_FORM);
        downLoadWordBOList.add(downLoadWordBO);
    }

    /**
     * 单人为XXX，多人、多条为 多人
     *
     * @param dataList 数据集合
     * @param wordTpl  制式文件模板
     * @param memo     缓存名称集合
     */
    private String getFileName(List<DynamicObject> dataList, DynamicObject wordTpl, Map<String, Integer> memo) {
        // Exactly one record yields its "fullname", else its "name", else nothing. Zero or several
        // records yield the localized "多人" label.
        String name = "";
        if (HRCollUtil.isNotEmpty(dataList) && dataList.size() == 1) {
            DynamicObject data = dataList.get(0);
            if (data.containsProperty("fullname")) {
                name = data.getString("fullname");
            } else if (data.containsProperty("name")) {
                name = data.getString("name");
            }
        } else {
            name = ResManager.loadKDString("多人", "StandardFormTplService_6",
                    "sihc-soecadm-business", new Object[0]);
        }
        String dateStr = HRDateTimeUtils.format(new Date(), "yyyy-MM-dd");
        StringBuilder fileName = new StringBuilder(16);
        // 【人员名称】_【模板名称】_日期_自增序列号
        if (HRStringUtils.isNotEmpty(name)) {
            if (name.startsWith(" ")) {
                name = name.trim();
            }
            fileName.append(name).append("_");
        }
        // The memo key is the base name without suffix or extension. For a base "X_T_<date>", the
        // first call stores 1 and returns "X_T_<date>.docx"; the second finds 1, returns
        // "X_T_<date>(1).docx" and stores 2; the third returns "(2)".
        fileName.append(wordTpl.getString("name")).append("_");
        fileName.append(dateStr);
        String fileNameResult = fileName.toString();
        if (memo.containsKey(fileNameResult)) {
            Integer seq = memo.get(fileNameResult);
            fileName.append("(").append(seq).append(")");
            memo.put(fileNameResult, ++seq);
        } else {
            memo.put(fileNameResult, 1);
        }
        fileName.append(".docx");
        return fileName.toString();
    }

    /**
     * 下载文件
     *
     * @param downLoadWordResults
     * @param view
     * @param returnParentDatas
     */
    public void afterUploadFiles(List<Map<String, Object>> downLoadWordResults, IFormView view, Map<String, Object> returnParentDatas) {

        // Download flow: a single successful result or a single plugin file is downloaded
        // directly, and anything more is saved as temp files and zipped.
        List<String> cacheUrlList = Lists.newArrayListWithExpectedSize(downLoadWordResults.size());

        List<String> extUrlList = Lists.newArrayListWithExpectedSize(16);

        String billFormId = "";
        // The bill form id depends on the show-parameter type; for other views it stays empty and
        // is passed on empty.
        if ((view.getFormShowParameter() instanceof BaseShowParameter) || (view.getFormShowParameter() instanceof BillShowParameter)) {
            billFormId = view.getFormShowParameter().getFormId();
        } else if (view.getFormShowParameter() instanceof ListShowParameter) {
            billFormId = ((ListShowParameter) view.getFormShowParameter()).getBillFormId();
        } else if ("soecadm_motionpre_view".equals(view.getFormShowParameter().getFormId())) {
            // 任免申报子单据
            billFormId = "soecadm_motionpre";
        }

        LOG.info("afterUploadFiles billFormId:{}", billFormId);

        // 插件扩展下载之后扩展返回已下载完成的文件目录url
        if (returnParentDatas.containsKey("extUrlList")) {
            extUrlList = (List<String>)returnParentDatas.get("extUrlList");
        }

        // 只获取一个单独处理
        if (downLoadWordResults.size() == 1 && extUrlList.isEmpty()) {
            DownLoadResultBO dlrBo = getSuccessDownLoadBo(downLoadWordResults.get(0));
            if (Objects.nonNull(dlrBo)) {
                String filePath = dlrBo.getFilePath();
                String cacheUrl = cadreCVWordService.saveAndGetAttachmentUrl(filePath, billFormId,
                        "4=D3F9QGMJ/V");
                view.download(cacheUrl);
            }
            return;
        }

        // 插件返回 直接打开
        if (downLoadWordResults.isEmpty() && extUrlList.size() == 1) {
            String filePath = extUrlList.get(0);
            String cacheUrl = cadreCVWordService.saveAndGetAttachmentUrl(filePath, billFormId,
                    "4=D3F9QGMJ/V");
            view.download(cacheUrl);
            return;
        }

        // Failed results are skipped; every successful result and every plugin file is stored as a
        // temp file named after the last path segment.
        for (Map<String, Object> downLoadWordResult : downLoadWordResults) {
            DownLoadResultBO dlrBo = getSuccessDownLoadBo(downLoadWordResult);
            if (Objects.nonNull(dlrBo)) {
                String filePath = dlrBo.getFilePath();
                String fileName = getFileNameByPath(filePath);
                String cacheUrl = cadreCVWordService.saveAndGetAttachmentUrlWithTempFile(filePath, fileName);
                cacheUrlList.add(cacheUrl);
            }
        }
        for (String extUrl : extUrlList) {
            String fileName = getFileNameByPath(extUrl);
            String cacheUrl = cadreCVWordService.saveAndGetAttachmentUrlWithTempFile(extUrl, fileName);
            cacheUrlList.add(cacheUrl);
        }

        // Nothing is downloaded when every result failed and no plugin files exist.
        if (HRCollUtil.isNotEmpty(cacheUrlList)) {
            LocaleString displayName = getFormDisPlayName(view);
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            // The zip title is "<form display name>_<yyyy-MM-dd>.zip"; Locale.ROOT keeps the
            // formatting independent of the user's locale.
            String title = String.format(Locale.ROOT, "%1$s_%2$s.zip", displayName.getLocaleValue(),
                    HRDateTimeUtils.format(new Date(), "yyyy-MM-dd"));
            String compress = cache.compress(title, cacheUrlList.toArray(new String[0]), 180);
            // The compressed file's URL is made to start with the client full context path; it is
            // prefixed only when it does not already.
            if (!compress.startsWith(RequestContext.get().getClientFullContextPath())) {
                compress = RequestContext.get().getClientFullContextPath() + compress;
            }
            String cacheUrl = cadreCVWordService.saveAndGetAttachmentUrl(compress, billFormId, null);
            view.download(cacheUrl);
        }

    }

    /**
     * 路径加密时通过服务获取真实的文件路径再取文件名
     */
    public String getFileNameByPath(String filePath) {

        // With encrypted paths the real path is fetched first, since the stored path may not end
        // in the real file name.
        boolean encrptyPath = new AttachmentServiceImpl().isEncrptyPath();

        String fileName;
        if (encrptyPath) {
            String realFileUrl = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(filePath);
            // The name is the text after the last '/'. For "a/b/c.docx" this gives "c.docx"; a
            // path with no '/' is returned whole, because lastIndexOf gives -1 and the substring
            // starts at 0.
            fileName = realFileUrl.substring(realFileUrl.lastIndexOf("/") + 1);
        } else {
            fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        }
        return fileName;
    }

    /**
     * 展示界面名称
     *
     * @param view
     * @return
     */
    public LocaleString getFormDisPlayName(IFormView view) {
        // A list view uses its list model's entity; any other view recurses to the root parent and
        // uses that view's entity display name.
        LocaleString displayName;
        if (view instanceof ListView) {
            displayName = ((ListView) view).getListModel().getDataEntityType().getDisplayName();
        } else {
            IFormView parentView = view.getParentView();
            if (Objects.nonNull(parentView)) {
                return getFormDisPlayName(view.getParentView());
            }
            displayName = view.getModel().getDataEntityType().getDisplayName();
        }
        return displayName;
    }

    /**
     * 下载成功返回结果取出下载结果对象
     *
     * @param downLoadWordResult
     * @return
     */
    private DownLoadResultBO getSuccessDownLoadBo(Map<String, Object> downLoadWordResult) {
        // Returns the "data" payload only when "code" equals the success code; otherwise null, and
        // callers skip the result.
        int code = (int) downLoadWordResult.get("code");
        if (code == DownLoadResultEnum.SUCCESS.getCode()) {
            return (DownLoadResultBO) downLoadWordResult.get("data");
        }
        return null;
    }

    /**
     * 制式文件导出模板查询
     *
     * @param view
     * @return
     */
    public DynamicObject[] getWordTplByView(IFormView view) {

        // Returns null when no permitted templates exist; otherwise the word templates bound to
        // those print template ids.
        List<Map<String, Object>> bosPrintTpls = getPrintTplByFormView(view);
        if (HRCollUtil.isEmpty(bosPrintTpls)) {
            return null;
        }
        List<Long> bosPrintTplIds = bosPrintTpls
                .stream()
                .map(param -> (Long) param.get("id"))
                .collect(Collectors.toList());

        return WordFileTmpRepository.getInstance().loadForStdTpls(bosPrintTplIds);
    }

    /**
     * 制式文件导出模板查询
     *
     * @param billFormId
     * @return
     */
    public DynamicObject[] getWordTplByFormId(String billFormId) {

        // Same lookup as getWordTplByView, but starting from a known form id.
        List<Map<String, Object>> bosPrintTpls = getPrintTplByFormId(billFormId);
        if (HRCollUtil.isEmpty(bosPrintTpls)) {
            return null;
        }
        List<Long> bosPrintTplIds = bosPrintTpls
                .stream()
                .map(param -> (Long) param.get("id"))
                .collect(Collectors.toList());

        return WordFileTmpRepository.getInstance().loadForStdTpls(bosPrintTplIds);
    }

    public boolean hasEnablePrintTpl(BeforeDoOperationEventArgs args, IFormView view) {
        String formIdByView = getFormIdByView(view);
        // A null or empty result both count as having no enabled template.
        DynamicObject[] wordTpls = getWordTplByFormId(formIdByView);
        if (HRArrayUtils.isEmpty(wordTpls)) {
            view.showTipNotification(ResManager.loadKDString("没有启用的制式文件导出模板，请调整。",
                    "StandardFormTplService_5",
                    "sihc-soebs-formplugin", new Object[0]));
            // Cancelling the operation and returning false lets callers stop before any export
            // work starts.
            args.setCancel(true);
            return false;
        }
        return true;
    }

    /**
     * 补充人员申报表选择数据
     *
     * @param dataPkIds
     * @param stdFormId
     * @param param
     * @param attachIdMapFields
     * @param wordTpl
     * @return
     */
    public List<DownLoadWordBO> getDownLoadWordBoListForPreBill(List<Object> dataPkIds, String stdFormId,
                                                                Map<String, Object> param,
                                                                Pair<Long, List<String>> attachIdMapFields,
                                                                DynamicObject wordTpl) {
        // Builds export objects from selections made on a prior page: in multi-person mode there
        // is one object per loaded record, otherwise one per selected entry in the "selectValues"
        // map.
        List<DownLoadWordBO> downLoadWordBOList = Lists.newArrayListWithExpectedSize(dataPkIds.size());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(stdFormId);
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter("id", "in", dataPkIds).toArray());
        Map<String, Integer> memo = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            // ismultiperson is read again for each record, but it comes from wordTpl and is the
            // same for every one.
            boolean isMultiPerson = wordTpl.getBoolean("ismultiperson");

            if (isMultiPerson) {
                List<WordDownParam> paramList = Lists.newArrayListWithExpectedSize(16);
                HRPluginProxy<IStandardFileExportExtPlugin> proxy = HRPlugInProxyFactory.create(new StandardFileExportExtSupport(),
                        IStandardFileExportExtPlugin.class, "kd.sdk.sihc.soecadm.business.extpoint.IStandardFileExportExtPlugin#writeWordDownParamForPre", null);
                // This branch uses callAfter rather than callReplaceIfPresent, and its parameters
                // come only from writeWordDownParamForPreBill.
                List<List<WordDownParam>> extWordDownParamList = proxy.callAfter(ext -> {
                    IStandardFileExportExtPlugin plugin = (IStandardFileExportExtPlugin) ext;

                    if (plugin != null) {
                        return plugin.writeWordDownParamForPreBill(dynamicObject,
                                attachIdMapFields.getRight(), wordTpl, param);
                    }
                    return null;
                });
                for (List<WordDownParam> extWordDownParams : extWordDownParamList) {
                    if (HRCollUtil.isNotEmpty(extWordDownParams)) {
                        paramList.addAll(extWordDownParams);
                    }
                }
                setDownLoadWordBOList(dynamicObject, wordTpl, attachIdMapFields.getLeft(), downLoadWordBOList, paramList,
                        memo);
            } else {
                // "pre_standardFormId" selects the form-specific mapping and "pre_entry_name"
                // names the entry collection on each card.
                String standardFormId = (String) param.get("pre_standardFormId");
                String entryFieldName = (String) param.get("pre_entry_name");

                StdTplDoVarMapping instance = StdTplMappingFactory.getInstance(standardFormId);
                @SuppressWarnings("unchecked")
                Map<DynamicObject, List<DynamicObject>> selectValues =
                        (Map<DynamicObject, List<DynamicObject>>) param.get("selectValues");
                // The whole selectValues map is walked inside the loop over loaded records, so it
                // is processed once for every loaded record.
                if (selectValues != null) {
                    for (Map.Entry<DynamicObject, List<DynamicObject>> entry : selectValues.entrySet()) {
                        DynamicObject card = entry.getKey();
                        List<DynamicObject> selectEntrys = entry.getValue();
                        // 每条选中的分录各生成一个下载对象
                        for (DynamicObject selectEntry : selectEntrys) {
                            List<WordDownParam> paramList = Lists.newArrayListWithExpectedSize(16);
                            List<WordDownParam> wordDownParams = Lists.newArrayListWithExpectedSize(10);
                            if (Objects.nonNull(instance)) {
                                // The form-specific mapping is limited to the current entry by
                                // passing only its id.
                                wordDownParams = instance.writeWordDownParamForPre(card,
                                        attachIdMapFields.getRight(),
                                        Collections.singletonList(selectEntry.getLong("id")),
                                        entryFieldName);
                            }
                            paramList.addAll(wordDownParams);

                            HRPluginProxy<IStandardFileExportExtPlugin> proxy = HRPlugInProxyFactory.create(new StandardFileExportExtSupport(),
                                    IStandardFileExportExtPlugin.class, "kd.sdk.sihc.soecadm.business.extpoint.IStandardFileExportExtPlugin#writeWordDownParamForPre", null);

                            // 将当前人员分录和卡片传给扩展插件
                            param.put("curPersonEntry", selectEntry);
                            param.put("curPersonCard", card);
                            List<List<WordDownParam>> extWordDownParamList = proxy.callReplaceIfPresent(ext -> {
                                IStandardFileExportExtPlugin plugin = (IStandardFileExportExtPlugin) ext;

                                if (plugin != null) {
                                    // The plugin receives the loaded record, not the card; the
                                    // card and entry reach it only through param.
                                    return plugin.writeWordDownParamForPreBill(dynamicObject,
                                            attachIdMapFields.getRight(), wordTpl, param);
                                }
                                return null;
                            });
                            for (List<WordDownParam> extWordDownParams : extWordDownParamList) {
                                if (HRCollUtil.isNotEmpty(extWordDownParams)) {
                                    paramList.addAll(extWordDownParams);
                                }
                            }
                            // The file name, id and number come from the entry's person object, so
                            // each entry gets its own file name from the shared memo.
                            String personField = getPrePersonField(selectEntry);
                            DynamicObject appRemPerson = selectEntry.getDynamicObject(personField);
                            setDownLoadWordBOList(appRemPerson, wordTpl,
                                    attachIdMapFields.getLeft(),
                                    downLoadWordBOList, paramList, memo);
                        }
                    }
                }
            }
        }
        return downLoadWordBOList;
    }

    public DownLoadWordBO getDownLoadWordBoListForAppRemRec(Long dataId, Pair<Long, List<String>> attachIdMapFields,
                                                            DynamicObject wordTpl) {
        // Loads one record by id with no check for a missing record.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_appremrec");
        DynamicObject appRemRecDyn = serviceHelper.loadDynamicObject(new QFilter("id", "=", dataId));
        List<WordDownParam> paramList = Lists.newArrayListWithExpectedSize(16);
        List<WordDownParam> wordDownParams = APPREM_REC_MAPPING.writeWordDownParam(appRemRecDyn,
                attachIdMapFields.getRight());
        HRPluginProxy<IStandardFileExportExtPlugin> proxy = HRPlugInProxyFactory.create(new StandardFileExportExtSupport(), IStandardFileExportExtPlugin.class,
                "kd.sdk.sihc.soecadm.business.extpoint.IStandardFileExportExtPlugin#beforeDownloadWriteParam", null);
        List<List<WordDownParam>> extWordDownParamList = proxy.callReplaceIfPresent(ext -> {

            IStandardFileExportExtPlugin plugin = (IStandardFileExportExtPlugin) ext;

            if (plugin != null) {
                return plugin.beforeDownloadWriteParam(appRemRecDyn, attachIdMapFields.getRight(), wordTpl);
            }
            return null;
        });
        for (List<WordDownParam> extWordDownParams : extWordDownParamList) {
            if (HRCollUtil.isNotEmpty(extWordDownParams)) {
                paramList.addAll(extWordDownParams);
            }
        }
        // 扩展参数中已有的key不再添加默认映射参数

        Set<String> keyList = paramList.stream().map(WordDownParam::getKey).collect(Collectors.toSet());
        wordDownParams.forEach(wordDownParam -> {
            if (!keyList.contains(wordDownParam.getKey())) {
                paramList.add(wordDownParam);
            }
        });
        // 查询任免登记的人员信息
        DynamicObject appRemRegInfo = CommonRepository.selectByFilter("appremper",
                new QFilter("id", "=", appRemRecDyn.getLong("appremregid")),
                "soecadm_appremreg");
        // The file name is "<person name>_<localized title>_<yyyyMMdd>.docx". It does not go
        // through getFileName, so it uses a different date pattern and no sequence suffix.
        String wordDownName = appRemRegInfo.getString("appremper.name") + "_"
                + ResManager.loadKDString("干部选拔任用工作纪实表", "AppRemRecPrintPlugin_3", "sihc-soecadm-formplugin", new Object[0])
                + "_" + HRDateTimeUtils.format(HRDateTimeUtils.getNowDate(), "yyyyMMdd") + ".docx";
        return new DownLoadWordBO(attachIdMapFields.getLeft(), wordDownName, Long.valueOf(appRemRecDyn.getLong("id")),
                appRemRecDyn.getString("billno"), paramList, BizScenarioEnum.APPOINTMENT_RECORD);
    }

    public List<DownLoadWordBO> getDownLoadWordBOListForPre(Map<String, Object> param,
                                                            Pair<Long, List<String>> attachIdMapFields,
                                                            DynamicObject wordTpl) {

        // Every key read here must be present; pre_main_id and pre_card_id are unboxed to long,
        // and pkids must hold Long values for the contains check and the casts below.
        @SuppressWarnings("unchecked")
        List<Object> entryPkIds = (List<Object>) param.get("pkids");
        String cardStandardFormId = (String) param.get("standardFormId");
        String standardFormId = (String) param.get("pre_standardFormId");
        String entryFieldName = (String) param.get("pre_entry_name");
        long preMainDataId = (long) param.get("pre_main_id");
        long cardDataId = (long) param.get("pre_card_id");

        List<DownLoadWordBO> downLoadWordBOList = Lists.newArrayListWithExpectedSize(entryPkIds.size());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(cardStandardFormId);
        // The card is loaded once and shared by every entry processed below.
        DynamicObject selectCardData = serviceHelper.loadSingle(cardDataId);

        StdTplDoVarMapping instance = StdTplMappingFactory.getInstance(standardFormId);
        Map<String, Integer> memo = Maps.newHashMapWithExpectedSize(16);

        boolean isMultiPerson = wordTpl.getBoolean("ismultiperson");

        DynamicObject printTemplate = wordTpl.getDynamicObject("bosprinttemplate");
        // Multi-person mode uses only plugin parameters and produces a single combined object for
        // all selected entries.
        if (isMultiPerson) {
            List<WordDownParam> paramList = Lists.newArrayListWithExpectedSize(16);
            HRPluginProxy<IStandardFileExportExtPlugin> proxy = HRPlugInProxyFactory.create(new StandardFileExportExtSupport(),
                    IStandardFileExportExtPlugin.class, "kd.sdk.sihc.soecadm.business.extpoint.IStandardFileExportExtPlugin#beforeDownloadWriteParamForPre", null);
            List<List<WordDownParam>> extWordDownParamList = proxy.callReplaceIfPresent(ext -> {

                IStandardFileExportExtPlugin plugin = (IStandardFileExportExtPlugin) ext;

                if (plugin != null) {
                    return plugin.beforeDownloadWriteParamForPre(standardFormId, preMainDataId, selectCardData, attachIdMapFields.getRight(), wordTpl,
                            entryPkIds, entryFieldName);
                }
                return null;
            });
            for (List<WordDownParam> extWordDownParams : extWordDownParamList) {
                if (HRCollUtil.isNotEmpty(extWordDownParams)) {
                    paramList.addAll(extWordDownParams);
                }
            }

            DynamicObjectCollection entryEntity = selectCardData.getDynamicObjectCollection(entryFieldName);
            // entryEntity empty skip the operation
            if (HRCollUtil.isEmpty(entryEntity)) {
                LOG.info("StandardFormTplService.getDownLoadWordBOListForPre isMultiPerson entryEntity is null");
                return downLoadWordBOList;
            }
            // 人员字段名不固定，以第一条分录确定
            String personField = getPrePersonField(entryEntity.get(0));
            List<DynamicObject> selectAppRemPersons = entryEntity
                    .stream()
                    .filter(entry -> entryPkIds.contains(entry.getLong("id")))
                    .map(entry -> entry.getDynamicObject(personField))
                    .collect(Collectors.toList());

            setDownLoadWordBO(selectAppRemPersons, wordTpl, attachIdMapFields.getLeft(), downLoadWordBOList, paramList);
            return downLoadWordBOList;
        }


        // One object is built per requested entry id; ids not found on the card are skipped.
        for (Object entryPkId : entryPkIds) {

            DynamicObjectCollection entryEntity = selectCardData.getDynamicObjectCollection(entryFieldName);

            // 获取选择数据
            DynamicObject selectEntry = getSelectEntry(entryEntity, (long) entryPkId);
            if (null == selectEntry) {
                continue;
            }

            // 人员申报表替换数据参数
            List<WordDownParam> paramList = Lists.newArrayListWithExpectedSize(16);

            // A new CommonMapping is built on each pass, restricted to the current entry id.
            CommonMapping commonMapping = new CommonMapping(printTemplate.getString("printtplid.id"));
            // 本单据标准模板维护变量映射数据替换参数
            List<WordDownParam> params = commonMapping.writeWordDownParamForPre(selectCardData,
                    attachIdMapFields.getRight(),
                    Collections.singletonList(entryPkId),
                    entryFieldName);

            // 子类实现可能不存在，要有防护处理
            List<WordDownParam> wordDownParams = Lists.newArrayListWithExpectedSize(10);
            if (Objects.nonNull(instance)) {
                wordDownParams = instance.writeWordDownParamForPre(selectCardData, attachIdMapFields.getRight(),
                        Collections.singletonList(entryPkId), entryFieldName);
            }

            HRPluginProxy<IStandardFileExportExtPlugin> proxy = HRPlugInProxyFactory.create(new StandardFileExportExtSupport(),
                    IStandardFileExportExtPlugin.class, "kd.sdk.sihc.soecadm.business.extpoint.IStandardFileExportExtPlugin#beforeDownloadWriteParamForPre", null);
            List<List<WordDownParam>> extWordDownParamList = proxy.callReplaceIfPresent(ext -> {
                IStandardFileExportExtPlugin plugin = (IStandardFileExportExtPlugin) ext;

                if (plugin != null) {
                    // The plugin receives all entryPkIds, not only the current one.
                    return plugin.beforeDownloadWriteParamForPre(standardFormId, preMainDataId, selectCardData, attachIdMapFields.getRight(), wordTpl,
                            entryPkIds, entryFieldName);
                }
                return null;
            });
            for (List<WordDownParam> extWordDownParams : extWordDownParamList) {
                if (HRCollUtil.isNotEmpty(extWordDownParams)) {
                    paramList.addAll(extWordDownParams);
                }
            }
            // 封装对象
            paramList.addAll(wordDownParams);
            if (HRCollUtil.isNotEmpty(params)) {
                paramList.addAll(params);
            }
            String personField = getPrePersonField(selectEntry);
            DynamicObject appRemPerson = selectEntry.getDynamicObject(personField);
            setDownLoadWordBOList(appRemPerson, wordTpl, attachIdMapFields.getLeft(), downLoadWordBOList, paramList
                    , memo);
        }
        return downLoadWordBOList;
    }

    /**
     * 根据entryPkId 获取选择的数据
     *
     * @param entryEntity
     * @param entryPkId
     * @return
     */
    private DynamicObject getSelectEntry(DynamicObjectCollection entryEntity, long entryPkId) {
        // Linear search by id; returns null when the entry is absent.
        for (DynamicObject entry : entryEntity) {
            if (entryPkId == entry.getLong("id")) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Creates one per-record export object, using the shared memo for the file name and tagging it
     * with the standard-form scenario.
     */
    private void setDownLoadWordBOList(DynamicObject dynamicObject, DynamicObject wordTpl, long attachTplId,
                                       List<DownLoadWordBO> downLoadWordBOList, List<WordDownParam> paramList,
                                       Map<String, Integer> memo) {

        String wordFileName = getFileName(Lists.newArrayList(dynamicObject), wordTpl, memo);
        // 各单据的编号字段名不统一
        String billNumber;
        // Bill number lookup order is "number", then "billno", then "fullnumber".
        if (dynamicObject.containsProperty("number")) {
            billNumber = dynamicObject.getString("number");
        } else if (dynamicObject.containsProperty("billno")) {
            billNumber = dynamicObject.getString("billno");
        } else {
            billNumber = dynamicObject.getString("fullnumber");
        }
        DownLoadWordBO downLoadWordBO = new DownLoadWordBO(attachTplId, wordFileName, Long.valueOf(dynamicObject.getLong("id")),
                billNumber, paramList);
        // 标识当前数据的业务场景
        downLoadWordBO.setBizScenario(BizScenarioEnum.STD_FORM);
        downLoadWordBOList.add(downLoadWordBO);
    }

    /**
     * Defaults to "appremperson" and switches to "mappremperson", or else "tappremperson", when
     * the entry has that property; the first one found wins.
     */
    public String getPrePersonField(DynamicObject selectEntry) {
        String personField = "appremperson";
        if (selectEntry.containsProperty("mappremperson")) {
            personField = "mappremperson";
        } else if (selectEntry.containsProperty("tappremperson")) {
            personField = "tappremperson";
        }
        return personField;
    }
}
