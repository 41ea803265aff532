/*
 * Carries one standard amount out of a standard-amount query as a serializable value. With the
 * no-argument constructor, the amount stays null until setAmount is called.
 */
package kd.swc.hcdm.business.stdapplication.interfaces.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 标准金额查询结果
 */
public class StdAmountQueryResult implements Serializable {

    private static final long serialVersionUID = -2318839640027311645L;

    /**
     * 标准金额
     */
    private BigDecimal amount;

    public StdAmountQueryResult() {
    }

    public StdAmountQueryResult(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
