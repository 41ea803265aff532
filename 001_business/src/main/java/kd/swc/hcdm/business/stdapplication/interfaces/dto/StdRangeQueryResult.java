/*
 * Holds one result of a pay-standard band query: the grade and rank an amount falls in, with that
 * band's start and end values. It also carries the caller's key, so a result can be matched back
 * to its request. Every field starts null and is filled only through setters, so a consumer must
 * allow for any field left unset.
 */
package kd.swc.hcdm.business.stdapplication.interfaces.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 薪酬标准表档次查询结果：金额所落的薪等薪档及其起止点边界值
 */
public class StdRangeQueryResult implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it stops previously serialized instances
     * from being read back.
     */
    private static final long serialVersionUID = 6920451305815212874L;

    /**
     * 唯一key，与入参一致
     */
    private String unionKey;
    /**
     * 薪等标识
     */
    private Long gradeId;
    /**
     * 薪档标识
     */
    private Long rankId;
    /**
     * 档次起点
     */
    private BigDecimal startValue;
    /**
     * 档次止点
     */
    private BigDecimal endValue;

    public String getUnionKey() {
        return unionKey;
    }

    public void setUnionKey(String unionKey) {
        this.unionKey = unionKey;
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

    public BigDecimal getStartValue() {
        return startValue;
    }

    public void setStartValue(BigDecimal startValue) {
        this.startValue = startValue;
    }

    public BigDecimal getEndValue() {
        return endValue;
    }

    public void setEndValue(BigDecimal endValue) {
        this.endValue = endValue;
    }
}
