/*
 * Exercises the standard-table query service against one stored version built by StdTableFixture.
 * That version has a contrast property, two grades, two ranks and a 2-by-2 grid of minimum amounts
 * (G1: 100, 110; G2: 200, 220). The calls take lists of requests and answer per table id or per
 * union id, so the tests key into the results by those. The last test goes from an employee's
 * position relation and current adjustment file to a scheme version, and from there to the table.
 * It checks both the match and two not-found outcomes.
 */
package kd.swc.hcdm.business.sdkservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.SimpleMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.StdMatchParamWithDepEmp;
import kd.sdk.swc.hcdm.common.stdtab.StdTabNotFoundType;
import kd.swc.hcdm.business.Data;

class SalaryStdQueryServiceImplTest {

    private StdTableFixture fx;
    private final SalaryStdQueryServiceImpl service = new SalaryStdQueryServiceImpl();

    @BeforeEach
    void setUp() {
        Host.reset();
        fx = new StdTableFixture();
    }

    @Test
    void contrastPropertiesGradesAndRanksComeFromTheStoredTable() {
        List<ContrastPropResult> props = service.getContrastProp(List.of(fx.stdId())).get(fx.stdId());
        assertEquals(1, props.size());
        assertEquals(fx.confId(), props.get(0).getPropConfigId());
        assertEquals("1070_S", props.get(0).getNumber());

        List<Map<String, Object>> grades = service.getGradeInfo(List.of(fx.stdId())).get(fx.stdId());
        // Grade names come back in grade order, and the second entry's gradeId is the entry id of
        // G2, not its identity 12.
        assertEquals(List.of("G1", "G2"), grades.stream().map(g -> g.get("gradeName")).toList());
        assertEquals(fx.gradeId(2), grades.get(1).get("gradeId"));
        List<Map<String, Object>> ranks = service.getRankInfo(List.of(fx.stdId())).get(fx.stdId());
        // Ranks are reported by identity (21, 22), while grades above are read by name and entry
        // id.
        assertEquals(List.of(21L, 22L), ranks.stream().map(r -> r.get("rankIdentity")).toList());
    }

    @Test
    void personPropertiesMatchTheRowsOfTheirValue() {
        SimpleMatchParam param = new SimpleMatchParam();
        param.setUnionId("u");
        param.setStdTableId(fx.stdId());
        param.setPropValues(Map.of(fx.confId(), fx.orgB));
        SimpleMatchParam unknownOrg = new SimpleMatchParam();
        unknownOrg.setUnionId("x");
        unknownOrg.setStdTableId(fx.stdId());
        // Org 1 appears in no contrast row, so its result is present but carries an empty range.
        unknownOrg.setPropValues(Map.of(fx.confId(), 1L));

        var result = service.matchTableRange(List.of(param, unknownOrg));

        // Org B's contrast row yields grade G2 with both of its ranks.
        assertEquals(Map.of(fx.gradeId(2), List.of(fx.rankId(1), fx.rankId(2))), result.get("u").getRangeData());
        assertEquals(Map.of(), result.get("x").getRangeData());
    }

    @Test
    void amountIsPlacedBetweenTheRanksOfEachGrade() {
        SalaryCountAmountMatchParam param = new SalaryCountAmountMatchParam();
        param.setUnionId("a");
        param.setStdTableId(fx.stdId());
        param.setItemId(fx.itemId());
        param.setAmount(new BigDecimal("105"));

        // Trace for 105: G1 holds 100 and 110, so 105 sits between R1 and R2. G2 starts at 200, so
        // 105 lies below R1 and the lower end comes back as 0. Only the first pair of each grade
        // is checked.
        SalaryCountAmountMatchResult result = service.matchTableRangeBySalaryCountOrAmount(List.of(param)).get(0);

        // True because the fixture's default item uses ranks.
        assertEquals(true, result.isItemUseRank());
        Map<Long, List<Pair<Long, Long>>> positions = result.getPositionInfo();
        Pair<Long, Long> inG1 = positions.get(fx.gradeId(1)).get(0);
        assertEquals(List.of(fx.rankId(1), fx.rankId(2)), List.of(inG1.getKey(), inG1.getValue()));
        Pair<Long, Long> belowG2 = positions.get(fx.gradeId(2)).get(0);
        assertEquals(List.of(0L, fx.rankId(1)), List.of(belowG2.getKey(), belowG2.getValue()));
    }

