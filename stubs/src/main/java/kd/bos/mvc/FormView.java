/* Stand-in (not part of the platform): an in-memory page. It holds its show parameter, a data model over one
 * DynamicObject, a page cache (a map), its controls, its parent page and the registry of the pages opened
 * from the same top page. What the page asks of the client (forms shown, notifications, confirmations,
 * downloads, control and view updates, actions sent, closing) is written to the host log.
 * showForm opens a child page: a list page for a list parameter, a bill page for a bill or base-data
 * parameter (with the record of its pk loaded from the store), a plain page otherwise.
 * invokeOperation: "refresh" reloads the page's record from the store; an operation key starting "perm_"
 * is a permission check, which passes (the current user may do everything); any other key runs that
 * operation on the page's data through OperationServiceHelper. */
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import standin.HostLog;
import standin.Store;

public class FormView implements IFormView {
    private final FormShowParameter showParameter;
    private final FormDataModel model;
    private final PageCache pageCache = new PageCache();
    private final FormView parent;
    private final Map<String, FormView> pages;
    private final Map<String, FormControl> controls = new LinkedHashMap<>();
    private boolean closed;

    public FormView(FormShowParameter showParameter, DynamicObject dataEntity, FormView parent) {
        this.showParameter = showParameter;
        this.model = new FormDataModel(dataEntity != null ? dataEntity
                : new DynamicObject(new DynamicObjectType(showParameter.getFormId())));
        this.parent = parent;
        this.pages = parent == null ? new ConcurrentHashMap<>() : parent.pages;
        if (parent != null) {
            showParameter.setParentPageId(parent.getPageId());
            showParameter.setRootPageId(parent.getFormShowParameter().getRootPageId());
        }
        pages.put(showParameter.getPageId(), this);
    }

    protected void log(String kind, Object... details) {
        Object[] all = new Object[details.length + 1];
        all[0] = getEntityId();
        System.arraycopy(details, 0, all, 1, details.length);
        HostLog.add(kind, all);
    }

    @Override
    public String getPageId() {
        return showParameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return showParameter.getFormId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    /** The open page with that page id among the pages opened from the same top page, or null. */
    @Override
    public IFormView getView(String pageId) {
        return pageId == null ? null : pages.get(pageId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> new FormControl(this, k));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) {
            // Client actions only reach the host log here and nothing goes to a browser, whereas
            // the platform's client proxy sends them to the client page.
            IClientViewProxy proxy = (action, param) -> log("ui.clientAction", action, param);
            return (T) proxy;
        }
        throw new IllegalArgumentException("No page service " + type.getName());
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        Object pkId = null;
        if (parameter instanceof BillShowParameter) {
            pkId = ((BillShowParameter) parameter).getPkId();
        } else if (parameter instanceof BaseShowParameter) {
            pkId = ((BaseShowParameter) parameter).getPkId();
        }
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("formId", parameter.getFormId());
        shown.put("pageId", parameter.getPageId());
        shown.put("showType", parameter.getOpenStyle().getShowType());
        shown.put("targetKey", parameter.getOpenStyle().getTargetKey());
        shown.put("status", parameter.getStatus());
        shown.put("caption", parameter.getCaption());
        if (pkId != null) {
            shown.put("pkId", pkId);
        }
        shown.put("customParams", new LinkedHashMap<>(parameter.getCustomParams()));
        if (parameter.getCloseCallBack() != null) {
            shown.put("closeCallBack", String.valueOf(parameter.getCloseCallBack()));
        }
        if (parameter instanceof ListShowParameter) {
            ListShowParameter list = (ListShowParameter) parameter;
            shown.put("billFormId", list.getBillFormId());
            shown.put("multiSelect", list.isMultiSelect());
            shown.put("filter", list.getListFilterParameter().getFilter() == null ? null
                    : String.valueOf(list.getListFilterParameter().getFilter()));
            if (list.getUseOrgIds() != null) {
                shown.put("useOrgIds", list.getUseOrgIds());
            }
            new ListView(list, this, null);
        } else if (pkId != null || parameter instanceof BillShowParameter || parameter instanceof BaseShowParameter) {
            DynamicObject data = pkId == null ? null : Store.load(parameter.getFormId(), pkId);
            if (data == null) {
                data = new DynamicObject(new DynamicObjectType(parameter.getFormId()));
                if (pkId != null) {
                    data.set("id", pkId);
                }
            }
            new BillView(parameter, data, this);
        } else {
            new FormView(parameter, null, this);
        }
        log("ui.showForm", shown);
    }

