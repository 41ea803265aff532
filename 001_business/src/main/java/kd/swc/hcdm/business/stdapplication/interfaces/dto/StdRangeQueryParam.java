/*
 * Serializable input for a range-boundary query on one salary standard table item, identified by
 * unionKey, with an optional amount. The application service's getSalaryStdRange returns results
 * keyed by string, which lines up with this unionKey.
 */
package kd.swc.hcdm.business.stdapplication.interfaces.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;

/**
 * 薪酬标准表档次查询入参
 */
public class StdRangeQueryParam implements Serializable {

    /**
     * Serialized forms stay compatible only while this value is unchanged; rateInfo is deprecated
     * but is still a non-transient field.
     */
    private static final long serialVersionUID = -64630292917550585L;

    /**
     * 唯一key
     */
    private String unionKey;
    /**
     * 薪酬标准表ID
     */
    private Long stdTabId;
    /**
     * 薪酬标准项ID
     */
    private Long itemId;

    /**
     * 基本工资or标准金额
     */
    private BigDecimal amount;

    /**
     * 已废弃
     */
    @Deprecated
    private ExchangeRateInfo rateInfo;


    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public Long getStdTabId() {
        return stdTabId;
    }

    public void setStdTabId(Long stdTabId) {
        this.stdTabId = stdTabId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public ExchangeRateInfo getRateInfo() {
        return rateInfo;
    }

    public void setRateInfo(ExchangeRateInfo rateInfo) {
        this.rateInfo = rateInfo;
    }

    public String getUnionKey() {
        return unionKey;
    }

    public void setUnionKey(String unionKey) {
        this.unionKey = unionKey;
    }
}
