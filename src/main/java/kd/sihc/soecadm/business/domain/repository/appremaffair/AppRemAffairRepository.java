/*
 * Creates and updates appoint/remove affair records (entity soecadm_araffair) for one employee,
 * based on that employee's position-organization relations (empposorgrel). The public builders
 * take a collection record and an existing appointment affair, and query the employee's relations
 * through the wrapper services. For each relation they either write removal fields into the passed
 * affair or create a new affair, and all new affairs are inserted in one batch. Shared private
 * helpers copy the org, status and ba_/bb_ dispatch fields from the source affair, so each new
 * record matches it. Most methods change the DynamicObjects passed in, so the caller must save
 * them unless the method itself calls CommonRepository.update. The two query methods use hung
 * affairs and their change records to decide whether a remaining relation was added by such an
 * affair.
 */
package kd.sihc.soecadm.business.domain.repository.appremaffair;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.infrastructure.client.IAppointRemoveRelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IChgRecordWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soebs.common.enums.ChgModeEnum;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.domain.appremcoll.bo.PositionInfo;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.repository.appremcoll.AppRemCollRepository;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;
import kd.sihc.soecadm.common.enums.appremreg.AppRemStatusEnum;
import kd.sihc.soecadm.common.enums.appremreg.AppRemValidStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AffairsSyncStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemAffairsSourceEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemChgActionEnum;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 特指免职事务处理
 *
 */
public class AppRemAffairRepository {

    public static final Log LOG = LogFactory.getLog(AppRemAffairRepository.class);

    /**
     * One instance shared by all the static methods; only isExistHangAffairsBillAndReturnToDeal
     * uses it, to query affair bills.
     */
    private static final AppRemAffairsService appRemAffairsService = new AppRemAffairsService();

    /**
     * Only changes appAffair in memory and saves nothing. Its removal (bb_) side gets the effect
     * date from appointInfo, and the batch number and appointment type from remAffair's ba_
     * fields. Its appointment (ba_) side then gets the same effect date, but its batch number
     * comes from the collection's dispbatchnumber. The two batch numbers therefore can differ,
     * while the two effect dates are always equal.
     */
    public static void appAffairHandle(DynamicObject appRemCollDO, PositionInfo appointInfo, DynamicObject remAffair, DynamicObject appAffair, Integer executeNum) {

        // 任免事务 -> 免职区信息
        appAffair.set("executenum", executeNum);
        appAffair.set("bb_effectdate", appointInfo.getEffectDate());
        appAffair.set("bb_dispbatchnum", remAffair.get("ba_dispbatchnum"));
        appAffair.set("bb_appointtype", remAffair.get("ba_appointtype"));

        // 任免事务 -> 任命区回填日期、批次号
        appAffair.set("ba_effectdate", appointInfo.getEffectDate());
        appAffair.set("ba_dispbatchnum", appRemCollDO.get("dispbatchnumber"));
    }

