// Stand-in for the platform class kd.swc.hsbp.common.util.BaseResult: only the members this project calls.
package kd.swc.hsbp.common.util;

public class BaseResult<T> {
    private final boolean success;
    private final T data;
    private final String message;

    public BaseResult(boolean success, T data, String message) {
        this.success = success;
        this.data = data;
        this.message = message;
    }

    public static <T> BaseResult<T> success(T data) {
        return new BaseResult<>(true, data, null);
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
}
