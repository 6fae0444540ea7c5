/* Stand-in (not part of the platform): an in-memory bill page, a page showing one record; see
 * kd.bos.mvc.FormView. */
package kd.bos.mvc.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormView;

public class BillView extends FormView {
    public BillView(FormShowParameter showParameter, DynamicObject dataEntity, FormView parent) {
        super(showParameter, dataEntity, parent);
    }
}
