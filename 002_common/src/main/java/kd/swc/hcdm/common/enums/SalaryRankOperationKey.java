/*
 * Rank operations keyed to method names held as strings. Each string must match its target method
 * exactly, because a mismatch shows up only at run time.
 */
package kd.swc.hcdm.common.enums;

/**
 * 薪档操作；getFunctionName 是 SalaryRankOperationFunction 中对应的方法名
 */
public enum SalaryRankOperationKey {

    REFERENCEALL("referenceAll"),
    COPYSMALLESTANDRESETFLAGTONEWLIST("copySmallestAndResetFlagToNewList"),
    COPYSTANDARDANDMIDDLETONEWLIST("copyStandardAndMiddleToNewList"),
    COPYSMALLESTMIDDLEANDLARGESTTONEWLIST("copySmallestMiddleAndLargestToNewList");

    private final String functionName;

    SalaryRankOperationKey(String functionName) {
        this.functionName = functionName;
    }

    public String getFunctionName() {
        return functionName;
    }
}
