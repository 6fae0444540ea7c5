/*
 * Handles the exit-audit list action by loading the chosen records and opening a modal edit form.
 * itemClickOperateSolver fetches the entities through the domain service, then picks singleOperate
 * or multiOperate from OPERATE_MAP by whether exactly one list row is selected. Both handlers
 * build their parameters with showFormHandle, record the child page id in the list's page cache
 * and register a close callback before showing the form.
 */
package kd.sihc.soecadm.business.application.service.outaudit.impl;

import com.google.common.base.Joiner;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;
import kd.sihc.soecadm.business.application.service.operate.IOperateStrategyApplicationService;
import kd.sihc.soecadm.business.domain.outaudit.IOutAuditDomainService;
import kd.sihc.soecadm.business.domain.outaudit.impl.OutAuditDomainService;
import kd.sihc.soecadm.business.util.TripleConsumer;

/**
 * packageName： kd.sihc.soecadm.business.application.service.outaudit
 * className： InpOutAuditApplicationService
 * description： 离任审计 实现类
 */
public class InpOutAuditApplicationService extends IOperateStrategyApplicationService {

    /**
     * 操作分发
     */
    private static final Map<Boolean, TripleConsumer<ListView, List<Long>, List<DynamicObject>>> OPERATE_MAP;

    /**
     * 离任审计领域逻辑
     */
    private static final IOutAuditDomainService outAuditDomainService = new OutAuditDomainService();


    static {
        // The class creates its own instance during static initialisation, so the dispatched
        // methods always run on that private instance, not on the object whose
        // itemClickOperateSolver was called. The handlers read no instance fields.
        Map<Boolean, TripleConsumer<ListView, List<Long>, List<DynamicObject>>> operateMap = new ConcurrentHashMap<>(16);
        InpOutAuditApplicationService instance = new InpOutAuditApplicationService();
        operateMap.put(Boolean.TRUE, instance::singleOperate);
        operateMap.put(Boolean.FALSE, instance::multiOperate);
        OPERATE_MAP = Collections.unmodifiableMap(operateMap);
    }

    /**
     * The key is TRUE only when the list has exactly one selected row, while 0 or 2+ rows go to
     * multiOperate. The selection count, not the size of successIdList, decides the branch, so the
     * two can differ.
     */
    @Override
    public void itemClickOperateSolver(ListView view, List<Long> successIdList) {
        List<DynamicObject> outAuditList = outAuditDomainService.selectOutAuditListByIdList(successIdList);
        OPERATE_MAP.get(1 == view.getSelectedRows().size()).accept(view, successIdList, outAuditList);
    }

    @Override
    public void afterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
    }

    /**
     * 多个离任审计操作
     *
     * @param listView      列表view对象
     * @param outAuditIdList 离任审计id集合
     * @param outAuditList   离任审计实体集合
     */
    private void multiOperate(ListView listView, List<Long> outAuditIdList, List<DynamicObject> outAuditList) {

        // Non-"0" statuses count as errors. A null status also counts, because "0".equals(null) is
        // false.
        List<String> errorStrList = outAuditList.stream().filter(outAudit -> !"0".equals(outAudit.getString("activitystatus")))
                .map(outAudit -> outAudit.getString("activitystatus")).collect(Collectors.toList());

        // Example: three records with statuses "0", "1", "0" give one error entry and the ids of
        // the first and third records. Since 3 ≠ 1 the form opens. If every status is non-"0", the
        // sizes match and an error is shown instead, and an empty list also hits this branch
        // because 0 == 0.
        List<Long> filterOutAuditIdList = outAuditList.stream().filter(outAudit -> "0".equals(outAudit.getString("activitystatus")))
                .map(outAudit -> outAudit.getLong("id")).collect(Collectors.toList());
        // 判断选择中的离任活动状态
        if(outAuditList.size() == errorStrList.size()){
            // 提示不允许录入活动。
            listView.showErrorNotification(ResManager.loadKDString("仅待处理的单据允许录入离任审计。",
                    "InpOutAuditApplicationService_0", "sihc-soecadm-business"));
            return;
        }
        FormShowParameter showParameter = showFormHandle();
        // is_filter is set only when some selected records were dropped, so the multi form can
        // tell that its id list is a subset.
        if (0 != errorStrList.size()) {
            showParameter.setCustomParam("is_filter", Boolean.TRUE);
        }
        showParameter.setFormId("soecadm_outaudit_multi");
        showParameter.setCustomParam("outaudit_id", Joiner.on(",").join(filterOutAuditIdList));
        CloseCallBack closeCallBack = new CloseCallBack("kd.sihc.soecadm.formplugin.web.outaudit.OutAuditMultiPlugin", "soecadm_outaudit_multi");
        // The child page id is stored under the fixed key childPageId before the form is shown,
        // replacing any earlier value.
        listView.getPageCache().put("childPageId", showParameter.getPageId());
        showParameter.setCloseCallBack(closeCallBack);
        listView.showForm(showParameter);
    }
    /**
     * 单个离任审计操作
     *
     * @param listView      列表view对象
     * @param outAuditIdList 离任审计id集合
     * @param outAuditList   离任审计实体集合
     */
    private void singleOperate(ListView listView, List<Long> outAuditIdList, List<DynamicObject> outAuditList) {

        FormShowParameter showParameter = showFormHandle();

        showParameter.setFormId("soecadm_outaudit_single");
        // Only the first id is passed, as a Long rather than the comma-joined string used by the
        // multi form. An empty id list makes get(0) throw IndexOutOfBoundsException.
        showParameter.setCustomParam("outaudit_id", outAuditIdList.get(0));
        listView.getPageCache().put("childPageId", showParameter.getPageId());
        CloseCallBack closeCallBack = new CloseCallBack("kd.sihc.soecadm.formplugin.web.outaudit.OutAuditSinglePlugin", "soecadm_outaudit_single");
        showParameter.setCloseCallBack(closeCallBack);
        listView.showForm(showParameter);
    }


    /**
     * 构建模态、编辑状态的表单打开参数
     *
     * @return kd.bos.form.FormShowParameter
     */
    private FormShowParameter showFormHandle() {
        FormShowParameter showParameter = new FormShowParameter();
        OpenStyle openStyle = showParameter.getOpenStyle();
        // If the parameter has no OpenStyle, the modal show type is not set and only the EDIT
        // status is applied.
        Optional.ofNullable(openStyle).ifPresent(style -> style.setShowType(ShowType.Modal));
        showParameter.setStatus(OperationStatus.EDIT);
        return showParameter;
    }
}
