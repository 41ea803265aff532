package kd.sdk.swc.hcdm.common.stdtab;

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

    public void setStdTabId(long stdTabId) {
        this.stdTabId = stdTabId;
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

    public void setGradeId(long gradeId) {
        this.gradeId = gradeId;
    }

    public long getRankId() {
        return rankId;
    }

    public void setRankId(long rankId) {
        this.rankId = rankId;
    }
}
