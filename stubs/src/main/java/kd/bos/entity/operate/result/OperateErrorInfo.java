/* Stand-in for the platform's operation error (not the real one). */
package kd.bos.entity.operate.result;

public class OperateErrorInfo implements IOperateInfo, java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String message;
    private Object pkValue;

    public OperateErrorInfo() {
    }

    public OperateErrorInfo(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    @Override
    public String toString() {
        return message;
    }
}
