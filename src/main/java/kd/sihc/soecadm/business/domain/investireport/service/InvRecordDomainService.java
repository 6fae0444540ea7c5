/*
 * Keeps investigation record bills of entity soecadm_invrecord in step with their pre-application
 * and its democratic evaluation. stop closes the in-progress records tied to given pre-application
 * IDs. generateBill blanks every tally on a new bill and then calls initDemEval with no view.
 * initDemEval works out how the record relates to the evaluation, loads the evaluation form and
 * its evaluation, and copies in totals, participants, external evaluators and option vote counts.
 * It sets demevaloverwrite so later calls leave the data alone. When a form view is passed, it
 * also pushes setexternaleval to the model, refreshes the grids and flags a changed value in the
 * page cache.
 */
package kd.sihc.soecadm.business.domain.investireport.service;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.business.extpoint.AbstractActivityBillCommonService;
import kd.sdk.sihc.soecadm.business.internal.WorkFlowManageSupport;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.queryservice.demeval.IDemEvalPerQueryService;
import kd.sihc.soecadm.business.queryservice.demeval.IDemEvalQueryService;
import kd.sihc.soecadm.business.queryservice.demeval.impl.DemEvalPerQueryServiceImpl;
import kd.sihc.soecadm.business.queryservice.demeval.impl.DemEvalQueryServiceImpl;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.enums.activity.ActivityBillIdentifyingEnum;

/**
 * 调研记录单领域服务
 *
 */
public class InvRecordDomainService extends AbstractActivityBillCommonService {

    private static final Log LOG = LogFactory.getLog(InvRecordDomainService.class);

    /**
     * Query and workflow services are created once when the class loads and shared by every
     * instance and thread.
     */
    private static final AppRemRegQueryService APP_REM_REG_QUERY_SERVICE = ServiceFactory.getService(AppRemRegQueryService.class);
    private static final WorkFlowManageSupport WORK_FLOW_MANAGE_APPLICATION_SERVICE = ServiceFactory
            .getService(WorkFlowManageSupport.class);
    private static final IDemEvalPerQueryService PERQUERY_SERVICE = new DemEvalPerQueryServiceImpl();
    private static final IDemEvalQueryService DEMEVALQUERY_SERVICE = new DemEvalQueryServiceImpl();
    private static final Map<String, String> DEMEVAL_MAP;

    static {
        // 初始化民主评议评价结果类型对应字段标识
        Map<String, String> demEvalMap = new ConcurrentHashMap<>(4);
        // Keys must equal the stored optname text exactly; an option whose name is not a key is
        // skipped when votes are copied.
        demEvalMap.put("优秀", "demexcellent");
        demEvalMap.put("称职", "demcompetent");
        demEvalMap.put("基本称职", "dembascom");
        demEvalMap.put("不称职", "demincom");
        // Wrapped read-only, so the shared static map cannot be changed after class
        // initialisation.
        DEMEVAL_MAP = Collections.unmodifiableMap(demEvalMap);


    }

    /**
     * 终止事前申请单关联的进行中调研记录单
     * 
     * @param appremregIds 事前申请单ID集合
     */
    public void stop(List<Long> appremregIds) {
        // Works only on bills of the same entity that getEntityNumber returns.
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("soecadm_invrecord");
        QFilter idFilter = new QFilter("appremregid", "in", appremregIds);
        // Only records in status "0" are picked; records in any other status are left as they are.
        QFilter statusFilter = new QFilter("activitystatus", "=", "0");
        DynamicObject[] dynamicObjects = serviceHelper.query("id,activitystatus,modifier,modifytime",
                new QFilter[] {idFilter, statusFilter});
        for (DynamicObject dynamicObject : dynamicObjects) {
            // Each matched record is moved to status "2" and stamped with the current user and
            // time before the single batch save.
            dynamicObject.set("activitystatus", "2");
            dynamicObject.set("modifier", UserServiceHelper.getCurrentUserId());
            dynamicObject.set("modifytime", new Date());
        }
        // When no record matches, an empty array is saved and nothing changes.
        serviceHelper.save(dynamicObjects);
        LOG.info("InvRecordDomainService.stop: {}", appremregIds);
    }

