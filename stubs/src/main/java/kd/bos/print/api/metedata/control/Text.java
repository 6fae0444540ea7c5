/* Stand-in for a print template text control (not the real one): shown text, bound field and bound text. */
package kd.bos.print.api.metedata.control;

import kd.bos.dataentity.entity.LocaleString;

public class Text extends Control {
    private static final long serialVersionUID = 1L;
    private final String viewText;
    private final String bindField;
    private final LocaleString bindText;

    public Text(String viewText, String bindField, LocaleString bindText) {
        super("text");
        this.viewText = viewText;
        this.bindField = bindField;
        this.bindText = bindText == null ? new LocaleString() : bindText;
    }

    public String getViewText() {
        return viewText;
    }

    public String getBindField() {
        return bindField;
    }

    public LocaleString getBindText() {
        return bindText;
    }
}
