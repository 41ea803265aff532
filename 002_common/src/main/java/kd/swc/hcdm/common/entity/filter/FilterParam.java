/*
 * Immutable single-field filter: a field name, a FilterParamCompareType and a value of
 * caller-chosen type T, so the same class carries single values and collections.
 */
package kd.swc.hcdm.common.entity.filter;

import kd.swc.hcdm.common.enums.FilterParamCompareType;

/**
 * 对数据对象一个字段的过滤条件；in / not_in 的值是集合
 */
public class FilterParam<T> {

    private final String field;

    private final FilterParamCompareType type;

    private final T value;

    public FilterParam(String field, FilterParamCompareType type, T value) {
        this.field = field;
        this.type = type;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public FilterParamCompareType getType() {
        return type;
    }

    public T getValue() {
        return value;
    }
}
