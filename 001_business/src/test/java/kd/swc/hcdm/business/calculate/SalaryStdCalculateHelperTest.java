/*
 * Builds a salary standard in memory, converts it with EntityConverter and runs
 * SalaryStdCalculateHelper.calculate on it. It then reads the minimum written for each grade and
 * rank. The cases are broadband tables derived from rank amounts, broadband tables derived from
 * median and width, and amounts derived from points. A last case registers a constraint extension
 * that changes the scale of the broadband ratios. Each test resets the host, so an extension
 * registered in one test does not affect the others.
 */
package kd.swc.hcdm.business.calculate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.salarystandard.EntityConverter;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;

class SalaryStdCalculateHelperTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * These are the six special rank identities of broadband tables. Their order fixes their
     * sequence numbers 4 to 9 in graderankseqmap, so median is 4 and width is 6.
     */
    private static final long[] SPECIAL = {SalaryStandardConstants.S_RANK_MEDIANVALUE, SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT,
            SalaryStandardConstants.S_RANK_WIDTH, SalaryStandardConstants.S_RANK_GEARDIFFERENCE,
            SalaryStandardConstants.S_RANK_OVERLAP, SalaryStandardConstants.S_RANK_ISOMETRIC};

    /**
     * Item 31 over grades G1, G2 (identities 11, 12), standard ranks 21..23 (seq 1..3) and, for
     * broadband, the special ranks (seq 4..9 in SPECIAL's order); minimums as given by "g&r" keys.
     */
    private static SalaryStandardEntryData table(String type, String calcMethod, boolean withSpecialRanks, String stdData) {
        DynamicObject item = new DynamicObject(MemoryStore.type("hsbs_standarditem"));
        item.set("name", "Base");
        DynamicObject std = new DynamicObject(MemoryStore.type("hcdm_salarystandard"));
        std.set("id", 77L);
        std.set("type", type);
        std.set("calcmethod", calcMethod);
        std.set("isusesalaryrank", true);
        DynamicObject currency = new DynamicObject(MemoryStore.type("bd_currency"));
        // A currency precision of 2 matches the two-decimal scale of the computed amounts, such as
        // 2000.00.
        currency.set("amtprecision", 2);
        std.set("currency", currency);
        // graderankseqmap maps grade and rank identities to sequence numbers. The stddata keys are
        // written as 'gradeSeq&rankSeq', so 1&2 means grade 11 with rank 22.
        StringBuilder rankSeqs = new StringBuilder("\"21\":1,\"22\":2,\"23\":3");
        for (int i = 0; i < SPECIAL.length; i++) {
            rankSeqs.append(",\"").append(SPECIAL[i]).append("\":").append(4 + i);
        }
        std.set("graderankseqmap", "{\"grade\":{\"11\":1,\"12\":2},\"rank\":{" + rankSeqs + "}}");
        DynamicObject it = std.getDynamicObjectCollection("salarystditem").addNew();
        it.set("itemidentity", 31L);
        it.set("salaryitem", item);
        it.set("itemisusesalaryrank", true);
        for (int i = 1; i <= 2; i++) {
            DynamicObject grade = std.getDynamicObjectCollection("salarygrade").addNew();
            grade.set("gradeidentity", 10L + i);
            grade.set("gradename", "G" + i);
            grade.set("gradeindex", i);
        }
        for (int i = 1; i <= 3; i++) {
            rank(std, 20L + i, i);
        }
        if (withSpecialRanks) {
            for (int i = 0; i < SPECIAL.length; i++) {
                rank(std, SPECIAL[i], i + 1);
            }
        }
        // All cell values for item 31 go into one stddata JSON text. Key 'n' holds an amount and
        // key 's' holds points.
        DynamicObject data = std.getDynamicObjectCollection("salarystddata_a").addNew();
        data.set("salarystditemid_a", 31L);
        data.set("stddata", stdData);
        return EntityConverter.fetchEntityFromModel(std);
    }

    private static void rank(DynamicObject std, long identity, int index) {
        DynamicObject rank = std.getDynamicObjectCollection("salaryrank").addNew();
        rank.set("rankidentity", identity);
        rank.set("rankname", "R" + identity);
        rank.set("rankindex", index);
        rank.set("rankisuserset", true);
    }

    /**
     * Returns the minimum of the computed cell of item 31 for one grade and rank. orElseThrow
     * fails the test if calculate produced no such cell at all, whereas a cell with no minimum
     * returns null.
     */
    private static BigDecimal min(SalaryStandardEntryData data, long grade, long rank) {
        return data.getStdDataEntities().stream()
                .filter(d -> d.getItemIdentity() == 31L && d.getGradeIdentity() == grade && d.getRankIdentity() == rank)
                .findFirst().orElseThrow().getMin();
    }

    /**
     * Grade 1 runs 8000, 10000 and 12000 over ranks 1 to 3, and grade 2 runs 10000, 12000 and
     * 14000.
     */
    private static final String GRID = "{\"1&1\":{\"n\":\"8000\"},\"1&2\":{\"n\":\"10000\"},\"1&3\":{\"n\":\"12000\"},"
            + "\"2&1\":{\"n\":\"10000\"},\"2&2\":{\"n\":\"12000\"},\"2&3\":{\"n\":\"14000\"}}";

    @Test
    void broadbandByRanksGivesMedianStepWidthAndTheLowerGradesRatios() {
        SalaryStandardEntryData data = table("C", "1", true, GRID);

        SalaryStdCalculateHelper.calculate(new FormView(), data, null);

        // G1's median is its middle rank, 10000. Its step is 10000 - 8000 = 2000, and its width is
        // (12000 - 8000) / 8000 = 50%.
        assertEquals(0, new BigDecimal("10000").compareTo(min(data, 11L, SalaryStandardConstants.S_RANK_MEDIANVALUE)));
        assertEquals(new BigDecimal("2000.00"), min(data, 11L, SalaryStandardConstants.S_RANK_GEARDIFFERENCE));
        assertEquals(new BigDecimal("50.00"), min(data, 11L, SalaryStandardConstants.S_RANK_WIDTH));
        // G2's width follows the same way: (14000 - 10000) / 10000 = 40%.
        assertEquals(new BigDecimal("40.00"), min(data, 12L, SalaryStandardConstants.S_RANK_WIDTH));
        // raise, overlap and same-rank ratio of G2 over G1 are kept on G1; the top grade has none
        assertEquals(new BigDecimal("25.00"), min(data, 11L, SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT));
        assertEquals(new BigDecimal("50.00"), min(data, 11L, SalaryStandardConstants.S_RANK_OVERLAP));
        assertEquals(new BigDecimal("20.00"), min(data, 11L, SalaryStandardConstants.S_RANK_ISOMETRIC));
        assertEquals(null, min(data, 12L, SalaryStandardConstants.S_RANK_OVERLAP));
    }

    @Test
    void broadbandByMedianAndWidthGivesStepAndRanks() {
        // Calc method 2 receives only the median (rank seq 4) and the width (rank seq 6) of each
        // grade. The step and the three standard ranks must be derived from these.
        SalaryStandardEntryData data = table("C", "2", true,
                "{\"1&4\":{\"n\":\"10000\"},\"1&6\":{\"n\":\"50\"},\"2&4\":{\"n\":\"12000\"},\"2&6\":{\"n\":\"40\"}}");

        SalaryStdCalculateHelper.calculate(new FormView(), data, null);

        assertEquals(new BigDecimal("2000.00"), min(data, 11L, SalaryStandardConstants.S_RANK_GEARDIFFERENCE));
        // A median of 10000 with width 50% rebuilds G1 as 8000, 10000 and 12000, the same as GRID.
        // The step is therefore 2000 again, and the overlap with G2 matches the first test.
        assertEquals(List.of(new BigDecimal("8000.00"), new BigDecimal("10000.00"), new BigDecimal("12000.00")),
                List.of(min(data, 11L, 21L), min(data, 11L, 22L), min(data, 11L, 23L)));
        assertEquals(new BigDecimal("50.00"), min(data, 11L, SalaryStandardConstants.S_RANK_OVERLAP));
    }

    @Test
    void salaryCountAmountsArePointsTimesPointValue() {
        // Type A without special ranks. The cells give points under 's', and cells 2&2 and 2&3 are
        // left out.
        SalaryStandardEntryData data = table("A", null, false,
                "{\"1&1\":{\"s\":\"3\"},\"1&2\":{\"s\":\"4.5\"},\"2&1\":{\"s\":\"6\"}}");
        // Both the standard and item 31 switch point use on, with a point value of 100.
        data.getStdBaseEntity().setIsUseSalaryCount(1);
        data.getStdBaseEntity().setSalaryCountAmount(new BigDecimal("100"));
        data.getItemEntities().get(0).setItemIsUseSalaryCount(1);

        SalaryStdCalculateHelper.calculate(new FormView(), data, null);

        // 3 × 100 = 300.00, 4.5 × 100 = 450.00 and 6 × 100 = 600.00. A cell without points keeps a
        // null minimum.
        assertEquals(new BigDecimal("300.00"), min(data, 11L, 21L));
        assertEquals(new BigDecimal("450.00"), min(data, 11L, 22L));
        assertEquals(new BigDecimal("600.00"), min(data, 12L, 21L));
        assertEquals(null, min(data, 12L, 23L));
    }

    @Test
    void registeredConstraintExtensionSetsTheScaleOfBroadbandRatios() {
        // The extension is registered before calculate runs, at the standard table's
        // number-constraint point.
        HRPlugInProxyFactory.register("kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetNumberConstraint",
                new StdTabConstraintExtPlugin());
        SalaryStandardEntryData data = table("C", "1", true, GRID);

        SalaryStdCalculateHelper.calculate(new FormView(), data, null);

        // With the extension, the width and raise ratios come back with five decimals. The step is
        // an amount and keeps the currency's two decimals.
        assertEquals(new BigDecimal("50.00000"), min(data, 11L, SalaryStandardConstants.S_RANK_WIDTH));
        assertEquals(new BigDecimal("25.00000"), min(data, 11L, SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT));
        assertEquals(new BigDecimal("2000.00"), min(data, 11L, SalaryStandardConstants.S_RANK_GEARDIFFERENCE));
    }
}
