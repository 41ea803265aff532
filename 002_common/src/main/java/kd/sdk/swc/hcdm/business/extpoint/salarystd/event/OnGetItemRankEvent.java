/*
 * Carries the inputs and output of one rank lookup for a salary standard item. The caller fills
 * the standard, the item, the candidate ranks and the use type through the setters, and a handler
 * writes its chosen list into returnDisplayRankList. No constructor is declared, so every field
 * starts null until set. The lists passed in are kept as given rather than copied.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import java.util.List;

import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;

/**
 * 获取薪酬标准项目的档位事件；useType 1 显示用，2 计算用
 */
public class OnGetItemRankEvent {

    private SalaryStandardBaseEntity stdBaseEntity;

    private SalaryStdItemEntity itemEntity;

    /**
     * Input ranks. getRankEntities returns the same list object that setRankEntities stored, so
     * changes made through either reference are shared.
     */
    private List<SalaryRankEntity> rankEntities;

    private String useType;

    /**
     * Output slot. It stays null unless setReturnDisplayRankList is called, so a reader must
     * handle null.
     */
    private List<SalaryRankEntity> returnDisplayRankList;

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

    public List<SalaryRankEntity> getRankEntities() {
        return rankEntities;
    }

    public void setRankEntities(List<SalaryRankEntity> rankEntities) {
        this.rankEntities = rankEntities;
    }

    public String getUseType() {
        return useType;
    }

    public void setUseType(String useType) {
        this.useType = useType;
    }

    public List<SalaryRankEntity> getReturnDisplayRankList() {
        return returnDisplayRankList;
    }

    public void setReturnDisplayRankList(List<SalaryRankEntity> returnDisplayRankList) {
        this.returnDisplayRankList = returnDisplayRankList;
    }
}
