/* Stand-in for the platform's base exception (not the real one). */
package kd.bos.exception;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final ErrorCode errorCode;

    public KDException(String message) {
        super(message);
        this.errorCode = new ErrorCode("", message);
    }

    public KDException(Throwable cause, ErrorCode code, Object... args) {
        super(code == null ? null : code.getMessage(), cause);
        this.errorCode = code;
    }

    public KDException(ErrorCode code, Object... args) {
        this(null, code, args);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