    @Test
    void amountOfAGradeAndRankIsTheCellOfTheTable() {
        StdAmountQueryParam param = new StdAmountQueryParam();
        param.setUnionId("q");
        param.setStdTabId(fx.stdId());
        param.setItemId(fx.itemId());
        param.setGradeId(fx.gradeId(2));
        param.setRankId(fx.rankId(2));

        StdAmountAndSalaryCountQueryResult result = service.queryAmountAndSalaryCount(List.of(param)).get(0);

        assertEquals("q", result.getUnionId());
        // Cell G2/R2 of the grid holds 220.
        assertEquals(new BigDecimal("220"), result.getGradeMinAmount());
    }

    @Test
    void positionHoldingEmployeeIsMatchedThroughFileSchemeAndAdminOrg() {
        // The dep-emp's admin org is orgA, and the position relation and adjustment file are
        // current rows pointing at it. The file names scheme business object 800 and structure
        // 700, which the scheme's entry matches. That entry names the table's business object 900.
        DynamicObject depemp = Data.saved("hrpi_depemp", "adminorg", fx.orgA);
        DynamicObject rel = new DynamicObject(MemoryStore.type("hrpi_empposorgrel"));
        rel.set("depemp", depemp.getPkValue());
        rel.set("iscurrentversion", true);
        rel.set("datastatus", "1");
        DynamicObject file = new DynamicObject(MemoryStore.type("hcdm_adjfileinfo"));
        file.set("depemp", depemp.getPkValue());
        file.set("iscurrentversion", true);
        file.set("status", "C");
        file.set("stdscm", 800L);
        file.set("salaystructure", 700L);
        MemoryStore.save(null, new DynamicObject[]{rel, file});
        DynamicObject scm = fx.scheme();

        List<SalaryStdMatchResultNew> results = service.batchMatchStdTableWithDepEmp(List.of(
                param("d", (Long) depemp.getPkValue(), fx.itemId()),
                param("other item", (Long) depemp.getPkValue(), 1L),
                param("no file", 4242L, fx.itemId())));

        SalaryStdMatchResultNew matched = results.get(0);
        assertEquals("d", matched.getUnionId());
        assertEquals(scm.getPkValue(), matched.getStdScmVid());
        assertEquals(fx.stdId(), matched.getStdTableVid());
        assertEquals(Map.of(fx.confId(), fx.orgA), matched.getPersonPropValue());
        // orgA's contrast row gives G1 with both ranks, and the chosen grade and rank are G1 and
        // R1, the first of that range.
        assertEquals(Map.of(fx.gradeId(1), List.of(fx.rankId(1), fx.rankId(2))), matched.getRangeData());
        assertEquals(fx.gradeId(1), matched.getGradeId());
        assertEquals(fx.rankId(1), matched.getRankId());
        assertNull(matched.getStdTableNotFoundType());
        // Results come back in request order: item id 1 is not in the scheme's entry, and dep-emp
        // 4242 has no adjustment file.
        assertEquals(StdTabNotFoundType.ITEM_NOTEXIST_INSCM, results.get(1).getStdTableNotFoundType());
        assertEquals(StdTabNotFoundType.NOSTDSCM_INBSED, results.get(2).getStdTableNotFoundType());
    }

    private static StdMatchParamWithDepEmp param(String unionId, Long depEmpId, Long itemId) {
        StdMatchParamWithDepEmp param = new StdMatchParamWithDepEmp();
        param.setUnionId(unionId);
        param.setDepEmpId(depEmpId);
        param.setStdItemId(itemId);
        // The request date is now, and the fixture's table and scheme versions begin at the epoch,
        // so both are in effect.
        param.setBsed(new Date());
        return param;
    }
}
