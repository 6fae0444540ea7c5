/*
 * Saves and submits an appointment/removal registration bill (entity soecadm_appremreg) through
 * the platform operation service, and runs the validation, generation and follow-up work around
 * those two operations. Before save it rejects employees who are no longer on the job, fills
 * derived fields, authorised organisations and the current-post entries. Before submit it deletes
 * bills from any earlier submit, regenerates the appointment/removal bills through field mapping,
 * rebuilds the change entries, and then runs the business checks, the person conflict check and
 * the workflow matching check. If all pass it creates activity group instances. After a successful
 * submit it builds and saves the affairs records, submits the cross-validation affair and creates
 * motion activity bills when a motion pre-list is linked. The check methods also have overloads
 * for form callers: each failure message goes to the IFormView, the OperationResult, or both,
 * whichever is non-null.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.business.extpoint.AbstractActivityBillCommonService;
import kd.sdk.sihc.soecadm.business.extpoint.IAuthOrgCollectExtPlugin;
import kd.sdk.sihc.soecadm.business.internal.ActivityGroupInsSupport;
import kd.sdk.sihc.soecadm.business.internal.AuthOrgCollectExtSupport;
import kd.sihc.soebs.business.application.impl.maprel.MapRelServiceImpl;
import kd.sihc.soebs.business.application.maprel.IMapRelService;
import kd.sihc.soebs.business.domain.repository.common.CommonRepository;
import kd.sihc.soebs.business.domain.service.ICommonDomainService;
import kd.sihc.soebs.business.domain.service.impl.CommonDomainServiceImpl;
import kd.sihc.soebs.business.infrastructure.client.IAppointRemoveRelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soebs.common.enums.maprel.MapNumEnum;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.application.external.AppRemPersonExternalService;
import kd.sihc.soecadm.business.application.external.PersonExternalService;
import kd.sihc.soecadm.business.application.external.WorkFlowExternalService;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemRegApplicationService;
import kd.sihc.soecadm.business.application.service.personnelaffairs.PersAffairsApplicationService;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateParamDto;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateResDto;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairs;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairsBaseInfo;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairsPositionInfo;
import kd.sihc.soecadm.business.domain.pre.PreDomainService;
import kd.sihc.soecadm.business.formservice.AppRemRegFormService;
import kd.sihc.soecadm.business.formservice.apprempre.MotionPreService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.queryservice.apprempre.DemRecPreQueryService;
import kd.sihc.soecadm.business.queryservice.apprempre.MotionPreQueryService;
import kd.sihc.soecadm.business.servicehelper.ActivityBillCommonServiceFactory;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;
import kd.sihc.soecadm.common.enums.appremreg.AppRemStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AffairsSyncStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemAffairTypeEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemAffairsSourceEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemChgActionEnum;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Implementing AppRemRegConstants lets the class use that interface's constants unqualified, for
 * example INT_ONETHOONE and INT_ONETHOTWE in empSorted. All collaborators except
 * commonDomainService are static and shared by every instance, so the class keeps no per-bill
 * state between calls.
 */
public class AppRemRegOperateService implements AppRemRegConstants {

    private static final Log LOG = LogFactory.getLog(AppRemRegOperateService.class);

    private static final AppRemRegFormService APP_REM_REG_FORM_SERVICE = ServiceFactory.getService(AppRemRegFormService.class);

    private static final AppRemRegService APP_REM_REG_SERVICE = ServiceFactory.getService(AppRemRegService.class);

    /**
     * Built directly rather than through ServiceFactory. mapRelHandle uses it to fetch the objects
     * mapped from a registration for a given mapping number.
     */
    private static final IMapRelService mapRelService = new MapRelServiceImpl();

    /**
     * Instance field, unlike the other collaborators. Only mapRelHandle uses it, to insert each
     * mapped object list.
     */
    private final ICommonDomainService commonDomainService = new CommonDomainServiceImpl();

    private static final AppRemRegQueryService APP_REM_REG_QUERY_SERVICE = ServiceFactory.getService(AppRemRegQueryService.class);

    private static final ActivityGroupInsSupport activityGroupInsCommonService = ServiceFactory.getService(ActivityGroupInsSupport.class);

    private static final WorkFlowExternalService workFlowExternalService = ServiceFactory.getService(WorkFlowExternalService.class);

    private static final AppRemRegApplicationService APP_REM_REG_APPLICATION_SERVICE = ServiceFactory.getService(AppRemRegApplicationService.class);

    private static final AppRemPersonExternalService APP_REM_PERSON_EXTERNAL_SERVICE = ServiceFactory.getService(AppRemPersonExternalService.class);

    /**
     * 人员冲突校验用到的service
     */
    private static final PersAffairsApplicationService perAffAppService = ServiceFactory.getService(PersAffairsApplicationService.class);

    /**
     * Two MotionPreService references exist side by side: this one is constructed directly and
     * serves isUseCadreFile, while MOTION_PRE_SERVICE comes from ServiceFactory and serves
     * sortedAppRemRelList. Keep each call on the reference it uses now.
     */
    private static final MotionPreService MOTIONPRE_SERVICE = new MotionPreService();

    private static final MotionPreService MOTION_PRE_SERVICE = ServiceFactory.getService(MotionPreService.class);

    /**
     * beforeSave changes appRemReg in place before the platform save runs. If beforeSave fails
     * (only the left-job check can fail), nothing is persisted and its result is returned
     * unchanged. afterSave runs only after a successful platform save.
     */
    public OperationResult invokeSave(final DynamicObject appRemReg) {
        OperationResult operationResult = beforeSave(appRemReg);
        if (!operationResult.isSuccess()) {
            return operationResult;
        }
        final OperateOption operateOption = OperateOption.create();
        // Sets the operation variables updateModifyDate=false and skipCheckDataPermission=true for
        // this save call only; invokeSubmit sets the same pair for its submit call.
        operateOption.setVariableValue("updateModifyDate", "false");
        operateOption.setVariableValue("skipCheckDataPermission", String.valueOf(true));
        operationResult = OperationServiceHelper.executeOperate("save", "soecadm_appremreg",
            new DynamicObject[] {appRemReg}, operateOption);
        if (operationResult.isSuccess()) {
            afterSave(appRemReg);
        }
        return operationResult;
    }

    /**
     * Submitting always saves first, so beforeSave runs on every submit. If the save fails, its
     * result is returned and no submit work starts. A successful submit then triggers afterSubmit,
     * which depends on the bills created in beforeSubmit.
     */
    public OperationResult invokeSubmit(DynamicObject appRemReg) {
        OperationResult result = invokeSave(appRemReg);
        if (!result.isSuccess()) {
            return result;
        }

        Long appremregId = appRemReg.getLong("id");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_appremreg");
        // The bill is reloaded from the database by id after saving, so later steps see the
        // persisted row and its entry ids. generateAppRemAffairs matches generated bills to
        // entries by comparing appremregentid with these entry ids.
        appRemReg = serviceHelper.loadDynamicObject(new QFilter("id", "=", appremregId));

        result = beforeSubmit(appRemReg);
        if (!result.isSuccess()) {
            return result;
        }
        final OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("updateModifyDate", "false");
        operateOption.setVariableValue("skipCheckDataPermission", String.valueOf(true));

        OperationResult operationResult = OperationServiceHelper.executeOperate("submit", "soecadm_appremreg",
            new DynamicObject[] {appRemReg}, operateOption);
        if (operationResult.isSuccess()) {
            afterSubmit(appRemReg);
        }
        return operationResult;
    }

