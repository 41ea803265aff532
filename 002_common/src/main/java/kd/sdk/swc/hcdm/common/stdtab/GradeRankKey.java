/*
 * Lets a grade and rank pair serve as a map or set key by comparing only their identities, not the
 * entity objects. Both entities are final and set once. A null entity counts as a null identity,
 * so two keys with null grades and the same rank identity are equal. The hash is read from the
 * entities' identity getters on each call, so if an entity's identity changes after the key is
 * inserted, a hash map can no longer find the key.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.util.Objects;

/**
 * 薪等和薪档的组合；两个键的薪等标识、薪档标识都相同即相等
 */
public class GradeRankKey {

    private final SalaryGradeEntity gradeEntity;

    private final SalaryRankEntity rankEntity;

    public GradeRankKey(SalaryGradeEntity gradeEntity, SalaryRankEntity rankEntity) {
        this.gradeEntity = gradeEntity;
        this.rankEntity = rankEntity;
    }

    public SalaryGradeEntity getGradeEntity() {
        return gradeEntity;
    }

    public SalaryRankEntity getRankEntity() {
        return rankEntity;
    }

    private Long gradeIdentity() {
        return gradeEntity == null ? null : gradeEntity.getGradeIdentity();
    }

    private Long rankIdentity() {
        return rankEntity == null ? null : rankEntity.getRankIdentity();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GradeRankKey)) {
            return false;
        }
        GradeRankKey other = (GradeRankKey) o;
        // Example: grade identity 10 and rank identity 3 on both sides give true even when the
        // entity objects differ in other fields.
        return Objects.equals(gradeIdentity(), other.gradeIdentity()) && Objects.equals(rankIdentity(), other.rankIdentity());
    }

    @Override
    public int hashCode() {
        // Built from the same two identities as equals, so equal keys always share a hash.
        return Objects.hash(gradeIdentity(), rankIdentity());
    }
}
