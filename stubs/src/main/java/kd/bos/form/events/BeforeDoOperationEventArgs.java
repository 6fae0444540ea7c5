/* Stand-in for the platform's before-operation event (not the real one): the operation (source) and whether
 * a plug-in cancelled it. */
package kd.bos.form.events;

public class BeforeDoOperationEventArgs {
    private Object source;
    private boolean cancel;

    public BeforeDoOperationEventArgs() {
    }

    public BeforeDoOperationEventArgs(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
