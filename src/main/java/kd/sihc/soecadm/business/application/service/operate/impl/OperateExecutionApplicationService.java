/*
 * Routes the follow-up work after a list or form operation to a strategy object chosen by the
 * operation key. Four read-only maps are built once in the static block and shared by all
 * instances. The resignation-call and exit-audit methods pass the successful record ids to
 * itemClickOperateSolver. The two publication methods call listAfterDoOperateSolver or
 * billAfterDoOperateSolver. Each list path first enforces the 200-record cap and shows a tip
 * instead of dispatching when the cap is exceeded, and an operation key with no map entry is
 * ignored without any message.
 */
package kd.sihc.soecadm.business.application.service.operate.impl;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.sihc.soecadm.business.application.service.convo.impl.InpConvoApplicationService;
import kd.sihc.soecadm.business.application.service.operate.IOperateExecutionApplicationService;
import kd.sihc.soecadm.business.application.service.operate.IOperateStrategyApplicationService;
import kd.sihc.soecadm.business.application.service.outaudit.impl.InpOutAuditApplicationService;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.application.service.publication.impl.ComplFormPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.ComplPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.DeletePubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.DownloadPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.EnterAndPushInputPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.EnterAndPushPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.EnterAndPushPubPerApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.EnterInputPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.EnterPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.EnterPubPerApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.EnterPubResultApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.PreviewPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.PushPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.RefreshPubTmplApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.SaveFormPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.SaveInputPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.SavePubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.SavePubPerApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.SubmitPubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.ViewFilePubApplication;
import kd.sihc.soecadm.business.application.service.publication.impl.ViewPubApplication;
import kd.sihc.soecadm.common.enums.convo.ConvoOperateEnum;
import kd.sihc.soecadm.common.enums.outaudit.OutAuditOperateEnum;
import kd.sihc.soecadm.common.enums.publication.PubOperateEnum;

/**
 * packageName： kd.sihc.soecadm.business.application.service.operate.impl
 * className： OperateExecutionApplicationService
 * description： 左侧列表操作后执行逻辑类
 */
public class OperateExecutionApplicationService implements IOperateExecutionApplicationService {

    /**
     * 可选择最多的列表数据
     */
    private static final Integer MAX_SELECTED_LIST = 200;
    /**
     * 离职顺呼
     */
    private static final Map<String, IOperateStrategyApplicationService> CONVO_STRATEGY_MAP;
    /**
     * 离任审计
     */
    private static final Map<String, IOperateStrategyApplicationService> OUTAUDIT_STRATEGY_MAP;
    /**
     * 公示表单
     */
    private static final Map<String, IPubStrategyApplicationService> PUB_BAT_STRATEGY_MAP;

    /**
     * Per-record publication strategies, used only by pubPerOperationExecution, which always takes
     * the single-form path.
     */
    private static final Map<String, IPubStrategyApplicationService> PUB_PER_STRATEGY_MAP;

