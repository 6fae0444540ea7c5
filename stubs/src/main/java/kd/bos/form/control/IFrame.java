/* Stand-in for the platform's iframe control (not the real one): shows the page at a URL. */
package kd.bos.form.control;

public interface IFrame extends Control {
    void setSrc(String url);
}
