/* Stand-in for the platform's entry grid control (not the real one): the grid showing an entry; its
 * selected rows and per-column must-input flags. */
package kd.bos.form.control;

public interface EntryGrid extends Control {
    int[] getSelectRows();

    void setMustInput(String fieldKey, boolean mustInput);
}
