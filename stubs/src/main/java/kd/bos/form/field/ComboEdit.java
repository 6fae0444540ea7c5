/* Stand-in for the platform's combo field control (not the real one): the items offered can be replaced. */
package kd.bos.form.field;

import java.util.List;

public interface ComboEdit extends FieldEdit {
    void setComboItems(List<ComboItem> items);
}
