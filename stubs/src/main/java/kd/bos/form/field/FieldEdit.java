/* Stand-in for the platform's field editor control (not the real one): a field's control; must-input flag. */
package kd.bos.form.field;

import kd.bos.form.control.Control;

public interface FieldEdit extends Control {
    void setMustInput(boolean mustInput);
}
