/*
 * Serializable value object for one person's salary comparison row. It holds current salary and
 * its year-on-year figures, calculation type, currency, suggested range and amount bounds, actual
 * range and amount, final amount, and the post-adjustment figures. All seventeen fields are filled
 * through the single constructor and can then be changed by setters. Equality and hashing cover
 * every field, so two instances match only when all seventeen values match.
 */
package kd.swc.hcdm.business.adjapprbill.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

/**
 * @Description 九宫格/一图胜千言 对比的数据实体
 */
public class NineGridCompareEntity implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds; changing the
     * fields without revisiting this value can make stored data fail to deserialize.
     */
    private static final long serialVersionUID = 4611458015624446226L;
    // 员工
    private Long personId;
    // 薪资档案
    private Long adjfileinfoId;
    // 有效定调薪标准类别
    private Long standardItemId;
    // 当前薪酬
    private BigDecimal currentSalary;
    // 薪树同比
    private String preSalaryPercent;
    // 薪树同比可视化
    private String preSalarySeePrate;
    // 调薪计算方式
    private String calcType;
    // 币别
    private Long adjCurrencyId;
    // D.建议调薪范围-最小值
    private BigDecimal suggestMinrange;
    // C.建议调薪范围-最大值
    private BigDecimal suggestMaxrange;
    // B.建议调薪金额-最小值
    private BigDecimal suggestMinamount;
    // A.建议调薪金额-最大值
    private BigDecimal suggestMaxamount;
    // 实际调薪范围
    private BigDecimal actualRange;
    // 实际调薪金额
    private BigDecimal actualAmount;
    // 最终调薪金额
    private String finalAmount;
    // 对比薪树同比
    private String afterSalaryPercent;
    // 对比薪树同比可视化
    private String afterSalarySeePrate;

    /**
     * Takes all seventeen values positionally in field order. Neighbouring parameters often share
     * a type: three Longs lead, and six BigDecimals run from suggestMinrange to actualAmount.
     * Swapping two of them therefore still compiles. There is no no-argument constructor, so code
     * that needs one cannot create this class.
     */
    public NineGridCompareEntity(Long personId, Long adjfileinfoId, Long standardItemId, BigDecimal currentSalary, String preSalaryPercent, String preSalarySeePrate, String calcType, Long adjCurrencyId, BigDecimal suggestMinrange, BigDecimal suggestMaxrange, BigDecimal suggestMinamount, BigDecimal suggestMaxamount, BigDecimal actualRange, BigDecimal actualAmount, String finalAmount, String afterSalaryPercent, String afterSalarySeePrate) {
        // Stores every argument as given, nulls included. The String and BigDecimal values are
        // immutable, so holding the caller's references cannot let the caller change them later.
        this.personId = personId;
        this.adjfileinfoId = adjfileinfoId;
        this.standardItemId = standardItemId;
        this.currentSalary = currentSalary;
        this.preSalaryPercent = preSalaryPercent;
        this.preSalarySeePrate = preSalarySeePrate;
        this.calcType = calcType;
        this.adjCurrencyId = adjCurrencyId;
        // The suggestion bounds are stored exactly as passed, with no ordering enforced between
        // each minimum and its maximum.
        this.suggestMinrange = suggestMinrange;
        this.suggestMaxrange = suggestMaxrange;
        this.suggestMinamount = suggestMinamount;
        this.suggestMaxamount = suggestMaxamount;
        this.actualRange = actualRange;
        this.actualAmount = actualAmount;
        // finalAmount is a String, unlike actualAmount, so it can hold any text, and equals
        // compares it character by character.
        this.finalAmount = finalAmount;
        this.afterSalaryPercent = afterSalaryPercent;
        this.afterSalarySeePrate = afterSalarySeePrate;
    }

    public Long getPersonId() {
        return personId;
    }

    /**
     * Setters change fields that equals and hashCode read, so an instance already in a HashSet or
     * used as a HashMap key must not be modified through them, or it will no longer be found.
     */
    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getAdjfileinfoId() {
        return adjfileinfoId;
    }

    public void setAdjfileinfoId(Long adjfileinfoId) {
        this.adjfileinfoId = adjfileinfoId;
    }

    public Long getStandardItemId() {
        return standardItemId;
    }

    public void setStandardItemId(Long standardItemId) {
        this.standardItemId = standardItemId;
    }

    public BigDecimal getCurrentSalary() {
        return currentSalary;
    }

    public void setCurrentSalary(BigDecimal currentSalary) {
        this.currentSalary = currentSalary;
    }

    public String getPreSalaryPercent() {
        return preSalaryPercent;
    }

    public void setPreSalaryPercent(String preSalaryPercent) {
        this.preSalaryPercent = preSalaryPercent;
    }

    public String getPreSalarySeePrate() {
        return preSalarySeePrate;
    }

    public void setPreSalarySeePrate(String preSalarySeePrate) {
        this.preSalarySeePrate = preSalarySeePrate;
    }

    public String getCalcType() {
        return calcType;
    }

    public void setCalcType(String calcType) {
        this.calcType = calcType;
    }

    public Long getAdjCurrencyId() {
        return adjCurrencyId;
    }

    public void setAdjCurrencyId(Long adjCurrencyId) {
        this.adjCurrencyId = adjCurrencyId;
    }

    /**
     * Returns the stored BigDecimal directly; since BigDecimal is immutable, callers cannot alter
     * this object through it.
     */
    public BigDecimal getSuggestMinrange() {
        return suggestMinrange;
    }

    public void setSuggestMinrange(BigDecimal suggestMinrange) {
        this.suggestMinrange = suggestMinrange;
    }

    public BigDecimal getSuggestMaxrange() {
        return suggestMaxrange;
    }

    public void setSuggestMaxrange(BigDecimal suggestMaxrange) {
        this.suggestMaxrange = suggestMaxrange;
    }

    public BigDecimal getSuggestMinamount() {
        return suggestMinamount;
    }

    public void setSuggestMinamount(BigDecimal suggestMinamount) {
        this.suggestMinamount = suggestMinamount;
    }

    public BigDecimal getSuggestMaxamount() {
        return suggestMaxamount;
    }

    public void setSuggestMaxamount(BigDecimal suggestMaxamount) {
        this.suggestMaxamount = suggestMaxamount;
    }

    public BigDecimal getActualRange() {
        return actualRange;
    }

    public void setActualRange(BigDecimal actualRange) {
        this.actualRange = actualRange;
    }

    public BigDecimal getActualAmount() {
        return actualAmount;
    }

    public void setActualAmount(BigDecimal actualAmount) {
        this.actualAmount = actualAmount;
    }

    /**
     * Returns the final amount as the stored text, so callers needing arithmetic must parse it
     * themselves.
     */
    public String getFinalAmount() {
        return finalAmount;
    }

    public void setFinalAmount(String finalAmount) {
        this.finalAmount = finalAmount;
    }

    public String getAfterSalaryPercent() {
        return afterSalaryPercent;
    }

    public void setAfterSalaryPercent(String afterSalaryPercent) {
        this.afterSalaryPercent = afterSalaryPercent;
    }

    public String getAfterSalarySeePrate() {
        return afterSalarySeePrate;
    }

    public void setAfterSalarySeePrate(String afterSalarySeePrate) {
        this.afterSalarySeePrate = afterSalarySeePrate;
    }

    /**
     * Compares all seventeen fields with Objects.equals, so two nulls count as equal.
     * BigDecimal.equals is scale-sensitive: a currentSalary of 100.0 does not equal one of 100.00,
     * even though the amounts are numerically the same.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NineGridCompareEntity)) {
            return false;
        }
        NineGridCompareEntity that = (NineGridCompareEntity) obj;
        return Objects.equals(personId, that.personId) &&
                Objects.equals(adjfileinfoId, that.adjfileinfoId) &&
                Objects.equals(standardItemId, that.standardItemId) &&
                Objects.equals(currentSalary, that.currentSalary) &&
                Objects.equals(preSalaryPercent, that.preSalaryPercent) &&
                Objects.equals(preSalarySeePrate, that.preSalarySeePrate) &&
                Objects.equals(calcType, that.calcType) &&
                Objects.equals(adjCurrencyId, that.adjCurrencyId) &&
                Objects.equals(suggestMinrange, that.suggestMinrange) &&
                Objects.equals(suggestMaxrange, that.suggestMaxrange) &&
                Objects.equals(suggestMinamount, that.suggestMinamount) &&
                Objects.equals(suggestMaxamount, that.suggestMaxamount) &&
                Objects.equals(actualRange, that.actualRange) &&
                Objects.equals(actualAmount, that.actualAmount) &&
                Objects.equals(finalAmount, that.finalAmount) &&
                Objects.equals(afterSalaryPercent, that.afterSalaryPercent) &&
                Objects.equals(afterSalarySeePrate, that.afterSalarySeePrate);
    }

    /**
     * Hashes the same seventeen fields that equals compares, so equal instances give equal hashes.
     * BigDecimal's hash also includes its scale, so 100.0 and 100.00 feed different values in.
     */
    @Override
    public int hashCode() {
        return Objects.hash(personId, adjfileinfoId, standardItemId, currentSalary, preSalaryPercent, preSalarySeePrate, calcType, adjCurrencyId, suggestMinrange, suggestMaxrange, suggestMinamount, suggestMaxamount, actualRange, actualAmount, finalAmount, afterSalaryPercent, afterSalarySeePrate);
    }
}
