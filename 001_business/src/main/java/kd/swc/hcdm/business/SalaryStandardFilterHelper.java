/*
 * Decides whether one DynamicObject matches filters, each naming a field, a compare type and a
 * value. Lists and arrays of filters combine as all-of and stop at the first miss.
 */
package kd.swc.hcdm.business;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hcdm.common.entity.filter.FilterParam;
import kd.swc.hcdm.common.enums.FilterParamCompareType;

public class SalaryStandardFilterHelper {

    /**
     * 判断是否满足过滤条件
     * @param dyObj
     * @param filterParam
     * @return
     */
    public static  boolean condition(DynamicObject dyObj, FilterParam<?> filterParam) {
        FilterParamCompareType type = filterParam.getType();
        // Dispatches on the type's string. not_equals and not_in are the negations of equals and
        // in, and any other type never matches.
        switch (type.getType()) {
            case "in" : {
                return conditionByIn(dyObj, filterParam);
            }
            case "equals": {
                return conditionByEquals(dyObj, filterParam);
            }
            case "not_equals": {
                return !conditionByEquals(dyObj, filterParam);
            }
            case "not_in": {
                return !conditionByIn(dyObj, filterParam);
            }
            default:break;
        }
        return false;
    }

    /**
     * An empty array, like an empty list below, returns true, so callers that delete on a match
     * guard against empty filters.
     */
    public static boolean condition(DynamicObject dyObj, FilterParam<?>[] filterParms) {
        for(FilterParam filterParam : filterParms) {
            boolean tempSuccess = condition(dyObj, filterParam);
            if (!tempSuccess) {
                return false;
            }
        }
        return true;
    }

    public static boolean condition(DynamicObject dyObj, List<FilterParam<?> > filterParams) {
        for(FilterParam filterParam : filterParams) {
            boolean tempSuccess = condition(dyObj, filterParam);
            if (!tempSuccess) {
                return false;
            }
        }
        return true;
    }

    private static boolean conditionByEquals(DynamicObject dyObj, FilterParam<?> filterParam) {
        Object value = filterParam.getValue();
        String field = filterParam.getField();
        // Uses the filter value's equals, so a null value throws NullPointerException and the
        // types must agree. For example, a Long 5 does not equal an Integer 5 in the field.
        return value.equals(dyObj.get(field));
    }

    private static boolean conditionByIn(DynamicObject dyObj, FilterParam<?> filterParam) {
        String field = filterParam.getField();
        // For in and not_in the value must be a Collection, otherwise the cast throws
        // ClassCastException.
        Collection<?> value = (Collection<?>) filterParam.getValue();
        return value.contains(dyObj.get(field));
    }

}
