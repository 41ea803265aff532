/*
 * Two labels with the fixed indexes 0 and 1, read through getIndex.
 */
package kd.sdk.swc.hcdm.common.stdtab;

/**
 * 薪档的标签（按名字存库）；index 决定排序，标准档在特殊档前
 */
public enum SalaryRankLabelEnum {

    STANDARD(0),
    SPECIAL(1);

    private final int index;

    SalaryRankLabelEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
