/*
 * One tabular contrast row: the contrast property ids and values plus a single GradeRankKey, where
 * the grouped variant holds a grade and a set of ranks.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;

/**
 * 对照表表格式展示的一行：对照属性取值和一个薪等薪档
 */
public class ContrastCartesianItemEntity {

    /**
     * Both lists start empty and are filled through their getters.
     */
    private List<Long> contrastPropIds = new ArrayList<>(10);

    private List<Long> contrastPropValues = new ArrayList<>(10);

    private GradeRankKey gradeRankKey;

    public List<Long> getContrastPropIds() {
        return contrastPropIds;
    }

    public List<Long> getContrastPropValues() {
        return contrastPropValues;
    }

    public GradeRankKey getGradeRankKey() {
        return gradeRankKey;
    }

    public void setGradeRankKey(GradeRankKey gradeRankKey) {
        this.gradeRankKey = gradeRankKey;
    }
}
