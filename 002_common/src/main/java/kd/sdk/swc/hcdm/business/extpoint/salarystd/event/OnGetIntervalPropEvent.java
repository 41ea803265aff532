/*
 * Carries one standard item's interval columns to IStdTableExtPlugin.onGetIntervalProp. The
 * standard comes in through the constructor. The caller sets the item, the special rank, the
 * display count and the starting column list, and an extension sets intervalPropList. Keeping two
 * list fields separates the starting columns from the result, so an extension can read
 * originalIntervalPropList while it builds its own list.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import java.util.List;

import kd.sdk.swc.hcdm.common.stdtab.IntervalPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;

/**
 * 获取薪酬标准项目区间列（最小值、中间值、最大值、薪点数）事件
 */
public class OnGetIntervalPropEvent {

    private SalaryStandardBaseEntity stdBaseEntity;

    private SalaryStdItemEntity itemEntity;

    /**
     * A single rank, which stays null when the caller sets none.
     */
    private SalaryRankEntity specialRank;

    /**
     * An int, not a boolean, so it is 0 when unset. This class gives its values no meaning.
     */
    private int displayOnlySalaryCount;

    private List<IntervalPropEntity> originalIntervalPropList;

    /**
     * Null until set. Both list setters store the list they are passed, so setting the original
     * list as the result makes the two fields refer to one list, and a change through either
     * getter shows in both.
     */
    private List<IntervalPropEntity> intervalPropList;

    public OnGetIntervalPropEvent(SalaryStandardBaseEntity stdBaseEntity) {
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

    public SalaryRankEntity getSpecialRank() {
        return specialRank;
    }

    public void setSpecialRank(SalaryRankEntity specialRank) {
        this.specialRank = specialRank;
    }

    public int getDisplayOnlySalaryCount() {
        return displayOnlySalaryCount;
    }

    public void setDisplayOnlySalaryCount(int displayOnlySalaryCount) {
        this.displayOnlySalaryCount = displayOnlySalaryCount;
    }

    public List<IntervalPropEntity> getOriginalIntervalPropList() {
        return originalIntervalPropList;
    }

    public void setOriginalIntervalPropList(List<IntervalPropEntity> originalIntervalPropList) {
        this.originalIntervalPropList = originalIntervalPropList;
    }

    public List<IntervalPropEntity> getIntervalPropList() {
        return intervalPropList;
    }

    public void setIntervalPropList(List<IntervalPropEntity> intervalPropList) {
        this.intervalPropList = intervalPropList;
    }
}
