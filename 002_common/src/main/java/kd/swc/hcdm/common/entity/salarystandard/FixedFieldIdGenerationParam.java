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
        return join(super.generateFieldId(), name);
    }

    /**
     * 不是本格式的标识（如 DynamicCommonFieldIdGenerationParam 的 dgff_rowindex）解析出的名称为前缀后的全部
     */
    public static FixedFieldIdGenerationParam parseFrom(String fieldId) {
        String[] parts = split(fieldId);
        SalaryStdGridDisplayTypeEnum type = displayType(parts, 1);
        if (type == null || parts.length != 4) {
            String rest = fieldId == null || parts[0] == null ? null : fieldId.substring(Math.min(fieldId.length(), parts[0].length() + 1));
            return new FixedFieldIdGenerationParam(parts[0], null, null, rest);
        }
        return new FixedFieldIdGenerationParam(parts[0], type, parts[2], parts[3]);
    }
}