    static {
        // The map is filled as a mutable local and then wrapped, so CONVO_STRATEGY_MAP is a
        // read-only view and a later put through it throws UnsupportedOperationException. Only one
        // operation code is registered, so every other key makes convoOperationExecution a no-op.
        Map<String, IOperateStrategyApplicationService> convoMap = new NullableConcurrentHashMap<>(16);
        convoMap.put(ConvoOperateEnum.TBL_INPCONVO.getCode(), new InpConvoApplicationService());
        CONVO_STRATEGY_MAP = Collections.unmodifiableMap(convoMap);

        // One InpOutAuditApplicationService instance is created here and shared by every call to
        // outAuditOperationExecution for this code.
        Map<String, IOperateStrategyApplicationService> outauditMap = new NullableConcurrentHashMap<>(16);
        outauditMap.put(OutAuditOperateEnum.TBL_INPCONVO.getCode(), new InpOutAuditApplicationService());
        OUTAUDIT_STRATEGY_MAP = Collections.unmodifiableMap(outauditMap);
        // Toolbar (BAR_), table (TBL_) and button (BTN_) codes for the same action often get
        // separate instances of the same class, for example BAR_DEL and TBL_DEL each get their own
        // DeletePubApplication. Several BTN_ codes use a different input or form class instead. If
        // two enum codes returned the same string, the later put would silently replace the
        // earlier entry.
        Map<String, IPubStrategyApplicationService> pubBatMap = new NullableConcurrentHashMap<>(16);
        pubBatMap.put(PubOperateEnum.BAR_SAVE.getCode(), new SavePubApplication());
        pubBatMap.put(PubOperateEnum.BTN_SAVE.getCode(), new SaveInputPubApplication());
        pubBatMap.put(PubOperateEnum.BAR_ENTERPUB.getCode(), new EnterPubApplication());
        pubBatMap.put(PubOperateEnum.TBL_ENTERPUB.getCode(), new EnterPubApplication());
        pubBatMap.put(PubOperateEnum.BTN_ENTERPUB.getCode(), new EnterInputPubApplication());
        pubBatMap.put(PubOperateEnum.BAR_PUSHPUB.getCode(), new PushPubApplication());
        pubBatMap.put(PubOperateEnum.TBL_PUSHPUB.getCode(), new PushPubApplication());
        pubBatMap.put(PubOperateEnum.BAR_ENTERANDPUSH.getCode(), new EnterAndPushPubApplication());
        pubBatMap.put(PubOperateEnum.BTN_ENTERANDPUSH.getCode(), new EnterAndPushInputPubApplication());
        pubBatMap.put(PubOperateEnum.TBL_DOWNPUB.getCode(), new DownloadPubApplication());
        pubBatMap.put(PubOperateEnum.BTN_VIEWPUB.getCode(), new ViewPubApplication());
        pubBatMap.put(PubOperateEnum.TBL_ENTERPUBRS.getCode(), new EnterPubResultApplication());
        pubBatMap.put(PubOperateEnum.BTN_ENTERSAVE.getCode(), new SaveFormPubApplication());
        pubBatMap.put(PubOperateEnum.BAR_ENTERSAVE.getCode(), new SaveFormPubApplication());
        pubBatMap.put(PubOperateEnum.BAR_DEL.getCode(), new DeletePubApplication());
        pubBatMap.put(PubOperateEnum.TBL_DEL.getCode(), new DeletePubApplication());
        pubBatMap.put(PubOperateEnum.TBL_COMPLPUB.getCode(), new ComplPubApplication());
        pubBatMap.put(PubOperateEnum.BAR_COMPLPUB.getCode(), new ComplPubApplication());
        pubBatMap.put(PubOperateEnum.BTN_COMPLPUB.getCode(), new ComplFormPubApplication());
        pubBatMap.put(PubOperateEnum.BAR_SUBMIT.getCode(), new SubmitPubApplication());
        pubBatMap.put(PubOperateEnum.BAR_PREVIEW.getCode(), new PreviewPubApplication());
        pubBatMap.put(PubOperateEnum.BTN_PREVIEW.getCode(), new PreviewPubApplication());
        pubBatMap.put(PubOperateEnum.BTN_VIEWFILE.getCode(), new ViewFilePubApplication());
        pubBatMap.put(PubOperateEnum.BTN_REFRESH.getCode(), new RefreshPubTmplApplication());
        PUB_BAT_STRATEGY_MAP = Collections.unmodifiableMap(pubBatMap);
        // The keys reuse the BAR_SAVE, BAR_ENTERPUB and BAR_ENTERANDPUSH codes from the batch map
        // but bind the Per implementations. The same operation key therefore runs different code
        // depending on whether pubBatOperationExecution or pubPerOperationExecution is called.
        Map<String, IPubStrategyApplicationService> pubPerMap = new NullableConcurrentHashMap<>(16);
        pubPerMap.put(PubOperateEnum.BAR_SAVE.getCode(), new SavePubPerApplication());
        pubPerMap.put(PubOperateEnum.BAR_ENTERPUB.getCode(), new EnterPubPerApplication());
        pubPerMap.put(PubOperateEnum.BAR_ENTERANDPUSH.getCode(), new EnterAndPushPubPerApplication());
        PUB_PER_STRATEGY_MAP = Collections.unmodifiableMap(pubPerMap);
    }

