/*
 * Tests GradeAndRankNameHelper, which turns stored grade and rank ids into readable range names. A
 * loader first fetches the grade and rank names for a batch of JSON strings.
 * formatGradeAndRankRangeName then formats one string with those names.
 */
package kd.swc.hcdm.business.adjapprbill;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.Host;
import kd.swc.hcdm.common.entity.adjapprbill.AmountStdRangeEntity;
import kd.swc.hcdm.common.entity.adjapprbill.GradeAndRankNameEntity;

class GradeAndRankNameHelperTest {
    private long p1;
    private long p2;
    /**
     * Index 0 is unused, so rank[i] is the rank saved with name i档 and rankindex i.
     */
    private final long[] rank = new long[5];

    @BeforeEach
    void setUp() {
        Host.reset();
        p1 = id(saved("hcdm_salarygradeentrytodb", "name", "P1"));
        p2 = id(saved("hcdm_salarygradeentrytodb", "name", "P2"));
        for (int i = 1; i < 5; i++) {
            rank[i] = id(saved("hcdm_rankgradeentrytodb", "name", i + "档", "rankindex", i));
        }
    }

    @Test
    void rangesOfAnAmountStandardReadAsGradeAndRankNames() {
        // positionInfo maps a grade id to key/value rank pairs and reads as grade(start~end);
        // positionInfoOfNotUseRank pairs two grades and reads as start~end.
        String withRanks = "{\"positionInfo\":{\"" + p1 + "\":[{\"key\":" + rank[1] + ",\"value\":" + rank[2] + "}]}}";
        String withoutRanks = "{\"positionInfoOfNotUseRank\":[{\"key\":" + p1 + ",\"value\":" + p2 + "}]}";

        GradeAndRankNameEntity names = GradeAndRankNameHelper.getGradeAndRankNameFromAmountStdRange(
                List.of(withRanks, withoutRanks));

        assertEquals("P1(1档~2档)", GradeAndRankNameHelper.formatGradeAndRankRangeName(withRanks, names));
        assertEquals("P1~P2", GradeAndRankNameHelper.formatGradeAndRankRangeName(withoutRanks, names));
        // A string with neither part formats to null.
        assertNull(GradeAndRankNameHelper.formatGradeAndRankRangeName("{}", names));
    }

    @Test
    void aMatchRelationBecomesRunsOfConsecutiveRanks() {
        // P1 lists ranks 4, 1 and 2 out of order. Ordered by rank index, 1 and 2 are consecutive
        // and join into one run, while 4 stands alone.
        String rel = "{\"" + p1 + "\":[" + rank[4] + "," + rank[1] + "," + rank[2] + "]}";
        GradeAndRankNameEntity names = GradeAndRankNameHelper.getGradeAndRankNameFromMatchGradeRankRel(List.of(rel));

        AmountStdRangeEntity ranged = GradeAndRankNameHelper.convertMatchGradeRankRelToAmountStdRange(rel, true, names);
        assertEquals("P1(1档~2档,4档)", GradeAndRankNameHelper.formatGradeAndRankRangeName(JSON.toJSONString(ranged), names));
        // Passing null in place of true drops the ranks and leaves only the grade name.
        AmountStdRangeEntity gradesOnly = GradeAndRankNameHelper.convertMatchGradeRankRelToAmountStdRange(rel, null, names);
        assertEquals("P1", GradeAndRankNameHelper.formatGradeAndRankRangeName(JSON.toJSONString(gradesOnly), names));
    }
}
