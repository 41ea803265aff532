// Stand-in for the platform class kd.bos.exception.KDBizException: only the members this project calls.
package kd.bos.exception;

/** A business error shown to the user: its message and its error code (the general one when none was given). */
public class KDBizException extends KDException {
    /** The code of a business error raised with a message only. */
    static final String BIZ_ERROR = "bos.bizerror";

    public KDBizException(String message) {
        super(new ErrorCode(BIZ_ERROR, message));
    }

    public KDBizException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    public KDBizException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}
