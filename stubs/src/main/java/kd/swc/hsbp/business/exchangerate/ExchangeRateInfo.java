// Stand-in for the platform class kd.swc.hsbp.business.exchangerate.ExchangeRateInfo: only the members this project calls.
package kd.swc.hsbp.business.exchangerate;

import java.math.BigDecimal;
import java.util.Date;

public class ExchangeRateInfo {
    private final BigDecimal exchangeRate;
    private final Date effectDate;

    public ExchangeRateInfo(BigDecimal exchangeRate, Date effectDate) {
        this.exchangeRate = exchangeRate;
        this.effectDate = effectDate;
    }

    /** Amount in the target currency per unit of the source currency. */
    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    public Date getEffectDate() {
        return effectDate;
    }
}
