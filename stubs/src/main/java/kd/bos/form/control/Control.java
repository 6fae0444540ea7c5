/* Stand-in for the platform's page control (not the real one): a control of a page, known by its key. The
 * page's controls are in-memory objects whose calls are written to the host log. */
package kd.bos.form.control;

public interface Control {
    String getKey();
}
