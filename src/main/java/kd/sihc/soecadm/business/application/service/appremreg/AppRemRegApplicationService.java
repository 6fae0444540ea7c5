/*
 * Application-layer facade for removal registration records. Most calls go straight to
 * AppRemRegService, but several methods coordinate multi-step flows. Terminating a registration
 * also terminates its collection records, its work-change affairs and every activity bill's tasks.
 * Updating mobility info builds a work-change affair and may execute it at once. Dispatch-batch
 * results copy effective dates, cadre categories and batch numbers onto removal notices and
 * affairs. The services sit in static fields resolved once per class load and shared by all
 * callers, except dispBatchQueryService, which each instance resolves itself.
 */
package kd.sihc.soecadm.business.application.service.appremreg;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sdk.sihc.soecadm.business.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soebs.business.application.service.appedirecord.AppEdiRecordApplication;
import kd.sihc.soebs.business.domain.appointeditor.AppEdiFormDomainServiceImp;
import kd.sihc.soebs.business.domain.probation.CadreProbationBillServiceImpl;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soecadm.business.application.service.appremcoll.AppRemCollApplicationServiceImpl;
import kd.sihc.soecadm.business.application.service.appremrec.impl.AppRemRecApplicationService;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.domain.appremreg.service.TerminationHelper;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairs;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairsBaseInfo;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairsPositionInfo;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.queryservice.AppremQureyService;
import kd.sihc.soecadm.business.queryservice.disp.DispBatchQueryService;
import kd.sihc.soecadm.business.queryservice.disp.WaitDispQueryService;
import kd.sihc.soecadm.business.servicehelper.ActivityBillCommonServiceFactory;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;
import kd.sihc.soecadm.common.dto.appremreg.EffectInfo;
import kd.sihc.soecadm.common.dto.appremreg.PositionInfo;
import kd.sihc.soecadm.common.enums.appremreg.AppRemStatusEnum;
import kd.sihc.soecadm.common.enums.appremreg.AppRemTerminateTypeEnum;
import kd.sihc.soecadm.common.enums.appremreg.AppRemValidStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AffairsSyncStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemAffairTypeEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemAffairsSourceEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemChgActionEnum;
import kd.sihc.soecadm.common.utils.DateUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description: 干部免职登记应用服务
 */
