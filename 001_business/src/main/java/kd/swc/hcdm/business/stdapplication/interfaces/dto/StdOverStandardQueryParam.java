/*
 * Carries one over-standard check request: the table and item ids, the position given either as a
 * personRange map or as an amount with a salary count, and a coefficient id. All fields are
 * package-private and have plain getters and setters with no checks, so every value, null
 * included, is kept exactly as set. StdOverStandardQueryResult has a matching unionId field for
 * pairing results with requests.
 */
package kd.swc.hcdm.business.stdapplication.interfaces.dto;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;

/**
 * Description: 标准表超标查询入参
 */
public class StdOverStandardQueryParam {

    /**
     * 个性化唯一标志，出入参自行映射关系，可选
     */
    String unionId;

    /**
     * 标准表ID
     */
    Long tabId;
    /**
     * 标准表项ID
     */
    Long itemId;
    /**
     * 【标准档次】数据
     */
    Map<Long, List<Long>> personRange;
    /**
     * 计算金额，和【标准档次】二选一传参数据
     */
    BigDecimal amount;
    /**
     * 当前计薪人数，和【标准档次】二选一传参数据
     */
    BigDecimal salaryCount;
    /**
     * 系数项ID
     */
    Long coefficientId;

    /**
     * 已废弃
     */
    @Deprecated
    ExchangeRateInfo rateInfo;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getTabId() {
        return tabId;
    }

    public void setTabId(Long tabId) {
        this.tabId = tabId;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    /**
     * The getter returns the stored map itself, so changes made to it by a caller show through
     * this object.
     */
    public Map<Long, List<Long>> getPersonRange() {
        return personRange;
    }

    public void setPersonRange(Map<Long, List<Long>> personRange) {
        this.personRange = personRange;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getSalaryCount() {
        return salaryCount;
    }

    public void setSalaryCount(BigDecimal salaryCount) {
        this.salaryCount = salaryCount;
    }

    public Long getCoefficientId() {
        return coefficientId;
    }

    public void setCoefficientId(Long coefficientId) {
        this.coefficientId = coefficientId;
    }

    /**
     * rateInfo is marked deprecated, but it can still be set and read like any other field.
     */
    public ExchangeRateInfo getRateInfo() {
        return rateInfo;
    }

    public void setRateInfo(ExchangeRateInfo rateInfo) {
        this.rateInfo = rateInfo;
    }
}
