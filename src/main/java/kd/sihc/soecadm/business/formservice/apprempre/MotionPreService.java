/*
 * Backs the motion-preparation forms: it opens employee and external-person pickers and, for each
 * chosen position, job or cadre category, embeds a numbered pair of card pages (a plan card and a
 * meeting card) in two flex containers. JSON maps from card page id to flex key, kept in the host
 * page cache under "cache_child_view" and "cache_meet_child_view", tie each pair together, and
 * every add, delete, clear or rebuild keeps them in step with the controls. Before save the card
 * entries are rebuilt from the live pages. Other members check caps, status and required values,
 * fill removal rows, track organisation processes, verify certificates and test data-rule
 * permissions.
 */
package kd.sihc.soecadm.business.formservice.apprempre;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.business.helper.SOECADMOrgProcessServiceHelper;
import kd.sdk.sihc.soecadm.business.helper.SOECADMServiceHelper;
import kd.sdk.sihc.soecadm.business.helper.args.OrgProcessDTO;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.domain.config.AppConfigService;
import kd.sihc.soebs.business.infrastructure.client.IAppointRemoveRelWrapperService;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.util.CertPromptUtil;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.constants.maprel.MapRelConstants;
import kd.sihc.soebs.common.enums.cert.HRCertPromptInfoTypeEnum;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.application.external.AuthorityExternalService;
import kd.sihc.soecadm.business.application.external.PersonExternalService;
import kd.sihc.soecadm.business.domain.process.OrgProcessHandleDomainService;
import kd.sihc.soecadm.business.queryservice.AppointTypeQueryService;
import kd.sihc.soecadm.business.queryservice.ApptReasonGroupQueryService;
import kd.sihc.soecadm.business.queryservice.apprempre.MotionPreQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.util.FieldMontageUtils;
import kd.sihc.soecadm.common.constants.motionpre.MotionPreConstants;
import kd.sihc.soecadm.common.enums.appremreg.MotionTypeEnum;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Keeps no instance state. All per-page state it relies on lives in the host view's page cache,
 * chiefly the two JSON maps from card page id to flex key. Any instance can serve any form, as
 * long as those maps stay in step with the controls on the page.
 */
public class MotionPreService implements MotionPreConstants {

    private static final Log LOG = LogFactory.getLog(MotionPreService.class);

    /**
     * Lookup helpers bound to the cadre category, position and job entities. setPosInfo uses them
     * to turn the id passed to a card into its name and, for positions, its admin organisation and
     * company.
     */
    private static final HRBaseServiceHelper SERVICE_CADRECATEGORY = new HRBaseServiceHelper("hbss_cadrecategory");
    private static final HRBaseServiceHelper SERVICE_POSITIONHR = new HRBaseServiceHelper("hbpm_positionhrf7");
    private static final HRBaseServiceHelper SERVICE_JOBHR = new HRBaseServiceHelper("hbjm_jobhr");

    /**
     * Container keys for the plan-card panel and the meeting-card panel. deleteCard and getMPageId
     * expect a meeting card's flex key to be "m" plus the plan card's key, which holds when cards
     * are numbered under these two containers: "dynpjflexpanelap2" pairs with
     * "mdynpjflexpanelap2".
     */
    private static final String DYN_PJ_FLEX_PANELAP = "dynpjflexpanelap";
    private static final String DYN_MEET_FLEX_PANELAP = "mdynpjflexpanelap";
    /**
     * Fields reset by dataChangedClearFields. A motion type change also clears motionmethod. A
     * motion method change keeps the method just chosen and clears the rest.
     */
    private static final String[] MOTION_TYPE_CLEAR_FIELDS = {"motiontheme", "motionmethod", "motcandselmet", "motionreason", "meettheme"};
    private static final String[] MOTION_METHOD_CLEAR_FIELDS = {"motiontheme", "motcandselmet", "motionreason", "meettheme"};

    private static final MotionPreQueryService MOTIONPRE_QUERY_SERVICE = ServiceFactory.getService(MotionPreQueryService.class);
    private static final AppointTypeQueryService APPOINT_TYPE_QUERY_SERVICE = ServiceFactory.getService(AppointTypeQueryService.class);
    private static final ApptReasonGroupQueryService APPT_REASON_GROUP_QUERY_SERVICE = ServiceFactory.getService(ApptReasonGroupQueryService.class);
    private static final OrgProcessHandleDomainService ORGPROCESS_HANDLEDOMAIN_SERVICE = ServiceFactory.getService(OrgProcessHandleDomainService.class);
    /**
     * Caps checked by checkPosNum (cards per bill) and by checkPerNum, motionSubmitCheck and
     * initRemPersonEntryWhenChoosed (people). A total equal to the cap is still accepted; only a
     * total above it is refused.
     */
    private static final int POSTION_JOB_SUM_LIMIT = 50;
    private static final int PERSON_SUM_LIMIT = 100;

    /**
     * Both maps are keyed by the batch-fill operation key. OP_ENTRY_MAP gives the entry grid whose
     * selected rows are filled, and BATCHFILL_FORMID_MAP gives the one- or two-column dialog that
     * openBatchFillPage opens.
     */
    private static final Map<String, String> OP_ENTRY_MAP;
    private static final Map<String, String> BATCHFILL_FORMID_MAP;

    /**
     * 可添加的最大岗位/职位数量
     */
    public static int getPositionOrJobSumLimit() {
        return POSTION_JOB_SUM_LIMIT;
    }

    /**
     * 可添加的最大人员数量
     */
    public static int getPersonSumLimit() {
        return PERSON_SUM_LIMIT;
    }

    static {
        // Filled once here and then exposed only through unmodifiable views, so the operation
        // bindings cannot change at run time. An operation key missing from these maps gives null
        // from both lookups in openBatchFillPage.
        Map<String, String> opEntryMap = new ConcurrentHashMap<>(16);
        Map<String, String> batchFillFormIdMap = new ConcurrentHashMap<>(16);

        // 批量填充操作对应的单据体及弹出页面
        opEntryMap.put("batchfill", "motionrentry");
        batchFillFormIdMap.put("batchfill", "soecadm_batchfill_onecol");
        opEntryMap.put("mbatchfill", "mmotionrentry");
        batchFillFormIdMap.put("mbatchfill", "soecadm_batchfill_onecol");
        opEntryMap.put("pjbatchfill", "mpsubentry");
        batchFillFormIdMap.put("pjbatchfill", "soecadm_batchfill_twocol");
        opEntryMap.put("mpjbatchfill", "mmeetpsubentry");
        batchFillFormIdMap.put("mpjbatchfill", "soecadm_batchfill_onecol");
        opEntryMap.put("resbatchfill", "rrecsubentry");
        batchFillFormIdMap.put("resbatchfill", "soecadm_batchfill_onecol");

        OP_ENTRY_MAP = Collections.unmodifiableMap(opEntryMap);
        BATCHFILL_FORMID_MAP = Collections.unmodifiableMap(batchFillFormIdMap);
    }

    /**
     * 内部员工选择弹框
     *
     * @param closeCallBack 关闭回调
     * @param key           标志
     * @param view          页面
     */
    public void showInPerBox(CloseCallBack closeCallBack, String key, IFormView view) {
        // Shows the employee picker in list mode and leaves out people already on the card chosen
        // by key, so one employee cannot be picked twice for the same plan or meeting card. The
        // chosen rows come back through closeCallBack.
        ListShowParameter para = ShowFormHelper.createShowListForm("hrpi_emptreef7querylist", true );
        para.setFormId("hrpi_employeorgquerlistf7");
        para.setCloseCallBack(closeCallBack);
        para.setShowApproved(true);
        para.setShowUsed(true);
        para.setCaption(ResManager.loadKDString("员工", "MotionPreService_0",
                "sihc-soecadm-formplugin", new Object[0]));
        para.setCustomParam("listmodel", "list");
        para.setCustomParam("nameKey", "name");
        para.setCustomParam("numberKey", "empnumber");
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        List<Long> idList = new ArrayList<>();
        // Key "0" reads the plan card's person entry through appremperson; any other key reads the
        // meeting card's entry through mappremperson. In both cases it is the employee id behind
        // the person reference that gets excluded.
        if ("0".equals(key)) {
            DynamicObjectCollection mpSubEntry = dataEntity.getDynamicObjectCollection("mpsubentry");
            if (mpSubEntry != null && mpSubEntry.size() != 0) {
                idList = mpSubEntry.stream().map(mpSub -> mpSub.getLong("appremperson.employee.id")).collect(Collectors.toList());
            }
        } else {
            DynamicObjectCollection mpSubEntry = dataEntity.getDynamicObjectCollection("mmeetpsubentry");
            if (mpSubEntry != null && mpSubEntry.size() != 0) {
                idList = mpSubEntry.stream().map(mpSub -> mpSub.getLong("mappremperson.employee.id")).collect(Collectors.toList());
            }
        }
        // Only current employment relations in hired status, whose labour relation type is one of
        // the two listed ids, are offered.
        QFilter qFilter = new QFilter("hrpi_empentrel.iscurrentdata", "=", "1")
                .and("hrpi_empentrel.laborrelstatus.ishired", "=", "1")
                .and("hrpi_empentrel.laborreltype.id", "in", Arrays.asList(1010L, 1020L));
        // The exclusion is added only when the card already has people. For an empty card the
        // picker shows every employee that matches the base filter.
        if (idList.size() != 0) {
            qFilter.and("id", "not in", idList);
        }
        para.getListFilterParameter().setFilter(qFilter);
        view.showForm(para);
    }


    /**
     * 内部员工选择弹框
     *
     * @param closeCallBack 关闭回调
     * @param key           标志
     * @param view          页面
     */
    public void showDemInPerBox(CloseCallBack closeCallBack, String key, IFormView view) {
        // Same picker as showInPerBox, but for the record pages. Key "0" leaves out people on the
        // meeting record entry "mrecsubentry"; any other key leaves out those on the talk record
        // entry "trecsubentry".
        ListShowParameter para = ShowFormHelper.createShowListForm("hrpi_emptreef7querylist", true );
        para.setFormId("hrpi_employeorgquerlistf7");
        para.setCloseCallBack(closeCallBack);
        para.setShowApproved(true);
        para.setShowUsed(true);
        para.setCaption(ResManager.loadKDString("员工", "MotionPreService_0",
                "sihc-soecadm-formplugin", new Object[0]));
        para.setCustomParam("listmodel", "list");
        para.setCustomParam("nameKey", "name");
        para.setCustomParam("numberKey", "empnumber");
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        List<Long> idList = new ArrayList<>();
        if ("0".equals(key)) {
            DynamicObjectCollection mpSubEntry = dataEntity.getDynamicObjectCollection("mrecsubentry");
            if (mpSubEntry != null && mpSubEntry.size() != 0) {
                idList = mpSubEntry.stream().map(mpSub -> mpSub.getLong("mappremperson.employee.id")).collect(Collectors.toList());
            }
        } else {
            DynamicObjectCollection mpSubEntry = dataEntity.getDynamicObjectCollection("trecsubentry");
            if (mpSubEntry != null && mpSubEntry.size() != 0) {
                idList = mpSubEntry.stream().map(mpSub -> mpSub.getLong("tappremperson.employee.id")).collect(Collectors.toList());
            }
        }
        // Drops null and 0 ids so that only real employee references enter the not-in list. For
        // example, [5, 0, null, 7] becomes [5, 7], and a list that ends up empty adds no exclusion
        // at all.
        idList = idList.stream().filter(id -> id != null && !Objects.equals(id, 0L)).collect(Collectors.toList());
        QFilter qFilter = new QFilter("hrpi_empentrel.iscurrentdata", "=", "1")
                .and("hrpi_empentrel.laborrelstatus.ishired", "=", "1")
                .and("hrpi_empentrel.laborreltype.id", "in", Arrays.asList(1010L, 1020L));
        if (idList.size() != 0) {
            qFilter.and("id", "not in", idList);
        }
        para.getListFilterParameter().setFilter(qFilter);
        view.showForm(para);
    }


