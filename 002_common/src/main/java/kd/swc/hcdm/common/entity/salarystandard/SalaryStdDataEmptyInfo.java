/*
 * Groups, under one salary standard item, the grades and their ranks that have no data filled in.
 * The item is fixed at construction, while the grade list can be replaced through its setter.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import java.util.List;

import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;

/**
 * 一个项目下未填写数据的薪等薪档
 */
public class SalaryStdDataEmptyInfo {

    private final SalaryStdItemEntity item;

    private List<GradeIncRankInfo> gradeRankInfo;

    public SalaryStdDataEmptyInfo(SalaryStdItemEntity item, List<GradeIncRankInfo> gradeRankInfo) {
        this.item = item;
        this.gradeRankInfo = gradeRankInfo;
    }

    public SalaryStdItemEntity getItem() {
        return item;
    }

    public List<GradeIncRankInfo> getGradeRankInfo() {
        return gradeRankInfo;
    }

    public void setGradeRankInfo(List<GradeIncRankInfo> gradeRankInfo) {
        this.gradeRankInfo = gradeRankInfo;
    }
}
