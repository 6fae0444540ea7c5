/* Stand-in for the platform's MessageBoxOptions (not the real one): the buttons of a message box. */
package kd.bos.form;

public enum MessageBoxOptions {
    OKCancel
}
