/*
 * Holds the amount precision of the table's currency as a plain int, which reads 0 until
 * setAmtPrecision is called.
 */
package kd.sdk.swc.hcdm.common.stdtab;

/**
 * 薪酬标准表的币别：金额精度
 */
public class CurrencyEntity {

    private int amtPrecision;

    public int getAmtPrecision() {
        return amtPrecision;
    }

    public void setAmtPrecision(int amtPrecision) {
        this.amtPrecision = amtPrecision;
    }
}
