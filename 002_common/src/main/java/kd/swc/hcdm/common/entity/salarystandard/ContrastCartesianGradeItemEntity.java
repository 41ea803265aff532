/*
 * One grouped contrast row: the contrast property ids and values, one SalaryGradeEntity and the
 * set of its SalaryRankEntity ranks.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;

/**
 * 对照表按组展示的一行：对照属性取值和一个薪等及其薪档
 */
public class ContrastCartesianGradeItemEntity {

    /**
     * The two id lists start empty and have no setters; callers fill them in place through the
     * getters.
     */
    private List<Long> contrastPropIds = new ArrayList<>(10);

    private List<Long> contrastPropValues = new ArrayList<>(10);

    private SalaryGradeEntity gradeEntity;

    /**
     * Being a Set, ranks that are equal under SalaryRankEntity.equals are kept only once; the
     * field is null until set.
     */
    private Set<SalaryRankEntity> rankEntities;

    public List<Long> getContrastPropIds() {
        return contrastPropIds;
    }

    public List<Long> getContrastPropValues() {
        return contrastPropValues;
    }

    public SalaryGradeEntity getGradeEntity() {
        return gradeEntity;
    }

    public void setGradeEntity(SalaryGradeEntity gradeEntity) {
        this.gradeEntity = gradeEntity;
    }

    public Set<SalaryRankEntity> getRankEntities() {
        return rankEntities;
    }

    public void setRankEntities(Set<SalaryRankEntity> rankEntities) {
        this.rankEntities = rankEntities;
    }
}
