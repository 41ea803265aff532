/*
 * Header bean of a standard table. SalaryStandardEntryData.buildStdData reads its
 * gradeRankSeqMapEntity to key the item-level data strings. Each field is set on its own, and no
 * code here keeps currencyId and currencyEntity in step.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.math.BigDecimal;

/**
 * 薪酬标准表表头：形态、计算方式、币别、是否启用薪档/薪点数（1 启用）、薪点值、薪等薪档序号映射
 */
public class SalaryStandardBaseEntity {

    private Long id;

    private SalaryStandardTypeEnum type;

    private CalculationMethodEnum calcMethod;

    private Long currencyId;

    private CurrencyEntity currencyEntity;

    /**
     * isUseSalaryRank treats any positive value as enabled, so both 1 and 2 count, while 0 and
     * negatives don't.
     */
    private int isUseSalaryRank;

    /**
     * Has no boolean helper like isUseSalaryRank, so callers compare the int themselves.
     */
    private int isUseSalaryCount;

    private BigDecimal salaryCountAmount;

    /**
     * If this field, or its dbValue, is null or blank, buildStdData sets stdDataStrs to null.
     */
    private GradeRankSeqMapEntity gradeRankSeqMapEntity;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public SalaryStandardTypeEnum getType() {
        return type;
    }

    public void setType(SalaryStandardTypeEnum type) {
        this.type = type;
    }

    public CalculationMethodEnum getCalcMethod() {
        return calcMethod;
    }

    public void setCalcMethod(CalculationMethodEnum calcMethod) {
        this.calcMethod = calcMethod;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public CurrencyEntity getCurrencyEntity() {
        return currencyEntity;
    }

    public void setCurrencyEntity(CurrencyEntity currencyEntity) {
        this.currencyEntity = currencyEntity;
    }

    public int getIsUseSalaryRank() {
        return isUseSalaryRank;
    }

    public void setIsUseSalaryRank(int isUseSalaryRank) {
        this.isUseSalaryRank = isUseSalaryRank;
    }

    public int getIsUseSalaryCount() {
        return isUseSalaryCount;
    }

    public void setIsUseSalaryCount(int isUseSalaryCount) {
        this.isUseSalaryCount = isUseSalaryCount;
    }

    public BigDecimal getSalaryCountAmount() {
        return salaryCountAmount;
    }

    public void setSalaryCountAmount(BigDecimal salaryCountAmount) {
        this.salaryCountAmount = salaryCountAmount;
    }

    public GradeRankSeqMapEntity getGradeRankSeqMapEntity() {
        return gradeRankSeqMapEntity;
    }

    public void setGradeRankSeqMapEntity(GradeRankSeqMapEntity gradeRankSeqMapEntity) {
        this.gradeRankSeqMapEntity = gradeRankSeqMapEntity;
    }

    /**
     * Boolean view of the int flag; an unset header reads 0 and returns false.
     */
    public boolean isUseSalaryRank() {
        return isUseSalaryRank > 0;
    }
}
