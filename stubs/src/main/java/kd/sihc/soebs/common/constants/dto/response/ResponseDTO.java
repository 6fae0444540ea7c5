/* Stand-in for the sibling base module's response object (not the real one): a success flag, an
 * optional message and an optional result, as our services build and read them. */
package kd.sihc.soebs.common.constants.dto.response;

import java.io.Serializable;

public class ResponseDTO<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean success;
    private String message;
    private T result;

    public ResponseDTO() {
    }

    public ResponseDTO(Boolean success) {
        this.success = success;
    }

    public ResponseDTO(Boolean success, T result) {
        this.success = success;
        this.result = result;
    }

    public ResponseDTO(Boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public ResponseDTO(Boolean success, String message, T result) {
        this.success = success;
        this.message = message;
        this.result = result;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "ResponseDTO{success=" + success + ", message=" + message + ", result=" + result + "}";
    }
}
