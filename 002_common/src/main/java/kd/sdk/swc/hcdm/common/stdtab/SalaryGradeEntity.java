/*
 * Plain holder for one grade row: record id, owning standard id, identity, name and index.
 */
package kd.sdk.swc.hcdm.common.stdtab;

/**
 * 薪等
 */
public class SalaryGradeEntity {

    private Long id;

    private Long salaryStandardId;

    /**
     * SalaryStdDataEntity has a field of the same name and type, which toItemLevelStdDataStr looks
     * up in the grade sequence map.
     */
    private Long gradeIdentity;

    private String gradeName;

    /**
     * Primitive int, so an unset index reads 0 and can't be told apart from a real position 0.
     */
    private int gradeIndex;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSalaryStandardId() {
        return salaryStandardId;
    }

    public void setSalaryStandardId(Long salaryStandardId) {
        this.salaryStandardId = salaryStandardId;
    }

    public Long getGradeIdentity() {
        return gradeIdentity;
    }

    public void setGradeIdentity(Long gradeIdentity) {
        this.gradeIdentity = gradeIdentity;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public int getGradeIndex() {
        return gradeIndex;
    }

    public void setGradeIndex(int gradeIndex) {
        this.gradeIndex = gradeIndex;
    }
}
