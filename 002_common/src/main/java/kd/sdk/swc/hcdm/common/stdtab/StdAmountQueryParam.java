/*
 * Identifies one standard-amount lookup by table, item, grade and rank ids plus a unionId, and
 * compares by value so it can serve as a hash key. SalaryStdQueryService.queryAmountAndSalaryCount
 * takes a list of these.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.util.Objects;

/**
 * 按薪等薪档查询薪酬标准金额的参数
 */
public class StdAmountQueryParam {

    private String unionId;

    private long stdTabId;

    private long itemId;

    private long gradeId;

    private long rankId;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public long getStdTabId() {
        return stdTabId;
    }

    /** Callers pass the matched table's id, null when none matched: that counts as none (0). */
    public void setStdTabId(Long stdTabId) {
        this.stdTabId = stdTabId == null ? 0L : stdTabId;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getGradeId() {
        return gradeId;
    }

    /** A null grade (none matched) counts as none (0). */
    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId == null ? 0L : gradeId;
    }

    public long getRankId() {
        return rankId;
    }

    public void setRankId(long rankId) {
        this.rankId = rankId;
    }

    /**
     * 按值比较：调用方用新建的参数从结果中取值
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StdAmountQueryParam)) {
            return false;
        }
        StdAmountQueryParam other = (StdAmountQueryParam) obj;
        // A param whose table or grade setter got null equals one that got 0, because both setters
        // store 0. For example, setGradeId(null) and setGradeId(0L) give the same key.
        return stdTabId == other.stdTabId && itemId == other.itemId && gradeId == other.gradeId
                && rankId == other.rankId && Objects.equals(unionId, other.unionId);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the five fields that equals compares. Changing a field after the param is
        // put in a HashMap or HashSet leaves it under its old hash, so lookups for it miss.
        return Objects.hash(unionId, stdTabId, itemId, gradeId, rankId);
    }
}
