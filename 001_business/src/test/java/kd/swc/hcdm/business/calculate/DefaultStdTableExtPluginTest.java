/*
 * Checks the default standard-table plugin by building fixture data, running its doCalculate and
 * afterCalculate phases, and reading the min value of derived cells. The broadband test derives
 * rank amounts and grade ratios from median and gear-difference rows. The salary-count tests
 * derive fixed, unfixed and overall totals and the fixed share, with and without last data, and
 * check that variable item rows are not duplicated. Cells are found by item, grade and rank
 * identity, and absent cells read as null.
 */
package kd.swc.hcdm.business.calculate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.Host;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.StdTableCalculateEvent;
import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.VarPredictItemType;
import kd.swc.hcdm.business.salarystandard.DesignerFixture;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;

class DefaultStdTableExtPluginTest {

    /**
     * Rank identities of the input rows that hold each grade's median and gear difference.
     */
    private static final long MEDIAN = SalaryStandardConstants.S_RANK_MEDIANVALUE;
    private static final long GEAR = SalaryStandardConstants.S_RANK_GEARDIFFERENCE;

    private SalaryStandardEntryData data;

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * Runs both plugin phases on one event, in that order; last may be null, as in most tests
     * here.
     */
    private static void calculate(SalaryStandardEntryData current, SalaryStandardEntryData last) {
        StdTableCalculateEvent evt = new StdTableCalculateEvent();
        evt.setCurrentData(current);
        evt.setLastData(last);
        DefaultStdTableExtPlugin plugin = new DefaultStdTableExtPlugin();
        plugin.doCalculate(evt);
        plugin.afterCalculate(evt);
    }

    /**
     * First cell matching all three identities, or null when none exists.
     */
    private static SalaryStdDataEntity cell(SalaryStandardEntryData data, long item, long grade, long rank) {
        return data.getStdDataEntities().stream().filter(d -> d.getItemIdentity() == item && d.getGradeIdentity() == grade
                && d.getRankIdentity() == rank).findFirst().orElse(null);
    }

    /**
     * Adds a cell with only its min set.
     */
    private static void put(SalaryStandardEntryData data, long item, long grade, long rank, String min) {
        SalaryStdDataEntity cell = new SalaryStdDataEntity(item, grade, rank);
        cell.setMin(new BigDecimal(min));
        data.getStdDataEntities().add(cell);
    }

    private static BigDecimal min(SalaryStandardEntryData data, long item, long grade, long rank) {
        SalaryStdDataEntity cell = cell(data, item, grade, rank);
        return cell == null ? null : cell.getMin();
    }

    @Test
    void broadbandFromMedianAndGearDifferenceGivesRanksWidthAndTheLowerGradesRatios() {
        // The fixture supplies ranks 21 and 22, and rank 23 is added as a third standard rank; the
        // fixture's cells are cleared so only the four input rows below remain.
        data = DesignerFixture.data(SalaryStandardTypeEnum.BROADBAND, CalculationMethodEnum.MEDIAN_GEAR);
        SalaryRankEntity third = new SalaryRankEntity();
        third.setRankIdentity(23L);
        third.setRankIndex(3);
        third.setRankLabel(SalaryRankLabelEnum.STANDARD);
        data.getRankEntities().add(third);
        data.getStdDataEntities().clear();
        put(data, 31L, 11L, MEDIAN, "10000");
        put(data, 31L, 11L, GEAR, "2000");
        put(data, 31L, 12L, MEDIAN, "12000");
        put(data, 31L, 12L, GEAR, "1000");

        // Each grade's ranks become median minus gear, median, and median plus gear: G1 10000/2000
        // gives 8000, 10000, 12000 and G2 12000/1000 gives 11000, 12000, 13000, at two decimals.
        calculate(data, null);

        assertEquals(List.of(new BigDecimal("8000.00"), new BigDecimal("10000.00"), new BigDecimal("12000.00")),
                List.of(min(data, 31L, 11L, 21L), min(data, 31L, 11L, 22L), min(data, 31L, 11L, 23L)));
        assertEquals(List.of(new BigDecimal("11000.00"), new BigDecimal("12000.00"), new BigDecimal("13000.00")),
                List.of(min(data, 31L, 12L, 21L), min(data, 31L, 12L, 22L), min(data, 31L, 12L, 23L)));
        // Width is (top - bottom) / bottom as a percentage: G1 (12000 - 8000) / 8000 = 50.00, and
        // G2 (13000 - 11000) / 11000 = 18.18 after rounding.
        assertEquals(new BigDecimal("50.00"), min(data, 31L, 11L, SalaryStandardConstants.S_RANK_WIDTH));
        assertEquals(new BigDecimal("18.18"), min(data, 31L, 12L, SalaryStandardConstants.S_RANK_WIDTH));
        // G2 over G1: lowest 11000 / 8000, overlap (12000 - 11000) / (12000 - 8000), median 12000 / 10000
        assertEquals(new BigDecimal("37.50"), min(data, 31L, 11L, SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT));
        assertEquals(new BigDecimal("25.00"), min(data, 31L, 11L, SalaryStandardConstants.S_RANK_OVERLAP));
        assertEquals(new BigDecimal("20.00"), min(data, 31L, 11L, SalaryStandardConstants.S_RANK_ISOMETRIC));
        // Ratios to the next grade sit on the lower grade, so the top grade G2 gets no isometric
        // cell.
        assertNull(min(data, 31L, 12L, SalaryStandardConstants.S_RANK_ISOMETRIC));
    }

