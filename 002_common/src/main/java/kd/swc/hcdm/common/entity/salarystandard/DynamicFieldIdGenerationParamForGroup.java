/*
 * Extends the base grid id with an item id, a rank id and a sequence, so generateFieldId gives six
 * parts and generateDataMatchedKey gives four. parseFrom reads the six parts back by position.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;

/**
 * 按组展示时一个数据单元格的字段标识：前缀_展示方式_字段类型_项目标识_薪档标识_区间列序号。
 * generateDataMatchedKey 只取 前缀_项目_薪档_序号，用来和标准数据对上。
 */
public class DynamicFieldIdGenerationParamForGroup extends BaseDynamicGridFieldIdGenerationParam {

    private Long itemId;

    private Long rankId;

    private int seq;

    public DynamicFieldIdGenerationParamForGroup() {
    }

    public DynamicFieldIdGenerationParamForGroup(String prefix, Long itemId, Long rankId, int seq) {
        // Leaves the display type and field type null, so generateFieldId writes "null" for both,
        // e.g. "dgdf_null_null_100_200_1".
        this(prefix, null, null, itemId, rankId, seq);
    }

    public DynamicFieldIdGenerationParamForGroup(String prefix, SalaryStdGridDisplayTypeEnum gridDisplayType, String fieldType,
            Long itemId, Long rankId, int seq) {
        super(prefix, gridDisplayType, fieldType);
        this.itemId = itemId;
        this.rankId = rankId;
        this.seq = seq;
    }

    public Long getItemId() {
        return itemId;
    }

    public Long getRankId() {
        return rankId;
    }

    public int getSeq() {
        return seq;
    }

    @Override
    public String generateFieldId() {
        return join(super.generateFieldId(), itemId, rankId, seq);
    }

    public String generateDataMatchedKey() {
        // Prefix dgdf, item 100, rank 200 and seq 1 give "dgdf_100_200_1". A null item or rank is
        // written as "null" and parses back as null.
        return join(getPrefix(), itemId, rankId, seq);
    }

    public static DynamicFieldIdGenerationParamForGroup parseFrom(String fieldId) {
        String[] parts = split(fieldId);
        // A missing or non-numeric sequence becomes 0, the same as the int default.
        Integer seq = intPart(parts, 5);
        return new DynamicFieldIdGenerationParamForGroup(parts[0], displayType(parts, 1), part(parts, 2),
            longPart(parts, 3), longPart(parts, 4), seq == null ? 0 : seq);
    }
}
