/* Stand-in for the platform's flex panel metadata (not the real one): key, grow and width of a panel to add
 * at run time; createControl gives the control's metadata map that a container adds. */
package kd.bos.metadata.form.container;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class FlexPanelAp {
    private String key;
    private int grow;
    private LocaleString width;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getGrow() {
        return grow;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public LocaleString getWidth() {
        return width;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("type", "flexpanel");
        control.put("key", key);
        control.put("grow", grow);
        control.put("width", width == null ? null : width.getLocaleValue());
        return control;
    }
}
