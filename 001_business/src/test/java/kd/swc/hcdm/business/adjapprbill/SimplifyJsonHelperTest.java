/*
 * Checks that the old JSON shape is flattened into one JSON array that fastjson reads back as
 * GradeRankKey objects. In the old shape, gradeRankMap maps table ids to lists of grade and rank
 * pairs.
 */
package kd.swc.hcdm.business.adjapprbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;

class SimplifyJsonHelperTest {

    @Test
    void theGradeRankListsOfAllTablesBecomeOneList() {
        // Tables 5 and 6 each hold one pair. The expected order follows the map, so entry 0
        // carries grade 11 and entry 1 carries rank 22.
        String old = "{\"gradeRankMap\":{\"5\":[{\"gradeEntity\":{\"gradeIdentity\":11},\"rankEntity\":{\"rankIdentity\":21}}],"
                + "\"6\":[{\"gradeEntity\":{\"gradeIdentity\":12},\"rankEntity\":{\"rankIdentity\":22}}]},\"contrastPropValue\":{}}";

        List<GradeRankKey> keys = JSON.parseArray(SimplifyJsonHelper.parseOldJsonStringToNewJsonString(old), GradeRankKey.class);

        assertEquals(2, keys.size());
        assertEquals(11L, keys.get(0).getGradeEntity().getGradeIdentity());
        assertEquals(22L, keys.get(1).getRankEntity().getRankIdentity());
        // An empty input string gives null, not an array.
        assertNull(SimplifyJsonHelper.parseOldJsonStringToNewJsonString(""));
    }
}
