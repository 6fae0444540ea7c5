/* Stand-in for the platform's BaseShowParameter (not the real one): show parameter of a base-data page,
 * with the primary key of the record to open. */
package kd.bos.base;

import kd.bos.form.FormShowParameter;

public class BaseShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
