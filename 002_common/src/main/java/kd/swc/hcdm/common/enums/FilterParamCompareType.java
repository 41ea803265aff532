/*
 * Four comparison kinds, each carrying the lowercase, underscore-separated name used to dispatch a
 * filter.
 */
package kd.swc.hcdm.common.enums;

/**
 * FilterParam 的比较方式；getType 是 SalaryStandardFilterHelper 分派用的名字
 */
public enum FilterParamCompareType {

    EQUALS("equals"),
    NOT_EQUALS("not_equals"),
    IN("in"),
    NOT_IN("not_in");

    private final String type;

    FilterParamCompareType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
