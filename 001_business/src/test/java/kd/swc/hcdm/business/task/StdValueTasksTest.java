/*
 * Checks tasks that recompute values from salary standards built with StdTableFixture or by hand.
 * Each test fills one or more of three row kinds: an approval person entry, a salary record, and a
 * candidate application record. It runs a task and reads the stored values.
 * HCDMMiddleValueUpdateTask fills middle values, recomputes percentages and recalculates a
 * broadband median cell. OverStandardTypeUpdateTask sets an over-standard type, converting amounts
 * with the bill's exchange rate table. A relation it cannot read only leaves its own row unset.
 */
package kd.swc.hcdm.business.task;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.obj;
import static kd.swc.hcdm.business.Data.saved;
import static kd.swc.hcdm.business.task.TaskFixture.date;
import static kd.swc.hcdm.business.task.TaskFixture.dec;
import static kd.swc.hcdm.business.task.TaskFixture.jobDisabled;
import static kd.swc.hcdm.business.task.TaskFixture.one;
import static kd.swc.hcdm.business.task.TaskFixture.row;
import static kd.swc.hcdm.business.task.TaskFixture.run;
import static kd.swc.hcdm.business.task.TaskFixture.save;
import static kd.swc.hcdm.business.task.TaskFixture.scheduleDisabled;
import static kd.swc.hcdm.business.task.TaskFixture.sql;
import static kd.swc.hcdm.business.task.TaskFixture.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.swc.hcdm.business.sdkservice.StdTableFixture;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;

