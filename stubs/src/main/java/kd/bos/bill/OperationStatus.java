/* Stand-in for the platform's OperationStatus (not the real one): the state a bill page is opened in. */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW,
    EDIT,
    VIEW
}
