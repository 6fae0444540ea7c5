/*
 * Base of the publication strategies that OperateExecutionApplicationService keeps in its batch
 * and person maps, one per operation key. After an operation on a list the strategy gets the list
 * and the operation result (listAfterDoOperateSolver); after an operation on a form or bill it
 * gets that view (billAfterDoOperateSolver). getSuccessIdList turns the result's successful
 * primary keys into batch ids. Subclasses are created with their no-argument constructor.
 */
package kd.sihc.soecadm.business.application.service.publication;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;

/**
 * 公示操作策略
 */
public abstract class IPubStrategyApplicationService {

    /**
     * 单据操作后处理
     *
     * @param view            页面view对象
     * @param abstractOperate 操作实体
     */
    public abstract void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate);

    /**
     * 列表操作后处理
     *
     * @param view            列表view对象
     * @param abstractOperate 操作实体
     * @param operationResult 操作结果
     */
    public abstract void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult);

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
}
