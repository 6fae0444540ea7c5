/* Stand-in for the platform's ShowFormHelper (not the real one): builds the show parameter of a list page
 * for an entity. */
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public final class ShowFormHelper {
    private ShowFormHelper() {
    }

    public static ListShowParameter createShowListForm(String billFormId, boolean isMultiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        parameter.setFormId(billFormId);
        parameter.setMultiSelect(isMultiSelect);
        return parameter;
    }
}
