/*
 * Result bean of a standard table match; every field is null until set. It holds the version ids
 * of scheme, table and coefficient, the matched grade and rank, a match flag, range data, person
 * property values and a not-found type. No field here is derived from another, so the caller that
 * fills it keeps them consistent.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.util.List;
import java.util.Map;

/**
 * 匹配薪酬标准表的结果
 */
public class SalaryStdMatchResultNew {

    private String unionId;

    private Long stdScmVid;

    private Long stdTableVid;

    private Long coefficientVid;

    private Long gradeId;

    private Long rankId;

    /**
     * A String rather than a boolean; nothing here limits which values callers store.
     */
    private String isMatchGradeRank;

    /**
     * Same type as SimpleStdRangeMatchResult.rangeData, a Long key to a list of Long ids, kept by
     * reference.
     */
    private Map<Long, List<Long>> rangeData;

    /**
     * Values are Object, so their types vary by property and readers must cast them.
     */
    private Map<Long, Object> personPropValue;

    private StdTabNotFoundType stdTableNotFoundType;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getStdScmVid() {
        return stdScmVid;
    }

    public void setStdScmVid(Long stdScmVid) {
        this.stdScmVid = stdScmVid;
    }

    public Long getStdTableVid() {
        return stdTableVid;
    }

    public void setStdTableVid(Long stdTableVid) {
        this.stdTableVid = stdTableVid;
    }

    public Long getCoefficientVid() {
        return coefficientVid;
    }

    public void setCoefficientVid(Long coefficientVid) {
        this.coefficientVid = coefficientVid;
    }

    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public Long getRankId() {
        return rankId;
    }

    public void setRankId(Long rankId) {
        this.rankId = rankId;
    }

    public String getIsMatchGradeRank() {
        return isMatchGradeRank;
    }

    public void setIsMatchGradeRank(String isMatchGradeRank) {
        this.isMatchGradeRank = isMatchGradeRank;
    }

    public Map<Long, List<Long>> getRangeData() {
        return rangeData;
    }

    public void setRangeData(Map<Long, List<Long>> rangeData) {
        this.rangeData = rangeData;
    }

    public Map<Long, Object> getPersonPropValue() {
        return personPropValue;
    }

    public void setPersonPropValue(Map<Long, Object> personPropValue) {
        this.personPropValue = personPropValue;
    }

    public StdTabNotFoundType getStdTableNotFoundType() {
        return stdTableNotFoundType;
    }

    public void setStdTableNotFoundType(StdTabNotFoundType stdTableNotFoundType) {
        this.stdTableNotFoundType = stdTableNotFoundType;
    }
}
