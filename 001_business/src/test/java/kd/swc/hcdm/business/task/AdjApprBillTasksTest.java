/*
 * Each test saves bills, approval persons, files or records, runs one task through
 * TaskFixture.run, then reads rows back from the store. Several tests also check that the run
 * leaves scheduleDisabled reporting true. Bills link to approval persons by bill id. Persons,
 * records and history rows link to files and standard items, and these links are how each task
 * reaches the rows it changes.
 */
package kd.swc.hcdm.business.task;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.obj;
import static kd.swc.hcdm.business.Data.saved;
import static kd.swc.hcdm.business.task.TaskFixture.date;
import static kd.swc.hcdm.business.task.TaskFixture.dec;
import static kd.swc.hcdm.business.task.TaskFixture.row;
import static kd.swc.hcdm.business.task.TaskFixture.run;
import static kd.swc.hcdm.business.task.TaskFixture.save;
import static kd.swc.hcdm.business.task.TaskFixture.scheduleDisabled;
import static kd.swc.hcdm.business.task.TaskFixture.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.sdkservice.StdTableFixture;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/** Tasks over the adjustment approval bills, their persons and the records made from them. */
class AdjApprBillTasksTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    @Test
    void oldBillEntriesBecomeApprovalPersonsWithStandardAmountAndOverStandardType() {
        // Passing true makes the item use ranks; the detail row's grade G2 and rank R1 are this
        // table's entry ids.
        StdTableFixture std = new StdTableFixture(true);
        DynamicObject file = saved("hcdm_adjfileinfo", "person", saved("hrpi_person", "name", "Li"),
                "employee", saved("hrpi_employee", "empnumber", "E01"));
        DynamicObject bill = obj("hcdm_adjapprbill", "billstatus", "C");
        // The final amount 250 lies above the after-interval of 200 to 220.
        DynamicObject old = row(bill, "adjapprdetailent", "adjfile", file, "standarditem", std.item, "salarystdhis", std.std,
                "aftergradeid", std.gradeId(2), "afterrankid", std.rankId(1), "finalamount", dec("250"),
                "afterstdintervalmin", dec("200"), "afterstdintervalmax", dec("220"), "presalarypercent", dec("85"));
        save(bill);

        run(new AdjApprbillEntryUpdateTask());

        List<DynamicObject> persons = MemoryStore.select("hcdm_adjapprperson", null);
        assertEquals(1, persons.size());
        DynamicObject person = persons.get(0);
        // The single person takes the bill id, the name and employee number reached through the
        // file, and "1" for both status fields.
        assertEquals(List.of(id(bill), "Li", "E01", "1", "1"), List.of(person.getLong("adjapprbill"), person.getString("name"),
                person.getString("number"), person.getString("confirmstatus"), person.getString("synstatus")));
        DynamicObject entry = person.getDynamicObjectCollection("entryentity").get(0);
        // The person's entry keeps the id of the bill detail row it came from.
        assertEquals(id(old), entry.getLong("id"));
        // The percentage 85 is stored as the fraction 0.85. The standard amount is 200, which is
        // both the interval's lower end and cell G2/R1 of the table.
        assertEquals(0, dec("0.85").compareTo(entry.getBigDecimal("presalarypercent")));
        assertEquals(0, dec("200").compareTo(entry.getBigDecimal("stdamount")));
        // With 250 above the interval's upper end of 220, the entry gets over-standard type "1".
        assertEquals("1", entry.getString("overstandardtype"));
        // The task also writes this constant id into the bill's adjfieldcfg field.
        assertEquals(1652969141403021312L, stored(bill).getLong("adjfieldcfg"));
        assertTrue(scheduleDisabled());
    }

    @Test
    void billEntryUpgradeFillsItemsTimesAndPrefersRatioOnATie() {
        DynamicObject reason = saved("hcdm_salaryadjrsn", "attributiontype", "2");
        DynamicObject bill = saved("hcdm_adjapprbill", "auditstatus", "C", "createtime", date("2023-11-14"), "salaryadjrsn", reason);
        DynamicObject item1 = saved("hsbs_standarditem", "name", "I1");
        DynamicObject item2 = saved("hsbs_standarditem", "name", "I2");
        DynamicObject person = obj("hcdm_adjapprperson", "adjapprbill", bill.getPkValue());
        // One entry of each calc type makes a tie.
        row(person, "entryentity", "standarditem", item1, "calctype", "2");
        row(person, "entryentity", "standarditem", item2, "calctype", "1");
        save(person);

        run(new AdjBillEntryUpdateTask());

        DynamicObject after = stored(bill);
        // On the tie the bill gets calc type "1".
        assertEquals("1", after.getString("caltype"));
        // The ids are sorted because the order of the multi-value collection is not asserted; both
        // item ids must be present.
        assertEquals(List.of(id(item1), id(item2)), after.getDynamicObjectCollection("stditem").stream()
                .map(row -> row.getLong("fbasedataid.id")).sorted().collect(Collectors.toList()));
        // The person's update time is taken from the bill's create time.
        assertEquals(date("2023-11-14"), stored(person).getDate("updatetime"));
        assertTrue(scheduleDisabled());
    }

    @Test
    void approvalBillTaskCollectsNoEntryAndLeavesHistoryAsItIs() {
        DynamicObject file = saved("hcdm_adjfileinfo", "name", "F");
        DynamicObject item = saved("hsbs_standarditem", "name", "I");
        // The effective date of 2024-01-01 is later than the start of the history row below, and
        // the exchange-rate date is today.
        DynamicObject bill = obj("hcdm_adjapprbill", "auditstatus", "C", "billstatus", "C",
                "exchangeratedate", SWCDateTimeUtils.getTodayDateWithoutTime(), "effectivedate", date("2024-01-01"));
        row(bill, "adjapprdetailent", "adjfile", file, "standarditem", item, "finalamount", dec("500"));
        save(bill);
        // A history row for the same file and item, running to 2999-12-31, with 300 where the bill
        // says 500.
        DynamicObject his = obj("hcdm_adjsalaryhis", "salaryadjfile", file, "bsed", date("2023-01-01"), "bsled", date("2999-12-31"));
        row(his, "entryentity", "standarditem", item, "finalamount", dec("300"));
        save(his);

        run(new ApprovalBillUpdateTask());

        // The amount is still 300, so the bill's 500 was not written into the history.
        assertEquals(0, dec("300").compareTo(stored(his).getDynamicObjectCollection("entryentity").get(0).getBigDecimal("finalamount")));
    }

    @Test
    void retryResyncsConfirmedPendingPersonsIntoRecords() {
        DynamicObject bill = saved("hcdm_adjapprbill", "billno", "B1");
        DynamicObject item = saved("hsbs_standarditem", "name", "I");
        // Synstatus "9" with confirmstatus "1" is the state the retry picks up. The second person
        // is in the same state but unconfirmed, which shows that confirmation is required.
        DynamicObject pending = obj("hcdm_adjapprperson", "adjapprbill", bill.getPkValue(), "synstatus", "9", "confirmstatus", "1",
                "name", "Li", "adjfile", saved("hcdm_adjfileinfo", "name", "F"));
        row(pending, "entryentity", "standarditem", item, "amount", dec("100"), "salbsed", date("2024-01-01"));
        save(pending);
        DynamicObject unconfirmed = saved("hcdm_adjapprperson", "adjapprbill", bill.getPkValue(), "synstatus", "9", "confirmstatus", "0");

        run(new DecAdjApprBillRetryTask());

        // The resync moves the confirmed person to "3" and leaves the unconfirmed one at "9".
        assertEquals("3", stored(pending).getString("synstatus"));
        assertEquals("9", stored(unconfirmed).getString("synstatus"));
        // Only current-version records are counted. Exactly one is made, tied to the bill id and
        // the entry's item, and it carries the entry's amount of 100.
        List<DynamicObject> records = MemoryStore.select("hcdm_salaryadjrecord",
                new QFilter[]{new QFilter("iscurrentversion", "=", true)});
        assertEquals(1, records.size());
        assertEquals(List.of(id(bill), id(item)), List.of(records.get(0).getLong("bussinessid"), records.get(0).getLong("standarditem.id")));
        assertEquals(0, dec("100").compareTo(records.get(0).getBigDecimal("amount")));
    }

    @Test
    void recordCalcTypeIsTakenFromTheApprovalPersonEntry() {
        DynamicObject item = saved("hsbs_standarditem", "name", "I");
        DynamicObject file = saved("hcdm_adjfileinfo", "name", "F");
        DynamicObject bill = saved("hcdm_adjapprbill", "billno", "B");
        DynamicObject person = obj("hcdm_adjapprperson", "adjapprbill", bill.getPkValue(), "adjfile", file, "adjfilevid", file);
        row(person, "entryentity", "standarditem", item, "calctype", "1");
        save(person);
        // The record matches the person by bill id, item, file and file version, and it starts
        // with calc type "2" against the entry's "1".
        DynamicObject record = saved("hcdm_salaryadjrecord", "salaryadjrsn", saved("hcdm_salaryadjrsn", "attributiontype", "2"),
                "datasource", "3", "bussinessid", bill.getPkValue(), "standarditem", item, "salaryadjfile", file,
                "salaryadjfilevid", file, "calctype", "2");

        run(new SalaryAdjRecordFieldUpdateTask());

        assertEquals("1", stored(record).getString("calctype"));
        assertTrue(scheduleDisabled());
    }
}
