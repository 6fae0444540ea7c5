/* Stand-in for the platform's list page view (not the real one): a page that lists records of an entity
 * (bill form id); the rows the user selected. */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    String getBillFormId();

    ListSelectedRowCollection getSelectedRows();
}
