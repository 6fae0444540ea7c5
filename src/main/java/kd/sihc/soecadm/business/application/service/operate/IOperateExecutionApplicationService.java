/*
 * Entry point that list and form plugins call after an operation has run, for conversations,
 * exit audits, publication batches and publication persons. The implementation picks the
 * strategy registered for the operation key.
 */
package kd.sihc.soecadm.business.application.service.operate;

import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;

/**
 * 操作后执行逻辑
 */
public interface IOperateExecutionApplicationService {

    /**
     * 任前谈话
     *
     * @param successIdList   被操作后的列表数据ID集合
     * @param abstractOperate 操作实体
     * @param view            页面view对象
     */
    void convoOperationExecution(List<Object> successIdList, AbstractOperate abstractOperate, IFormView view);

    /**
     * 公示批次
     *
     * @param args 操作后事件参数类
     * @param view 页面view对象
     */
    void pubBatOperationExecution(AfterDoOperationEventArgs args, IFormView view);

    /**
     * 公示人员
     *
     * @param args 操作后事件参数类
     * @param view 页面view对象
     */
    void pubPerOperationExecution(AfterDoOperationEventArgs args, IFormView view);

    /**
     * 离任审计
     *
     * @param successIdList   被操作后的列表数据ID集合
     * @param abstractOperate 操作实体
     * @param view            页面view对象
     */
    void outAuditOperationExecution(List<Object> successIdList, AbstractOperate abstractOperate, IFormView view);
}
