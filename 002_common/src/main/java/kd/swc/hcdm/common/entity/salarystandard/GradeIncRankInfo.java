/*
 * Immutable pairing of one salary grade with its ranks. The list reference is stored as given, not
 * copied, so changes made by whoever holds the list show through here.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import java.util.List;

import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;

/**
 * 一个薪等和它下面的薪档
 */
public class GradeIncRankInfo {

    private final SalaryGradeEntity grade;

    private final List<SalaryRankEntity> ranks;

    public GradeIncRankInfo(SalaryGradeEntity grade, List<SalaryRankEntity> ranks) {
        this.grade = grade;
        this.ranks = ranks;
    }

    public SalaryGradeEntity getGrade() {
        return grade;
    }

    public List<SalaryRankEntity> getRanks() {
        return ranks;
    }
}
