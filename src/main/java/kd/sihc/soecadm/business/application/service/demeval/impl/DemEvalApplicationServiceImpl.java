/*
 * Runs the democratic evaluation bill's actions from form views: complete, delete, open or resume
 * its evaluation task, save, adjust the end date or evaluation relations, terminate, and read task
 * results back. Most actions follow the same order. The handle domain service acts on the
 * evaluation task first, and the action stops with a notification if its ResponseDTO reports
 * failure. Then the bill is updated through the domain service, and the linked participant records
 * are relinked or unlinked through the per domain service via activitystatus, demevalid and
 * demevalno. Last, the current, parent and list views are refreshed, with listPageRefresh locating
 * the list page.
 */
package kd.sihc.soecadm.business.application.service.demeval.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.business.application.service.activity.ActivityBillApplicationService;
import kd.sihc.soecadm.business.application.service.demeval.IDemEvalApplicationService;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalDomainService;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalHandleDomainService;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalPerDomainService;
import kd.sihc.soecadm.business.domain.demeval.impl.DemEvalDomainServiceImpl;
import kd.sihc.soecadm.business.domain.demeval.impl.DemEvalHandleDomainServiceImpl;
import kd.sihc.soecadm.business.domain.demeval.impl.DemEvalPerDomainServiceImpl;
import kd.sihc.soecadm.business.queryservice.demeval.IDemEvalPerQueryService;
import kd.sihc.soecadm.business.queryservice.demeval.impl.DemEvalPerQueryServiceImpl;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>实现民主测评活动业务场景功能</p>
 */
public class DemEvalApplicationServiceImpl implements IDemEvalApplicationService {
    private static final Log LOG = LogFactory.getLog(DemEvalApplicationServiceImpl.class);
    /**
     * Domain and query services are built once in static fields and shared by every instance of
     * this class; the activity bill service is taken from ServiceFactory instead of being
     * constructed.
     */
    private static final IDemEvalDomainService demEvalDomainService = new DemEvalDomainServiceImpl();
    private static final IDemEvalPerDomainService demEvalPerDomainService = new DemEvalPerDomainServiceImpl();
    private static final IDemEvalHandleDomainService demEvalHandleDomainService = new DemEvalHandleDomainServiceImpl();
    private static final ActivityBillApplicationService activityBillCommonService =
            ServiceFactory.getService(ActivityBillApplicationService.class);
    private static final IDemEvalPerQueryService demEvalPerQueryService = new DemEvalPerQueryServiceImpl();

    /**
     * Sets each bill's evaltaskstatus to "3" and adjusts its participants in memory, but nothing
     * is written until compEvalTask succeeds. On failure only a tip is shown and the in-memory
     * changes are not saved here. Evaluation results are written back to every bill in the list.
     */
    @Override
    public void compDemEval(List<DynamicObject> demEvalList, IFormView view) {
        // 完成民主测评
        List<Long> demEvalIdList = demEvalList.stream().map(demEval -> {
            // The status is set as a side effect inside the id mapping, so every bill is marked
            // even though only ids are collected.
            demEval.set("evaltaskstatus", "3");
            return demEval.getLong("id");
        }).collect(Collectors.toList());
        // 排除状态为“2”的活动人员，状态为“3”的活动人员改为“1”
        List<DynamicObject> demEvalPerList = demEvalPerDomainService.selectDemEvalPerByDemEvalIdList(demEvalIdList);
        // Participants in status "2" are dropped entirely, so they are neither saved nor passed to
        // batchThroughTask below.
        List<DynamicObject> notStopDemEvalPer = demEvalPerList.stream().filter(
                demEvalPer -> !"2".equals(demEvalPer.getString("activitystatus"))).collect(
                Collectors.toList());
        notStopDemEvalPer.forEach(demEvalPer -> {
            // For example, participant statuses [3, 2, 0] become [1, 0]: the "2" is filtered out,
            // the "3" is rewritten and the "0" is kept.
            if ("3".equals(demEvalPer.getString("activitystatus"))) {
                demEvalPer.set("activitystatus", "1");
            }
        });

        // 完成测评处理
        ResponseDTO<Long> compResDTO = demEvalHandleDomainService.compEvalTask(demEvalList);
        if (!compResDTO.getSuccess()) {
            view.showTipNotification(compResDTO.getMessage());
            return;
        }
        // 回写测评结果数据
        demEvalList.forEach(this::getAndSetEvalTaskResult);
        // 更新民主测评单操作状态为完成
        demEvalDomainService.updateDemEval(demEvalList);
        // 更新活动人员操作状态
        demEvalPerDomainService.updateDemEvalPer(notStopDemEvalPer);
        // 实现事件结束流程
        activityBillCommonService.batchThroughTask(notStopDemEvalPer.toArray(new DynamicObject[] {}));

        view.showSuccessNotification(ResManager.loadKDString("完成民主测评。", "DemEvalApplicationServiceImpl_3",
                "sihc-soecadm-business", new Object[] {}));
        view.invokeOperation("refresh");
        // When this view is itself the tracking list, it serves as its own evalTaskView for
        // locating the list page.
        if ("soecadm_evaltracklist".equals(view.getEntityId())) {
            listPageRefresh(view, view);
        }
    }

