/*
 * Tests the save of approval-person rows (hcdm_adjapprperson) on an adjustment bill. Each test
 * saves a currency, a standard item and an adjustment file, then builds a bill whose
 * salary-adjustment reason carries an attribution type. It saves a person with one entry, either
 * as an Excel import or as a plain save, and reads the stored entry back to check the columns the
 * save filled in. The import path passes the names of its dynamic columns as a Base64-serialized
 * set in the operation option.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import static kd.swc.hcdm.opplugin.Fixture.messages;
import static kd.swc.hcdm.opplugin.Fixture.obj;
import static kd.swc.hcdm.opplugin.Fixture.save;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjApprFixture.DAY;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjApprFixture.run;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjApprFixture.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.swc.hcdm.opplugin.Fixture;

class DecAdjEntrySaveDraftOpTest {

    private static final String PERSON = "hcdm_adjapprperson";

    private DynamicObject cny;
    private DynamicObject item;
    private DynamicObject file;

    @BeforeEach
    void setUp() {
        // The host is reset before anything is saved, so the currency, item and file below are the
        // only ones the tests see. The expected amounts are given to two places, matching the
        // currency's amtprecision of 2.
        Host.reset();
        cny = save(obj("bd_currency", "number", "CNY", "amtprecision", 2));
        item = save(obj("hsbs_standarditem", "name", "base"));
        file = save(obj("hcdm_adjfileinfo", "number", "F1"));
    }

    /**
     * The bill's effectivedate DAY and its currency are what the save copies into an entry's
     * salbsed and currency. Attribution type "2" is used by the adjustment tests and "1" by the
     * decision test.
     */
    private DynamicObject bill(String attributionType) {
        return save(obj("hcdm_adjapprbill", "billname", "B1", "currency", cny, "effectivedate", DAY,
                "salaryadjrsn", save(obj("hcdm_salaryadjrsn", "attributiontype", attributionType))));
    }

    /** The 2 x 2 standard of the item, in CNY. */
    private DynamicObject standard() {
        DynamicObject std = Fixture.standard(item);
        std.set("currency", cny);
        return save(std);
    }

    /** An imported row on grade G2, rank R2 of the standard, its computed columns still empty. */
    private DynamicObject gradeRankRow(DynamicObject bill, DynamicObject std) {
        DynamicObject person = obj(PERSON, "adjapprbill", bill.getPkValue(), "adjfile", file);
        DynamicObject entry = person.getDynamicObjectCollection("entryentity").addNew();
        entry.set("standarditem", item);
        entry.set("calctype", "3");
        entry.set("salarystd", std);
        entry.set("grade", std.getDynamicObjectCollection("salarygrade").get(1).getPkValue());
        entry.set("rank", std.getDynamicObjectCollection("salaryrank").get(1).getPkValue());
        // Clearing the computed columns means every value asserted later has to come from the save
        // itself.
        for (String field : new String[]{"amount", "stdamount", "actualamount", "actualrange", "salarypercent",
                "overstandardtype", "exratevalue"}) {
            entry.set(field, null);
        }
        return person;
    }

    private static OperationResult importRows(DynamicObject person, String... columns) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("invokeType", "excelImport");
        // With no columns given, the serialized set is empty, as in the first test; the decision
        // test names amount, stdamount and exratevalue.
        option.setVariableValue("dyncolname", SerializationUtils.serializeToBase64(new HashSet<>(List.of(columns))));
        return run("save", PERSON, person, option);
    }

    private static DynamicObject storedEntry(DynamicObject person) {
        return stored(PERSON, person).getDynamicObjectCollection("entryentity").get(0);
    }

    private static void assertAmount(String expected, DynamicObject entry, String field) {
        // Uses compareTo rather than equals, so 220 and 220.00 count as the same amount; a null
        // field makes compareTo throw instead of failing cleanly.
        assertEquals(0, new BigDecimal(expected).compareTo(entry.getBigDecimal(field)), field);
    }

    @Test
    void importedAdjustmentRowGetsDefaultsLastAdjustmentStandardAmountAndOverStandardType() {
        DynamicObject std = standard();
        // A non-current effective record of 90 CNY on the same file and item serves as the
        // previous amount; its bsed is a fixed past instant.
        save(obj("hcdm_salaryadjrecord", "salaryadjfile", file, "iscurrentversion", false, "status", "C",
                "enable", "1", "datastatus", "1", "initstatus", "2", "standarditem", item,
                "bsed", new Date(1600000000000L), "amount", new BigDecimal("90"), "currency", cny));
        DynamicObject person = gradeRankRow(bill("2"), std);
        // salargrel is set to a JSON object that maps the first grade's id to a list holding the
        // first rank's id, while the row itself sits on the second grade and rank.
        person.getDynamicObjectCollection("entryentity").get(0).set("salargrel",
                "{\"" + std.getDynamicObjectCollection("salarygrade").get(0).getPkValue() + "\":["
                        + std.getDynamicObjectCollection("salaryrank").get(0).getPkValue() + "]}");

        OperationResult result = importRows(person);
        assertTrue(result.isSuccess(), result.toString());
        DynamicObject entry = storedEntry(person);
        assertEquals(cny.getPkValue(), entry.getLong("currency.id"));
        assertEquals(DAY, entry.getDate("salbsed"));
        assertAmount("90", entry, "presalary");
        assertEquals(cny.getPkValue(), entry.getLong("precurrency.id"));
        assertAmount("220", entry, "stdamount");
        assertAmount("220", entry, "amount");
        // Worked numbers: actualamount 130 is the standard 220 minus the previous 90; actualrange
        // 144.44 is 130 / 90 × 100 to two places; salarypercent 100 is 220 / 220 × 100.
        assertAmount("130", entry, "actualamount");
        assertAmount("144.44", entry, "actualrange");
        assertAmount("100", entry, "salarypercent");
        assertEquals("1", entry.getString("overstandardtype"));
    }

    @Test
    void importedDecisionRowConvertsTheStandardAmountAtTheBillsRate() {
        DynamicObject usd = save(obj("bd_currency", "number", "USD", "amtprecision", 2));
        DynamicObject table = save(obj("bd_exratetable", "number", "T"));
        // The rate table holds one rate of 0.14 from CNY to USD; the bill points at it with DAY as
        // the rate date, and the row's currency is then switched to USD.
        save(obj("bd_exrate", "exctable", table, "orgcur", cny, "cur", usd, "excval", new BigDecimal("0.14")));
        DynamicObject bill = bill("1");
        bill.set("exctable", table);
        bill.set("exchangeratedate", DAY);
        save(bill);
        DynamicObject person = gradeRankRow(bill, standard());
        person.getDynamicObjectCollection("entryentity").get(0).set("currency", usd);

        OperationResult result = importRows(person, "amount", "stdamount", "exratevalue");
        assertTrue(result.isSuccess(), result.toString());
        DynamicObject entry = storedEntry(person);
        assertAmount("0.14", entry, "exratevalue");
        assertAmount("220", entry, "stdamount");
        // 30.80 is the standard 220 converted at the bill's rate, 220 × 0.14, and salarypercent
        // stays null on this decision row.
        assertAmount("30.80", entry, "amount");
        assertNull(entry.get("salarypercent"));
    }

    @Test
    void aRowWithoutAdjustmentFileIsRefusedOutsideTheImport() {
        DynamicObject bill = bill("2");
        DynamicObject orphan = obj(PERSON, "adjapprbill", bill.getPkValue());
        orphan.getDynamicObjectCollection("entryentity").addNew().set("standarditem", item);
        // This is a plain save with no import variables, and the person has no adjfile, so it is
        // refused with the missing-file message and nothing is stored.
        OperationResult refused = run("save", PERSON, orphan);
        assertEquals(List.of("定调薪档案不存在"), messages(refused));
        assertNull(stored(PERSON, orphan));

        DynamicObject person = obj(PERSON, "adjapprbill", bill.getPkValue(), "adjfile", file);
        person.getDynamicObjectCollection("entryentity").addNew().set("standarditem", item);
        assertTrue(run("save", PERSON, person).isSuccess());
        // The same row with a file attached saves, and it takes salbsed and currency from the
        // bill.
        assertEquals(DAY, storedEntry(person).getDate("salbsed"));
        assertEquals(cny.getPkValue(), storedEntry(person).getLong("currency.id"));
    }
}
