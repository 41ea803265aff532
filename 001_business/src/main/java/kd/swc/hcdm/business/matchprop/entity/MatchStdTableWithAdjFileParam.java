/*
 * Mutable holder for an adjustment file id, a stdItemId and a bsed date, whose equality rules make
 * it usable as a set or map key.
 */
package kd.swc.hcdm.business.matchprop.entity;

import java.util.Date;
import java.util.Objects;

public class MatchStdTableWithAdjFileParam {
    Long adjFileId;
    Long stdItemId;
    Date bsed;

    public Long getAdjFileId() {
        return adjFileId;
    }

    public void setAdjFileId(Long adjFileId) {
        this.adjFileId = adjFileId;
    }

    public Long getStdItemId() {
        return stdItemId;
    }

    public void setStdItemId(Long stdItemId) {
        this.stdItemId = stdItemId;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    /**
     * Equality and hash use only adjFileId and stdItemId. bsed is ignored, so two params that
     * differ only in date collapse into one entry in a HashSet or HashMap.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MatchStdTableWithAdjFileParam)) return false;
        MatchStdTableWithAdjFileParam that = (MatchStdTableWithAdjFileParam) o;
        return Objects.equals(adjFileId, that.adjFileId) && Objects.equals(stdItemId, that.stdItemId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(adjFileId, stdItemId);
    }

}
