/*
 * Reads the id of a base-data property whose value may be a loaded DynamicObject, a number or a
 * numeric string. A null object, a missing value, a non-numeric primary key or an unparsable
 * string all give 0, so callers test for 0 instead of null; for example " 42 " gives 42.
 */
package kd.swc.hcdm.business.salaryadjsync;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 定调薪同步字段取值
 */
public class SalaryAdjFieldFactory {

    private SalaryAdjFieldFactory() {
    }

    /**
     * 基础资料属性的ID：属性值可能是基础资料对象，也可能是只赋了ID的值；未赋值时为 0
     */
    public static Long getIdOfBaseProp(DynamicObject obj, String propName) {
        if (obj == null) {
            return 0L;
        }
        Object value = obj.get(propName);
        if (value instanceof DynamicObject) {
            Object pkValue = ((DynamicObject) value).getPkValue();
            return pkValue instanceof Number ? ((Number) pkValue).longValue() : 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }
}