public class AppRemRegApplicationService implements AppRemRegConstants {
    private static final Log LOG = LogFactory.getLog(AppRemRegApplicationService.class);
    /**
     * Domain service behind most public methods here; it does the actual persistence.
     */
    private static final AppRemRegService APP_REM_REG_SERVICE = ServiceFactory.getService(AppRemRegService.class);
    /**
     * Resolved through the soebs ServiceFactory rather than the soecadm one used by the other
     * fields, and cast to the concrete type; used to build Person entries after batch termination.
     */
    private static final AppRemGenAppointEditorService appointEditorService = (AppRemGenAppointEditorService) kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppRemGenAppointEditorService.class);
    private static final AppEdiRecordApplication appEdiRecordApplication = (AppEdiRecordApplication) kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppEdiRecordApplication.class);
    private static final AppRemCollApplicationServiceImpl appRemCollApplicationService = ServiceFactory.getService(AppRemCollApplicationServiceImpl.class);
    private static final WaitDispQueryService WAIT_DIS_QUERY_SERVICE = ServiceFactory.getService(WaitDispQueryService.class);
    /**
     * An instance field, unlike its neighbours, so each instance resolves its own reference; only
     * the dispatch-batch effect-date methods read it.
     */
    private final DispBatchQueryService dispBatchQueryService = ServiceFactory.getService(DispBatchQueryService.class);
    private static final AppRemRegQueryService QUERY_SERVICE = ServiceFactory.getService(AppRemRegQueryService.class);
    private static final AppremQureyService APPREM_QUREY_SERVICE = ServiceFactory.getService(AppremQureyService.class);

    private static final AppEdiFormDomainServiceImp APP_EDI_FORM_DOMAIN_SERVICE = new AppEdiFormDomainServiceImp();

    /**
     * 更新编制编号和岗位名称
     * @param dynamicObjects 免职通知单
     */
    public void updateAppPositionInfo(List<DynamicObject> dynamicObjects){
        APP_REM_REG_SERVICE.updateAppPositionInfo(dynamicObjects);
    }

    /**
     * 批次生效更新编制编号和岗位名称
     * @param dynamicObjects 免职通知单
     */
    public void updateAppPositionInfo4DispBatch(List<DynamicObject> dynamicObjects){
        APP_REM_REG_SERVICE.updateAppPositionInfo4DispBatch(dynamicObjects);
    }

    /**
     * 任免通知单发起审批流后，更新免职通知单信息
     * @param appRemInfo
     */
    public void updateAppRemComplete(DynamicObject appRemInfo) {
        APP_REM_REG_SERVICE.updateAppRemComplete(appRemInfo);
    }

    /**
     * 免职登记发起审批流后，更新免职通知单信息
     * @param appRemInfo
     */
    public void updateAppRemRegComplete(DynamicObject appRemInfo) {
        APP_REM_REG_SERVICE.updateAppRemRegComplete(appRemInfo);
    }

    /**
     * 任免通知单或免职登记的免职单发起审批流后，更新免职通知单生效日期和干部类别
     * @param appRemInfos
     */
    public void updateAppRemEffect(DynamicObject[] appRemInfos) {
        // Each notice is updated in its own call, in array order; an empty array does nothing.
        for (DynamicObject appRemInfo : appRemInfos) {
            APP_REM_REG_SERVICE.updateAppRemEffect(appRemInfo);
        }
    }

    /**
     * 免职登记单或任免通知单的免职单审批通过后，更新免职登记单的资格终止状态和资格终止原因
     * @param appRemRegInfo
     * @param terminateType
     */
    public void updateAppRemRegTermination(DynamicObject appRemRegInfo, AppRemTerminateTypeEnum terminateType) {
        // A null or empty record ends the call with nothing saved or terminated.
        if (ObjectUtils.isEmpty(appRemRegInfo)) {
            return;
        }
        Long appRemRegId = appRemRegInfo.getLong("id");
        LOG.info("updateAppRemRegTermination appRemRegId:{}", appRemRegId);
        // Collects the ids whose collection records, affairs and activity tasks are terminated at
        // the end; it starts with this registration and may gain one linked id in the full-removal
        // branch.
        List<Long> appRemRegIds = new ArrayList<>(1);
        appRemRegIds.add(appRemRegId);
        AppRemRegQueryService appRemRegQueryService = ServiceFactory.getService(AppRemRegQueryService.class);
        // Persists the caller's in-memory changes first, so the re-read on the next line sees them
        // and the status checks run on stored values.
        APP_REM_REG_SERVICE.batchUpdateAll(new DynamicObject[]{appRemRegInfo});
        // From here on the variable holds the freshly loaded record, not the caller's object.
        appRemRegInfo = appRemRegQueryService.getAppRemRegInfo(appRemRegId);
        //当免职登记单已废弃或已终止时不再更新
        if (AppRemStatusEnum.APPREM_STOP.getKey().equals(appRemRegInfo.getString("appremstatus"))
                || AppRemValidStatusEnum.VALID_STOP.getKey().equals(appRemRegInfo.getString("validstatus"))
                || AppRemStatusEnum.APPREM_WAIT.getKey().equals(appRemRegInfo.getString("appremstatus"))) {
            // Besides the stopped cases, a waiting appremstatus also returns here; nothing is
            // terminated, though the save above has already happened.
            LOG.info("updateAppRemRegTermination stop,because this bill has stoped, appRemRegId:{}, appremstatus:{}, validstatus:{}",
                    appRemRegId, appRemRegInfo.getString("appremstatus"), appRemRegInfo.getString("validstatus"));
            return;
        }
        // Loaded before the branch, but only the full-removal manual branch reads it.
        DynamicObject[] appRemInfos = appRemRegQueryService.getAppRemInfos(appRemRegId);
        //全免且手动终止时，一并终止该人员未生效的全职登记
        if ("2".equals(appRemRegInfo.get("appremtype")) && AppRemTerminateTypeEnum.TERMINATE_MANUAL == terminateType){
            List<DynamicObject> appRemDyns = Arrays.stream(appRemInfos).filter(apprem -> {
                // Keeps notices whose post type id equals the full-time constant and whose valid
                // status is still waiting; only whether any exist matters, the list is not used
                // further.
                return AppRemAffairsConstants.POSTYPE_FULLTIME_ID.equals(apprem.getLong("postype.id"))
                        && AppRemValidStatusEnum.VALID_WAIT.getKey().equals(apprem.get("validstatus"));
            }).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(appRemDyns)) {
                //找不到未生效的全职信息，不用处理
            }else {
                List<Long> fullTimeWaitValidAppRegInfosWithPersonId =
                        appRemRegQueryService.getFullTimeWaitValidAppRegInfosWithGlobalPersonId(appRemRegInfo.getLong("employee.globalperson.id"), appRemRegId);
                if (CollectionUtils.isEmpty(fullTimeWaitValidAppRegInfosWithPersonId)) {
                    //未找到未生效登记信息，不处理
                }else {
                    // 目前只放一条
                    DynamicObject appRegInfo = appRemRegQueryService.getAppRemRegInfo(fullTimeWaitValidAppRegInfosWithPersonId.get(0));
                    // The linked registration is terminated with TERMINATE_FROM_REM rather than
                    // the caller's type, and its id joins appRemRegIds so its collection, affairs
                    // and tasks end with this one's.
                    APP_REM_REG_SERVICE.updateAppRemTermination(appRegInfo);
                    TerminationHelper.getInstance().terminateAppRemReg(appRegInfo, AppRemTerminateTypeEnum.TERMINATE_FROM_REM);
                    appRemRegIds.add(fullTimeWaitValidAppRegInfosWithPersonId.get(0));
                    LOG.info("updateAppRemRegTermination TERMINATE_FROM_REM appRemRegIds:{}", appRemRegIds);
                }
            }
        }
        // Order: update this record's termination fields, terminate collection records for every
        // gathered id, then run the termination helper with the caller's type.
        APP_REM_REG_SERVICE.updateAppRemTermination(appRemRegInfo);
        appRemCollApplicationService.termAppRemColl(appRemRegIds);
        TerminationHelper.getInstance().terminateAppRemReg(appRemRegInfo, terminateType);

        // Work-change affairs are terminated for this registration and any linked one added above.
        updateWorkTermination(appRemRegIds);

        // Each service the factory returns gets the whole id list, so the linked registration's
        // tasks end too.
        List<AbstractActivityBillCommonService> allService = ActivityBillCommonServiceFactory.getAllService();
        for(AbstractActivityBillCommonService absActService : allService){
            absActService.batchTerminateTask(appRemRegIds);
        }
    }

    /**
     * 批量更新任免登记信息的资格终止状态和资格终止原因
     * @param appRemRegIds
     */
    public void updateAppRemRegTerminations(List<Long> appRemRegIds) {
        // Batch variant with no status check, no re-read and no linked full-time lookup; records
        // are loaded by id and passed on as found.
        DynamicObject[] appRemRegInfos = QUERY_SERVICE.getAppRemRegInfos(appRemRegIds);
        APP_REM_REG_SERVICE.updateAppRemTerminations(appRemRegInfos);
        appRemCollApplicationService.termAppRemColl(appRemRegIds);

        //终止各活动单据的任务
        List<AbstractActivityBillCommonService> allService = ActivityBillCommonServiceFactory.getAllService();
        for(AbstractActivityBillCommonService absActService : allService){
            absActService.batchTerminateTask(appRemRegIds);
        }

        // Affairs are terminated here after activity tasks, whereas the single-record method
        // terminates them before.
        updateWorkTermination(appRemRegIds);

        // Rebuilds the Person list for the same registrations and saves or updates their editor
        // records, a step the single-record method does not take.
        List<Person> personList = appointEditorService.genPersonList(appRemRegIds);
        appEdiRecordApplication.saveOrUpdateAppEdiRecord(personList);

    }

    /**
     * 终止对应工作异动单
     * @param appRemRegId 任免登记Id
     */
    public void updateWorkTermination(List<Long> appRemRegId) {
        // A new AppRemAffairsService is created on every call.
        AppRemAffairsService appRemAffairsService = new AppRemAffairsService();
        //查询需要取消的工作异动单
        DynamicObject[] dynamicObjects = appRemAffairsService.getNeedCancelAppRemAffairs(appRemRegId);

        // Two passes: first by registration ids, then on the objects found above.
        appRemAffairsService.terminateAppRemAffairs(appRemRegId);
        appRemAffairsService.terminateAppRemAffairs(dynamicObjects);

    }

    /**
     * 更新自然人信息
     * @param appRemRegId 任免登记
     * @param appRemPerId 自然人
     */
    public void updateAppRemPer(Long appRemRegId, Long appRemPerId) {
        APP_REM_REG_SERVICE.updateAppRemPer(appRemRegId, appRemPerId);
    }
    /**
     * 获取是否完成任免登记状态
     * @param appRemRegId
     * @return
     */
    public boolean getAppRemIsComTer(Long appRemRegId) {
        return APP_REM_REG_SERVICE.getAppRemIsComTer(appRemRegId);
    }
    /**
     * 批量更新是否完成免转调信息
     * @param appRemRegIds
     */
    public void updateAppRemMobCom(List<Long> appRemRegIds) {
        APP_REM_REG_SERVICE.updateAppRemMobCom(appRemRegIds);
    }
    /**
     * 更新是否完成免转调信息
     * @param appRemRegId
     */
    public void updateAppRemMobCom(Long appRemRegId) {
        APP_REM_REG_SERVICE.updateAppRemMobCom(appRemRegId);
    }

    /**
     * 更新免职登记的任职信息
     * @param positionInfo
     */
    public void updateAppRemMobInfo(PositionInfo positionInfo) {
        // Persists the new position info first; the registration is then re-read so the affair
        // built below uses the updated acttrandate and m-prefixed company, org, position and job.
        APP_REM_REG_SERVICE.updateAppRemMobInfo(positionInfo);

        // This local variable shadows the static QUERY_SERVICE inside the method.
        AppRemRegQueryService QUERY_SERVICE = ServiceFactory.getService(AppRemRegQueryService.class);
        DynamicObject appRemRegInfo = QUERY_SERVICE.getAppRemRegInfo(positionInfo.getAppRemRegId());
        // 通过免职登记查询工作异动
        Long employId = appRemRegInfo.getDynamicObject("employee").getLong("id");
        //参数为员工id
        QFilter empQFilter = new QFilter("bb_em_tid", "in", Collections.singletonList(employId));
        AppRemAffairsService appRemAffairsService = new AppRemAffairsService();
        DynamicObject[] appRemAffairsBill = appRemAffairsService.queryBills(new QFilter[]{empQFilter});
        // Collects referenced relation ids, dropping zeros; duplicates stay in the list.
        List<Long> rappremrelIds = Arrays.stream(appRemAffairsBill)
                .map(appRemAffBill -> appRemAffBill.getLong("rappremrelid"))
                .filter(rappremrelid -> rappremrelid != 0L)
                .collect(Collectors.toList());
        // Loads only the primary flags and assignment status that the full-time test below needs.
        DynamicObject[] empposByIds = IEmpposorgrelWrapperService.getInstance().queryByIds("hrpi_empposorgrel", "isprimary,assignment,assignment.isprimary,assignment.assignmentstatus", rappremrelIds);
        //获取是否是全职的map key:任职id value:任职是否为全职
        Map<Long, Boolean> empposByIdsMap = Arrays.stream(empposByIds).collect(Collectors.toMap(empposById -> empposById.getLong("id"), empposById -> empposById.getBoolean("isprimary") && empposById.getBoolean("assignment.isprimary") && ("1".equals(empposById.getString("assignment.assignmentstatus")) || "3".equals(empposById.getString("assignment.assignmentstatus")))));
        // The map holds true for a relation only when it and its assignment are both primary and
        // the assignment status is "1" or "3"; Collectors.toMap throws IllegalStateException if an
        // id repeats.
        LOG.info("updateAppRemMobInfo updateProcessByAppremStatus empposByIdsMap:{}", empposByIdsMap);


        // 获取待生效的全职中符合条件的中间最大的生效日期
        Optional<DynamicObject> maxDateAff = Arrays.stream(appRemAffairsBill)
                .filter(appRemAffBill -> {
                    // A candidate needs a non-zero bb_appremid, a relation mapped to true and
                    // valid status "1"; max keeps the latest b_effectivedate, so dates d1 < d2
                    // select the d2 affair.
                    return appRemAffBill.getLong("bb_appremid") != 0L
                            && empposByIdsMap.containsKey(appRemAffBill.getLong("rappremrelid"))
                            && empposByIdsMap.get(appRemAffBill.getLong("rappremrelid")) && "1".equals(appRemAffBill.getString("validstatus"));
                }).max(Comparator.comparing(appRemAffBill -> ((Date) appRemAffBill.get("b_effectivedate"))));

        // Receives the id of the affair saved below, for the re-query.
        List<Long> queryId = new ArrayList<>();
        // Stays null when no affair in the loop qualifies, so generateTaskAffairs uses its defaults.
        DynamicObject appAffBill = null;
        // 取最后一条符合条件的全职工作异动单作为生成依据
        for (DynamicObject appRemAffBill : appRemAffairsBill) {
            // 有效状态为0，或为1且生效日期最大的全职
            if (appRemAffBill.getLong("bb_appremid") != 0L
                    && empposByIdsMap.containsKey(appRemAffBill.getLong("rappremrelid"))
                    && empposByIdsMap.get(appRemAffBill.getLong("rappremrelid"))
                    && ("0".equals(appRemAffBill.getString("validstatus"))
                    || ("1".equals(appRemAffBill.getString("validstatus")) && maxDateAff.isPresent() && maxDateAff.get().getLong("id") == appRemAffBill.getLong("id")))) {
                // Later matches overwrite earlier ones, so the last qualifying affair in query
                // order wins. For example, order [A with status "0", B the maxDateAff] picks B,
                // and [B, A] picks A.
                appAffBill = appRemAffBill;
                LOG.info("updateAppRemMobInfo for generateTaskAffairs appAffBill id:{}", appAffBill.getLong("id"));
            }
        }
        // 生成工作异动单
        AppRemAffairs appRemAAffair = generateTaskAffairs(appRemRegInfo, appAffBill);
        // Saves the single generated affair; only the first saved bill's id is kept.
        DynamicObject[] saveBills = appRemAffairsService.saveBills(Collections.singletonList(appRemAAffair));

        // 持久化 并 提交
        queryId.add(saveBills[0].getLong("id"));
        QFilter allQFilter = new QFilter("id", "in", queryId);
        // 实际转任日期不晚于当前日期时，直接生效并执行
        Date nowDate = DateUtils.getLocalDate();
        // Runs at once only when acttrandate is set and not after today; when it equals today,
        // before returns false and execution happens, while a future or missing date leaves the
        // affair waiting.
        if (appRemRegInfo.get("acttrandate") != null
                && !nowDate.before(appRemRegInfo.getDate("acttrandate"))) {

            // Re-queries the saved affair by id, so the effect-and-execute step works on the
            // stored record rather than the object save returned.
            DynamicObject[] appRemAffairsFinBill = appRemAffairsService.queryBills(new QFilter[]{allQFilter});
            //处理工作变动数据
            appRemAffairsService.updateBillAffairsEffectAndExecute(appRemAffairsFinBill);
        }
    }

    /**
     * Builds an affair with base, removal and appointment parts from the registration; appointment
     * type, reason group and batch number come from appAffBill, each falling back to 0 or an empty
     * string when its field is null.
     */
    private AppRemAffairs generateTaskAffairs(DynamicObject appRemRegInfo,
                                              DynamicObject appAffBill) {

        // Defaults kept when appAffBill is null or lacks the field.
        Long rapType = 0L;
        Long rapGroup = 0L;
        String disBatchNumber = "";

        if (appAffBill != null) {
            rapType = appAffBill.getDynamicObject("bb_appointtype") != null ?
                    appAffBill.getDynamicObject("bb_appointtype").getLong("id") : 0L;
            rapGroup = appAffBill.getDynamicObject("bb_apptreasongroup") != null ?
                    appAffBill.getDynamicObject("bb_apptreasongroup").getLong("id") : 0L;
            disBatchNumber = appAffBill.get("ba_dispbatchnum") != null ?
                    appAffBill.getString("ba_dispbatchnum") : "";
        }

        AppRemAffairs appRemAAffair = new AppRemAffairs();
        // baseinfo
        AppRemAffairsBaseInfo.AppremAffairsBaseInfoBuilder affairsBaseInfo = AppRemAffairsBaseInfo.builder();

        // org and employee are read without null checks, so the registration must carry both.
        affairsBaseInfo.org(appRemRegInfo.getDynamicObject("org").getLong("id"));
        // A new affair starts waiting, with executenum 2, an unsynced result and source
        // CONFIRMTRA.
        affairsBaseInfo.validstatus(AppRemValidStatusEnum.VALID_WAIT.getKey());
        affairsBaseInfo.executenum(2);
        affairsBaseInfo.affresult(AffairsSyncStatusEnum.SYNNOT.getNumber());
        affairsBaseInfo.employee(appRemRegInfo.getDynamicObject("employee").getLong("id"));
        affairsBaseInfo.affaction(AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
        affairsBaseInfo.source(AppRemAffairsSourceEnum.CONFIRMTRA);

        AppRemAffairsBaseInfo affBaseBuild = affairsBaseInfo
                .appremregid(appRemRegInfo.getLong("id")).build();
        appRemAAffair.setBaseInfo(affBaseBuild);

        // 免职信息
        AppRemAffairsPositionInfo.AppremAffairsAppremInfoBuilder remBuilder = AppRemAffairsPositionInfo.builder(AppRemAffairTypeEnum.REMOVE);
        // Removal and appointment parts share one effective date, acttrandate, or null when it is
        // unset.
        remBuilder.effectdate(appRemRegInfo.get("acttrandate") != null ? appRemRegInfo.getDate("acttrandate") : null);
        remBuilder.appointtype(rapType);
        remBuilder.apptreasongroup(rapGroup);
        AppRemAffairsPositionInfo affRemBuild = remBuilder.dispbatchnum(disBatchNumber).build();
        appRemAAffair.setRemoveInfo(affRemBuild);

        // 任命信息
        AppRemAffairsPositionInfo.AppremAffairsAppremInfoBuilder appBuilder = AppRemAffairsPositionInfo.builder(AppRemAffairTypeEnum.APPOINT);
        // The appointment target comes from the m-prefixed fields; company and org are required,
        // while a missing position or cadre category gives null and a missing job gives 0.
        appBuilder.company(appRemRegInfo.getDynamicObject("mcompany").getLong("id"));
        appBuilder.department(appRemRegInfo.getDynamicObject("morg").getLong("id"));
        appBuilder.position(appRemRegInfo.getDynamicObject("mposition") != null ? Long.valueOf(appRemRegInfo.getDynamicObject("mposition").getLong("id")) : null);
        appBuilder.job(appRemRegInfo.getDynamicObject("mjob") != null ? appRemRegInfo.getDynamicObject("mjob").getLong("id") : 0L);
        appBuilder.cadreCategory(appRemRegInfo.getDynamicObject("mcadrecategory") != null ?
                Long.valueOf(appRemRegInfo.getDynamicObject("mcadrecategory").getLong("id")) : null);
        appBuilder.effectdate(appRemRegInfo.get("acttrandate") != null ? appRemRegInfo.getDate("acttrandate") : null);
        appBuilder.appointtype(rapType);
        appBuilder.apptreasongroup(rapGroup);
        appBuilder.dispbatchnum(disBatchNumber);
        // Fixed appointment flags that never depend on the registration: isAppHang "1", post type
        // id 1010 and main post "1".
        appBuilder.isAppHang("1");
        appBuilder.postype(1010L);
        AppRemAffairsPositionInfo affAppBuild = appBuilder.isamainpost("1").build();
        appRemAAffair.setAppointInfo(affAppBuild);

        return appRemAAffair;
    }


    /**
     * 更新免职登记和 任免通知生效日期,责令辞职中，在生成任免通知单的免职单时
     *
     * @param effectInfos
     */
    public void updateEffectDateInfo(List<EffectInfo> effectInfos) {
        LOG.info("AppRemRegApp.updateEffectInfo.effectInfos:{}", effectInfos);
        APP_REM_REG_SERVICE.updateEffectDateInfo(effectInfos);
    }

    /**
     * 更新自然人的编制id
     *
     * @param appRemRegId 免职登记id
     * @param appRemPerId 编制id
     */
    public void updateAssNumberId(Long appRemRegId, Long appRemPerId) {
        APP_REM_REG_SERVICE.updateAssNumberId(appRemRegId, appRemPerId);
    }

    /**
     * 删除免职登记信息
     *
     * @param appRemRegId 免职登记id
     */
    public void deleteAppRemInfo(Long appRemRegId) {
        APP_REM_REG_SERVICE.deleteAppRemInfo(appRemRegId);
    }

    /**
     * 通过待调配查询调配批次是否包含当前现职人员
     *
     * @param appRemRegIds 免职登记id
     */
    public Map<Long, Boolean> isContainProCom(List<Long> appRemRegIds) {
        // Sized by the input, but only ids returned by the wait-dispatch query get an entry; ids
        // with no record are absent, not false.
        Map<Long, Boolean> result = new HashMap<>(appRemRegIds.size());
        //通过待调配查询是是否发起调配，是否完成调配
        DynamicObject[] disInfos = WAIT_DIS_QUERY_SERVICE.queryByAppRemRegIds(appRemRegIds);
        for (DynamicObject dynamicObject : disInfos) {
            // If one registration has several records, the value from the last one iterated stays
            // in the map.
            Long appRemRegId = dynamicObject.getLong("appremregid");
            //活动状态为9或1时为true，其余为false
            if (!"9".equals(dynamicObject.getString("activitystatus")) && !"1".equals(dynamicObject.getString("activitystatus"))) {
                result.put(appRemRegId, false);
            } else {
                result.put(appRemRegId, true);
            }
        }
        return result;
    }
    /**
     * 更新vid
     *
     * @param appRemRegDOArr
     */
    public void updateVid(DynamicObject[] appRemRegDOArr) {
        APP_REM_REG_SERVICE.updateVid(appRemRegDOArr);
    }

    /**
     * 批量更新退回的未通过原因
     * @param terminateActivity map key为任免登记id value为未通过原因
     */
    public void batchUpdateTerminaExplain(Map<Long, String> terminateActivity) {
        // Loads only the registrations named as keys; ids that are not found are skipped.
        List<Long> ids = new ArrayList<>(terminateActivity.keySet());
        DynamicObject[] dynamicObjects = QUERY_SERVICE.getAppRemRegInfos(ids);

        for(DynamicObject obj : dynamicObjects) {
            Long id = obj.getLong("id");
            String explain = terminateActivity.get(id);
            // Appends the localized text for "不通过" to the reason given for that id.
            obj.set("terminationexplain", explain + ResManager.loadKDString("不通过", "AppRemRegApplicationService_0", "sihc-soecadm-business", new Object[0]));
        }

        // All records are saved in one batch call after the loop.
        APP_REM_REG_SERVICE.batchUpdateAll(dynamicObjects);
    }

    /**
     * 通过台账ID查询到单据ID
     * @param appremregIds
     * @return
     */
    public List<Long> getAppremIdByAppremregIds(Set<Long> appremregIds) {
        return APP_REM_REG_SERVICE.getAppremIdByAppremregIds(appremregIds);
    }

    /**
     * 批次生效后更新免职通知单实际生效日期
     * @param appremIds 免职通知单ID
     * @return 免职通知单
     */
    public DynamicObject[] updateEffectDateFromDisp(List<Long> appremIds){
        if (CollectionUtils.isEmpty(appremIds)) {
            // Returns null, not an empty array, for null or empty input.
            return null;
        }
        // One query fetches the actual effect dates for all ids; matching then happens in memory
        // per notice.
        DynamicObjectCollection dispObjs = dispBatchQueryService.queryActuallyEffectDateByAppremId4Apprem(appremIds);
        DynamicObject[] appremEffectInfo = APPREM_QUREY_SERVICE.getAppremEffectInfo(appremIds);
        for (DynamicObject appremObj : appremEffectInfo) {
            long appremId = appremObj.getLong("id");
            // A linear scan per notice, where the first matching dispatch row wins; a notice with
            // no row keeps its current effectdate and cadrecategory but is still saved below.
            Optional<DynamicObject> first = dispObjs.stream().filter(disp -> disp.getLong("dispbatchapprem.appremid") == appremId).findFirst();
            first.ifPresent(object -> {
                appremObj.set("effectdate", object.getDate("dispbatchapprem.actuallyeffectdate"));
                appremObj.set("cadrecategory", object.get("dispbatchapprem.cadrecategory"));
            });
        }
        APP_REM_REG_SERVICE.updateApprems(appremEffectInfo);
        return appremEffectInfo;
    }
    /**
     * 调配批次生效后 更新免职登记 生效日期、干部类别、调配批次号
     * @param appRemList 免职登记
     * @return 免职通知单
     */
    public DynamicObject[] updateEffectDateAndDispNoFromDisp(List<DynamicObject> appRemList) {
        if (CollectionUtils.isEmpty(appRemList)) {
            // Null or empty input returns null without querying.
            return null;
        }
        List<Long> appRemIdList = appRemList.stream().map(appRem->appRem.getLong("id")).collect(Collectors.toList());
        DynamicObjectCollection dispBatchList = dispBatchQueryService.queryActuallyEffectDateByAppremId4Apprem(appRemIdList);
        // Matches affairs where the notice sits on either the current-post (ba_) or the
        // proposed-post (bb_) side.
        QFilter qFilter = new QFilter("ba_appremid", "in", appRemIdList).or("bb_appremid", "in", appRemIdList);
        // 只查询工作变动单
        QFilter sourceFilter = new QFilter("source", "!=", AppRemAffairsSourceEnum.CROSSVALID_NOEFFECT.getNumber());
        // Affairs with source CROSSVALID_NOEFFECT are excluded.
        List<DynamicObject> affairsList = CommonRepository.selectByFilter(qFilter.and(sourceFilter).toArray(), "soecadm_araffair");
        // Compares every affair with every dispatch row: ba_ fields take date, batch number and
        // cadre category, bb_ fields only date and batch number. An affair whose two sides both
        // match gets both updated.
        affairsList.forEach(affairs -> dispBatchList.forEach(dispBatch -> {
            // 更新工作变动中 现职信息
            if (dispBatch.getLong("dispbatchapprem.appremid") == affairs.getLong("ba_appremid")) {
                affairs.set("ba_effectdate", dispBatch.getDate("dispbatchapprem.actuallyeffectdate"));
                affairs.set("ba_dispbatchnum", dispBatch.get("dispbatchnumber"));
                affairs.set("ba_cadrecategory", dispBatch.get("dispbatchapprem.cadrecategory"));
            }
            // 更新工作变动中 拟任职信息
            if (dispBatch.getLong("dispbatchapprem.appremid") == affairs.getLong("bb_appremid")) {
                affairs.set("bb_effectdate", dispBatch.getDate("dispbatchapprem.actuallyeffectdate"));
                affairs.set("bb_dispbatchnum", dispBatch.get("dispbatchnumber"));
            }
        }));
        AppRemAffairsService service = new AppRemAffairsService();
        // Per affair, empty job info is filled and then the job is set from the position;
        // afterwards the list's valid status is updated to waiting and that result is returned.
        for (DynamicObject affair : affairsList) {
            //工作异动单职务信息为空更新
            service.updateAppRemAffairsJobInfos(affair);
            //工作异动单更新岗位信息
            service.updateJobWithPosition(affair);
        }
        // 更新工作变动单状态，生效 上下岗
        return service.updateBillsValidStatus(affairsList.toArray(new DynamicObject[0]), AppRemValidStatusEnum.VALID_WAIT);
    }

    /**
     * 第三方调配更新免职通知单信息时，更新免职登记及拟任免信息
     *
     * @param appRem 免职通知单
     * @param params 更新信息集合
     */
    public void updateAppRemInfoFormThirdDisp(DynamicObject appRem, Map<String, Object> params) {
        //id
        long appRemId = appRem.getLong("id");
        // DB更新
        HRBaseServiceHelper appRemServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        // 免职通知单
        DynamicObject appRemDyn = appRemServiceHelper.loadDynamicObject(new QFilter("id", "=", appRemId));
        // An unknown notice id ends the call with nothing updated.
        if (appRemDyn == null) {
            return;
        }
        //生效日期
        Object effectdate = params.get("effectdate");
        //现职干部身份
        Object cadrecategory = params.get("cadrecategory");
        //调配批次号
        Object dispbatchnumber = params.get("dispbatchnumber");
        //拟任职公司
        Object company = params.get("company");
        //拟任机构
        Object adminorg = params.get("adminorg");
        //拟任编制岗位类型
        Object postpattern = params.get("postpattern");
        //任职类型
        Object ismainpost = params.get("ismainpost");
        //拟任岗位类型
        Object postype = params.get("postype");
        //拟任岗位序列
        Object job = params.get("job");
        //拟任岗位职务
        Object position = params.get("position");
        //拟任岗位职级
        Object joblevel = params.get("joblevel");
        //拟任职务等级
        Object jobgrade = params.get("jobgrade");
        //登记id
        long appRemRegId = appRemDyn.getLong("appremregid");
        // Every listed field is overwritten from params, so a key missing from params is set with
        // null.
        appRemDyn.set("effectdate", effectdate);
        appRemDyn.set("cadrecategory", cadrecategory);
        appRemDyn.set("company", company);
        appRemDyn.set("department", adminorg);
        appRemDyn.set("postpattern", postpattern);
        appRemDyn.set("ismainpost", ismainpost);
        appRemDyn.set("postype", postype);
        appRemDyn.set("job", job);
        appRemDyn.set("position", position);
        appRemDyn.set("joblevel", joblevel);
        appRemDyn.set("jobgrade", jobgrade);
        // Saved before the steps below, which work from ids rather than from this object.
        appRemServiceHelper.saveOne(appRemDyn);
        //更新现职与拟任信息
        AppRemRegService appRemRegService = new AppRemRegService();
        // The result is keyed by registration id; each entry is passed to updateByAppRemReg as
        // (id, names).
        Map<Long, Map<String, String>> nameMaps = appRemRegService.generatePositionName(Collections.singletonList(appRemRegId), true);
        AppRemRecApplicationService appRemRecService = new AppRemRecApplicationService();
        nameMaps.forEach(appRemRecService::updateByAppRemReg);

        //工作变动单
        HRBaseServiceHelper affairsServiceHelper = new HRBaseServiceHelper("soecadm_araffair");
        QFilter qFilter = new QFilter("ba_appremid", "=", appRemId)
                .or("bb_appremid", "=", appRemId);
        // Loads one affair that references the notice on either side.
        DynamicObject affair = affairsServiceHelper.loadDynamicObject(qFilter);
        if (affair != null) {
            // The side is chosen by comparing ba_appremid; otherwise the bb_ fields are updated,
            // and only the ba_ side takes the cadre category.
            if (appRemId == affair.getLong("ba_appremid")) {
                affair.set("ba_effectdate", effectdate);
                affair.set("ba_dispbatchnum", dispbatchnumber);
                affair.set("ba_cadrecategory", cadrecategory);
            } else {
                affair.set("bb_effectdate", effectdate);
                affair.set("bb_dispbatchnum", dispbatchnumber);
            }
            //工作异动单职务信息为空更新
            AppRemAffairsService appRemAffairsService = new AppRemAffairsService();
            appRemAffairsService.updateAppRemAffairsJobInfos(affair);
            // Saved only when an affair exists; without one the flow goes straight to the
            // effect-date step.
            affairsServiceHelper.saveOne(affair);
        }

        //更新生效日期
        EffectInfo effectInfo = getEffectInfo(appRemDyn);
        // Built from the saved notice, so the effect info carries the effectdate taken from
        // params.
        updateEffectDateInfo(Collections.singletonList(effectInfo));

        //生成试用期台账
        // 参数组装
        Map<String, Object> periodMap = generateProbtionPeriodMap(appRem, params);
        // 生成试用期台账
        CadreProbationBillServiceImpl cadreProbationBillService = new CadreProbationBillServiceImpl();
        // Receives null when params has no probtionperiod.
        cadreProbationBillService.createCadreProbation(periodMap);
    }

    /**
     * Copies the effect date, notice id and registration id into a new EffectInfo.
     */
    private EffectInfo getEffectInfo(DynamicObject appRem) {
        EffectInfo effectInfo = new EffectInfo();
        effectInfo.setEffectDate(appRem.getDate("effectdate"));
        effectInfo.setAppRemId(appRem.getLong("id"));
        effectInfo.setAppRemRegId(appRem.getLong("appremregid"));
        return effectInfo;
    }

    /**
     * 生成试用期台账入参
     *
     * @param appRem 任免通知单
     * @param params 参数
     * @return 试用期台账入参
     */
    private Map<String, Object> generateProbtionPeriodMap(DynamicObject appRem, Map<String, Object> params) {
        // Only a non-null probtionperiod produces a map; otherwise the method returns null.
        if (params.get("probtionperiod") != null) {
            // Builds the single office-info entry; the size of 4 is just a hint, since it ends up
            // with ten fixed keys plus the remaining params.
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
            //拟任干部类别
            Object cadrecategory = params.get("cadrecategory");
            //拟任职公司
            Object company = params.get("company");
            //拟任机构
            Object adminorg = params.get("adminorg");
            //拟任编制岗位类型
            Object postpattern = params.get("postpattern");
            //任职类型
            Object ismainpost = params.get("ismainpost");
            //拟任岗位类型
            Object postype = params.get("postype");
            //拟任岗位序列
            Object job = params.get("job");
            //拟任岗位职务
            Object position = params.get("position");
            //试用期月数
            Object probtionperiod = params.get("probtionperiod");
            //试用期起始日期
            Object probtionstartDate = params.get("probtionstartDate");
            // Keys are renamed for the probation service: probtionperiod becomes probationmonth,
            // probtionstartDate becomes effectivedate and adminorg becomes department.
            map.put("probationmonth", probtionperiod);
            map.put("effectivedate", probtionstartDate);
            map.put("ismainpost", ismainpost);
            map.put("postype", postype);
            map.put("cadrecategory", cadrecategory);
            map.put("job", job);
            map.put("position", position);
            map.put("postpattern", postpattern);
            map.put("department", adminorg);
            map.put("company", company);
            // 人员
            Long employeeId = appRem.getDynamicObject("appremper").getLong("employee.id");
            map.put("empperson", employeeId);
            // 公司
            map.put("org", appRem.get("org"));
            // 调配批次号
            map.put("dispbillno", params.get("dispbillno"));
            // Copies the remaining params without overwriting keys already set, so params
            // {adminorg: 5, department: 9} leave department at 5.
            params.forEach((key, val) -> {
                if (!map.containsKey(key)) {
                    map.put(key, val);
                }
            });

            // The outer map repeats empperson, org and dispbillno and wraps the entry in a
            // one-element officeInfos list.
            Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(16);
            // 人员
            resultMap.put("empperson", employeeId);
            // 公司
            resultMap.put("org", appRem.get("org"));
            // 调配批次号
            resultMap.put("dispbillno", params.get("dispbillno"));
            //任职信息
            List<Map<String, Object>> list = Lists.newArrayListWithCapacity(10);
            list.add(map);
            resultMap.put("officeInfos", list);
            return resultMap;
        }
        return null;
    }
}
