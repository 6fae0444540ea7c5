/*
 * Applies effective personnel-change bills back onto the appointment and removal declarations they
 * came from. separateSchemeAffairsEffect refreshes each bill's employee data, collects the linked
 * declaration ids and loads those declarations. It then walks each declaration through either the
 * appointment path or the removal path. After that come additionsHandle, the declaration and bill
 * status updates and an optional cadre probation bill. Once every declaration is done, the
 * distinct registration ids drive position-name regeneration and record updates. All collaborating
 * services are static fields created once and shared by every call.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.hr.hpfs.utils.PerChgBillTplLoadUtils;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.application.service.apprem.AppRemApplicationService;
import kd.sihc.soebs.business.application.service.coordinate.InnerCoordinateApplicationService;
import kd.sihc.soebs.business.domain.probation.CadreProbationBillServiceImpl;
import kd.sihc.soebs.business.infrastructure.client.IAppointRemoveRelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpCadreWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soecadm.business.application.service.appremrec.impl.AppRemRecApplicationService;
import kd.sihc.soecadm.business.application.service.disp.DispBatchApplicationService;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.domain.appremreg.service.PersonDomainService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.queryservice.AppremQureyService;
import kd.sihc.soecadm.business.queryservice.disp.DispBatchQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.enums.appremreg.AppRemValidStatusEnum;

public class AppRemSeparateAffairsService {

    private static final Log LOG = LogFactory.getLog(AppRemSeparateAffairsService.class);
    private static final AppremQureyService appremQureyService = new AppremQureyService();
    private static final DispBatchQueryService dispBatchQueryService = new DispBatchQueryService();
    private static final AppRemAffairsService appRemAffairsService = new AppRemAffairsService();
    private static final DispBatchApplicationService dispBatchApplicationService = new DispBatchApplicationService();
    private static final AppRemApplicationService appRemApplicationService = new AppRemApplicationService();
    private static final CadreProbationBillServiceImpl cadreProbationBillService = new CadreProbationBillServiceImpl();
    private static final AppRemRecApplicationService appRemRecService = new AppRemRecApplicationService();
    private static final AppRemRegQueryService APP_REM_QUERY_SERVICE = new AppRemRegQueryService();
    private static final AppRemRegService APP_REM_REG_SERVICE = new AppRemRegService();


    private static final InnerCoordinateApplicationService innerCoordinateApplicationService = new InnerCoordinateApplicationService();
    private static final SihcIHRPIPersonService sihcIHRPIPersonService = new SihcIHRPIPersonService();

    /**
     * Maps a registration's appremtype to the source code passed to cadmAppRemBakCadreConsumerApi.
     * Only the keys "0", "1" and "2" exist, so any other type yields null.
     */
    private static final Map<String, String> SOURCE_MAP;

    private static final PersonDomainService personDomainService = new PersonDomainService();

    static {
        // Built once in the static initializer and then exposed only through an unmodifiable view,
        // so no caller can change the mapping.
        Map<String, String> sourceMap = new ConcurrentHashMap<>(16);
        sourceMap.put("0", "3");
        sourceMap.put("1", "2");
        sourceMap.put("2", "4");
        SOURCE_MAP = Collections.unmodifiableMap(sourceMap);
    }

    /**
     * Returns at once for a null or empty collection. When no linked declarations are found, it
     * also returns early, and then only the employee refresh has been done. The refresh runs first
     * so that later reads of the bill's employee fields see the values it sets.
     */
    public void separateSchemeAffairsEffect(DynamicObjectCollection affairBills) {
        if (CollectionUtils.isEmpty(affairBills)) {
            return;
        }
        DynamicObject[] affairBillArray = affairBills.toArray(new DynamicObject[0]);
        // 根据单据员工初始化人员信息
        this.initAffairsWithEmployee(affairBillArray);

        // 更新关联的下达的任免申报
        DynamicObject[] appRemDyns = getAppRemDynamicObject(affairBills);
        if (HRArrayUtils.isEmpty(appRemDyns)) {
            return;
        }

        affairsTypeSeparateHandle(appRemDyns, affairBillArray);

    }

    /**
     * For each bill, calls changeEmployee with null as the second argument and the bill's own
     * bb_em_tid employee. Does nothing for a null or empty array.
     */
    public void initAffairsWithEmployee(DynamicObject[] affairs) {
        if (HRArrayUtils.isEmpty(affairs)) {
            return;
        }
        for (DynamicObject bill :affairs) {
            PerChgBillTplLoadUtils.changeEmployee(bill, null, bill.getDynamicObject("bb_em_tid"));
        }
    }

    /**
     * ba_appremid wins over bb_appremid. Bills where both are 0 are dropped. For example, ba=7 and
     * bb=42 gives 7, while ba=0 and bb=42 gives 42. Duplicate ids are not removed before the
     * query.
     */
    private DynamicObject[] getAppRemDynamicObject(DynamicObjectCollection affairBills) {
        List<Long> appRemIds = affairBills.stream().map(affairBill -> {
            if (affairBill.getLong("ba_appremid") != 0) {
                return affairBill.getLong("ba_appremid");
            }
            if (affairBill.getLong("bb_appremid") != 0) {
                return affairBill.getLong("bb_appremid");
            }
            return 0L;
        }).filter(id -> id != 0).collect(Collectors.toList());
        return appremQureyService.getAppremInfo4Disp(appRemIds);
    }

    /**
     * 单个业务标准类型处理
     */
    public void affairsTypeSeparateHandle(DynamicObject[] appRemDyns, DynamicObject[] affairs) {
        // Each declaration is handled fully before the next one starts. Its result is its
        // registration id, and distinct() collapses declarations that share a registration.
        List<Long> appRemRegIdList = Arrays.stream(appRemDyns).map(appRem -> {
            // At least one bill must reference this declaration, otherwise get() throws
            // NoSuchElementException. If several bills match, the first in array order is used.
            DynamicObject matchAffair = Arrays.stream(affairs).filter(affair -> match(appRem, affair)).findFirst().get();
            // 获取个人信息
            Map<String, Long> personInfoMap = getPersonInfoMap(appRem);
            LOG.info("AppRemCompleteOp.affairsTypeNotUpdateHandle.personInfoMap is -> {}", personInfoMap);

            // The registration is loaded once per declaration and shared by the branch handler and
            // additionsHandle.
            DynamicObject appRemReg = APP_REM_QUERY_SERVICE.getAppRemRegInfo(appRem.getLong("appremregid"));
            // Branches on the declaration's own appremtype. Only "1" takes the appointment path,
            // and any other value, including null, is treated as a removal. additionsHandle
            // separately tests the registration's appremtype.
            if ("1".equals(appRem.getString("appremtype"))) {
                // 任职
                appHandle(appRem, appRemReg, matchAffair, personInfoMap);
            } else {
                // 免除
                remHandle(appRem, matchAffair);
            }
            additionsHandle(appRem, appRemReg, matchAffair, personInfoMap);
            ServiceFactory.getService(AppRemRegService.class).updateAppRemEffect(appRem);
            LOG.info("AppRemCompleteOp.affairsTypeSeparateHandle.appRem id: {} matchAffair id:{}", appRem.getLong("id"), matchAffair.getLong("id"));
            // Only the matched bill is marked VALID_DONE, not every bill in the batch.
            appRemAffairsService.updateBillsValidStatus(new DynamicObject[]{matchAffair}, AppRemValidStatusEnum.VALID_DONE);
            // 按需创建干部试用期单据
            checkAndCreateCadreProbation(appRem);
            return appRem.getLong("appremregid");
        }).distinct().collect(Collectors.toList());

        // Runs only after every declaration has been processed. Each entry of the returned map,
        // keyed by registration id, is handed to updateByAppRemReg.
        Map<Long, Map<String, String>> nameMaps = APP_REM_REG_SERVICE.generatePositionName(appRemRegIdList, true);
        nameMaps.forEach(appRemRecService::updateByAppRemReg);
    }

    /**
     * A bill matches when either of its two declaration id fields equals the declaration id, so a
     * bill carrying both ids can match either declaration.
     */
    private boolean match(DynamicObject appRem , DynamicObject affair) {
        return affair.getLong("ba_appremid") == appRem.getLong("id") || affair.getLong("bb_appremid") == appRem.getLong("id");
    }


    /**
     * 获取个人信息
     */
    private Map<String, Long> getPersonInfoMap(DynamicObject appRem) {
        // 个人信息
        Map<String, Long> personInfoMap = Maps.newHashMapWithExpectedSize(16);
        // Both keys are always filled from the declaration's employee, with 0 when a path has no
        // value.
        personInfoMap.put("globalPersonId", appRem.getLong("employee.globalperson.id"));
        personInfoMap.put("employeeId", appRem.getLong("employee.id"));
        return personInfoMap;
    }

    /**
     * isUpdate starts as the result of updateEmployeeLatestCadre. The employee id for that call
     * comes from appremper.employee.id, while the global person comes from
     * employee.globalperson.id. eventSource is "10" for supplementary registrations (isaddrecord)
     * and "11" otherwise. The result is then sent to the cadre consumer API, keyed by the bill id.
     */
    private void additionsHandle(DynamicObject appRem, DynamicObject appRemReg, DynamicObject affair,
        Map<String, Long> personInfoMap) {

        Boolean isUpdate = appRemApplicationService.updateEmployeeLatestCadre(appRem.getLong("appremper.employee.id"),
            appRem.getLong("employee.globalperson.id"));
        String eventSource = appRemReg.getBoolean("isaddrecord") ? "10" : "11";
        // A supplementary registration of type "2" forces isUpdate to true, whatever the update
        // returned. It also tries to end the current cadre file of an employee who is no longer on
        // the job.
        if (appRemReg.getBoolean("isaddrecord")
            && "2".equals(appRemReg.getString("appremtype"))) {
            isUpdate = true;
            resetPersonInfo(affair, personInfoMap);
            empQuitAdditionUpdEnd(affair);
        }
        LOG.info("AppRemCompleteOp.additionsHandle personInfoMap is {}", personInfoMap);
        innerCoordinateApplicationService.cadmAppRemCadreConsumerApi(affair.getLong("id"),
            eventSource, isUpdate, personInfoMap);
    }

    private void remHandle(DynamicObject appRem, DynamicObject affair) {

        LOG.info("AppRemCompleteOp.remHandle.appRemId is -> {}", appRem.getLong("id"));
        // 免除时更新任免信息
        DynamicObject appRemRel = sihcIHRPIPersonService.getAppointRemoveRelDynWithId(appRem.getLong("empposorgrelid"));
        LOG.info("AppRemCompleteOp.appHandle.appRemRelId is -> {}", appRemRel.getLong("id"));
        // The dismissal type, dispatch number, reason and date are copied from the bill onto the
        // relation before either branch saves it.
        appRemRel.set("dismisstype", affair.get("bb_appointtype"));
        appRemRel.set("dismissdispatchnymber", affair.get("bb_dispbatchnum"));
        appRemRel.set("dismissreason", affair.get("bb_apptreasongroup"));
        appRemRel.set("dismissdate", affair.get("bb_effectdate"));
        DynamicObject posStatus = appRemRel.getDynamicObject("posstatus");
        String appTypeStatus = appRemRel.getString("appointtypestatus");
        // The relation is removed only when the position status id is not 1020 and
        // appointtypestatus is not "2". For example, status id 1020 or appointtypestatus "2" leads
        // to the update-and-cadre-file branch instead.
        if (1020 != posStatus.getLong("id") && !"2".equals(appTypeStatus)) {
            LOG.info("AppRemCompleteOp.appHandle.appRemRelId is efficiently");
            appRemApplicationService.remAppointRemoveRel(new DynamicObject[]{appRemRel});
        } else {
            LOG.info("AppRemCompleteOp.appHandle.appRemRelId is lose effectiveness");
            // The false flag distinguishes this call from the appointment path, which passes true.
            appRemApplicationService.updateAppointRemoveRelWithOnAppRem(affair, appRemRel, false);
            // 更新干部档案
            long employeeId = appRemRel.getDynamicObject("employee").getLong("id");
            IEmpCadreWrapperService.getInstance().remUpdateCadre(employeeId, affair.getDate("bb_effectdate"));
        }
    }

    /**
     * An existing relation is updated only when the declaration carries a nonzero empposorgrelid
     * and the query returns at least one row; the first row is used. Otherwise a relation is
     * created. The backup-cadre consumer API is called for every update, but after a creation only
     * for supplementary registrations.
     */
    private void appHandle(DynamicObject appRem, DynamicObject appRemReg, DynamicObject affair,
        Map<String, Long> personInfoMap) {
        LOG.info("AppRemCompleteOp.appHandle.appRemId is -> {}", appRem.getLong("id"));
        // 通知任免信息维护组件维护多级
        long empPosOrgRelId = appRem.getLong("empposorgrelid");
        DynamicObject appRemRel = null;
        if (0 != empPosOrgRelId) {
            DynamicObject[] orgRels = IAppointRemoveRelWrapperService.getInstance()
                .queryByEmpposOrgRelIds(
                    Collections.singletonList(appRem.getLong("empposorgrelid")));
            if (HRArrayUtils.isNotEmpty(orgRels)) {
                appRemRel = orgRels[0];
            }
        }
        if (0 != empPosOrgRelId && !Objects.isNull(appRemRel)) {
            LOG.info("AppRemCompleteOp.appHandle.appRemRelId is -> {}", appRemRel.getLong("id"));
            appRemApplicationService.updateAppointRemoveRelWithOnAppRem(affair, appRemRel, true);
            innerCoordinateApplicationService.cadmAppRemBakCadreConsumerApi(affair.getLong("id"),
                SOURCE_MAP.get(appRemReg.getString("appremtype")), personInfoMap,
                appRem.getLong("cadrecategory.id"));
        } else {
            LOG.info("AppRemCompleteOp.appHandle.appRemRels isEmpty");
            // 创建任免信息
            if (appRemReg.getBoolean("isaddrecord")) {
                // Supplementary registrations keep the declaration's own relation id, which may be
                // 0.
                empPosOrgRelId = appRem.getLong("empposorgrelid");
            } else {
                // When no primary relation is found, empPosOrgRelId keeps the declaration's value.
                // For example, a declaration id of 0 with no primary relation makes creation
                // receive 0.
                DynamicObject employee = personDomainService.getPrimaryEmpposorgrel(appRem.getLong("employee.id"));
                if (employee != null) {
                    empPosOrgRelId = (Long) employee.get("id");
                    LOG.info("AppRemCompleteOp.appHandle getPrimaryEmpposorgrel empPosOrgRelId:{}", empPosOrgRelId);
                }
            }
            appRemApplicationService.createAppointRemoveRelWithAppRem(affair, empPosOrgRelId,
                appRemReg.getBoolean("isaddrecord"));
            if (appRemReg.getBoolean("isaddrecord")) {
                innerCoordinateApplicationService.cadmAppRemBakCadreConsumerApi(affair.getLong("id"),
                    SOURCE_MAP.get(appRemReg.getString("appremtype")), personInfoMap,
                    appRem.getLong("cadrecategory.id"));
            }
        }
    }

    /**
     * 方法描述：加减员补录免除时，员工已不在职则结束当前干部档案
     *
     * 是 是否补录任免登记记录 cadmappremreg isaddrecord
     * 申报类型（任免登记，免除登记，加减员登记） appremtype -> 2
     */
    public void empQuitAdditionUpdEnd(DynamicObject affair) {
        // Stops without change when the bill has no employee, when the employee is still on the
        // job, or when no current cadre file is found.
        DynamicObject employee = affair.getDynamicObject("bb_em_tid");
        if (HRObjectUtils.isEmpty(employee)) {
            LOG.info("empQuitAdditionUpdEnd get employee is null");
            return;
        }
        boolean onJobByEmployeeId = IEmployeeWrapperService.getInstance().isOnJobByEmployeeId(employee.getLong("id"));
        if (onJobByEmployeeId) {
            LOG.info("empQuitAdditionUpdEnd employee id = {} isOnJob..", employee.getLong("id"));
            return;
        }
        // The bill's rappremrelid selects the appointment relation whose current cadre file is
        // ended.
        long appointRemoveRelId = affair.getLong("rappremrelid");
        DynamicObject curCadreFile = IEmpCadreWrapperService.getInstance()
            .getCurCadreByAppRemRelId(appointRemoveRelId);
        if (HRObjectUtils.isEmpty(curCadreFile)) {
            LOG.info("empQuitAdditionUpdEnd get cadreFile is null");
            return;
        }
        // The cadre file's end date becomes the bill's effective date and is saved through the
        // hrpi_empcadre helper.
        curCadreFile.set("enddate", affair.getDate("bb_effectdate"));
        new HRBaseServiceHelper("hrpi_empcadre").saveOne(curCadreFile);
    }

    private void resetPersonInfo(DynamicObject affair, Map<String, Long> personInfoMap) {
        // Fills in the two person keys from the bill only when the map is empty and the bill is
        // present, so any values already in the map are kept.
        if (HRMapUtils.isEmpty(personInfoMap) && !HRObjectUtils.isEmpty(affair)) {
            personInfoMap.put("globalPersonId", affair.getLong("employee.globalperson.id"));
            personInfoMap.put("employeeId", affair.getLong("employee.id"));
        }
    }

    private void checkAndCreateCadreProbation(DynamicObject appRem){
        // 仅当相关任免只存在一个待生效业务时，创建干部试用期单据
        long appremId = appRem.getLong("id");
        LOG.info("AppRemCompleteOp isNewDate4CadreInfoMan start, appremId{}", appremId);
        // A declaration id of 0 means nothing can be looked up, so no probation bill is created.
        if(appremId == 0){
            return;
        }

        // The declaration must carry an employee, since its id is read without a null check.
        long employeeId = appRem.getDynamicObject("employee").getLong("id");
        // The dispatch-batch declaration ids for this declaration and employee decide whether the
        // pending-business check runs at all; an empty result skips creation.
        List<Long> collect = dispBatchQueryService.queryDispBatchAppremByAppremId(appremId, employeeId);
        if (!CollectionUtils.isEmpty(collect)) {
            boolean appremAffairsByRemRegId = appRemAffairsService.queryAppremAffairsByRemRegId(collect);
            LOG.info("AppremPersonChangeEffectCallBack isNewDate4CadreInfoMan start, appremId{}, only one waitEffectBill{}", appremId, appremAffairsByRemRegId);
            if (appremAffairsByRemRegId) {
                // 获取需创建试用期单据的数据
                List<Map<String,Object>> newDate4CadreInfoMan = dispBatchApplicationService.isNewDate4CadreInfoMan(appremId, false);
                if (!newDate4CadreInfoMan.isEmpty()) {
                    LOG.info("AppRemCompleteOp isNewDate4CadreInfoMan ing, newDate4CadreInfoMan.size{}", newDate4CadreInfoMan.size());
                    for (Map<String, Object> map : newDate4CadreInfoMan) {
                        cadreProbationBillService.createCadreProbation(map);
                    }
                    LOG.info("AppRemCompleteOp isNewDate4CadreInfoMan end");
                }
            }
        }
    }
}
