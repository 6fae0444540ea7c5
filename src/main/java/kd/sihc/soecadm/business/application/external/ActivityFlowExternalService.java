/*
 * Facade over the activity service of the HR common application (hrcs IHRCSActivityService) for
 * the tasks that activity bills carry as instance ids. batchConsentTask passes the given tasks
 * with a comment, passing its arguments as an Object array and casting the untyped answer to the
 * operation result that the service returns.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.List;

import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 活动任务接口调用
 */
public class ActivityFlowExternalService {

    /**
     * 批量同意（通过）活动任务
     *
     * @param taskIds 任务id集合
     * @param comment 处理意见
     * @return 操作结果
     */
    public OperationResult batchConsentTask(List<Long> taskIds, String comment) {
        return (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService",
                "batchConsentTask", new Object[]{taskIds, comment});
    }
}
