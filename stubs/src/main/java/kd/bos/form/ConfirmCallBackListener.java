/* Stand-in for the platform's ConfirmCallBackListener (not the real one): the call-back id and plug-in class
 * that would receive the answer of a confirmation box. No one answers here; it is recorded with the box. */
package kd.bos.form;

public class ConfirmCallBackListener {
    private final String callBackId;
    private final String className;

    public ConfirmCallBackListener(String callBackId, String className) {
        this.callBackId = callBackId;
        this.className = className;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public String toString() {
        return className + "#" + callBackId;
    }
}
