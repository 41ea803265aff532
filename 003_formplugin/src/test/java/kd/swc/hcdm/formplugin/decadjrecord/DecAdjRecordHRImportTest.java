/*
 * Runs the salary record import through HRImportEngine.run for hcdm_salaryadjrecord with three
 * bills built by bill: two for employee E001 and one for E404, who has no file. Setup saves a
 * current file F001 and its version pointing to scheme 800, and a standard 900 holding both items
 * with one grade G1 and one rank. It also saves the CNY currency and an older record of the file.
 * The assertions check the row error for E404 and the two new current records with datasource 8.
 * They also check each record's filled references and relation person, and that the older record's
 * end date was cut.
 */
package kd.swc.hcdm.formplugin.decadjrecord;

import static kd.swc.hcdm.formplugin.HostFixture.date;
import static kd.swc.hcdm.formplugin.HostFixture.obj;
import static kd.swc.hcdm.formplugin.HostFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.core.HRImportEngine;
import kd.swc.hcdm.formplugin.HostFixture;

/** The record import, run by the import engine stand-in through the registered plug-in. */
class DecAdjRecordHRImportTest {
    private DynamicObject reason;

    @Test
    void twoRowsOfAFileAreStoredFilledAndSlicedAndARowWithNoFileIsRefused() {
        HostFixture.reset();
        DynamicObject person = save("hrpi_person", "name", "Zhang");
        DynamicObject employee = save("hrpi_employee", "empnumber", "E001", "person", person, "iscurrentversion", true);
        DynamicObject rel = save("hrpi_empposorgrel", "adminorg", save("haos_adminorghr", "name", "Dept"));
        DynamicObject file = save("hcdm_adjfileinfo", "number", "F001", "employee", employee, "person", person,
            "iscurrentversion", true, "status", "C", "datastatus", "1", "enable", "1", "empposorgrel", rel);
        // The id exists only after the first save, so boid is set and stored with a second save;
        // the version below refers to it.
        file.set("boid", file.getPkValue());
        MemoryStore.save(null, new DynamicObject[] {file});
        // The non-current version is the one valid from 2020 on, and its stdscm 800 is how the
        // import reaches the scheme.
        DynamicObject version = save("hcdm_adjfileinfo", "number", "F001", "employee", employee, "person", person,
            "boid", file.getPkValue(), "iscurrentversion", false, "status", "C", "datastatus", "1", "enable", "1",
            "empposorgrel", rel, "bsed", date("2020-01-01"), "bsled", date("2999-12-31"), "stdscm", 800L);
        DynamicObject base = save("hsbs_standarditem", "name", "Base");
        DynamicObject bonus = save("hsbs_standarditem", "name", "Bonus");
        reason = save("hsbs_salaryadjustrsn", "name", "Fix", "attributiontype", "1");
        // standard 900: both items, one grade and rank fitting everyone; set in scheme 800 of the file
        DynamicObject std = obj("hcdm_salarystandard", "boid", 900L, "iscurrentversion", false, "enable", "1",
            "datastatus", "1", "bsed", date("2020-01-01"), "isusesalaryrank", true);
        DynamicObject scm = obj("hcdm_stdscm", "boid", 800L, "iscurrentversion", false, "enable", "1",
            "datastatus", "1", "bsed", date("2020-01-01"));
        // Each item becomes a standard item of 900 and a scheme row linking it to standard 900
        // with grade-rank matching switched on.
        for (DynamicObject item : List.of(base, bonus)) {
            std.getDynamicObjectCollection("salarystditem").addNew().set("salaryitem", item);
            DynamicObject scmRow = scm.getDynamicObjectCollection("entryentity").addNew();
            scmRow.set("standarditem", item);
            scmRow.set("salarystandard", 900L);
            scmRow.set("ismatchgraderank", "1");
        }
        // One grade, identity 11 at index 1, and one rank, identity 21 at index 1, are the only
        // levels of the standard.
        DynamicObject g1 = std.getDynamicObjectCollection("salarygrade").addNew();
        g1.set("gradeidentity", 11L);
        g1.set("gradename", "G1");
        g1.set("gradeindex", 1);
        DynamicObject r1 = std.getDynamicObjectCollection("salaryrank").addNew();
        r1.set("rankidentity", 21L);
        r1.set("rankindex", 1);
        r1.set("rankisuserset", true);
        // The contrast data covers grade 1 rank 1, so the single grade and rank fit every imported
        // row.
        std.getDynamicObjectCollection("contrastsumdata").addNew()
            .set("graderankrange", "{\"gradeNum\":1,\"rankNum\":1,\"rangeCode\":\"0-0\"}");
        MemoryStore.save(null, new DynamicObject[] {std, scm});
        // The grade entry reuses the id of the standard's grade row, so a row naming grade G1 can
        // be matched to it.
        DynamicObject grade = save("hcdm_salarygradeentrytodb", "id", g1.getPkValue(), "name", "G1");
        DynamicObject cny = save("bd_currency", "id", 1L, "number", "CNY", "issystem", "1", "enable", "1", "amtprecision", 2);
        // The older current record of the file, open-ended from 2023-01-01, whose end date the
        // import is expected to cut.
        DynamicObject old = save("hcdm_salaryadjrecord", "salaryadjfile", file.getPkValue(), "standarditem", base,
            "salaryadjrsn", reason, "grade", grade, "bsed", date("2023-01-01"), "bsled", date("2999-12-31"),
            "iscurrentversion", true, "datastatus", "1", "enable", "1", "status", "C");

        // Excel rows 3 and 4 belong to E001; row 5 belongs to E404.
        ImportLog log = HRImportEngine.run("hcdm_salaryadjrecord",
            List.of(bill("E001", 3, base, "12.345"), bill("E001", 4, bonus, "0.5"), bill("E404", 5, base, "1")));

        // Only row 5 fails, with the message that no usable file was found; both E001 rows pass.
        assertEquals(Map.of("sheet1", Map.of(5, List.of("未找到可用档案，请填写档案编号。"))), log.getRowErrors());
        // The records are ordered by amount, so Bonus 0.50 comes before Base 12.35.
        List<DynamicObject> records = MemoryStore.load("hcdm_salaryadjrecord", new QFilter[] {new QFilter("datasource",
            "=", "8"), new QFilter("iscurrentversion", "=", true)}, "amount", -1);
        // Both imported records are expected to carry the same file, version, standard, grade,
        // currency and status C, and a relation person copied from the employee, admin org and
        // scheme.
        List<Object> same = List.of(file.getPkValue(), version.getPkValue(), std.getPkValue(), grade.getPkValue(),
            cny.getPkValue(), "C", "Zhang", "E001", "Dept", scm.getPkValue());
        List<Object> actual = new ArrayList<>();
        for (DynamicObject record : records) {
            DynamicObject relPerson = MemoryStore.find("hcdm_decadjrelperson", record.get("relpersonid"));
            // Amounts follow the currency's 2 decimals: 12.345 becomes 12.35 and 0.5 becomes 0.50.
            actual.add(record.getString("standarditem.name") + " " + record.getBigDecimal("amount"));
            actual.add(List.of(record.getLong("salaryadjfile.id"), record.getLong("salaryadjfilevid.id"),
                record.getLong("salarystd.id"), record.getLong("grade.id"), record.getLong("currency.id"),
                record.getString("status"), relPerson.getString("personname"), relPerson.getString("empnumber"),
                relPerson.getString("adminorg.name"), relPerson.getLong("stdscm")));
        }
        assertEquals(List.of("Bonus 0.50", same, "Base 12.35", same), actual);
        // the file's earlier record now ends the day before the imported ones begin
        assertEquals(date("2023-12-31"), MemoryStore.find("hcdm_salaryadjrecord", old.getPkValue()).getDate("bsled"));
    }

    /** One bill of the sheet: the file part names the employee, one record row at the Excel row. */
    private ImportBillData bill(String empNumber, int row, DynamicObject item, String amount) {
        // $excelIndex ties any error to the sheet row; every row names grade G1 by name only and
        // starts on 2024-01-01.
        JSONObject record = json("$excelIndex", row, "standarditem", json("id", item.getPkValue(), "name",
            item.getString("name")), "salaryadjrsn", json("id", reason.getPkValue()), "grade", json("name", "G1"), "bsed",
            date("2024-01-01"), "amount", new BigDecimal(amount));
        // The bill starts and ends on the same Excel row, and its file part identifies the
        // employee only by number.
        return new ImportBillData("sheet1", row, row, json("hcdm_adjfileinfo", json("employee", json("empnumber",
            empNumber)), "hcdm_salaryadjrecord", new JSONArray(List.of(record))));
    }

    /**
     * Arguments are read two at a time as key then value; an odd count fails on the last key.
     */
    private static JSONObject json(Object... kv) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            json.put((String) kv[i], kv[i + 1]);
        }
        return json;
    }
}