/** Tasks that recompute values against the salary standards: middle values and percentages, over-standard types. */
class StdValueTasksTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    private static BigDecimal entryValue(DynamicObject person, String field) {
        // Reads the first entry of the reloaded person, since each test here gives the person a
        // single entry.
        return stored(person).getDynamicObjectCollection("entryentity").get(0).getBigDecimal(field);
    }

    /** A candidate set-salary bill of one person with one salary record of those values. */
    private static DynamicObject candidateRecord(Object... nameValues) {
        DynamicObject appl = obj("hcdm_candsetsalappl");
        // nameValues go to the inner persetsalrec row; the person row between the bill and the
        // record stays empty.
        row(row(appl, "candsetsalperson"), "persetsalrec", nameValues);
        return save(appl);
    }

    private static DynamicObject storedRecord(DynamicObject appl) {
        return stored(appl).getDynamicObjectCollection("candsetsalperson").get(0).getDynamicObjectCollection("persetsalrec").get(0);
    }

    @Test
    void middleValueIsFilledAndPercentagesRecomputedAgainstIt() {
        StdTableFixture std = new StdTableFixture(true);
        DynamicObject person = obj("hcdm_adjapprperson", "adjfilevid", 40L);
        // The entry starts with percent 99, which is stale. After the run the middle value is
        // expected at 200 and the percent at 150, the same as 300 / 200 × 100.
        row(person, "entryentity", "salarystd", std.std, "standarditem", std.item, "grade", std.gradeId(2), "rank", std.rankId(1),
                "amount", dec("300"), "salarypercent", dec("99"));
        save(person);
        // The record and the candidate record both start at percent 1, and each is expected to be
        // recomputed to 50 for its own grade and amount.
        DynamicObject record = saved("hcdm_salaryadjrecord", "datasource", "2", "datastatus", "1", "amount", dec("50"),
                "salarystd", std.std, "standarditem", std.item, "grade", std.gradeId(1), "salaryadjfile", 77L, "salarypercent", dec("1"));
        DynamicObject appl = candidateRecord("standarditem", std.item, "salarystd", std.std, "grade", std.gradeId(1),
                "rank", std.rankId(2), "amount", dec("55"), "salarypercent", dec("1"));

        run(new HCDMMiddleValueUpdateTask());

        assertEquals(0, dec("200").compareTo(entryValue(person, "stdmiddlevalue")));
        assertEquals(0, dec("150").compareTo(entryValue(person, "salarypercent")));
        assertEquals(0, dec("50").compareTo(stored(record).getBigDecimal("salarypercent")));
        assertEquals(0, dec("50").compareTo(storedRecord(appl).getBigDecimal("salarypercent")));
        assertTrue(jobDisabled());
    }

    @Test
    void broadbandMedianIsRecalculatedFromTheRanks() {
        // The first three rank identities, 21, 22 and 23, are marked as user-set (i < 3). The rest
        // are the fixed broadband ranks named by SalaryStandardConstants, with the median among
        // them.
        long median = SalaryStandardConstants.S_RANK_MEDIANVALUE;
        long[] ranks = {21L, 22L, 23L, median, SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT, SalaryStandardConstants.S_RANK_WIDTH,
                SalaryStandardConstants.S_RANK_GEARDIFFERENCE, SalaryStandardConstants.S_RANK_OVERLAP, SalaryStandardConstants.S_RANK_ISOMETRIC};
        StringBuilder seq = new StringBuilder();
        DynamicObject std = obj("hcdm_salarystandard", "type", "C", "calcmethod", "1", "isusesalaryrank", true,
                "currency", saved("bd_currency", "amtprecision", 2));
        for (int i = 0; i < ranks.length; i++) {
            // Builds the rank part of the sequence map, rank identity to position i + 1. For
            // example i = 0 writes "21":1 and i = 1 writes ,"22":2, so the median constant gets 4.
            seq.append(i == 0 ? "" : ",").append('"').append(ranks[i]).append("\":").append(i + 1);
            row(std, "salaryrank", "rankidentity", ranks[i], "rankindex", i + 1, "rankisuserset", i < 3);
        }
        std.set("graderankseqmap", "{\"grade\":{\"11\":1},\"rank\":{" + seq + "}}");
        row(std, "salarystditem", "itemidentity", 31L, "salaryitem", saved("hsbs_standarditem", "name", "I"), "itemisusesalaryrank", true);
        row(std, "salarygrade", "gradeidentity", 11L, "gradeindex", 1);
        // With grade 11 at sequence 1, cells 1&1 to 1&3 belong to the user ranks (8000, 10000,
        // 12000), and 1&4 is the median rank at 9000.
        row(std, "salarystddata_a", "salarystditemid_a", 31L,
                "stddata", "{\"1&1\":{\"n\":\"8000\"},\"1&2\":{\"n\":\"10000\"},\"1&3\":{\"n\":\"12000\"},\"1&4\":{\"n\":\"9000\"}}");
        save(std);
        // The old cell table holds the median cell at 9000. After the run it is expected to be
        // 10000, which is both the middle and the mean of 8000, 10000 and 12000.
        sql("insert into T_HCDM_SALARYSTDDATA (FENTRYID, FID, FSALARYSTDITEMID, FSALARYGRADEID, FSALARYRANKID, FMIN) values (1, ?, 31, 11, ?, 9000)",
                id(std), median);

        run(new HCDMMiddleValueUpdateTask());

        assertEquals(0, dec("10000").compareTo((BigDecimal) one("select FMIN from T_HCDM_SALARYSTDDATA")));
    }

    @Test
    void overStandardTypeIsComparedInTheStandardsCurrency() {
        DynamicObject usd = saved("bd_currency", "number", "USD");
        DynamicObject cny = saved("bd_currency", "number", "CNY");
        // The standard is in CNY while the approval entry amount 40 is in USD. The only rate, 7.5
        // from USD to CNY, is effective before the bill's rate date.
        StdTableFixture std = new StdTableFixture(false, "currency", cny);
        DynamicObject table = saved("bd_exratetable", "name", "T");
        saved("bd_exrate", "exctable", table, "orgcur", usd, "cur", cny, "excval", dec("7.5"), "effectdate", date("2020-01-01"));
        DynamicObject bill = saved("hcdm_adjapprbill", "exctable", table, "exchangeratedate", date("2024-01-01"));
        DynamicObject person = obj("hcdm_adjapprperson", "adjapprbill", id(bill), "adjfilevid", 40L);
        // The approval entry points at grade 2, while the record and the candidate record below
        // point at grade 1 with amounts 50 and 100.
        row(person, "entryentity", "salarystd", std.std, "standarditem", std.item, "currency", usd, "amount", dec("40"),
                "salargrel", "{\"" + std.gradeId(2) + "\":[]}");
        save(person);
        DynamicObject record = saved("hcdm_salaryadjrecord", "datasource", "2", "datastatus", "1", "amount", dec("50"),
                "salarystd", std.std, "standarditem", std.item, "salargrel", "{\"" + std.gradeId(1) + "\":[]}", "salaryadjfile", 77L);
        DynamicObject appl = candidateRecord("salarel", "{\"" + std.gradeId(1) + "\":[]}", "standarditem", std.item,
                "salarystd", std.std, "amount", dec("100"));

        run(new OverStandardTypeUpdateTask());

        // The three rows are expected to get types 1, 3 and 2, each from its own amount and grade.
        assertEquals("1", stored(person).getDynamicObjectCollection("entryentity").get(0).getString("overstandardtype"));
        assertEquals("3", stored(record).getString("overstandardtype"));
        assertEquals("2", storedRecord(appl).getString("overstandardtype"));
        assertTrue(scheduleDisabled());
    }

    @Test
    void anUnreadableRelationSkipsOnlyItsOwnRowAndTheScheduleIsStillDisabled() {
        StdTableFixture std = new StdTableFixture(false);
        // listRel uses the list form rather than the map from grade id to ranks.
        String listRel = "[{\"gradeEntity\":{\"id\":" + std.gradeId(1) + "}}]";
        DynamicObject appl = candidateRecord("salarel", listRel, "standarditem", std.item, "salarystd", std.std, "amount", dec("100"));
        // The unreadable record differs from the one below only in its relation, so the test
        // isolates the relation as the cause.
        DynamicObject unreadable = saved("hcdm_salaryadjrecord", "datasource", "2", "datastatus", "1", "amount", dec("50"),
                "salarystd", std.std, "standarditem", std.item, "salargrel", listRel, "salaryadjfile", 77L);
        DynamicObject record = saved("hcdm_salaryadjrecord", "datasource", "2", "datastatus", "1", "amount", dec("50"),
                "salarystd", std.std, "standarditem", std.item, "salargrel", "{\"" + std.gradeId(1) + "\":[]}", "salaryadjfile", 77L);

        run(new OverStandardTypeUpdateTask());

        // The readable record still gets 3, so one bad row does not stop the others.
        assertEquals("3", stored(record).getString("overstandardtype"));
        assertNull(stored(unreadable).getString("overstandardtype"));
        // Both rows with the list relation keep a null overstandardtype.
        assertNull(storedRecord(appl).getString("overstandardtype"));
        assertTrue(scheduleDisabled());
    }
}
