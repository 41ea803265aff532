/*
 * Exercises the standard application service over one fixture table. It covers finding versions by
 * version id, loading a standard with some entry collections left out, placing an amount in the
 * grade/rank grid, and the match context's cache of converted tables. Amounts are compared with
 * compareTo, so a different scale in the stored decimals still passes.
 */
package kd.swc.hcdm.business.stdapplication.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.Data;
import kd.swc.hcdm.business.matchprop.SalaryStdMatchContext;
import kd.swc.hcdm.business.matchprop.SalaryStdMatchManager;
import kd.swc.hcdm.business.sdkservice.StdTableFixture;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdRangeQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdRangeQueryResult;

class SalaryStdApplicationServiceTest {

    private StdTableFixture fx;
    private final SalaryStdApplicationService service = DomainFactory.getInstance(SalaryStdApplicationService.class);

    @BeforeEach
    void setUp() {
        Host.reset();
        fx = new StdTableFixture();
    }

    @Test
    void versionsAreFoundByVersionIdAmongHistoryRowsOnly() {
        // A current-version row, which the lookup below must skip even though its id is asked for.
        DynamicObject current = Data.saved("hcdm_salarystandard", "iscurrentversion", true);

        Map<Long, DynamicObject> versions = service.queryStdVersionObjWithVid(Set.of(fx.stdId(), (Long) current.getPkValue()));

        // Only the fixture's row, a non-current version, comes back.
        assertEquals(Set.of(fx.stdId()), versions.keySet());
        assertEquals("Std", versions.get(fx.stdId()).getString("name"));
        assertEquals(900L, versions.get(fx.stdId()).getLong("boid"));
    }

    @Test
    void standardLoadedWithoutTheNamedEntriesKeepsTheOthers() {
        // The trailing name leaves the amount data collection unloaded; the call without it below
        // loads its one row.
        DynamicObject std = service.queryStdObj(Set.of(fx.stdId()), "salarystddata_a").get(fx.stdId());

        assertEquals(2, std.getDynamicObjectCollection("salarygrade").size());
        assertEquals(0, std.getDynamicObjectCollection("salarystddata_a").size());
        assertEquals(1, service.queryStdObj(Set.of(fx.stdId())).get(fx.stdId()).getDynamicObjectCollection("salarystddata_a").size());
    }

    @Test
    void amountFallsBetweenTheRanksOfTheFirstGradeHoldingIt() {
        StdRangeQueryParam param = new StdRangeQueryParam();
        param.setUnionKey("k");
        param.setStdTabId(fx.stdId());
        param.setItemId(fx.itemId());
        // Trace for 215: G1 spans 100 to 110, so it cannot hold 215. G2 spans 200 to 220 and holds
        // it between R1 and R2, which gives grade G2, rank R1 and the range 200 to 220.
        param.setAmount(new BigDecimal("215"));

        StdRangeQueryResult result = service.getSalaryStdRange(List.of(param)).get("k");

        assertEquals(List.of(fx.gradeId(2), fx.rankId(1)), List.of(result.getGradeId(), result.getRankId()));
        assertEquals(0, new BigDecimal("200").compareTo(result.getStartValue()));
        assertEquals(0, new BigDecimal("220").compareTo(result.getEndValue()));
    }

    @Test
    void matchContextKeepsTheTablesItLoaded() {
        SalaryStdMatchContext context = new SalaryStdMatchContext(new SalaryStdMatchManager());
        SalaryStandardEntryData first = context.getStdEntityMapFromThreadCache(Set.of(fx.stdId())).get(fx.stdId());
        // Deleting the stored table before the second lookup shows the context answers from what
        // it already loaded, returning the very same object.
        MemoryStore.delete("hcdm_salarystandard", List.of(fx.stdId()));

        assertSame(first, context.getStdEntityMapFromThreadCache(Set.of(fx.stdId())).get(fx.stdId()));
        assertEquals(List.of("G1", "G2"), first.getGradeEntities().stream().map(g -> g.getGradeName()).toList());
    }
}
