/*
 * Show parameters of the platform's operation-result dialog (bos_operationresult): a title and one
 * line per message, opened as a modal window.
 */
package kd.sihc.soecadm.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class GenerateFormShowParamUtils {

    /**
     * 操作结果表单
     */
    private static final String BOS_OPERATION_RESULT = "bos_operationresult";

    private GenerateFormShowParamUtils() {
    }

    /**
     * @param title     标题
     * @param msgList   信息列表
     * @param isSuccess 是否全部成功
     * @return 操作结果表单参数
     */
    public static FormShowParameter generateBosOperationResultFormShowParam(String title, List<String> msgList, boolean isSuccess) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(BOS_OPERATION_RESULT);
        formShowParameter.setCaption(title);
        formShowParameter.setCustomParam("title", title);
        formShowParameter.setCustomParam("operateResults", msgList == null ? new ArrayList<>(0) : new ArrayList<>(msgList));
        formShowParameter.setCustomParam("isSuccess", isSuccess);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        return formShowParameter;
    }
}