    /**
     * 离职顺呼
     *
     * @param successIdList  被操作后的列表数据ID集合
     * @param abstractOperate 操作实体
     * @param view           页面view对象
     */
    @Override
    public void convoOperationExecution(List<Object> successIdList, AbstractOperate abstractOperate, IFormView view) {
        // Views that are not ListView return silently, so this method has no effect on single
        // forms.
        if (view instanceof ListView) {
            ListView listView = (ListView) view;
            // The cap counts the successful ids. With 201 ids, 200 < 201 is true, so the tip is
            // shown (MAX_SELECTED_LIST fills the %s) and nothing is dispatched. Exactly 200 ids
            // pass.
            if (MAX_SELECTED_LIST < successIdList.size()) {
                listView.showTipNotification(ResManager.loadKDString("最多可选择%s条数据执行。", "OperateExecutionApplicationService_0", "sihc-soecadm-business", MAX_SELECTED_LIST));
                return;
            }
            // 转换ID
            List<Long> selectedIdList = successIdList.stream().map(successId -> (Long) successId).collect(Collectors.toList());
            // 调用策略执行
            Optional.ofNullable(CONVO_STRATEGY_MAP.get(abstractOperate.getOperateKey())).ifPresent(operate -> operate.itemClickOperateSolver(listView, selectedIdList));
        }
    }

    /**
     * @param args 操作后事件参数类
     * @param view 页面view对象
     */
    @Override
    public void pubBatOperationExecution(AfterDoOperationEventArgs args, IFormView view) {
        // The event source must be an AbstractOperate or this cast throws ClassCastException. The
        // operation result is read before the branch but only the list path passes it on.
        AbstractOperate abstractOperate = (AbstractOperate) args.getSource();
        OperationResult operationResult = args.getOperationResult();
        // List views get the cap check and listAfterDoOperateSolver with the operation result. Any
        // other view skips the cap and goes straight to billAfterDoOperateSolver without the
        // result. An unregistered key does nothing on either path.
        if (view instanceof ListView) {
            ListView listView = (ListView) view;
            // Here the cap counts the rows currently selected in the list, not the ids the
            // operation succeeded on. A selection of 250 rows is refused even if fewer of them
            // succeeded.
            ListSelectedRowCollection selectedRowList = listView.getSelectedRows();
            if (MAX_SELECTED_LIST < selectedRowList.size()) {
                listView.showTipNotification(ResManager.loadKDString("最多可选择%s条数据执行。", "OperateExecutionApplicationService_0", "sihc-soecadm-business", MAX_SELECTED_LIST));
                return;
            }
            // 调用处理方法
            Optional.ofNullable(PUB_BAT_STRATEGY_MAP.get(abstractOperate.getOperateKey()))
                    .ifPresent(operate -> operate.listAfterDoOperateSolver(listView, abstractOperate, operationResult));
        } else {
            // 调用单表处理方法
            Optional.ofNullable(PUB_BAT_STRATEGY_MAP.get(abstractOperate.getOperateKey()))
                    .ifPresent(operate -> operate.billAfterDoOperateSolver(view, abstractOperate));
        }
    }

    /**
     * @param args 操作后事件参数类
     * @param view 页面view对象
     */
    @Override
    public void pubPerOperationExecution(AfterDoOperationEventArgs args, IFormView view) {
        // There is no view type check and no selection cap here. Every registered key goes to
        // billAfterDoOperateSolver with whatever view was passed in.
        AbstractOperate abstractOperate = (AbstractOperate) args.getSource();
        Optional.ofNullable(PUB_PER_STRATEGY_MAP.get(abstractOperate.getOperateKey()))
                .ifPresent(operate -> operate.billAfterDoOperateSolver(view, abstractOperate));
    }
    /**
     * 离任审计
     *
     * @param successIdList  被操作后的列表数据ID集合
     * @param abstractOperate 操作实体
     * @param view           页面view对象
     */
    @Override
    public void outAuditOperationExecution(List<Object> successIdList, AbstractOperate abstractOperate, IFormView view) {
        if (view instanceof ListView) {
            ListView listView = (ListView) view;
            if (MAX_SELECTED_LIST < successIdList.size()) {
                listView.showTipNotification(ResManager.loadKDString("最多可选择%s条数据执行。", "OperateExecutionApplicationService_0", "sihc-soecadm-business", MAX_SELECTED_LIST));
                return;
            }
            // 转换ID
            List<Long> selectedIdList = successIdList.stream().map(successId -> (Long) successId).collect(Collectors.toList());
            // 调用策略执行
            Optional.ofNullable(OUTAUDIT_STRATEGY_MAP.get(abstractOperate.getOperateKey())).ifPresent(operate -> operate.itemClickOperateSolver(listView, selectedIdList));
        }
    }

}
