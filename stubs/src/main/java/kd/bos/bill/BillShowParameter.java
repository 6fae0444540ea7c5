/* Stand-in for the platform's BillShowParameter (not the real one): show parameter of a bill page, with
 * the primary key of the bill to open. */
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
