/* Stand-in (not part of the platform): a control of an in-memory page. One class serves every kind of
 * control the code looks up (field, base-data and combo editors, entry grid, container, label, iframe,
 * attachment panel); it keeps the state set on it and writes each change to the host log. The host can set
 * what the user did on it: the selected grid rows and the attachments on a panel. */
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.IFrame;
import kd.bos.form.control.Label;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import standin.HostLog;

public class FormControl implements BasedataEdit, ComboEdit, EntryGrid, Container, Label, IFrame, AttachmentPanel {
    private final FormView view;
    private final String key;
    private Boolean visible;
    private Boolean mustInput;
    private final Map<String, Boolean> columnMustInput = new LinkedHashMap<>();
    private List<ComboItem> comboItems;
    private String text;
    private String src;
    private int[] selectRows = new int[0];
    private final List<Map<String, Object>> children = new ArrayList<>();
    private final List<Map<String, Object>> attachmentData = new ArrayList<>();

    public FormControl(FormView view, String key) {
        this.view = view;
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    private void log(String action, Object value) {
        HostLog.add("ui.control", view.getEntityId(), key, action, value);
    }

    void setVisibleState(Boolean visible) {
        this.visible = visible;
    }

    public Boolean getVisible() {
        return visible;
    }

    @Override
    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
        log("setMustInput", mustInput);
    }

    public Boolean getMustInput() {
        return mustInput;
    }

    @Override
    public void setMustInput(String fieldKey, boolean mustInput) {
        columnMustInput.put(fieldKey, mustInput);
        HostLog.add("ui.control", view.getEntityId(), key, "setMustInput", fieldKey, mustInput);
    }

    public Map<String, Boolean> getColumnMustInput() {
        return new LinkedHashMap<>(columnMustInput);
    }

    @Override
    public void setComboItems(List<ComboItem> items) {
        this.comboItems = items == null ? null : new ArrayList<>(items);
        List<String> values = new ArrayList<>();
        if (items != null) {
            items.forEach(item -> values.add(item.getValue()));
        }
        log("setComboItems", values);
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    @Override
    public void setText(String text) {
        this.text = text;
        log("setText", text);
    }

    public String getText() {
        return text;
    }

    @Override
    public void setSrc(String url) {
        this.src = url;
        log("setSrc", url);
    }

    public String getSrc() {
        return src;
    }

    @Override
    public int[] getSelectRows() {
        return selectRows.clone();
    }

    /** The host sets the grid rows the user selected. */
    public void setSelectRows(int[] rows) {
        this.selectRows = rows == null ? new int[0] : rows.clone();
    }

    @Override
    public void addControls(List<Map<String, Object>> controls) {
        for (Map<String, Object> control : controls) {
            children.add(control);
            log("addControl", control);
        }
    }

    @Override
    public void deleteControls(String... keys) {
        List<String> removed = Arrays.asList(keys);
        children.removeIf(child -> removed.contains(String.valueOf(child.get("key"))));
        log("deleteControls", removed);
    }

    /** The child controls added at run time (their metadata maps). */
    public List<Map<String, Object>> getChildren() {
        return new ArrayList<>(children);
    }

    @Override
    public List<Map<String, Object>> getAttachmentData() {
        return new ArrayList<>(attachmentData);
    }

    /** The host sets the attachments the user put on the panel. */
    public void setAttachmentData(List<Map<String, Object>> data) {
        attachmentData.clear();
        if (data != null) {
            attachmentData.addAll(data);
        }
    }

    @Override
    public String toString() {
        return "FormControl{" + key + "}";
    }
}
