/*
 * Holds one standard data cell, found by its item, grade and rank identities, with four BigDecimal
 * values. SalaryStandardEntryData.toItemLevelStdDataStr groups cells by itemIdentity, builds a key
 * from the grade and rank sequences, and writes each non-null value as a plain string.
 * salaryStandardId is not part of that output.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.math.BigDecimal;

/**
 * 薪酬标准表的一个数据单元：项目、薪等、薪档下的薪点数、最小值、中间值、最大值
 */
public class SalaryStdDataEntity {

    private Long salaryStandardId;

    /**
     * Used as the grouping key in toItemLevelStdDataStr, so cells with a null item identity are
     * grouped together under a null key.
     */
    private Long itemIdentity;

    private Long gradeIdentity;

    private Long rankIdentity;

    private BigDecimal salaryCount;

    private BigDecimal min;

    private BigDecimal middle;

    private BigDecimal max;

    public SalaryStdDataEntity() {
    }

    /**
     * Leaves salaryStandardId and all four values null; null values are left out of the item-level
     * string.
     */
    public SalaryStdDataEntity(Long itemIdentity, Long gradeIdentity, Long rankIdentity) {
        this.itemIdentity = itemIdentity;
        this.gradeIdentity = gradeIdentity;
        this.rankIdentity = rankIdentity;
    }

    public Long getSalaryStandardId() {
        return salaryStandardId;
    }

    public void setSalaryStandardId(Long salaryStandardId) {
        this.salaryStandardId = salaryStandardId;
    }

    public Long getItemIdentity() {
        return itemIdentity;
    }

    public void setItemIdentity(Long itemIdentity) {
        this.itemIdentity = itemIdentity;
    }

    public Long getGradeIdentity() {
        return gradeIdentity;
    }

    public void setGradeIdentity(Long gradeIdentity) {
        this.gradeIdentity = gradeIdentity;
    }

    public Long getRankIdentity() {
        return rankIdentity;
    }

    public void setRankIdentity(Long rankIdentity) {
        this.rankIdentity = rankIdentity;
    }

    public BigDecimal getSalaryCount() {
        return salaryCount;
    }

    public void setSalaryCount(BigDecimal salaryCount) {
        this.salaryCount = salaryCount;
    }

    public BigDecimal getMin() {
        return min;
    }

    public void setMin(BigDecimal min) {
        this.min = min;
    }

    public BigDecimal getMiddle() {
        return middle;
    }

    public void setMiddle(BigDecimal middle) {
        this.middle = middle;
    }

    public BigDecimal getMax() {
        return max;
    }

    public void setMax(BigDecimal max) {
        this.max = max;
    }
}
