/*
 * Tests that AdjBillEntryBizHelper.convertData turns imported sheet rows into approval-person
 * objects. Each row is a map from column index to text, read against a property collection of four
 * columns. The setup saves a person, an employee, an adjustment file, two standard items and a
 * bill. Each test fills the base-data map, keyed by column name and then by cell value, and the
 * per-file standard-table match results before converting. The second test first runs the private
 * itemValidate by reflection, so items that share a name are resolved per file before conversion.
 */
package kd.swc.hcdm.formplugin.adjapprbill.entryimport;

import static kd.swc.hcdm.formplugin.HostFixture.obj;
import static kd.swc.hcdm.formplugin.HostFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TextProp;
import kd.bos.host.MemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.swc.hcdm.formplugin.HostFixture;
import kd.swc.hsbp.formplugin.imports.ProgressHandler;

/**
 * Behind the licence check of the entry import (which the stand-in licence server refuses): the rows
 * that passed the checks become approval persons of the bill, one per file, one entry per row.
 */
class AdjBillEntryConvertTest {
    private DynamicObject file;
    private DynamicObject base;
    private DynamicObject bonus;
    private DynamicObject bill;
    private DataEntityPropertyCollection columns;

    @BeforeEach
    void saveInput() {
        HostFixture.reset();
        DynamicObject person = save("hrpi_person", "name", "Zhang");
        DynamicObject employee = save("hrpi_employee", "empnumber", "E001", "person", person);
        file = save("hcdm_adjfileinfo", "number", "F001", "employee", employee, "person", person, "sourcevid", 77L);
        base = save("hsbs_standarditem", "name", "Base");
        bonus = save("hsbs_standarditem", "name", "Bonus");
        bill = save("hcdm_adjapprbill", "billno", "B1");
        // Gives the person's entry a decimal amount of scale 2; the first test expects the text
        // 1000.5 to come back as 1000.50.
        EntryType entry = MemoryStore.type("hcdm_adjapprperson").entryType("entryentity");
        DecimalProp amount = new DecimalProp();
        amount.setName("amount");
        amount.setScale(2);
        entry.addProperty(amount);

        // Column order matches indices 0 to 3 in the data head that config builds, so the index
        // and name lookups agree.
        columns = new DataEntityPropertyCollection();
        TextProp number = new TextProp();
        number.setName("dy_number");
        columns.add(number);
        BasedataProp fileProp = new BasedataProp();
        fileProp.setName("dy_adjfile");
        columns.add(fileProp);
        BasedataProp itemProp = new BasedataProp();
        itemProp.setName("dy_standarditem");
        columns.add(itemProp);
        DecimalProp amountProp = new DecimalProp();
        amountProp.setName("dy_amount");
        amountProp.setScale(2);
        columns.add(amountProp);
    }

    /**
     * Cells 0 to 3 hold employee number, file number, item name and amount, and key 2199 holds the
     * sheet row. The tests key putRowError and the entry-to-row map by that sheet row number.
     */
    private static Map<Integer, String> row(int excelRow, String item, String amount) {
        Map<Integer, String> row = new HashMap<>();
        row.put(0, "E001");
        row.put(1, "F001");
        row.put(2, item);
        row.put(3, amount);
        row.put(2199, String.valueOf(excelRow));
        return row;
    }

    /**
     * The bill pk is passed as a string under billid, and the data head maps each column index to
     * its column name.
     */
    private AdjBillEntryImpConfig config(Map<String, Map<String, List<DynamicObject>>> baseData) {
        Map<String, Object> params = new HashMap<>();
        params.put("billid", bill.getPkValue().toString());
        params.put("salaryadjrsnType", "1");
        AdjBillEntryImpConfig conf = new AdjBillEntryImpConfig(params);
        conf.getDataHead().add(Map.of(0, "dy_number", 1, "dy_adjfile", 2, "dy_standarditem", 3, "dy_amount"));
        conf.setBaseDataMap(baseData);
        return conf;
    }

