/*
 * Carries one file, structure and item setting as three ids and three strings, with plain getters
 * and setters and no checks. The three setting fields stay raw strings; this class neither parses
 * nor validates them.
 */
package kd.swc.hcdm.common.entity.adjapprbill;

/**
 * 定调薪档案在薪酬体系中一个定调薪项目的设置：超标控制、是否匹配薪等薪档、匹配策略
 */
public class AddFileReturnData {

    private Long adjFileId;

    /**
     * Ids are boxed, so an unset one reads as null rather than 0.
     */
    private Long salayStructureId;

    private Long standardItemId;

    private String excessControl;

    private String isMatchGradeRank;

    private String matchStrategy;

    public Long getAdjFileId() {
        return adjFileId;
    }

    public void setAdjFileId(Long adjFileId) {
        this.adjFileId = adjFileId;
    }

    public Long getSalayStructureId() {
        return salayStructureId;
    }

    public void setSalayStructureId(Long salayStructureId) {
        this.salayStructureId = salayStructureId;
    }

    public Long getStandardItemId() {
        return standardItemId;
    }

    public void setStandardItemId(Long standardItemId) {
        this.standardItemId = standardItemId;
    }

    public String getExcessControl() {
        return excessControl;
    }

    public void setExcessControl(String excessControl) {
        this.excessControl = excessControl;
    }

    /**
     * Callers read this field through getisMatchGradeRank and write it through
     * setIsMatchGradeRank.
     */
    public String getisMatchGradeRank() {
        return isMatchGradeRank;
    }

    public void setIsMatchGradeRank(String isMatchGradeRank) {
        this.isMatchGradeRank = isMatchGradeRank;
    }

    public String getMatchStrategy() {
        return matchStrategy;
    }

    public void setMatchStrategy(String matchStrategy) {
        this.matchStrategy = matchStrategy;
    }
}
