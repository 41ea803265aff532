/*
 * Holds the position of a walk through one contrast row's Cartesian product: the start row, the
 * current value index of each property column, the grade-rank index, and a pointer to the column
 * being advanced. CartesianFetchDataHelper.movePointer drives it like an odometer. Pointer -2
 * marks the grade-rank level, and -1 marks a row that is used up.
 */
package kd.swc.hcdm.business.salarystandard;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class CartesianIndexMatrix implements Serializable {
    private static final long serialVersionUID = -8246126381396403594L;

    public CartesianIndexMatrix() {
    }

    public CartesianIndexMatrix(int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    /**
     * 开始行索引
     */
    private int startRowIndex = 0;

    /**
     * 结束行索引
     */
    private int endRowIndex = 0;

    /**
     * 列索引 <propId, index>
     *
     * 保存对比表中每一行的各项标准值的索引数组的索引
     */
    private LinkedHashMap<Long, Integer> propIndex;

    /**
     * 分档分版索引
     *
     * 保存对比表中每一行的分档分版对应的分数个数的索引
     */
    private int gradeRankIndex = 0;

    /**
     * 指针，指向当前移动的列；-2表示位于分档分版，-1表示已遍历完
     */
    private int pointer = -2;

    /**
     * 笛卡尔积结果集的开始索引
     */
    private int startIndex = 0;

    /**
     * 笛卡尔积结果集的结束索引
     */
    private int endIndex = 0;

    /**
     * Moves the pointer one column left and returns the new value; from column 0 it reaches -1,
     * the used-up mark.
     */
    public int movePointer() {
        return -- pointer;
    }

    /**
     * Pre-increments, so the returned value is the next grade-rank index to use.
     */
    public int moveGradeRankIndex() {
        return ++ gradeRankIndex;
    }

    public int resetGradeRankIndex() {
        this.gradeRankIndex = 0;
        return this.gradeRankIndex;
    }

    /**
     * -2 puts the pointer back at the grade-rank level, where movePointer first checks whether
     * keys remain.
     */
    public int resetPointer() {
        this.pointer = -2;
        return this.pointer;
    }

    public int getStartRowIndex() {
        return startRowIndex;
    }

    public void setStartRowIndex(int startRowIndex) {
        this.startRowIndex = startRowIndex;
    }

    public LinkedHashMap<Long, Integer> getPropIndex() {
        return propIndex;
    }

    public void setPropIndex(LinkedHashMap<Long, Integer> propIndex) {
        this.propIndex = propIndex;
    }

    public int getGradeRankIndex() {
        return gradeRankIndex;
    }

    public void setGradeRankIndex(int gradeRankIndex) {
        this.gradeRankIndex = gradeRankIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getPointer() {
        return pointer;
    }

    public void setPointer(int pointer) {
        this.pointer = pointer;
    }

    public int getEndRowIndex() {
        return endRowIndex;
    }

    public void setEndRowIndex(int endRowIndex) {
        this.endRowIndex = endRowIndex;
    }
}
