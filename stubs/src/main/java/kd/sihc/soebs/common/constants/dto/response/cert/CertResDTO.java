/* Stand-in for the sibling base module's licence-check response (not the real one): whether the
 * check ran, a message, and its result (the prompt type name, e.g. HRCertPromptInfoTypeEnum.NORMAL). */
package kd.sihc.soebs.common.constants.dto.response.cert;

import java.io.Serializable;

public class CertResDTO<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean success;
    private String message;
    private T result;

    public CertResDTO() {
    }

    public CertResDTO(Boolean success, String message, T result) {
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
        return "CertResDTO{success=" + success + ", message=" + message + ", result=" + result + "}";
    }
}