    /**
     * 创建任命事务
     *
     * @param appRemCollDO
     * @param appAffair
     * @param isExcludeRemBill
     * @param appRemBillId
     * @param remAffair
     */
    public static List<DynamicObject> createAppRemAffairsHandle(DynamicObject appRemCollDO, DynamicObject appAffair, boolean isExcludeRemBill, Long appRemBillId, DynamicObject remAffair) {
        // Returns null and saves nothing when the collection has no employee id or the employee
        // has no full-time relations. Otherwise it inserts the created affairs in one batch and
        // returns them. The list is empty when every relation was skipped.
        if (!HRObjectUtils.isEmpty(appRemCollDO.get("appremper.employee.id"))) {
            // 获取人员的全职任职经历
            Long employeeId = appRemCollDO.getLong("appremper.employee.id");
            // Only relations of the full-time position type are read, so part-time relations never
            // produce an affair here.
            DynamicObject[] empposorgrels = IEmpposorgrelWrapperService.getInstance().queryEmpPosOrgRelByPostypeAndEmployeeId(Collections.singletonList(employeeId), AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
            if (HRArrayUtils.isEmpty(empposorgrels)) {
                LOG.info("createAppRemAffairsHandle empposorgrels is empty");
                return null;
            }

            // 获取免职登记单,已存在的任职经历
            AppRemRegQueryService appRemRegQueryService = new AppRemRegQueryService();
            List<Long> existEmpposIds = new ArrayList<>(10);
            // A bill id that is null or 0 means there is no registration bill, so the stop check
            // is skipped and isExcludeRemBill keeps the caller's value. When the bill is stopped,
            // either by appremstatus or by validstatus, exclusion is switched off and every
            // full-time relation is considered again.
            if (!ObjectUtils.isEmpty(appRemBillId) && !(appRemBillId == 0L)) {
                DynamicObject appRemRegInfo = appRemRegQueryService.getAppRemRegInfo(appRemBillId);
                if (AppRemStatusEnum.APPREM_STOP.getKey().equals(appRemRegInfo.getString("appremstatus"))
                    || AppRemValidStatusEnum.VALID_STOP.getKey().equals(appRemRegInfo.getString("validstatus"))) {
                    LOG.info("createAppRemAffairsHandle this bill has stoped, appRemRegId:{}, appremstatus:{}, validstatus:{}", appRemBillId, appRemRegInfo.getString("appremstatus"), appRemRegInfo.getString("validstatus"));
                    isExcludeRemBill = false;
                }
            }
            if (isExcludeRemBill) {
                // 登记单中已免职的全职任职经历需排除
                DynamicObject appRemRegInfo = appRemRegQueryService.getAppRemRegInfo(appRemBillId);
                DynamicObjectCollection remRegInfo = appRemRegInfo.getDynamicObjectCollection("rentryentity");
                // Keeps the relation ids of registration entries whose isremjob is "1" and whose
                // position type is full-time. Example: entries {rel 11, isremjob "1", full-time},
                // {rel 12, isremjob "0", full-time}, {rel 13, isremjob "1", part-time} give [11].
                existEmpposIds = remRegInfo.stream().filter(remInfo -> "1".equals(remInfo.getString("isremjob")) && AppRemAffairsConstants.POSTYPE_FULLTIME_ID.equals(remInfo.getDynamicObject("rpostype").get("id"))).map(dynamicObject -> dynamicObject.getLong("rempposorgrelid")).collect(Collectors.toList());
            }

            LOG.info("createAppRemAffairsHandle existEmpposIds ids: {}", existEmpposIds);
            List<DynamicObject> appRemAffairDOs = new ArrayList<>(10);
            // With exclusion on, a relation is skipped when it is already in the bill or when
            // isMateAffairsJobOrPosition matches it to remAffair. Whenever remAffair is present,
            // the primary relation is also skipped. Every remaining relation yields exactly one
            // new affair.
            for (DynamicObject empposorgrel : empposorgrels) {
                // 考虑排除部分任职经历
                if (isExcludeRemBill && (existEmpposIds.contains(empposorgrel.getLong("id")) || isMateAffairsJobOrPosition(empposorgrel, remAffair))) {
                    LOG.info("createAppRemAffairsHandle listEmpposorgrel id {}", empposorgrel.get("id"));
                    continue;
                }
                // 存在免职事务时，主任职经历不生成事务
                if (!ObjectUtils.isEmpty(remAffair) && isPrimaryEmpposorgrel(empposorgrel)) {
                    continue;
                }
                LOG.info("createAppRemAffairsHandle isExcludeRemBill {} empposorgrel id {}", isExcludeRemBill, empposorgrel.get("id"));
                // 构造任免事务并入库
                DynamicObject appRemAffairDO = HRBaseServiceHelper.create("soecadm_araffair").generateEmptyDynamicObject();
                //单据编号
                String number = CodeRuleServiceHelper.getNumber("soecadm_araffair", appRemAffairDO, null);
                // The bill number is drawn from the code rule of soecadm_araffair against the
                // still empty object, before any field has been filled.
                appRemAffairDO.set("billno", number);
                // 获取任免关系
                DynamicObject appointRemoveRelDyn = AppRemHRPIService.getAppointRemoveRelDyn(empposorgrel.getLong("id"));
                // 主任职经历
                if (isPrimaryEmpposorgrel(empposorgrel)) {
                    // For the primary relation, the passed appAffair itself becomes the
                    // appoint-and-remove affair on that relation, and the new object becomes a
                    // part-time appointment. For other relations, the new object alone carries
                    // both the removal and the appointment fields. In the primary branch appAffair
                    // is changed in memory only, because this method saves only the new objects.
                    updateAffairAndCreatePartTimeAppAffair(appAffair, empposorgrel, appointRemoveRelDyn, appRemAffairDO);
                } else {
                    // 兼任经历
                    updateAppRemAffairInfos(appAffair, empposorgrel, appointRemoveRelDyn, appRemAffairDO);
                }
                appRemAffairDOs.add(appRemAffairDO);
            }
            LOG.info("createAppRemAffairsHandle appRemAffairDOs.size() {}", appRemAffairDOs.size());
            // 批量保存
            CommonRepository.insert(appRemAffairDOs.toArray(new DynamicObject[0]), "soecadm_araffair");
            return appRemAffairDOs;
        }
        // Reached when the collection's employee id is empty.
        return null;
    }

    /**
     * 修改任命事务，生成兼职的免职事务、兼职的任命事务
     *
     * @param appAffair
     * @param empposorgrel
     * @param appointRemoveRelDyn
     * @param appRemAffairDO
     */
    private static void updateAffairAndCreatePartTimeAppAffair(DynamicObject appAffair, DynamicObject empposorgrel, DynamicObject appointRemoveRelDyn, DynamicObject appRemAffairDO) {
        // 兼职的免职事务
        appAffair.set("affaction", AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
        // Fills appAffair's removal side from its own ba_ fields. It also sets rappremrelid to the
        // primary relation's id and rappointremoverelid to the appoint-remove relation's id, or 0
        // when there is none.
        setAffairRemInfosWithPrimaryEmpposorgrel(appAffair, empposorgrel, appointRemoveRelDyn);
        // 兼职的任命事务
        appRemAffairDO.set("affaction", AppRemChgActionEnum.ACTION_APP.getChgActionId());
        // setAffairBaseInfos already sets executenum to 4, so the next assignment writes the same
        // value again. The new affair copies only org and appremregid from appAffair.
        setAffairBaseInfos(appRemAffairDO, appAffair);
        //执行顺序为4
        appRemAffairDO.set("executenum", 4);
        //复用员工基本人事
        appRemAffairDO.set("bb_em_tid", appAffair.get("bb_em_tid"));
        // Company, department, job and position are copied from the primary full-time relation.
        // ba_postype is forced to part-time and ba_ismainpost to "0", so the new affair appoints
        // the same post as a part-time one.
        setAffairInfosWithEmpposorgrel(appAffair, empposorgrel, appointRemoveRelDyn, appRemAffairDO);

    }

    /**
     * Builds one combined appoint-and-remove affair for a non-primary relation. Base fields come
     * from appAffair. The removal side points at the relation and uses appAffair's ba_ values. The
     * appointment side describes the same relation as part-time. Unlike the primary branch,
     * appAffair is only read here.
     */
    private static void updateAppRemAffairInfos(DynamicObject appAffair, DynamicObject empposorgrel, DynamicObject appointRemoveRelDyn, DynamicObject appRemAffairDO) {
        appRemAffairDO.set("affaction", AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
        // 基础信息
        setAffairBaseInfos(appRemAffairDO, appAffair);

        //复用员工基本人事
        appRemAffairDO.set("bb_em_tid", appAffair.get("bb_em_tid"));
        // The base helper and this helper write disjoint fields, so the order between them does
        // not affect the result.
        setAffairRemInfosWithEmpposorgrel(appRemAffairDO, appAffair, empposorgrel, appointRemoveRelDyn);
        setAffairInfosWithEmpposorgrel(appAffair, empposorgrel, appointRemoveRelDyn, appRemAffairDO);
    }

    /**
     * 免职事务需要生成事务的字段信息
     *
     * @param setAppAffair    用于设置生成字段的免职事务
     * @param sourceAppAffair 原始复制的任免事务
     */
    private static void setAffairBaseInfos(DynamicObject setAppAffair, DynamicObject sourceAppAffair) {
        // Copies only org and appremregid from the source. Every status field is set to a fixed
        // starting value instead of being copied: bill and audit status "A", validity VALID_WAIT,
        // sync result SYNNOT, source APPOINT_FULLTIME_PARTTIME and executenum 4.
        setAppAffair.set("org", sourceAppAffair.get("org"));
        setAppAffair.set("billstatus", "A");
        setAppAffair.set("auditstatus", "A");
        setAppAffair.set("appremregid", sourceAppAffair.get("appremregid"));
        setAppAffair.set("validstatus", AppRemValidStatusEnum.VALID_WAIT.getKey());
        setAppAffair.set("affresult", AffairsSyncStatusEnum.SYNNOT.getNumber());
        setAppAffair.set("source", AppRemAffairsSourceEnum.APPOINT_FULLTIME_PARTTIME.getNumber());
        setAppAffair.set("executenum", 4);
    }

    /**
     * 免职事务需要生成任免信息字段
     *
     * @param appRemAffairDO
     * @param appAffair
     * @param empposorgrel
     * @param appointRemoveRelDyn
     */
    private static void setAffairRemInfosWithEmpposorgrel(DynamicObject appRemAffairDO, DynamicObject appAffair,
                                                          DynamicObject empposorgrel, DynamicObject appointRemoveRelDyn) {
        // Target and source are different objects here, so the removal fields land on the new
        // affair while the values are read from appAffair.
        updateAffairRemInfos(appRemAffairDO, appAffair, empposorgrel, appointRemoveRelDyn);
    }

    /**
     * 主任职经历需要生成任免信息字段
     *
     * @param appAffair
     * @param empposorgrel
     * @param appointRemoveRelDyn
     */
    private static void setAffairRemInfosWithPrimaryEmpposorgrel(DynamicObject appAffair,
                                                                 DynamicObject empposorgrel, DynamicObject appointRemoveRelDyn) {
        // Passes appAffair as both target and source, so its bb_ fields are filled from its own
        // ba_ fields. For example, an affair with ba_effectdate D and ba_dispbatchnum B ends up
        // with bb_effectdate D and bb_dispbatchnum B.
        updateAffairRemInfos(appAffair, appAffair, empposorgrel, appointRemoveRelDyn);
    }

    /**
     * Each step reads a ba_ field and writes a different bb_ field, so the method gives the same
     * result when both arguments are the same object. A missing appoint-remove relation is stored
     * as 0L, not null.
     */
    private static void updateAffairRemInfos(DynamicObject appRemAffairDO, DynamicObject appAffair,
                                             DynamicObject empposorgrel, DynamicObject appointRemoveRelDyn) {
        // 任职经历
        appRemAffairDO.set("rappremrelid", empposorgrel.get("id"));
        // 任免关系
        appRemAffairDO.set("rappointremoverelid", HRObjectUtils.isEmpty(appointRemoveRelDyn) ? 0L : appointRemoveRelDyn.getLong("id"));
        // 免职事务的任免信息-效力日期
        appRemAffairDO.set("bb_effectdate", appAffair.get("ba_effectdate"));
        // 免职事务的任免信息-批次号
        appRemAffairDO.set("bb_dispbatchnum", appAffair.get("ba_dispbatchnum"));
        // 任免事务的任免信息-任命类别
        appRemAffairDO.set("bb_appointtype", appAffair.get("ba_appointtype"));
        // 任免事务的任免信息-处分组合
        appRemAffairDO.set("bb_apptreasongroup", appAffair.get("ba_apptreasongroup"));
    }

    /**
     * 免职事务需要生成的任职信息字段
     *
     * @param appAffair
     * @param empposorgrel
     * @param appointRemoveRelDyn
     * @param newAppRemAffair
     */
    private static void setAffairInfosWithEmpposorgrel(DynamicObject appAffair, DynamicObject empposorgrel,
                                                       DynamicObject appointRemoveRelDyn, DynamicObject newAppRemAffair) {
        // 任职信息
        newAppRemAffair.set("ba_company", empposorgrel.get("company"));
        // Company, department, job and position come from the relation. Type and main-post flag
        // are fixed to part-time and "0" whatever the relation's own values are.
        newAppRemAffair.set("ba_department", empposorgrel.get("adminorg"));
        newAppRemAffair.set("ba_job", empposorgrel.get("job"));
        newAppRemAffair.set("ba_position", empposorgrel.get("position"));
        newAppRemAffair.set("ba_postype", AppRemAffairsConstants.POSTYPE_PARTTIME_ID);
        newAppRemAffair.set("ba_ismainpost", "0");

        // 任免信息
        newAppRemAffair.set("ba_effectdate", appAffair.getDate("ba_effectdate"));
        // Reads appAffair's ba_ fields. In the primary branch appAffair's bb_ side was updated
        // just before this call, which leaves these ba_ values unchanged.
        newAppRemAffair.set("ba_dispbatchnum", appAffair.get("ba_dispbatchnum"));
        newAppRemAffair.set("ba_apptreasongroup", appAffair.get("ba_apptreasongroup"));
        newAppRemAffair.set("ba_appointtype", appAffair.get("ba_appointtype"));
        // Cadre category is set only when an appoint-remove relation was found; otherwise the
        // field keeps its generated value.
        if (!ObjectUtils.isEmpty(appointRemoveRelDyn)) {
            newAppRemAffair.set("ba_cadrecategory", appointRemoveRelDyn.get("cadrecat"));
        }
        // The org relation sequence is copied only for non-primary relations, so the primary
        // branch never sets ba_po_orgrelseq.
        if (!isPrimaryEmpposorgrel(empposorgrel)) {
            newAppRemAffair.set("ba_po_orgrelseq", empposorgrel.get("orgrelseq"));
        }
    }

    /**
     * 免职事务的任职信息、任免信息处理
     *
     * @param appRemCollDO
     * @param tempPositionInfo
     * @param remAffair
     */
    public static void remAffairHandle(DynamicObject appRemCollDO, PositionInfo tempPositionInfo, DynamicObject remAffair) {

        // 任职信息
        remAffair.set("ba_company", tempPositionInfo.getCompany());
        // Fills remAffair's appointment side from the position info, fixed to full-time type and
        // main post "1". Nothing is saved. The ba_ batch and appointment type are copied from
        // remAffair's own bb_ fields below, so those must already be set when this is called.
        remAffair.set("ba_department", tempPositionInfo.getAdminOrg());
        remAffair.set("ba_job", tempPositionInfo.getJob());
        remAffair.set("ba_position", tempPositionInfo.getPosition());
        remAffair.set("ba_postype", AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
        remAffair.set("ba_ismainpost", "1");
        remAffair.set("ba_joblevel", tempPositionInfo.getJobLevel());
        remAffair.set("ba_jobgrade", tempPositionInfo.getJobGrade());

        // 任免信息
        // 任免事务-任免信息-效力日期 回填为集合信息的效力日期
        remAffair.set("ba_effectdate", appRemCollDO.get("effectdate"));
        // 任免事务-任免信息-批次号 取免职区的批次号
        remAffair.set("ba_dispbatchnum", remAffair.get("bb_dispbatchnum"));
        // 任免事务-任免信息-任命类别 取免职区的任命类别
        remAffair.set("ba_appointtype", remAffair.get("bb_appointtype"));
    }

    /**
     * 判定在特指内免职登记单审核时，是否最后一个兼职审核走完
     *
     * @param employeeId
     * @param appRemDys
     * @return
     */
    public static boolean allFullTimeExemptCollFinish(Long employeeId, DynamicObject[] appRemDys) {

        // Drops every full-time relation whose registration has a collection record with status
        // "1". Returns true when no relation is left, or when the single one left was added by a
        // hung affair of these registrations. Returns false when two or more are left or the
        // employee has no full-time relations. Example: relations [5,6,7], finished collections
        // cover 5 and 6, and a hung affair's change record added 7. One relation remains, 7 is in
        // the added list, so the result is true.
        List<Object> appRemIdList = Arrays.stream(appRemDys).map(dynamicObject1 -> dynamicObject1.getLong("id")).collect(Collectors.toList());
        //1.获取兼职是否都完成了免职集合信息
        QFilter qFilter = new QFilter("appremid", "in", appRemIdList);
        qFilter.and("status", "=", "1");

        DynamicObject[] appRemCollDys = AppRemCollRepository.getInstance().query("appremid", new QFilter[]{qFilter});

        LOG.info("AppRemAffairRepository.appRemCollDys->{}", appRemCollDys);
        //2.获取挂起的任免事务的异动记录，用于判定剩余任职经历是否由任命事务生成
        DynamicObject[] appRemaffairsDys = HRBaseServiceHelper.create("soecadm_araffair").query("affrecord,rappremrelid", new QFilter[]{new QFilter("bb_appremid", "in", appRemIdList).and("isapphang", "=", "1")});
        LOG.info("AppRemAffairRepository.appRemaffairsDys->{}", appRemaffairsDys);
        //3.获取现有的全职任职经历
        DynamicObject[] empposorgrels = IEmpposorgrelWrapperService.getInstance().queryEmpPosOrgRelByPostypeAndEmployeeId(Collections.singletonList(employeeId), AppRemAffairsConstants.POSTYPE_FULLTIME_ID);

        // An employee with no full-time relation at all yields false, not true.
        if (HRArrayUtils.isEmpty(empposorgrels)) {
            LOG.info("createAppRemAffairsHandle empposorgrels is empty");
            return false;
        }
        LOG.info("AppRemAffairRepository.empposorgrels.size->{}", empposorgrels.length);
        List<Long> allEmpposorgrelIds = Arrays.stream(empposorgrels).map(dynamicObject1 -> dynamicObject1.getLong("id")).collect(Collectors.toList());
        LOG.info("AppRemAffairRepository.allEmpposorgrelIds->{}", allEmpposorgrelIds);
        LOG.info("AppRemAffairRepository.appRemCollDys.size->{}", appRemCollDys.length);
        //已完成任免集合信息的任职经历
        List<Long> appRemEmpposorgrels = new ArrayList<>(10);
        // The collection query returns only appremid. Each finished collection is therefore
        // matched by id to its registration in appRemDys, which supplies that registration's
        // relation id.
        for (DynamicObject dynamicObject : appRemCollDys) {
            Long appremid = dynamicObject.getLong("appremid");
            DynamicObject appRemDy = Arrays.stream(appRemDys).filter(dynamicObject1 -> appremid.equals(dynamicObject1.getLong("id"))).findAny().get();
            appRemEmpposorgrels.add(appRemDy.getLong("empposorgrelid"));
        }
        LOG.info("AppRemAffairRepository.appRemEmpposorgrels->{}", appRemEmpposorgrels);
        List<Long> apphangRelList = new ArrayList<>(16);
        // Stays empty when there are no hung affairs or none of their change records are found. A
        // single remaining relation then makes the result false.
        if (ObjectUtils.isNotEmpty(appRemaffairsDys)) {
            List<Long> affrecordIds = Arrays.stream(appRemaffairsDys).map(dynamicObject1 -> dynamicObject1.getLong("affrecord")).collect(Collectors.toList());
            DynamicObject[] chgRecordDyns = IChgRecordWrapperService.getInstance().queryChgRecordDyns(affrecordIds, null);
            if (HRArrayUtils.isNotEmpty(chgRecordDyns)) {
                //获取新增的任职经历id
                apphangRelList = Arrays.stream(chgRecordDyns).map(dynamicObject1 -> IChgRecordWrapperService.getInstance().getChangeRecordIdWithChgEntityNumberAndChgMode(dynamicObject1, "hrpi_empposorgrel", ChgModeEnum.ADD_NEW.getChgMode())).collect(Collectors.toList());
            }
        }
        LOG.info("AppRemAffairRepository.apphangRel->{}", apphangRelList);
        //4.剔除已完成任免的任职经历
        allEmpposorgrelIds.removeIf(appRemEmpposorgrels::contains);
        LOG.info("AppRemAffairRepository.allEmpposorgrels.after->{}", allEmpposorgrelIds);
        //5.剩余多个任职经历时未完成
        if (allEmpposorgrelIds.size() > 1) {
            return false;
        } // 剩余1个时，判定是否为挂起事务新增的任职经历
        else if (allEmpposorgrelIds.size() == 1) {
            Long remainEmpposorgrel = allEmpposorgrelIds.get(0);
            return apphangRelList.contains(remainEmpposorgrel);
        }
        // Reached when every full-time relation is covered by a finished collection.
        return true;

    }

    /**
     * 判定特指内，是否存在挂起的任免事务，其新增任职经历为主任职经历时返回处理
     *
     * @param employeeId
     * @return
     */
    public static DynamicObject isExistHangAffairsBillAndReturnToDeal(Long employeeId) {
        // Collects the employee's affairs that are hung (isapphang "1"), have validstatus "1",
        // action ACTION_APPREM and source REMOVE or CONFIRMTRA. It returns the first one whose
        // change record added an hrpi_empposorgrel equal to the on-duty primary relation. Returns
        // null when there are no such affairs, no change records or no match.
        QFilter personFilter = new QFilter("bb_em_tid.id", "=", employeeId);
        QFilter sourceFilter = new QFilter("source", "in", Lists.newArrayList(AppRemAffairsSourceEnum.REMOVE.getNumber(), AppRemAffairsSourceEnum.CONFIRMTRA.getNumber()));
        QFilter affactionFilter = new QFilter("affaction.id", "=", AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
        QFilter hangFilter = new QFilter("isapphang", "=", "1");
        // 1、仅查询有效状态的事务
        QFilter validstatusFilter = new QFilter("validstatus", "=", "1");


        DynamicObject[] queryBills = appRemAffairsService.queryBills(new QFilter[]{personFilter, sourceFilter, affactionFilter, hangFilter, validstatusFilter});
        if (ArrayUtils.isEmpty(queryBills)) {
            LOG.info("isExistHangRemoveBillAndReturnToDeal queryBills is null");
            return null;
        }
        // 2、主任职经历关系
        DynamicObject mainEmppos = IEmpposorgrelWrapperService.getInstance().queryOnDutyPrimaryEmpPosOrgRelByEmployeeId(employeeId, "id");
        if (Objects.isNull(mainEmppos)) {
            LOG.info("isExistHangRemoveBillAndReturnToDeal mainEmppos is null");
            return null;
        }

        // Affairs are keyed by id so that the bill field of each change record can be mapped back
        // to its affair.
        Map<Long, DynamicObject> billMap = Arrays.stream(queryBills).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), dynamicObject -> dynamicObject));

        // 3、查询事务的异动记录
        DynamicObject[] chgRecordDyns = IChgRecordWrapperService.getInstance().queryChgRecordDynsByAppRemBillIds(new ArrayList<>(billMap.keySet()), null);
        if (ArrayUtils.isEmpty(chgRecordDyns)) {
            LOG.info("isExistHangRemoveBillAndReturnToDeal chgRecordDyns is null");
            return null;
        }
        // The change records are checked in the order they are returned. When several affairs
        // added the primary relation, the affair whose record comes first is returned.
        for (DynamicObject chgRecordDyn : chgRecordDyns) {
            Long addEmpposId = IChgRecordWrapperService.getInstance().getChangeRecordIdWithChgEntityNumberAndChgMode(chgRecordDyn, "hrpi_empposorgrel", ChgModeEnum.ADD_NEW.getChgMode());
            if (Objects.equals(mainEmppos.getLong("id"), addEmpposId)) {
                LOG.info("isExistHangRemoveBillAndReturnToDeal addEmpposId is same with main emppos, id:{}", addEmpposId);
                return billMap.get(chgRecordDyn.getLong("bill"));
            }
        }
        LOG.info("isExistHangRemoveBillAndReturnToDeal return is null");
        return null;
    }

    /**
     * A null affair returns false, which lets createAppRemAffairsHandle pass a missing remAffair.
     * Otherwise the result is true only when company and department ids both match, and the
     * position id matches as well; when the affair has no position, the job id is compared
     * instead. With neither position nor job, the result is false. Example: affair company 1,
     * department 2, no position, job 9 against relation 1, 2, job 9 gives true.
     */
    public static boolean isMateAffairsJobOrPosition(DynamicObject empposorgrel, DynamicObject affairsBill) {
        if (Objects.isNull(affairsBill)) {
            LOG.info("isMateAffairsJobOrPosition affairsBill is null");
            return false;
        }
        boolean companyEquals = !Objects.isNull(affairsBill.get("ba_company.id")) && Long.valueOf(affairsBill.getLong("ba_company.id")).equals(empposorgrel.get("company.id"));
        boolean departmentEquals = !Objects.isNull(affairsBill.get("ba_department.id")) && Long.valueOf(affairsBill.getLong("ba_department.id")).equals(empposorgrel.get("adminorg.id"));
        boolean jobOrPostionEquals = false;
        if (!Objects.isNull(affairsBill.get("ba_position"))) {
            jobOrPostionEquals = Long.valueOf(affairsBill.getLong("ba_position.id")).equals(empposorgrel.get("position.id"));
        } else if (!Objects.isNull(affairsBill.get("ba_job"))) {
            jobOrPostionEquals = Long.valueOf(affairsBill.getLong("ba_job.id")).equals(empposorgrel.get("job.id"));
        }
        LOG.info("isMateAffairsJobOrPosition companyEquals:{}, departmentEquals:{}, jobOrPostionEquals:{}", companyEquals, departmentEquals, jobOrPostionEquals);
        return (companyEquals && departmentEquals && jobOrPostionEquals) ? true : false;
    }

    /**
     * 根据主任职经历生成任命事务，并回写原事务的免职信息
     *
     * @param appRemCollDO
     * @param appAffair
     */
    public static DynamicObject createAppRemAffairForPrimary(DynamicObject appRemCollDO, DynamicObject appAffair) {
        // 获取人员的在岗主任职经历
        Long employeeId = appRemCollDO.getLong("appremper.employee.id");
        // Uses the employee's on-duty primary relation. Returns null and writes nothing when there
        // is none.
        DynamicObject primaryEmpposorgrel = IEmpposorgrelWrapperService.getInstance().queryOnDutyPrimaryEmpPosOrgRelByEmployeeId(employeeId, null);
        if (HRObjectUtils.isEmpty(primaryEmpposorgrel)) {
            LOG.info("createAppRemAffairsHandle primaryEmpposorgrel is empty");
            return null;
        }

        // 构造任命事务并入库
        DynamicObject appAffairDO = HRBaseServiceHelper.create("soecadm_araffair").generateEmptyDynamicObject();
        // Builds an appointment affair with source APPOINT_FORCE and executenum 2 from the primary
        // relation and the collection. It does not use setAffairBaseInfos, whose executenum would
        // be 4.
        appAffairDO.set("affaction", AppRemChgActionEnum.ACTION_APP.getChgActionId());
        //单据编号
        String number = CodeRuleServiceHelper.getNumber("soecadm_araffair", appAffairDO, null);
        appAffairDO.set("billno", number);
        appAffairDO.set("org", appAffair.get("org"));
        appAffairDO.set("billstatus", "A");
        appAffairDO.set("auditstatus", "A");
        appAffairDO.set("appremregid", appRemCollDO.get("appremregid"));
        appAffairDO.set("validstatus", AppRemValidStatusEnum.VALID_WAIT.getKey());
        appAffairDO.set("affresult", AffairsSyncStatusEnum.SYNNOT.getNumber());
        appAffairDO.set("source", AppRemAffairsSourceEnum.APPOINT_FORCE.getNumber());
        appAffairDO.set("executenum", 2);

        //复用员工基本人事
        appAffairDO.set("bb_em_tid", appAffair.get("bb_em_tid"));
        // 任职经历中的任职信息
        appAffairDO.set("ba_company", primaryEmpposorgrel.get("company"));
        appAffairDO.set("ba_department", primaryEmpposorgrel.get("adminorg"));
        appAffairDO.set("ba_job", primaryEmpposorgrel.get("job"));
        appAffairDO.set("ba_position", primaryEmpposorgrel.get("position"));
        appAffairDO.set("ba_postype", primaryEmpposorgrel.get("postype"));
        // Type is copied from the relation, but the main-post flag is set to "0" even though the
        // relation is primary.
        appAffairDO.set("ba_ismainpost", "0");
        // 效力日期、批次号取集合信息，处分组合、任命类别取原任命事务
        appAffairDO.set("ba_effectdate", appRemCollDO.getDate("effectdate"));
        appAffairDO.set("ba_dispbatchnum", appRemCollDO.get("dispbatchnumber"));
        appAffairDO.set("ba_apptreasongroup", appAffair.get("ba_apptreasongroup"));
        appAffairDO.set("ba_appointtype", appAffair.get("ba_appointtype"));
        // When the primary relation has an appoint-remove relation, its cadre category goes to the
        // new affair and its id to appAffair's rappointremoverelid. Otherwise appAffair keeps its
        // current value.
        DynamicObject appointRemoveRelDyn = IAppointRemoveRelWrapperService.getInstance().getAppointRemoveRelEmpposorgrelId(primaryEmpposorgrel.getLong("id"), "id,cadrecat");
        if (!ObjectUtils.isEmpty(appointRemoveRelDyn)) {
            appAffairDO.set("ba_cadrecategory", appointRemoveRelDyn.get("cadrecat"));
            appAffair.set("rappointremoverelid", appointRemoveRelDyn.get("id"));
        }

        // The new affair is inserted first. appAffair is then switched to ACTION_APPREM, its
        // removal side is pointed at the primary relation, and it is saved with a separate update
        // call.
        CommonRepository.insert(appAffairDO, "soecadm_araffair");

        appAffair.set("affaction", AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
        updateAppRemAffairForRemInfos(appRemCollDO, appAffair, primaryEmpposorgrel);
        CommonRepository.update(appAffair, "soecadm_araffair");

        return appAffairDO;
    }

    /**
     * 创建免职事务
     *
     * @param appRemCollDO
     * @param appAffair
     * @param posTypeId
     */
    public static List<DynamicObject> createRemAffairs(DynamicObject appRemCollDO, DynamicObject appAffair, Long posTypeId) {
        // 获取人员指定任职类型的任职经历
        Long employeeId = appRemCollDO.getLong("appremper.employee.id");
        // Reads only relations of the given posTypeId. Returns null and writes nothing when there
        // are none.
        DynamicObject[] empPosOrgRels = IEmpposorgrelWrapperService.getInstance().queryEmpPosOrgRelByPostypeAndEmployeeId(Collections.singletonList(employeeId), posTypeId);
        if (HRArrayUtils.isEmpty(empPosOrgRels)) {
            LOG.info("createAppRemAffairsHandle empPosOrgRels is empty");
            return null;
        }
        List<DynamicObject> remAffairDOs = new ArrayList<>(10);
        // The primary relation never creates a new affair. It is written into appAffair's removal
        // side only while appAffair's rappremrelid is still 0, so an affair already bound to a
        // relation is left alone. appAffair is changed in memory only, because this method never
        // saves it.
        for (DynamicObject empPosOrgRel : empPosOrgRels) {
            // 主任职
            if (isPrimaryEmpposorgrel(empPosOrgRel)) {
                // 存在主任职时，只回写原事务的免职信息
                if (appAffair.getLong("rappremrelid") == 0) {
                    appAffair.set("affaction", AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
                    updateAppRemAffairForRemInfos(appRemCollDO, appAffair, empPosOrgRel);
                }
                continue;
            }
            // 构造免职事务并入库
            DynamicObject remAffairDO = HRBaseServiceHelper.create("soecadm_araffair").generateEmptyDynamicObject();
            // Every non-primary relation gets a removal affair with source REMOVE_FORCE and
            // executenum 1. Its removal side is filled from the collection and the relation.
            remAffairDO.set("affaction", AppRemChgActionEnum.ACTION_REM.getChgActionId());
            //单据编号
            String number = CodeRuleServiceHelper.getNumber("soecadm_araffair", remAffairDO, null);
            remAffairDO.set("billno", number);
            remAffairDO.set("org", appAffair.get("org"));
            remAffairDO.set("billstatus", "A");
            remAffairDO.set("auditstatus", "A");
            remAffairDO.set("appremregid", appRemCollDO.get("appremregid"));
            remAffairDO.set("validstatus", AppRemValidStatusEnum.VALID_WAIT.getKey());
            remAffairDO.set("affresult", AffairsSyncStatusEnum.SYNNOT.getNumber());
            remAffairDO.set("source", AppRemAffairsSourceEnum.REMOVE_FORCE.getNumber());
            remAffairDO.set("executenum", 1);
            //复用员工基本人事
            remAffairDO.set("bb_em_tid", appAffair.get("bb_em_tid"));
            updateAppRemAffairForRemInfos(appRemCollDO, remAffairDO, empPosOrgRel);
            remAffairDOs.add(remAffairDO);
        }

        // All new removal affairs are inserted in one batch. The returned list is empty when every
        // relation found was primary.
        CommonRepository.insert(remAffairDOs.toArray(new DynamicObject[0]), "soecadm_araffair");
        return remAffairDOs;
    }

    /**
     * Effect date and batch come from the collection. The reason group and appointment type are
     * copied from the target's own ba_ fields, so the result depends on what those hold at call
     * time. rappremrelid is set last, which makes a later rappremrelid == 0 check in
     * createRemAffairs false.
     */
    private static void updateAppRemAffairForRemInfos(DynamicObject appRemCollDO, DynamicObject appAffair, DynamicObject empPosOrgRel) {
        appAffair.set("bb_effectdate", appRemCollDO.getDate("effectdate"));
        appAffair.set("bb_dispbatchnum", appRemCollDO.get("dispbatchnumber"));
        appAffair.set("bb_apptreasongroup", appAffair.get("ba_apptreasongroup"));
        appAffair.set("bb_appointtype", appAffair.get("ba_appointtype"));
        appAffair.set("rappremrelid", empPosOrgRel.getLong("id"));
    }

    /**
     * All three conditions must hold: the assignment is primary, its status is "1" or "3", and the
     * relation's own isprimary flag is set. A primary assignment in any other status does not
     * count.
     */
    private static boolean isPrimaryEmpposorgrel(DynamicObject empposorgrel) {
        return empposorgrel.getBoolean("assignment.isprimary")
                && ("1".equals(empposorgrel.getString("assignment.assignmentstatus")) || "3".equals(empposorgrel.getString("assignment.assignmentstatus")))
                && empposorgrel.getBoolean("isprimary");
    }

}