    /**
     * 外部人员录入弹框
     *
     * @param formId        外部动态表单
     * @param closeCallBack 关闭回调
     * @param view          页面
     */
    public void showOutPerBox(String formId, CloseCallBack closeCallBack, IFormView view) {
        // Opens the given external-person entry form as a modal dialog. Whatever it returns on
        // close is handled by closeCallBack.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }


    /**
     * 按名称查询master页面的id
     *
     * @param pageCache 缓存
     * @param cacheKey  id缓存标志
     */
    public String getMPageId(IPageCache pageCache, String cacheKey, String flexKey) {
        // Reverse lookup in the cached map from page id to flex key: returns the page id whose
        // flex key equals "m" plus flexKey. A plan card flex key of "dynpjflexpanelap2" therefore
        // finds the meeting card shown in "mdynpjflexpanelap2". An empty map or no match gives an
        // empty string.
        String cacheM = pageCache.get(cacheKey);
        Map<String, String> cacheMMap = (Map<String, String>) SerializationUtils.fromJsonString(cacheM, Map.class);
        if (cacheMMap == null || cacheMMap.size() == 0) {
            return "";
        }
        for (Map.Entry<String, String> entry : cacheMMap.entrySet()) {
            String keyM = "m".concat(flexKey);
            if (keyM.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return "";
    }


    /**
     * 按名称查询master页面的id
     *
     * @param pageCache 缓存
     * @param cacheKey  id缓存标志
     */
    public String getDemRecPageId(IPageCache pageCache, String cacheKey, String flexKey, String prefix) {
        // Finds a sibling record page by replacing the first character of flexKey with prefix.
        // With flexKey "mflex3" and prefix "t", it searches for the page cached under "tflex3". A
        // missing or empty cache entry, or no match, gives an empty string.
        String cacheM = pageCache.get(cacheKey);
        if (HRStringUtils.isEmpty(cacheM)) {
            return "";
        }
        Map<String, String> cacheMMap = (Map<String, String>) SerializationUtils.fromJsonString(cacheM, Map.class);
        if (cacheMMap == null || cacheMMap.size() == 0) {
            return "";
        }
        for (Map.Entry<String, String> entry : cacheMMap.entrySet()) {
            String key = StringUtils.substring(flexKey, 1);
            key = prefix + key;
            if (key.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return "";
    }


    /**
     * 外部人员重复校验
     *
     * @param entity 动态表单
     * @param name   人员名称
     * @param phone  人员手机号
     */
    public Boolean checkNamePhone(String entity, String name, String phone, IFormView view) {
        // Runs in the external-person dialog and checks the card held in its parent view. The
        // dialog form id picks the card's person field and entry, and also whether the motion or
        // the recommendation message is shown. Returns true, after showing a tip, when a row
        // already has both the same telephone and the same name; the same name with a different
        // phone is allowed.
        DynamicObject dataEntity = view.getParentView().getModel().getDataEntity(true);
        String appRemPerson = "";
        String entryName = "";
        String key = "0";
        if ("soecadm_motionpjcard".equals(entity)) {
            appRemPerson = "appremperson";
            entryName = "mpsubentry";
        } else if ("soecadm_motmeetpjcard".equals(entity)) {
            appRemPerson = "mappremperson";
            entryName = "mmeetpsubentry";
        } else if ("soecadm_meetrecpjcard".equals(entity)) {
            appRemPerson = "mappremperson";
            entryName = "mrecsubentry";
            key = "1";
        } else if ("soecadm_talkrecpjcard".equals(entity)) {
            appRemPerson = "tappremperson";
            entryName = "trecsubentry";
            key = "1";
        }
        DynamicObjectCollection mpSubEntry = dataEntity.getDynamicObjectCollection(entryName);
        if (mpSubEntry != null && mpSubEntry.size() != 0) {
            for (DynamicObject object : mpSubEntry) {
                // phone and name must be non-null, because equals is called on them. Stored values
                // are read through the person reference, for example "appremperson.telephone".
                if (phone.equals(object.getString(appRemPerson + ".telephone")) && name.equals(object.getString(appRemPerson + ".name"))) {
                    if ("0".equals(key)) {
                        view.showTipNotification(ResManager.loadKDString("该外部人员已在“动议人选”中，无法重复添加。", "MotionPreService_0",
                                "sihc-soecadm-business", new Object[0]));
                    } else {
                        view.showTipNotification(ResManager.loadKDString("该外部人员已在“民主推荐人选”中，无法重复添加。", "MotionPreService_19",
                                "sihc-soecadm-business", new Object[0]));
                    }
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 设置页面打开信息
     *
     * @param view 页面
     */
    public BillShowParameter setFlexFormShow(IFormView view, Container flexPanel, String flexKey, String formId) {
        // Adds a new full-width flex panel with grow 1 under flexPanel and returns a parameter
        // that opens formId inside it. The status and the "openfromrec" parameter are copied from
        // the host, so the card opens in the same mode. Nothing is shown here: the caller must
        // call showForm, and the page id to cache comes from the returned parameter.
        FlexPanelAp flex = new FlexPanelAp();
        flex.setKey(flexKey);
        flex.setGrow(1);
        flex.setWidth(new LocaleString("100%"));
        flexPanel.addControls(Collections.singletonList(flex.createControl()));
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(flex.getKey());
        showParameter.setStatus(view.getFormShowParameter().getStatus());
        showParameter.setCustomParam("openfromrec", view.getFormShowParameter().getCustomParam("openfromrec"));
        return showParameter;
    }


    /**
     * 初始化流式布局动态表单
     *
     * @param view       父页面
     * @param entryCard  单据体
     * @param flexAddKey 流式布局内弹出页面标识
     * @param formId     动态表单标识
     * @param cacheFlag  缓存标识
     */
    public void initFlexFormShow(IFormView view, DynamicObjectCollection entryCard, String flexAddKey,
                                 String formId, String cacheFlag) {
        // Used for existing entry rows: one card per row, each opened on that row's primary key so
        // it loads that row's data. Cards are numbered from 1 in entry order, with flex keys
        // formed from the container key plus the number. The resulting map replaces whatever was
        // cached under cacheFlag. An empty entry shows nothing and leaves the cache untouched.
        AtomicInteger index = new AtomicInteger();
        Map<String, String> pageIdFlexMap = new LinkedHashMap<>(16);
        if (entryCard.size() > 0) {
            entryCard.forEach(entry -> {
                // Incremented before use, so the first card gets suffix 1 and the second gets 2.
                // pjcChooseCallbackShow continues from these numbers.
                index.getAndIncrement();
                Container flexPanel = view.getControl(flexAddKey);
                String childFlex = flexPanel.getKey().concat(String.valueOf(index));
                BillShowParameter showParameter = setFlexFormShow(view, flexPanel,
                        childFlex, formId);
                showParameter.setPkId(entry.getPkValue());
                view.showForm(showParameter);
                pageIdFlexMap.put(showParameter.getPageId(), childFlex);
            });
            String pageIdFlexCacheStr = SerializationUtils.toJsonString(pageIdFlexMap);
            view.getPageCache().put(cacheFlag, pageIdFlexCacheStr);
        }
    }

    /**
     * 弹框保存回调逻辑
     */
    public void pjcChooseCallbackShow(IFormView view, ListSelectedRowCollection returnData, String flexAddKey,
                                      String flexMeetAddKey, String formId, String meetFormId,
                                      MotionTypeEnum motionTypeEnum) {
        if (CollectionUtils.isEmpty(returnData)) {
            return;
        }
        // Each selected position, job or cadre category gets a plan card and a meeting card with
        // the same number. Numbering resumes after the largest suffix already cached: with cached
        // flex keys ending in 1 and 3, the next two cards get 4 and 5. With no cache, numbering
        // starts at 1.
        String childViewPageIdStr = view.getPageCache().get("cache_child_view");
        String mChildViewPageIdStr = view.getPageCache().get("cache_meet_child_view");
        AtomicInteger index = new AtomicInteger();
        if (!HRStringUtils.isEmpty(childViewPageIdStr)) {
            Map<String, String> pageFlexMap = (Map<String, String>) SerializationUtils.fromJsonString(childViewPageIdStr, Map.class);
            // The suffix is the cached flex key with flexAddKey cut off, so every cached value
            // must be flexAddKey followed by digits or Integer.parseInt throws. Only the plan-card
            // cache is read, because both cards of a pair share the number.
            Optional<Map.Entry<String, String>> maxEntry = pageFlexMap.entrySet().stream().max(Comparator.comparingInt(entry -> Integer.parseInt(StringUtils.substring(entry.getValue(), flexAddKey.length()))));
            maxEntry.ifPresent(stringStringEntry -> index.set(Integer.parseInt(StringUtils.substring(stringStringEntry.getValue(), flexAddKey.length()))));
        }
        Map<String, String> pageIdFlexMap = new LinkedHashMap<>(16);
        Map<String, String> mPageIdFlexMap = new LinkedHashMap<>(16);
        // addHandle fills the two maps with the new page ids. The maps are then merged into the
        // existing caches below, so earlier cards stay registered.
        returnData.forEach(entry -> addHandle(view, flexAddKey, flexMeetAddKey, formId, meetFormId, motionTypeEnum, index, pageIdFlexMap, mPageIdFlexMap, entry));

        // 卡片页面id缓存
        if (StringUtils.isEmpty(childViewPageIdStr)) {
            // With no earlier cache the new map is stored as it is. Otherwise the cached map is
            // read, the new entries are added, and the result is written back.
            view.getPageCache().put("cache_child_view", SerializationUtils.toJsonString(pageIdFlexMap));
        } else {
            Map<String, String> pageIdFlexCacheMap = (Map<String, String>) SerializationUtils.fromJsonString(childViewPageIdStr, Map.class);
            pageIdFlexCacheMap.putAll(pageIdFlexMap);
            view.getPageCache().put("cache_child_view", SerializationUtils.toJsonString(pageIdFlexCacheMap));
        }

        // 会议卡片页面id缓存
        if (StringUtils.isEmpty(mChildViewPageIdStr)) {
            view.getPageCache().put("cache_meet_child_view", SerializationUtils.toJsonString(mPageIdFlexMap));
        } else {
            // Same merge for the meeting-card cache. Because cards are always added in pairs, both
            // maps grow together.
            Map<String, String> mPageIdFlexCacheMap = (Map<String, String>) SerializationUtils.fromJsonString(mChildViewPageIdStr, Map.class);
            mPageIdFlexCacheMap.putAll(mPageIdFlexMap);
            view.getPageCache().put("cache_meet_child_view", SerializationUtils.toJsonString(mPageIdFlexCacheMap));
        }
        // After a cadre category is added, the add button is hidden, since checkCategoryNum allows
        // only one such card. deleteCard shows it again when motionmethod is "0".
        if (HRStringUtils.equals(MotionTypeEnum.MOTION_TYPE_CADRECATEGORY.getKey(), motionTypeEnum.getKey())) {
            view.setVisible(Boolean.FALSE, "btnadd");
        }
    }

    /**
     * Creates one plan card and one meeting card that share the same number: index 4 gives both
     * containers' keys with "4" appended. Both cards receive the motion type key and the selected
     * row's primary key as custom parameters, which setPosInfo later reads to fill the card. The
     * page ids are recorded in the two maps the caller supplies.
     */
    private void addHandle(IFormView view, String flexAddKey, String flexMeetAddKey, String formId, String meetFormId, MotionTypeEnum motionTypeEnum, AtomicInteger index, Map<String, String> pageIdFlexMap, Map<String, String> mPageIdFlexMap, ListSelectedRow entry) {
        index.getAndIncrement();
        Container flexPanel = view.getControl(flexAddKey);
        String childFlex = flexPanel.getKey().concat(String.valueOf(index));
        BillShowParameter showParameter = setFlexFormShow(view, flexPanel, childFlex, formId);
        showParameter.setCustomParam("customparam_motion_type", motionTypeEnum.getKey());
        showParameter.setCustomParam("customparam_motion_type_id", entry.getPrimaryKeyValue());
        view.showForm(showParameter);

        Container meetFlexPanel = view.getControl(flexMeetAddKey);
        String mChildFlex = meetFlexPanel.getKey().concat(String.valueOf(index));
        BillShowParameter meetParameter = setFlexFormShow(view, meetFlexPanel, mChildFlex, meetFormId);
        meetParameter.setCustomParam("customparam_motion_type", motionTypeEnum.getKey());
        meetParameter.setCustomParam("customparam_motion_type_id", entry.getPrimaryKeyValue());
        view.showForm(meetParameter);

        pageIdFlexMap.put(showParameter.getPageId(), childFlex);
        mPageIdFlexMap.put(meetParameter.getPageId(), mChildFlex);
    }

    /**
     * 初始化创建时间等label
     */
    public void setTimeLable(IFormView view) {
        // Writes createtime and modifytime into their labels, using the date formatting set up for
        // those fields on "soebs_hrbillorgtpl".
        Date createTime = (Date) view.getModel().getValue("createtime");
        Label createtimelabel = view.getControl("createtimelabel");
        createtimelabel.setText(HRInteDateTimeUtil.formatDate("soebs_hrbillorgtpl", "createtime", createTime));
        Date modifyTime = (Date) view.getModel().getValue("modifytime");
        Label modifylabel = view.getControl("modifytimelabel");
        modifylabel.setText(HRInteDateTimeUtil.formatDate("soebs_hrbillorgtpl", "modifytime", modifyTime));
    }

    /**
     * 明细页面布局调整
     */
    public void initViewModeForm(IFormView view) {
        // Hides the header and title panels. Then pushes a metadata update that sets all four
        // padding sides of "contentpanelflex" to 0px.
        view.setVisible(false, "flexhead");
        view.setVisible(false, "titlepanelflex");
        Map<String, Object> ctrl = Maps.newHashMapWithExpectedSize(8);
        Map<String, Map<String, String>> paddingMap = Maps.newHashMapWithExpectedSize(4);
        Map<String, String> map = new HashMap<>(4);
        map.put("t", "0px");
        map.put("r", "0px");
        map.put("l", "0px");
        map.put("b", "0px");
        paddingMap.put("p", map);
        ctrl.put("s", paddingMap);
        view.updateControlMetadata("contentpanelflex", ctrl);
    }

    /**
     * 动议岗位/职务/干部类别，填写
     */
    public void setPosInfo(String key, IFormView view) {
        // Fills a newly opened card from the custom parameters that addHandle passed to it;
        // nothing happens when no motion type was passed, as with cards opened by
        // initFlexFormShow. Key "0" writes the plan-card fields, and any other key writes the
        // meeting-card fields, which carry an "m" prefix. The chosen id is always written; name,
        // mode and organisation fields are written only when the lookup finds the record.
        Object motionType = view.getFormShowParameter().getCustomParam("customparam_motion_type");
        if (!ObjectUtils.isEmpty(motionType)) {
            // Ordinary position: sets motiontypemode to "1" and copies the position's admin
            // organisation, with the company resolved by getBelongcompany.
            if (MotionTypeEnum.MOTION_TYPE_POSITION.getKey().equals(motionType)) {
                Object potionId = view.getFormShowParameter().getCustomParam("customparam_motion_type_id");
                QFilter qFilter = new QFilter("id", "=", potionId);
                DynamicObject potion = SERVICE_POSITIONHR.loadDynamicObject(qFilter.toArray());
                if ("0".equals(key)) {
                    view.getModel().setValue("position", potionId);
                    if (potion != null) {
                        view.getModel().setValue("meetpjcardname", potion.getString("name"));
                        view.getModel().setValue("ISSTDPOSITION", "0");
                        view.getModel().setValue("motiontypemode", "1");
                        view.getModel().setValue("adminorg", potion.get("adminorg"));
                        view.getModel().setValue("company", getBelongcompany(potion));
                    }
                } else {
                    view.getModel().setValue("mposition", potionId);
                    if (potion != null) {
                        view.getModel().setValue("mmeetpjcardname", potion.getString("name"));
                        view.getModel().setValue("madminorg", potion.get("adminorg"));
                        view.getModel().setValue("mcompany", getBelongcompany(potion));
                        view.getModel().setValue("mmotiontypemode", "1");
                    }
                }
            } else if (MotionTypeEnum.MOTION_TYPE_STPOSITION.getKey().equals(motionType)) {
                // Standard position: the lookup also requires isstandardpos = 1, so an id that is
                // not a standard position leaves only the id written. The organisation and company
                // are cleared rather than derived, and the mode is still "1".
                Object potionId = view.getFormShowParameter().getCustomParam("customparam_motion_type_id");
                QFilter qFilter = new QFilter("id", "=", potionId);
                qFilter.and("isstandardpos", "=", "1");
                DynamicObject potion = SERVICE_POSITIONHR.loadDynamicObject(qFilter.toArray());
                if ("0".equals(key)) {
                    view.getModel().setValue("position", potionId);
                    if (potion != null) {
                        view.getModel().setValue("meetpjcardname", potion.getString("name"));
                        view.getModel().setValue("ISSTDPOSITION", "1");
                        view.getModel().setValue("motiontypemode", "1");
                        view.getModel().setValue("adminorg", null);
                        view.getModel().setValue("company", null);
                    }
                } else {
                    view.getModel().setValue("mposition", potionId);
                    if (potion != null) {
                        view.getModel().setValue("mmeetpjcardname", potion.getString("name"));
                        view.getModel().setValue("madminorg", null);
                        view.getModel().setValue("mcompany", null);
                        view.getModel().setValue("mmotiontypemode", "1");
                    }
                }
            } else if (MotionTypeEnum.MOTION_TYPE_JOB.getKey().equals(motionType)) {
                // Job and cadre category only need the name, so only that column is queried. Their
                // modes are "2" and "3", the values that getQfilter and checkPerNum read back.
                Object jobId = view.getFormShowParameter().getCustomParam("customparam_motion_type_id");
                QFilter qFilter = new QFilter("id", "=", jobId);
                DynamicObject job = SERVICE_JOBHR.queryOne("name", qFilter.toArray());
                if ("0".equals(key)) {
                    view.getModel().setValue("job", jobId);
                    if (job != null) {
                        view.getModel().setValue("meetpjcardname", job.getString("name"));
                        view.getModel().setValue("motiontypemode", "2");
                    }
                } else {
                    view.getModel().setValue("mjob", jobId);
                    if (job != null) {
                        view.getModel().setValue("mmeetpjcardname", job.getString("name"));
                        view.getModel().setValue("mmotiontypemode", "2");
                    }
                }
            } else if (MotionTypeEnum.MOTION_TYPE_CADRECATEGORY.getKey().equals(motionType)) {
                Object cadreCategoryId = view.getFormShowParameter().getCustomParam("customparam_motion_type_id");
                QFilter qFilter = new QFilter("id", "=", cadreCategoryId);
                DynamicObject cadreCategory = SERVICE_CADRECATEGORY.queryOne("name", qFilter.toArray());
                if ("0".equals(key)) {
                    view.getModel().setValue("cadrecategory", cadreCategoryId);
                    if (cadreCategory != null) {
                        view.getModel().setValue("meetpjcardname", cadreCategory.getString("name"));
                        view.getModel().setValue("motiontypemode", "3");
                    }
                } else {
                    view.getModel().setValue("mcadrecategory", cadreCategoryId);
                    if (cadreCategory != null) {
                        view.getModel().setValue("mmeetpjcardname", cadreCategory.getString("name"));
                        view.getModel().setValue("mmotiontypemode", "3");
                    }
                }
            }
        }
    }

    /**
     * Returns the id of the company that the position's admin organisation belongs to, or 0 when
     * the position has no admin organisation. If the loaded organisation already carries
     * belongcompany, it is read directly. Otherwise the organisation is queried on
     * "haos_adminorghrf7" for just that field, and the result stays 0 if nothing is found.
     */
    private Long getBelongcompany(DynamicObject potion) {
        Long belongcompany = 0L;
        DynamicObject rotdep = potion.getDynamicObject("adminorg");
        if (rotdep != null) {
            if (rotdep.containsProperty("belongcompany")) {
                belongcompany = rotdep.getDynamicObject("belongcompany").getLong("id");
            } else {
                DynamicObject adminOrg = HRBaseServiceHelper.create("haos_adminorghrf7").queryOriginalOne("belongcompany", rotdep.getLong("id"));
                if (adminOrg != null) {
                    belongcompany = adminOrg.getLong("belongcompany");
                }
            }
        }
        return belongcompany;
    }

    /**
     * 删除卡片
     *
     * @param view 卡片页面
     */
    public void deleteCard(IFormView view) {
        // Runs in a plan card and removes it together with its paired meeting card. The parent's
        // cache gives this page's flex key, and getMPageId turns that into the meeting page id.
        // Deletion is refused while either card still lists people. Otherwise both flex controls
        // and both cache entries are removed, which keeps the two maps in step.
        IPageCache pageCacheP = view.getParentView().getPageCache();
        // 查询卡片缓存中的record
        String cache = pageCacheP.get("cache_child_view");
        Map<String, String> cacheMap = (Map<String, String>) SerializationUtils.fromJsonString(cache, Map.class);
        // 查询对应的流式布局标识
        String flexKey = cacheMap.get(view.getPageId());
        // 会议卡片页面id
        String pageIdM = this.getMPageId(pageCacheP, "cache_meet_child_view", flexKey);
        IFormView meetView = view.getParentView().getView(pageIdM);
        DynamicObjectCollection mpSubEntry = view.getModel().getDataEntity(true).getDynamicObjectCollection("mpsubentry");
        DynamicObjectCollection mMeetPSubEntry = meetView.getModel().getDataEntity(true).getDynamicObjectCollection("mmeetpsubentry");
        if (!ObjectUtils.isEmpty(mpSubEntry)) {
            view.showTipNotification(ResManager.loadKDString("动议方案信息：“%s”中还有动议人选，无法删除。", "MotionPreService_1",
                    "sihc-soecadm-business", new Object[]{view.getModel().getDataEntity(true).getString("meetpjcardname")}));
        } else if (!ObjectUtils.isEmpty(mMeetPSubEntry)) {
            view.showTipNotification(ResManager.loadKDString("动议会议信息：“%s”中还有动议人选，无法删除。", "MotionPreService_2",
                    "sihc-soecadm-business", new Object[]{meetView.getModel().getDataEntity(true).getString("mmeetpjcardname")}));
        } else {
            Container pjFlexPanel = view.getParentView().getControl(DYN_PJ_FLEX_PANELAP);
            String[] pjKeys = new String[]{flexKey};
            pjFlexPanel.deleteControls(pjKeys);
            cacheMap.remove(view.getPageId());
            pageCacheP.put("cache_child_view", SerializationUtils.toJsonString(cacheMap));

            // 删除会议卡片
            Container mtFlexPanel = view.getParentView().getControl(DYN_MEET_FLEX_PANELAP);
            String[] mtKeys = new String[]{"m".concat(flexKey)};
            mtFlexPanel.deleteControls(mtKeys);
            String childM = pageCacheP.get("cache_meet_child_view");
            Map<String, String> pageMapM = (Map<String, String>) SerializationUtils.fromJsonString(childM, Map.class);
            pageMapM.remove(pageIdM);
            pageCacheP.put("cache_meet_child_view", SerializationUtils.toJsonString(pageMapM));
            String motionMethod = (String) view.getParentView().getModel().getValue("motionmethod");
            // For motion method "0" (the method whose submit check asks for a cadre category), the
            // add button hidden after a cadre category was added is shown again.
            if ("0".equals(motionMethod)) {
                view.getParentView().setVisible(Boolean.TRUE, "btnadd");
            }
            // The changes were made on the parent view while handling this card's request, so they
            // are sent to the parent explicitly.
            view.sendFormAction(view.getParentView());
        }

    }

    /**
     * 动议类型/动议方式改变时，清空字段
     */
    public void dataChangedClearFields(IFormView view, String changedField) {
        // A motion type change also clears the method. A method change keeps the method and, for
        // method "0", shows the add button that a cadre category card may have hidden. In both
        // cases clearEntryData then removes every card entry and card page, so no card built for
        // the previous choice remains.
        if ("motiontype".equals(changedField)) {
            Arrays.stream(MOTION_TYPE_CLEAR_FIELDS).forEach(field -> view.getModel().setValue(field, null));
        } else {
            Arrays.stream(MOTION_METHOD_CLEAR_FIELDS).forEach(field -> view.getModel().setValue(field, null));
            String motionMethod = (String) view.getModel().getValue("motionmethod");
            if ("0".equals(motionMethod)) {
                view.setVisible(Boolean.TRUE, "btnadd");
            }
        }
        clearEntryData(view);
    }

    /**
     * 清空单据体
     */
    public void clearEntryData(IFormView view) {
        if (view.getModel() == null) {
            return;
        }
        // The card entries and removal entries are cleared unconditionally. The two person
        // sub-entries are cleared only when getEntryEntity finds them on this model.
        view.getModel().deleteEntryData("soecadm_motionpjcard");
        view.getModel().deleteEntryData("soecadm_motmeetpjcard");
        view.getModel().deleteEntryData("motionrentry");
        view.getModel().deleteEntryData("mmotionrentry");
        if (view.getModel().getEntryEntity("mpsubentry") != null) {
            view.getModel().deleteEntryData("mpsubentry");
        }
        if (view.getModel().getEntryEntity("mmeetpsubentry") != null) {
            view.getModel().deleteEntryData("mmeetpsubentry");
        }

        // 删除子页面
        IPageCache pageCache = view.getPageCache();
        // 卡片页面id缓存
        String cacheChild = pageCache.get("cache_child_view");
        // Removes the card controls and drops both caches, so the next selection in
        // pjcChooseCallbackShow starts numbering at 1 again.
        if (!HRStringUtils.isEmpty(cacheChild)) {
            Map<String, String> cacheMap = (Map<String, String>) SerializationUtils.fromJsonString(cacheChild, Map.class);
            String mCacheChild = pageCache.get("cache_meet_child_view");
            Map<String, String> mCacheMap = (Map<String, String>) SerializationUtils.fromJsonString(mCacheChild, Map.class);
            deleteAllCard(view, cacheMap, mCacheMap);
            pageCache.remove("cache_child_view");
            pageCache.remove("cache_meet_child_view");
        }
    }

    /**
     * 删除所有卡片
     */
    public void deleteAllChildCard(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        // 卡片页面id缓存
        String cacheChild = pageCache.get("cache_child_view");
        // Removes the card controls only. Unlike clearEntryData, it keeps the entries and both
        // cache maps.
        if (!HRStringUtils.isEmpty(cacheChild)) {
            Map<String, String> cacheMap = (Map<String, String>) SerializationUtils.fromJsonString(cacheChild, Map.class);
            String mCacheChild = pageCache.get("cache_meet_child_view");
            Map<String, String> mCacheMap = (Map<String, String>) SerializationUtils.fromJsonString(mCacheChild, Map.class);
            deleteAllCard(view, cacheMap, mCacheMap);
        }
    }

    /**
     * 人员数量校验
     */
    public Boolean checkPerNum(int size, String entryName, String motionType, IFormView view) {
        // size is the number of people about to be added. The check fails when size plus the rows
        // already on entryName exceeds the cap: 98 existing plus 3 new is 101 and is refused,
        // while 97 plus 3 is 100 and passes. motionType names the field that holds the card's
        // mode, which picks the message. Any other mode still refuses, but without a tip.
        DynamicObjectCollection subEntry = view.getModel().getDataEntity(true).getDynamicObjectCollection(entryName);
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        String motionTypeMode = dataEntity.getString(motionType);
        // 控制人员最大数量
        if (size + subEntry.size() > getPersonSumLimit()) {
            if ("1".equals(motionTypeMode)) {
                view.showTipNotification(String.format(ResManager.loadKDString("每个动议岗位最多可添加%s位“动议人选”。", "MotionPreService_4",
                        "sihc-soecadm-business", new Object[0]), getPersonSumLimit()));
            } else if ("2".equals(motionTypeMode)) {
                view.showTipNotification(String.format(ResManager.loadKDString("每个动议职位最多可添加%s位“动议人选”。", "MotionPreService_5",
                        "sihc-soecadm-business", new Object[0]), getPersonSumLimit()));
            } else if ("3".equals(motionTypeMode)) {
                view.showTipNotification(String.format(ResManager.loadKDString("最多可添加%s位动议人选。", "MotionPreService_6",
                        "sihc-soecadm-business", new Object[0]), getPersonSumLimit()));
            }
            return false;
        }
        return true;
    }

    /**
     * 删除所有卡片
     */
    public void deleteAllCard(IFormView view, Map<String, String> cacheMap, Map<String, String> mCacheMap) {
        // Does nothing if either map is empty, so both caches must be populated for any control to
        // be removed. Only the flex keys (the map values) are used; the page ids are ignored.
        if (MapUtils.isEmpty(cacheMap) || MapUtils.isEmpty(mCacheMap)) {
            return;
        }
        Container pjFlexPanel = view.getControl(DYN_PJ_FLEX_PANELAP);
        cacheMap.forEach((key, value) -> {
            String[] pjKeys = new String[]{value};
            pjFlexPanel.deleteControls(pjKeys);
        });
        Container mtFlexPanel = view.getControl(DYN_MEET_FLEX_PANELAP);
        mCacheMap.forEach((key, value) -> {
            String[] pjKeys = new String[]{value};
            mtFlexPanel.deleteControls(pjKeys);
        });
    }

    /**
     * Rebuilds "authorityentry" from scratch. All rows are deleted first, then one row is created
     * per distinct admin organisation of the cards, and each authorg is set by row index. With no
     * organisations the entry is left empty, and row order follows the set's iteration order.
     */
    public void setAuthOrgInfo(IFormView view, DynamicObject dataEntity) {
        view.getModel().deleteEntryData("authorityentry");
        Set<Long> appRemPreAuthOrg = this.getAppRemPreAuthOrgs(dataEntity);

        if (CollectionUtils.isEmpty(appRemPreAuthOrg)) {
            return;
        } else {
            List<Long> authOrg = new ArrayList<Long>(appRemPreAuthOrg.size());
            authOrg.addAll(appRemPreAuthOrg);
            if (authOrg.size() != 0) {
                view.getModel().batchCreateNewEntryRow("authorityentry", authOrg.size());
                for (int i = 0; i < authOrg.size(); i++) {
                    view.getModel().setValue("authorg", authOrg.get(i), i);
                }
            }
        }
    }

    /**
     * Unions the admin organisations of plan cards (adminorg) and meeting cards (madminorg). Cards
     * without one are skipped, duplicates collapse, and id 0 is removed. Standard-position cards,
     * whose organisation setPosInfo clears, add nothing.
     */
    public Set<Long> getAppRemPreAuthOrgs(DynamicObject appRemPre) {
        // pj单据体
        Set<Long> orgs = Sets.newHashSetWithExpectedSize(16);
        DynamicObjectCollection pjEntity = appRemPre.getDynamicObjectCollection("soecadm_motionpjcard");
        Set<Long> entryOrgs = pjEntity.stream().filter(entry -> entry.get("adminorg") != null).map(entry -> entry.getLong("adminorg.id")).collect(Collectors.toSet());
        orgs.addAll(entryOrgs);
        // mpj单据体
        DynamicObjectCollection mpjEntity = appRemPre.getDynamicObjectCollection("soecadm_motmeetpjcard");
        Set<Long> mentryOrgs = mpjEntity.stream().filter(entry -> entry.get("madminorg") != null).map(entry -> entry.getLong("madminorg.id")).collect(Collectors.toSet());
        orgs.addAll(mentryOrgs);
        orgs.remove(0L);
        return orgs;
    }

    /**
     * 过滤已添加的岗位/职位/干部类别
     */
    public QFilter getQfilter(String key, IFormView view) {
        // Builds a picker filter that hides items already used by a plan card. Only cards whose
        // motiontypemode equals key contribute, and the id read (cadre category, position or job)
        // is chosen by matching that mode against the MotionTypeEnum keys. Returns null when there
        // is no cache or nothing to exclude, so callers must allow a null filter.
        String cache = view.getPageCache().get("cache_child_view");
        if (cache != null) {
            Map<String, String> cacheMap = (Map<String, String>) SerializationUtils.fromJsonString(cache, Map.class);
            List<Long> idList = new ArrayList<>(8);
            for (String pageId : cacheMap.keySet()) {
                IFormView childView = view.getView(pageId);
                DynamicObject dataEntity = childView.getModel().getDataEntity(true);
                String motionTypeMode = dataEntity.getString("motiontypemode");
                if (key.equals(motionTypeMode)) {
                    if (MotionTypeEnum.MOTION_TYPE_CADRECATEGORY.getKey().equals(motionTypeMode)) {
                        idList.add(dataEntity.getLong("cadrecategory.id"));
                        continue;
                    } else if (MotionTypeEnum.MOTION_TYPE_POSITION.getKey().equals(motionTypeMode)) {
                        idList.add(dataEntity.getLong("position.id"));
                        continue;
                    } else if (MotionTypeEnum.MOTION_TYPE_JOB.getKey().equals(motionTypeMode)) {
                        idList.add(dataEntity.getLong("job.id"));
                    }
                }
            }
            if (idList.size() != 0) {
                return new QFilter("id", "not in", idList);
            }
        }
        return null;
    }

    /**
     * 岗位/职位数量校验
     */
    public Boolean checkPosNum(IFormView view, int chooseSize) {
        // Counts plan cards by the size of the cache. 48 cards plus 3 chosen is 51, which is over
        // 50 and refused; 47 plus 3 is 50 and passes. No cache means there are no cards yet, so
        // the check passes.
        String cache = view.getPageCache().get("cache_child_view");
        if (cache != null) {
            Map<String, String> cacheMap = (Map<String, String>) SerializationUtils.fromJsonString(cache, Map.class);
            // 控制岗位数量
            if (cacheMap.size() + chooseSize > getPositionOrJobSumLimit()) {
                view.showTipNotification(ResManager.loadKDString("最多可添加%s个动议岗位/职位。", "MotionPreService_7",
                        "sihc-soecadm-business", new Object[]{POSTION_JOB_SUM_LIMIT}));
                return false;
            }

        }
        return true;
    }

    /**
     * 干部类别数量校验
     */
    public Boolean checkCategoryNum(IFormView view) {
        // Any cached card at all refuses the addition, so a bill holds at most one cadre category
        // card.
        String cache = view.getPageCache().get("cache_child_view");
        if (cache != null) {
            Map<String, String> cacheMap = (Map<String, String>) SerializationUtils.fromJsonString(cache, Map.class);
            // 控制干部类别数量
            if (cacheMap.size() > 0) {
                view.showTipNotification(ResManager.loadKDString("最多可添加1个干部类别。", "MotionPreService_16",
                        "sihc-soecadm-business", new Object[0]));
                return false;
            }

        }
        return true;
    }

    /**
     * 按卡片子页面顺序重建单据体数据
     */
    public void initEntryDataBeforeSave(IFormView view) {
        String motionType = (String) view.getModel().getValue("motiontype");
        // Only motion type "1" uses cards. Other types keep their entries as edited.
        if (HRStringUtils.equals(motionType, "1")) {
            String childViewPageIdStr = view.getPageCache().get("cache_child_view");
            initEntryData(view, childViewPageIdStr, "soecadm_motionpjcard");

            String meetChildViewPageIdStr = view.getPageCache().get("cache_meet_child_view");
            initEntryData(view, meetChildViewPageIdStr, "soecadm_motmeetpjcard");
        }
    }

    @SuppressWarnings("unchecked")
    private void initEntryData(IFormView view, String childViewPageIdStr, String entryKey) {
        // The entry is cleared first, then rebuilt from the live card pages in cache iteration
        // order. Cards missing from the cache are dropped, seq runs 1, 2, 3 in that order, and an
        // empty cache leaves the entry empty. indexSeq is a one-element array so the lambda can
        // advance the counter.
        DynamicObjectCollection entryMotionPJCard = view.getModel().getDataEntity(true).getDynamicObjectCollection(entryKey);
        entryMotionPJCard.clear();
        if (!HRStringUtils.isEmpty(childViewPageIdStr)) {

            Map<String, String> mPageIdFlexMap = (Map<String, String>) SerializationUtils.fromJsonString(childViewPageIdStr, Map.class);
            int[] indexSeq = {1};
            mPageIdFlexMap.forEach((pageIdKey, value) -> setHandle(view, entryKey, entryMotionPJCard, indexSeq, pageIdKey));
        }
    }

    private void setHandle(IFormView view, String entryKey, DynamicObjectCollection entryMotionPJCard, int[] indexSeq, String pageIdKey) {
        // Copies the card page's data into a new row of the entry's type. For a card with a
        // non-zero id, that id is put back on the row, and each person row gets back its own id,
        // looked up by person reference id: person 31, previously in row 900, gets id 900 again.
        // Persons must be unique within a card, since Collectors.toMap throws on a repeated key.
        DynamicObject dataEntity = view.getView(pageIdKey).getModel().getDataEntity(true);
        DynamicObject newRow = new DynamicObject(entryMotionPJCard.getDynamicObjectType());
        HRDynamicObjectUtils.copy(dataEntity, newRow);
        newRow.set("seq", indexSeq[0]);
        indexSeq[0]++;
        if (dataEntity.getLong("id") != 0) {
            newRow.set("id", dataEntity.getLong("id"));
            // 处理子单据体数据的id
            String subEntryName = "soecadm_motionpjcard".equals(entryKey) ? "mpsubentry" : "mmeetpsubentry";
            String appremPersonName = "soecadm_motionpjcard".equals(entryKey) ? "appremperson" : "mappremperson";
            DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection(subEntryName);
            if (!CollectionUtils.isEmpty(dynamicObjectCollection)) {
                DynamicObjectCollection newCollection = newRow.getDynamicObjectCollection(subEntryName);
                Map<Long, Long> idMap = dynamicObjectCollection.stream().collect(Collectors.toMap(dyn -> dyn.getLong(appremPersonName + ".id"), dyn -> dyn.getLong("id")));
                newCollection.forEach(dyn -> dyn.set("id", idMap.get(dyn.getLong(appremPersonName + ".id"))));
                if ("soecadm_motionpjcard".equals(entryKey)) {
                    newCollection.forEach(mpsubEntry -> {
                        // On plan-card person rows, a null recommedsrc is replaced with an empty
                        // string.
                        if (Objects.isNull(mpsubEntry.get("recommedsrc"))) {
                            mpsubEntry.set("recommedsrc", "");
                        }
                    });
                }
            }
        }
        entryMotionPJCard.add(newRow);
    }

    /**
     * 保存和提交时校验修改人/单据状态
     */
    public String checkModifierAndStatusWhenSaveOrSubmit(IFormView view, FormOperate formOperate) {
        // Only a bill whose id is set is checked. Its stored copy is queried by id and must have
        // motionstatus "A" and an acceptable modifier. Returns the error text, or null when there
        // is nothing to report.
        if (view.getModel().getValue("id") != null) {
            QFilter idFilter = new QFilter("id", "=", view.getModel().getValue("id"));
            DynamicObject dynamicObject = MOTIONPRE_QUERY_SERVICE.queryDynamicObjectByFilter(idFilter);
            return modifierAndStatusCheckWhenSaveOrSubmit(dynamicObject, formOperate.getOperateName().getLocaleValue(),
                    "motionstatus", "A");
        }
        return null;
    }

    /**
     * 修改人/单据状态校验方法
     *
     * @param dynamicObject      当前单据
     * @param operateName        操作名称
     * @param statusKey          状态编码
     * @param rightStatusValue   正确状态值
     */
    public String modifierAndStatusCheckWhenSaveOrSubmit(DynamicObject dynamicObject, String operateName, String statusKey, String rightStatusValue) {
        // Returns null for a missing bill. Otherwise the modifier must be the current user or the
        // administrator id, and this is checked first; then statusKey must equal rightStatusValue.
        // The message for the first failure is returned, with operateName filled in.
        if (!HRObjectUtils.isEmpty(dynamicObject)) {
            // 修改人/业务状态校验
            long currUserId = RequestContext.get().getCurrUserId();
            if (dynamicObject.getLong("modifier.id") != currUserId && !MapRelConstants.ADMINISTRATOR_ID.equals(dynamicObject.getLong("modifier.id"))) {
                return String.format(Locale.ROOT, ResManager.loadKDString("仅修改人是自己的单据允许%s。", "MotionPreService_8",
                        "sihc-soecadm-business", new Object[]{}), operateName);
            }
            if (!HRStringUtils.equals(dynamicObject.getString(statusKey), rightStatusValue)) {
                return String.format(Locale.ROOT, ResManager.loadKDString("仅待处理的单据允许%s。", "MotionPreService_9",
                        "sihc-soecadm-business", new Object[]{}), operateName);
            }
        }
        return null;
    }

    public String motionSubmitCheck(IFormView view) {
        // Returns the first submit error, or null. Motion type "1" needs at least one meeting card
        // and at most 100 people summed over all meeting cards; cards of 40, 35 and 30 give 105
        // and fail. Other types need removal meeting rows, at most 100 distinct employees (a
        // person with two posts counts once), and, when cadre files are in use, a current cadre
        // file for each of them.
        String motionType = (String) view.getModel().getValue("motiontype");
        if ("1".equals(motionType)) {
            DynamicObjectCollection meetPEntry = view.getModel().getDataEntity(true).getDynamicObjectCollection("soecadm_motmeetpjcard");
            String motionMethod = (String) view.getModel().getValue("motionmethod");
            if (CollectionUtils.isEmpty(meetPEntry)) {
                if ("0".equals(motionMethod)) {
                    return ResManager.loadKDString("请添加动议干部类别。", "MotionPreService_10",
                            "sihc-soecadm-business", new Object[0]);
                } else if ("1".equals(motionMethod)) {
                    return ResManager.loadKDString("请至少添加一个动议岗位//职位。", "MotionPreService_11",
                            "sihc-soecadm-business", new Object[0]);
                }
            }
            int sumPersons = meetPEntry.stream().mapToInt(entry -> entry.getDynamicObjectCollection("mmeetpsubentry").size()).sum();
            if (sumPersons > getPersonSumLimit()) {
                if ("0".equals(motionMethod)) {
                    return String.format(Locale.ROOT, ResManager.loadKDString("最多可添加%s位动议人选。", "MotionPreService_13",
                            "sihc-soecadm-business", new Object[0]), getPersonSumLimit());
                } else if ("1".equals(motionMethod)) {
                    return String.format(Locale.ROOT, ResManager.loadKDString("每个动议岗位/职位最多可添加%s位“动议人选”。", "MotionPreService_14",
                            "sihc-soecadm-business", new Object[0]), getPersonSumLimit());
                }
            }
        } else {
            // 免职单据体
            DynamicObjectCollection meetREntry = view.getModel().getDataEntity(true).getDynamicObjectCollection("mmotionrentry");
            Set<Long> appRemPerIdSet = this.getAppRemPerIdSet(view, "mmotionrentry", "mappremrel");
            // 动议免职单据体至少录入1行数据
            if (CollectionUtils.isEmpty(meetREntry)) {
                return ResManager.loadKDString("请添加动议免职人选。", "MotionPreService_12",
                        "sihc-soecadm-business", new Object[0]);
            } else if (appRemPerIdSet.size() > getPersonSumLimit()) {
                return String.format(Locale.ROOT, ResManager.loadKDString("最多可添加%s位动议人选。", "MotionPreService_13",
                        "sihc-soecadm-business", new Object[0]), getPersonSumLimit());
            }
            // 使用干部档案时，免职人选需在任干部档案中
            if (isUseCadreFile(view)) {
                List<Long> notCadrePersonIds = PersonExternalService.checkCadreWithPersonIds(new ArrayList<>(appRemPerIdSet));
                if (CollectionUtils.isNotEmpty(notCadrePersonIds)) {
                    // The names and numbers of every row whose employee lacks a cadre file are
                    // joined into the message.
                    List<DynamicObject> remEntry = meetREntry.stream().filter(entry -> notCadrePersonIds.contains(entry.getLong("mappremrel.employee.id"))).collect(Collectors.toList());
                    String namesAndNumbers = FieldMontageUtils.getObjsNamesAndNumbers(remEntry, "mappremrel");
                    return String.format(Locale.ROOT, ResManager.loadKDString("动议免职人选%s没有在任干部档案，无法提交。", "MotionPreService_20",
                            "sihc-soecadm-business", new Object[0]), namesAndNumbers);
                }
            }
        }
        return null;
    }

    public void openMotSubcomPage(IFormView view, CloseCallBack closeCallBack, boolean showAppRemRegOption) {
        // Opens the submit form as a modal dialog. is_show_appremreg tells it whether to offer the
        // removal-registration option.
        final FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("soecadm_motsubcom");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 是否显示生成免职备案选项
        formShowParameter.setCustomParam("is_show_appremreg", showAppRemRegOption);
        formShowParameter.setCloseCallBack(closeCallBack);
        view.showForm(formShowParameter);
    }

    public boolean isNeedShowAppRemRegOption(IFormView view) {
        // Returns true when any person on any meeting card has motionconclusion "1". No meeting
        // cards gives false.
        DynamicObjectCollection meetPEntry = view.getModel().getDataEntity(true).getDynamicObjectCollection("soecadm_motmeetpjcard");
        if (!CollectionUtils.isEmpty(meetPEntry)) {
            long totalPassed = meetPEntry.stream().flatMap(entry -> entry.getDynamicObjectCollection("mmeetpsubentry").stream()).filter(entry -> "1".equals(entry.getString("motionconclusion"))).count();
            return totalPassed > 0;
        }
        return false;
    }

    /**
     * 提交时必填字段校验
     *
     * @param view 页面
     */
    public String mustInputCheck(IFormView view) {
        // Returns the first missing required value, or null. For motion type "2", plan removal
        // rows flagged isremjob "1" need rappointtype, and meeting removal rows flagged misremjob
        // "1" need mrappointtype and then rmotionconclusion. For motion type "1", every person on
        // every meeting card needs motionconclusion. Rows that are not flagged are not checked.
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        if ("2".equals(dataEntity.getString("motiontype"))) {
            DynamicObjectCollection rEntryEntity = view.getModel().getDataEntity(true).getDynamicObjectCollection("motionrentry");
            for (DynamicObject dynamicObject : rEntryEntity) {
                if (HRStringUtils.equals("1", dynamicObject.getString("isremjob"))) {
                    if (HRObjectUtils.isEmpty(dynamicObject.get("rappointtype"))) {
                        return ResManager.loadKDString("动议方案信息：确认拟免职后，请填写“任免类型”。", "MotionPreService_15",
                                "sihc-soecadm-business", new Object[0]);
                    }
                }
            }
            DynamicObjectCollection mrEntryEntity = view.getModel().getDataEntity(true).getDynamicObjectCollection("mmotionrentry");
            for (DynamicObject dynamicObject : mrEntryEntity) {
                if (HRStringUtils.equals("1", dynamicObject.getString("misremjob"))) {
                    if (HRObjectUtils.isEmpty(dynamicObject.get("mrappointtype"))) {
                        return ResManager.loadKDString("动议会议信息：确认拟免职后，请填写“任免类型”。", "MotionPreService_17",
                                "sihc-soecadm-business", new Object[0]);
                    }
                    if (HRObjectUtils.isEmpty(dynamicObject.get("rmotionconclusion"))) {
                        return ResManager.loadKDString("请按要求填写“动议结论”。", "MotionPreService_18",
                                "sihc-soecadm-business", new Object[0]);
                    }
                }
            }
        } else if ("1".equals(dataEntity.getString("motiontype"))) {
            DynamicObjectCollection mEntryEntity = view.getModel().getDataEntity(true).getDynamicObjectCollection("soecadm_motmeetpjcard");
            if (!CollectionUtils.isEmpty(mEntryEntity)) {
                for (DynamicObject entity : mEntryEntity) {
                    DynamicObjectCollection dynamicObjects = entity.getDynamicObjectCollection("mmeetpsubentry");
                    for (DynamicObject childEntity : dynamicObjects) {
                        if (HRObjectUtils.isEmpty(childEntity.get("motionconclusion"))) {
                            return ResManager.loadKDString("请按要求填写“动议结论”。", "MotionPreService_18",
                                    "sihc-soecadm-business", new Object[0]);
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * 查询子页面单据体中的任免人员id
     */
    public List<String> getAppRemPerIdList(String pageId, String subEntry, String appRemPerson, IFormView view) {
        // Reads another page of the parent view by page id and returns its people's reference ids
        // as strings, in row order. An empty or missing entry gives an empty list.
        IFormView viewM = view.getParentView().getView(pageId);
        DynamicObjectCollection mRecSubEntry = viewM.getModel().getDataEntity(true).getDynamicObjectCollection(subEntry);
        if (mRecSubEntry != null && mRecSubEntry.size() > 0) {
            return mRecSubEntry.stream().map(entity -> entity.getString(appRemPerson + ".id")).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }


    /**
     * Returns the distinct employee ids behind the relation field on remEntry. The empty result is
     * an immutable set, so callers must copy it before adding to it.
     */
    public Set<Long> getAppRemPerIdSet(IFormView view, String remEntry, String empposrelKey) {
        DynamicObjectCollection mRecSubEntry = view.getModel().getDataEntity(true).getDynamicObjectCollection(remEntry);
        if (!CollectionUtils.isEmpty(mRecSubEntry)) {
            return mRecSubEntry.stream()
                    .map(entry -> entry.getLong(empposrelKey + ".employee.id"))
                    .collect(Collectors.toSet());
        }
        return Collections.emptySet();
    }

    /**
     * Returns the distinct employee ids of the given relations; two posts held by the same
     * employee add only one id.
     */
    private Set<Long> getPersonIdByAppRemRel(List<DynamicObject> appRemRelList) {
        return appRemRelList.stream().map(appRemRel -> appRemRel.getLong("employee.id")).collect(Collectors.toSet());
    }

    /**
     * Returns the union in a new set and leaves both inputs untouched. {1, 2} and {2, 3} give {1,
     * 2, 3}, size 3, which is the number the person cap is checked against.
     */
    public Set<Long> addAllSets(Set<Long> appRemPerIdSet, Set<Long> empposrelListPerIdSet) {
        Set<Long> allSets = new HashSet<>(10);
        allSets.addAll(appRemPerIdSet);
        allSets.addAll(empposrelListPerIdSet);
        return allSets;
    }

    /**
     * 人员单据体折叠状态设置：key为"0"时收起；否则有数据时展开，无数据时隐藏
     */
    public void initEntryFold(String key, String entryName, IFormView view) {
        // The toggle buttons follow the state. Collapsed shows only btn_down, and only when rows
        // exist; expanded shows only btn_up. At most one toggle is ever visible.
        DynamicObjectCollection mpSubEntry = view.getModel().getDataEntity(true).getDynamicObjectCollection(entryName);
        if ("0".equals(key)) {
            view.setVisible(Boolean.FALSE, "perenrtyflex");
            if (ObjectUtils.isEmpty(mpSubEntry)) {
                view.setVisible(Boolean.FALSE, "btn_up");
                view.setVisible(Boolean.FALSE, "btn_down");
            } else {
                view.setVisible(Boolean.FALSE, "btn_up");
                view.setVisible(Boolean.TRUE, "btn_down");
            }
        } else {
            if (ObjectUtils.isEmpty(mpSubEntry)) {
                view.setVisible(Boolean.FALSE, "btn_up");
                view.setVisible(Boolean.FALSE, "btn_down");
                view.setVisible(Boolean.FALSE, "perenrtyflex");
            } else {
                view.setVisible(Boolean.TRUE, "btn_up");
                view.setVisible(Boolean.FALSE, "btn_down");
                view.setVisible(Boolean.TRUE, "perenrtyflex");
            }
        }
    }

    /**
     * 根据人员id查询排序后的任职岗位//职位信息
     */
    public List<DynamicObject> sortedAppRemRelList(Long employeeId) {
        // Returns null, not an empty list, when the employee has no relations, so callers must
        // check for null. Primary appointments come first, because false sorts before true on the
        // negated flag; then post type id ascending. (secondary, 20), (primary, 30), (secondary,
        // 10) become (primary, 30), (secondary, 10), (secondary, 20).
        DynamicObject[] appRemRels = IAppointRemoveRelWrapperService.getInstance()
                .getAppointRemoveRelByemployeeId(employeeId);
        if (ArrayUtils.isEmpty(appRemRels)) {
            LOG.info("AppRemEntry.sortedAppRemRelList appRemRels is null");
            return null;
        }
        // 主任职优先，再按任职类型排序
        return Arrays.stream(appRemRels)
                .sorted(Comparator
                        .comparing((DynamicObject appRemRel) -> !appRemRel.getBoolean("isprimappoint"))
                        .thenComparing(appRemRel -> appRemRel.getLong("postype.id")))
                .collect(Collectors.toList());
    }

    /**
     * 员工弹框保存之后回写免职单据体信息
     */
    public void initRemPersonEntryWhenChoosed(IFormView view, ListSelectedRowCollection returnData, String entryKey,
                                              String empposrelKey) {
        // Adds removal rows for every relation of the chosen people that entryKey does not already
        // hold. The selected keys are cadre file ids when cadre files are in use, and are
        // converted to employee ids; otherwise they are employee ids. The whole batch is refused
        // when the distinct people on the entry plus the new ones exceed 100, so no partial add
        // happens. Adding to "motionrentry" also copies the new relations into the meeting removal
        // entry.
        if (CollectionUtils.isEmpty(returnData)) {
            return;
        }

        List<DynamicObject> allAppRemRelList = new ArrayList<>(10);
        List<Long> employeeIds;
        if (isUseCadreFile(view)) {
            // The selected primary keys must be Long values for these casts.
            List<Long> cadreIds = returnData.stream().map(data -> (Long) data.getPrimaryKeyValue()).collect(Collectors.toList());
            employeeIds = PersonExternalService.queryEmployeeIdsWithCadreFileIds(cadreIds);
        } else {
            employeeIds = returnData.stream().map(data -> (Long) data.getPrimaryKeyValue()).collect(Collectors.toList());
        }
        // 单据体中已存在的任职关系id
        DynamicObjectCollection motionrEntry = view.getModel().getDataEntity(true).getDynamicObjectCollection(entryKey);
        // Relations already added are matched by relation id, so a person with one post on the
        // entry can still gain rows for their other posts.
        List<Long> entryEmpposrelIds = motionrEntry.stream().map(rel -> rel.getLong(empposrelKey + ".id")).collect(Collectors.toList());
        // 筛选出未添加的任职关系
        for (Long employeeId : employeeIds) {
            // 1.查询人员的任职信息，进行排序
            List<DynamicObject> appRemRelList = sortedAppRemRelList(employeeId);
            // Employees with no relations contribute nothing.
            if (CollectionUtils.isEmpty(appRemRelList)) {
                continue;
            }
            List<DynamicObject> appRemRelDealList = appRemRelList.stream().filter(rel -> !entryEmpposrelIds.contains(rel.getLong("id"))).collect(Collectors.toList());
            allAppRemRelList.addAll(appRemRelDealList);
        }
        // If nothing new remains, the method ends quietly without a tip.
        if (CollectionUtils.isEmpty(allAppRemRelList)) {
            return;
        }
        // 判断页面和当前选择集合人数总和是否超过最大人数
        Set<Long> appRemPerIdSet = this.getAppRemPerIdSet(view, entryKey, empposrelKey);
        Set<Long> empposrelListPerIdSet = this.getPersonIdByAppRemRel(allAppRemRelList);
        Set<Long> allPerSet = this.addAllSets(appRemPerIdSet, empposrelListPerIdSet);
        // Counts people, not rows: 99 people on the entry plus one new person with three posts is
        // 100 and passes.
        if (allPerSet.size() > getPersonSumLimit()) {
            view.showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("最多可添加%s位动议人选。", "MotionPreService_13",
                    "sihc-soecadm-business", new Object[0]), getPersonSumLimit()));
            return;
        }

        this.batchAddEntryRows(view, entryKey, empposrelKey, allAppRemRelList);
        // 会议信息新增数据
        if ("motionrentry".equals(entryKey)) {
            initMeetREntryEntity(view, allAppRemRelList);
        }
    }

    /**
     * 更新会议信息中的人员数据
     */
    private void initMeetREntryEntity(IFormView view, List<DynamicObject> appRemRelList) {
        // Skips relations the meeting removal entry already holds, so selecting the same people
        // again does not duplicate meeting rows.
        DynamicObjectCollection motionrEntry = view.getModel().getDataEntity(true).getDynamicObjectCollection("mmotionrentry");
        List<Long> entryAppRemRelIdList = motionrEntry.stream().map(rel -> rel.getLong("mappremrel.id")).collect(Collectors.toList());
        // 筛选出会议信息中不存在的数据
        List<DynamicObject> notExistsAppRemRelList = appRemRelList.stream().filter(rel -> !entryAppRemRelIdList.contains((Long) rel.get("id"))).collect(Collectors.toList());

        if (CollectionUtils.isEmpty(notExistsAppRemRelList)) {
            return;
        }
        // 往会议信息中添加数据
        this.batchAddEntryRows(view, "mmotionrentry", "mappremrel", notExistsAppRemRelList);
    }


    /**
     * Appends one row per relation after the existing rows, so new row i goes to index old size +
     * i, and fills it. Appoint type and reason group get defaults only when exactly one of each is
     * configured for "2"; both are queried once per call. Field names switch between the plan
     * entry and the meeting entry with its "m" prefix. empposrelKey is the field that receives the
     * relation itself.
     */
    public void batchAddEntryRows(IFormView view, String entryKey, String empposrelKey,
                                  List<DynamicObject> appRemRelList) {
        DynamicObjectCollection motionrEntry = view.getModel().getDataEntity(true).getDynamicObjectCollection(entryKey);
        int motionrEntryIndex = motionrEntry.size();
        view.getModel().batchCreateNewEntryRow(entryKey, appRemRelList.size());
        // 查询任免类型、任免原因，给默认值
        DynamicObject[] appointType = APPOINT_TYPE_QUERY_SERVICE.getAppointType("2");
        DynamicObject[] apptReasonGroup = APPT_REASON_GROUP_QUERY_SERVICE.getApptReasonGroup("2");
        String appointTypeKey = "mrappointtype";
        String apptReasonGroupKey = "mrapptreasongroup";
        String empPosRelKey = "mempposrel";
        String rpostpatterneKey = "mrpostpattern";
        if ("motionrentry".equals(entryKey)) {
            appointTypeKey = "rappointtype";
            apptReasonGroupKey = "rapptreasongroup";
            empPosRelKey = "empposrel";
            rpostpatterneKey = "rpostpattern";
        }
        for (int index = 0; index < appRemRelList.size(); index++) {
            DynamicObject appRemRel = appRemRelList.get(index);
            // 免职信息
            view.getModel().setValue(empposrelKey, appRemRel.get("id"), motionrEntryIndex + index);
            if (ArrayUtils.isNotEmpty(appointType) && appointType.length == 1) {
                view.getModel().setValue(appointTypeKey, appointType[0].get("id"), motionrEntryIndex + index);
            }
            if (ArrayUtils.isNotEmpty(apptReasonGroup) && apptReasonGroup.length == 1) {
                view.getModel().setValue(apptReasonGroupKey, apptReasonGroup[0].get("id"), motionrEntryIndex + index);
            }
            // 是否主岗
            if ("mmotionrentry".equals(entryKey)) {
                // Only the meeting entry records whether the post is the primary one.
                if ((Boolean) appRemRel.get("isprimappoint")) {
                    view.getModel().setValue("isrmainpost", "1", motionrEntryIndex + index);
                } else {
                    view.getModel().setValue("isrmainpost", "0", motionrEntryIndex + index);
                }
            }
            // 选岗方式
            long jobid = appRemRel.getLong("job.id");
            long positionid = appRemRel.getLong("position.id");
            String rPostPattern;
            // Post pattern is "1" when the relation has a position, "2" when it has only a job,
            // and "1" when it has neither. Position 0 with job 55 gives "2".
            if (positionid != 0) {
                rPostPattern = "1";
            } else if (jobid != 0) {
                rPostPattern = "2";
            } else {
                rPostPattern = "1";
            }
            view.getModel().setValue(rpostpatterneKey, rPostPattern, motionrEntryIndex + index);

            // 任职关系
            DynamicObject empPosRel = AppRemHRPIService.getEmpposorgrelDynWithId(appRemRel.getLong("empposrel.id"));
            if (Objects.nonNull(empPosRel)) {
                view.getModel().setValue(empPosRelKey, empPosRel, motionrEntryIndex + index);
            }
        }
    }

    /**
     * 清空各会议卡片中的会议人员
     */
    public void clearMeetEntryPersons(IFormView view) {
        // 动议会议卡片页面id缓存
        String meetChildViewCacheStr = view.getPageCache().get("cache_meet_child_view");
        // Empties the person entry of every cached meeting card, collapses its fold, and sends the
        // refreshed card through this view. Cards whose model lacks the entry are skipped. The
        // cache is read but not changed.
        if (!HRStringUtils.isEmpty(meetChildViewCacheStr)) {
            @SuppressWarnings("unchecked")
            Map<String, String> cacheMMap = (Map<String, String>) SerializationUtils.fromJsonString(meetChildViewCacheStr, Map.class);
            if (!MapUtils.isEmpty(cacheMMap)) {
                for (Map.Entry<String, String> entry : cacheMMap.entrySet()) {
                    String childPageId = entry.getKey();
                    IFormView childView = view.getView(childPageId);
                    // 清空会议人员
                    if (childView.getModel().getEntryEntity("mmeetpsubentry") != null) {
                        childView.getModel().deleteEntryData("mmeetpsubentry");
                        this.initEntryFold("0", "mmeetpsubentry", childView);
                        childView.updateView("mmeetpsubentry");
                        view.sendFormAction(childView);
                    }

                }
            }
        }
    }

    /**
     * 根据动议人选中的信息，自动生成动议会议人员
     */
    @SuppressWarnings("unchecked")
    public void addMeetEntryPersonsFromMotionAddedPersons(IFormView view) {
        // 动议人选卡片页面id缓存
        String childViewCache = view.getPageCache().get("cache_child_view");
        // For each plan card with people, finds its paired meeting card with getMPageId and adds
        // one meeting person per plan person, copying appremperson into mappremperson. The rows
        // are appended in one batch without checking for existing rows, so an empty meeting card,
        // such as one cleared by clearMeetEntryPersons, ends up as an exact copy.
        if (!HRStringUtils.isEmpty(childViewCache)) {
            Map<String, String> cacheMap = (Map<String, String>) SerializationUtils.fromJsonString(childViewCache, Map.class);
            if (!MapUtils.isEmpty(cacheMap)) {
                for (Map.Entry<String, String> entry : cacheMap.entrySet()) {
                    String childPageId = entry.getKey();
                    IFormView childView = view.getView(childPageId);
                    DynamicObjectCollection entryEntity = childView.getModel().getEntryEntity("mpsubentry");
                    if (!CollectionUtils.isEmpty(entryEntity)) {
                        String pageIdM = this.getMPageId(view.getPageCache(), "cache_meet_child_view", entry.getValue());
                        IFormView meetView = view.getView(pageIdM);

                        // 定义会议人选批量添加对象
                        TableValueSetter tableValueSetterM = new TableValueSetter();
                        tableValueSetterM.addField("mappremperson");
                        // 获取动议人选中的人员
                        entryEntity.forEach(personEntity -> tableValueSetterM.addRow(new Object[]{personEntity.getLong("appremperson.id")}));

                        AbstractFormDataModel meetModel = (AbstractFormDataModel) meetView.getModel();
                        meetModel.batchCreateNewEntryRow("mmeetpsubentry", tableValueSetterM);
                        meetModel.endInit();
                        this.initEntryFold("1", "mmeetpsubentry", meetView);
                        meetView.updateView("mmeetpsubentry");
                        view.sendFormAction(meetView);
                    }
                }
            }
        }
    }

    /**
     * 校验选择的人员是否存在异常证件，是否需要触发提醒
     */
    public boolean verifyCertByChooseData(IFormView view, ListSelectedRowCollection returnData, String optName, String bizObjId) {
        // True lets the caller go on. Nothing to check (no rows, no ids, or no cadre record) gives
        // true. A failed verification shows the detail dialog and returns false. A successful one
        // whose result is not NORMAL only shows a count prompt and still returns true.
        if (CollectionUtils.isEmpty(returnData)) {
            return true;
        }

        List<Long> employeeIds = returnData.stream().map(data -> (Long) data.getPrimaryKeyValue()).collect(Collectors.toList());
        String appId = AppMetadataCache.getAppInfo("soecadm").getId();
        Pair<CertResDTO<String>, Map<Long, Long>> certResDTOMapPair = this.verifyCertByEmployee(appId, bizObjId, employeeIds, optName);
        if (certResDTOMapPair == null) {
            return true;
        }
        CertResDTO<String> certResDTO = certResDTOMapPair.getLeft();
        if (certResDTO != null && !certResDTO.getSuccess()) {
            FormShowParameter showParameter = CertPromptUtil.getCertVerifyFSParameterWithRes(certResDTO, optName, certResDTOMapPair.getRight());
            view.showForm(showParameter);
            return false;
        }

        if (certResDTO != null && certResDTO.getSuccess() && !HRCertPromptInfoTypeEnum.NORMAL.getName().equals(certResDTO.getResult())) {
            FormShowParameter showParameter = CertPromptUtil.getCertCountFormShowParameter(certResDTO.getResult());
            view.showForm(showParameter);
        }
        return true;
    }

    /**
     * 根据选择的在任干部档案的人员进行证件校验
     */
    public boolean verifyCertByChooseDataWithRemCadre(IFormView view, ListSelectedRowCollection returnData, String optName, String bizObjId) {
        // Same outcomes as verifyCertByChooseData, except that the selected keys are cadre file
        // ids and are converted to employee ids first.
        if (CollectionUtils.isEmpty(returnData)) {
            return true;
        }
        List<Long> cadreIds = returnData.stream().map(data -> (Long) data.getPrimaryKeyValue()).collect(Collectors.toList());
        List<Long> employeeIds = PersonExternalService.queryEmployeeIdsWithCadreFileIds(cadreIds);
        String appId = AppMetadataCache.getAppInfo("soecadm").getId();
        Pair<CertResDTO<String>, Map<Long, Long>> certResDTOMapPair = this.verifyCertByEmployee(appId, bizObjId, employeeIds, optName);
        if (certResDTOMapPair == null) {
            return true;
        }
        CertResDTO<String> certResDTO = certResDTOMapPair.getLeft();
        if (certResDTO != null && !certResDTO.getSuccess()) {
            FormShowParameter showParameter = CertPromptUtil.getCertVerifyFSParameterWithRes(certResDTO, optName, certResDTOMapPair.getRight());
            view.showForm(showParameter);
            return false;
        }
        if (certResDTO != null && certResDTO.getSuccess() && !HRCertPromptInfoTypeEnum.NORMAL.getName().equals(certResDTO.getResult())) {
            FormShowParameter showParameter = CertPromptUtil.getCertCountFormShowParameter(certResDTO.getResult());
            view.showForm(showParameter);
        }
        return true;
    }

    /**
     * 证件校验：需要替换人员id，employeeid转globalpersonId
     *
     * @param bizAppID    业务应用标识
     * @param bizObjID    业务对象标识
     * @param employeeIds employeeIds
     * @return Pair<CertResDTO<String>, Map<globalpersonId, employeeId>>
     */
    public Pair<CertResDTO<String>, Map<Long, Long>> verifyCertByEmployee(String bizAppID, String bizObjID, List<Long> employeeIds, String optName) {
        // Returns null when there are no ids or none has an effective cadre record, and callers
        // treat that as passed. The map goes from global person id to employee id; when two
        // employees share a global person, the first is kept. The certificate service is called
        // with the global person ids, and the map is returned alongside its result so the prompt
        // can be built from both.
        if (CollectionUtils.isEmpty(employeeIds)) {
            return null;
        }
        DynamicObject[] employeeIdsEffect = CadreInfoConsumerHelper.getCadreByEmployeeIdsEffect(employeeIds);
        if (ArrayUtils.isEmpty(employeeIdsEffect)) {
            return null;
        }
        Map<Long, Long> employeeIdPidMap = Arrays.stream(employeeIdsEffect).collect(Collectors.toMap(entry -> entry.getLong("employee.globalperson.id"), entry -> entry.getLong("employee.id"), (globalpersonOne, globalpersonTwo) -> globalpersonOne));
        List<Long> pIds = new ArrayList<>(employeeIdPidMap.keySet());
        CertResDTO<String> certResDTO = ServiceFactory.getService(SIHCCertApplicationServiceImpl.class).verifyCertByPid(bizAppID, bizObjID, pIds, optName);
        LOG.info("MotionPreService verifyCertByPid certResDTO:{}", certResDTO == null ? "" : certResDTO.toString());
        return Pair.of(certResDTO, employeeIdPidMap);
    }

    public void openBatchFillPage(IFormView view, BeforeDoOperationEventArgs args, String openKey) {
        // 判断选中行数
        EntryGrid entryGrid = view.getControl(OP_ENTRY_MAP.get(openKey));
        int[] selectRows = entryGrid.getSelectRows();
        if (selectRows.length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "MotionPreFormPlugin_6",
                    "sihc-soecadm-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }

        final FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(BATCHFILL_FORMID_MAP.get(openKey));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("op_key", openKey);

        view.showForm(formShowParameter);
    }

    /**
     * 将页面点击员工的流程缓存存入pageCache中
     */
    public void saveProcessWithPageCache(IFormView view, String cacheFlag, Map<Long, Object> orgProcessWithEmployees) {
        // Merges the employee-to-process entries into the Base64-serialised map under cacheFlag.
        // An employee already cached is overwritten, and saveChanges stores the cache at once. An
        // empty input changes nothing.
        if (HRMapUtils.isEmpty(orgProcessWithEmployees)) {
            return;
        }
        String processCache = view.getPageCache().get(cacheFlag);
        Map<Long, Object> processMap;
        if (HRStringUtils.isEmpty(processCache)) {
            processMap = new HashMap<>(16);
        } else {
            processMap = (Map<Long, Object>) SerializationUtils.deSerializeFromBase64(processCache);
        }
        processMap.putAll(orgProcessWithEmployees);
        view.getPageCache().put(cacheFlag, SerializationUtils.serializeToBase64(processMap));
        view.getPageCache().saveChanges();
    }

    /**
     * 查看流程详情
     */
    public String getProcessByPageCaheOrQuery(IFormView view, String cacheFlag, Long employeeId, String billKey) {
        // With no cached processes and a bill id present, the stored process rows for this bill
        // and employee are queried. Otherwise the employee's raw list of maps is read from the
        // cache. Both branches produce the detail text through the process handle domain service.
        String processCache = view.getPageCache().get(cacheFlag);
        String detailByOriginData;
        if (HRStringUtils.isEmpty(processCache) && view.getModel().getValue("id") != null) {
            LOG.info("getProcessByPageCaheOrQuery processCache is not empty and id is not null");
            DynamicObject[] orgProcessData = SOECADMOrgProcessServiceHelper.getOrgProcessData(billKey, (Long) view.getModel().getValue("id"), employeeId);
            detailByOriginData = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessDetail(orgProcessData);
        } else {
            Map<Long, Object> processMap = (Map<Long, Object>) SerializationUtils.deSerializeFromBase64(processCache);
            LOG.info("getProcessByPageCaheOrQuery processCache:{}", processCache);
            List<Map<String, Object>> orgProcessList = (List<Map<String, Object>>) processMap.get(employeeId);
            detailByOriginData = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessDetailByOriginData(orgProcessList);
        }
        return detailByOriginData;
    }

    /**
     * 根据组织流程参数设置流程标识：
     * 已保存单据初始化时，参数为单据级则全部人员置为否；任一人员存在流程即显示
     */
    public void checkAndSetVisibleWithProcess(IFormView view, String entryEntry, String fieldIsprocess, boolean fromInit) {
        // Does nothing without a parent view. During initialisation of a saved bill, organisation
        // process rule "1" resets every row's flag to false. Afterwards hideprocessop is set to
        // whether any row is flagged; an empty entry gives false.
        if (view.getParentView() == null) {
            return;
        }
        DynamicObjectCollection rCollection = view.getModel().getDataEntity(true).getDynamicObjectCollection(entryEntry);
        if (fromInit) { // 页面初始化
            Long billId = (Long) view.getParentView().getModel().getValue("id");
            // billID为0则认为是新页面
            if (billId == null || billId == 0L) {
                return;
            }
            String orgProcessRule = SOECADMServiceHelper.getOrgProcessRule();
            if ("1".equals(orgProcessRule)) {
                rCollection.forEach(entry -> entry.set(fieldIsprocess, false));
            }
        }
        boolean existPro;
        if (CollectionUtils.isEmpty(rCollection)) {
            existPro = false;
        } else {
            existPro = rCollection.stream()
                    .anyMatch(entry -> Boolean.TRUE.equals(entry.getBoolean(fieldIsprocess)));
        }
        view.getModel().setValue("hideprocessop", existPro);
    }

    /**
     * 保存/提交前重置人员流程标识；参数为人员级时，按人员组织流程设置标识
     */
    public void setProcessStatusBeforeSaveOrSubmit(DynamicObject dataEntity, String billKey) {
        // Every flag is reset to false first; only under rule "2" are flags set again, for
        // employees whose process list is non-empty. On "soecadm_motionpre", employees come from
        // plan and meeting cards and both are marked. On "soecadm_demrecpre", employees come from
        // meeting record cards only, but marking covers the meeting, talk and result cards, so a
        // talk or result person is marked only if they are also on a meeting card.
        String orgProcessRule = SOECADMServiceHelper.getOrgProcessRule();
        setAllIsProcessFalse(dataEntity, billKey);
        if ("2".equals(orgProcessRule)) {
            // 人员级
            if ("soecadm_motionpre".equals(billKey)) { // 任免动议动议人选
                Set<Long> allEmployeeIds = new HashSet<>(16);
                Set<Long> pjEmployeeIds = getAllEmployeeIds(dataEntity, "soecadm_motionpjcard", "mpsubentry", "appremperson", "isprocess");
                Set<Long> pjMEmployeeIds = getAllEmployeeIds(dataEntity, "soecadm_motmeetpjcard", "mmeetpsubentry", "mappremperson", "misprocess");
                allEmployeeIds.addAll(pjEmployeeIds);
                allEmployeeIds.addAll(pjMEmployeeIds);
                if (CollectionUtils.isNotEmpty(allEmployeeIds)) {
                    Map<Long, Object> orgProcessWithEmployees = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessWithEmployees(allEmployeeIds);
                    if (!HRMapUtils.isEmpty(orgProcessWithEmployees)) {
                        orgProcessWithEmployees.keySet().forEach(key -> {
                            List<OrgProcessDTO> orgProcessDTOs = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessDTOs((List<Map<String, Object>>) orgProcessWithEmployees.get(key));
                            if (CollectionUtils.isNotEmpty(orgProcessDTOs)) {
                                setFieldIdProcess(dataEntity, key, "soecadm_motionpjcard", "mpsubentry", "appremperson", "isprocess");
                                setFieldIdProcess(dataEntity, key, "soecadm_motmeetpjcard", "mmeetpsubentry", "mappremperson", "misprocess");
                            }
                        });
                    }
                }
            } else if ("soecadm_demrecpre".equals(billKey)) {
                // 只针对参与会议人员做流程判断，未参与人员无流程标识
                Set<Long> allEmployeeIds = getAllEmployeeIds(dataEntity, "soecadm_meetrecpjcard", "mrecsubentry", "mappremperson", "misprocess");
                if (CollectionUtils.isNotEmpty(allEmployeeIds)) {
                    Map<Long, Object> orgProcessWithEmployees = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessWithEmployees(allEmployeeIds);
                    if (!HRMapUtils.isEmpty(orgProcessWithEmployees)) {
                        orgProcessWithEmployees.keySet().forEach(key -> {
                            List<OrgProcessDTO> orgProcessDTOs = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessDTOs((List<Map<String, Object>>) orgProcessWithEmployees.get(key));
                            if (CollectionUtils.isNotEmpty(orgProcessDTOs)) {
                                setFieldIdProcess(dataEntity, key, "soecadm_meetrecpjcard", "mrecsubentry", "mappremperson", "misprocess");
                                setFieldIdProcess(dataEntity, key, "soecadm_talkrecpjcard", "trecsubentry", "tappremperson", "tisprocess");
                                setFieldIdProcess(dataEntity, key, "soecadm_recrescard", "rrecsubentry", "rappremperson", "risprocess");
                            }
                        });
                    }
                }
            }
        }

    }

    /**
     * 全部重置为否
     */
    private void setAllIsProcessFalse(DynamicObject dataEntity, String billKey) {
        // Any other bill key leaves the flags as they are.
        if ("soecadm_motionpre".equals(billKey)) { // 任免动议动议人选
            setAllProcessIsFalse(dataEntity, "soecadm_motionpjcard", "mpsubentry", "appremperson", "isprocess");
            setAllProcessIsFalse(dataEntity, "soecadm_motmeetpjcard", "mmeetpsubentry", "mappremperson", "misprocess");
        } else if ("soecadm_demrecpre".equals(billKey)) {
            setAllProcessIsFalse(dataEntity, "soecadm_meetrecpjcard", "mrecsubentry", "mappremperson", "misprocess");
            setAllProcessIsFalse(dataEntity, "soecadm_talkrecpjcard", "trecsubentry", "tappremperson", "tisprocess");
            setAllProcessIsFalse(dataEntity, "soecadm_recrescard", "rrecsubentry", "rappremperson", "risprocess");
        }
    }


    /**
     * 保存/提交后，参数为人员级时查询并保存人员组织流程
     */
    public void queryAndSaveProcessAfterSaveOrSubmit(DynamicObject dataEntity, String billKey) {
        // Only rule "2" stores anything. The stored processes are keyed by the id read from
        // dataEntity, so dataEntity must already carry its saved id. For "soecadm_demrecpre" the
        // employees here come from the result cards, not from the meeting record cards used before
        // save.
        String orgProcessRule = SOECADMServiceHelper.getOrgProcessRule();
        if ("2".equals(orgProcessRule)) {
            if ("soecadm_motionpre".equals(billKey)) {
                Set<Long> allEmployeeIds = new HashSet<>(16);
                Set<Long> pjEmployeeIds = getAllEmployeeIds(dataEntity, "soecadm_motionpjcard", "mpsubentry", "appremperson", "isprocess");
                Set<Long> pjMEmployeeIds = getAllEmployeeIds(dataEntity, "soecadm_motmeetpjcard", "mmeetpsubentry", "mappremperson", "misprocess");
                allEmployeeIds.addAll(pjEmployeeIds);
                allEmployeeIds.addAll(pjMEmployeeIds);
                if (CollectionUtils.isNotEmpty(allEmployeeIds)) {
                    Map<Long, Object> orgProcessWithEmployees = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessWithEmployees(allEmployeeIds);
                    setAndSaveProcessData(orgProcessWithEmployees, dataEntity, billKey);
                }
            } else if ("soecadm_demrecpre".equals(billKey)) {
                Set<Long> allEmployeeIds = getAllEmployeeIds(dataEntity, "soecadm_recrescard", "rrecsubentry", "rappremperson", "risprocess");
                if (CollectionUtils.isNotEmpty(allEmployeeIds)) {
                    Map<Long, Object> orgProcessWithEmployees = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessWithEmployees(allEmployeeIds);
                    setAndSaveProcessData(orgProcessWithEmployees, dataEntity, billKey);
                }
            }
        }
    }

    /**
     * Returns the distinct employee ids across the sub-entries of all cards on entryName. Rows
     * whose person has employee id 0 are skipped.
     */
    private Set<Long> getAllEmployeeIds(DynamicObject dynamicObject, String entryName, String subEntryName, String appremPersonName, String processName) {
        DynamicObjectCollection objectCollection = dynamicObject.getDynamicObjectCollection(entryName);
        List<DynamicObjectCollection> objectCollections = objectCollection.stream().map(entry -> entry.getDynamicObjectCollection(subEntryName)).collect(Collectors.toList());
        List<List<Long>> employeList = objectCollections.stream().map(entry ->
                entry.stream().filter(subEntry -> subEntry.getLong(appremPersonName + ".employee.id") != 0L).map(subEntry -> subEntry.getLong(appremPersonName + ".employee.id")).collect(Collectors.toList())).collect(Collectors.toList());
        return employeList.stream().flatMap(Collection::stream).collect(Collectors.toSet());
    }

    /**
     * Sets processName to false on every person row of every card.
     */
    private void setAllProcessIsFalse(DynamicObject dynamicObject, String entryName, String subEntryName, String appremPersonName, String processName) {
        DynamicObjectCollection objectCollection = dynamicObject.getDynamicObjectCollection(entryName);
        objectCollection.forEach(entryCard -> {
            DynamicObjectCollection entryObjects = entryCard.getDynamicObjectCollection(subEntryName);
            entryObjects.forEach(entry -> entry.set(processName, false));
        });
    }

    /**
     * Sets processName to true on every person row, across all cards, whose employee matches. The
     * same person on two cards is flagged on both.
     */
    private void setFieldIdProcess(DynamicObject dynamicObject, Long employeeId, String entryName, String subEntryName, String appremPersonName, String processName) {
        DynamicObjectCollection objectCollection = dynamicObject.getDynamicObjectCollection(entryName);
        objectCollection.forEach(entryCard -> {
            DynamicObjectCollection entryObjects = entryCard.getDynamicObjectCollection(subEntryName);
            entryObjects.forEach(entry -> {
                if (employeeId.equals(entry.getLong(appremPersonName + ".employee.id"))) {
                    entry.set(processName, true);
                }
            });
        });
    }

    /**
     * Converts each employee's raw process list to DTOs and stamps every non-empty list with the
     * bill key, the bill id and the employee id. Then saves all of them in one call. Empty lists
     * add nothing, and an empty map saves nothing.
     */
    private void setAndSaveProcessData(Map<Long, Object> orgProcessWithEmployees, DynamicObject dynamicObject, String billKey) {
        if (!HRMapUtils.isEmpty(orgProcessWithEmployees)) {
            List<List<OrgProcessDTO>> processList = orgProcessWithEmployees.keySet().stream().map(key -> {
                List<OrgProcessDTO> orgProcessDTOs = ORGPROCESS_HANDLEDOMAIN_SERVICE.getOrgProcessDTOs((List<Map<String, Object>>) orgProcessWithEmployees.get(key));
                if (CollectionUtils.isNotEmpty(orgProcessDTOs)) {
                    ORGPROCESS_HANDLEDOMAIN_SERVICE.setOrgProcessDTOs(orgProcessDTOs, billKey, dynamicObject.getLong("id"), key);
                }
                return orgProcessDTOs;
            }).collect(Collectors.toList());
            List<OrgProcessDTO> orgProcesses = processList.stream().flatMap(Collection::stream).collect(Collectors.toList());
            SOECADMOrgProcessServiceHelper.saveOrgProcessDatas(orgProcesses);
        }
    }

    /**
     * 补全免职单据体中缺失的任免关系
     */
    public void setRemAppRemRel(DynamicObject dataEntity) {
        // Applies only to motion type "2". Rows that have an employment relation but no
        // appointment relation get one looked up from that employment relation, in both the plan
        // and the meeting removal entries. Rows that already have one are left alone.
        if (dataEntity == null || !"2".equals(dataEntity.getString("motiontype"))) {
            return;
        }
        DynamicObjectCollection motionrEntry = dataEntity.getDynamicObjectCollection("motionrentry");
        motionrEntry.stream().filter(motion -> HRObjectUtils.isEmpty(motion.get("appremrel")) && !HRObjectUtils.isEmpty(motion.get("empposrel")))
                .forEach(motion -> {
                    DynamicObject appRemRel = AppRemHRPIService.getAppointRemoveRelDynWithoutStatus(motion.getLong("empposrel.id"));
                    motion.set("appremrel", appRemRel);
                });
        // 补充免职会议信息
        DynamicObjectCollection motionRMEntry = dataEntity.getDynamicObjectCollection("mmotionrentry");
        motionRMEntry.stream().filter(motion -> HRObjectUtils.isEmpty(motion.get("mappremrel")) && !HRObjectUtils.isEmpty(motion.get("mempposrel")))
                .forEach(motion -> {
                    DynamicObject appRemRel = AppRemHRPIService.getAppointRemoveRelDynWithoutStatus(motion.getLong("mempposrel.id"));
                    motion.set("mappremrel", appRemRel);
                });
        return;
    }

    /**
     * 是否使用干部档案
     */
    public boolean isUseCadreFile(IFormView view) {
        // The config stores whether cadre files are closed, so the answer is its negation. With a
        // view, the result is cached in the page cache as "1" or "0", so the config is read once
        // per page; without a view it is read on every call.
        if (view == null) {
            Boolean isClosecadrefile = AppConfigService.getInstance().getIsCloseCadrefile();
            return !isClosecadrefile;
        }
        if (HRStringUtils.isEmpty(view.getPageCache().get("isUseCadreFile"))) {
            Boolean isClosecadrefile = AppConfigService.getInstance().getIsCloseCadrefile();
            view.getPageCache().put("isUseCadreFile", isClosecadrefile ? "0" : "1");
            return !isClosecadrefile;
        } else {
            return "1".equals(view.getPageCache().get("isUseCadreFile"));
        }
    }


    public boolean isHasRight(DynamicObject bill, String billFormId, String permissionItemId, long focusId) {
        // Needs both organisation permission on the bill and a data rule under which the bill with
        // id focusId can be loaded. Conditions on "authorityentry.authorg", whether at the top
        // level or nested, are widened with OR authorityentry = null, so bills without
        // authorization organisation rows still pass. Returns true when the load finds the bill.
        boolean hasBURight = AuthorityExternalService.checkOrgPermission(new DynamicObject[]{bill});
        LOG.info("MotionPreService isHasRight hasBURight:{}", hasBURight);
        if (!hasBURight) {
            return false;
        } else {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billFormId);
            QFilter dataRule = AuthorityExternalService.getDataRule(billFormId, permissionItemId,null,null, null);
            if (dataRule != null) {
                String property = dataRule.getProperty();
                if (HRStringUtils.equals("authorityentry.authorg", property)) { // 授权组织条件
                    dataRule.or(new QFilter("authorityentry", "=", null)); // 无授权组织的单据同样可见
                } else {
                    // 复合条件中的授权组织条件同样放开无授权组织的单据
                    List<QFilter.QFilterNest> nests = dataRule.getNests(true);
                    if (HRCollUtil.isNotEmpty(nests)) {
                        for (QFilter.QFilterNest nest : nests) {
                            QFilter filter = nest.getFilter();
                            if (filter != null && HRStringUtils.equals(filter.getProperty(), "authorityentry.authorg")) {
                                filter.or(new QFilter("authorityentry", "=", null)); // 无授权组织的单据同样可见
                            }
                        }
                    }

                }
            }
            QFilter idFilter = new QFilter("id", "=", focusId);
            DynamicObject[] loadDatas = serviceHelper.load("id", new QFilter[]{dataRule, idFilter});
            return HRArrayUtils.isNotEmpty(loadDatas);
        }
    }

    public boolean isHasRightForOperate(List<Long> idList, String billFormId, String permissionItemId) {
        // Returns true only when every id in idList is among the ids loaded in one query under the
        // widened data rule. Ids [5, 9] checked against loaded [5, 7] stop at 9 and give false. An
        // empty idList gives true.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billFormId);
        QFilter soecadm_motion = AuthorityExternalService.getDataRule("soecadm_motionpre", permissionItemId, null,null, null);
        if (soecadm_motion != null) {
            String property = soecadm_motion.getProperty();
            if (HRStringUtils.equals("authorityentry.authorg", property)) { // 授权组织条件
                soecadm_motion.or(new QFilter("authorityentry", "=", null)); // 无授权组织的单据同样可见
            } else {
                // 复合条件中的授权组织条件同样放开无授权组织的单据
                List<QFilter.QFilterNest> nests = soecadm_motion.getNests(true);
                if (HRCollUtil.isNotEmpty(nests)) {
                    for (QFilter.QFilterNest nest : nests) {
                        QFilter filter = nest.getFilter();
                        if (filter != null && HRStringUtils.equals(filter.getProperty(), "authorityentry.authorg")) {
                            filter.or(new QFilter("authorityentry", "=", null)); // 无授权组织的单据同样可见
                        }
                    }
                }
            }
        }
        DynamicObject[] objects = serviceHelper.load("id", new QFilter[]{soecadm_motion});
        List<Long> motionPreIds = Arrays.stream(objects).map(object -> (Long) object.getLong("id")).collect(Collectors.toList());
        boolean hasRight = true;
        for (Long appRemRegId : idList) {
            if (!motionPreIds.contains(appRemRegId)) {
                hasRight = false;
                break;
            }
        }
        return hasRight;
    }
}
