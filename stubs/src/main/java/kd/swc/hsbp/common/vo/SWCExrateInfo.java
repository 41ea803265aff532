// Stand-in for the platform class kd.swc.hsbp.common.vo.SWCExrateInfo: only the members this project calls.
package kd.swc.hsbp.common.vo;

import java.math.BigDecimal;

public class SWCExrateInfo {
    private BigDecimal exchangeRate;

    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(BigDecimal exchangeRate) {
        this.exchangeRate = exchangeRate;
    }
}
