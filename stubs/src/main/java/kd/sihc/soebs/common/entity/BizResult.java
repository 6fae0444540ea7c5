/* Stand-in for the sibling base module's business result (not the real one): success flag, code,
 * message and an optional data value. */
package kd.sihc.soebs.common.entity;

import java.io.Serializable;

public class BizResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean success;
    private String code;
    private String message;
    private T data;

    public BizResult() {
    }

    public BizResult(Boolean success, String code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }

    public BizResult(Boolean success, String code, String message, T data) {
        this(success, code, message);
        this.data = data;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BizResult{success=" + success + ", code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
