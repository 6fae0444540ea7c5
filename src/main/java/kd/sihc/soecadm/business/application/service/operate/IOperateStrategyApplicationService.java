/*
 * Base of the list-operation strategies that OperateExecutionApplicationService keeps in its
 * conversation and exit-audit maps. A strategy handles a list action on the successful record ids
 * (itemClickOperateSolver) and the follow-up of a form operation (afterDoOperateSolver).
 * Subclasses are created with their no-argument constructor.
 */
package kd.sihc.soecadm.business.application.service.operate;

import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;

/**
 * 列表操作策略
 */
public abstract class IOperateStrategyApplicationService {

    /**
     * 列表操作后处理
     *
     * @param view          列表view对象
     * @param successIdList 操作成功的数据ID集合
     */
    public abstract void itemClickOperateSolver(ListView view, List<Long> successIdList);

    /**
     * 表单操作后处理
     *
     * @param view            页面view对象
     * @param abstractOperate 操作实体
     */
    public abstract void afterDoOperateSolver(IFormView view, AbstractOperate abstractOperate);
}
