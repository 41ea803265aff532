/*
 * Contract for one raw value: check its type, check its value, then convert it.
 */
package kd.swc.hcdm.business.converter;

import kd.swc.hsbp.business.imports.ValidateResults;

/**
 * @Description 值转换
 */
public interface Converter {
    ValidateResults checkType(Object val);
    ValidateResults checkVal(Object val);
    Object convert(Object val);
}
