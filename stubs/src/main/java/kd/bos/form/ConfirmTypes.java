/* Stand-in for the platform's ConfirmTypes (not the real one): the kind of confirmation box. */
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
