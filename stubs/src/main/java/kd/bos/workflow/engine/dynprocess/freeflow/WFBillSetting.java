/* Stand-in for the workflow's bill setting of a user task (not the real one): the form shown at the task. */
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.io.Serializable;

public class WFBillSetting implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String formKey;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }
}
