/*
 * Result bean with a caller key, a grade's min, middle and max amounts, and a salary count, all
 * BigDecimal and null until set. The amount names follow the min, middle and max split used by
 * SalaryStdDataEntity. Setters store values as given, without rounding or checks.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.math.BigDecimal;

/**
 * 薪酬标准金额和薪点数的查询结果
 */
public class StdAmountAndSalaryCountQueryResult {

    private String unionId;

    private BigDecimal gradeMinAmount;

    private BigDecimal gradeMiddleAmount;

    private BigDecimal gradeMaxAmount;

    /**
     * Kept apart from the three amounts. A null here differs from zero, so callers can tell a
     * missing count from a count of 0.
     */
    private BigDecimal salaryCount;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public BigDecimal getGradeMinAmount() {
        return gradeMinAmount;
    }

    public void setGradeMinAmount(BigDecimal gradeMinAmount) {
        this.gradeMinAmount = gradeMinAmount;
    }

    public BigDecimal getGradeMiddleAmount() {
        return gradeMiddleAmount;
    }

    public void setGradeMiddleAmount(BigDecimal gradeMiddleAmount) {
        this.gradeMiddleAmount = gradeMiddleAmount;
    }

    public BigDecimal getGradeMaxAmount() {
        return gradeMaxAmount;
    }

    public void setGradeMaxAmount(BigDecimal gradeMaxAmount) {
        this.gradeMaxAmount = gradeMaxAmount;
    }

    public BigDecimal getSalaryCount() {
        return salaryCount;
    }

    public void setSalaryCount(BigDecimal salaryCount) {
        this.salaryCount = salaryCount;
    }
}
