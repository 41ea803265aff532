/*
 * Builds and parses the id of a fixed grid column (grade or rank). It appends a name segment to
 * the id that the base class builds from prefix, display type and field type.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;

/**
 * 固定列（薪等、薪档）的字段标识：前缀_展示方式_字段类型_名称
 */
public class FixedFieldIdGenerationParam extends BaseDynamicGridFieldIdGenerationParam {

    private String name;

    public FixedFieldIdGenerationParam() {
    }

    public FixedFieldIdGenerationParam(String prefix, SalaryStdGridDisplayTypeEnum gridDisplayType, String fieldType, String name) {
        super(prefix, gridDisplayType, fieldType);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String generateFieldId() {
        // The name always goes last, after the base segments.
        return join(super.generateFieldId(), name);
    }

    public static FixedFieldIdGenerationParam parseFrom(String fieldId) {
        String[] parts = split(fieldId);
        // Reads the split parts back in the order generateFieldId joins them: prefix, display
        // type, field type, then name.
        return new FixedFieldIdGenerationParam(parts[0], displayType(parts, 1), part(parts, 2), part(parts, 3));
    }
}
