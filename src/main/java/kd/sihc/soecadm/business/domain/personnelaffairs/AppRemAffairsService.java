/*
 * Turns appointment and removal records into affair bills of the soecadm_araffair entity and
 * carries them into personnel changes: it builds and numbers the bills, loads them by id,
 * registration or appoint/remove bill id, and changes their valid and sync statuses. The effect
 * path runs getNeedAffairsEffectBills to pick the bills that are due. Then
 * deleteBillAffairsEffectAndExecute drops bills that wait behind a smaller execute number of the
 * same employee, and updateAppRemAffairsBillPrimaryInfo fills relation ids, template data,
 * assignment, job and version ids and saves the bills. The bills are then reloaded, and
 * effectAppRemAffairs sets the dates and runs the submiteffectsync operation. All storage goes
 * through the shared static serviceHelper, or through CommonRepository and operations on the same
 * entity.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hpfs.common.enums.PerChgStatusEnum;
import kd.sdk.hr.hpfs.utils.PerChgBillTplLoadUtils;
import kd.sdk.hr.hpfs.utils.PerChgStatusUtils;
import kd.sihc.soebs.business.infrastructure.client.IAppointRemoveRelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IPositionWrapperService;
import kd.sihc.soebs.common.entity.BizResult;
import kd.sihc.soecadm.business.application.external.PersonExternalService;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemRegApplicationService;
import kd.sihc.soecadm.business.domain.personnelaffairs.dto.AppRemAffairs;
import kd.sihc.soecadm.business.domain.repository.appremcoll.AppRemCollRepository;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;
import kd.sihc.soecadm.common.enums.appremreg.AppRemValidStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AffairsSyncStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemAffairsSourceEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemChgActionEnum;

public class AppRemAffairsService {
    private static final Log LOG = LogFactory.getLog(AppRemAffairsService.class);

    /**
     * Shared by every instance and method; every load, save and update made through it targets the
     * soecadm_araffair entity.
     */
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_araffair");

    /**
     * Builds one new bill per DTO by copying every infoMap entry as a property. After the copy it
     * forces bill status and audit status to "A" and the post status to on duty, so the map cannot
     * override them. It then numbers each bill with the code rule and saves all bills in one call.
     * Returns null, not an empty array, when the list is empty, so callers must check for null.
     */
    public DynamicObject[] saveBills(List<AppRemAffairs> appRemAffairsList) {
        List<DynamicObject> billList = Lists.newArrayListWithCapacity(16);
        if (CollectionUtils.isEmpty(appRemAffairsList)) {
            return null;
        }

        for (AppRemAffairs appremAffairs : appRemAffairsList) {
            Map<String, Object> infoMap = appremAffairs.getInfoMap();
            DynamicObject bill = serviceHelper.generateEmptyDynamicObject();
            // Each infoMap key is used directly as a property name of the bill, so every key must
            // be a property of soecadm_araffair.
            infoMap.forEach(bill::set);
            bill.set("billstatus", "A");
            bill.set("auditstatus", "A");
            bill.set("ba_po_posstatus", AppRemAffairsConstants.POSSTATUS_ONDUTY);
            // The number is requested after all fields are set, so the code rule receives the
            // filled bill.
            String number = CodeRuleServiceHelper.getNumber("soecadm_araffair", bill, null);
            bill.set("billno", number);
            billList.add(bill);
        }
        // The helper saves the whole batch at once and the result is cast to an array of bills.
        return (DynamicObject[]) serviceHelper.save(billList.toArray(new DynamicObject[0]));
    }

    /**
     * Submits the first cross-valid affair bill with today as its effective date.
     *
     * @param appRemAffairsBills
     */
    public void submitCrossValidAffair(DynamicObject[] appRemAffairsBills) {
        if (ArrayUtils.isEmpty(appRemAffairsBills)) {
            return;
        }
        // Only the first bill whose source is CROSSVALID_NOEFFECT is handled. The return after it
        // ends the method whatever the outcome, so later cross-valid bills in the array are not
        // submitted.
        for (DynamicObject appremAffair : appRemAffairsBills) {
            String source = appremAffair.getString("source");
            if (AppRemAffairsSourceEnum.CROSSVALID_NOEFFECT.getNumber().equals(source)) {
                // Any effective date the bill carried is replaced by today before the submit runs.
                appremAffair.set("b_effectivedate", HRDateTimeUtils.getNowDate());
                OperateOption operateOption = OperateOption.create();
                // The ishasright option variable is passed to the submit operation; the terminate
                // and submiteffectsync calls below pass the same variable.
                operateOption.setVariableValue("ishasright", "true");
                OperationResult operationResult = OperationServiceHelper
                    .executeOperate("submit", "soecadm_araffair", new DynamicObject[]{appremAffair}, operateOption);
                // A failed submit is only logged; nothing is thrown or returned to the caller.
                if (!operationResult.isSuccess()) {
                    LOG.info("submitCrossValidAffair operationResult:{}, message:{}" + operationResult.isSuccess(),
                        operationResult.getAllErrorOrValidateInfo().isEmpty() ? operationResult.getMessage()
                            : operationResult.getAllErrorOrValidateInfo().get(0).getMessage());
                }
                return;
            }
        }

    }

    /**
     * Writes the given sync status number into affresult on every bill and stores them in one
     * update. The array must not be null, since it is iterated directly.
     */
    public void updateBillsSyncStatus(DynamicObject[] appRemAffairs, AffairsSyncStatusEnum affairsSyncStatus) {
        for (DynamicObject appRemAffair : appRemAffairs) {
            appRemAffair.set("affresult", affairsSyncStatus.getNumber());
        }
        serviceHelper.update(appRemAffairs);
    }

    /**
     * Sets validstatus on every bill. For VALID_WAIT it also resets the post status to on duty and
     * sets b_effectivedate to bb_effectdate, or to ba_effectdate when bb_effectdate is empty.
     * Example: ba_effectdate 1 Mar and bb_effectdate 28 Feb give 28 Feb; with bb_effectdate null
     * the result is 1 Mar. The same array is updated in storage and returned.
     */
    public DynamicObject[] updateBillsValidStatus(DynamicObject[] appRemAffairs, AppRemValidStatusEnum validStatusEnum) {
        // An empty array is returned as it is, without an update call.
        if (HRArrayUtils.isEmpty(appRemAffairs)) {
            return appRemAffairs;
        }
        for (DynamicObject appRemAffair : appRemAffairs) {
            appRemAffair.set("validstatus", validStatusEnum.getKey());
            if (AppRemValidStatusEnum.VALID_WAIT.getKey().equals(validStatusEnum.getKey())) {
                appRemAffair.set("ba_po_posstatus", AppRemAffairsConstants.POSSTATUS_ONDUTY);
                Date baEffectDate = appRemAffair.getDate("ba_effectdate");
                Date bbEffectDate = appRemAffair.getDate("bb_effectdate");
                appRemAffair.set("b_effectivedate", bbEffectDate == null ? baEffectDate : bbEffectDate);
            }
        }
        serviceHelper.update(appRemAffairs);
        return appRemAffairs;
    }

    /**
     * Passes the filters straight to the helper; most lookups below end up here.
     */
    public DynamicObject[] queryBills(QFilter[] qFilters) {
        return serviceHelper.loadDynamicObjectArray(qFilters);
    }

    public DynamicObject queryBill(Long affairsId) {
        QFilter qFilter = new QFilter("id", "=", affairsId);
        return serviceHelper.loadDynamicObject(qFilter);
    }

    /**
     * Loads every bill whose id is in the list, in a single query.
     */
    public DynamicObject[] queryBills(List<Long> affairsIds) {
        QFilter qFilter = new QFilter("id", "in", affairsIds);
        return serviceHelper.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * Loads only the named properties of one bill, so fields not named are absent from the result.
     */
    public DynamicObject queryBillByProperties(Long affairsId, String properties) {
        QFilter qFilter = new QFilter("id", "=", affairsId);
        return serviceHelper.loadOne(properties, qFilter);
    }

    /**
     * Fills the relation ids and the template data of the bills before they take effect and saves them.
     * 
     * @param bills
     */
    public void updateAppRemAffairsBillPrimaryInfo(DynamicObject[] bills) {

        for (DynamicObject bill : bills) {
            // appoint-remove and remove actions need the relation ids of the current post
            long affactionId = bill.getLong("affaction.id");
            if (affactionId == AppRemChgActionEnum.ACTION_APPREM.getChgActionId()
                || affactionId == AppRemChgActionEnum.ACTION_REM.getChgActionId()) {
                // A zero rappremrelid is filled with the employee's on-duty primary post relation,
                // looked up by the bb_em_tid employee; if none is found the field stays zero.
                if (bill.getLong("rappremrelid") == 0L) {
                    LOG.info("updateAppRemAffairsBillPrimaryInfo rappremrelid is null billId:{}", bill.getLong("id"));
                    DynamicObject mainEmppos = IEmpposorgrelWrapperService.getInstance()
                        .queryOnDutyPrimaryEmpPosOrgRelByEmployeeId(bill.getLong("bb_em_tid.id"), "id");
                    if (!HRObjectUtils.isEmpty(mainEmppos)) {
                        bill.set("rappremrelid", mainEmppos.getLong("id"));
                    }
                }

                // The appoint-remove relation is looked up from rappremrelid, so this step must
                // come after the block above that may have just filled it.
                if (bill.getLong("rappointremoverelid") == 0L) {
                    LOG.info("updateAppRemAffairsBillPrimaryInfo rappointremoverelid is null billId:{}", bill.getLong("id"));
                    DynamicObject appointRemoveRelEntity = IAppointRemoveRelWrapperService.getInstance()
                        .getAppointRemoveRelEmpposorgrelId(bill.getLong("rappremrelid"), "id");
                    if (!HRObjectUtils.isEmpty(appointRemoveRelEntity)) {
                        bill.set("rappointremoverelid", appointRemoveRelEntity.getLong("id"));
                    }
                }

            }

            // Read again after the lookups, so a relation id filled above is used here.
            long rappremrelId = bill.getLong("rappremrelid");
            // Only remove or appoint-remove bills that have a relation load their template data
            // from that post relation. All other bills, and those actions without a relation, load
            // from the bb_em_tid employee when it is present, and otherwise get no template data.
            boolean initWithEmppos =
                rappremrelId != 0L && (AppRemChgActionEnum.ACTION_REM.getChgActionId() == affactionId
                    || AppRemChgActionEnum.ACTION_APPREM.getChgActionId() == affactionId);

            if (initWithEmppos) {
                DynamicObject empposorgrelDy = IEmpposorgrelWrapperService.getInstance().queryEmpById(rappremrelId);
                PerChgBillTplLoadUtils.changeEmpposorgrel(bill, null, empposorgrelDy);
            } else {
                if (!HRObjectUtils.isEmpty(bill.get("bb_em_tid"))) {
                    PerChgBillTplLoadUtils.changeEmployee(bill, null, bill.getDynamicObject("bb_em_tid"));
                }
            }
            // When ba_postype is POSTYPE_PARTTIME_ID, the appoint-side assignment gets change type
            // "2" and ba_ismainpost becomes "1". This happens only if the linked registration's
            // positionchangetype is "0" or the bill source is "5". A bill of another post type
            // with the appoint-remove action and ba_ismainpost "1" gets change type "3", which
            // writes the bb_ side instead.
            if (AppRemAffairsConstants.POSTYPE_PARTTIME_ID.equals(bill.getLong("ba_postype.id"))) {
                // Reads positionchangetype of the soecadm_appremreg record whose id is the bill's
                // appremregid; when no record is found, only the source check can select the bill.
                DynamicObject appRemReg = CommonRepository.selectByFilter(
                        "positionchangetype", new QFilter("id", "=", bill.getLong("appremregid")),
                        "soecadm_appremreg");
                String source = bill.getString("source");
                if ((!HRObjectUtils.isEmpty(appRemReg) && "0".equals(appRemReg.getString("positionchangetype")))
                        || "5".equals(source)) {
                    updateBAAassignmentInfos(bill, "2");
                    bill.set("ba_ismainpost", "1");
                }
            } else if (AppRemChgActionEnum.ACTION_APPREM.getChgActionId() == affactionId
                && "1".equals(bill.getString("ba_ismainpost"))) {
                updateBAAassignmentInfos(bill, "3");
            }
            // Runs after the template load, so the job and version ids are derived from whatever
            // ba_position and ba_department hold at this point.
            updateJobWithPosition(bill);
            updateAdminOrgAndPositionVid(bill);
        }
        // All bills are written together after the loop, so no bill is stored before every bill
        // has been processed.
        CommonRepository.update(bills, "soecadm_araffair");
    }

    /**
     * Sets ba_job to the job of the chosen position.
     */
    public void updateJobWithPosition(DynamicObject appRemAffair) {
        if (ObjectUtils.isEmpty(appRemAffair)) {
            return;
        }

        // ba_position may hold a loaded object or a bare id: the .id path covers the object, and
        // the instanceof check covers a Long stored directly in the field.
        long positionId = appRemAffair.getLong("ba_position.id");
        if (positionId == 0L && appRemAffair.get("ba_position") instanceof Long) {
            positionId = appRemAffair.getLong("ba_position");
        }
        LOG.info("updateJobWithPosition positionId:{}", positionId);
        // With no position nothing changes. With a position whose lookup fails or returns no rows,
        // ba_job is cleared to 0 rather than kept.
        if (positionId != 0L) {

            HrApiResponse<List<DynamicObject>> positionRes =
                IPositionWrapperService.getInstance().queryPosition(positionId, "job");
            if (positionRes != null && positionRes.isSuccess()
                && !CollectionUtils.isEmpty(positionRes.getData()))
            {
                LOG.info("updateJobWithPosition positionRes.getData() jobid:{}", positionRes.getData().get(0).get("job.id"));
                // Only the job of the first returned row is used.
                appRemAffair.set("ba_job", positionRes.getData().get(0).get("job"));
            } else {
                appRemAffair.set("ba_job", 0L);
            }
        }
    }

    /**
     * Copies the source version ids of the department and the position.
     * 
     * @param appAffair
     */
    private void updateAdminOrgAndPositionVid(DynamicObject appAffair) {
        // Each version field takes the sourcevid of the chosen department or position; an empty
        // reference leaves the old version value in place.
        if (!(HRObjectUtils.isEmpty(appAffair.get("ba_department")))) {
            appAffair.set("ba_po_adminorg", appAffair.get("ba_department.sourcevid"));
        }
        if (!(HRObjectUtils.isEmpty(appAffair.get("ba_position")))) {
            appAffair.set("ba_po_position", appAffair.get("ba_position.sourcevid"));
        }
    }

    /**
     * @param needAffairsBill
     * @return the bills of employees that also have a bill with a smaller execute number
     */
    public DynamicObjectCollection getNeedDeleteAffairsBills(DynamicObjectCollection needAffairsBill) {
        // Each bill is checked against every bill of the same collection, so the work grows with
        // the square of its size. Example: employee 7 with bills numbered 1, 2 and 3 yields bills
        // 2 and 3, leaving bill 1 to take effect first.
        DynamicObjectCollection needDeleteAffairsBills = new DynamicObjectCollection();
        for (DynamicObject dynamicObject : needAffairsBill) {
            boolean existSmallNumBill = isExistSmallNumBill(dynamicObject, needAffairsBill);
            if (existSmallNumBill) {
                needDeleteAffairsBills.add(dynamicObject);
            }
        }
        return needDeleteAffairsBills;
    }

    /**
     * Loads the bills matching the filters and keeps only those due, by the date rules of
     * getNeedAffairsEffectBillsWithAffairs.
     */
    public DynamicObjectCollection getNeedAffairsEffectBills(QFilter[] qFilters, boolean isJudgeBeginTime) {
        DynamicObject[] dynamicObjects = queryBills(qFilters);

        return getNeedAffairsEffectBillsWithAffairs(dynamicObjects, isJudgeBeginTime);
    }

    /**
     * @return the bills whose effective date has been reached, when isJudgeBeginTime is set only those of the
     *         last three days
     */
    public DynamicObjectCollection getNeedAffairsEffectBillsWithAffairs(DynamicObject[] dynamicObjects,
        boolean isJudgeBeginTime) {
        DynamicObjectCollection needAffairsBill = new DynamicObjectCollection();
        // beginTime is now minus three calendar days, keeping the time of day. Example: a run at
        // 10:00 on the 10th gives a window from 10:00 on the 7th up to now, so a bill dated
        // midnight on the 7th is outside it when isJudgeBeginTime is true.
        Calendar now = Calendar.getInstance();
        Date nowTime = now.getTime();
        now.add(Calendar.DATE, -3);
        Date beginTime = now.getTime();
        for (DynamicObject dynamicObject : dynamicObjects) {
            // Sources REMOVE and REMOVE_FORCE are judged by bb_effectdate and all other sources by
            // ba_effectdate. A bill with no date in the field it uses is skipped.
            String source = dynamicObject.getString("source");
            if (HRStringUtils.equals(source, AppRemAffairsSourceEnum.REMOVE.getNumber())
                || HRStringUtils.equals(source, AppRemAffairsSourceEnum.REMOVE_FORCE.getNumber())) {
                // removal bills use the removal effective date
                Date reffectdate = dynamicObject.getDate("bb_effectdate");
                // A date later than the current moment is not due yet.
                if (reffectdate == null || reffectdate.compareTo(nowTime) > 0) {
                    continue;
                }
                if (isJudgeBeginTime && reffectdate.compareTo(beginTime) < 0) {
                    continue;
                }
                LOG.info("AppRemAffairsService personChangeEffect bill id: {}", dynamicObject.getPkValue());
                needAffairsBill.add(dynamicObject);
            } else {
                Date aeffectdate = dynamicObject.getDate("ba_effectdate");
                if (aeffectdate == null || aeffectdate.compareTo(nowTime) > 0) {
                    continue;
                }
                if (isJudgeBeginTime && aeffectdate.compareTo(beginTime) < 0) {
                    continue;
                }
                LOG.info("AppRemAffairsService personChangeEffect bill id: {}", dynamicObject.getPkValue());
                needAffairsBill.add(dynamicObject);
            }
        }
        return needAffairsBill;
    }

    /**
     * Removes from the given collection, in place, every bill that waits behind a smaller execute
     * number of the same employee, then runs the effect chain on the rest. When nothing is given
     * or nothing is left, it returns success with code "200" and calls nothing.
     */
    public BizResult<String> deleteBillAffairsEffectAndExecute(DynamicObjectCollection needAffairsBill) {

        if (!CollectionUtils.isEmpty(needAffairsBill)) {
            // The bills to drop are found against the full collection before any is removed.
            // Example: with numbers 1, 2 and 3 for one employee, bill 3 is dropped even though
            // bill 2, which makes it wait, is dropped too.
            DynamicObjectCollection needDeleteAffairsBill = getNeedDeleteAffairsBills(needAffairsBill);
            needAffairsBill.removeAll(needDeleteAffairsBill);
            if (!CollectionUtils.isEmpty(needAffairsBill)) {
                DynamicObject[] needAffairsBillDyn = needAffairsBill.toArray(new DynamicObject[0]);
                return updateBillAffairsEffectAndExecute(needAffairsBillDyn);

            }
        }
        return new BizResult<>(Boolean.TRUE, "200", "needAffairsBill is null");
    }

    /**
     * Fills and saves the bills, reloads them by id, and hands the reloaded bills to
     * effectAppRemAffairs. An empty array returns success with code "200" at once.
     */
    public BizResult<String> updateBillAffairsEffectAndExecute(DynamicObject[] needAffairsBill) {
        if (HRArrayUtils.isEmpty(needAffairsBill)) {
            return new BizResult<>(Boolean.TRUE, "200", "needAffairsBillDyn is null");
        }
        // The ids are taken before updateAppRemAffairsBillPrimaryInfo runs, so the same set of
        // bills can be loaded again afterwards.
        List<Long> queryId = Arrays.stream(needAffairsBill).map(bill -> bill.getLong("id")).collect(Collectors.toList());

        updateAppRemAffairsBillPrimaryInfo(needAffairsBill);
        // reload the saved bills before they take effect
        QFilter allQFilter = new QFilter("id", "in", queryId);
        DynamicObject[] appRemAffairsFinBill = queryBills(new QFilter[] {allQFilter});
        return effectAppRemAffairs(appRemAffairsFinBill);
    }

    // true if another bill of the same employee has a smaller positive execute number
    private boolean isExistSmallNumBill(DynamicObject bill, DynamicObjectCollection others) {
        // A bill without an employee, or with an execute number of zero or below, never counts as
        // waiting. A bill also meets itself in the loop, but its own number is not smaller, so it
        // never matches itself.
        if (!HRObjectUtils.isEmpty(bill.get("bb_em_tid"))) {
            Long employeeId = bill.getLong("bb_em_tid.id");
            int executeNum = bill.getInt("executenum");
            if (executeNum > 0) {
                for (DynamicObject dynamicObject : others) {
                    Long dyEmployeeId = dynamicObject.getLong("bb_em_tid.id");
                    int dyExecuteNum = dynamicObject.getInt("executenum");
                    if (employeeId.equals(dyEmployeeId) && dyExecuteNum > 0 && dyExecuteNum < executeNum) {
                        LOG.info("AppRemAffairsService isExistSmallNumBill bill id: {} executeNum: {} dyExecuteNum: {}",
                            employeeId, executeNum, dyExecuteNum);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only a bill whose source is the string "1" triggers updateAppRemMobCom on the registration
     * named by its appremregid; any other bill, or an empty one, is ignored.
     */
    public void updateAppRemRegMobStatus(DynamicObject dynamicObject) {
        if (!HRObjectUtils.isEmpty(dynamicObject) && "1".equals(dynamicObject.get("source"))) {
            long aLong = dynamicObject.getLong("appremregid");
            LOG.info("AppRemAffairsService updateAppRemRegMobStatus appremregid:{}", aLong);
            AppRemRegApplicationService appRemRegApplicationService = new AppRemRegApplicationService();
            appRemRegApplicationService.updateAppRemMobCom(aLong);
        }
    }

    /**
     * @param appRemIds
     * @return the appoint (source 2) and remove (source 3) affair bills keyed by their appoint/remove bill id
     */
    public Map<Long, DynamicObject> getAppRemAffairsWithAppRemBillIds(List<Long> appRemIds) {
        // One query fetches the bills whose ba_appremid or bb_appremid is in the list and whose
        // source is "2" or "3". The map key is then taken from the id field that matches the
        // source. When two bills share a key, the one loaded later replaces the earlier one. An
        // empty list gives an empty map without a query.
        Map<Long, DynamicObject> appRemAffairsMap = new HashMap<>(16);
        if (!CollectionUtils.isEmpty(appRemIds)) {
            QFilter appIdQFilter = new QFilter("ba_appremid", "in", appRemIds);
            QFilter remIdQFilter = new QFilter("bb_appremid", "in", appRemIds);
            QFilter sourceQFilter = new QFilter("source", "in", Arrays.asList("2", "3"));
            DynamicObject[] appRemAffairsAllBill = queryBills(
                new QFilter[] {appIdQFilter.or(remIdQFilter), sourceQFilter});
            for (DynamicObject appRemAffairsBill : appRemAffairsAllBill) {
                String source = appRemAffairsBill.getString("source");
                if ("2".equals(source)) {
                    if (!HRObjectUtils.isEmpty(appRemAffairsBill.get("ba_appremid"))) {
                        appRemAffairsMap.put(appRemAffairsBill.getLong("ba_appremid"), appRemAffairsBill);
                    }
                } else if ("3".equals(source)) {
                    if (!HRObjectUtils.isEmpty(appRemAffairsBill.get("bb_appremid"))) {
                        appRemAffairsMap.put(appRemAffairsBill.getLong("bb_appremid"), appRemAffairsBill);
                    }
                }
            }
        }
        return appRemAffairsMap;
    }

    /**
     * @param appRemRegId
     * @return the first remove bill of the registration with the appoint-remove action and execute number 1
     */
    public DynamicObject getAppRemAffairsWithAppRemRegId(Long appRemRegId) {
        // With several matching bills, the first one returned by the load is used; null when none
        // match.
        QFilter appRemRegQFilter = new QFilter("appremregid", "=", appRemRegId);
        QFilter sourceQFilter = new QFilter("source", "=", AppRemAffairsSourceEnum.REMOVE.getNumber());
        QFilter rMainPostQFilter = new QFilter("affaction", "=", AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
        rMainPostQFilter.and(new QFilter("executenum", "=", 1));
        DynamicObject[] appRemAffairsAllBills =
            queryBills(new QFilter[] {appRemRegQFilter, sourceQFilter, rMainPostQFilter});
        if (!ArrayUtils.isEmpty(appRemAffairsAllBills)) {
            return appRemAffairsAllBills[0];
        }
        return null;
    }

    /**
     * Stops the waiting bills of the registrations that are not being synchronized.
     * @param appRemRegIds
     */
    public DynamicObject[] terminateAppRemAffairs(List<Long> appRemRegIds) {
        // Only bills still at VALID_WAIT and whose affresult is not SYNING are switched to
        // VALID_STOP and saved, and the loaded bills are returned with the new status. Because
        // VALID_STOP is passed, the post status and date reset done for VALID_WAIT does not run.
        QFilter regIdQFilter = new QFilter("appremregid", "in", appRemRegIds);
        QFilter validQFilter =
            new QFilter("validstatus", QCP.equals, AppRemValidStatusEnum.VALID_WAIT.getKey());
        QFilter synQFilter = new QFilter("affresult", QCP.not_equals, AffairsSyncStatusEnum.SYNING.getNumber());
        DynamicObject[] appRemAffairsAllBill = queryBills(new QFilter[] {regIdQFilter, validQFilter, synQFilter});
        updateBillsValidStatus(appRemAffairsAllBill, AppRemValidStatusEnum.VALID_STOP);
        return appRemAffairsAllBill;
    }

    /**
     * @param appRemRegIds
     * @return the bills of the registrations that are neither done nor stopped nor being synchronized
     */
    public DynamicObject[] getNeedCancelAppRemAffairs(List<Long> appRemRegIds) {
        // The two not-equal filters on validstatus are separate entries, so a bill must differ
        // from both. The method only reads and changes nothing.
        QFilter regIdQFilter = new QFilter("appremregid", "in", appRemRegIds);
        QFilter validQFilter =
            new QFilter("validstatus", QCP.not_equals, AppRemValidStatusEnum.VALID_DONE.getKey());
        QFilter validStopQFilter =
            new QFilter("validstatus", QCP.not_equals, AppRemValidStatusEnum.VALID_STOP.getKey());
        QFilter synQFilter = new QFilter("affresult", QCP.not_equals, AffairsSyncStatusEnum.SYNING.getNumber());
        DynamicObject[] appRemAffairsAllBill =
            queryBills(new QFilter[] {regIdQFilter, validQFilter, validStopQFilter, synQFilter});
        return appRemAffairsAllBill;
    }

    /**
     * Copies the job data of the appoint or remove bill onto the affair bill.
     * @param affairBill
     */
    public void updateAppRemAffairsJobInfos(DynamicObject affairBill) {
        // An APPOINT bill takes its whole target post from the appoint bill named by ba_appremid.
        // A REMOVE bill takes only the reason group and appointment type from bb_appremid, and
        // other sources are left alone. postype and ismainpost are copied as plain values, while
        // the other fields take the .id of the referenced object. Changes stay in memory; storing
        // them is up to the caller.
        String sourceStr = affairBill.getString("source");
        if (AppRemAffairsSourceEnum.APPOINT.getNumber().equals(sourceStr)) {
            long appId = affairBill.getLong("ba_appremid");
            DynamicObject appRemInfo = ServiceFactory.getService(AppRemRegQueryService.class).getAppRemInfo(appId);

            affairBill.set("ba_company", appRemInfo.get("company.id"));

            affairBill.set("ba_department", appRemInfo.get("department.id"));
            affairBill.set("ba_job", appRemInfo.get("job.id"));
            affairBill.set("ba_position", appRemInfo.get("position.id"));
            affairBill.set("ba_postype", appRemInfo.get("postype"));
            affairBill.set("ba_ismainpost", appRemInfo.get("ismainpost"));
            affairBill.set("ba_joblevel", appRemInfo.get("joblevel.id"));
            affairBill.set("ba_jobgrade", appRemInfo.get("jobgrade.id"));
            affairBill.set("ba_apptreasongroup", appRemInfo.get("apptreasongroup.id"));
            affairBill.set("ba_appointtype", appRemInfo.get("appointtype.id"));
            affairBill.set("ba_cadrecategory", appRemInfo.get("cadrecategory.id"));
        } else if (AppRemAffairsSourceEnum.REMOVE.getNumber().equals(sourceStr)) {
            long remId = affairBill.getLong("bb_appremid");
            DynamicObject appRemInfo = ServiceFactory.getService(AppRemRegQueryService.class).getAppRemInfo(remId);
            affairBill.set("bb_apptreasongroup", appRemInfo.get("apptreasongroup.id"));
            affairBill.set("bb_appointtype", appRemInfo.get("appointtype.id"));
        }

    }

    /**
     * @param appRemId
     * @return whether the first remove bill of the remove bill id has isapphang set
     */
    public boolean isExistTempPositionInfo(Long appRemId) {
        // Only the first REMOVE bill found for the remove bill id decides; false when there is
        // none.
        DynamicObject[] appRemAffairsAllBill = getRemAffairsBill(appRemId);
        if (ArrayUtils.isEmpty(appRemAffairsAllBill)) {
            return false;
        }
        return "1".equals(appRemAffairsAllBill[0].getString("isapphang"));
    }

    /**
     * Returns every REMOVE-source bill linked through bb_appremid; the array may be empty.
     */
    public DynamicObject[] getRemAffairsBill(Long appRemId) {
        QFilter appRemIdQFilter = new QFilter("bb_appremid", "=", appRemId);
        QFilter sourceQFilter = new QFilter("source", "=", AppRemAffairsSourceEnum.REMOVE.getNumber());
        return queryBills(new QFilter[] {appRemIdQFilter, sourceQFilter});
    }

    /**
     * Returns the CONFIRMTRA-source bills of one registration.
     */
    public DynamicObject[] getTransAffairsBill(Long appRemRegId) {
        QFilter appRemIdQFilter = new QFilter("appremregid", "=", appRemRegId);
        QFilter sourceQFilter = new QFilter("source", "=", AppRemAffairsSourceEnum.CONFIRMTRA.getNumber());
        return queryBills(new QFilter[] {appRemIdQFilter, sourceQFilter});
    }

    /**
     * Removes the bills whose employee already has a synchronizing bill with a smaller execute number.
     * @param needEffectAffairsBills
     */
    public void checkIsExistMoreSmallNumAffairsAndDelete(DynamicObjectCollection needEffectAffairsBills) {
        // Unlike getNeedDeleteAffairsBills, this compares each bill with stored bills whose
        // affresult is SYNING, using one query per bill with a positive execute number. Example: a
        // bill numbered 3 whose employee has a syncing bill numbered 2 is removed. A stored bill
        // numbered 0 also counts, since stored numbers are only compared, not checked to be
        // positive.
        if (CollectionUtils.isEmpty(needEffectAffairsBills)) {
            return;
        }
        DynamicObjectCollection needDeleteAffairs = new DynamicObjectCollection();
        for (DynamicObject appRemAffair : needEffectAffairsBills) {
            Long employeeId = appRemAffair.getLong("bb_em_tid.id");
            int executeNum = appRemAffair.getInt("executenum");
            if (executeNum > 0) {
                QFilter effectStatusFilter =
                    new QFilter("affresult", QCP.equals, AffairsSyncStatusEnum.SYNING.getNumber());
                QFilter employeeIdFilter = new QFilter("bb_em_tid", QCP.equals, employeeId);
                QFilter[] qFilters = new QFilter[] {effectStatusFilter, employeeIdFilter};
                DynamicObject[] dynamicObjects = AppRemAffairsService.this.queryBills(qFilters);
                if (!ArrayUtils.isEmpty(dynamicObjects)) {
                    for (DynamicObject rowAffair : dynamicObjects) {
                        if (rowAffair.getInt("executenum") < executeNum) {
                            LOG.info("checkIsExistMoreSmallNumAffairsAndDelete needDeleteAffairsId:{}",
                                appRemAffair.getPkValue());
                            needDeleteAffairs.add(appRemAffair);
                            break;
                        }
                    }
                }
            }
        }
        // Removal happens after the loop, so the collection is not changed while it is iterated;
        // the caller's collection is altered in place.
        needEffectAffairsBills.removeAll(needDeleteAffairs);
    }

    /**
     * Returns true when no bill matches the query. The query requires a validstatus that is
     * neither "1" nor "2", the source conditions on CROSSVALID_NOEFFECT and MERGED_NOEFFECT, and,
     * for a non-empty list, a ba_appremid in the list. With an empty list the id condition is left
     * out, so all bills are checked.
     */
    public boolean queryAppremAffairsByRemRegId(List<Long> collect) {
        QFilter qFilter = new QFilter("validstatus", QCP.not_equals, "1");
        qFilter = qFilter.and("validstatus", QCP.not_equals, "2");
        if (!collect.isEmpty()) {
            qFilter = qFilter.and("ba_appremid", QCP.in, collect);
        }
        QFilter sourceFilter =
            new QFilter("source", QCP.not_equals, AppRemAffairsSourceEnum.CROSSVALID_NOEFFECT.getNumber());
        sourceFilter.and(new QFilter("source", QCP.not_equals, AppRemAffairsSourceEnum.MERGED_NOEFFECT.getNumber()));
        DynamicObject[] query = serviceHelper.load(qFilter.and(sourceFilter).toArray());

        return ArrayUtils.isEmpty(query);
    }

    /**
     * Copies the appointment data into the remove bill and marks the appoint bill as merged.
     *
     * @param remAffair the remove affair bill
     * @param appAffair the appoint affair bill
     */
    public void mergeAppRemAffairs(DynamicObject remAffair, DynamicObject appAffair) {
        // Both bills must be present; otherwise nothing is changed or saved.
        if (HRObjectUtils.isEmpty(remAffair) || HRObjectUtils.isEmpty(appAffair)) {
            return;
        }
        // The remove bill takes over the appoint bill's target post fields, so one bill carries
        // both the removal and the appointment.
        remAffair.set("ba_company", appAffair.get("ba_company"));
        remAffair.set("ba_department", appAffair.get("ba_department"));
        remAffair.set("ba_job", appAffair.get("ba_job"));
        remAffair.set("ba_position", appAffair.get("ba_position"));
        remAffair.set("ba_postype", appAffair.get("ba_postype"));
        remAffair.set("ba_ismainpost", appAffair.get("ba_ismainpost"));
        remAffair.set("ba_joblevel", appAffair.get("ba_joblevel"));
        remAffair.set("ba_jobgrade", appAffair.get("ba_jobgrade"));
        remAffair.set("ba_apptreasongroup", appAffair.get("ba_apptreasongroup"));
        remAffair.set("ba_appointtype", appAffair.get("ba_appointtype"));
        remAffair.set("ba_cadrecategory", appAffair.get("ba_cadrecategory"));
        // The merged appointment date is the remove bill's own removal date, not the appoint
        // bill's date. Example: removal on 1 Mar and appointment on 5 Mar give ba_effectdate 1
        // Mar.
        remAffair.set("ba_effectdate", remAffair.get("bb_effectdate"));
        remAffair.set("ba_appremid", appAffair.get("ba_appremid"));

        // Marking the appoint bill MERGED_NOEFFECT keeps it out of the check in
        // queryAppremAffairsByRemRegId. Both bills are stored in one update after the batch number
        // is copied.
        appAffair.set("source", AppRemAffairsSourceEnum.MERGED_NOEFFECT.getNumber());
        setAppDispbatchnum(remAffair, appAffair);
        CommonRepository.update(new DynamicObject[] {remAffair, appAffair}, "soecadm_araffair");
    }

    /**
     * Sets the dispatch batch number of the appointment on the remove bill.
     *
     * @param remAffair the remove affair bill
     * @param appAffair the appoint affair bill
     */
    private void setAppDispbatchnum(DynamicObject remAffair, DynamicObject appAffair) {
        // Looks up collection records by the appoint bill's ba_appremid and copies dispbatchnumber
        // from the first; when none is found, ba_dispbatchnum keeps its old value.
        Long appremId = appAffair.getLong("ba_appremid");
        DynamicObject[] dynamicObjects = AppRemCollRepository.getInstance().queryByAppRemId(Collections.singletonList(appremId));
        if (HRArrayUtils.isNotEmpty(dynamicObjects)) {
            remAffair.set("ba_dispbatchnum", dynamicObjects[0].get("dispbatchnumber"));
        }
    }


    /**
     * Change type "3" writes the bb_ assignment fields; any other value writes the ba_ fields,
     * which also take the country from bb_a_country. Both sides store the department object and
     * its sourcevid. setAHrBu then sets the HR business unit on the same side.
     */
    public void updateBAAassignmentInfos(DynamicObject affairBill, String chgtype) {
        if (HRObjectUtils.isEmpty(affairBill)) {
            return;
        }
        if ("3".equals(chgtype)) {
            affairBill.set("bb_a_chgtype", chgtype);
            affairBill.set("bb_a_manageadminorgbo", affairBill.get("ba_department"));
            affairBill.set("bb_a_manageadminorg", affairBill.get("ba_department.sourcevid"));
        } else {
            affairBill.set("ba_a_chgtype", chgtype);
            affairBill.set("ba_a_manageadminorgbo", affairBill.get("ba_department"));
            affairBill.set("ba_a_manageadminorg", affairBill.get("ba_department.sourcevid"));
            affairBill.set("ba_a_country", affairBill.get("bb_a_country"));

        }
        setAHrBu(affairBill, chgtype);

    }

    // sets the HR business unit of the department, falling back to the department itself
    private void setAHrBu(DynamicObject affairBill , String chgtype){
        Long orgId = affairBill.getLong("ba_department.id");
        // The request maps the department id to a single fixed type id and is sent with a fixed
        // business type id; only hrBuId from the first returned map is used.
        Map<Long, Set<Long>> map = new HashMap<>();
        Set<Long> set = new HashSet<>();
        set.add(103010L);
        map.put(orgId, set);
        List<Map<String, Long>> maps = PersonExternalService.getHrBuByBusinessType(map, 1010L);
        if (null != maps && maps.size() != 0) {
            LOG.info("setAHrBu invokeGetHrBuByBusinessType data info :[{}]", maps.toString());
            Long hrBuId = maps.get(0).get("hrBuId");
            // A returned hrBuId of 0 falls back to the department id itself.
            if (hrBuId.equals(0L)) {
                hrBuId = orgId;
                LOG.warn("setAHrBu invokeGetHrBuByBusinessType data hrBuId is 0");
            }
            LOG.info("setAHrBu invokeGetHrBuByBusinessType hrBuId :[{}]", hrBuId);
            // The side written follows the same chgtype rule as updateBAAassignmentInfos.
            if ("3".equals(chgtype)) {
                affairBill.set("bb_a_org_id", hrBuId);
            } else {
                affairBill.set("ba_a_org_id", hrBuId);
            }
        } else {
            // When the service returns nothing, the business unit field is left unchanged.
            LOG.info("setAHrBu invokeGetHrBuByBusinessType data is null orgId :[{0}]", orgId);
        }
    }

    /**
     * Runs the terminate operation only on bills whose billstatus is "B"; the others are filtered
     * out first. Nothing is called if no bill remains, and a failed operation is only logged.
     */
    public void terminateAppRemAffairs(DynamicObject[] appAffairs) {
        if (HRArrayUtils.isEmpty(appAffairs)) {
            return;
        }
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", "true");

        appAffairs = Arrays.stream(appAffairs).filter(appAffair ->
            "B".equals(appAffair.getString("billstatus"))).toArray(DynamicObject[]::new);
        if (HRArrayUtils.isNotEmpty(appAffairs)) {
            OperationResult operationResult = OperationServiceHelper
                    .executeOperate("terminate", "soecadm_araffair", appAffairs, operateOption);
            if (!operationResult.isSuccess()) {
                LOG.info("terminateAppRemAffairs,error info:{}", operationResult.getMessage());

            }
        }
    }

    /**
     * Sets the sync status and the date and post fields on every bill in memory, runs
     * submiteffectsync on all of them together, then checks each bill's change status. The result
     * starts as success with code "200". It becomes "400" when the operation fails, when any bill
     * reports SMALLEST_FAIL, or when the current transaction is marked for rollback.
     */
    public BizResult<String> effectAppRemAffairs(DynamicObject[] appAffairs) {
        BizResult<String> bizResult = new BizResult<>(Boolean.TRUE , "200" ,"appAffairs is null");
        if (HRArrayUtils.isEmpty(appAffairs)) {
            LOG.info("effectAppRemAffairs appAffairs isEmpty");
            return bizResult;
        }
        for (DynamicObject appAffair : appAffairs) {
            // affresult is set to SYNING before the operation, so once stored these bills are
            // treated as syncing. terminateAppRemAffairs and getNeedCancelAppRemAffairs then skip
            // them, and checkIsExistMoreSmallNumAffairsAndDelete compares other bills against
            // them.
            appAffair.set("affresult", AffairsSyncStatusEnum.SYNING.getNumber());

            // appoint and appoint-remove bills take effect on the appointment date, others on the removal date
            long affactionId = appAffair.getLong("affaction.id");

            // For appoint-remove bills the removal date is recomputed first, because the end dates
            // set below copy bb_effectdate.
            if (affactionId == AppRemChgActionEnum.ACTION_APPREM.getChgActionId()) {
                updateRemEffectDate(appAffair);
            }
            if (affactionId == AppRemChgActionEnum.ACTION_APPREM.getChgActionId()
                || affactionId == AppRemChgActionEnum.ACTION_APP.getChgActionId()) {
                appAffair.set("b_effectivedate", appAffair.get("ba_effectdate"));
            } else {
                appAffair.set("b_effectivedate", appAffair.get("bb_effectdate"));
            }
            // Whatever the action, assignment and post start dates come from ba_effectdate and end
            // dates from bb_effectdate.
            appAffair.set("ba_a_startdate", appAffair.get("ba_effectdate"));
            appAffair.set("bb_a_enddate", appAffair.get("bb_effectdate"));
            appAffair.set("ba_po_startdate", appAffair.get("ba_effectdate"));
            appAffair.set("bb_po_enddate", appAffair.get("bb_effectdate"));
            // ba_po_isprimary is a boolean that is true only when ba_ismainpost is "1".
            appAffair.set("ba_po_isprimary", "1".equals(appAffair.get("ba_ismainpost")));
            appAffair.set("ba_po_adminorgbo", appAffair.get("ba_department"));
            appAffair.set("ba_po_positionbo", appAffair.get("ba_position"));
            appAffair.set("ba_po_job", appAffair.get("ba_job"));
            appAffair.set("ba_po_postype", appAffair.get("ba_postype"));
        }
        List<String> billNos = Arrays.stream(appAffairs)
            .map(bill -> bill.getString("billno")).collect(Collectors.toList());
        LOG.info("effectAppRemAffairs, submiteffect billnos is {}", billNos);
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        OperationResult operationResult = OperationServiceHelper
            .executeOperate("submiteffectsync", "soecadm_araffair", appAffairs, operateOption);
        // On failure the operation message is returned with code "400", and the change status
        // check below is skipped.
        if (!operationResult.isSuccess()) {
            bizResult.setSuccess(operationResult.isSuccess());
            LOG.info("effectAppRemAffairs, submiteffect error info:{}", operationResult.getMessage());
            bizResult.setMessage(operationResult.getMessage());
            bizResult.setCode("400");
            return bizResult;
        }
        // a failed change status or a rolled back transaction counts as failure
        TXHandle txHandle = TXHandle.get();
        // The first failing bill ends the loop. The rollback check is the same for every bill, so
        // a rollback fails the result at the first bill, while a null handle skips that check.
        for (DynamicObject appAffair : appAffairs) {
            List<String> perChgStatusList = PerChgStatusUtils.getStatus(appAffair);
            if (perChgStatusList.contains(PerChgStatusEnum.SMALLEST_FAIL.getCode())
                || (null != txHandle && txHandle.isRollback())) {
                bizResult.setCode("400");
                bizResult.setSuccess(false);
                bizResult.setMessage(PerChgStatusEnum.SMALLEST_FAIL.getDesc());
                return bizResult;
            }
        }
        return bizResult;
    }

    /**
     * Sets the removal date to the appointment date when the current relation starts on that date,
     * otherwise to the day before.
     * @param appAffair
     */
    private void updateRemEffectDate(DynamicObject appAffair) {
        // Nothing changes when the bill has no rappremrelid.
        if (!HRObjectUtils.isEmpty(appAffair) && appAffair.getLong("rappremrelid") != 0L) {
            DynamicObject empDyn = IEmpposorgrelWrapperService.getInstance()
                .queryDynamicObjectById("hrpi_empposorgrel" ,appAffair.getLong("rappremrelid"),"id,startdate");
            // The relation's startdate is compared exactly with ba_effectdate, including the time
            // of day. Example: an appointment on 10 Mar with a relation starting 10 Mar gives a
            // removal on 10 Mar. A relation starting 1 Mar, a missing relation or a missing start
            // date gives 9 Mar.
            if ((empDyn == null || HRObjectUtils.isEmpty(empDyn) || empDyn.getDate("startdate") == null)
                || !empDyn.getDate("startdate").equals(appAffair.getDate("ba_effectdate"))) {
                Date addDay = HRDateTimeUtils.addDay(appAffair.getDate("ba_effectdate"), -1L);
                appAffair.set("bb_effectdate", addDay);
            } else {
                LOG.info("effectAppRemAffairs, updateRemEffectDate appAffair startdate:{} effectdate:{}",
                    empDyn.getDate("startdate"), appAffair.getDate("ba_effectdate"));
                appAffair.set("bb_effectdate", appAffair.getDate("ba_effectdate"));
            }

        }
    }

}
