/* Stand-in (not part of the platform): how the host builds an in-memory page and attaches plug-ins to it.
 * build(formId, data, params) opens a top page (or a child page of the given parent) showing the data, with
 * params as its custom parameters. Keys starting with "$" are host settings, not custom parameters:
 *   "$list": true           a list page over formId (or over "$billFormId" when given);
 *   "$billFormId": "x"      a list page over entity x;
 *   "$selected": [pk, ...]  the rows selected in the list page;
 *   "$form": true           a plain (dynamic) page instead of a bill page;
 *   "$status": "EDIT"       the page status (ADDNEW / EDIT / VIEW; default EDIT when the data has an id);
 *   "$controls": {"key": {"selectRows": [0, 2], "attachmentData": [{...}]}}  what the user did on controls;
 *   "$parent": {"form": .., "model": {..}, "params": {..}}  the page this one was opened from;
 *   "$pageId": "x"          the page id of this page (else a generated one);
 *   "$pageCache": {"k": v}  values already in its page cache (a value that is not a text is stored as JSON);
 *   "$children": [{"form": .., "model": {..}, "params": {..}}, ...]  pages already opened from this one (for
 *                           example cards shown in its containers), each built like this page. */
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;

public final class FormViews {
    private FormViews() {
    }

    public static IFormView build(String formId, DynamicObject dataEntity, Map<String, Object> params) {
        return build(formId, dataEntity, params, null);
    }

    @SuppressWarnings("unchecked")
    public static IFormView build(String formId, DynamicObject dataEntity, Map<String, Object> params, IFormView parent) {
        Map<String, Object> all = params == null ? new LinkedHashMap<>() : params;
        Map<String, Object> custom = new LinkedHashMap<>();
        all.forEach((k, v) -> {
            if (!k.startsWith("$")) {
                custom.put(k, v);
            }
        });
        FormView parentView = (FormView) parent;
        Object parentSpec = all.get("$parent");
        if (parentView == null && parentSpec instanceof Map) {
            Map<String, Object> spec = (Map<String, Object>) parentSpec;
            String parentForm = String.valueOf(spec.get("form"));
            Object model = spec.get("model");
            DynamicObject parentData = model instanceof Map
                    ? standin.Scenario.object(parentForm, (Map<?, ?>) model)
                    : new DynamicObject(new DynamicObjectType(parentForm));
            Object parentParams = spec.get("params");
            parentView = (FormView) build(parentForm, parentData,
                    parentParams instanceof Map ? new LinkedHashMap<>((Map<String, Object>) parentParams) : null, null);
        }
        DynamicObject data = dataEntity != null ? dataEntity : new DynamicObject(new DynamicObjectType(formId));
        FormView view;
        boolean list = Boolean.TRUE.equals(all.get("$list")) || all.get("$billFormId") != null;
        if (list) {
            ListShowParameter parameter = new ListShowParameter();
            parameter.setFormId(formId);
            Object billFormId = all.get("$billFormId");
            parameter.setBillFormId(billFormId != null ? billFormId.toString() : formId);
            parameter.setCustomParams(custom);
            setPageId(parameter, all);
            parameter.setStatus(OperationStatus.VIEW);
            Object selected = all.get("$selected");
            view = new ListView(parameter, parentView, selected instanceof List ? (List<?>) selected : new ArrayList<>());
        } else {
            FormShowParameter parameter = Boolean.TRUE.equals(all.get("$form")) ? new FormShowParameter() : new BillShowParameter();
            parameter.setFormId(formId);
            parameter.setCustomParams(custom);
            setPageId(parameter, all);
            if (parameter instanceof BillShowParameter) {
                ((BillShowParameter) parameter).setPkId(data.getPkValue());
            }
            Object status = all.get("$status");
            parameter.setStatus(status != null ? OperationStatus.valueOf(status.toString())
                    : data.getPkValue() != null ? OperationStatus.EDIT : OperationStatus.ADDNEW);
            view = parameter instanceof BillShowParameter ? new BillView(parameter, data, parentView)
                    : new FormView(parameter, data, parentView);
        }
        Object controls = all.get("$controls");
        if (controls instanceof Map) {
            ((Map<String, Object>) controls).forEach((key, spec) -> setUp((FormControl) view.getControl(key), spec));
        }
        Object cache = all.get("$pageCache");
        if (cache instanceof Map) {
            ((Map<String, Object>) cache).forEach((key, value) -> view.getPageCache().put(key,
                    value == null || value instanceof String ? (String) value : com.alibaba.fastjson.JSON.toJSONString(value)));
        }
        Object children = all.get("$children");
        if (children instanceof List) {
            for (Object child : (List<?>) children) {
                Map<String, Object> spec = (Map<String, Object>) child;
                String childForm = String.valueOf(spec.get("form"));
                Object model = spec.get("model");
                Object childParams = spec.get("params");
                build(childForm, model instanceof Map ? standin.Scenario.object(childForm, (Map<?, ?>) model)
                        : new DynamicObject(new DynamicObjectType(childForm)),
                        childParams instanceof Map ? new LinkedHashMap<>((Map<String, Object>) childParams) : null, view);
            }
        }
        return view;
    }

    private static void setPageId(FormShowParameter parameter, Map<String, Object> all) {
        Object pageId = all.get("$pageId");
        if (pageId != null) {
            parameter.setPageId(pageId.toString());
        }
    }

    @SuppressWarnings("unchecked")
    private static void setUp(FormControl control, Object spec) {
        if (!(spec instanceof Map)) {
            return;
        }
        Map<String, Object> settings = (Map<String, Object>) spec;
        Object rows = settings.get("selectRows");
        if (rows instanceof List) {
            List<?> list = (List<?>) rows;
            int[] selected = new int[list.size()];
            for (int i = 0; i < selected.length; i++) {
                selected[i] = ((Number) list.get(i)).intValue();
            }
            control.setSelectRows(selected);
        }
        Object attachments = settings.get("attachmentData");
        if (attachments instanceof List) {
            List<Map<String, Object>> data = new ArrayList<>();
            for (Object a : (List<?>) attachments) {
                data.add(new LinkedHashMap<>((Map<String, Object>) a));
            }
            control.setAttachmentData(data);
        }
    }

    /** Attaches a form plug-in to a page built here. */
    public static void attach(Object view, Object plugin) {
        ((AbstractFormPlugin) plugin).setView((IFormView) view);
    }
}
