// Stand-in for the platform class kd.bos.exception.KDException: only the members this project calls.
package kd.bos.exception;

/** The platform's unchecked exception: an error code whose message is formatted with the arguments. */
public class KDException extends RuntimeException {
    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        this(null, errorCode, args);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(message(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    private static String message(ErrorCode errorCode, Object[] args) {
        if (errorCode == null || errorCode.getMessage() == null) {
            return null;
        }
        if (args == null || args.length == 0) {
            return errorCode.getMessage();
        }
        try {
            return String.format(errorCode.getMessage(), args);
        } catch (java.util.IllegalFormatException e) {
            return errorCode.getMessage();
        }
    }
}