    protected void generateBill(DynamicObject activityBillDyn) {
        // Clears every participant count and vote tally so a freshly generated bill starts empty;
        // initDemEval may fill some of them again.
        activityBillDyn.set("demparnum", null);
        activityBillDyn.set("invparnum", null);
        activityBillDyn.set("solparnum", null);
        activityBillDyn.set("demexcellent", null);
        activityBillDyn.set("demcompetent", null);
        activityBillDyn.set("dembascom", null);
        activityBillDyn.set("demincom", null);
        activityBillDyn.set("demabstention", null);
        activityBillDyn.set("invagree", null);
        activityBillDyn.set("invdisagree", null);
        activityBillDyn.set("invabstention", null);
        activityBillDyn.set("solagree", null);
        activityBillDyn.set("soldisagree", null);
        activityBillDyn.set("solabstention", null);
        // Defaults the external-evaluation flag to "0"; initDemEval may overwrite it when
        // evaluation results are available.
        activityBillDyn.set("setexternaleval", "0");
        // With a null view only the data object is filled; no model, grid or page cache is
        // touched.
        initDemEval(activityBillDyn, null);
    }

    /**
     * 根据民主评议结果初始化调研记录单相关字段
     * @param activityBillDyn dynamicObject 调研记录单dynamicObject
     * @param view 调研记录单View
     *
     */
    public void initDemEval(DynamicObject activityBillDyn, IFormView view) {
        if ((Boolean) activityBillDyn.get("demevaloverwrite")) {
            LOG.info("InvRecordDomainService initDemEval demevaloverwrite is true");
            return;
        }
        String activityStatus = activityBillDyn.getString("activitystatus");
        String relationType;
        if ("0".equals(activityStatus)) {
            // 查询事前申请表单内关联的流程信息
            DynamicObject[] appRemInfos = APP_REM_REG_QUERY_SERVICE.getAppRemInfos(activityBillDyn.getLong("appremregid"));
            // 根据单据标识获取事项关联类型
            relationType =
                    WORK_FLOW_MANAGE_APPLICATION_SERVICE.getActivityRelationByBillsAndIds(appRemInfos, ActivityBillIdentifyingEnum.SOECADM_INVRECORD.getId(),
                            ActivityBillIdentifyingEnum.SOECADM_DEMEVALPER.getId());
            activityBillDyn.set("relationdemeval", relationType);
        } else {
            relationType = activityBillDyn.getString("relationdemeval");
        }
        LOG.info("InvRecordDomainService initDemEval relationType:{}", relationType);
        // Only relation types "1" and "3" pull evaluation data; for any other type only
        // relationdemeval may have changed.
        if ("1".equals(relationType) || "3".equals(relationType)) {
            // demappr is set even when a later check returns because no usable evaluation form
            // exists.
            activityBillDyn.set("demappr", true);
            // 1. 获取民主评议表
            DynamicObject perByAppRemRegId = PERQUERY_SERVICE.getDemEvalPerByAppRemRegId(activityBillDyn.getLong("appremregid"));
            // A missing evaluation form, or one in status "2", ends the fill here.
            if (HRObjectUtils.isEmpty(perByAppRemRegId) || "2".equals(perByAppRemRegId.getString("activitystatus"))) {
                LOG.info("InvRecordDomainService initDemEval perByAppRemRegId is null or activitystatus is stoped");
                return;
            }
            // 2. 获取民主评议
            DynamicObject demEvalByPerId = DEMEVALQUERY_SERVICE.getDemEvalByPerId(perByAppRemRegId.getLong("id"));
            // Results are read only when the evaluation task status is "3"; in any other status
            // the tallies stay as they were.
            if (!HRObjectUtils.isEmpty(demEvalByPerId) && "3".equals(demEvalByPerId.getString("evaltaskstatus"))) {
                LOG.info("InvRecordDomainService initDemEval read demeval result");
                // Keeps the flag's value from before the fill so a change can be reported to the
                // view later.
                String isNeedExtStr = (String) activityBillDyn.get("setexternaleval");

                // 设置参数
                activityBillDyn.set("demevaloverwrite", true);
                DynamicObjectCollection dynamicObjectCollection;
                // 获取调研对象
                DynamicObject appremer = activityBillDyn.getDynamicObject("appremper");
                // 根据调研对象过滤评议结果
                dynamicObjectCollection = demEvalByPerId.getDynamicObjectCollection("evalrealentry");
                if (CollectionUtils.isNotEmpty(dynamicObjectCollection)) {
                    // Keeps only the result rows whose appremper.id equals this record's appremper
                    // id; only the first match is used below.
                    List<DynamicObject> objectList = dynamicObjectCollection.stream().filter(dyn -> dyn.getLong("appremper.id") == appremer.getLong("id")).collect(Collectors.toList());
                    if (CollectionUtils.isNotEmpty(objectList)) {
                        activityBillDyn.set("demparnum", objectList.get(0).get("totalevalnum"));
                        activityBillDyn.set("demabstention", objectList.get(0).get("waiverevalnum"));

                        // "1" takes participants from the matched row and external evaluators from
                        // outpelentry; "2" takes both from the evaluation itself; any other value
                        // skips both, but vote counts are still copied.
                        String isReal = demEvalByPerId.getString("realorcryptonym");
                        LOG.info("initDemEval isReal:{}",isReal);
                        if ("1".equals(isReal)) {
                            //实名制显示调研参与人
                            MulBasedataDynamicObjectCollection employees = (MulBasedataDynamicObjectCollection) objectList.get(0).get("employees");
                            // Each participant is copied into a new row of the same type carrying
                            // only fbasedataid; the evaluation's own rows are not reused.
                            if (employees.size() > 0) {
                                MulBasedataDynamicObjectCollection mulPersons = (MulBasedataDynamicObjectCollection) activityBillDyn.get("mulpersonfield");
                                DynamicObjectCollection participantList = new DynamicObjectCollection();
                                LOG.info("initDemEval employees size:{}", employees.size());
                                employees.forEach(participant -> {
                                    DynamicObject newParticipant = new DynamicObject(participant.getDynamicObjectType());
                                    newParticipant.set("fbasedataid", participant.get("fbasedataid"));
                                    participantList.add(newParticipant);
                                });
                                activityBillDyn.set("mulpersonfield", participantList);
                                // Logs the size of the collection read before it was replaced, not
                                // the size of the new list.
                                LOG.info("initDemEval mulPersons size:{}", mulPersons.size());
                            } else {
                                activityBillDyn.set("mulpersonfield", null);

                            }
                            //设置外部评议人信息
                            String evaluatorrealid = objectList.get(0).getString("evaluatorrealid_tag");
                            DynamicObjectCollection extEntry = activityBillDyn.getDynamicObjectCollection("extevaluatorentity");
                            // Cleared first so entries from an earlier fill do not remain beside
                            // the new ones.
                            extEntry.clear();
                            if (HRStringUtils.isNotEmpty(evaluatorrealid)) {
                                LOG.info("initDemEval evaluatorrealid:{}",evaluatorrealid);
                                DynamicObjectCollection outPelEntryList = demEvalByPerId.getDynamicObjectCollection("outpelentry");
                                for (String outEvalId : evaluatorrealid.split(",")) {
                                    // A row is added for every ID, even one that matches no
                                    // outpelentry row, so the entry count always equals the number
                                    // of IDs.
                                    DynamicObject entry = extEntry.addNew();
                                    for (DynamicObject outPel : outPelEntryList) {
                                        // Long.parseLong throws on a piece that is not a number.
                                        // The equals test matches only when the primary key is a
                                        // Long of the same value.
                                        if (outPel.getPkValue().equals(Long.parseLong(outEvalId))) {
                                            entry.set("extname", outPel.get("evaloroutname"));
                                            entry.set("exttelephone", outPel.get("evalorouttel"));
                                            entry.set("extemail", outPel.get("evaloroutemail"));
                                            entry.set("extcompany", outPel.get("evaloroutcompany"));
                                            entry.set("extadminorg", outPel.get("evaloroutadminorg"));
                                            entry.set("extposition", outPel.get("evaloroutpos"));
                                            entry.set("extjob", outPel.get("evaloroutjob"));
                                            entry.set("textfield", "1");
                                        }
                                    }
                                }
                                // "1" whenever at least one entry was added, otherwise "0".
                                String setExt = extEntry.size() > 0 ? "1" : "0";
                                if (view != null) {
                                    // The page-cache marker is written only when the flag differs
                                    // from its value before the fill.
                                    if (!HRStringUtils.equals(isNeedExtStr, setExt)) {
                                        view.getPageCache().put("changeSetExternalEval", "1");
                                    }
                                    view.getModel().setValue("setexternaleval", setExt);
                                    view.updateView("extevaluatorentity");
                                }
                                activityBillDyn.set("setexternaleval", setExt);
                            } else {
                                // No external evaluator IDs means the flag is forced to "0"; the
                                // entries were already cleared above.
                                if (view != null) {
                                    if (!HRStringUtils.equals(isNeedExtStr, "0")) {
                                        view.getPageCache().put("changeSetExternalEval", "1");
                                    }
                                    view.getModel().setValue("setexternaleval", "0");
                                }
                                activityBillDyn.set("setexternaleval", "0");
                            }
                        } else if ("2".equals(isReal)) {
                            //匿名显示民主评议的调研参与人及外部评议人
                            LOG.info("initDemEval isReal is 2");
                            // In anonymous mode participants come from the evaluation's
                            // mulpersonfield, not from the matched result row.
                            DynamicObjectCollection participantList = new DynamicObjectCollection();
                            demEvalByPerId.getDynamicObjectCollection("mulpersonfield").forEach(participant -> {
                                DynamicObject newParticipant = new DynamicObject(participant.getDynamicObjectType());
                                newParticipant.set("fbasedataid", participant.get("fbasedataid"));
                                participantList.add(newParticipant);
                            });
                            activityBillDyn.set("mulpersonfield", participantList);
                            if (view != null) {
                                view.updateView("mulpersonfield");
                                // Same change check as the named branch, but against the
                                // evaluation's own setexternaleval value.
                                if (!HRStringUtils.equals(isNeedExtStr, (String) demEvalByPerId.get("setexternaleval"))) {
                                    view.getPageCache().put("changeSetExternalEval", "1");
                                }
                                view.getModel().setValue("setexternaleval", demEvalByPerId.get("setexternaleval"));
                            }
                            activityBillDyn.set("setexternaleval", demEvalByPerId.get("setexternaleval"));
                            // External evaluator rows are copied whole from the evaluation and
                            // marked with textfield "1", as in the named branch.
                            DynamicObjectCollection extColl = demEvalByPerId.getDynamicObjectCollection("extevaluatorentity");
                            DynamicObjectCollection extEntry = activityBillDyn.getDynamicObjectCollection("extevaluatorentity");
                            extEntry.clear();
                            if (CollectionUtils.isNotEmpty(extColl)) {
                                for (DynamicObject extDyn : extColl) {
                                    DynamicObject entry = extEntry.addNew();
                                    HRDynamicObjectUtils.copy(extDyn, entry);
                                    entry.set("textfield", "1");
                                }
                                // The grid is refreshed only when rows were copied; with no source
                                // rows the cleared entries are not pushed to the view here.
                                if (view != null) {
                                    view.updateView("extevaluatorentity");
                                }
                            }
                        }
                        //带出民主评议中的优秀，称职，基本称职，不称职结果
                        String indicatorevalType = objectList.get(0).getString("indicatorevaltype");
                        DynamicObjectCollection subDyn = objectList.get(0).getDynamicObjectCollection("subperevalentity");
                        //清空优秀、称职、基本称职、不称职字段
                        activityBillDyn.set("demexcellent", null);
                        activityBillDyn.set("demcompetent", null);
                        activityBillDyn.set("dembascom", null);
                        activityBillDyn.set("demincom", null);
                        //评价方式为“10”时，评价结果设置到“优秀”、“称职”、“基本称职”、“不称职”字段
                        if ("10".equals(indicatorevalType)) {
                            if (CollectionUtils.isNotEmpty(subDyn)) {
                                for (DynamicObject demEvalResult : subDyn) {
                                    // For example, an option named 称职 with optvotes 12 sets
                                    // demcompetent to 12, while an option name not in DEMEVAL_MAP
                                    // changes nothing.
                                    String fieldKey = DEMEVAL_MAP.get(demEvalResult.getString("optname"));
                                    if (HRStringUtils.isNotEmpty(fieldKey)) {
                                        activityBillDyn.set(fieldKey, demEvalResult.get("optvotes"));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    protected boolean isMerge() {
        // Always reports true to the base service.
        return true;
    }

    @Override
    protected String getEntityNumber() {
        // The same entity number that stop queries, so both methods act on the same bills.
        return "soecadm_invrecord";
    }
}
