/*
 * Drives the revision entity's save operation in its addnew and revise modes, and the file-info
 * delete operation, through AdjFileFixture.run, then inspects the stored salary records, persons,
 * events and sync details. Records are versioned: a current row's sourcevid points at its latest
 * version, and each version's boid points back at the current row. Tests therefore read versions
 * by filtering on iscurrentversion false. entry and revision build in-memory rows the way a form
 * would, taking the standard item and scheme from the file. The "type" option variable picks the
 * save mode.
 */
package kd.swc.hcdm.opplugin.revision;

import static kd.swc.hcdm.opplugin.Fixture.obj;
import static kd.swc.hcdm.opplugin.Fixture.save;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.RECORD;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.currentFile;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.date;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.eq;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.errors;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.record;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.rows;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;

class RevisionOpsTest {
    private static final String REVISION = "hcdm_revision";

    @BeforeEach
    void reset() {
        Host.reset();
    }

    @Test
    void addNewSavesRecordWithItsPersonUnderEventAndMakesSyncData() {
        DynamicObject file = currentFile("C", "F001");

        // The "type" variable set to "addnew" makes save add a new record rather than revise one.
        OperationResult result = run(REVISION, "save", new DynamicObject[]{revision(entry(file, "1", "2024-05-01", "6000"))},
                "type", "addnew");

        assertTrue(result.isSuccess(), errors(result));
        assertEquals("保存成功。", result.getMessage());
        List<DynamicObject> versions = rows(RECORD, eq("iscurrentversion", false));
        // No version existed before, so the added record must be the only non-current row.
        assertEquals(1, versions.size());
        DynamicObject version = versions.get(0);
        // Compares with compareTo because BigDecimal.equals also compares scale, so 6000 and
        // 6000.00 would differ.
        assertEquals(0, new BigDecimal("6000").compareTo(version.getBigDecimal("amount")));
        assertEquals(file.getPkValue(), version.getLong("salaryadjfile.id"));
        assertEquals("7", version.getString("datasource"));
        // The person name given on the entry must reach the related person row that the version
        // references through relpersonid.
        assertEquals("张三", rows("hcdm_decadjrelperson", eq("id", version.getLong("relpersonid"))).get(0).getString("personname"));
        assertEquals("7", rows("hcdm_salaryadjevent").get(0).getString("eventtype"));
        // The sync detail must reference the new version row by its id.
        assertEquals(version.getPkValue(), rows("hcdm_adjsalsyndetail").get(0).getLong("salaryadjrecord"));
    }

    @Test
    void reviseWritesNewVersionOfTheChosenRecord() {
        DynamicObject file = currentFile("C", "F001");
        DynamicObject current = record(file, "2024-03-01", "5000");
        // Follows the current row's sourcevid to its version; setting it as thisrecord picks which
        // record the revise mode changes.
        DynamicObject old = rows(RECORD, eq("id", current.getLong("sourcevid"))).get(0);
        DynamicObject entry = entry(file, "1", "2024-03-01", "5500");
        entry.set("thisrecord", old);

        OperationResult result = run(REVISION, "save", new DynamicObject[]{revision(entry)}, "type", "revise");

        assertTrue(result.isSuccess(), errors(result));
        // The revised version is found by its boid pointing at the current row, datasource "5" and
        // non-current status.
        DynamicObject revised = rows(RECORD, eq("boid", current.getPkValue()), eq("datasource", "5"),
                eq("iscurrentversion", false)).get(0);
        assertEquals(0, new BigDecimal("5500").compareTo(revised.getBigDecimal("amount")));
        // After the revision, the current row's sourcevid moves to the new version.
        assertEquals(revised.getPkValue(), rows(RECORD, eq("id", current.getPkValue())).get(0).getLong("sourcevid"));
    }

