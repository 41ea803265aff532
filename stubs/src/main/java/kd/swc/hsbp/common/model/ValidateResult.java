// Stand-in for the platform class kd.swc.hsbp.common.model.ValidateResult: only the members this project calls.
package kd.swc.hsbp.common.model;

public class ValidateResult<T> {
    private final boolean success;
    private final T data;

    public ValidateResult(boolean success, T data) {
        this.success = success;
        this.data = data;
    }

    public static <T> ValidateResult<T> success(T data) {
        return new ValidateResult<>(true, data);
    }

    public static <T> ValidateResult<T> fail(T data) {
        return new ValidateResult<>(false, data);
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
