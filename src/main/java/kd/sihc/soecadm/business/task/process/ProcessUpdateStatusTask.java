/*
 * Clears "in process" flags on appointment bills, motion pre-stage cards and recommendation
 * pre-stage cards once the org processing records behind them have ended. Nothing happens unless
 * SOECADMServiceHelper.getIsShowExceedProcess() is true. Each handler collects the ids of bills
 * that still carry a flag, then asks queryProcessDataAndGetBillId which of those bills have
 * employees whose processing records all end no later than the start of today. It then reloads
 * those bills and sets the flags to false, either on the header or per sub-entry row through
 * setFieldIdProcess, and saves them. The four static helpers are shared across runs and each one
 * is bound to a single entity key.
 */
package kd.sihc.soecadm.business.task.process;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soecadm.business.helper.SOECADMServiceHelper;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * 流程状态更新
 */
public class ProcessUpdateStatusTask extends AbstractTask {
    private static final Log LOG = LogFactory.getLog(ProcessUpdateStatusTask.class);
    /**
     * Reads the org processing records (billkey, billid, employeeid, enddate) that decide whether
     * a person's process has ended.
     */
    private static final HRBaseServiceHelper SOECADM_ORGPROCESSING_HELPER = HRBaseServiceHelper.create("soecadm_orgprocessing");
    private static final HRBaseServiceHelper APPREMREG_SERVICE_HELPER = new HRBaseServiceHelper("soecadm_appremreg");
    private static final HRBaseServiceHelper SOECADM_MOTIONPRE_HELPER = new HRBaseServiceHelper("soecadm_motionpre");
    private static final HRBaseServiceHelper SOECADM_DEMRECPRE_HELPER = new HRBaseServiceHelper("soecadm_demrecpre");

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // When the switch is off, the run only writes the start and end log lines. When it is on,
        // the three handlers run in order and none of them depends on another's result.
        LOG.info("ProcessUpdateStatusTask start: {}", DateUtils.now());
        // 是否展示超期流程
        if (SOECADMServiceHelper.getIsShowExceedProcess()) {
            // 申请任免单据处理
            this.checkAndSetAppRemReg();
            LOG.info("ProcessUpdateStatusTask checkAndSetAppRemReg end: {}", DateUtils.now());
            // 动议会议前期处理
            this.checkAndSetMotionPre();
            LOG.info("ProcessUpdateStatusTask checkAndSetMotionPre end: {}", DateUtils.now());
            // 推荐酝酿前期处理
            this.checkAndSetDemRecPre();
        }


