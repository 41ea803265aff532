/*
 * Mutable pair of int bounds that GradeRankRangeDBEntity prints and parses as begin-end. Neither
 * the constructor nor the setters compare the two bounds, so callers keep their order.
 */
package kd.sdk.swc.hcdm.common.stdtab;

/**
 * 薪等薪档范围编码区间 [beginValue, endValue]
 */
public class GradeRankValue {

    private int beginValue;

    private int endValue;

    public GradeRankValue() {
    }

    public GradeRankValue(int beginValue, int endValue) {
        this.beginValue = beginValue;
        this.endValue = endValue;
    }

    public int getBeginValue() {
        return beginValue;
    }

    public void setBeginValue(int beginValue) {
        this.beginValue = beginValue;
    }

    public int getEndValue() {
        return endValue;
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
    }
}
