/*
 * Collects every display choice for a standard table in one object: four int settings plus two
 * ordered maps from item or rank id to a visibility code. The by-id helpers read and write those
 * maps. They return 0 when an id has no entry, which is a third value beside the 1 and 2 codes.
 * Both maps start empty and keep insertion order, so iterating them lists ids in the order they
 * were first set.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.util.LinkedHashMap;

/**
 * 薪酬标准表的显示设置：排序（1 升序，-1 不排序）、展示方式、是否仅显示薪点数，以及各项目、薪档是否显示（1 显示，2 不显示）
 */
public class DisplayParamNew {

    /**
     * An unset sort code reads 0, which is neither 1 nor -1, so readers must decide how to treat
     * it.
     */
    private int displaySalaryGradeSort;

    private int displaySalaryRankSort;

    private int displayGradeStyle;

    private int displayOnlySalaryCount;

    /**
     * Starts empty, not null, so the by-id helpers work on a new instance straight away.
     */
    private LinkedHashMap<Long, Integer> itemLevelParam = new LinkedHashMap<>(16);

    private LinkedHashMap<Long, Integer> rankLevelParam = new LinkedHashMap<>(16);

    public int getDisplaySalaryGradeSort() {
        return displaySalaryGradeSort;
    }

    public void setDisplaySalaryGradeSort(int displaySalaryGradeSort) {
        this.displaySalaryGradeSort = displaySalaryGradeSort;
    }

    public int getDisplaySalaryRankSort() {
        return displaySalaryRankSort;
    }

    public void setDisplaySalaryRankSort(int displaySalaryRankSort) {
        this.displaySalaryRankSort = displaySalaryRankSort;
    }

    public int getDisplayGradeStyle() {
        return displayGradeStyle;
    }

    public void setDisplayGradeStyle(int displayGradeStyle) {
        this.displayGradeStyle = displayGradeStyle;
    }

    public int getDisplayOnlySalaryCount() {
        return displayOnlySalaryCount;
    }

    public void setDisplayOnlySalaryCount(int displayOnlySalaryCount) {
        this.displayOnlySalaryCount = displayOnlySalaryCount;
    }

    public LinkedHashMap<Long, Integer> getItemLevelParam() {
        return itemLevelParam;
    }

    /**
     * Replaces the whole map. The by-id helpers need it to be non-null, and a null map makes them
     * throw NullPointerException.
     */
    public void setItemLevelParam(LinkedHashMap<Long, Integer> itemLevelParam) {
        this.itemLevelParam = itemLevelParam;
    }

    public LinkedHashMap<Long, Integer> getRankLevelParam() {
        return rankLevelParam;
    }

    public void setRankLevelParam(LinkedHashMap<Long, Integer> rankLevelParam) {
        this.rankLevelParam = rankLevelParam;
    }

    public void setItemLevelValueById(Long id, int value) {
        // Overwrites an earlier value for the same id but keeps that id's first position in
        // iteration order.
        itemLevelParam.put(id, value);
    }

    /**
     * 0 for an item without a setting.
     */
    public int getItemLevelValueById(Long id) {
        // getOrDefault also gives 0 for a null id unless a null key was stored. Example: with
        // {7:1}, id 7 gives 1 and id 8 gives 0.
        return itemLevelParam.getOrDefault(id, 0);
    }

    public void setRankLevelValueById(Long id, int value) {
        // Follows the same overwrite rule as items. Setting rank 5 to 2 and then to 1 leaves one
        // entry, 5 -> 1, in its first place.
        rankLevelParam.put(id, value);
    }

    /**
     * 0 for a rank without a setting.
     */
    public int getRankLevelValueById(Long id) {
        return rankLevelParam.getOrDefault(id, 0);
    }
}
