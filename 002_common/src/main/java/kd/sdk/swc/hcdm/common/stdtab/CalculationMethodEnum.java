/*
 * Gives each method a fixed int code. Look methods up by getCode, not by ordinal: the codes start
 * at 1, so GRADE_RANK has ordinal 0 but code 1.
 */
package kd.sdk.swc.hcdm.common.stdtab;

/**
 * 宽带薪酬标准表的计算方式（calcmethod）
 */
public enum CalculationMethodEnum {

    GRADE_RANK(1),
    MEDIAN_WIDTH(2),
    MEDIAN_GEAR(3);

    private final int code;

    CalculationMethodEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
