/*
 * Builds and parses the underscore-joined ids of dynamic grid fields. generateFieldId joins the
 * prefix, the display type's code and the field type. parseFrom splits an id back and turns
 * missing or non-numeric parts into null. Subclasses append their own parts and reuse the static
 * split, parse and join helpers.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;
import kd.swc.hsbp.common.dynamic.FieldIdGenerationParam;

/**
 * 薪酬标准表动态表格的字段标识，形如 前缀_展示方式编码_字段类型_其余部分（以 "_" 分隔）。
 * 前缀 dgdf 为动态字段，dgff 为固定字段。
 */
public class BaseDynamicGridFieldIdGenerationParam implements FieldIdGenerationParam {

    protected static final String SEPARATOR = "_";

    private String prefix;

    private SalaryStdGridDisplayTypeEnum gridDisplayType;

    private String fieldType;

    public BaseDynamicGridFieldIdGenerationParam() {
    }

    public BaseDynamicGridFieldIdGenerationParam(String prefix, SalaryStdGridDisplayTypeEnum gridDisplayType, String fieldType) {
        this.prefix = prefix;
        this.gridDisplayType = gridDisplayType;
        this.fieldType = fieldType;
    }

    public String getPrefix() {
        return prefix;
    }

    public SalaryStdGridDisplayTypeEnum getGridDisplayType() {
        return gridDisplayType;
    }

    public String getFieldType() {
        return fieldType;
    }

    @Override
    public String generateFieldId() {
        // A null display type or field type is written as the text "null", so "dgdf_null_null"
        // parses back with a null display type but with the field type as the string "null".
        return join(prefix, gridDisplayType == null ? null : gridDisplayType.getCode(), fieldType);
    }

    /**
     * 解析前缀、展示方式、字段类型；展示方式编码不是数字时为 null
     */
    public static BaseDynamicGridFieldIdGenerationParam parseFrom(String fieldId) {
        // Parts are taken by position, so the prefix and field type must not contain '_'. For
        // example, "dgdf_2_amount" gives prefix dgdf, the type with code 2 and amount; one extra
        // '_' in the prefix shifts every later part.
        String[] parts = split(fieldId);
        return new BaseDynamicGridFieldIdGenerationParam(parts[0], displayType(parts, 1), part(parts, 2));
    }

    protected static String[] split(String fieldId) {
        // A null id yields {null}, so parts[0] is always readable and every later part is null.
        return fieldId == null ? new String[] {null} : fieldId.split(SEPARATOR);
    }

    protected static String part(String[] parts, int index) {
        return index < parts.length ? parts[index] : null;
    }

    protected static SalaryStdGridDisplayTypeEnum displayType(String[] parts, int index) {
        Integer code = intPart(parts, index);
        return code == null ? null : SalaryStdGridDisplayTypeEnum.getByCode(code);
    }

    protected static Long longPart(String[] parts, int index) {
        String value = part(parts, index);
        // Only an optional minus followed by digits counts. A digit run beyond the long range
        // makes Long.valueOf throw NumberFormatException.
        return value == null || !value.matches("-?\\d+") ? null : Long.valueOf(value);
    }

    protected static Integer intPart(String[] parts, int index) {
        Long value = longPart(parts, index);
        // intValue keeps the low 32 bits, so for example 4294967297 becomes 1.
        return value == null ? null : value.intValue();
    }

    protected static String join(Object... parts) {
        StringBuilder result = new StringBuilder();
        for (Object part : parts) {
            // The separator goes only between parts, so join("a", "b") is "a_b" with no leading or
            // trailing '_'.
            if (result.length() > 0) {
                result.append(SEPARATOR);
            }
            result.append(part);
        }
        return result.toString();
    }
}
