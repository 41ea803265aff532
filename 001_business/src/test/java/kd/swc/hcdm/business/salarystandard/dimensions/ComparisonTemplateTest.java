/*
 * Tests the grade and rank comparison templates, which report which source entries are missing
 * from the target ids. In the grade case the missing entry counts as deleted and comes with a
 * warning. A rank listed in the preset set does not count as deleted, and neither does anything
 * from an empty source.
 */
package kd.swc.hcdm.business.salarystandard.dimensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.swc.hcdm.business.vo.salarystandard.SalaryStandardEntryEntity;

class ComparisonTemplateTest {

    private static List<SalaryStandardEntryEntity> entries(long... ids) {
        // Each entry uses its id also as its int argument and takes "E" plus the id as its name.
        return java.util.Arrays.stream(ids).mapToObj(id -> new SalaryStandardEntryEntity(id, (int) id, "E" + id)).toList();
    }

    @Test
    void gradeMissingFromTheTargetsIsADeletionWithItsWarning() {
        GradeComparisonTemplate template = new GradeComparisonTemplate(entries(1, 2, 3), Set.of(1L, 3L));

        assertTrue(template.hasAnyDeleted());
        assertEquals(Set.of(2L), template.removedData());
        assertEquals("删除薪等，将同步删除对应标准表及对照关系的数据，确认继续？", template.warningMessage());
    }

    @Test
    void presetRanksAndEmptySourcesNeverCountAsDeleted() {
        // Rank 9 is missing from the targets but listed as preset, so nothing counts as deleted,
        // yet the warning text is still available.
        RankComparisonTemplate ranks = new RankComparisonTemplate(entries(1, 2, 9), Set.of(1L, 2L), Set.of(9L));
        assertFalse(ranks.hasAnyDeleted());
        assertEquals("删除薪档，将同步删除对应标准表及对照关系的数据，确认继续？", ranks.warningMessage());

        assertFalse(new GradeComparisonTemplate(entries(), Set.of(1L)).hasAnyDeleted());
    }
}
