/*
 * Error type codes for an activity, with a helper that merges a code into the comma-delimited
 * multi-select value.
 */
package kd.swc.hcdm.common.enums;

/**
 * 业务活动的错误类型。活动的 errortype 是多选值，形如 ",1,2,"。
 */
public enum ActivityErrorEnum {

    CREATEAPPLY("1");

    private final String code;

    ActivityErrorEnum(String code) {
        this.code = code;
    }

    /**
     * 把本错误类型并入已有的错误类型，已有时原样返回。
     */
    public String addError(String errorType) {
        if (errorType == null || errorType.trim().isEmpty()) {
            return "," + code + ",";
        }
        // Pads the value with leading and trailing commas so contains matches whole codes only.
        // For example, "2" becomes ",2," and appending "1" gives ",2,1,".
        String types = errorType.endsWith(",") ? errorType : errorType + ",";
        types = types.startsWith(",") ? types : "," + types;
        return types.contains("," + code + ",") ? types : types + code + ",";
    }
}
