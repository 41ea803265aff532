/*
 * Operation keys for interval columns. Each constant carries a target method name as a plain
 * string, so renaming that method means changing the string too; nothing checks it at compile
 * time.
 */
package kd.swc.hcdm.common.enums;

/**
 * 区间列操作；getName 是 IntervalPropOperationFunction 中对应的方法名
 */
public enum IntervalPropOperationKey {

    CREATESALARYCOUNTTONEWLIST("createSalaryCountToNewList"),
    CREATESMALLESTTONEWLIST("createSmallestToNewList"),
    CREATESALARYCOUNTANDSMALLESTTONEWLIST("createSalaryCountAndSmallestToNewList");

    private final String name;

    IntervalPropOperationKey(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
