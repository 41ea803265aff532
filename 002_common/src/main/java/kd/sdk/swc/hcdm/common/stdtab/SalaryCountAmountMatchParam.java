/*
 * Input for an amount match: a caller key (unionId, which SalaryCountAmountMatchResult also
 * carries), table and item ids as primitive longs that read 0 until set, and an amount that stays
 * null until set.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.math.BigDecimal;

/**
 * 按金额匹配薪酬标准表薪等薪档的参数
 */
public class SalaryCountAmountMatchParam {

    private String unionId;

    private long stdTableId;

    private long itemId;

    private BigDecimal amount;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public long getStdTableId() {
        return stdTableId;
    }

    public void setStdTableId(long stdTableId) {
        this.stdTableId = stdTableId;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
