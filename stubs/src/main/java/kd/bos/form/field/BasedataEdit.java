/* Stand-in for the platform's base-data field control (not the real one). */
package kd.bos.form.field;

public interface BasedataEdit extends FieldEdit {
}
