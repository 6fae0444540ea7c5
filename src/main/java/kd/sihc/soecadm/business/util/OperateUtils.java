/*
 * Runs a form operation by key and reports whether it went through. The operation is invoked on
 * the view; only a result marked as failed counts as refused (a missing result is taken as
 * permitted, as the permission checks elsewhere in this module do), so a caller can use the call
 * as a gate, for example for a permission operation, before doing its own work.
 */
package kd.sihc.soecadm.business.util;

import java.util.Objects;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;

/**
 * 操作工具类
 */
public class OperateUtils {

    private OperateUtils() {
    }

    /**
     * 执行操作
     *
     * @param view  页面view对象
     * @param opKey 操作标识
     * @return 操作是否成功
     */
    public static boolean invokeOperate(IFormView view, String opKey) {
        OperationResult operationResult = view.invokeOperation(opKey);
        return Objects.isNull(operationResult) || operationResult.isSuccess();
    }
}
