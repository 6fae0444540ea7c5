/* Stand-in for a print template control (not the real one): a control placed on a template page. */
package kd.bos.print.api.metedata.control;

import java.io.Serializable;

public class Control implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String type;

    public Control(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
