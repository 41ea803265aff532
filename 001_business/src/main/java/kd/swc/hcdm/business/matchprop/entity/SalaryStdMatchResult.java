/*
 * Serializable result of matching against salary standard tables. It holds the property values
 * used, the matched grade/rank keys, the standard and coefficient table version ids, a not-found
 * type, the missing properties and a rank flag. Every field is a plain get/set with no checks, and
 * collections are stored exactly as passed in.
 */
package kd.swc.hcdm.business.matchprop.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.stdtab.StdTabNotFoundType;

public class SalaryStdMatchResult implements Serializable {
    /**
     * Serialized forms stay readable across builds only while this value and the field layout stay
     * compatible.
     */
    private static final long serialVersionUID = -4997086339953038412L;

    /**
     * 匹配上用的属性值
     */
    Map<Long, Object> personPropValue;

    /**
     * Grade/rank keys stored as given by the setter; null until set.
     */
    List<GradeRankKey> rangeData;

    /**
     * 薪酬标准表
     */
    Long stdTableVid;

    /**
     * 系数表
     */
    Long coefficientVid;

    /**
     * Null until setStdTableNotFoundType is called.
     */
    StdTabNotFoundType stdTableNotFoundType;
    /**
     * 缺失项
     */
    private Map<Integer, List<Long>> noMatchProp;

    /**
     * 是否按照薪等薪档匹配
     */
    private boolean tableUseRank;

    public Map<Long, Object> getPersonPropValue() {
        return personPropValue;
    }

    public void setPersonPropValue(Map<Long, Object> personPropValue) {
        this.personPropValue = personPropValue;
    }

    public List<GradeRankKey> getRangeData() {
        return rangeData;
    }

    public void setRangeData(List<GradeRankKey> rangeData) {
        this.rangeData = rangeData;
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

    public StdTabNotFoundType getStdTableNotFoundType() {
        return stdTableNotFoundType;
    }

    public void setStdTableNotFoundType(StdTabNotFoundType stdTableNotFoundType) {
        this.stdTableNotFoundType = stdTableNotFoundType;
    }

    public Map<Integer, List<Long>> getNoMatchProp() {
        return noMatchProp;
    }

    public void setNoMatchProp(Map<Integer, List<Long>> noMatchProp) {
        this.noMatchProp = noMatchProp;
    }

    /**
     * False when setTableUseRank was never called.
     */
    public boolean isTableUseRank() {
        return tableUseRank;
    }

    public void setTableUseRank(boolean tableUseRank) {
        this.tableUseRank = tableUseRank;
    }
}