    /**
     * Unlinks every participant of the given bills by zeroing demevalid and blanking demevalno.
     * Status "3" is reverted to "0" and other statuses stay as they are. The evaluation task is
     * deleted before the participant records are updated.
     */
    @Override
    public void delDemEval(List<DynamicObject> demEvalList) {
        // 清除活动人员与民主测评的关联
        List<Long> idList = demEvalList.stream().map(demEval -> demEval.getLong("id")).collect(Collectors.toList());
        List<DynamicObject> demEvalPerList = demEvalPerDomainService.selectDemEvalPerByDemEvalIdList(idList);
        demEvalPerList.forEach(demEvalPer -> {
            demEvalPer.set("demevalid", 0L);
            demEvalPer.set("demevalno", "");
            if ("3".equals(demEvalPer.getString("activitystatus"))) {
                demEvalPer.set("activitystatus", "0");
            }
        });

        // 删除测评
        demEvalHandleDomainService.delEvalTask(demEvalList);
        // Participant updates happen after delEvalTask and regardless of its outcome, since its
        // return value is not inspected.
        demEvalPerDomainService.updateDemEvalPer(demEvalPerList);
    }

    /**
     * Opens soecadm_evaltracklist in a new main tab, passing the bill's evaltask id as the
     * "taskid" custom parameter. It returns the child view looked up by the page id that showForm
     * assigned to the parameter.
     */
    @Override
    public IFormView showEvalTaskFormHandle(DynamicObject demEval, IFormView view) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("soecadm_evaltracklist");
        formShowParameter.setCustomParam("taskid", demEval.getLong("evaltask.id"));
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        String caption = ResManager.loadKDString("民主测评-%s", "DemEvalBillList_1", "sihc-soecadm-formplugin",
                new Object[] {demEval.getString("billno")});
        formShowParameter.setCaption(caption);