    @Test
    void rowsOfOneFileBecomeOnePersonWithOneEntryPerRow() {
        Map<String, Map<String, List<DynamicObject>>> baseData = new HashMap<>();
        baseData.put("dy_adjfile", new HashMap<>(Map.of("F001", List.of(file))));
        // In this test the item keys join file number and item name with an underscore, e.g.
        // F001_Base, so each item is looked up for its file.
        baseData.put("dy_standarditem", Map.of("F001_Base", List.of(base), "F001_Bonus", List.of(bonus)));
        AdjBillEntryImpConfig conf = config(baseData);
        Map<Long, SalaryStdMatchResultNew> matches = new HashMap<>();
        matches.put(base.getLong("id"), new SalaryStdMatchResultNew());
        matches.put(bonus.getLong("id"), new SalaryStdMatchResultNew());
        // Match results are keyed by file id and then by item id; both items of F001 get one, so
        // neither row is dropped for lacking a match.
        conf.getStdTableMatchResult().put(file.getLong("id"), matches);
        // the third row failed a check before: it is left out
        conf.getHandler().putRowError(7, "refused");
        // All three rows name file F001 and come from sheet rows 5, 6 and 7.
        List<Map<Integer, String>> rows = new ArrayList<>(List.of(row(5, "Base", "1000.5"), row(6, "Bonus", "20"),
            row(7, "Base", "1")));

        List<DynamicObject> persons = AdjBillEntryBizHelper.convertData(conf, rows, columns);

        // Three rows less the refused row 7 leave two entries, and since both share file F001 they
        // fall under a single person.
        assertEquals(1, persons.size());
        DynamicObject person = persons.get(0);
        assertEquals(bill.getPkValue(), person.get("adjapprbill"));
        assertEquals(file.getPkValue(), person.getDynamicObject("adjfile").getPkValue());
        assertEquals("E001", person.get("number"));
        // The person's adjfilevid comes from the file's sourcevid, saved as 77 in the setup.
        assertEquals(77L, person.getLong("adjfilevid"));
        DynamicObjectCollection entries = person.getDynamicObjectCollection("entryentity");
        assertEquals(2, entries.size());
        assertEquals(new BigDecimal("1000.50"), new BigDecimal(entries.get(0).getString("amount")));
        assertEquals(bonus.getPkValue(), entries.get(1).getDynamicObject("standarditem").getPkValue());
        // Entries keep row order, so the first entry maps back to sheet row 5 and the second to
        // row 6.
        assertEquals(Integer.valueOf(5), conf.getEntryPkValueToExcelRowIndex().get(entries.get(0).getLong("id")));
        assertEquals(Integer.valueOf(6), conf.getEntryPkValueToExcelRowIndex().get(entries.get(1).getLong("id")));
    }

    @Test
    void itemsSharingANumberResolveToTheItemInTheStructureOfEachRowsFile() throws Exception {
        // The new item shares the name Base with base; only the structures tell them apart, S1
        // holding base and S2 holding the new item.
        DynamicObject other = save("hsbs_standarditem", "name", "Base");
        DynamicObject s1 = obj("hcdm_salaystructure", "name", "S1");
        s1.getDynamicObjectCollection("entryentity").addNew().set("standarditem", base);
        DynamicObject s2 = obj("hcdm_salaystructure", "name", "S2");
        s2.getDynamicObjectCollection("entryentity").addNew().set("standarditem", other);
        SaveServiceHelper.save(new DynamicObject[] {s1, s2});
        // F001 is tied to structure S1 and the new file F002 to S2, so the same item name must
        // resolve differently per file.
        file.set("salaystructure", s1);
        DynamicObject file2 = save("hcdm_adjfileinfo", "number", "F002", "employee", file.get("employee"),
            "person", file.get("person"), "salaystructure", s2);
        Map<String, Map<String, List<DynamicObject>>> baseData = new HashMap<>();
        baseData.put("dy_adjfile", new HashMap<>(Map.of("F001", List.of(file), "F002", List.of(file2))));
        // Here the item key is the bare name Base, listing both items, so the name alone is
        // ambiguous.
        baseData.put("dy_standarditem", new HashMap<>(Map.of("Base", List.of(base, other))));
        AdjBillEntryImpConfig conf = config(baseData);
        Map<Long, SalaryStdMatchResultNew> matches = Map.of(base.getLong("id"), new SalaryStdMatchResultNew(),
            other.getLong("id"), new SalaryStdMatchResultNew());
        conf.getStdTableMatchResult().put(file.getLong("id"), matches);
        conf.getStdTableMatchResult().put(file2.getLong("id"), matches);
        // Row 6 is the same as row 5 apart from its file number, F002.
        Map<Integer, String> second = row(6, "Base", "2");
        second.put(1, "F002");
        List<Map<Integer, String>> rows = List.of(row(5, "Base", "1"), second);
        // itemValidate is private and static, so it is reached by reflection and invoked with a
        // null target, a column-name-to-index map, the rows, the base data and the config's
        // handler.
        Method itemValidate = AdjBillEntryBizHelper.class.getDeclaredMethod("itemValidate", Map.class, List.class,
            Map.class, ProgressHandler.class);
        itemValidate.setAccessible(true);
        itemValidate.invoke(null, Map.of("dy_number", 0, "dy_adjfile", 1, "dy_standarditem", 2, "dy_amount", 3), rows,
            baseData, conf.getHandler());

        List<DynamicObject> persons = AdjBillEntryBizHelper.convertData(conf, rows, columns);

        // Maps each person's file pk to the item of its first entry; the expected map pairs F001
        // with base and F002 with the other item.
        Map<Object, Object> fileToItem = persons.stream().collect(Collectors.toMap(
            p -> p.getDynamicObject("adjfile").getPkValue(),
            p -> p.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("standarditem").getPkValue()));
        assertEquals(Map.of(file.getPkValue(), base.getPkValue(), file2.getPkValue(), other.getPkValue()), fileToItem);
    }
}
