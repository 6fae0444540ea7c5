/*
 * Form-side helper for the appointment and removal registration page. It sets field visibility and
 * required flags from the person source, the registration type and the registration method. It
 * fills the current-post and proposed-removal grids from an employee's post relations, builds the
 * proposed post name text, and opens the related confirm, preview and edit pages. The visibility
 * methods read header values already on the model, so callers run them after those values change.
 * The grid fillers always clear both grids first and then write rows by index through the model,
 * taking data either from post-relation records or from appoint-remove relation records.
 */
package kd.sihc.soecadm.business.formservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.business.extpoint.IGenerateAppRemPositionExtPlugin;
import kd.sdk.sihc.soecadm.common.PostPatterEnum;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.infrastructure.client.IAppointRemoveRelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.CertPromptUtil;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.enums.cert.HRCertPromptInfoTypeEnum;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.application.external.PrintTemplateExternalService;
import kd.sihc.soecadm.business.application.service.appremrec.IAppRemRecApplicationService;
import kd.sihc.soecadm.business.application.service.appremrec.impl.AppRemRecApplicationService;
import kd.sihc.soecadm.business.application.service.personnelaffairs.PersAffairsApplicationService;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegOperateService;
import kd.sihc.soecadm.business.domain.appremreg.service.PersonDomainService;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateMsg;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateParamDto;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateResDto;
import kd.sihc.soecadm.business.formservice.apprempre.MotionPreService;
import kd.sihc.soecadm.business.queryservice.AppointTypeQueryService;
import kd.sihc.soecadm.business.queryservice.ApptReasonGroupQueryService;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;
import kd.sihc.soecadm.common.utils.PageUtils;

import org.apache.commons.lang3.ObjectUtils;

public class AppRemRegFormService implements AppRemRegConstants {

    private static final Log LOG = LogFactory.getLog(AppRemRegFormService.class);
    /**
     * These services are static and resolved once when the class loads, so every instance and
     * every call share the same service objects.
     */
    private static final PersAffairsApplicationService perAffAppService =
            (PersAffairsApplicationService) ServiceFactory.getService(PersAffairsApplicationService.class);
    private static final IAppRemRecApplicationService appRemRecService = new AppRemRecApplicationService();

    private static final AppointTypeQueryService APPOINT_TYPE_QUERY_SERVICE =
            (AppointTypeQueryService) ServiceFactory.getService(AppointTypeQueryService.class);

    private static final ApptReasonGroupQueryService APPT_REASON_GROUP_QUERY_SERVICE =
            (ApptReasonGroupQueryService) ServiceFactory.getService(ApptReasonGroupQueryService.class);

    private static final AppRemRegOperateService APP_REM_REG_OPERATE_SERVICE = new AppRemRegOperateService();

    private static final MotionPreService MOTION_PRE_SERVICE = new MotionPreService();


    /**
     * 显示流程确认弹窗
     *
     * @param view         视图对象
     * @param openSource   打开方式
     * @param billId       业务单据
     * @param closeCallBack 回调
     */
    public void showFlowConfirm(IFormView view, String openSource, long billId, CloseCallBack closeCallBack) {
        // The form id and open style depend on openSource. Only "billDetail" embeds the confirm
        // page inside the appremflowflex container of the current page; any other value, including
        // null, opens the standalone page as a modal dialog.
        FormShowParameter formShowParameter = new FormShowParameter();
        if ("billDetail".equals(openSource)) {
            formShowParameter.setFormId("soecadm_flowconfirm_bill");
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.getOpenStyle().setTargetKey("appremflowflex");
        } else {
            formShowParameter.setFormId("soecadm_flowconfirm");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        }
        // Both forms receive the same two custom params, so the opened page can read the source
        // and the registration id in either style. The supplied callback fires when that page
        // closes.
        formShowParameter.setCustomParam("openSource", openSource);
        formShowParameter.setCustomParam("appremregid", billId);
        formShowParameter.setCloseCallBack(closeCallBack);
        view.showForm(formShowParameter);
    }