    @Test
    void saveRefusesBadDatesMixedReasonsEarlierDatesAndDraftFiles() {
        DynamicObject file = currentFile("C", "F001");
        DynamicObject backwards = entry(file, "1", "2024-05-01", "6000");
        // The end date 2024-04-01 falls before the start date 2024-05-01, so the row is refused
        // with an error that names row 1.
        backwards.set("bsled_r", date("2024-04-01"));
        assertEquals("第1行：请填写正确的生失效日期，且生效日期要早于失效日期。",
                errors(run(REVISION, "save", new DynamicObject[]{revision(backwards)}, "type", "addnew")));

        DynamicObject adjust = entry(file, "2", "2024-05-01", "6000");
        // The second row needs seq 2 so the error can name rows 1 and 2; its reason's attribution
        // type "2" differs from row 1's "1".
        adjust.set("seq", 2);
        assertEquals("同一次新增需使用相同的定调薪类型（第1行为定薪，第2行为调薪）。", errors(run(REVISION, "save",
                new DynamicObject[]{revision(entry(file, "1", "2024-05-01", "6000"), adjust)}, "type", "addnew")));

        // A stored record effective from 2024-05-01 makes a new entry from 2024-04-01 too early;
        // the error names the entry's employee number E001.
        record(file, "2024-05-01", "5000");
        assertEquals("工号（E001）：定调薪生效日期（2024-04-01）必须大于上一次定调薪生效日期（2024-05-01）。", errors(run(REVISION,
                "save", new DynamicObject[]{revision(entry(file, "1", "2024-04-01", "6000"))}, "type", "addnew")));

        DynamicObject draft = currentFile("A", "F002");
        OperationResult result = run(REVISION, "save", new DynamicObject[]{revision(entry(draft, "1", "2024-05-01", "6000"))},
                "type", "addnew");
        assertFalse(result.isSuccess());
        assertEquals("新增定调薪数据时，定调薪档案必须是已审核或已失效的。", errors(result));
        // Only the version written by record above exists, so none of the refused saves stored
        // anything.
        assertEquals(1, rows(RECORD, eq("iscurrentversion", false)).size());
    }

    @Test
    void deleteDisablesChosenRecordsUnderRevisionDeleteEvent() {
        DynamicObject current = record(currentFile("C", "F001"), "2024-03-01", "5000");
        Object versionId = current.get("sourcevid");
        // The delete is told which versions to remove through idList, a Base64-serialized list of
        // their ids.
        List<Object> ids = new ArrayList<>(List.of(versionId));

        // The operation's own object is an empty file-info-delete object; the records it acts on
        // come only from idList.
        OperationResult result = run("hcdm_adjfileinfodel", "donothing_del", new DynamicObject[]{obj("hcdm_adjfileinfodel")},
                "idList", SerializationUtils.serializeToBase64(ids));

        assertTrue(result.isSuccess(), result.getMessage());
        // The chosen version gets datastatus "-4", and a disabled non-current version keeps its
        // original effective date.
        assertEquals("-4", rows(RECORD, eq("id", versionId)).get(0).getString("datastatus"));
        DynamicObject disabled = rows(RECORD, eq("boid", current.getPkValue()), eq("enable", "0"),
                eq("iscurrentversion", false)).get(0);
        assertEquals(date("2024-03-01"), disabled.getDate("bsed"));
        assertEquals("6", rows("hcdm_salaryadjevent").get(0).getString("eventtype"));

        // An idList that is not serialized data makes the operation fail with its general delete
        // message instead of throwing.
        OperationResult broken = run("hcdm_adjfileinfodel", "donothing_del", new DynamicObject[]{obj("hcdm_adjfileinfodel")},
                "idList", "not a list");
        assertFalse(broken.isSuccess());
        assertEquals("删除失败。", broken.getMessage());
    }

    /** A revision row for the file's standard item, with a reason of the attribution type (1 decide, 2 adjust). */
    private static DynamicObject entry(DynamicObject file, String attributionType, String bsed, String amount) {
        DynamicObject reason = obj("hsbs_salaryadjustrsn");
        reason.set("attributiontype", attributionType);
        // The row type comes from the revision entity's revisionentry, so the row can be added to
        // a revision's collection.
        DynamicObject entry = new DynamicObject(MemoryStore.type(REVISION).entryType("revisionentry"));
        entry.set("seq", 1);
        entry.set("salaryadjfile_r", file);
        entry.set("standarditem_r", file.getDynamicObject("stdscm").getDynamicObjectCollection("entryentity").get(0)
                .getDynamicObject("standarditem"));
        // The reason is saved first, so the row references a stored object.
        entry.set("salaryadjrsn_r", save(reason));
        entry.set("bsed_r", date(bsed));
        entry.set("bsled_r", date("2999-12-31"));
        entry.set("amount_r", new BigDecimal(amount));
        entry.set("stdscm_p", file.get("stdscm"));
        entry.set("salaystructure_p", file.get("salaystructure"));
        entry.set("depemp_p", file.get("depemp"));
        entry.set("personname_p", "张三");
        entry.set("empnumber_p", "E001");
        return entry;
    }

    private static DynamicObject revision(DynamicObject... entries) {
        // Rows are added in the given order and keep the seq set on each; entry always sets 1.
        DynamicObject revision = obj(REVISION);
        for (DynamicObject entry : entries) {
            revision.getDynamicObjectCollection("revisionentry").add(entry);
        }
        return revision;
    }
}
