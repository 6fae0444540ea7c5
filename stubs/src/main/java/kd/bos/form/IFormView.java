/* Stand-in for the platform's page view (not the real one): a page with its data model, page cache,
 * controls, parent and child pages. What a page asks of the client (forms shown, notifications, downloads,
 * control changes) is written to the host log; see kd.bos.mvc.FormView. */
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    IFormView getParentView();

    IFormView getView(String pageId);

    <T extends Control> T getControl(String key);

    <T> T getService(Class<T> type);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showOperationResult(OperationResult result);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
                     ConfirmCallBackListener callBack, Map<Integer, String> buttonCaptions);

    void setVisible(Boolean visible, String... keys);

    void setStatus(OperationStatus status);

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void download(String url);

    OperationResult invokeOperation(String operationKey);

    void sendFormAction(IFormView view);

    void close();
}