    /**
     * Only the left-job check can fail here. Every other step just enriches appRemReg, and the
     * result stays successful. When no employee is set (for example an outside person), the
     * left-job check and the person-based steps are all skipped.
     */
    private OperationResult beforeSave(DynamicObject appRemReg) {
        OperationResult operationResult = new OperationResult();
        operationResult.setSuccess(true);
        // 离职人员校验，离职补录时不校验
        DynamicObject employee = appRemReg.getDynamicObject("employee");
        if (employee != null) {
            long employeeId = employee.getLong("id");
            boolean isLeavePerson = checkLeavePerson(employeeId, appRemReg);
            if (isLeavePerson) {
                String errorMessage = ResManager.loadKDString("人员已离职，无法提交任免登记单。", "AppRemRegOperateService_4",
                    "sihc-soecadm-business");
                setFalilInfo(operationResult, errorMessage);
                return operationResult;
            }
        }

        String appremMethod = appRemReg.getString("appremmethod");
        // 拟免主任职时，第一条拟任分录默认为全职主任职
        if ("0".equals(appremMethod) && rEntryEntityContainsMainRem(appRemReg)) {
            DynamicObjectCollection aEntryEntity = appRemReg.getDynamicObjectCollection("aentryentity");
            if (!aEntryEntity.isEmpty()) {
                aEntryEntity.get(0).set("apostype", AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
                aEntryEntity.get(0).set("isamainpost", "1");
            }
        }
        // affairstype is computed here before the position names are generated. initEntryEntity
        // computes and sets it again before it picks how to load current posts.
        appRemReg.set("affairstype", APP_REM_REG_SERVICE.getAppRemRegAffairstype(appRemReg));
        generateAppRemPosName(appRemReg);
        // 授权组织获取
        setAuthOrgInfo(appRemReg);
        // 初始化分录
        initEntryEntity(appRemReg);
        // 设置相关的人员信息
        setPersonInfo(appRemReg);
        return operationResult;
    }

    private void afterSave(DynamicObject appRemReg) {
    }

    /**
     * The order matters. Old generated data is deleted, new bills are mapped, and the change
     * entries are rebuilt before any check reads them. After the checks come activity instances,
     * then status fields. Each check returns true after it has already written its message into
     * operationResult, so the method returns at the first failure.
     */
    private OperationResult beforeSubmit(DynamicObject appRemReg) {
        OperationResult operationResult = new OperationResult();
        operationResult.setSuccess(true);

        appRemReg.set("affairstype", APP_REM_REG_SERVICE.getAppRemRegAffairstype(appRemReg));

        // A saved bill with a non-zero id may already have been submitted. Its apprem bills and
        // activity instances are removed so the regeneration below does not create duplicates.
        if (appRemReg.get("id") != null && appRemReg.getLong("id") != 0) {
            deleteAppRemAndGroupIns(appRemReg);
        }

        // Creates the apprem bills that getAppRemInfos reads later in this method and in
        // afterSubmit. setChangeInfo must also run before mainSubmitCheck, because appRemCheck and
        // outsidersCheck count main posts in centryentity.
        generateAppRemBills(appRemReg);
        setChangeInfo(appRemReg);

        if (mainSubmitCheck(appRemReg, operationResult)) {
            return operationResult;
        }
        if (perCrossValidate(appRemReg, operationResult)) {
            return operationResult;
        }
        long billId = appRemReg.getLong("id");
        String appRemType = appRemReg.getString("appremtype");
        // These are the bills generated by mapRelHandle above. flowCheck deletes them again if no
        // workflow or activity scheme matches.
        DynamicObject[] appRemInfos = APP_REM_REG_QUERY_SERVICE.getAppRemInfos(billId);
        if (flowCheck(billId, appRemInfos, operationResult)) {
            return operationResult;
        }

        // 创建活动实例
        Stream<DynamicObject> stream = Arrays.stream(appRemInfos);
        final List<DynamicObject> dynObjs = stream.collect(Collectors.toList());
        // Runs only after flowCheck has confirmed that every bill has a workflow and an activity
        // scheme. generateActivityHandle reads the scheme result without a null check.
        generateActivityHandle(dynObjs);

        // Set on the in-memory object only. The submit operation that invokeSubmit runs next
        // persists it together with the field changes below.
        appRemReg.set("appremstatus", AppRemStatusEnum.APPREM_ONGOING.getKey());
        // 是否交叉管理权干部
        String isAcrPer = appRemReg.get("isacrpersonnel") != null ? appRemReg.getString("isacrpersonnel") : "0";
        if ("1".equals(isAcrPer)) {
            // 交叉管理权干部设置流转状态
            appRemReg.set("movestatus", "A");
        }
        // An appointment-only bill keeps no removal entries or removal position name. They are
        // cleared here, after setChangeInfo has already copied what it needed into centryentity.
        if ("1".equals(appRemType)) { // 任职
            DynamicObjectCollection rEntryEntity = appRemReg.getDynamicObjectCollection("rentryentity");
            rEntryEntity.clear();
            appRemReg.set("rpositionname", null);
        }
        if ("2".equals(appRemType) || "0".equals(appRemType)) { // 免职、任免
            // isUseCadreFile is called with a null view here, and its result is stored on the bill
            // only for removal ("2") and appoint-remove ("0") types.
            boolean useCadreFile = MOTIONPRE_SERVICE.isUseCadreFile(null);
            appRemReg.set("isusecadrefile", useCadreFile);
        }
        return operationResult;
    }

    /**
     * 任免类型为任免时，拟免分录是否包含确认免职的主任职
     *
     * @param appRemReg
     * @return
     */
    private boolean rEntryEntityContainsMainRem(DynamicObject appRemReg) {
        String appRemType = appRemReg.getString("appremtype");
        // 非任免类型直接返回
        if (!"0".equals(appRemType)) {
            return false;
        }
        DynamicObjectCollection iEntryEntity = appRemReg.getDynamicObjectCollection("rentryentity");
        for (DynamicObject entry : iEntryEntity) {
            String isrMainpost = entry.getString("isrmainpost");
            String isRemJob = entry.getString("isremjob");
            if ("1".equals(isrMainpost) && "1".equals(isRemJob)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one affairs record per confirmed removal entry, one per appointment entry, and one
     * cross-validation record. It saves them, reloads the saved bills by their new ids, and
     * submits them for cross validation. Motion pre-list handling runs last and uses the apprem
     * bills created in beforeSubmit.
     */
    private void afterSubmit(final DynamicObject appRemReg) {
        List<AppRemAffairs> appRemAffairsList = generateAppRemAffairs(appRemReg);
        AppRemAffairsService appremAffairsService = new AppRemAffairsService();
        DynamicObject[] bills = appremAffairsService.saveBills(appRemAffairsList);

        List<Long> affairsBillId = Arrays.stream(bills).map(affBill -> affBill.getLong("id")).collect(Collectors.toList());

        QFilter qFilter = new QFilter("id", "in", affairsBillId);
        DynamicObject[] appRemAffairsBill = appremAffairsService.queryBills(new QFilter[] {qFilter});
        // 提交交叉校验事务
        appremAffairsService.submitCrossValidAffair(appRemAffairsBill);

        motionPreHandler(appRemReg);
    }

    /**
     * 设置相关的人员信息
     *
     * @param appRemReg
     */
    private void setPersonInfo(DynamicObject appRemReg) {
        DynamicObject perDynObj = appRemReg.getDynamicObject("employee");
        if (perDynObj == null) {
            return;
        }
        long employeeId = perDynObj.getLong("id");
        DynamicObject primaryEmp = AppRemHRPIService.getPrimaryEmpposorgrelWithEmployeeId(employeeId);
        if (primaryEmp == null) {
            return;
        }
        Long depEmpId = (Long) primaryEmp.get("assignment.id");
        appRemReg.set("assignment", depEmpId);

        String appRemType = appRemReg.getString("appremtype");
        if ("2".equals(appRemType) || "0".equals(appRemType)) {
            DynamicObject cadreFile = PersonExternalService.queryCadreWithEmployeeId(employeeId);
            appRemReg.set("cadrefile", cadreFile);
        }
    }

    /**
     * 关联动议预清单时，根据预清单生成动议及相关活动单据
     *
     * @param appRemRegObj
     */
    public void motionPreHandler(DynamicObject appRemRegObj) {
        String motionManage = appRemRegObj.getString("motionmanage");
        if (HRStringUtils.equals(motionManage, "1")) {
            DynamicObject motionPre = appRemRegObj.getDynamicObject("motionpre");
            // 关联了动议预清单时处理
            if (!HRObjectUtils.isEmpty(motionPre)) {
                Long motionPreId = motionPre.getLong("id");
                MotionPreQueryService motionPreQueryService = new MotionPreQueryService();
                DynamicObject motionPreDyn = motionPreQueryService.queryDynamicObjectByFilter(new QFilter("id", "=", motionPreId));

                DemRecPreQueryService demRecPreQueryService = new DemRecPreQueryService();
                QFilter idFilter = new QFilter("motionid", "=", motionPreId);
                idFilter.and("demrecstatus", "=", "B");
                // queryDynamicObjectByFilter returns a single object, and HRObjectUtils.isEmpty
                // below decides whether a demrec bill is produced.
                DynamicObject demRecPre = demRecPreQueryService.queryDynamicObjectByFilter(idFilter);

                QFilter qFilter = new QFilter("appremregid", "=", appRemRegObj.getLong("id"));
                List<DynamicObject> appRemList = CommonRepository.selectByFilter(qFilter.toArray(), "soecadm_apprem");
                if (!appRemList.isEmpty()) {
                    Long appRemId = appRemList.get(0).getLong("id");
                    AbstractActivityBillCommonService service = ActivityBillCommonServiceFactory.getService("soecadm_motion");
                    DynamicObject motion = service.assembleActivityBill(appRemId, 0L, 0L, 0);
                    PreDomainService.activityHandle(motion, motionPreDyn);
                    if (!HRObjectUtils.isEmpty(demRecPre)) {
                        AbstractActivityBillCommonService demrecService = ActivityBillCommonServiceFactory.getService("soecadm_demrec");
                        DynamicObject demrec = demrecService.assembleActivityBill(appRemId, 0L, 0L, 0);
                        PreDomainService.activityHandle(demrec, demRecPre);
                    }
                }
            }
        }
    }

    /**
     * 更新变动分录
     * 
     * @param appRemReg
     */
    private void setChangeInfo(DynamicObject appRemReg) {
        DynamicObjectCollection dEntryEntity = appRemReg.getDynamicObjectCollection("rentryentity");
        DynamicObjectCollection iEntryEntity = appRemReg.getDynamicObjectCollection("ientryentity");
        DynamicObjectCollection takeEntryCollection = new DynamicObjectCollection();
        String appRemType = appRemReg.getString("appremtype");
        List<Long> empPosOrgRelIds = Lists.newArrayListWithCapacity(16);
        // Removal entries count only for types "0" and "2". For type "1", empPosOrgRelIds stays
        // empty, so every current post is copied.
        if ("0".equals(appRemType) || "2".equals(appRemType)) {
            for (DynamicObject dynamicObject : dEntryEntity) {
                // 未确认免职的分录保留
                if (!HRStringUtils.equals("1", dynamicObject.getString("isremjob"))) {
                    takeEntryCollection.add(dynamicObject);
                }
                Long rempposorgrelid = dynamicObject.getLong("rempposorgrelid");
                empPosOrgRelIds.add(rempposorgrelid);
            }
        }
        // 去除免职分录
        for (DynamicObject iEntry : iEntryEntity) {
            long iempposorgrelid = iEntry.getLong("iempposorgrelid");
            // 拟免分录已包含此任职关系时跳过
            if (empPosOrgRelIds.contains(iempposorgrelid)) {
                continue;
            }
            // Every source is copied into the rentryentity type, so the final loop can read the
            // same r* field names whatever the source was.
            DynamicObject dynamicObject = new DynamicObject(dEntryEntity.getDynamicObjectType());
            dynamicObject.set("rcompany", iEntry.get("icompany"));
            dynamicObject.set("rorg", iEntry.get("iorg"));
            dynamicObject.set("rposition", iEntry.get("iposition"));
            dynamicObject.set("rjob", iEntry.get("ijob"));
            dynamicObject.set("rpostype", iEntry.get("ipostype"));
            dynamicObject.set("isrmainpost", iEntry.get("isimainpost"));
            dynamicObject.set("rpostpattern", iEntry.get("ipostpattern"));
            takeEntryCollection.add(dynamicObject);
        }
        // 任职登记拟任全职主任职时，临时将现有全职主任职置为非主任职，处理完后恢复
        List<DynamicObject> changedDyn = Lists.newArrayListWithCapacity(16);
        if ("0".equals(appRemType) || "1".equals(appRemType)) {
            DynamicObjectCollection aEntryEntity = appRemReg.getDynamicObjectCollection("aentryentity");
            for (int index = 0; index < aEntryEntity.size(); index++) {
                DynamicObject dynamicObject = new DynamicObject(dEntryEntity.getDynamicObjectType());
                // 公司为空的拟任分录跳过
                if (aEntryEntity.get(index).get("acompany") == null) {
                    continue;
                }
                dynamicObject.set("rcompany", aEntryEntity.get(index).get("acompany"));
                dynamicObject.set("rorg", aEntryEntity.get(index).get("aorg"));
                dynamicObject.set("rposition", aEntryEntity.get(index).get("aposition"));
                dynamicObject.set("rjob", aEntryEntity.get(index).get("ajob"));
                dynamicObject.set("rpostype", aEntryEntity.get(index).get("apostype"));
                dynamicObject.set("isrmainpost", aEntryEntity.get(index).get("isamainpost"));
                dynamicObject.set("rappointtype", aEntryEntity.get(index).get("aappointtype"));
                dynamicObject.set("rapptreasongroup", aEntryEntity.get(index).get("aapptreasongroup"));
                // The post pattern is taken from the bill header, not from the appointment entry,
                // so all appointment rows share apostpattern.
                dynamicObject.set("rpostpattern", appRemReg.get("apostpattern"));
                String isMainPost = (String) aEntryEntity.get(index).get("isamainpost");
                Long postTypeId = aEntryEntity.get(index).getLong("apostype.id");
                // Only for an appointment-only bill where this entry is a full-time main post.
                // changedDyn records every current main-post row, and only the full-time ones are
                // set to "0". The new appointment then becomes the single full-time main post
                // written to centryentity.
                if (HRStringUtils.equals("1", isMainPost) && "1".equals(appRemType)
                    && AppRemAffairsConstants.POSTYPE_FULLTIME_ID.equals(postTypeId)) {
                    changedDyn = takeEntryCollection.stream().filter(dyn -> HRStringUtils.equals("1", dyn.getString("isrmainpost")))
                        .collect(Collectors.toList());
                    takeEntryCollection.stream().filter(dyn -> HRStringUtils.equals("1", dyn.getString("isrmainpost")))
                        .filter(dyn -> AppRemAffairsConstants.POSTYPE_FULLTIME_ID.equals(getPostTypeId(dyn))).forEach(dyn -> {
                            dyn.set("isrmainpost", "0");
                        });
                }
                takeEntryCollection.add(dynamicObject);
            }
        }
        // 没有需要写入变动分录的数据,不处理
        if (takeEntryCollection.isEmpty()) {
            return;
        }
        // 清空变动分录,并添加数据
        DynamicObjectCollection cEntry = appRemReg.getDynamicObjectCollection("centryentity");
        cEntry.clear();
        DynamicObjectType dynamicObjectType = cEntry.getDynamicObjectType();
        for (int index = 0; index < takeEntryCollection.size(); index++) {
            DynamicObject entry = new DynamicObject(dynamicObjectType);
            entry.set("ccompany", takeEntryCollection.get(index).get("rcompany.id"));
            entry.set("corg", takeEntryCollection.get(index).get("rorg.id"));
            entry.set("cpostpattern", takeEntryCollection.get(index).get("rpostpattern"));
            entry.set("cposition", takeEntryCollection.get(index).get("rposition.id"));
            entry.set("cjob", takeEntryCollection.get(index).get("rjob.id"));
            entry.set("cpostype", takeEntryCollection.get(index).get("rpostype.id"));
            entry.set("iscmainpost", takeEntryCollection.get(index).getString("isrmainpost"));
            cEntry.add(entry);
        }
        // Runs after centryentity has been written, so the copied rows keep "0" while the
        // temporary rows get their main-post flag back.
        for (DynamicObject dynamicObject : changedDyn) {
            dynamicObject.set("isrmainpost", "1");
        }
    }

    /**
     * rpostype may hold a referenced object or a bare id. If it is a bare id, rpostype.id reads 0
     * and the raw value is returned instead.
     */
    private long getPostTypeId(DynamicObject dyn) {
        long postTypeId = dyn.getLong("rpostype.id");
        return postTypeId == 0 ? dyn.getLong("rpostype") : postTypeId;
    }

    /**
     * Type "0" runs the removal mapping before the appointment mapping. Types "1" and "2" each run
     * one mapping. Any other type generates no bills, and flowCheck then has no bills to check.
     */
    private void generateAppRemBills(DynamicObject appRemReg) {
        String appRemType = appRemReg.getString("appremtype");
        if ("0".equals(appRemType)) {
            // 任免
            mapRelHandle(appRemReg, MapNumEnum.REM_MAP.getCode());
            mapRelHandle(appRemReg, MapNumEnum.APPT_MAP.getCode());
        } else if ("1".equals(appRemType)) {
            // 任职
            mapRelHandle(appRemReg, MapNumEnum.APPT_MAP.getCode());
        } else if ("2".equals(appRemType)) {
            // 免职
            mapRelHandle(appRemReg, MapNumEnum.REM_MAP.getCode());
        }
    }

    /**
     * 重新提交时删除已生成的任免单与活动实例
     * 
     * @param dataEntity
     */
    private void deleteAppRemAndGroupIns(DynamicObject dataEntity) {
        // 任免登记单删除原有的任免单
        Long appRemRegId = dataEntity.getLong("id");
        APP_REM_REG_APPLICATION_SERVICE.deleteAppRemInfo(appRemRegId);
        // 删除原有的活动实例
        activityGroupInsCommonService.deleteActivityGroupInsById(appRemRegId);
    }

    /**
     * 初始化现任分录数据
     *
     * @param appRemReg
     */
    private void initEntryEntity(final DynamicObject appRemReg) {
        final DynamicObject employee = appRemReg.getDynamicObject("employee");
        if (employee == null) {
            return;
        }
        appRemReg.getDynamicObjectCollection("ientryentity").clear();
        final long employeeId = employee.getLong("id");
        final String appRemRegAffairstype = APP_REM_REG_SERVICE.getAppRemRegAffairstype(appRemReg);
        appRemReg.set("affairstype", appRemRegAffairstype);
        final boolean isCadre = PersonExternalService.isCadre(employeeId);
        if (isCadre && (HRStringUtils.equals("0", appRemRegAffairstype))) {
            initEntryEntityWithSeparate(appRemReg, employeeId);
            return;
        }
        List<DynamicObject> listEmpposorgrels = Arrays
            .asList(IEmpposorgrelWrapperService.getInstance().queryEmpPosOrgRelByEmployeeId(Collections.singletonList(employeeId)));
        // empSorted also drops null relations and non-primary relations whose post type is neither
        // INT_ONETHOONE nor INT_ONETHOTWE, so the list can become empty here.
        listEmpposorgrels = empSorted(listEmpposorgrels);
        if (ObjectUtils.isEmpty(listEmpposorgrels)) {
            return;
        }
        List<Long> posTypeIdList = new ArrayList<>(10);
        for (DynamicObject listEmpposorgrel : listEmpposorgrels) {
            Long posTypeId = (Long)listEmpposorgrel.get("postype.id");
            posTypeIdList.add(posTypeId);
        }
        List<Long> existIds;
        // For cadres, existIds lists the relation ids that have an appointment-removal record, and
        // only those relations become entries. Non-cadres get an empty list that initIEntryEntity
        // never reads.
        if (isCadre) {
            List<Long> empposrelIds = listEmpposorgrels.stream().map(rel -> (Long)rel.get("id")).collect(Collectors.toList());
            DynamicObject[] appRemRels = IAppointRemoveRelWrapperService.getInstance().queryByEmpposOrgRelIds(empposrelIds);
            existIds = Arrays.stream(appRemRels).map(rel -> rel.getLong("empposrel.id")).collect(Collectors.toList());
        } else {
            existIds = Lists.newArrayListWithCapacity(16);
        }
        // posTypes holds the post type ids returned for the collected ones. A relation whose post
        // type is not in it gets no entry.
        List<Long> posTypes = PersonDomainService.getPosType(posTypeIdList);
        initIEntryEntity(listEmpposorgrels, existIds, isCadre, posTypes, appRemReg);
    }

    /**
     * 按任免关系初始化现任分录数据
     * 
     * @param appRemReg
     * @param employeeId
     */
    private void initEntryEntityWithSeparate(final DynamicObject appRemReg, final Long employeeId) {
        // 获取员工排序后的任免关系
        final List<DynamicObject> dynamicObjects = MOTION_PRE_SERVICE.sortedAppRemRelList(employeeId);
        if (ObjectUtils.isEmpty(dynamicObjects)) {
            return;
        }
        initIEntryEntityWithAppremRel(appRemReg, dynamicObjects);
    }

    private void initIEntryEntityWithAppremRel(final DynamicObject appRemReg, final List<DynamicObject> appremRels) {
        LOG.info("AppRemEntry.initIEntryEntityWithAppremRel.appremRels.new:{}", appremRels.size());
        final DynamicObjectCollection iEntry = appRemReg.getDynamicObjectCollection("ientryentity");
        DynamicObjectType dynamicObjectType = iEntry.getDynamicObjectType();
        for (DynamicObject appremRel : appremRels) {
            DynamicObject entry = new DynamicObject(dynamicObjectType);
            setIEntryEntityValueWithAppremRel(appremRel, entry);
            iEntry.add(entry);
        }
    }

    /**
     * Cadre path: a relation is added only if its id is in existIds and its post type is allowed,
     * so an empty existIds adds nothing. Non-cadre path: every relation with an allowed post type
     * is added, in the order empSorted produced.
     */
    private void initIEntryEntity(List<DynamicObject> listEmpposorgrels, List<Long> existIds, boolean isCadre, List<Long> posTypes,
        final DynamicObject appRemReg) {
        LOG.info("AppRemEntry.initIEntryEntity.listEmpposorgrels.new:{}", listEmpposorgrels.size());
        final DynamicObjectCollection iEntry = appRemReg.getDynamicObjectCollection("ientryentity");
        DynamicObjectType dynamicObjectType = iEntry.getDynamicObjectType();
        if (isCadre) {
            if (!existIds.isEmpty()) {
                List<DynamicObject> empposrelList =
                    listEmpposorgrels.stream().filter(rel -> existIds.contains((Long)rel.get("id")))
                        .filter(rel -> posTypes.contains((Long)rel.get("postype.id"))).collect(Collectors.toList());
                for (DynamicObject empposrel : empposrelList) {
                    final DynamicObject entry = new DynamicObject(dynamicObjectType);
                    setIEntryEntityValue(empposrel, entry);
                    iEntry.add(entry);
                }
            }
        } else {
            List<DynamicObject> empposrelList = listEmpposorgrels.stream().filter(rel -> posTypes.contains((Long)rel.get("postype.id")))
                .collect(Collectors.toList());
            for (DynamicObject empposrel : empposrelList) {
                final DynamicObject entry = new DynamicObject(dynamicObjectType);
                setIEntryEntityValue(empposrel, entry);
                iEntry.add(entry);
            }
        }
    }

    /**
     * Here iempposorgrelid receives the appointment-removal relation's own id, whereas
     * setIEntryEntityValue stores an employee-position-org relation id. setChangeInfo compares
     * this field with rempposorgrelid. isprimappoint must be non-null, because unboxing a null
     * Boolean throws.
     */
    private void setIEntryEntityValueWithAppremRel(final DynamicObject appremRel, final DynamicObject entry) {
        Long companyId = (Long)appremRel.get("company.id");
        entry.set("icompany", companyId);

        Long adminOrgId = (Long)appremRel.get("adminorg.id");
        entry.set("iorg", adminOrgId);

        Long positionId = (Long)appremRel.get("position.id");
        entry.set("iposition", positionId);

        Long jobId = (Long)appremRel.get("job.id");
        entry.set("ijob", jobId);

        Long posType = (Long)appremRel.get("postype.id");
        entry.set("ipostype", posType);

        Boolean isPrimary = (Boolean)appremRel.get("isprimappoint");
        entry.set("isimainpost", isPrimary ? "1" : "0");

        Long empposrelId = (Long)appremRel.getLong("empposrel.id");
        // The assignment is looked up through the linked employee-position-org relation, and
        // idepemp stays unset when that relation is not found.
        DynamicObject empposorgrelDynWithId = AppRemHRPIService.getEmpposorgrelDynWithId(empposrelId);
        if (!HRObjectUtils.isEmpty(empposorgrelDynWithId)) {
            entry.set("idepemp", empposorgrelDynWithId.getLong("assignment.id"));
        }
        entry.set("iempposorgrelid", appremRel.get("id"));
    }

    /**
     * Copies one employee-position-org relation into a current-post row. isprimary must be
     * non-null for the same unboxing reason, and isimainpost is stored as the string "1" or "0".
     */
    private void setIEntryEntityValue(final DynamicObject empposrel, final DynamicObject entry) {
        Long companyId = (Long)empposrel.get("company.id");
        entry.set("icompany", companyId);

        Long adminOrgId = (Long)empposrel.get("adminorg.id");
        entry.set("iorg", adminOrgId);

        Long positionId = (Long)empposrel.get("position.id");
        entry.set("iposition", positionId);

        Long jobId = (Long)empposrel.get("job.id");
        entry.set("ijob", jobId);

        Long posType = (Long)empposrel.get("postype.id");
        entry.set("ipostype", posType);

        Boolean isPrimary = (Boolean)empposrel.get("isprimary");
        entry.set("isimainpost", isPrimary ? "1" : "0");

        Long depEmpId = (Long)empposrel.get("assignment.id");
        entry.set("idepemp", depEmpId);
        entry.set("iempposorgrelid", empposrel.get("id"));
    }

    /**
     * Orders relations as follows: all primary ones in input order, then non-primary INT_ONETHOONE
     * ones newest start date first, then non-primary INT_ONETHOTWE ones newest first. All other
     * relations are dropped. Example: P (primary), F1 and F2 of the first type with F2 starting
     * later, and T1 of the second type give P, F2, F1, T1. A missing start date is sorted as epoch
     * time, so those rows end up last in their group.
     */
    public List<DynamicObject> empSorted(List<DynamicObject> listEmpposorgrels) {
        List<DynamicObject> listEmpposorgrelsSorted = new ArrayList<>(10);
        List<DynamicObject> primaryList = new ArrayList<>(10);
        // 全职兼职
        List<DynamicObject> fullTimeList = new ArrayList<>(10);
        List<DynamicObject> partTimeList = new ArrayList<>(10);
        for (DynamicObject listEmpposorgrel : listEmpposorgrels) {
            if (null == listEmpposorgrel) {
                continue;
            }
            LOG.info("empSorted listEmpposorgrel {}", listEmpposorgrel.getPkValue());

            // Both casts assume the fields are filled: a null isprimary or postype.id throws here.
            boolean isPrimary = (boolean)listEmpposorgrel.get("isprimary");
            if (isPrimary) {
                primaryList.add(listEmpposorgrel);
            }
            Long posType = (Long)listEmpposorgrel.get("postype.id");
            if (posType.equals(INT_ONETHOONE) && !isPrimary) {
                fullTimeList.add(listEmpposorgrel);
            } else if (posType.equals(INT_ONETHOTWE) && !isPrimary) {
                partTimeList.add(listEmpposorgrel);
            }
        }
        List<DynamicObject> fullTimeListSorted =
            fullTimeList.stream().sorted(Comparator.comparing(emp -> (emp.getDate("startdate") == null ? new Date(0) : emp.getDate("startdate"))))
                .collect(Collectors.toList());

        // The ascending stable sort is reversed, so rows with equal start dates come out in
        // reverse input order.
        Collections.reverse(fullTimeListSorted);

        List<DynamicObject> partTimeListSorted =
            partTimeList.stream().sorted(Comparator.comparing(emp -> (emp.getDate("startdate") == null ? new Date(0) : emp.getDate("startdate"))))
                .collect(Collectors.toList());

        Collections.reverse(partTimeListSorted);

        listEmpposorgrelsSorted.addAll(primaryList);
        listEmpposorgrelsSorted.addAll(fullTimeListSorted);
        listEmpposorgrelsSorted.addAll(partTimeListSorted);
        return listEmpposorgrelsSorted;
    }

    /**
     * 根据拟免、拟任分录生成任免事务
     *
     * @param appRemRegObj
     * @return
     */
    public List<AppRemAffairs> generateAppRemAffairs(final DynamicObject appRemRegObj) {
        DynamicObject[] appRemInfos = APP_REM_REG_QUERY_SERVICE.getAppRemInfos(appRemRegObj.getLong("id"));
        DynamicObjectCollection rDynObjs = appRemRegObj.getDynamicObjectCollection("rentryentity");
        DynamicObjectCollection aDynObjs = appRemRegObj.getDynamicObjectCollection("aentryentity");
        List<AppRemAffairs> appRemAffairsList = new ArrayList<>(rDynObjs.size() + aDynObjs.size());

        for (DynamicObject rDynObj : rDynObjs) {
            // 未确认免职的分录不生成事务
            if ("0".equals(rDynObj.get("isremjob"))) {
                continue;
            }
            AppRemAffairs appRemRAffair = generateRemAffairs(appRemRegObj, appRemInfos, rDynObj);
            appRemAffairsList.add(appRemRAffair);
        }

        for (DynamicObject aDynObj : aDynObjs) {
            AppRemAffairs appRemAAffair = generateAppAffairs(appRemRegObj, appRemInfos, aDynObj);
            appRemAffairsList.add(appRemAAffair);
        }
        AppRemAffairs crossValidAffair = generateCrossValidAffairs(appRemRegObj, appRemInfos, rDynObjs, aDynObjs);
        appRemAffairsList.add(crossValidAffair);

        return appRemAffairsList;
    }

    /**
     * Builds the single cross-validation affair. Its action depends on which entry lists are empty
     * and whether affairstype is "0" (the separate variants). When both lists are empty, no action
     * and no position info are set. rDynObjs here includes unconfirmed removal entries, so they
     * still count as a removal being present.
     */
    private AppRemAffairs generateCrossValidAffairs(DynamicObject appRemRegObj, DynamicObject[] appRemInfos, DynamicObjectCollection rDynObjs,
        DynamicObjectCollection aDynObjs) {
        AppRemAffairs appCrossValidAffair = new AppRemAffairs();
        AppRemAffairsBaseInfo.AppremAffairsBaseInfoBuilder affairsBaseInfo = AppRemAffairsBaseInfo.builder();
        affairsBaseInfo.org(appRemRegObj.getDynamicObject("org").getLong("id"));
        affairsBaseInfo.affresult(AffairsSyncStatusEnum.SYNNOT.getNumber());
        String type = appRemRegObj.getString("affairstype");

        AppRemAffairsPositionInfo.AppremAffairsAppremInfoBuilder remBuilder = null;
        AppRemAffairsPositionInfo.AppremAffairsAppremInfoBuilder appBuilder = null;
        DynamicObject appEntryObj = null;
        // 拟免为空，拟任不为空
        if (HRCollUtil.isEmpty(rDynObjs) && HRCollUtil.isNotEmpty(aDynObjs)) {
            // 事务类型为0时使用单独任职操作
            if (HRStringUtils.equals(type, "0")) {
                affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_APP_SEPARATE.getChgActionId());
            } else {
                // With an appointment-only bill that is not type "0" separate, the action is
                // ACTION_APPREM when the chosen entry is a main post and ACTION_APP otherwise.
                // getMainPosEntryDy falls back to the first entry, so a bill without any main-post
                // entry gets ACTION_APP.
                appEntryObj = getMainPosEntryDy(aDynObjs);
                if ("1".equals(appEntryObj.get("isamainpost"))) {
                    affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
                } else {
                    affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_APP.getChgActionId());
                }
            }
            appBuilder = AppRemAffairsPositionInfo.builder(AppRemAffairTypeEnum.APPOINT);
        }
        // 拟免不为空，拟任为空
        else if (HRCollUtil.isNotEmpty(rDynObjs) && HRCollUtil.isEmpty(aDynObjs)) {
            // 事务类型为0时使用单独免职操作
            if (HRStringUtils.equals(type, "0")) {
                affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_REM_SEPARATE.getChgActionId());
            } else {
                affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_REM.getChgActionId());
            }
            remBuilder = AppRemAffairsPositionInfo.builder(AppRemAffairTypeEnum.REMOVE);
        }
        // 拟免不为空，拟任不为空
        else if (HRCollUtil.isNotEmpty(rDynObjs) && HRCollUtil.isNotEmpty(aDynObjs)) {
            // 事务类型为0时使用单独任免操作
            if (HRStringUtils.equals(type, "0")) {
                affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_APPREM_SEPARATE.getChgActionId());
            } else {
                affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
            }
            appBuilder = AppRemAffairsPositionInfo.builder(AppRemAffairTypeEnum.APPOINT);
            remBuilder = AppRemAffairsPositionInfo.builder(AppRemAffairTypeEnum.REMOVE);
        }
        affairsBaseInfo.source(AppRemAffairsSourceEnum.CROSSVALID_NOEFFECT);
        affairsBaseInfo.employee(getId(appRemRegObj, "employee"));
        // 执行序号取最大值
        affairsBaseInfo.executenum(Integer.MAX_VALUE);
        AppRemAffairsBaseInfo affBaseBuild = affairsBaseInfo.appremregid(appRemRegObj.getLong("id")).build();
        appCrossValidAffair.setBaseInfo(affBaseBuild);
        if (remBuilder != null) {
            DynamicObject remEntryObj;
            // A single removal entry is used as is, whether or not it is a main post. With
            // several, the first main-post entry is used, or else the first entry.
            if (rDynObjs.size() == 1) {
                remEntryObj = rDynObjs.get(0);
            } else {
                remEntryObj = getMainPosEntryDy(rDynObjs);
            }
            // A generated bill matches when its appremregentid equals the entry id. If several
            // match, the last one wins, and if none match, appremid and rappremrelid stay unset.
            for (DynamicObject dynObj : appRemInfos) {
                if (dynObj.getLong("appremregentid") == remEntryObj.getLong("id")) {
                    remBuilder.appremid(dynObj.getLong("id"));
                    remBuilder.rappremrelid(dynObj.getLong("empposorgrelid"));
                }
            }
            remBuilder.appointtype(remEntryObj.getDynamicObject("rappointtype") != null ? remEntryObj.getDynamicObject("rappointtype").getLong("id") : null);
            AppRemAffairsPositionInfo affRPosBuild = remBuilder
                .apptreasongroup(remEntryObj.getDynamicObject("rapptreasongroup") != null ? remEntryObj.getDynamicObject("rapptreasongroup").getLong("id") : null)
                .build();
            appCrossValidAffair.setRemoveInfo(affRPosBuild);
        }
        if (appBuilder != null) {
            // appEntryObj is already set on the appointment-only path. For the combined path it is
            // chosen here, with the same first-main-post rule.
            if (appEntryObj == null) {
                appEntryObj = getMainPosEntryDy(aDynObjs);
            }
            appBuilder.company(appEntryObj.getDynamicObject("acompany") != null ? appEntryObj.getDynamicObject("acompany").getLong("id") : null);
            appBuilder.department(appEntryObj.getDynamicObject("aorg") != null ? appEntryObj.getDynamicObject("aorg").getLong("id") : null);
            // With apostpattern "1", aposition is read as a referenced object. Otherwise it is
            // read as a raw long, so the same field is read two ways depending on the header
            // pattern.
            if ("1".equals(appRemRegObj.getString("apostpattern"))) {
                appBuilder.position(appEntryObj.getDynamicObject("aposition") != null ? appEntryObj.getDynamicObject("aposition").getLong("id") : null);
            } else {
                appBuilder.position(appEntryObj.get("aposition") != null ? appEntryObj.getLong("aposition") : null);
            }
            appBuilder.job(appEntryObj.getDynamicObject("ajob") != null ? appEntryObj.getDynamicObject("ajob").getLong("id") : null);
            appBuilder.postype(appEntryObj.getDynamicObject("apostype") != null ? appEntryObj.getDynamicObject("apostype").getLong("id") : null);
            appBuilder
                .appointtype(appEntryObj.getDynamicObject("aappointtype") != null ? appEntryObj.getDynamicObject("aappointtype").getLong("id") : null);
            appBuilder.apptreasongroup(
                appEntryObj.getDynamicObject("aapptreasongroup") != null ? appEntryObj.getDynamicObject("aapptreasongroup").getLong("id") : null);
            for (DynamicObject dynObj : appRemInfos) {
                if (dynObj.getLong("appremregentid") == appEntryObj.getLong("id")) {
                    appBuilder.appremid(dynObj.getLong("id"));
                }
            }
            appBuilder.joblevel(appEntryObj.getDynamicObject("ajoblevel") != null ? appEntryObj.getDynamicObject("ajoblevel").getLong("id") : null);
            appBuilder.jobgrade(appEntryObj.getDynamicObject("ajobgrade") != null ? appEntryObj.getDynamicObject("ajobgrade").getLong("id") : null);
            appBuilder.cadreCategory(
                appEntryObj.getDynamicObject("acadrecategory") != null ? appEntryObj.getDynamicObject("acadrecategory").getLong("id") : null);
            AppRemAffairsPositionInfo affPosBuild = appBuilder.isamainpost(appEntryObj.getString("isamainpost")).build();
            appCrossValidAffair.setAppointInfo(affPosBuild);
        }
        return appCrossValidAffair;
    }

    /**
     * Reads the entry type name to pick the main-post field: isrmainpost for rentryentity,
     * isamainpost for aentryentity. It returns the first entry flagged "1", otherwise the first
     * entry. An empty collection throws at get(0), so callers pass only non-empty ones.
     */
    private DynamicObject getMainPosEntryDy(DynamicObjectCollection entryEntity) {
        for (DynamicObject entryObj : entryEntity) {
            String name = entryObj.getDynamicObjectType().getName();
            if (HRStringUtils.equals(name, "rentryentity")) {
                String isMainPost = entryObj.getString("isrmainpost");
                if (HRStringUtils.equals(isMainPost, "1")) {
                    return entryObj;
                }
            } else if (HRStringUtils.equals(name, "aentryentity")) {
                String isMainPost = entryObj.getString("isamainpost");
                if (HRStringUtils.equals(isMainPost, "1")) {
                    return entryObj;
                }
            }
        }
        return entryEntity.get(0);
    }

    /**
     * Creates an activity group instance for each apprem bill that has none, using the activity
     * scheme id returned by the workflow. The map's "data" entry is read without a null check,
     * relying on flowCheck having already found a scheme for every bill.
     */
    private void generateActivityHandle(List<DynamicObject> appDisExamples) {
        for (DynamicObject appDisExample : appDisExamples) {
            long billId = appDisExample.getLong("id");
            DynamicObject activityInstance = activityGroupInsCommonService.queryActivityGroupInsById(billId);
            if (HRObjectUtils.isEmpty(activityInstance)) {
                Map<String, Object> resultMap = workFlowExternalService.getActivitySchemeFromWorkflow(appDisExample,
                    "id,actschemeentry.activity,actinfo.actbizobj,actinfo.sla");
                long schemeId = ((DynamicObject)resultMap.get("data")).getLong("id");
                activityGroupInsCommonService.generateActivityGroupIns(billId, schemeId, appDisExample, null);
            }
        }
    }

    /**
     * 保存自动映射得到的数据
     */
    public void mapRelHandle(DynamicObject posChgObj, String mapNumber) {
        ResponseDTO<MapRelHandleResVal> dto = mapRelService.getMappingObjList(mapNumber, posChgObj.getLong("id"));
        if (!dto.getSuccess()) {
            return;
        }
        List<Pair<String, List<DynamicObject>>> tgtFormObjPairList = dto.getResult().getTgtFormObjPairList();
        if (CollectionUtils.isEmpty(tgtFormObjPairList)) {
            return;
        }
        tgtFormObjPairList.forEach(pair -> commonDomainService.insertDynamicObject(pair.getRight(), pair.getLeft()));
    }

    /**
     * Type "2" sets only the removal name and clears the appointment name. Type "1" sets only the
     * appointment name and clears the removal name. Type "0" (and any other type) sets both. If no
     * appointment name can be generated, the name of the first appointment entry's cadre category
     * is used instead.
     */
    private void generateAppRemPosName(DynamicObject appRemReg) {
        String appRemType = appRemReg.getString("appremtype");
        if (!"2".equals(appRemType)) {
            // 拟任岗位名称生成
            String aPositionNameStr = APP_REM_REG_FORM_SERVICE.generatePositionName(appRemReg, "aentryentity");
            if (HRStringUtils.isEmpty(aPositionNameStr)) {
                DynamicObjectCollection collection = appRemReg.getDynamicObjectCollection("aentryentity");
                if (collection != null && !collection.isEmpty()) {
                    DynamicObject positionEntry = collection.get(0);
                    DynamicObject cadreCategory = positionEntry.getDynamicObject("acadrecategory");
                    if (cadreCategory != null) {
                        aPositionNameStr = cadreCategory.getString("name");
                    }
                }
            }
            appRemReg.set("apositionname", aPositionNameStr);
            if ("1".equals(appRemType)) {
                appRemReg.set("rpositionname", null);// 任职登记清空拟免岗位名称
            }
        }
        if (!"1".equals(appRemType)) {
            // 拟免岗位名称生成
            String rPositionName = APP_REM_REG_FORM_SERVICE.generatePositionName(appRemReg, "rentryentity");
            appRemReg.set("rpositionname", rPositionName);
            if ("2".equals(appRemType)) {
                appRemReg.set("apositionname", null);// 免职登记清空拟任岗位名称
            }
        }
    }

    /**
     * If the extension returns no organisations, authorityentry keeps its existing rows. Otherwise
     * the entry is cleared and gets one row per organisation, in the set's iteration order.
     */
    private void setAuthOrgInfo(DynamicObject appRemReg) {
        Set<Long> appRemRegAuthOrg = getAppRemRegAuthOrgs(appRemReg);
        if (CollectionUtils.isEmpty(appRemRegAuthOrg)) {
            return;
        }
        List<Long> authOrgs = new ArrayList<>(appRemRegAuthOrg.size());
        authOrgs.addAll(appRemRegAuthOrg);
        DynamicObjectCollection authorityEntry = appRemReg.getDynamicObjectCollection("authorityentry");
        authorityEntry.clear();
        if (!authOrgs.isEmpty()) {
            DynamicObjectType dynamicObjectType = authorityEntry.getDynamicObjectType();
            for (Long authOrg : authOrgs) {
                DynamicObject entry = new DynamicObject(dynamicObjectType);
                entry.set("authorg", authOrg);
                authorityEntry.add(entry);
            }
        }
    }

    /**
     * Asks the registered IAuthOrgCollectExtPlugin for the authorised organisations and uses the
     * first plugin result. With no plugin, or no results, it returns the raw immutable empty set,
     * which setAuthOrgInfo treats as nothing to change.
     */
    private Set<Long> getAppRemRegAuthOrgs(DynamicObject appRemReg) {
        PluginProxy<IAuthOrgCollectExtPlugin> pluginProxy = PluginProxy.create(new AuthOrgCollectExtSupport(), IAuthOrgCollectExtPlugin.class,
            "kd.sdk.sihc.soecadm.business.extpoint.IAuthOrgCollectExtPlugin#beforeSaveAppRemRegGetAuthOrgs", null);
        List<Set<Long>> orgs = pluginProxy.callReplaceIfPresent(plugin -> {
            Set<Long> orgSet = plugin.beforeSaveAppRemRegGetAuthOrgs(appRemReg);
            return orgSet;
        });
        if (!CollectionUtils.isEmpty(orgs)) {
            return orgs.get(0);
        }
        return Collections.EMPTY_SET;
    }

    /**
     * One removal affair per removal entry. The action is ACTION_REM_SEPARATE when affairstype is
     * "0" and ACTION_REM otherwise. The bill is found by appremregentid as in the cross-validation
     * affair, and the last match wins.
     */
    private AppRemAffairs generateRemAffairs(DynamicObject appRemRegObj, DynamicObject[] appRemInfos, DynamicObject rDynObj) {
        AppRemAffairs appRemRAffair = new AppRemAffairs();
        AppRemAffairsBaseInfo.AppremAffairsBaseInfoBuilder affairsBaseInfo = AppRemAffairsBaseInfo.builder();
        affairsBaseInfo.org(appRemRegObj.getDynamicObject("org").getLong("id"));
        affairsBaseInfo.affresult(AffairsSyncStatusEnum.SYNNOT.getNumber());
        String type = appRemRegObj.getString("affairstype");
        if (HRStringUtils.equals(type, "0")) {
            affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_REM_SEPARATE.getChgActionId());
        } else {
            affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_REM.getChgActionId());
        }
        affairsBaseInfo.source(AppRemAffairsSourceEnum.REMOVE);
        affairsBaseInfo.employee(getId(appRemRegObj, "employee"));
        AppRemAffairsBaseInfo affBaseBuild = affairsBaseInfo.appremregid(appRemRegObj.getLong("id")).build();
        appRemRAffair.setBaseInfo(affBaseBuild);

        AppRemAffairsPositionInfo.AppremAffairsAppremInfoBuilder remBuilder = AppRemAffairsPositionInfo.builder(AppRemAffairTypeEnum.REMOVE);
        for (DynamicObject dynObj : appRemInfos) {
            if (dynObj.getLong("appremregentid") == rDynObj.getLong("id")) {
                remBuilder.appremid(dynObj.getLong("id"));
                remBuilder.rappremrelid(dynObj.getLong("empposorgrelid"));
            }
        }

        remBuilder.appointtype(rDynObj.getDynamicObject("rappointtype") != null ? rDynObj.getDynamicObject("rappointtype").getLong("id") : null);
        AppRemAffairsPositionInfo affRPosBuild = remBuilder
            .apptreasongroup(rDynObj.getDynamicObject("rapptreasongroup") != null ? rDynObj.getDynamicObject("rapptreasongroup").getLong("id") : null)
            .build();
        appRemRAffair.setRemoveInfo(affRPosBuild);
        return appRemRAffair;
    }

    /**
     * One appointment affair per appointment entry. It is built like the appointment part of the
     * cross-validation affair, but from this entry and with source APPOINT. Missing reference
     * fields become null ids instead of failing.
     */
    private AppRemAffairs generateAppAffairs(DynamicObject appRemRegObj, DynamicObject[] appRemInfos, DynamicObject aDynObj) {
        AppRemAffairs appRemAAffair = new AppRemAffairs();
        AppRemAffairsBaseInfo.AppremAffairsBaseInfoBuilder affairsBaseInfo = AppRemAffairsBaseInfo.builder();
        affairsBaseInfo.org(appRemRegObj.getDynamicObject("org").getLong("id"));
        affairsBaseInfo.affresult(AffairsSyncStatusEnum.SYNNOT.getNumber());
        String type = appRemRegObj.getString("affairstype");
        if (HRStringUtils.equals(type, "0")) {
            affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_APP_SEPARATE.getChgActionId());
        } else {
            affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_APP.getChgActionId());
        }
        if (aDynObj.getDynamicObject("apostype") != null) {
            LOG.info("AppRemReg.afterDoOperation.postcategory.id:{}", aDynObj.getDynamicObject("apostype").get("postcategory.id"));
        }
        affairsBaseInfo.source(AppRemAffairsSourceEnum.APPOINT);
        affairsBaseInfo.employee(getId(appRemRegObj, "employee"));
        AppRemAffairsBaseInfo affBaseBuild = affairsBaseInfo.appremregid(appRemRegObj.getLong("id")).build();
        appRemAAffair.setBaseInfo(affBaseBuild);

        AppRemAffairsPositionInfo.AppremAffairsAppremInfoBuilder remBuilder = AppRemAffairsPositionInfo.builder(AppRemAffairTypeEnum.APPOINT);
        remBuilder.company(aDynObj.getDynamicObject("acompany") != null ? aDynObj.getDynamicObject("acompany").getLong("id") : null);
        remBuilder.department(aDynObj.getDynamicObject("aorg") != null ? aDynObj.getDynamicObject("aorg").getLong("id") : null);
        if ("1".equals(appRemRegObj.getString("apostpattern"))) {
            remBuilder.position(aDynObj.getDynamicObject("aposition") != null ? aDynObj.getDynamicObject("aposition").getLong("id") : null);
        } else {
            remBuilder.position(aDynObj.get("aposition") != null ? aDynObj.getLong("aposition") : null);
        }
        remBuilder.job(aDynObj.getDynamicObject("ajob") != null ? aDynObj.getDynamicObject("ajob").getLong("id") : null);
        remBuilder.postype(aDynObj.getDynamicObject("apostype") != null ? aDynObj.getDynamicObject("apostype").getLong("id") : null);
        remBuilder.appointtype(aDynObj.getDynamicObject("aappointtype") != null ? aDynObj.getDynamicObject("aappointtype").getLong("id") : null);
        remBuilder.apptreasongroup(aDynObj.getDynamicObject("aapptreasongroup") != null ? aDynObj.getDynamicObject("aapptreasongroup").getLong("id") : null);
        for (DynamicObject dynObj : appRemInfos) {
            if (dynObj.getLong("appremregentid") == aDynObj.getLong("id")) {
                remBuilder.appremid(dynObj.getLong("id"));
            }
        }

        remBuilder.joblevel(aDynObj.getDynamicObject("ajoblevel") != null ? aDynObj.getDynamicObject("ajoblevel").getLong("id") : null);
        remBuilder.jobgrade(aDynObj.getDynamicObject("ajobgrade") != null ? aDynObj.getDynamicObject("ajobgrade").getLong("id") : null);
        remBuilder.cadreCategory(aDynObj.getDynamicObject("acadrecategory") != null ? aDynObj.getDynamicObject("acadrecategory").getLong("id") : null);
        AppRemAffairsPositionInfo affPosBuild = remBuilder.isamainpost(aDynObj.getString("isamainpost")).build();
        appRemAAffair.setAppointInfo(affPosBuild);
        return appRemAAffair;
    }

    /**
     * Returns true, blocking the save, when the employee is not on the job. Only a bill flagged
     * both isaddrecord and isleaveaddrecord skips the lookup.
     */
    private boolean checkLeavePerson(Long employeeId, DynamicObject appRemReg) {
        boolean isAddRecord = appRemReg.getBoolean("isaddrecord");
        boolean isleaveAddRecord = appRemReg.getBoolean("isleaveaddrecord");
        if (isAddRecord && isleaveAddRecord) {
            return false;
        }

        boolean isOnJobByEmployeeId = IEmployeeWrapperService.getInstance().isOnJobByEmployeeId(employeeId);
        if (isOnJobByEmployeeId) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Overload for form callers: messages go to the view, and there is no OperationResult.
     */
    public boolean mainSubmitCheck(DynamicObject dataEntity, IFormView view) {
        return mainSubmitCheck(dataEntity, view, null);
    }

    /**
     * Overload used by beforeSubmit: messages go only to operationResult.
     */
    private boolean mainSubmitCheck(DynamicObject dataEntity, OperationResult operationResult) {
        return mainSubmitCheck(dataEntity, null, operationResult);
    }

    /**
     * 校验单据提交时人员是否冲突
     * 
     * @param dataEntity
     * @param view
     * @return
     */
    public boolean perCrossValidate(DynamicObject dataEntity, IFormView view) {
        return perCrossValidate(dataEntity, view, null);
    }

    public boolean perCrossValidate(DynamicObject dataEntity, OperationResult operationResult) {
        return perCrossValidate(dataEntity, null, operationResult);
    }

    public boolean flowCheck(long billId, DynamicObject[] appRemInfos, OperationResult operationResult) {
        return flowCheck(billId, appRemInfos, null, operationResult);
    }

    public boolean flowCheck(long billId, DynamicObject[] appRemInfos, IFormView view) {
        return flowCheck(billId, appRemInfos, view, null);
    }

    /**
     * 流程校验
     *
     * @param billId
     * @param appRemInfos
     * @param view
     * @return
     */
    private boolean flowCheck(long billId, DynamicObject[] appRemInfos, IFormView view, OperationResult operationResult) {
        boolean actFlag = false;
        boolean schFlag = false;
        for (DynamicObject appRemInfo : appRemInfos) {
            List<WFFlowElement> processElements = WorkflowServiceHelper.getProcessElements(appRemInfo, "submit");
            if (CollectionUtils.isEmpty(processElements) || processElements.get(0) == null) {
                actFlag = true;
                break;
            }
            try {
                // Uses the cached variant of the scheme lookup, whereas generateActivityHandle
                // calls the uncached one.
                Map<String, Object> resultMap = workFlowExternalService.getActivitySchemeFromWorkflowWithCache(appRemInfo, "id,actschemeentry.activity,actinfo.actbizobj,actinfo.sla");
                if (MapUtils.isEmpty(resultMap)) {
                    schFlag = true;
                    break;
                }
                long schemeId = ((DynamicObject)resultMap.get("data")).getLong("id");
                // This local ActivityGroupInsSupport hides the WorkFlowExternalService field of
                // the same name within this block, so workFlowExternalService below refers to the
                // activity group service.
                ActivityGroupInsSupport workFlowExternalService = ServiceFactory.getService(ActivityGroupInsSupport.class);
                List<Map<String, Object>> actGroup = workFlowExternalService.mateActivityGroup(schemeId, appRemInfo);
                if (actGroup == null || actGroup.isEmpty()) {
                    schFlag = true;
                    break;
                }
            } catch (Exception exception) {
                // 获取活动方案或匹配活动组异常
                String errorMessage = ResManager.loadKDString("任免流程异常，请联系管理员。", "AppRemRegButtonPlugin_19", "sihc-soecadm-formplugin");
                LOG.error("AppRemRegButtonPlugin.flowCheck error :", exception);
                setTipNotificationMessage(view, operationResult, errorMessage);
                APP_REM_REG_APPLICATION_SERVICE.deleteAppRemInfo(billId);
                return true;
            }
        }
        if (actFlag) {
            // 未匹配到工作流
            String errorMessage = ResManager.loadKDString("未匹配到任免流程，请检查任免流程的启动条件。", "AppRemRegButtonPlugin_1", "sihc-soecadm-formplugin");
            setTipNotificationMessage(view, operationResult, errorMessage);
            // 当未匹配到流程的时候,删除生成的任免单
            APP_REM_REG_APPLICATION_SERVICE.deleteAppRemInfo(billId);
            return true;
        }
        if (schFlag) {
            // 未匹配到方案
            String errorMessage = ResManager.loadKDString("未匹配到任免流程，请检查活动方案的“活动组”配置。", "AppRemRegButtonPlugin_2", "sihc-soecadm-formplugin");
            setTipNotificationMessage(view, operationResult, errorMessage);
            // 当未匹配到方案的时候,删除生成的任免单
            APP_REM_REG_APPLICATION_SERVICE.deleteAppRemInfo(billId);
            return true;
        }
        return false;
    }

    /**
     * Only in-house persons (persource "0") are checked; any other source passes. The view,
     * employee, assignment and operationResult go to the form service's cross check.
     */
    private boolean perCrossValidate(final DynamicObject dataEntity, final IFormView view, OperationResult operationResult) {
        final String perSource = dataEntity.getString("persource");
        if ("0".equals(perSource)) {
            DynamicObject perDynObj = dataEntity.getDynamicObject("employee");
            Long assignmentId = getId(dataEntity, "assignment");
            return APP_REM_REG_FORM_SERVICE.crossValidate(view, perDynObj, assignmentId, operationResult);
        }
        return false;
    }

    /**
     * 批量人员冲突校验
     *
     * @param employees
     * @return
     */
    public List<CrossValidateResDto> crossValidates(List<DynamicObject> employees) {
        List<CrossValidateParamDto> crossValidateParams = Lists.newArrayListWithCapacity(16);
        for (DynamicObject employee : employees) {
            Long employeeId = employee.getLong("id");
            DynamicObject primaryEmp = AppRemHRPIService.getPrimaryEmpposorgrelWithEmployeeId(employeeId);
            if (primaryEmp == null) {
                continue;
            }
            Long assignmentId = (Long) primaryEmp.get("assignment.id");
            CrossValidateParamDto crossValidateParamDto = new CrossValidateParamDto();
            crossValidateParamDto.setPersonName(employee.getString("name"));
            crossValidateParamDto.setEmployeeId(String.valueOf(employeeId));
            crossValidateParamDto.setAssignmentId(String.valueOf(assignmentId));
            crossValidateParamDto.setBillType(ResManager.loadKDString("批量任免登记", "AppRemRegOperateService_3", "sihc-soecadm-business"));
            crossValidateParams.add(crossValidateParamDto);
        }
        return perAffAppService.personOverlapCheck(crossValidateParams);
    }

    /**
     * Accepts a field holding either a bare Long id or a referenced object. An empty field or any
     * other type gives null.
     */
    private Long getId(DynamicObject dyn, String key) {
        Object object = dyn.get(key);
        if (HRObjectUtils.isEmpty(object)) {
            return null;
        }
        if (object instanceof Long) {
            return (Long)object;
        }
        if (object instanceof DynamicObject) {
            return ((DynamicObject)object).getLong("id");
        }
        return null;
    }

    /**
     * The motion pre-list check runs first for every type. Confirmed removals are then counted,
     * and the type-specific check follows. A type other than "0", "1" or "2" passes.
     */
    private boolean mainSubmitCheck(DynamicObject dataEntity, IFormView view, OperationResult operationResult) {
        String appRemType = dataEntity.getString("appremtype");
        if (motionPreCheck(dataEntity, view, operationResult)) {
            return true;
        }
        DynamicObjectCollection aEntryEntity = dataEntity.getDynamicObjectCollection("aentryentity");
        DynamicObjectCollection rEntryEntity = dataEntity.getDynamicObjectCollection("rentryentity");
        int isRemJobNum = 0;
        for (DynamicObject dynamicObject : rEntryEntity) {
            if (HRStringUtils.equals("1", dynamicObject.getString("isremjob"))) {
                isRemJobNum++;
            }
        }
        if ("0".equals(appRemType)) {
            // 任免登记
            return appRemCheck(dataEntity, aEntryEntity, isRemJobNum, view, operationResult);
        } else if ("1".equals(appRemType)) {
            // 任职登记
            return appCheck(dataEntity, aEntryEntity, view, operationResult);
        } else if ("2".equals(appRemType)) {
            // 免职登记
            if (mustInputCheck(dataEntity, view, operationResult)) {
                return true;
            }
            // The employee must be set for removal bills. getDynamicObject("employee").getLong
            // would throw on a missing one.
            Long appRemEmpId = dataEntity.getDynamicObject("employee").getLong("id");
            Long appremregId = (Long)dataEntity.get("id");
            // 查询该人员流程中的其他登记单
            DynamicObject[] result = APP_REM_REG_QUERY_SERVICE.getPerAppRemRegEmpInfo(appRemEmpId, appremregId);
            // More than one other in-progress registration always blocks. With exactly one, the
            // submit is blocked unless that one is an appointment-only bill of a cross-management
            // cadre. Even then it is blocked if one of its generated bills has validstatus "0" and
            // ismainpost "1".
            if (result.length > 1) {
                showProAppRemErrorInfo(view, operationResult);
                return true;
            } else if (result.length == 1) {
                DynamicObject appRemReg = result[0];
                String isAcrPersonnel = appRemReg.getString("isacrpersonnel");
                String appremtype = appRemReg.getString("appremtype");
                if (HRStringUtils.equals(isAcrPersonnel, "0") || HRStringUtils.equals(appremtype, "0") || HRStringUtils.equals(appremtype, "2")) {
                    showProAppRemErrorInfo(view, operationResult);
                    return true;
                } else if (HRStringUtils.equals(isAcrPersonnel, "1") && HRStringUtils.equals(appremtype, "1")) {
                    // 交叉管理权干部的任职登记单存在待生效的主任职时不可提交
                    DynamicObject[] appRemInfos = ServiceFactory.getService(AppRemRegQueryService.class).getAppRemInfos(appRemReg.getLong("id"));
                    for (DynamicObject appRemInfo : appRemInfos) {
                        String validStatus = appRemInfo.getString("validstatus");
                        String isMainpost = appRemInfo.getString("ismainpost");
                        // 存在待生效的主任职
                        if (HRStringUtils.equals(validStatus, "0") && HRStringUtils.equals(isMainpost, "1")) {
                            String errorMessage = ResManager.loadKDString("该人员存在待生效的“任职登记”，无法提交“免职登记”。", "AppRemRegButtonPlugin_18",
                                "sihc-soecadm-formplugin");
                            setErrorMessage(view, operationResult, errorMessage);
                            return true;
                        }
                    }
                }
            }

            // A removal bill needs at least one confirmed removal entry, counted before the type
            // branch.
            if (isRemJobNum == 0) {
                String errorMessage =
                    ResManager.loadKDString("请至少选择一个拟免职信息。", "AppRemRegButtonPlugin_10", "sihc-soecadm-formplugin");
                setErrorMessage(view, operationResult, errorMessage);
                return true;
            }
            // 查看员工在当前人员信息下是干部还是普通员工
            boolean useCadreFile = MOTIONPRE_SERVICE.isUseCadreFile(view);
            boolean isCadre;
            String errorMessage;
            if (useCadreFile) {
                isCadre = PersonExternalService.checkCadreWithEmployeeId(appRemEmpId);
                errorMessage = ResManager.loadKDString("该人员没有在任干部档案，无法提交“免职登记”。", "AppRemRegOperateService_2", "sihc-soecadm-business");
            } else {
                isCadre = PersonExternalService.isCadre(appRemEmpId);
                errorMessage = ResManager.loadKDString("该人员非干部，无法提交“免职登记”。", "AppRemRegOperateService_5", "sihc-soecadm-business");
            }
            if (!isCadre) {
                setErrorMessage(view, operationResult, errorMessage);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs only when motionmanage is "1" and both a motion pre-list and a person are set. It looks
     * for another registration with the same pre-list and the same person, either the employee or
     * the outside person found by name and telephone. Non-removal bills also need an overlapping
     * motion post. A match with status "B", or status "C" and validstatus not "2", blocks the
     * submit.
     */
    private boolean motionPreCheck(DynamicObject dataEntity, IFormView view, OperationResult operationResult) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_appremreg");
        long appRemRegId = dataEntity.getLong("id");
        String motionManage = dataEntity.getString("motionmanage");
        if (HRStringUtils.equals(motionManage, "1")) {
            DynamicObject motionPre = dataEntity.getDynamicObject("motionpre");
            DynamicObjectCollection motionPrePosList = dataEntity.getDynamicObjectCollection("motprepos");
            DynamicObject appremPerson = dataEntity.getDynamicObject("appremper");
            String appremType = dataEntity.getString("appremtype");
            if (HRObjectUtils.isEmpty(motionPre) || HRObjectUtils.isEmpty(appremPerson)) {
                return false;
            }
            Long motionPreId = motionPre.getLong("id");
            QFilter idFilter = new QFilter("motionpre", "=", motionPreId);
            idFilter.and("id", "!=", appRemRegId);
            String perSource = dataEntity.getString("persource");
            if ("0".equals(perSource)) {
                DynamicObject employee = dataEntity.getDynamicObject("employee");
                if (employee != null) {
                    idFilter.and("employee", "=", employee.getLong("id"));
                }
            } else {
                this.outsidersCheck(dataEntity, view, operationResult);
                String outPerName = dataEntity.getString("outpername");
                String telephone = dataEntity.getString("telephone");
                DynamicObject perDynObj = APP_REM_PERSON_EXTERNAL_SERVICE.queryOne(outPerName, telephone);
                if (perDynObj != null) {
                    idFilter.and("appremper", "=", perDynObj.getLong("id"));
                }
            }
            // A non-removal bill with no motion posts skips the query and passes. A removal bill
            // ("2") is queried without any post filter.
            if (!CollectionUtils.isEmpty(motionPrePosList) || HRStringUtils.equals(appremType, "2")) {
                if (!HRStringUtils.equals(appremType, "2")) {
                    List<Long> motionPrePosIdList = motionPrePosList.stream().map(motionPrePos -> motionPrePos.getLong("fbasedataid_id"))
                        .collect(Collectors.toList());
                    idFilter.and("motprepos.fbasedataid_id", "in", motionPrePosIdList);
                }
                QFilter statusFilter = new QFilter("appremstatus", "=", "B");
                QFilter finishFilter = new QFilter("appremstatus", "=", "C");
                finishFilter.and("validstatus", "!=", "2");
                // The OR joins the two filters, giving status "B" or (status "C" and validstatus
                // not "2"). This is then ANDed with idFilter through the query's filter array.
                statusFilter.or(finishFilter);
                DynamicObject[] result = serviceHelper.query(new QFilter[] {idFilter, statusFilter});
                if (result.length > 0) {
                    // 此动议岗位，存在已生效的“任免登记”，无法重复提交。
                    String errorMessage =
                        ResManager.loadKDString("此动议岗位，存在已生效的“任免登记”，无法重复提交。", "AppRemRegOperateService_0", "sihc-soecadm-business");
                    setErrorMessage(view, operationResult, errorMessage);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check order: required removal types, then no other in-progress registration, then no
     * duplicate company/org/post among appointments. An add-record bill then returns early and
     * fails only when the cadre file is used and the person has none. Otherwise come the
     * appremmethod "1" main-post rules, the need for both a confirmed removal and an appointment,
     * and finally the cadre test.
     */
    private boolean appRemCheck(DynamicObject dataEntity, DynamicObjectCollection aEntryEntity, int isRemJobNum, IFormView view,
        OperationResult operationResult) {
        // 校验必填项、流程中的登记单、干部身份及主任职
        if (mustInputCheck(dataEntity, view, operationResult)) {
            return true;
        }
        String appremMethod = dataEntity.getString("appremmethod");
        Long appRemEmpId = dataEntity.getDynamicObject("employee").getLong("id");
        LOG.info("AppRemReg.mainSubmitCheck.check.appRemPerId:{}", appRemEmpId);
        Long perAppRemProInfo = APP_REM_REG_QUERY_SERVICE.getPerAppRemEmpInfo(appRemEmpId, dataEntity.getLong("id"));
        if (perAppRemProInfo != null) {
            showProAppRemErrorInfo(view, operationResult);
            return true;
        }
        // 查看员工在当前人员信息下是干部还是普通员工
        boolean useCadreFile = MOTIONPRE_SERVICE.isUseCadreFile(view);
        boolean isCadre;
        String errorMessageCadre;
        if (useCadreFile) {
            isCadre = PersonExternalService.checkCadreWithEmployeeId(appRemEmpId);
            errorMessageCadre = ResManager.loadKDString("该人员没有在任干部档案，无法提交“任免登记”。", "AppRemRegOperateService_1", "sihc-soecadm-business");
        } else {
            isCadre = PersonExternalService.isCadre(appRemEmpId);
            errorMessageCadre = ResManager.loadKDString("该人员非干部，无法提交“任免登记”。", "AppRemRegOperateService_6", "sihc-soecadm-business");
        }
        if (sdspCheck(dataEntity, aEntryEntity)) {
            String errorMessage = ResManager.loadKDString("同一部门下存在相同的岗位或职位，请重新选择。", "AppRemRegOperateService_8", "sihc-soecadm-formplugin");
            setErrorMessage(view, operationResult, errorMessage);
            return true;
        }
        boolean isAddRecord = dataEntity.getBoolean("isaddrecord");
        // Add-record bills skip the main-post rules, the entry-count rule and the plain cadre flag
        // test; only the cadre-file test can fail them.
        if (isAddRecord) {
            // 非干部
            if (!isCadre && useCadreFile) {
                setErrorMessage(view, operationResult, errorMessageCadre);
                return true;
            }
            return false;
        }

        if (HRStringUtils.equals(appremMethod, "1")) {
            int num = 0;
            DynamicObjectCollection cEntryEntity = dataEntity.getDynamicObjectCollection("centryentity");
            for (DynamicObject dynamicObject : cEntryEntity) {
                // cpostype may be a referenced object or a bare id, read with the same fallback as
                // getPostTypeId.
                Long apostypeId =
                    dynamicObject.getLong("cpostype.id") == 0 ? dynamicObject.getLong("cpostype") : dynamicObject.getLong("cpostype.id");
                if (HRStringUtils.equals("1", dynamicObject.getString("iscmainpost"))
                    && AppRemAffairsConstants.POSTYPE_FULLTIME_ID.equals(apostypeId)) {
                    num++;
                }
            }
            if (num > 1) {
                String errorMessage = ResManager.loadKDString("只能有一个全职任职主任职。", "AppRemRegButtonPlugin_5", "sihc-soecadm-formplugin");
                setErrorMessage(view, operationResult, errorMessage);
                return true;
            }
            // 确认免职的全职主任职拟免分录与全职主任职拟任分录
            DynamicObjectCollection rEntryEntity = dataEntity.getDynamicObjectCollection("rentryentity");
            // These filters compare the post type id as the string "1010", unlike the constant
            // comparison used for num above.
            List<DynamicObject> rList =
                rEntryEntity.stream().filter(entry -> HRStringUtils.equals("1", entry.getString("isrmainpost")))
                    .filter(entry -> HRStringUtils.equals("1010", entry.getString("rpostype.id")))
                    .filter(entry -> HRStringUtils.equals("1", entry.getString("isremjob"))).collect(Collectors.toList());
            List<DynamicObject> aList = aEntryEntity.stream().filter(entry -> HRStringUtils.equals("1", entry.getString("isamainpost")))
                .filter(entry -> HRStringUtils.equals("1010", entry.getString("apostype.id"))).collect(Collectors.toList());
            // 拟免或拟任全职主任职时，变动后必须有一个全职主任职
            if ((!rList.isEmpty() || !aList.isEmpty()) && num == 0) {
                LOG.info("AppRemReg.mainSubmitCheck.rList.length:{},aList.length:{},num:{}", rList.size(), aList.size(), num);
                String errorMessage = ResManager.loadKDString("请至少选择一个全职任职主任职。", "AppRemRegButtonPlugin_6", "sihc-soecadm-formplugin");
                setErrorMessage(view, operationResult, errorMessage);
                return true;
            } else if (rList.isEmpty() && !aList.isEmpty()) {
                // 拟任全职主任职时必须同时拟免全职主任职
                String errorMessage = ResManager.loadKDString("拟任主任职同时必须拟免主任职，因该人员现任主任职是员工岗，无法提交任免登记单，可分别提交任职/免职登记单。",
                    "AppRemRegButtonPlugin_20", "sihc-soecadm-formplugin");
                setErrorMessage(view, operationResult, errorMessage);
                return true;
            }
        }

        if (isRemJobNum == 0 || aEntryEntity.isEmpty()) {
            String errorMessage = ResManager.loadKDString("请至少选择一个拟免职信息，添加一个拟任职信息。", "AppRemRegButtonPlugin_4", "sihc-soecadm-formplugin");
            setErrorMessage(view, operationResult, errorMessage);
            return true;
        }
        if (!isCadre) {
            setErrorMessage(view, operationResult, errorMessageCadre);
            return true;
        }
        return false;
    }

    /**
     * 任职登记提交校验
     * 
     * @param dataEntity
     * @param aEntryEntity
     */
    private boolean appCheck(final DynamicObject dataEntity, final DynamicObjectCollection aEntryEntity, IFormView view, OperationResult operationResult) {
        if (aEntryEntity.isEmpty()) {
            String errorMessage = ResManager.loadKDString("请至少添加一个拟任职信息。", "AppRemRegButtonPlugin_7", "sihc-soecadm-formplugin");
            setErrorMessage(view, operationResult, errorMessage);
            return true;
        }
        if (sdspCheck(dataEntity, aEntryEntity)) {
            String errorMessage = ResManager.loadKDString("同一部门下存在相同的岗位或职位，请重新选择。", "AppRemRegOperateService_8", "sihc-soecadm-formplugin");
            setErrorMessage(view, operationResult, errorMessage);
            return true;
        }

        String perSource = dataEntity.getString("persource");
        if ("0".equals(perSource)) {
            return insiderCheck(dataEntity, aEntryEntity, view, operationResult);
        } else {
            return outsidersCheck(dataEntity, view, operationResult);
        }
    }

    /**
     * Applies only when appremmethod is "1". The key concatenates the company id, org id, and
     * position id (pattern "1") or job id (otherwise). Example: two entries with the same three
     * ids build equal keys, and the second returns true.
     */
    private boolean sdspCheck(DynamicObject dataEntity, DynamicObjectCollection aEntryEntity) {
        if ("1".equals(dataEntity.getString("appremmethod"))) {
            Map<String, Boolean> entryMap = new HashMap<>(aEntryEntity.size());
            String apostpattern = dataEntity.getString("apostpattern");
            String postKey = "1".equals(apostpattern) ? "aposition.id" : "ajob.id";
            for (DynamicObject entry : aEntryEntity) {
                String mapKey = entry.getString("acompany.id") + entry.getString("aorg.id") + entry.getString(postKey);
                if (entryMap.get(mapKey) != null) {
                    return true;
                }
                entryMap.put(mapKey, true);
            }
        }
        return false;
    }

    /**
     * An employee with another in-progress registration is blocked unless the bill is for a
     * cross-management cadre. Even then, there must be at most one other registration and it must
     * be a removal ("2"). The record from getPerAppOrRemEmpInfo must also be type "2".
     * Cross-management bills with appremmethod "1" that are not add-record must appoint a main
     * post whose post type id reads "1010".
     */
    private boolean insiderCheck(final DynamicObject dataEntity, final DynamicObjectCollection aEntryEntity, IFormView view,
        OperationResult operationResult) {
        String isAcrPer = dataEntity.get("isacrpersonnel") != null ? dataEntity.getString("isacrpersonnel") : "0";
        String appremMethod = dataEntity.getString("appremmethod");
        // getFieldId returns 0 when no employee is set, so the queries above run with id 0 before
        // the missing employee is reported below.
        Long appRemEmpId = getFieldId(dataEntity);
        DynamicObject perAppRemProInfo = APP_REM_REG_QUERY_SERVICE.getPerAppOrRemEmpInfo(appRemEmpId, null, dataEntity.getLong("id"));
        // 流程中的登记单存在该人员时
        if (perAppRemProInfo != null) {
            // 存在流程中的登记单，非交叉管理权干部不可提交
            if (!HRStringUtils.equals(isAcrPer, "1")) {
                showProAppRemErrorInfo(view, operationResult);
                return true;
            }
            DynamicObject[] result = APP_REM_REG_QUERY_SERVICE.getPerAppRemRegEmpInfo(appRemEmpId, dataEntity.getLong("id"));
            if (result.length > 1) {
                // 交叉管理权干部不可存在多条流程中的登记单
                showProAppRemErrorInfo(view, operationResult);
                return true;
            } else if (result.length == 1) {
                // 交叉管理权干部流程中的登记单须为免职登记
                DynamicObject appRemReg = result[0];
                String appremtype = appRemReg.getString("appremtype");
                if (!HRStringUtils.equals(appremtype, "2")) {
                    showProAppRemErrorInfo(view, operationResult);
                    return true;
                }
            }
            String appremType = perAppRemProInfo.getString("appremtype");
            if (!HRStringUtils.equals("2", appremType)) {
                showProAppRemErrorInfo(view, operationResult);
                return true;
            }
        }
        if ("1".equals(isAcrPer)) {
            int num = 0;
            for (DynamicObject dynamicObject : aEntryEntity) {
                String apostypeId = dynamicObject.getString("apostype.id");
                if (HRStringUtils.equals("1", dynamicObject.getString("isamainpost"))
                    && "1010".equals(apostypeId)) {
                    num++;
                }
            }
            // 交叉管理权干部必须拟任一个全职任职主任职
            boolean isAddRecord = view != null ? (Boolean) view.getModel().getValue("isaddrecord") : dataEntity.getBoolean("isaddrecord");
            if (num == 0 && HRStringUtils.equals(appremMethod, "1") && !isAddRecord) {
                String errorMessage =
                    ResManager.loadKDString("跨干部管理权干部任免，必须拟任一个全职任职主任职。", "AppRemRegButtonPlugin_8", "sihc-soecadm-formplugin");
                setErrorMessage(view, operationResult, errorMessage);
                return true;
            }
        }

        Object employee = dataEntity.getDynamicObject("employee");
        if (employee == null) {
            String errorMessage = ResManager.loadKDString("请选择“待任免人员”。", "AppRemRegButtonPlugin_9", "sihc-soecadm-formplugin");
            setTipNotificationMessage(view, operationResult, errorMessage);
            return true;
        }
        return false;
    }

    /**
     * Allows at most one centryentity row that is a main post with post type id "1010". An outside
     * person found by name and telephone must also have no other in-progress registration. If no
     * person is found, that second check is skipped.
     */
    private boolean outsidersCheck(final DynamicObject dataEntity, IFormView view, OperationResult operationResult) {
        int num = 0;
        DynamicObjectCollection cEntryEntity = dataEntity.getDynamicObjectCollection("centryentity");
        for (DynamicObject dynamicObject : cEntryEntity) {
            String apostypeId = dynamicObject.getString("cpostype.id");
            if (HRStringUtils.equals("1", dynamicObject.getString("iscmainpost")) && "1010".equals(apostypeId)) {
                num++;
            }
        }
        if (num > 1) {
            String errorMessage = ResManager.loadKDString("只能有一个全职任职主任职。", "AppRemRegButtonPlugin_5", "sihc-soecadm-formplugin");
            setErrorMessage(view, operationResult, errorMessage);
            return true;
        }
        String outPerName = dataEntity.getString("outpername");
        String telephone = dataEntity.getString("telephone");
        DynamicObject perDynObj = APP_REM_PERSON_EXTERNAL_SERVICE.queryOne(outPerName, telephone);
        if (perDynObj != null) {
            Long perAppRemProInfo = APP_REM_REG_QUERY_SERVICE.getPerAppRemProInfo(perDynObj.getLong("id"), dataEntity.getLong("id"));
            if (perAppRemProInfo != null) {
                showProAppRemErrorInfo(view, operationResult);
                return true;
            }
        }
        return false;
    }

    /**
     * 确认拟免后拟免任免类型必填
     * 
     * @param dataEntity
     * @param view
     * @return
     */
    private boolean mustInputCheck(final DynamicObject dataEntity, IFormView view, OperationResult operationResult) {
        DynamicObjectCollection rEntryEntity = dataEntity.getDynamicObjectCollection("rentryentity");
        for (DynamicObject dynamicObject : rEntryEntity) {
            // 确认免职的分录
            if (HRStringUtils.equals("1", dynamicObject.getString("isremjob")) && dynamicObject.get("rappointtype") == null) {
                String errorMessage = ResManager.loadKDString("确认拟免职后，请填写“任免类型”。", "AppRemRegButtonPlugin_3", "sihc-soecadm-formplugin");
                setTipNotificationMessage(view, operationResult, errorMessage);
                return true;
            }
        }
        return false;
    }

    /**
     * Same lookup as getId but for the employee field only, returning 0 instead of null when it is
     * missing.
     */
    private Long getFieldId(DynamicObject dyn) {
        Object obj = dyn.get("employee");
        if (obj == null) {
            return 0L;
        }
        if (obj instanceof DynamicObject) {
            return ((DynamicObject)obj).getLong("id");
        }
        if (obj instanceof Long) {
            return (Long)obj;
        }
        return 0L;
    }

    private void showProAppRemErrorInfo(IFormView view, OperationResult operationResult) {
        String errorMessage = ResManager.loadKDString("该人员已存在流程中的“任免登记”，无法重复提交。", "AppRemRegButtonPlugin_11", "sihc-soecadm-formplugin");
        setErrorMessage(view, operationResult, errorMessage);
    }

    /**
     * Either target may be null, and both are written when both are present. On a view this shows
     * a tip notification, unlike setErrorMessage.
     */
    private void setTipNotificationMessage(IFormView view, OperationResult operationResult, String errorMessage) {
        if (view != null) {
            view.showTipNotification(errorMessage);
        }
        if (operationResult != null) {
            setFalilInfo(operationResult, errorMessage);
        }
    }

    /**
     * Same as setTipNotificationMessage but shows an error notification on the view. Both helpers
     * fail the OperationResult in the same way.
     */
    private void setErrorMessage(IFormView view, OperationResult operationResult, String errorMessage) {
        if (view != null) {
            view.showErrorNotification(errorMessage);
        }
        if (operationResult != null) {
            setFalilInfo(operationResult, errorMessage);
        }
    }

    /**
     * Marks the result failed and adds one error message to the existing error list, which is then
     * set back on the result. Earlier messages are kept.
     */
    private static void setFalilInfo(OperationResult operationResult, String errorMessage) {
        operationResult.setSuccess(false);
        OperateErrorInfo operateErrorInfo = new OperateErrorInfo();
        operateErrorInfo.setMessage(errorMessage);
        List<OperateErrorInfo> infos = operationResult.getAllErrorInfo();
        infos.add(operateErrorInfo);
        operationResult.setAllErrorInfo(infos);
    }
}
