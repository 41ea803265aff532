// Stand-in for the platform class kd.swc.hsbp.common.model.BaseResult: only the members this project calls.
package kd.swc.hsbp.common.model;

/** A result with data, or a message and an HTTP-like status (2xx success). */
public class BaseResult<T> {
    private final T data;
    private final String message;
    private final int status;

    public BaseResult(T data, String message, int status) {
        this.data = data;
        this.message = message;
        this.status = status;
    }

    public static <T> BaseResult<T> success(T data) {
        return new BaseResult<>(data, null, 200);
    }

    public static <T> BaseResult<T> message(String message, int status) {
        return new BaseResult<>(null, message, status);
    }

    public boolean isSuccess() {
        return status >= 200 && status < 300;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
}
