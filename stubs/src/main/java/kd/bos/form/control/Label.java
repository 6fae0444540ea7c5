/* Stand-in for the platform's label control (not the real one): shows a text. */
package kd.bos.form.control;

public interface Label extends Control {
    void setText(String text);
}
