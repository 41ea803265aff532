/*
 * Carries one request for the numeric limits of a cell in a salary standard table. The cell is
 * named by the standard given to the constructor plus the item, rank and seq set afterwards. A
 * handler answers through setDataScope, setPrecision and setScale, and the caller reads those
 * three back from the same mutable object.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;

/**
 * 获取薪酬标准表数值字段约束（范围、精度、小数位）事件；未设置时为 null/0
 */
public class OnGetNumberConstraintEvent {

    private SalaryStandardBaseEntity stdBaseEntity;

    private SalaryStdItemEntity itemEntity;

    private SalaryRankEntity rankEntity;

    /**
     * Plain int, so an unset position reads as 0 and cannot be told apart from a real position 0.
     */
    private int seq;

    /**
     * The range is kept as an opaque string; this class neither parses it nor checks it.
     */
    private String dataScope;

    private int precision;

    /**
     * precision and scale are stored independently and are not checked here against each other or
     * against dataScope.
     */
    private int scale;

    public OnGetNumberConstraintEvent(SalaryStandardBaseEntity stdBaseEntity) {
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

    public String getDataScope() {
        return dataScope;
    }

    public void setDataScope(String dataScope) {
        this.dataScope = dataScope;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
