/*
 * Extends the base grid id with an identity id and a sequence, giving a five-part field id and a
 * three-part matching key, and parseFrom reads the parts back by position. The four-argument
 * constructor fixes the sequence at 0, and the three-argument one leaves the display type and
 * field type null.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;

/**
 * 表格式展示时一列的字段标识：前缀_展示方式_字段类型_标识_区间列序号；标识是项目标识，
 * 对照属性列（mulbasedatafield）则为对照属性配置id，序号为 0。
 * generateDataMatchedKey 只取 前缀_标识_序号，用来和标准数据对上。
 */
public class DynamicFieldIdGenerationParamForTabular extends BaseDynamicGridFieldIdGenerationParam {

    private Long identityId;

    private int seq;

    public DynamicFieldIdGenerationParamForTabular() {
    }

    public DynamicFieldIdGenerationParamForTabular(String prefix, Long identityId, int seq) {
        this(prefix, null, null, identityId, seq);
    }

    public DynamicFieldIdGenerationParamForTabular(String prefix, SalaryStdGridDisplayTypeEnum gridDisplayType, String fieldType,
            Long identityId) {
        this(prefix, gridDisplayType, fieldType, identityId, 0);
    }

    public DynamicFieldIdGenerationParamForTabular(String prefix, SalaryStdGridDisplayTypeEnum gridDisplayType, String fieldType,
            Long identityId, int seq) {
        super(prefix, gridDisplayType, fieldType);
        this.identityId = identityId;
        this.seq = seq;
    }

    public Long getIdentityId() {
        return identityId;
    }

    public int getSeq() {
        return seq;
    }

    @Override
    public String generateFieldId() {
        // For example, "dgdf", a display code of 2, "amount", identity 100 and seq 3 give
        // "dgdf_2_amount_100_3", whose matching key is "dgdf_100_3".
        return join(super.generateFieldId(), identityId, seq);
    }

    public String generateDataMatchedKey() {
        return join(getPrefix(), identityId, seq);
    }

    public static DynamicFieldIdGenerationParamForTabular parseFrom(String fieldId) {
        String[] parts = split(fieldId);
        // Index 4 holds the sequence; when it is missing or non-numeric, the parse uses 0.
        Integer seq = intPart(parts, 4);
        return new DynamicFieldIdGenerationParamForTabular(parts[0], displayType(parts, 1), part(parts, 2),
            longPart(parts, 3), seq == null ? 0 : seq);
    }
}
