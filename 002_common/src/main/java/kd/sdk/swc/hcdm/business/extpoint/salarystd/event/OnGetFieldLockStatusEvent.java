/*
 * Describes one cell of the salary standard grid by its standard, item, rank, sequence,
 * calculation method and display type, and carries back whether that cell is locked. Only the
 * standard comes through the constructor. The other context fields stay null, or 0 for seq, until
 * the caller sets them.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;

/**
 * 获取薪酬标准表单元格锁定状态事件；lockStatus 为 null 表示扩展未决定
 */
public class OnGetFieldLockStatusEvent {

    private SalaryStandardBaseEntity stdBaseEntity;

    private SalaryStdItemEntity itemEntity;

    private SalaryRankEntity rankEntity;

    /**
     * An int, so it reads 0 when never set, and that cannot be told apart from an explicit 0.
     */
    private int seq;

    private CalculationMethodEnum calculationMethod;

    private SalaryStdGridDisplayTypeEnum gridType;

    /**
     * Boxed so that it can hold null, which means undecided. Unboxing getLockStatus() straight
     * into a boolean while it is null throws NullPointerException, so test it for null first.
     */
    private Boolean lockStatus;

    public OnGetFieldLockStatusEvent(SalaryStandardBaseEntity stdBaseEntity) {
        this.stdBaseEntity = stdBaseEntity;
    }

    public SalaryStandardBaseEntity getStdBaseEntity() {
        return stdBaseEntity;
    }

    public void setStdBaseEntity(SalaryStandardBaseEntity stdBaseEntity) {
        this.stdBaseEntity = stdBaseEntity;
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

    public CalculationMethodEnum getCalculationMethod() {
        return calculationMethod;
    }

    public void setCalculationMethod(CalculationMethodEnum calculationMethod) {
        this.calculationMethod = calculationMethod;
    }

    public SalaryStdGridDisplayTypeEnum getGridType() {
        return gridType;
    }

    public void setGridType(SalaryStdGridDisplayTypeEnum gridType) {
        this.gridType = gridType;
    }

    public Boolean getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(Boolean lockStatus) {
        this.lockStatus = lockStatus;
    }
}
