// Stand-in for the platform class kd.bos.exception.KDBizException: only the members this project calls.
package kd.bos.exception;

/** A business error shown to the user: its message, and an error code when one was given. */
public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(message);
    }

    public KDBizException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    public KDBizException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}
