/*
 * Three grid layouts with the int codes 1 to 3.
 */
package kd.sdk.swc.hcdm.common.stdtab;

/**
 * 薪酬标准表的展示方式：按项目分组、按薪档分组、表格式
 */
public enum SalaryStdGridDisplayTypeEnum {

    GROUPITEMS(1),
    GROUPRANK(2),
    TABULAR(3);

    private final int code;

    SalaryStdGridDisplayTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * null for an unknown code.
     */
    public static SalaryStdGridDisplayTypeEnum getByCode(int code) {
        // Scans values() in order. A code outside 1 to 3, including 0, returns null, so callers
        // check before switching on the result.
        for (SalaryStdGridDisplayTypeEnum type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
