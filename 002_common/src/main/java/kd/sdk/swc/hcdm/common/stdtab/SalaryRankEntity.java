/*
 * Plain holder for one rank row, shaped like SalaryGradeEntity but adding a label and two int
 * flags.
 */
package kd.sdk.swc.hcdm.common.stdtab;

/**
 * 薪档
 */
public class SalaryRankEntity {

    private Long id;

    private Long salaryStandardId;

    /**
     * Same name and type as SalaryStdDataEntity.rankIdentity, which toItemLevelStdDataStr maps to
     * a rank sequence.
     */
    private Long rankIdentity;

    private String rankName;

    private int rankIndex;

    /**
     * Null until set, so any code that sorts by getRankLabel().getIndex() must handle a missing
     * label.
     */
    private SalaryRankLabelEnum rankLabel;

    /**
     * Both flags are plain ints that default to 0; nothing here ties them to each other or limits
     * them to 0 and 1.
     */
    private int rankIsUserSet;

    private int rankIsSysPreSet;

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

    public Long getRankIdentity() {
        return rankIdentity;
    }

    public void setRankIdentity(Long rankIdentity) {
        this.rankIdentity = rankIdentity;
    }

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public int getRankIndex() {
        return rankIndex;
    }

    public void setRankIndex(int rankIndex) {
        this.rankIndex = rankIndex;
    }

    public SalaryRankLabelEnum getRankLabel() {
        return rankLabel;
    }

    public void setRankLabel(SalaryRankLabelEnum rankLabel) {
        this.rankLabel = rankLabel;
    }

    public int getRankIsUserSet() {
        return rankIsUserSet;
    }

    public void setRankIsUserSet(int rankIsUserSet) {
        this.rankIsUserSet = rankIsUserSet;
    }

    public int getRankIsSysPreSet() {
        return rankIsSysPreSet;
    }

    public void setRankIsSysPreSet(int rankIsSysPreSet) {
        this.rankIsSysPreSet = rankIsSysPreSet;
    }
}