    /**
     * Item identity of the fixed-share row, which is both an input and an output.
     */
    private static final long RATIO = SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE;

    /** The fixture's item 31 fixed, a second standard item 32 not fixed (G1R1: 25), and the fixed share row of G1R1. */
    private void fixedAndUnfixedItems(String ratio) {
        data = DesignerFixture.data(SalaryStandardTypeEnum.SALARYCOUNT, CalculationMethodEnum.GRADE_RANK);
        data.getItemEntities().get(0).setIsFixedItem(1);
        SalaryStdItemEntity unfixed = new SalaryStdItemEntity();
        unfixed.setItemIdentity(32L);
        unfixed.setItemLabel(SalaryItemLabelEnum.STANDARD);
        unfixed.setItemIsUseSalaryRank(1);
        data.getItemEntities().add(unfixed);
        put(data, 32L, 11L, 21L, "25");
        put(data, RATIO, 11L, 21L, ratio);
    }

    @Test
    void salaryCountTotalsSumTheFixedAndUnfixedItemsAndGiveTheFixedShare() {
        // Inputs at G1R1 are the fixture's item 31 (100, per the asserted fixed total), item 32 at
        // 25, and a given share of 1.
        fixedAndUnfixedItems("1");

        calculate(data, null);

        // 100 fixed + 25 unfixed = 125 total; with no last data the share is recomputed as 100 /
        // 125 = 80.00, overwriting the given 1.
        assertEquals(new BigDecimal("100.00"), min(data, SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, 11L, 21L));
        assertEquals(new BigDecimal("25.00"), min(data, SalaryStandardConstants.S_ITEM_UNFIXEDSALARYTOTAL, 11L, 21L));
        assertEquals(new BigDecimal("125.00"), min(data, SalaryStandardConstants.S_ITEM_TOTAL, 11L, 21L));
        assertEquals(new BigDecimal("80.00"), min(data, RATIO, 11L, 21L));
        // G2R2 has no item 32 cell, so its total comes from the fixture's cells only.
        assertEquals(new BigDecimal("220.00"), min(data, SalaryStandardConstants.S_ITEM_TOTAL, 12L, 22L));
    }

    @Test
    void salaryCountVariableItemRowsAreCompletedOnce() {
        // Variable item 41 is added without cells; afterwards exactly one G2R2 row exists, so the
        // two phases together add the row once.
        data = DesignerFixture.data(SalaryStandardTypeEnum.SALARYCOUNT, CalculationMethodEnum.GRADE_RANK);
        SalaryStdItemEntity variable = new SalaryStdItemEntity();
        variable.setItemIdentity(41L);
        variable.setItemLabel(SalaryItemLabelEnum.SPECIAL);
        variable.setVarPredictItemType(VarPredictItemType.variable);
        data.getItemEntities().add(variable);

        calculate(data, null);

        assertEquals(1, data.getStdDataEntities().stream()
                .filter(d -> d.getItemIdentity() == 41L && d.getGradeIdentity() == 12L && d.getRankIdentity() == 22L).count());
    }

    @Test
    void fixedShareChangedSinceTheLastCalculationGivesTheTotal() {
        fixedAndUnfixedItems("50");
        // The last data holds only the share row, at 80.
        SalaryStandardEntryData last = new SalaryStandardEntryData();
        last.buildStdData(new ArrayList<>());
        put(last, RATIO, 11L, 21L, "80");

        // The share changed from 80 to 50, so the total is derived from it rather than summed:
        // fixed 100 / 50% = 200.00, and the given 50 is kept.
        calculate(data, last);

        assertEquals(new BigDecimal("200.00"), min(data, SalaryStandardConstants.S_ITEM_TOTAL, 11L, 21L));
        assertEquals(new BigDecimal("50.00"), min(data, RATIO, 11L, 21L));
    }
}