        LOG.info("ProcessUpdateStatusTask end: {}", DateUtils.now());
    }

    /**
     * 申请任免单据 处理
     */
    private void checkAndSetAppRemReg() {
        // Only bills whose header flag is still true are candidates.
        QFilter isProcessFilter = new QFilter("isprocess", "=", true);
        DynamicObject[] dynamicObjects = APPREMREG_SERVICE_HELPER.query("id,isprocess", new QFilter[]{isProcessFilter});
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return;
        }
        List<Long> longList = Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
        // The map holds only bills that have at least one employee whose processing has ended.
        // Bills with no matching org processing records drop out here.
        Map<Long, List<Long>> employeeIdMap = this.queryProcessDataAndGetBillId("soecadm_appremreg", longList);
        QFilter idFilter = new QFilter("id", "in", employeeIdMap.keySet());
        // The bill has a single header flag, so it is cleared for the whole bill as soon as any
        // one of its employees qualifies.
        DynamicObject[] appremRegs = APPREMREG_SERVICE_HELPER.query("id,isprocess", new QFilter[]{idFilter});
        Arrays.stream(appremRegs).forEach(appremReg -> appremReg.set("isprocess", false));
        APPREMREG_SERVICE_HELPER.update(appremRegs);
    }

    /**
     * 动议会议前期 处理
     */
    private void checkAndSetMotionPre() {
        // The motion card and the meeting card each keep their own flag on their sub-entry rows,
        // so they are queried separately.
        QFilter isProcessFilter = new QFilter("soecadm_motionpjcard.mpsubentry.isprocess", "=", true);
        QFilter mIsProcessFilter = new QFilter("soecadm_motmeetpjcard.mmeetpsubentry.misprocess", "=", true);
        DynamicObject[] motionpjCards = SOECADM_MOTIONPRE_HELPER.query(new QFilter[]{isProcessFilter});
        DynamicObject[] mMotionpjCards = SOECADM_MOTIONPRE_HELPER.query(new QFilter[]{mIsProcessFilter});
        // A set merges the two id lists, so a bill matching both filters is handled only once.
        Set<Long> longList = new HashSet<>(16);
        if (ArrayUtils.isNotEmpty(motionpjCards)) {
            Set<Long> pjList = Arrays.stream(motionpjCards).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toSet());
            longList.addAll(pjList);
        }
        if (ArrayUtils.isNotEmpty(mMotionpjCards)) {
            Set<Long> pjList = Arrays.stream(mMotionpjCards).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toSet());
            longList.addAll(pjList);
        }
        // When no card is flagged, the method returns before querying the processing table.
        if (CollectionUtils.isEmpty(longList)) {
            return;
        }

        Map<Long, List<Long>> employeeIdMap = this.queryProcessDataAndGetBillId("soecadm_motionpre", longList);
        QFilter idFilter = new QFilter("id", "in", employeeIdMap.keySet());
        // The bills are fully loaded because setFieldIdProcess walks their entry and sub-entry
        // collections.
        DynamicObject[] motionPres = SOECADM_MOTIONPRE_HELPER.loadDynamicObjectArray(new QFilter[]{idFilter});
        if (ArrayUtils.isEmpty(motionPres)) {
            return;
        }
        // Both card types on each bill are checked. Within each card, only the sub-entry rows
        // whose person is in that bill's finished list are cleared, and the other rows keep their
        // flag.
        Arrays.stream(motionPres).forEach(motionPre -> {
            this.setFieldIdProcess(motionPre, employeeIdMap, "soecadm_motionpjcard","mpsubentry",
                    "appremperson","isprocess");
            this.setFieldIdProcess(motionPre, employeeIdMap, "soecadm_motmeetpjcard","mmeetpsubentry",
                    "mappremperson","misprocess");
        });
        // The changed flags are saved in one batch update.
        SOECADM_MOTIONPRE_HELPER.update(motionPres);
    }

    /**
     * 推荐酝酿前期 处理
     */
    private void checkAndSetDemRecPre() {
        // Three cards (meeting, talk and result) each carry their own sub-entry flag field, so the
        // three filters are run one by one and their ids are merged.
        QFilter mIsProcessFilter = new QFilter("soecadm_meetrecpjcard.mrecsubentry.misprocess", "=", true);
        QFilter tIsProcessFilter = new QFilter("soecadm_talkrecpjcard.trecsubentry.tisprocess", "=", true);
        QFilter rIsProcessFilter = new QFilter("soecadm_recrescard.rrecsubentry.risprocess", "=", true);
        DynamicObject[] mCards = SOECADM_DEMRECPRE_HELPER.query(new QFilter[]{mIsProcessFilter});
        DynamicObject[] tCards = SOECADM_DEMRECPRE_HELPER.query(new QFilter[]{tIsProcessFilter});
        DynamicObject[] rCards = SOECADM_DEMRECPRE_HELPER.query(new QFilter[]{rIsProcessFilter});
        Set<Long> longList = new HashSet<>(16);
        if (ArrayUtils.isNotEmpty(mCards)) {
            Set<Long> pjList = Arrays.stream(mCards).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toSet());
            longList.addAll(pjList);
        }
        if (ArrayUtils.isNotEmpty(tCards)) {
            Set<Long> pjList = Arrays.stream(tCards).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toSet());
            longList.addAll(pjList);
        }
        if (ArrayUtils.isNotEmpty(rCards)) {
            Set<Long> pjList = Arrays.stream(rCards).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toSet());
            longList.addAll(pjList);
        }
        if (CollectionUtils.isEmpty(longList)) {
            return;
        }
        // This follows the same path as the motion pre-stage handler, but uses the recommendation
        // bill key and the three card and field names.
        Map<Long, List<Long>> employeeIdMap = this.queryProcessDataAndGetBillId("soecadm_demrecpre", longList);
        QFilter idFilter = new QFilter("id", "in", employeeIdMap.keySet());
        DynamicObject[] demRecPres = SOECADM_DEMRECPRE_HELPER.loadDynamicObjectArray(new QFilter[]{idFilter});
        if (ArrayUtils.isEmpty(demRecPres)) {
            return;
        }
        Arrays.stream(demRecPres).forEach(demRecPre -> {
            this.setFieldIdProcess(demRecPre, employeeIdMap, "soecadm_meetrecpjcard","mrecsubentry",
                    "mappremperson","misprocess");
            this.setFieldIdProcess(demRecPre, employeeIdMap, "soecadm_talkrecpjcard","trecsubentry",
                    "tappremperson","tisprocess");
            this.setFieldIdProcess(demRecPre, employeeIdMap, "soecadm_recrescard","rrecsubentry",
                    "rappremperson","risprocess");
        });
        SOECADM_DEMRECPRE_HELPER.update(demRecPres);
    }

    /**
     * 从组织过程处理表中获取单据id
     */
    private Map<Long, List<Long>> queryProcessDataAndGetBillId(String billKey, Collection<Long> billIdList) {
        // The result maps a bill id to the employee ids whose processing has ended. It stays empty
        // when no records are found.
        Map<Long, List<Long>> employeeIdMap = new HashMap<>(16);
        QFilter billkeyFilter = new QFilter("billkey", "=", billKey);
        QFilter billidFilter = new QFilter("billid", "in", billIdList);
        // Records are matched on both the bill's entity key and its id, because bill ids from
        // different entities share the same table.
        DynamicObject[] dynamicObjects = SOECADM_ORGPROCESSING_HELPER.query("id,billid,employeeid,enddate", new QFilter[]{billkeyFilter, billidFilter});
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return employeeIdMap;
        }
        // 按单据id分组
        Map<Long, List<DynamicObject>> longListMap = Arrays.stream(dynamicObjects).collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getLong("billid")));

        // 按单据分组后，再次按人进行分组
        Map<Long, Map<Long, List<DynamicObject>>> groupedMap = longListMap.entrySet().stream()
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        entry -> {
                            // The inner map groups each bill's records by employee, so that one
                            // person's several processing records are judged together.
                            Map<Long, List<DynamicObject>> subGroupedMap = entry.getValue().stream()
                                    .collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getLong("employeeid")));
                            return subGroupedMap;
                        }));

        // 分组后统计每个单据下流程结束日期均不晚于今天开始时间的人员
        employeeIdMap = groupedMap.entrySet().stream()
                .filter(entry -> {
                    // An employee counts as finished only if none of their end dates is after the
                    // start of today, and a bill is kept if at least one employee counts. Example:
                    // bill 10 has employee A with end dates yesterday and next week, and employee
                    // B with an end date two days ago. The result is {10: [B]}. An end date
                    // exactly at today's midnight counts as ended.
                    long count = entry.getValue().entrySet().stream()
                            .filter(dynEntry -> dynEntry.getValue().stream()
                                    .noneMatch(process -> process.getDate("enddate").after(DateUtils.getTodayStartDate())))
                            .map(Map.Entry::getKey).count();
                    return count > 0L;
                })
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        entry -> entry.getValue().entrySet().stream()
                                .filter(dynEntry -> dynEntry.getValue().stream()
                                        .noneMatch(process -> process.getDate("enddate").after(DateUtils.getTodayStartDate())))
                                .map(Map.Entry::getKey)
                                .collect(Collectors.toList())));
        // The same condition is checked again while the map is built, so each list holds only the
        // finished employees.
        return employeeIdMap;
    }

    /**
     * 更新流程标识为false
     */
    private void setFieldIdProcess(DynamicObject dynamicObject, Map<Long, List<Long>> employeeIdMap, String entryName,String subEntryName,String appremPersonName,String processName) {
        DynamicObjectCollection objectCollection = dynamicObject.getDynamicObjectCollection(entryName);
        objectCollection.forEach(entryCard -> {
            DynamicObjectCollection entryObjects = entryCard.getDynamicObjectCollection(subEntryName);
            entryObjects.forEach(entry -> {
                // The map lookup never returns null here, because the caller loaded only bills
                // whose ids are keys of the map. The row's person is matched through its
                // "employee.id" against that bill's finished list.
                if (employeeIdMap.get(dynamicObject.getLong("id")).contains(entry.getLong(appremPersonName + ".employee.id"))) {
                    entry.set(processName, false);
                }
            });
        });
    }
}
