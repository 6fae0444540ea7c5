/*
 * Handles the list action that opens an entry dialog for conversation records, using a
 * single-record or multi-record form. itemClickOperateSolver loads the records for the successful
 * ids, then dispatches through OPERATE_MAP on whether exactly one list row is selected. Both
 * handlers build a modal edit FormShowParameter through showFormHandle and pass the id or ids as
 * the custom param convo_id. They also store the child page id in the list's page cache under
 * childPageId and attach a close callback naming the matching form plugin.
 */
package kd.sihc.soecadm.business.application.service.convo.impl;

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
import kd.sihc.soecadm.business.domain.convo.IConvoDomainService;
import kd.sihc.soecadm.business.domain.convo.impl.ConvoDomainService;
import kd.sihc.soecadm.business.util.TripleConsumer;

/**
 * 录入任前谈话策略
 **/
public class InpConvoApplicationService extends IOperateStrategyApplicationService {

    /**
     * Maps true to the single-record handler and false to the multi-record handler; it is built
     * once in the static block and then made read-only.
     */
    private static final Map<Boolean, TripleConsumer<ListView, List<Long>, List<DynamicObject>>> OPERATE_MAP;
    private static final IConvoDomainService convoDomainService = new ConvoDomainService();

    static {
        Map<Boolean, TripleConsumer<ListView, List<Long>, List<DynamicObject>>> operateMap = new ConcurrentHashMap<>(16);
        // A separate instance is created so its private handlers can be bound as method
        // references.
        InpConvoApplicationService service = new InpConvoApplicationService();
        operateMap.put(Boolean.TRUE, service::singleOperate);
        operateMap.put(Boolean.FALSE, service::multiOperate);
        OPERATE_MAP = Collections.unmodifiableMap(operateMap);
    }

    @Override
    public void itemClickOperateSolver(ListView view, List<Long> successIdList) {
        List<DynamicObject> convoList = convoDomainService.selectConvoListByIdList(successIdList);
        // Exactly one selected row picks singleOperate, and zero or several rows pick
        // multiOperate, so the Boolean key is never missing from the map.
        OPERATE_MAP.get(1 == view.getSelectedRows().size()).accept(view, successIdList, convoList);
    }

    /**
     * There is no post-operation step for this strategy.
     */
    @Override
    public void afterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
    
    }

    private void multiOperate(ListView listView, List<Long> convoIdList, List<DynamicObject> convoList) {
        // Splits the loaded records by activitystatus: statuses other than "0" are collected as
        // rejects, and only ids with status "0" are passed to the dialog.
        List<String> errorStrList = convoList.stream().filter(convo -> !"0".equals(convo.getString("activitystatus"))).map(
                convo -> convo.getString("activitystatus")).collect(Collectors.toList());
        List<Long> filterConvoIdList = convoList.stream().filter(convo -> "0".equals(convo.getString("activitystatus"))).map(
                convo -> convo.getLong("id")).collect(Collectors.toList());
        // If every record is rejected, including when the list is empty, an error is shown and
        // nothing opens. For example, with 3 records and 1 rejected, is_filter is true and
        // convo_id is the other two ids joined by commas.
        if (convoList.size() == errorStrList.size()) {
            listView.showErrorNotification(
                    ResManager.loadKDString("仅待处理的单据允许录入任前谈话。", "InpConvoApplicationService_0", "sihc-soecadm-business",
                            new Object[0]));
            return;
        }
        FormShowParameter showParameter = showFormHandle();
        if (0 != errorStrList.size()) {
            showParameter.setCustomParam("is_filter", Boolean.TRUE);
        }
        showParameter.setFormId("soecadm_inpconvo_multi");
        showParameter.setCustomParam("convo_id", Joiner.on(",").join(filterConvoIdList));
        CloseCallBack closeCallBack = new CloseCallBack("kd.sihc.soecadm.formplugin.web.convo.InpConvoMultiPlugin",
                "soecadm_inpconvo_multi");
        listView.getPageCache().put("childPageId", showParameter.getPageId());
        showParameter.setCloseCallBack(closeCallBack);
        listView.showForm(showParameter);

    }

    private void singleOperate(ListView listView, List<Long> convoIdList, List<DynamicObject> convoList) {

        //打开form表单
        FormShowParameter showParameter = showFormHandle();
        showParameter.setFormId("soecadm_inpconvo_single");
        // Only the first id from the successful id list is passed as convo_id.
        showParameter.setCustomParam("convo_id", convoIdList.get(0));
        listView.getPageCache().put("childPageId", showParameter.getPageId());
        CloseCallBack closeCallBack = new CloseCallBack("kd.sihc.soecadm.formplugin.web.convo.InpConvoSinglePlugin",
                "soecadm_inpconvo_single");
        showParameter.setCloseCallBack(closeCallBack);
        listView.showForm(showParameter);

    }

    private FormShowParameter showFormHandle(){
        FormShowParameter showParameter = new FormShowParameter();
        OpenStyle openStyle = showParameter.getOpenStyle();
        // Modal display is set only when the parameter already has an OpenStyle; otherwise the
        // show type is left as it is.
        Optional.ofNullable(openStyle).ifPresent(style -> style.setShowType(ShowType.Modal));
        showParameter.setStatus(OperationStatus.EDIT);
        return showParameter;
    }

}
