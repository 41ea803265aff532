/*
 * Value key for salary standard data, usable in hash maps and sets. Two keys are equal when item,
 * grade and rank identities all match, and hashCode combines the same three fields, so it stays
 * consistent with equals.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import java.util.Objects;

/**
 * 标准数据的键：项目标识、薪等标识、薪档标识都相同即相等
 */
public class SalaryStdDataEntityKey {

    private final Long itemIdentity;

    private final Long gradeIdentity;

    private final Long rankIdentity;

    public SalaryStdDataEntityKey(Long itemIdentity, Long gradeIdentity, Long rankIdentity) {
        this.itemIdentity = itemIdentity;
        this.gradeIdentity = gradeIdentity;
        this.rankIdentity = rankIdentity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SalaryStdDataEntityKey)) {
            return false;
        }
        SalaryStdDataEntityKey other = (SalaryStdDataEntityKey) o;
        // Objects.equals treats two nulls as equal. A key with a null rank therefore equals
        // another key with a null rank and the same item and grade.
        return Objects.equals(itemIdentity, other.itemIdentity) && Objects.equals(gradeIdentity, other.gradeIdentity)
            && Objects.equals(rankIdentity, other.rankIdentity);
    }

    @Override
    public int hashCode() {
        return Objects.hash(itemIdentity, gradeIdentity, rankIdentity);
    }
}
