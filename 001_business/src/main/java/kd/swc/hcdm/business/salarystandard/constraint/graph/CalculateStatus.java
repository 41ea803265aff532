/*
 * Three calculation states, each carrying a fixed string code ("1", "2" or "3") that getCode
 * returns.
 */
package kd.swc.hcdm.business.salarystandard.constraint.graph;

public enum CalculateStatus {
    /**
     * 未计算
     */
    UN_CALCULATE("1"),
    /**
     * 正在计算
     */
    CALCULATING("2"),
    /**
     * 已完成计算
     */
    CALCULATED("3");

    private String code;

    CalculateStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
