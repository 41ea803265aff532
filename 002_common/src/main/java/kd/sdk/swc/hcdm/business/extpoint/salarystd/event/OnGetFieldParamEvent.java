/*
 * One event class serves the group-item field type, tabular field type and column width hooks of
 * IStdTableExtPlugin. The standard type comes from the constructor, item, rank and seq identify
 * the cell, and the extension answers in fieldType or fieldWidth, which both start null.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;

/**
 * 获取薪酬标准表单元格字段类型、列宽事件；为 null 表示扩展未设置
 */
public class OnGetFieldParamEvent {

    private SalaryStandardTypeEnum type;

    private SalaryStdItemEntity itemEntity;

    private SalaryRankEntity rankEntity;

    /**
     * An int, so it reads 0 when the caller never sets it.
     */
    private int seq;

    private String fieldType;

    /**
     * Kept as the text the extension wrote. This class does not parse or check it.
     */
    private String fieldWidth;

    public OnGetFieldParamEvent(SalaryStandardTypeEnum type) {
        this.type = type;
    }

    public SalaryStandardTypeEnum getType() {
        return type;
    }

    public void setType(SalaryStandardTypeEnum type) {
        this.type = type;
    }

    public SalaryStdItemEntity getItemEntity() {
        return itemEntity;
    }

    public void setItemEntity(SalaryStdItemEntity itemEntity) {
        this.itemEntity = itemEntity;
    }

    public SalaryRankEntity getRankEntity() {
        return rankEntity;
    }

    public void setRankEntity(SalaryRankEntity rankEntity) {
        this.rankEntity = rankEntity;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldWidth() {
        return fieldWidth;
    }

    public void setFieldWidth(String fieldWidth) {
        this.fieldWidth = fieldWidth;
    }
}
