/*
 * Base of the publication strategies that OperateExecutionApplicationService keeps in its batch
 * and person maps, one per operation key. After an operation on a list the strategy gets the list
 * and the operation result (listAfterDoOperateSolver; by default nothing happens, for strategies
 * that act only on a form); after an operation on a form or bill it gets that view
 * (billAfterDoOperateSolver). The shared steps of the batch strategies live here:
 * getSuccessIdList turns the result's successful primary keys into batch ids, successPubBatHandle
 * loads those batches and hands them on, and getViewPubBatList gives the batch shown on a bill.
 * Subclasses are created with their no-argument constructor.
 */
package kd.sihc.soecadm.business.application.service.publication;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;
import kd.sihc.soecadm.business.domain.publication.IPubBatDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatDomainService;

/**
 * 公示操作策略
 */
public abstract class IPubStrategyApplicationService {

    private static final IPubBatDomainService PUB_BAT_DOMAIN_SERVICE = new PubBatDomainService();

    /**
     * 单据操作后处理
     *
     * @param view            页面view对象
     * @param abstractOperate 操作实体
     */
    public abstract void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate);

    /**
     * 列表操作后处理（默认不处理）
     *
     * @param view            列表view对象
     * @param abstractOperate 操作实体
     * @param operationResult 操作结果
     */
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {
    }

    /**
     * 操作成功的数据id
     *
     * @param operationResult 操作结果
     * @return 数据id集合，无结果时为空集合
     */
    protected List<Long> getSuccessIdList(OperationResult operationResult) {
        if (Objects.isNull(operationResult) || Objects.isNull(operationResult.getSuccessPkIds())) {
            return Collections.emptyList();
        }
        return operationResult.getSuccessPkIds().stream()
            .filter(Objects::nonNull)
            .map(pkId -> Long.valueOf(String.valueOf(pkId)))
            .collect(Collectors.toList());
    }

    /**
     * 加载操作成功的公示批次并交给处理方法；无成功数据时不处理（失败信息平台已提示）
     *
     * @param operationResult 操作结果
     * @param handler         批次处理方法
     */
    protected void successPubBatHandle(OperationResult operationResult, Consumer<List<DynamicObject>> handler) {
        List<Long> pubBatIdList = getSuccessIdList(operationResult);
        if (pubBatIdList.isEmpty()) {
            return;
        }
        handler.accept(PUB_BAT_DOMAIN_SERVICE.selectPubBatListByIdList(pubBatIdList));
    }

    /**
     * 单据页面上的公示批次
     *
     * @param view 页面view对象
     * @return 只含该批次的集合
     */
    protected List<DynamicObject> getViewPubBatList(IFormView view) {
        return Collections.singletonList(view.getModel().getDataEntity(true));
    }
}
