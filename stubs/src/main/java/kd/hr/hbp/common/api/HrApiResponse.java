/* Stand-in for the HR base platform's HrApiResponse (not the real one): the answer of an HR service call:
 * success flag, data and message. */
package kd.hr.hbp.common.api;

import java.io.Serializable;

public class HrApiResponse<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean success;
    private T data;
    private String message;

    public HrApiResponse() {
    }

    public static <T> HrApiResponse<T> success(T data) {
        HrApiResponse<T> response = new HrApiResponse<>();
        response.success = true;
        response.data = data;
        return response;
    }

    public static <T> HrApiResponse<T> fail(String message) {
        HrApiResponse<T> response = new HrApiResponse<>();
        response.success = false;
        response.message = message;
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "HrApiResponse{success=" + success + ", data=" + data + ", message=" + message + "}";
    }
}
