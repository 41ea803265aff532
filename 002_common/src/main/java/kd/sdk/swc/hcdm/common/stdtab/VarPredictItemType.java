/*
 * Maps the stored type codes "1" and "2" to the variable and predict constants; fromCode scans
 * both in declaration order.
 */
package kd.sdk.swc.hcdm.common.stdtab;

/**
 * 变动/预测项目的类型（hcdm_varpredictitem.type）
 */
public enum VarPredictItemType {

    variable("1"),
    predict("2");

    private final String code;

    VarPredictItemType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * null for an unknown code.
     */
    public static VarPredictItemType fromCode(String code) {
        for (VarPredictItemType type : values()) {
            // A null argument never matches, so fromCode(null) returns null.
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
