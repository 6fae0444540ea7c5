/* Stand-in for the platform's ShowType (not the real one): how a form is opened. */
package kd.bos.form;

public enum ShowType {
    Modal,
    InContainer,
    MainNewTabPage
}