    /**
     * 弹出确认弹窗
     *
     * @param view        视图对象
     * @param appRemRegId 任免登记id
     * @param iFormPlugin 插件对象
     */
    public void showConfirmTraPage(IFormView view, Long appRemRegId, IFormPlugin iFormPlugin) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("soecadm_confirmtra");
        showParameter.setCustomParam("id", appRemRegId);
        // The callback action id equals the form id, so the plugin's close handler can tell this
        // dialog apart from others by that key.
        showParameter.setCloseCallBack(new CloseCallBack(iFormPlugin, "soecadm_confirmtra"));
        view.showForm(showParameter);
    }

    /**
     * 根据人员来源设置字段可见性与必填
     *
     * @param view  视图对象
     */
    public void accRemTypeSetVisMust(IFormView view) {
        // There are three cases. "0" shows the employee fields and requires employee. "1" shows
        // the outside-person panel and requires outpername and telephone instead. Any other value,
        // including null, hides both groups and requires none of the three. Each branch sets all
        // three must-input flags, so flags from an earlier source value do not linger.
        String perSource = (String) view.getModel().getValue("persource");
        if ("0".equals(perSource)) {
            view.setVisible(Boolean.FALSE, "outperpanelap", "flexoutperattachment", "outperfileflex");
            view.setVisible(Boolean.TRUE, "appremtype", "employee", "pernumber");
            BasedataEdit employee = (BasedataEdit) view.getControl("employee");
            employee.setMustInput(Boolean.TRUE);
            FieldEdit outPer = (FieldEdit) view.getControl("outpername");
            outPer.setMustInput(Boolean.FALSE);
            FieldEdit telePhone = (FieldEdit) view.getControl("telephone");
            telePhone.setMustInput(Boolean.FALSE);
        } else if (HRStringUtils.equals(perSource, "1")) {
            view.setVisible(Boolean.TRUE, "outperpanelap", "flexoutperattachment", "outperfileflex");
            // Besides the employee fields, this branch also hides currentinfoflex and
            // changepositionflex, which the "0" branch leaves untouched.
            view.setVisible(Boolean.FALSE, "appremtype", "employee", "pernumber", "currentinfoflex", "changepositionflex");
            BasedataEdit employee = (BasedataEdit) view.getControl("employee");
            employee.setMustInput(Boolean.FALSE);
            FieldEdit outPer = (FieldEdit) view.getControl("outpername");
            outPer.setMustInput(Boolean.TRUE);
            FieldEdit telePhone = (FieldEdit) view.getControl("telephone");
            telePhone.setMustInput(Boolean.TRUE);
        } else {
            view.setVisible(Boolean.FALSE, "outperpanelap", "flexoutperattachment", "outperfileflex");
            view.setVisible(Boolean.FALSE, "appremtype", "employee", "pernumber", "currentinfoflex", "changepositionflex");
            FieldEdit outPer = (FieldEdit) view.getControl("outpername");
            outPer.setMustInput(Boolean.FALSE);
            FieldEdit telePhone = (FieldEdit) view.getControl("telephone");
            telePhone.setMustInput(Boolean.FALSE);
            BasedataEdit employee = (BasedataEdit) view.getControl("employee");
            employee.setMustInput(Boolean.FALSE);
        }
    }

    /**
     * 根据任免类型设置字段可见性与必填
     *  @param view  视图对象
     *
     */
    public void accAppRemTypeSetVisMust(IFormView view) {
        // With no registration type yet, all three type panels are hidden and only the empty
        // prompt is shown. The method-based flags below are skipped because of the early return.
        if (null == view.getModel().getValue("appremtype")) {
            view.setVisible(Boolean.FALSE, "currentinfoflex", "propositionflex", "prodismissalflex");
            view.setVisible(Boolean.TRUE, "emptypromptflex");
            return;
        }
        String appRemType = (String) view.getModel().getValue("appremtype");
        EntryGrid grid = view.getControl("rentryentity");
        ComboEdit aPostPattern = (ComboEdit)view.getControl("apostpattern");
        BasedataEdit aPostType = (BasedataEdit)view.getControl("apostype");
        BasedataEdit aPointType = (BasedataEdit)view.getControl("aappointtype");
        ComboEdit appremMethodControl = (ComboEdit)view.getControl("appremmethod");
        // Type "0" shows both the appointment and removal panels. It requires the isremjob column
        // of the rentryentity grid and the four appointment header fields.
        if ("0".equals(appRemType)) { //任免
            view.setVisible(Boolean.TRUE, "prodismissalflex", "propositionflex");
            view.setVisible(Boolean.FALSE, "currentinfoflex");
            grid.setMustInput("isremjob", true);
            aPostPattern.setMustInput(true);
            aPostType.setMustInput(true);
            aPointType.setMustInput(true);
            appremMethodControl.setMustInput(true);
        } else if ("1".equals(appRemType)) { //任职
            view.setVisible(Boolean.TRUE, "propositionflex");
            view.setVisible(Boolean.FALSE, "prodismissalflex");
            String perSource = (String) view.getModel().getValue("persource");
            if ("0".equals(perSource)) {
                view.setVisible(Boolean.TRUE, "currentinfoflex");
            }
            grid.setMustInput("isremjob", false);
            aPostPattern.setMustInput(true);
            aPostType.setMustInput(true);
            aPointType.setMustInput(true);
            appremMethodControl.setMustInput(true);
        } else if ("2".equals(appRemType)) { //免职
            view.setVisible(Boolean.TRUE, "prodismissalflex");
            view.setVisible(Boolean.FALSE, "currentinfoflex", "propositionflex");
            grid.setMustInput("isremjob", true);
            aPostPattern.setMustInput(false);
            aPostType.setMustInput(false);
            aPointType.setMustInput(false);
            appremMethodControl.setMustInput(false);
        } else {
            view.setVisible(Boolean.FALSE, "currentinfoflex", "propositionflex", "prodismissalflex");
        }

        // Independent of the type, the registration method decides the org fields. "0" requires
        // only the cadre category. "1" requires cadre category, company, org and the main-post
        // flag. A null or other value leaves all four flags as they were.
        String appremMethod = (String) view.getModel().getValue("appremmethod");
        BasedataEdit aCompany = (BasedataEdit) view.getControl("acompany");
        BasedataEdit aOrg = (BasedataEdit) view.getControl("aorg");
        BasedataEdit aCadreCategory = (BasedataEdit)view.getControl("acadrecategory");
        ComboEdit isMainPost = (ComboEdit)view.getControl("isamainpost");
        if (HRStringUtils.equals(appremMethod, "0")) {
            aCadreCategory.setMustInput(true);
            aCompany.setMustInput(false);
            aOrg.setMustInput(false);
            isMainPost.setMustInput(false);
        } else if(HRStringUtils.equals(appremMethod, "1")){
            aCadreCategory.setMustInput(true);
            aCompany.setMustInput(true);
            aOrg.setMustInput(true);
            isMainPost.setMustInput(true);
        }
    }

    /**
     * The isacrpersonnel field is shown and required only for source "0" together with type "1";
     * every other combination hides it and clears its required flag.
     */
    public void setIsAcrMustInput(IFormView view){
        ComboEdit isAcrBaseData = (ComboEdit)view.getControl("isacrpersonnel");
        // The method returns without touching the field only when both values are null. If just
        // one of them is set, the else branch below hides the field.
        if(null == view.getModel().getValue("appremtype") && null == view.getModel().getValue("persource")){
            return;
        }
        String perSource = (String) view.getModel().getValue("persource");
        String appRemType = (String) view.getModel().getValue("appremtype");
        if ("0".equals(perSource) && "1".equals(appRemType)) {
            view.setVisible(Boolean.TRUE, "isacrpersonnel");
            isAcrBaseData.setMustInput(true);
        } else{
            view.setVisible(Boolean.FALSE, "isacrpersonnel");
            isAcrBaseData.setMustInput(false);
        }
    }

    /**
     * 由其他页面打开时隐藏保存按钮，并限定任免类型下拉项
     *
     * @param view 视图对象
     */
    public void isRecEnter(IFormView view){
        // Only the presence of showFormBy matters here; its value is not otherwise used.
        String showFormBy = (String)view.getFormShowParameter().getCustomParam("showFormBy");
        // The list holds only types "0" and "1", so when another page opens this one, type "2" is
        // not offered. The items are built on every call but applied only inside the branch below.
        List<ComboItem> comboItems = new ArrayList<>(3);
        ComboItem comboItem = new ComboItem();
        comboItem.setCaption(new LocaleString(ResManager.loadKDString("任免", "AppRemRegFormService_1", "sihc-soecadm-business", new Object[0])));
        comboItem.setValue("0");
        comboItems.add(comboItem);

        ComboItem comboItemOne = new ComboItem();
        comboItemOne.setCaption(new LocaleString(ResManager.loadKDString("任职", "AppRemRegFormService_2", "sihc-soecadm-business", new Object[0])));
        comboItemOne.setValue("1");
        comboItems.add(comboItemOne);
        if (null != showFormBy) {
            view.setVisible(Boolean.FALSE, "bar_save");
            ComboEdit comboEdit = (ComboEdit) view.getControl("appremtype");
            comboEdit.setComboItems(comboItems);
        }
    }

    /**
     * 跨单据校验
     *
     * @param view 视图对象
     * @param employee 人员
     * @param assignmentId 任职经历id
     */
    public boolean crossValidate(IFormView view, DynamicObject employee, Long assignmentId) {
        return crossValidate(view, employee, assignmentId, null);
    }

    public boolean crossValidate(IFormView view, DynamicObject employee, Long assignmentId, OperationResult operationResult) {
        // Builds a single check request for this employee and assignment, labelled with the
        // localized bill type name, and asks the personnel affairs service for overlapping
        // business.
        long employeeId = employee.getLong("id");
        List<CrossValidateParamDto> crossValidateParams = new ArrayList<>();
        CrossValidateParamDto crossValidateParamDto = new CrossValidateParamDto();
        crossValidateParamDto.setEmployeeId(String.valueOf(employeeId));
        crossValidateParamDto.setBillType(ResManager.loadKDString("任免登记", "AppRemRegFormService_3",
                "sihc-soecadm-business", new Object[0]));
        crossValidateParamDto.setAssignmentId(String.valueOf(assignmentId));
        crossValidateParamDto.setPersonName(employee.getString("name"));
        crossValidateParams.add(crossValidateParamDto);
        List<CrossValidateResDto> crossValidateResDto = perAffAppService.personOverlapCheck(crossValidateParams);
        // Only the first result is inspected. The first message typed "error" is shown and makes
        // the method return true, meaning the check failed. Other message types are ignored, and
        // an empty result returns false.
        if (!crossValidateResDto.isEmpty()) {
            List<CrossValidateMsg> valMsg = crossValidateResDto.get(0).getMsgs();
            for (CrossValidateMsg rossValidateMsg : valMsg) {
                if ("error".equals(rossValidateMsg.getMsgType())) {
                    setErrorMessage(view, operationResult, rossValidateMsg.getMsgInfo());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 弹出错误提示信息
     */
    private static void setErrorMessage(IFormView view, OperationResult operationResult, String errorMessage) {
        // Either target may be null. The view gets a notification and the operation result is
        // marked failed.
        if (view != null) {
            view.showErrorNotification(errorMessage);
        }
        if (operationResult != null) {
            setFalilInfo(operationResult, errorMessage);
        }
    }

    /**
     * 设置错误信息
     *
     * @param errorMessage
     */
    private static void setFalilInfo(OperationResult operationResult, String errorMessage) {
        operationResult.setSuccess(false);
        OperateErrorInfo operateErrorInfo = new OperateErrorInfo();
        operateErrorInfo.setMessage(errorMessage);
        List<OperateErrorInfo> infos = Lists.newArrayListWithCapacity(16);
        infos.add(operateErrorInfo);
        operationResult.setAllErrorInfo(infos);
    }

    /**
     * 拼装拟任免职务名称
     *
     * @return
     */
    public String generatePositionName(DynamicObject dataEntity, String entityKey) {
        // Rows are first grouped by company and then by admin org into positionMap, then flattened
        // to text, and the trailing full-width comma is stripped. For example, two rows with
        // company C, org O and position names P1 and P2 give {C:{O:"P1、P2、"}}, which flattens to
        // "COP1、P2，" and is returned as "COP1、P2". Because HashMap is used, companies and orgs
        // appear in hash order, not row order.
        StringBuilder positionNameStr = new StringBuilder();
        // key:公司，value：行政组织 -> 职位或职务
        Map<String, Map<String, String>> positionMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject positionEntry : dataEntity.getDynamicObjectCollection(entityKey)) {
            generatePositionMap(positionMap, positionEntry, entityKey, dataEntity);
        }
        generatePositionNameSB(positionMap, positionNameStr);
        String result = HRStringUtils.substringBeforeLast(positionNameStr.toString(), "，");
        // The extension point is called after the default text is built. If a plugin returns a
        // non-null first value, that value replaces the default entirely; a null or absent value
        // keeps the default.
        PluginProxy<IGenerateAppRemPositionExtPlugin> pluginProxy = PluginProxy.create(IGenerateAppRemPositionExtPlugin.class, "kd.sdk.sihc.soecadm.business.extpoint.IGenerateAppRemPositionExtPlugin#beforeSaveAppRemGeneratePositionName");
        List<String> strings = pluginProxy.callReplaceIfPresent(
                plugin -> plugin != null ? plugin.beforeSaveAppRemGeneratePositionName(dataEntity, entityKey) : null);
        if (HRCollUtil.isNotEmpty(strings) && strings.get(0) != null) {
            return strings.get(0);
        } else {
            return result;
        }
    }

    /**
     *
     * 重新登记后重置拟免职分录的免职标识，任免类型、任免原因组有多个可选时置空，清空岗位模式与任免方式，并删除任职分录
     *
     @param view 视图
     */
    public void setFieldsNull(IFormView view) {
        // The type "2" appoint types and reason groups are fetched once for all rows. Each removal
        // row is re-flagged "1". Its appoint type and reason group are cleared only when more than
        // one option exists, so a single default set by initREntryEntity survives.
        DynamicObjectCollection ientyEntityCollection = view.getModel().getEntryEntity("rentryentity");
        DynamicObject[] appointType = APPOINT_TYPE_QUERY_SERVICE.getAppointType("2");
        DynamicObject[] apptReasonGroup = APPT_REASON_GROUP_QUERY_SERVICE.getApptReasonGroup("2");
        for (DynamicObject rEntryEntity : ientyEntityCollection) {
            rEntryEntity.set("isremjob", "1");
            if(ArrayUtils.isNotEmpty(appointType) && appointType.length > 1) {
                rEntryEntity.set("rappointtype", null);
            }
            if(ArrayUtils.isNotEmpty(apptReasonGroup) && apptReasonGroup.length > 1) {
                rEntryEntity.set("rapptreasongroup", null);
            }
        }
        // The header post pattern and method are reset and every appointment row is deleted, so
        // the appointment side is empty after re-registration.
        view.getModel().setValue("apostpattern", null);
        view.getModel().setValue("appremmethod", null);
        // 删除任职分录
        view.getModel().deleteEntryData("aentryentity");
        // The row values above were written straight onto the row objects instead of through
        // setValue, so the grid is refreshed explicitly to show them.
        view.updateView("rentryentity");
    }

    /**
     * desc:预览纪实表
     *
     * @param view 视图对象
     */
    public void showAppRemRecPreView(IFormView view) {
        //获取打印模板
        Map<String, Object> defaultPrintTemplate = PrintTemplateExternalService.defaultPrintTemplate("soecadm_appremrec");
        // The registration id comes from the page's custom params. Without a matching record-table
        // row, the method returns and nothing is shown.
        Long appRemRegId = (Long)view.getFormShowParameter().getCustomParam("appremregid");
        DynamicObject appRemRecDy = appRemRecService.queryOne("id", new QFilter("appremregid","=",appRemRegId));
        if (null == appRemRecDy) {
            return;
        }
        // 执行空操作，失败时展示操作结果
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("soecadm_appremrec");
        // The full record is loaded and run through the donothing operation, so anything bound to
        // that operation can stop the preview. On failure the operation result is shown and no
        // preview opens.
        DynamicObject appRemRecDyAll = helper.loadSingle(appRemRecDy.getLong("id"));
        OperationResult viewResult = OperationServiceHelper.executeOperate("donothing",
                "soecadm_appremrec", new DynamicObject[]{appRemRecDyAll}, OperateOption.create());

        if (!viewResult.isSuccess()) {
            view.showOperationResult(viewResult);
            return;
        }

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("soecadm_appremrec_view");
        formShowParameter.setCustomParam("id",appRemRecDy.getLong("id"));
        formShowParameter.setCustomParam("appremregid",appRemRegId);
        // The default print template id is passed only when one was found; otherwise the preview
        // opens without printtplid.
        if (ObjectUtils.isNotEmpty(defaultPrintTemplate)) {
            formShowParameter.setCustomParam("printtplid",defaultPrintTemplate.get("metaId"));
        }
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The tab caption embeds the person's name, which getEmployeeName resolves from the
        // registration.
        formShowParameter.setCaption(String.format(ResManager.loadKDString("预览纪实表-%s", "AppRemRegFormService_4", "sihc-soecadm-business", new Object[0]), getEmployeeName(appRemRegId)));
        formShowParameter.setPageId(PageUtils.getPageId(appRemRecDy.getString("id"), "soecadm", "soecadm_appremrec_view", view.getFormShowParameter().getRootPageId()));
        view.showForm(formShowParameter);
    }

    /**
     * 打开纪实表编辑页面
     *
     * @param view 视图对象
     */
    public void showAppRemRecEditView(IFormView view) {
        Long appRemRegId = (Long)view.getFormShowParameter().getCustomParam("appremregid");
        DynamicObject appRemRecDy = appRemRecService.queryOne("id", new QFilter("appremregid","=",appRemRegId));
        if (null == appRemRecDy) {
            return;
        }
        // The record id serves both as the pk of the edit form and as the key of the mutex check
        // below.
        Object appRemRecId = appRemRecDy.getLong("id");
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("soecadm_appremrec");
        baseShowParameter.setPkId(appRemRecId);
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseShowParameter.setCaption(String.format(ResManager.loadKDString("修改纪实表-%s", "AppRemRegFormService_5", "sihc-soecadm-business", new Object[0]), getEmployeeName(appRemRegId)));
        baseShowParameter.setStatus(OperationStatus.EDIT);
        // When MutexHelper.enableReentrant returns false for the modify action on this record, the
        // form still opens, but with already_open_edit_page set for it to read.
        boolean enableReentrant = MutexHelper.enableReentrant("soecadm_appremrec", appRemRecId, "modify");
        if (!enableReentrant) {
            baseShowParameter.setCustomParam("already_open_edit_page", true);
        }
        baseShowParameter.setPageId(PageUtils.getPageId(appRemRecDy.getString("id"), "soecadm", "soecadm_appremrec", view.getFormShowParameter().getRootPageId()));
        view.showForm(baseShowParameter);
    }

    /**
     * Reads the registration's person. Type "1" uses the person's own name field; any other type
     * uses the linked employee's name.
     */
    private String getEmployeeName(Long appRemRegId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_appremreg");
        DynamicObject appRemDyn = serviceHelper.queryOne("appremper,org", appRemRegId);
        Object appremper = appRemDyn.get("appremper");
        DynamicObject appremer = (DynamicObject) appremper;
        String perSource = appremer.getString("type");
        if ("1".equals(perSource)) {
            return String.valueOf(appremer.get("name"));
        } else {
            return String.valueOf(appremer.get("employee.name"));
        }
    }

    /**
     * 构造职位名称stringbuild['公司':['行政组织':'职位或职务','行政组织':'职位或职务']]
     *
     * @param positionMap
     * @param positionNameSB
     */
    private void generatePositionNameSB(Map<String, Map<String, String>> positionMap, StringBuilder positionNameSB) {
        // For each company, each org's text loses its trailing 、, gets the org name in front and a
        // 、 after it. Then the company's last 、 is dropped and a full-width comma is added. For
        // example, {C:{O1:"P1、",O2:"P2、"}} gives "CO1P1、O2P2，" (org order may vary).
        positionMap.forEach((company, adminOrgMap) -> {
            positionNameSB.append(company);
            StringBuilder positionSB = new StringBuilder();
            adminOrgMap.forEach((adminorg, position) -> {
                // position 以、结尾，先去掉再拼接
                positionSB.append(adminorg).append(HRStringUtils.substringBeforeLast(position, "、")).append("、");
            });
            // 去掉最后一个、，并加一个，
            positionNameSB.append(HRStringUtils.substringBeforeLast(positionSB.toString(), "、")).append("，");
        });
    }

    /**
     * 构造职位名称Map['公司':['行政组织':'职位或职务','行政组织':'职位或职务']]
     *
     * @param positionMap
     * @param positionEntry
     * @param entityKey
     * @param dataEntity
     */
    private void generatePositionMap(Map<String, Map<String, String>> positionMap, DynamicObject positionEntry, String
            entityKey, DynamicObject dataEntity) {
        // Prefix "a" reads appointment-row fields and "r" reads removal-row fields. Appointment
        // rows take the post pattern from the header apostpattern; removal rows take it from each
        // row's rpostpattern.
        String prefix = "r";
        String postPattern;
        if ("aentryentity".equals(entityKey)) {
            prefix = "a";
            postPattern = dataEntity.getString(prefix + "postpattern");
            // 增加记录时，未标记任职的行不参与拼装
            boolean isAddRecord = dataEntity.getBoolean("isaddrecord");
            // When isaddrecord is set, appointment rows with isappjob "0" are skipped; without
            // that flag every appointment row is used.
            if (isAddRecord && HRStringUtils.equals(positionEntry.getString("isappjob"), "0")) {
                return;
            }
        } else {
            // 未标记免职的行不参与拼装
            String isRemJob = positionEntry.getString("isremjob");
            // Removal rows flagged isremjob "0" are skipped; rows with null or "1" are included.
            if (HRStringUtils.equals(isRemJob, "0")) {
                return;
            }
            postPattern = positionEntry.getString(prefix + "postpattern");
        }
        // 获取所需的字段
        String company = positionEntry.getString(prefix + "company.name");
        String adminorg = positionEntry.getString(prefix + "org.name");
        // A row missing its company or org name contributes nothing, since both names are map
        // keys.
        if (HRStringUtils.isEmpty(company) || HRStringUtils.isEmpty(adminorg)) {
            return;
        }
        Set<String> companySet = positionMap.keySet();
        Map<String, String> adminOrgMap = Maps.newHashMapWithExpectedSize(16);
        // For a known company the existing inner map is reused, so the put into it updates the
        // shared map. A new company gets a fresh map, which the final put adds.
        if (companySet.contains(company)) {
            adminOrgMap = positionMap.get(company);
        }
        Set<String> adminOrgSet = adminOrgMap.keySet();
        StringBuilder positionNameSB = new StringBuilder();
        // An org seen before keeps its earlier text and the new title is appended after it, e.g.
        // "P1、" becomes "P1、P2、".
        if (adminOrgSet.contains(adminorg)) {
            // 追加职位或职务
            positionNameSB = new StringBuilder(adminOrgMap.get(adminorg));
        }
        // The exit on an empty post pattern comes after the maps are read but before anything is
        // written, so such a row leaves positionMap unchanged.
        DynamicObject job = positionEntry.getDynamicObject(prefix + "job");
        DynamicObject position = positionEntry.getDynamicObject(prefix + "position");
        // 写职务还是职位
        if (HRStringUtils.isEmpty(postPattern)) {
            // 职位模式为空，直接退出
            return;
        }
        // The pattern picks the job name or the position name. If the chosen one is empty, no
        // title is appended, but the cadre category and separator still are, e.g. "(K)、".
        if (HRStringUtils.equals(postPattern, PostPatterEnum.JOB.getNumber()) && !HRObjectUtils.isEmpty(job)) {
            positionNameSB.append(job.getString("name"));
        } else if (HRStringUtils.equals(postPattern, PostPatterEnum.POSITION.getNumber()) && !HRObjectUtils.isEmpty(position)) {
            positionNameSB.append(position.getString("name"));
        }
        // A cadre category adds its name in parentheses, e.g. P1 with category K gives "P1(K)、".
        DynamicObject cadreCategory = positionEntry.getDynamicObject(prefix + "cadrecategory");
        if (cadreCategory != null) {
            String cadreCategoryName = cadreCategory.getString("name");
            positionNameSB.append("(").append(cadreCategoryName).append(")");
        }
        // 顿号分割，不需要去最后一个，
        positionNameSB.append("、");
        // Every row's text ends with 、 so later rows can append to it; generatePositionNameSB
        // removes the final one.
        adminOrgMap.put(adminorg, positionNameSB.toString());
        positionMap.put(company, adminOrgMap);
    }

    /**
     * 校验人员证书，校验失败时弹出提示
     *  @param view 视图对象
     * @param bizAppID
     * @param bizObjID
     * @param employeeDyn 人员
     * @param optName 操作名称
     * @return 是否校验通过
     */
    public boolean verifyCertByEmployee(IFormView view, String bizAppID, String bizObjID, DynamicObject employeeDyn, String optName) {
        // 员工
        if (HRObjectUtils.isEmpty(employeeDyn)) {
            // With no employee there is nothing to check, so the check passes.
            return true;
        }
        // 同一自然人有多条干部记录时只取第一条
        DynamicObject[] employeeIdsEffect = CadreInfoConsumerHelper.getCadreByEmployeeIdsEffect(Lists.newArrayList(employeeDyn.getLong("id")));
        // Without an effective cadre record for the employee, the check also passes.
        if (ArrayUtils.isEmpty(employeeIdsEffect)) {
            return true;
        }
        // Maps each global person id to an employee id. Duplicate global persons keep the first
        // record's employee id, so the cert service receives distinct global person ids.
        Map<Long, Long> employeeIdPidMap = Arrays.stream(employeeIdsEffect)
                .collect(Collectors.toMap(entry -> entry.getLong("employee.globalperson.id"),
                        entry -> entry.getLong("employee.id"), (globalpersonOne, globalpersonTwo) -> globalpersonOne));
        List<Long> pIds = new ArrayList<>(employeeIdPidMap.keySet());
        CertResDTO<String> certResDTO = ((SIHCCertApplicationServiceImpl)ServiceFactory
                .getService(SIHCCertApplicationServiceImpl.class))
                .verifyCertByPid(bizAppID, bizObjID, pIds, optName);
        LOG.info("AppRemRegFormService verifyCertByPid certResDTO:{}", certResDTO == null ? "" : certResDTO.toString());
        // 调外部接口结果集
        if ((certResDTO != null) && !certResDTO.getSuccess()) {
            FormShowParameter showParameter = CertPromptUtil.getCertVerifyFSParameterWithRes(certResDTO, optName,employeeIdPidMap);
            view.showForm(showParameter);
            return false;
        } else if ((certResDTO != null) && certResDTO.getSuccess() && !HRCertPromptInfoTypeEnum.NORMAL.getName().equals(certResDTO.getResult())) {
            FormShowParameter showParameter = CertPromptUtil.getCertCountFormShowParameter((String) certResDTO.getResult());
            view.showForm(showParameter);
        }
        return true;
    }

    /**
     * 返回新岗位模式
     *
     * @param positionId 职位id
     * @param jobId 职务id
     * @return 岗位模式
     */
    public String getNewPosPattern(long positionId, long jobId) {
        // Position wins when present, job is used when only it is set, and position is the
        // fallback when both are 0. Examples: (5,7) gives POSITION, (0,7) gives JOB, and (0,0)
        // gives POSITION.
        String postPattern;
        // 默认取有值的字段，都有值时优先职位
        if (positionId != 0) {
            postPattern =  PostPatterEnum.POSITION.getNumber();
        } else if(jobId != 0) {
            postPattern =  PostPatterEnum.JOB.getNumber();
        } else{
            // 都没值取职位
            postPattern =  PostPatterEnum.POSITION.getNumber();
        }
        return postPattern;
    }

    /**
     * 初始化现任免和拟任免岗位信息
     *
     * @param view 视图对象
     */
    public void initEntryEntity(IFormView view, boolean isCadre) {
        // 先删数据
        view.getModel().deleteEntryData("rentryentity");
        // Both grids are emptied first, so the row indexes written later start at 0 and a changed
        // employee never leaves old rows behind. With no employee, the grids stay empty.
        view.getModel().deleteEntryData("ientryentity");
        DynamicObject employee = (DynamicObject) view.getModel().getValue("employee");
        if (employee == null) {
            LOG.info("AppRemRegFormService.initEntryEntity employee is null");
            return;
        }
        long employeeId = employee.getLong("id");
        LOG.info("AppRemRegFormService.initEntryEntity.isCadre:{}, affairstype:{}", isCadre, view.getModel().getValue("affairstype"));
        // Cadres with affairstype "0" are filled from appoint-remove relation records instead of
        // post relations.
        if(isCadre && HRStringUtils.equals("0", (String) view.getModel().getValue("affairstype"))) {
            LOG.info("AppRemRegFormService.initEntryEntity initEntryEntityWithSeparate");
            initEntryEntityWithSeparate(view);
            return;
        }
        List<DynamicObject> listEmpposorgrels = Arrays.asList(IEmpposorgrelWrapperService.getInstance().queryEmpPosOrgRelByEmployeeId(Collections.singletonList(employeeId)));
        // An employee with no post relations also leaves both grids empty.
        if (CollectionUtils.isEmpty(listEmpposorgrels)) {
            LOG.info("AppRemRegFormService.initEntryEntity listEmpposorgrels is null");
            return;
        }
        // Relations are sorted by empSorted before use, so the grid row order follows that sort.
        listEmpposorgrels = APP_REM_REG_OPERATE_SERVICE.empSorted(listEmpposorgrels);

        List<Long> posTypeIdLIst = new ArrayList<>(10);
        for (DynamicObject listEmpposorgrel : listEmpposorgrels) {
            long posTypeId = listEmpposorgrel.getLong("postype.id");
            posTypeIdLIst.add(posTypeId);
        }
        List<Long> existIds;
        // For cadres, existIds lists the post relations that already have an appoint-remove
        // relation. For others it is empty, so initREntryEntity adds no removal rows and
        // initIEntryEntity ignores the list.
        if (isCadre) {
            List<Long> empposrelIds = listEmpposorgrels.stream().map(rel -> rel.getLong("id")).collect(Collectors.toList());
            DynamicObject[] appRemRels = IAppointRemoveRelWrapperService.getInstance().queryByEmpposOrgRelIds(empposrelIds);
            existIds = Arrays.stream(appRemRels).map(rel -> rel.getLong("empposrel.id")).collect(Collectors.toList());
        } else {
            existIds = Lists.newArrayListWithCapacity(16);
        }
        // Only relations whose post type is among the returned posTypes reach either grid.
        List<Long> posTypes = PersonDomainService.getPosType(posTypeIdLIst);
        initIEntryEntity(view, listEmpposorgrels, existIds, isCadre, posTypes);
        initREntryEntity(view, listEmpposorgrels, existIds, posTypes);
    }

    private void initEntryEntityWithSeparate(IFormView view) {
        DynamicObject employee = (DynamicObject) view.getModel().getValue("employee");
        long employeeId = employee.getLong("id");
        // Both grids are built from the same sorted list, so row i in each grid describes the same
        // relation.
        List<DynamicObject> dynamicObjects = MOTION_PRE_SERVICE.sortedAppRemRelList(employeeId);
        if (ObjectUtils.isEmpty(dynamicObjects)) {
            LOG.info("AppRemEntry.initEntryEntity sortedAppRemRelList is null");
            return;
        }
        initIEntryEntityWithAppremRel(view, dynamicObjects);
        initREntryEntityWithAppremRel(view, dynamicObjects);
    }

    /**
     * 初始化现任免岗位信息
     *
     * @param view 视图对象
     * @param listEmpposorgrels 任职记录
     * @param existIds appremoverel已存在的empposorgrelid
     * @param isCadre 是否干部
     * @param posTypes 岗位类型
     */
    private void initIEntryEntity(IFormView view, List<DynamicObject> listEmpposorgrels, List<Long> existIds, boolean isCadre
    , List<Long> posTypes) {
        LOG.info("AppRemEntry.initIEntryEntity.listEmpposorgrels.new:{}", listEmpposorgrels.size());
        List<DynamicObject> empposrelList;
        // Cadres get current-post rows only for relations that have an appoint-remove relation and
        // an allowed post type, and none at all when existIds is empty. Non-cadres get every
        // relation with an allowed post type.
        if (isCadre) {
            if (!existIds.isEmpty()) {
                empposrelList = listEmpposorgrels.stream()
                        .filter(rel -> existIds.contains(rel.getLong("id")))
                        .filter(rel -> posTypes.contains(rel.getLong("postype.id")))
                        .collect(Collectors.toList());
                // Rows are created in one batch and then filled by position, which relies on the
                // grid having been emptied by initEntryEntity.
                view.getModel().batchCreateNewEntryRow("ientryentity", empposrelList.size());
                for (int index = 0; index < empposrelList.size(); index++) {
                    DynamicObject empposrel = empposrelList.get(index);
                    setIEntryEntityValue(view, empposrel, index);
                }
            }
        } else {
            empposrelList = listEmpposorgrels.stream()
                    .filter(rel -> posTypes.contains(rel.getLong("postype.id"))).collect(Collectors.toList());
            view.getModel().batchCreateNewEntryRow("ientryentity", empposrelList.size());
            for (int index = 0; index < empposrelList.size(); index++) {
                DynamicObject empposrel = empposrelList.get(index);
                setIEntryEntityValue(view, empposrel, index);
            }
        }
    }

    /**
     * 初始化现任免岗位信息
     *
     * @param view 视图对象
     * @param appremRels 任职记录
     */
    private void initIEntryEntityWithAppremRel(IFormView view, List<DynamicObject> appremRels) {
        LOG.info("AppRemEntry.initIEntryEntityWithAppremRel.appremRels.new:{}", appremRels.size());
        // One current-post row is created per appoint-remove relation, without the post-type
        // filter used on the other path.
        view.getModel().batchCreateNewEntryRow("ientryentity", appremRels.size());
        for (int index = 0; index < appremRels.size(); index++) {
            DynamicObject appremRel = appremRels.get(index);
            setIEntryEntityValueWithAppremRel(view, appremRel, index);
        }
    }

    /**
     * 初始化拟任免岗位信息
     *  @param view 视图对象
     * @param listEmpposorgrels 任职记录
     * @param existIds appremoverel已存在的empposorgrelid
     * @param posTypes 岗位类型
     */
    private void initREntryEntity(IFormView view, List<DynamicObject> listEmpposorgrels, List<Long> existIds
            , List<Long> posTypes) {
        // No existing appoint-remove relations means no proposed-removal rows.
        if (existIds.isEmpty()) {
            return;
        }
        List<DynamicObject> empposrelList = listEmpposorgrels.stream()
                .filter(rel -> existIds.contains((Long) rel.get("id")))
                .filter(rel -> posTypes.contains((Long) rel.get("postype.id")))
                .collect(Collectors.toList());
        view.getModel().batchCreateNewEntryRow("rentryentity", empposrelList.size());
        // Appoint type and reason group for "2" are looked up once for all rows. A row gets them
        // as defaults only when exactly one option exists, which matches setFieldsNull clearing
        // them when there are several.
        DynamicObject[] appointType = APPOINT_TYPE_QUERY_SERVICE.getAppointType("2");
        DynamicObject[] apptReasonGroup = APPT_REASON_GROUP_QUERY_SERVICE.getApptReasonGroup("2");
        for (int index = 0; index < empposrelList.size(); index++) {
            DynamicObject empposrel = empposrelList.get(index);
            long companyId = empposrel.getLong("company.id");
            view.getModel().setValue("rcompany", companyId, index);
            long adminOrgId = empposrel.getLong("adminorg.id");
            long jobId = empposrel.getLong("job.id");
            long positionId = empposrel.getLong("position.id");
            String rPostPattern = getNewPosPattern(positionId, jobId);
            view.getModel().setValue("rpostpattern", rPostPattern, index);
            view.getModel().setValue("rorg", adminOrgId, index);
            view.getModel().setValue("rposition", positionId, index);
            view.getModel().setValue("rjob", jobId, index);
            long posType = empposrel.getLong("postype.id");
            view.getModel().setValue("rpostype", posType, index);
            // The boolean isprimary is stored as the combo value "1" or "0".
            String isPrimary = empposrel.getBoolean("isprimary") ? "1" : "0";
            view.getModel().setValue("isrmainpost", isPrimary, index);
            long depEmpId = empposrel.getLong("assignment.id");
            view.getModel().setValue("rdepemp", depEmpId, index);
            long empPosOrgRelId = empposrel.getLong("id");
            view.getModel().setValue("rempposorgrelid", empPosOrgRelId, index);
            // 取任免关系第一条记录的干部类别
            DynamicObject[] appointRemoveRelDyn = IAppointRemoveRelWrapperService.getInstance().queryByEmpposOrgRelIds(Collections.singletonList(empPosOrgRelId));
            if (!HRObjectUtils.isEmpty(appointRemoveRelDyn) && appointRemoveRelDyn.length > 0) {
                DynamicObject cadrecat =  appointRemoveRelDyn[0].getDynamicObject("cadrecat");
                if (!HRObjectUtils.isEmpty(cadrecat)) {
                    view.getModel().setValue("rcadrecategory", cadrecat, index);
                }
            }
            if(ArrayUtils.isNotEmpty(appointType) && appointType.length == 1) {
                view.getModel().setValue("rappointtype", appointType[0].get("id"), index);
            }
            if(ArrayUtils.isNotEmpty(apptReasonGroup) && apptReasonGroup.length == 1) {
                view.getModel().setValue("rapptreasongroup", apptReasonGroup[0].get("id"), index);
            }
        }
    }

    /**
     * 初始化拟任免岗位信息
     *  @param view 视图对象
     * @param appointremoveRels 任职记录
     */
    private void initREntryEntityWithAppremRel(IFormView view, List<DynamicObject> appointremoveRels) {
        if (CollectionUtils.isEmpty(appointremoveRels)) {
            LOG.info("AppRemEntry.initREntryEntityWithAppremRel appointremoveRels is null");
            return;
        }
        view.getModel().batchCreateNewEntryRow("rentryentity", appointremoveRels.size());
        DynamicObject[] appointType = APPOINT_TYPE_QUERY_SERVICE.getAppointType("2");
        DynamicObject[] apptReasonGroup = APPT_REASON_GROUP_QUERY_SERVICE.getApptReasonGroup("2");
        for (int index = 0; index < appointremoveRels.size(); index++) {
            DynamicObject appointremoveRel = appointremoveRels.get(index);
            view.getModel().setValue("rcompany", appointremoveRel.get("company.id"), index);
            view.getModel().setValue("rorg", appointremoveRel.get("adminorg.id"), index);
            long jobid = appointremoveRel.getLong("job.id");
            long positionid = appointremoveRel.getLong("position.id");
            String rPostPattern = getNewPosPattern(positionid, jobid);
            view.getModel().setValue("rpostpattern", rPostPattern, index);
            view.getModel().setValue("rposition", positionid, index);
            view.getModel().setValue("rjob", jobid, index);
            view.getModel().setValue("rpostype", appointremoveRel.get("postype.id"), index);
            boolean isPrimary = appointremoveRel.getBoolean("isprimappoint");
            view.getModel().setValue("isrmainpost", isPrimary ? "1" : "0", index);
            // The assignment comes from a separate post-relation lookup; if that lookup finds
            // nothing, rdepemp stays empty.
            Long empposrelId = appointremoveRel.getLong("empposrel.id");
            DynamicObject empposorgrelDynWithId = AppRemHRPIService.getEmpposorgrelDynWithId(empposrelId);
            if (!HRObjectUtils.isEmpty(empposorgrelDynWithId)) {
                view.getModel().setValue("rdepemp", empposorgrelDynWithId.getLong("assignment.id"), index);
            }
            view.getModel().setValue("rempposorgrelid", appointremoveRel.get("id"), index);
            DynamicObject cadrecat =  appointremoveRel.getDynamicObject("cadrecat");
            if (!HRObjectUtils.isEmpty(cadrecat)) {
                view.getModel().setValue("rcadrecategory", cadrecat, index);
            }
            if(ArrayUtils.isNotEmpty(appointType) && appointType.length == 1) {
                view.getModel().setValue("rappointtype", appointType[0].get("id"), index);
            }
            if(ArrayUtils.isNotEmpty(apptReasonGroup) && apptReasonGroup.length == 1) {
                view.getModel().setValue("rapptreasongroup", apptReasonGroup[0].get("id"), index);
            }
        }
    }


    /**
     * 给现任免岗位信息选项卡赋值
     *  @param view 视图对象
     * @param empposrel 任职记录
     * @param index 行号
     */
    private   void   setIEntryEntityValue(IFormView view, DynamicObject empposrel,int index){
        // Copies one post relation into the current-post row at index. The post pattern is derived
        // from the position and job ids by the same rule used for removal rows.
        long companyId = empposrel.getLong("company.id");
        view.getModel().setValue("icompany", companyId, index);
        long adminOrgId = empposrel.getLong("adminorg.id");
        view.getModel().setValue("iorg", adminOrgId, index);
        long positionId = empposrel.getLong("position.id");
        view.getModel().setValue("iposition", positionId, index);
        long jobId = empposrel.getLong("job.id");
        view.getModel().setValue("ijob", jobId, index);
        String iPosPattern = getNewPosPattern(positionId, jobId);
        view.getModel().setValue("ipostpattern", iPosPattern, index);
        long posType = empposrel.getLong("postype.id");
        view.getModel().setValue("ipostype", posType, index);
        // isprimary is stored as the combo value "1" or "0".
        String isPrimary = (Boolean) empposrel.get("isprimary") ? "1" : "0";
        view.getModel().setValue("isimainpost", isPrimary, index);
        long depEmpId = empposrel.getLong("assignment.id");
        view.getModel().setValue("idepemp", depEmpId, index);
    }
    /**
     * 给现任免岗位信息选项卡赋值
     *  @param view 视图对象
     * @param appointremoveRel 任职记录
     * @param index 行号
     */
    private   void   setIEntryEntityValueWithAppremRel(IFormView view, DynamicObject appointremoveRel, int index){
        // Values are copied as read from the relation without conversion. The assignment is found
        // through the linked post relation and left empty when that lookup returns nothing.
        view.getModel().setValue("icompany", appointremoveRel.get("company.id"), index);
        view.getModel().setValue("iorg", appointremoveRel.get("adminorg.id"), index);
        view.getModel().setValue("iposition", appointremoveRel.get("position.id"), index);
        view.getModel().setValue("ijob", appointremoveRel.get("job.id"), index);
        view.getModel().setValue("ipostype", appointremoveRel.get("postype.id"), index);
        boolean isPrimary = appointremoveRel.getBoolean("isprimappoint");
        view.getModel().setValue("isimainpost", isPrimary ? "1" : "0", index);
        Long empposrelId = appointremoveRel.getLong("empposrel.id");
        DynamicObject empposorgrelDynWithId = AppRemHRPIService.getEmpposorgrelDynWithId(empposrelId);
        if (!HRObjectUtils.isEmpty(empposorgrelDynWithId)) {
            view.getModel().setValue("idepemp", empposorgrelDynWithId.getLong("assignment.id"), index);
        }
    }

}