    @Override
    public void showTipNotification(String message) {
        log("ui.notification", "tip", message);
    }

    @Override
    public void showErrorNotification(String message) {
        log("ui.notification", "error", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        log("ui.notification", "success", message);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        log("ui.showOperationResult", result.isSuccess(), result.getMessage(), String.valueOf(result.getAllErrorInfo()));
    }

    /**
     * The confirm box is only written to the host log and no answer ever comes back, so the
     * call-back listener is never called, whereas the platform shows the box and calls the plug-in
     * back with the button the user chose.
     */
    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
                            ConfirmCallBackListener callBack, Map<Integer, String> buttonCaptions) {
        Map<String, Object> box = new LinkedHashMap<>();
        box.put("message", message);
        box.put("detail", detail);
        box.put("options", options);
        box.put("type", confirmType);
        box.put("callBack", String.valueOf(callBack));
        box.put("buttons", buttonCaptions == null ? null : new LinkedHashMap<>(buttonCaptions));
        log("ui.showConfirm", box);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            ((FormControl) getControl(key)).setVisibleState(visible);
        }
        log("ui.setVisible", visible, Arrays.asList(keys));
    }

    @Override
    public void setStatus(OperationStatus status) {
        showParameter.setStatus(status);
        log("ui.setStatus", status);
    }

    @Override
    public void updateView(String key) {
        log("ui.updateView", key);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        log("ui.updateControlMetadata", key, metadata == null ? null : new LinkedHashMap<>(metadata));
    }

    @Override
    public void download(String url) {
        // Nothing is fetched or offered to the user here, whereas the platform makes the browser
        // download from that address.
        log("ui.download", url);
    }

    @Override
    public OperationResult invokeOperation(String operationKey) {
        log("ui.invokeOperation", operationKey);
        if ("refresh".equals(operationKey)) {
            refresh();
            return success();
        }
        if (operationKey != null && operationKey.startsWith("perm_")) {
            return success();
        }
        return runOperation(operationKey);
    }

    /** Runs an operation (other than refresh and permission checks) on the page's data. */
    protected OperationResult runOperation(String operationKey) {
        return OperationServiceHelper.executeOperate(operationKey, getEntityId(),
                new DynamicObject[]{model.getDataEntity()}, OperateOption.create());
    }

    /** Reloads the page's record from the store, when it is stored. */
    protected void refresh() {
        Object pk = model.getDataEntity().getPkValue();
        if (pk != null && Store.exists(getEntityId(), pk)) {
            model.setDataEntity(Store.load(getEntityId(), pk));
        }
    }

    protected static OperationResult success() {
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        return result;
    }

    @Override
    public void sendFormAction(IFormView view) {
        log("ui.sendFormAction", view == null ? null : view.getEntityId());
    }

    @Override
    public void close() {
        // The page is only marked closed and dropped from the registry; no closed call-back is
        // raised on the parent page's plug-ins here, as the platform does when a close call-back
        // was set.
        closed = true;
        pages.remove(getPageId());
        log("ui.close");
    }

    public boolean isClosed() {
        return closed;
    }

    /** The pages opened from this one that are still open. */
    public List<IFormView> getChildViews() {
        List<IFormView> children = new ArrayList<>();
        for (FormView page : pages.values()) {
            if (page.parent == this) {
                children.add(page);
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getEntityId() + ", " + getPageId() + "}";
    }
}