        view.showForm(formShowParameter);
        return view.getView(formShowParameter.getPageId());
    }

    /**
     * Checks permission first, then either shows a read-only preview or rebuilds the task. The
     * rebuild applies only when evaltaskstatus is "1": the existing task is deleted, a new
     * real-name or anonymous one is generated, the bill is saved with it, and the task is shown in
     * a slide panel.
     */
    @Override
    public void viewDemEval(DynamicObject demEval, IFormView view) {
        OperationResult operationResult;
        // A bill opened in ADDNEW status is checked with perm_add; any other status is checked
        // with perm_update.
        if (OperationStatus.ADDNEW.equals(view.getFormShowParameter().getStatus())) {
            operationResult = view.invokeOperation("perm_add");
        } else {
            operationResult = view.invokeOperation("perm_update");
        }
        // A null operation result is treated as permitted; only a non-null failed result stops the
        // method.
        if (Objects.nonNull(operationResult) && !operationResult.isSuccess()) {
            return;
        }
        String realAnon = demEval.getString("realorcryptonym");
        // 判断流程状态是否执行中，不是执行中则为查看
        if (!"1".equals(demEval.getString("evaltaskstatus"))) {
            // Any status other than "1" opens the preview in view mode and skips regeneration
            // entirely.
            showEvalTaskShowViewHandle(demEval, view);
            return;
        }
        // 先执行删除测评
        demEvalHandleDomainService.delEvalTask(Collections.singletonList(demEval));
        // 重新生成测评任务
        ResponseDTO<DynamicObject> initResDTO;
        // Only realorcryptonym "1" takes the real-name path; every other value, including null,
        // builds an anonymous task.
        if ("1".equals(realAnon)) {
            // 实名和匿名生成不一样的module对象
            initResDTO = demEvalHandleDomainService.initRealEvalTask(demEval);
        } else {
            initResDTO = demEvalHandleDomainService.initAnonEvalTask(demEval);
        }
        if (!initResDTO.getSuccess()) {
            if (StringUtils.isNotEmpty(initResDTO.getMessage())) {
                view.showTipNotification(initResDTO.getMessage());
            }
            return;
        }
        // The new task is stored on the bill before saving, so the save and the later slide
        // display both read the regenerated task and its content entries.
        demEval.set("evaltask", initResDTO.getResult());
        view.invokeOperation("save");
        // After the form's own save operation, participant links are refreshed from the bill's
        // current evalrealentry rows.
        saveDemEval(demEval, view);
        // 侧滑显示测评任务
        showEvalTaskSlideHandle(demEval, view);
    }

    /**
     * Reconciles participants with the bill's evalrealentry rows. Every referenced participant is
     * set to "3" and linked to this bill's id and billno. Participants still linked to the bill
     * but no longer referenced are reset to "0" and unlinked. Both groups are saved in one update,
     * then the view and its parent are refreshed.
     */
    @Override
    public void saveDemEval(DynamicObject demEval, IFormView view) {
        // 更新民主测评
        // 测评对象对应的活动人员更改测评状态为“3-执行中”，移出范围的人员更改状态为“0-未执行”
        DynamicObjectCollection evalEntryList = demEval.getDynamicObjectCollection("evalrealentry");
        List<Long> demEvalPerIdList =
                evalEntryList.stream().map(evalEntry -> evalEntry.getLong("demevalper")).collect(Collectors.toList());
        // 范围人员,修改状态为执行中
        List<DynamicObject> demEvalPerList = demEvalPerDomainService.selectDemEvalPerByIdList(demEvalPerIdList);
        demEvalPerList.forEach(demEvalPer -> {
            demEvalPer.set("activitystatus", "3");
            demEvalPer.set("demevalid", demEval.getLong("id"));
            demEvalPer.set("demevalno", demEval.getString("billno"));
        });
        // 非范围人员，修改状态为未执行
        List<DynamicObject> selDemEvalPerList =
                demEvalPerDomainService.selectDemEvalPerByDemEvalIdList(Collections.singletonList(demEval.getLong("id")));
        // Example: entry rows reference A and B, and A and C were previously linked. A and B get
        // status "3" above, while only C passes this filter and is reset to "0".
        List<DynamicObject> pendingDemEvalPerList = selDemEvalPerList.stream()
            .filter(selDemEvalPer -> !demEvalPerIdList.contains(selDemEvalPer.getLong("id")))
            .map(selDemEvalPer -> {
                selDemEvalPer.set("activitystatus", "0");
                selDemEvalPer.set("demevalid", 0L);
                selDemEvalPer.set("demevalno", "");
                return selDemEvalPer;
            }).collect(Collectors.toList());
        demEvalPerList.addAll(pendingDemEvalPerList);
        // The combined list may contain the same record twice, because A above is also loaded
        // again here. The reset filter leaves it unchanged, though.
        demEvalPerDomainService.updateDemEvalPer(demEvalPerList);

        // 刷新界面保存成功
        view.invokeOperation("refresh");
        view.showSuccessNotification(ResManager.loadKDString("保存成功。", "DemEvalApplicationServiceImpl_5", "sihc-soecadm-business",
                new Object[] {}));
        // The parent is refreshed and the action is pushed to it only when this view was opened
        // from another form.
        if (Objects.nonNull(view.getParentView())) {
            view.getParentView().invokeOperation("refresh");
            view.sendFormAction(view.getParentView());
        }
    }

    /**
     * Reads the new end date from the model's newplanenddate field and sets it on the bill before
     * calling adjPlanEndDate, so the handle service sees the new date. If that call fails, the
     * bill keeps the new date in memory but this method does not save it.
     */
    @Override
    public void adjEndDate(DynamicObject demEval, IFormView view) {
        // 赋值新的测评结束日期到民主测评表
        Date newPlanEndDate = (Date)view.getModel().getValue("newplanenddate");
        demEval.set("planenddate", newPlanEndDate);

        // 调整测评流程结束日期
        ResponseDTO<Long> resDTO = demEvalHandleDomainService.adjPlanEndDate(demEval);
        if (!resDTO.getSuccess()) {
            if (StringUtils.isNotEmpty(resDTO.getMessage())) {
                view.showTipNotification(resDTO.getMessage());
            }
            return;
        }

        // 更新民主测评数据
        demEvalDomainService.updateDemEval(Collections.singletonList(demEval));
        // 关闭调整弹框，刷新父界面数据
        if (Objects.nonNull(view.getParentView())) {
            view.getParentView().invokeOperation("refresh");
            view.getParentView().showSuccessNotification(ResManager.loadKDString("调整结束日期成功。", "DemEvalApplicationServiceImpl_2",
                    "sihc-soecadm-business", new Object[] {}));
            view.sendFormAction(view.getParentView());
            // The parent is passed as evalTaskView, so the list page is located from the parent's
            // page cache or the parent's own parent.
            listPageRefresh(view, view.getParentView());

            // The dialog closes only when it has a parent view; without one it stays open after
            // the update.
            view.close();
        }
    }

    /**
     * Adjusts evaluation relations through the handle service and shows an error notification on
     * failure. Otherwise it saves the bill and reconciles participants through saveDemEval. That
     * call also refreshes the dialog and shows its own save notification before the parent gets
     * the success notice.
     */
    @Override
    public void adjEvalRlt(DynamicObject demEval, IFormView view) {
        // 调整评价关系
        ResponseDTO<Long> resDTO = demEvalHandleDomainService.adjEvalRelation(demEval);
        if (!resDTO.getSuccess()) {
            view.showErrorNotification(resDTO.getMessage());
            return;
        }
        //更新民主测评对象
        demEvalDomainService.updateDemEval(Collections.singletonList(demEval));
        //更新相关活动人员状态
        saveDemEval(demEval, view);

        // 关闭调整弹框，刷新父界面数据
        if (Objects.nonNull(view.getParentView())) {
            view.getParentView().invokeOperation("refresh");
            view.getParentView().showSuccessNotification(ResManager.loadKDString("调整评价关系成功。", "DemEvalApplicationServiceImpl_0",
                "sihc-soecadm-business", new Object[] {}));
            view.sendFormAction(view.getParentView());
            listPageRefresh(view, view.getParentView());

            view.close();
        }
    }

    /**
     * Applies anonymous-evaluation relation changes. The two map lists identify participants to
     * add and remove, and the two collections give the new internal and external evaluator scope.
     * Participants, entry rows, name summary and scope are all rebuilt, then saved within one
     * transaction.
     */
    @Override
    public void anonAdjEvalRlt(IFormView view, DynamicObject demEval, List<Map<String, Object>> addAdjustEval,
        List<Map<String, Object>> delAdjustEval, DynamicObjectCollection evalScopeEmp, DynamicObjectCollection evalScopeOuter) {
        // An empty bill ends the method before any transaction is opened.
        if (HRObjectUtils.isEmpty(demEval)) {
            return;
        }
        // 开启事务
        TXHandle txHandle = TX.required();
        // The participant save and the bill save below share the transaction handle opened above.
        // The catch marks it for rollback and the finally always closes it, so the two saves
        // succeed or roll back together.
        try {
            // 1、获取要新增和删除的民主测评人员
            List<DynamicObject> addDemEvalPers = getDemEvalPerWithAdjustEval(addAdjustEval, false);
            List<DynamicObject> delDemEvalPers = getDemEvalPerWithAdjustEval(delAdjustEval, false);
            // 2、更改民主测评人员的状态并保存
            updateDemEvalPerAndSave(addDemEvalPers, delDemEvalPers, demEval);
            // 3、更改民主测评评价关系数据并保存。
            // 先根据要删除的人员去更新评价对象集合，后续根据更新后的评价对象集合去重新赋值评价关系
            List<Long> delDemEvalIds = delDemEvalPers.stream().map(delDemEval -> delDemEval.getLong("id"))
                .collect(Collectors.toList());
            DynamicObjectCollection evalEntryList = demEval.getDynamicObjectCollection("evalrealentry");
            // Entry rows are matched to removed participants by the demevalper id, so rows are
            // deleted before the added participants are appended.
            evalEntryList.removeIf(evalEntry -> delDemEvalIds.contains(evalEntry.getLong("demevalper")));
            // 初始化民主测评评价关系集合
            addDemEvalPers.forEach(demevalper -> {
                // Each added participant gets a new entry row carrying its id, applicant and
                // position name.
                DynamicObject addNew = evalEntryList.addNew();
                addNew.set("demevalper", demevalper.get("id"));
                addNew.set("appremper", demevalper.get("appremper"));
                addNew.set("apositionname", demevalper.get("apositionname"));
                // 获取民主测评岗位员工关联
                Long empposorgrelId = demEvalPerQueryService.getEmpposorgrelIdByAppRemPer(demevalper.getDynamicObject("appremper"));
                // The post/employee relation id is looked up once per added participant, so each
                // addition costs one query.
                addNew.set("empposorgrelid", empposorgrelId);
            });
            // 4、重新赋值评价对象名称,用“，”分隔
            String perStr = evalEntryList.stream().map(evalEntry -> evalEntry.getString("appremper.name")).collect(Collectors.joining(","));
            // Names are rebuilt from all remaining rows in order; for example, rows named X and Y
            // give "X,Y".
            demEval.set("allpersonnames", perStr);
            // 5、重新赋值匿名测评的评价范围，包含业务用户集合/外部评价对象集合两个字段，再保存
            setAnonEvalScope(demEval, evalScopeEmp, evalScopeOuter);
            // The bill is saved only after scope and summary fields are set, so a single update
            // carries every change.
            demEvalDomainService.updateDemEval(Collections.singletonList(demEval));
        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.error("anonAdjEvalRlt fail error", ex);
            throw ex;
        } finally {
            txHandle.close();
        }
    }

    /**
     * Splits the adjustment maps into internal entries (evalObjType "1", read via empposorgrelId)
     * and external entries (evalObjType "2", read via outEvalObjId). Entries of any other type are
     * ignored. Both id lists are then passed to one query along with isNeedStopped.
     */
    @Override
    public List<DynamicObject> getDemEvalPerWithAdjustEval(List<Map<String, Object>> adjustEval, boolean isNeedStopped) {
        List<Long> adjustEmpposorgrelIds = getInnerEmpposorgrelIds(adjustEval);
        List<Long> adjustAppRemPerIds = getOuterAppRemPerIds(adjustEval);
        return demEvalPerQueryService.getDemEvalPerByEmpposorgrelAndAppRemPerIds(adjustEmpposorgrelIds, adjustAppRemPerIds, isNeedStopped);
    }

    /**
     * Added participants are set to "3" and linked to the bill; removed ones are set to "0" and
     * unlinked. A record present in both lists ends with the removal values because removals are
     * applied second. The update is called even when both lists are empty.
     */
    private void updateDemEvalPerAndSave(List<DynamicObject> addDemEvalPers, List<DynamicObject> delDemEvalPers, DynamicObject demEval) {
        List<DynamicObject> updateDemEvalPers = new ArrayList<>(10);
        if (CollectionUtils.isNotEmpty(addDemEvalPers)) {
            addDemEvalPers.forEach(addDemEvalPer -> {
                addDemEvalPer.set("activitystatus", "3");
                addDemEvalPer.set("demevalid", demEval.getLong("id"));
                addDemEvalPer.set("demevalno", demEval.getString("billno"));
            });
            updateDemEvalPers.addAll(addDemEvalPers);
        }

        if (CollectionUtils.isNotEmpty(delDemEvalPers)) {
            delDemEvalPers.forEach(delDemEvalPer -> {
                delDemEvalPer.set("activitystatus", "0");
                delDemEvalPer.set("demevalid", 0L);
                delDemEvalPer.set("demevalno", "");
            });
            updateDemEvalPers.addAll(delDemEvalPers);
        }
        demEvalPerDomainService.updateDemEvalPer(updateDemEvalPers);
    }

    /**
     * 设置匿名测评的评价范围（人员范围和外部评价对象范围）
     */
    private void setAnonEvalScope(DynamicObject demEval, DynamicObjectCollection evalScopeEmp, DynamicObjectCollection evalScopeOuter) {
        // 设置人员范围
        DynamicObjectCollection participantList = new DynamicObjectCollection();
        // Only fbasedataid is copied into fresh objects of the same type, and the resulting
        // collection replaces mulpersonfield as a whole.
        evalScopeEmp.forEach(participant -> {
            DynamicObject newParticipant = new DynamicObject(participant.getDynamicObjectType());
            newParticipant.set("fbasedataid", participant.get("fbasedataid"));
            participantList.add(newParticipant);
        });
        demEval.set("mulpersonfield", participantList);
        // 设置外部评价对象范围
        DynamicObjectCollection extEntry = demEval.getDynamicObjectCollection("extevaluatorentity");
        // External evaluator rows are cleared and rebuilt from scratch, so rows absent from
        // evalScopeOuter disappear.
        extEntry.clear();
        for (DynamicObject extDyn : evalScopeOuter) {
            DynamicObject entry = extEntry.addNew();
            // A generic copy runs first; the ext* fields are then overwritten from the matching
            // *anon fields of the source row.
            HRDynamicObjectUtils.copy(extDyn, entry);
            entry.set("extname", extDyn.get("evaloroutnameanon"));
            entry.set("exttelephone", extDyn.get("evalorouttelanon"));
            entry.set("extemail", extDyn.get("evaloroutemailanon"));
            entry.set("extcompany", extDyn.get("evaloroutcompanyanon"));
            entry.set("extadminorg", extDyn.get("evaloroutadminorganon"));
            entry.set("extposition", extDyn.get("evaloroutposanon"));
            entry.set("extjob", extDyn.get("evaloroutjobanon"));
            entry.set("textfield", "1");
        }
        // Example: 3 internal and 2 external evaluators set evaluatornummax to 5. When both are
        // empty, the existing value is left untouched.
        if (evalScopeEmp.size() + evalScopeOuter.size() > 0) {
            demEval.set("evaluatornummax", evalScopeEmp.size() + evalScopeOuter.size());
        }
        // setexternaleval becomes "1" whenever at least one external evaluator exists, otherwise
        // "0".
        demEval.set("setexternaleval", evalScopeOuter.size() > 0 ? "1" : "0");
    }

    /**
     * The raw List cast skips element type checks, so whatever the maps hold under empposorgrelId
     * is passed on as is.
     */
    private List<Long> getInnerEmpposorgrelIds(List<Map<String, Object>> addAdjustEval) {
        if (CollectionUtils.isNotEmpty(addAdjustEval)) {
            return (List) addAdjustEval.stream().filter(addEval -> "1".equals(addEval.get("evalObjType")))
                .map(addEval -> addEval.get("empposorgrelId"))
                    .collect(Collectors.toList());
        }
        // Null or empty input yields an empty list rather than null, so callers can stream the
        // result directly.
        return new ArrayList<>(0);
    }

    private List<Long> getOuterAppRemPerIds(List<Map<String, Object>> addAdjustEval) {
        if (CollectionUtils.isNotEmpty(addAdjustEval)) {
            return (List) addAdjustEval.stream().filter(addEval -> "2".equals(addEval.get("evalObjType")))
                    .map(addEval -> addEval.get("outEvalObjId"))
                    .collect(Collectors.toList());
        }
        return new ArrayList<>(0);
    }

    /**
     * Sets evaltaskstatus to "4", terminationdate to now and terminationexplain from the model's
     * terminatersn field, then terminates the task. If that fails, a tip is shown and nothing is
     * saved. Otherwise the bill and its participants are updated in one transaction, and the
     * parent and list views are refreshed.
     */
    @Override
    public void terDemEval(DynamicObject demEval, IFormView view) {
        demEval.set("evaltaskstatus", "4");
        demEval.set("terminationdate", new Date());
        demEval.set("terminationexplain", view.getModel().getValue("terminatersn"));

        // 终止测评任务
        ResponseDTO<Long> resDTO = demEvalHandleDomainService.terEvalTask(demEval);
        if (!resDTO.getSuccess()) {
            view.showTipNotification(resDTO.getMessage());
            return;
        }
        // 更新民主测评和人员信息
        try (TXHandle txHandle = TX.required()) {
            // try-with-resources closes the handle, and the inner catch marks rollback and
            // rethrows. A failure therefore skips the notification and dialog close that follow.
            try {
                //更新民主测评对象
                demEvalDomainService.updateDemEval(Collections.singletonList(demEval));
                //更新相关活动人员状态
                List<DynamicObject> demEvalPerList =
                    demEvalPerDomainService.selectDemEvalPerByDemEvalIdList(Collections.singletonList(demEval.getLong("id")));
                // Only participants in status "3" are reset to "0"; other statuses are saved
                // unchanged.
                demEvalPerList.forEach(demEvalPer -> {
                    if ("3".equals(demEvalPer.getString("activitystatus"))) {
                        demEvalPer.set("activitystatus", "0");
                    }
                });
                demEvalPerDomainService.updateDemEvalPer(demEvalPerList);
            } catch (Exception e) {
                txHandle.markRollback();
                LOG.error("DemEvalApplicationServiceImpl.terDemEval fail error", e);
                throw e;
            }
        }

        // 更新页面提示“终止民主测评成功”
        if (Objects.nonNull(view.getParentView())) {
            view.getParentView().invokeOperation("refresh");
            view.getParentView().showSuccessNotification(ResManager.loadKDString("终止民主测评成功。", "DemEvalApplicationServiceImpl_1",
                "sihc-soecadm-business", new Object[] {}));
            view.sendFormAction(view.getParentView());
            listPageRefresh(view, view.getParentView());

            view.close();
        }
    }

    /**
     * Finds the list page through the listPageId stored in evalTaskView's page cache and resolves
     * it through view. Without that entry it falls back to evalTaskView's parent. In either case
     * the list is refreshed and the action is pushed from view; if no list view is found, nothing
     * happens.
     */
    @Override
    public void listPageRefresh(IFormView view, IFormView evalTaskView) {
        String listPageId = evalTaskView.getPageCache().get("listPageId");
        if (StringUtils.isEmpty(listPageId)) {
            IFormView listView = evalTaskView.getParentView();
            if (Objects.nonNull(listView)) {
                listView.invokeOperation("refresh");
                view.sendFormAction(listView);
            }
        } else {
            IFormView listView = view.getView(listPageId);
            if (Objects.nonNull(listView)) {
                listView.invokeOperation("refresh");
                view.sendFormAction(listView);
            }
        }
    }

    /**
     * Each name returned by the handle service is wrapped in Chinese quotation marks, so X becomes
     * “X”. A null or empty result is returned unchanged.
     */
    @Override
    public ResponseDTO<List<String>> getIncompleteEvaluator(DynamicObject demEval, IFormView view) {
        ResponseDTO<List<String>> resDTO = demEvalHandleDomainService.getIncompleteEvaluator(demEval);
        List<String> msgList = resDTO.getResult();
        if (CollectionUtils.isNotEmpty(msgList)) {
            List<String> newMsgList = msgList.stream().map(errorMsg -> "“".concat(errorMsg).concat("”")).collect(Collectors.toList());
            resDTO.setResult(newMsgList);
        }
        return resDTO;
    }

    /**
     * Reads results for the first content entry of the bill's evaluation task. If the result map
     * is non-empty, it returns a new DTO wrapping true only when every row's totalevalnum equals
     * its completeevalnum. Objects.equals requires equal types as well; for example 5 and 5 gives
     * true, 5 and 4 gives false. An empty map returns the original result DTO.
     */
    @Override
    public ResponseDTO<?> getAnonIncompleteEvaluator(DynamicObject demEval, IFormView view) {
        DynamicObject evalTask = demEval.getDynamicObject("evaltask");
        DynamicObjectCollection contentEntryList = evalTask.getDynamicObjectCollection("contententryentity");
        // 获取测评任务结果
        ResponseDTO<Map<Long, List<Map<String, Object>>>> resDTO = demEvalHandleDomainService.getEvalTaskResult(
            demEval.getLong("evaltask.id"));
        Map<Long, List<Map<String, Object>>> resMap = resDTO.getResult();
        if (MapUtils.isNotEmpty(resMap)) {
            List<Map<String, Object>> resList = resMap.get(contentEntryList.get(0).getLong("id"));
            // 判断所有测评人员是否都已完成测评
            boolean allEvaluated = resList.stream()
                .allMatch(res -> Objects.equals(res.get("totalevalnum"), res.get("completeevalnum")));
            return new ResponseDTO<>(allEvaluated);
        }
        return resDTO;
    }

    /**
     * 以侧滑方式显示测评任务
     *
     * @param demEval 民主测评单
     * @param view 民主测评单页面
     */
    private void showEvalTaskSlideHandle(DynamicObject demEval, IFormView view) {
        // Only the first content entry of the task is used, so the task must have at least one.
        DynamicObjectCollection contentEntryList = demEval.getDynamicObject("evaltask")
            .getDynamicObjectCollection("contententryentity");
        // Both cache keys end with the global session id, so concurrent sessions keep separate
        // task and content entry ids in the soecadm_evaltaskview cache.
        IAppCache iAppCache = AppCache.get("soecadm_evaltaskview");
        iAppCache.put("evalTaskId".concat(RequestContext.get().getGlobalSessionId()),
                demEval.getLong("evaltask.id"));
        iAppCache.put("contententryentityid".concat(RequestContext.get().getGlobalSessionId()),
            contentEntryList.get(0).getLong("id"));
        // Two client actions are queued: one registers soecadm_evaltaskview as the slide form
        // docked right at offset 0, and the next sends showSlideBill for it with show set to
        // "false".
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        Map<String, Object> setMap = new HashMap<>(3);
        setMap.put("dc", "right");
        setMap.put("formId", "soecadm_evaltaskview");
        setMap.put("offset", 0);
        proxy.addAction("setSlideBillFormId", setMap);

        Map<String, Object> showMap = new HashMap<>(3);
        showMap.put("formId", "soecadm_evaltaskview");
        showMap.put("show", "false");
        proxy.addAction("showSlideBill", showMap);
    }

    /**
     * 以查看状态在新页签打开测评任务预览页面
     *
     * @param demEval 民主测评单
     * @param view 民主测评单页面
     */
    private void showEvalTaskShowViewHandle(DynamicObject demEval, IFormView view) {
        // Opens soeem_evaltaskpreview in a new main tab in VIEW status, passing the task id and
        // the first content entry id as custom parameters.
        FormShowParameter formShowParameter = new FormShowParameter();
        DynamicObjectCollection contentEntryList = demEval.getDynamicObject("evaltask")
            .getDynamicObjectCollection("contententryentity");
        formShowParameter.setFormId("soeem_evaltaskpreview");
        formShowParameter.setCustomParam("evalTaskId", demEval.getLong("evaltask.id"));
        formShowParameter.setCustomParam("contententryentityid", contentEntryList.get(0)
            .getLong("id"));
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setStatus(OperationStatus.VIEW);
        view.showForm(formShowParameter);
    }

    /**
     * Copies per-person counts, score, scoring type and option rows from the task results into
     * matching evalrealentry rows. It does nothing when the bill or its task is missing, when the
     * result call fails or returns null, or when there are no entry rows.
     */
    @Override
    public void getAndSetEvalTaskResult(DynamicObject demEval) {
        // 测评任务回写方式：从测评结果中读取测评任务完成情况，回写到民主测评评价对象的原生单据体中
        if (HRObjectUtils.isEmpty(demEval) || demEval.get("evaltask") == null) {
            return;
        }
        // 获取测评任务结果
        ResponseDTO<Map<Long, List<Map<String, Object>>>> evalTaskResult =
            demEvalHandleDomainService.getEvalTaskResult(demEval.getLong("evaltask.id"));
        // 赋值民主测评数据
        if (evalTaskResult.getSuccess() && evalTaskResult.getResult() != null) {
            DynamicObjectCollection evalRealEntry = demEval.getDynamicObjectCollection("evalrealentry");
            if (CollectionUtils.isEmpty(evalRealEntry)) {
                return;
            }
            Map<Long, List<Map<String, Object>>> resultMap = evalTaskResult.getResult();
            // Map keys are not used, so result rows from every content entry are matched against
            // the same entry rows.
            resultMap.forEach((key, value) -> {
                // 获取结果集合
                value.forEach(perItem -> {
                    // 遍历测评对象集合，通过人员编号或手机是否一致去判断是否为同一个人，如果为同一个人则进行评价数据填充
                    for (DynamicObject evalEntry : evalRealEntry) {
                        DynamicObject appRemPer = evalEntry.getDynamicObject("appremper");
                        String type = appRemPer.getString("type");
                        String personNumber = appRemPer.getString("employee.empnumber");
                        String telephone = appRemPer.getString("telephone");
                        // 参与人员编号 / 手机
                        String perNumber = (String) perItem.get("pernumber");
                        String perTelephone = (String) perItem.get("telephone");
                        // Type "0" matches on employee number and type "1" on telephone. For
                        // example, a type "1" row with telephone T takes every result item whose
                        // telephone is T; rows of any other type never match.
                        if (("0".equals(type) && HRStringUtils.equals(personNumber, perNumber))
                            || ("1".equals(type) && HRStringUtils.equals(telephone, perTelephone))) {
                            evalEntry.set("totalevalnum", perItem.get("totalevalnum"));
                            evalEntry.set("waiverevalnum", perItem.get("waiverevalnum"));
                            evalEntry.set("totalscore", perItem.get("totalscore"));
                            // 个人项评分方式
                            evalEntry.set("indicatorevaltype", perItem.get("indicatorevaltype"));
                            // 赋值评价结果集合
                            if (perItem.get("totaleval")!= null
                                    && CollectionUtils.isNotEmpty((List)perItem.get("totaleval"))) {
                                // Option rows are appended to subperevalentity without clearing
                                // existing rows first.
                                DynamicObjectCollection subPerevalEntity =
                                    evalEntry.getDynamicObjectCollection("subperevalentity");
                                ((List)perItem.get("totaleval")).forEach((Consumer<Map>) evalItem -> {
                                    DynamicObject entry = subPerevalEntity.addNew();
                                    entry.set("optname", evalItem.get("optname"));
                                    entry.set("optsindicaseq", evalItem.get("optsindicaseq"));
                                    entry.set("optvotes", evalItem.get("optvotes"));
                                    entry.set("optratio", evalItem.get("optratio"));
                                });
                            }
                        }
                    }
                });
            });
        }
    }

    /**
     * <p> 获取页面缓存中的调整评价关系信息记录 </p>
     *
     * @param view IFormView
     * @param cacheKey 页面缓存键
     * @return List<Map < String, Object>>
     */
    @Override
    public List<Map<String, Object>> getCacheAdjustEvalInfo(IFormView view, String cacheKey) {
        // Returns an empty list for a null view or empty key. Otherwise it parses the page-cache
        // JSON as a map from Long to List and returns the first value's list, or the empty list
        // when the map is empty. A parse IOException is rethrown unchecked.
        List<Map<String, Object>> adjustEvalList = new ArrayList<>(1);
        if (HRObjectUtils.isEmpty(view) || StringUtils.isEmpty(cacheKey)) {
            return adjustEvalList;
        }
        String adjustEvalStr = view.getPageCache().get(cacheKey);
        try {
            Map<Long, List<Map<String, Object>>> adjustEval =
                    HRJSONUtils.cast(adjustEvalStr, Map.class, Long.class, List.class);
            if (HRMapUtils.isEmpty(adjustEval)) {
                return adjustEvalList;
            }
            // Only the first entry's list is returned; the key and any further entries are
            // ignored.
            Optional<List<Map<String, Object>>> listOptional = adjustEval.values().stream().findFirst();
            return listOptional.orElseGet(() -> adjustEvalList);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
