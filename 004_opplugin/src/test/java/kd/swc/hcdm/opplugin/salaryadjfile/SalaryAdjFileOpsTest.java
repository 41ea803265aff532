/*
 * Tests the operations on adjustment files (save, submit, effect, audit, re-effect, unable,
 * abandon and delete) on the in-memory host, building files and records with AdjFileFixture.
 * Operations started through run() go through validation. Where validation refuses for want of a
 * person licence, the test calls the plug-in's transaction steps directly through plugIn() to
 * check what comes after the check. Each outcome is read from stored rows: file and record
 * versions, adjfileperson rows, events and sync details.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import static kd.swc.hcdm.opplugin.Fixture.obj;
import static kd.swc.hcdm.opplugin.Fixture.save;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.FILE;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.RECORD;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.currentFile;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.date;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.eq;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.errors;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.file;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.record;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.rows;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.host.Host;

class SalaryAdjFileOpsTest {
    /**
     * The licence refusal met by every effective save, effect, audit and re-effect in these tests;
     * effect, audit and re-effect prefix it with the file number.
     */
    private static final String REFUSAL = "当前应用没有可用的人员许可，请联系管理员购买或分配许可。";

    @BeforeEach
    void reset() {
        // Each test starts on a reset host, which the empty-list checks and row counts rely on.
        Host.reset();
    }

    @Test
    void saveStoresDraftWithNumberFromCodeRule() {
        // The fixture leaves number empty, so the stored number comes from the code rule: the
        // entity name, a dash and six digits.
        OperationResult result = run("save", file("A", "2024-03-01"));

        assertTrue(result.isSuccess(), errors(result));
        List<DynamicObject> files = rows(FILE);
        assertEquals(1, files.size());
        assertEquals(result.getSuccessPkIds().get(0), files.get(0).getPkValue());
        assertTrue(files.get(0).getString("number").matches("hcdm_adjfileinfo-\\d{6}"), files.get(0).getString("number"));
        assertEquals("A", files.get(0).getString("status"));
    }

    @Test
    void saveRefusesStartBeforeSchemeAndSameAssignmentTwice() {
        // A bsed of 2023-12-31 is one day before the scheme's firstbsed of 2024-01-01, so
        // validation refuses the file and nothing is stored.
        OperationResult early = run("save", file("A", "2023-12-31"));
        assertFalse(early.isSuccess());
        assertEquals("生效日期需晚于薪酬体系的最早生效日期（2024-01-01），请调整。", errors(early));
        assertTrue(rows(FILE).isEmpty());

        DynamicObject first = file("A", "2024-03-01");
        DynamicObject second = file("A", "2024-05-01");
        // The second file shares the first one's depemp. When both are saved in one call, only the
        // first passes, and the second is refused with a message naming the person and the
        // employee number.
        second.set("depemp", first.get("depemp"));
        OperationResult twice = run(FILE, "save", new DynamicObject[]{first, second});
        assertEquals(List.of(first.getPkValue()), twice.getSuccessPkIds());
        assertTrue(errors(twice).startsWith("张三(E001)：已被关联到定调薪档案 "), errors(twice));
    }

    @Test
    void effectiveSaveMeetsLicenceAndApiSaveSyncsPersonsBehindIt() {
        DynamicObject effective = file("C", "2024-03-01");
        // An API save to status C is refused at the licence check, and nothing is stored.
        OperationResult result = run("save", effective, "isfromapiservice", "true", "status", "C");
        assertFalse(result.isSuccess());
        assertEquals(REFUSAL, errors(result));
        assertTrue(rows(FILE).isEmpty());

        // behind the licence check: the transaction steps of the API save, on the file as the save leaves it
        DynamicObject saved = currentFile("C", "F001");
        // The op gets the same variables, and its end and after transaction steps run in the
        // operation's order on the stored current row; they write one adjfileperson row for the
        // file's person.
        SalaryAdjFileSaveOp apiSave = plugIn(new SalaryAdjFileSaveOp(), "isfromapiservice", "true", "status", "C");
        apiSave.endOperationTransaction(new EndOperationTransactionArgs("save", new DynamicObject[]{saved}));
        apiSave.afterExecuteOperationTransaction(new AfterOperationArgs("save", new DynamicObject[]{saved}));
        List<DynamicObject> persons = rows("hcdm_adjfileperson");
        assertEquals(1, persons.size());
        assertEquals(saved.getLong("person.id"), persons.get(0).getLong("person.id"));

        // The reset drops the person row above, so the empty check below shows that a form save
        // without isfromapiservice writes no person.
        Host.reset();
        DynamicObject other = currentFile("C", "F002");
        SalaryAdjFileSaveOp formSave = plugIn(new SalaryAdjFileSaveOp(), "status", "C");
        formSave.afterExecuteOperationTransaction(new AfterOperationArgs("save", new DynamicObject[]{other}));
        assertTrue(rows("hcdm_adjfileperson").isEmpty());
    }

    @Test
    void submitRefusesAbandonedJobRelation() {
        DynamicObject draft = file("A", "2024-03-01");
        // The first submit passes; the same draft is then resubmitted after its relation's
        // datastatus is set to -1.
        assertTrue(run("submit", draft).isSuccess());

        DynamicObject relation = draft.getDynamicObject("empposorgrel");
        relation.set("datastatus", "-1");
        save(relation);
        OperationResult result = run("submit", draft);
        assertFalse(result.isSuccess());
        assertTrue(errors(result).endsWith("档案关联岗位的人员任职已废弃，请调整。"), errors(result));
    }

    @Test
    void effectAndAuditMeetLicenceAndSyncPersonsBehindIt() {
        DynamicObject file = currentFile("C", "F001");
        // Both keys meet the licence refusal, prefixed with the file number.
        for (String key : new String[]{"effect", "audit"}) {
            OperationResult result = run(key, file);
            assertFalse(result.isSuccess());
            assertEquals("F001：" + REFUSAL, errors(result));
        }

        SalaryAdjFileEffectOp effect = plugIn(new SalaryAdjFileEffectOp());
        // With the key "audit", the plug-in reports the audit success message and writes one
        // adjfileperson row.
        effect.endOperationTransaction(new EndOperationTransactionArgs("audit", new DynamicObject[]{file}));
        effect.afterExecuteOperationTransaction(new AfterOperationArgs("audit", new DynamicObject[]{file}));
        assertEquals("审核成功。", effect.getOperationResult().getMessage());
        assertEquals(1, rows("hcdm_adjfileperson").size());

        // The showWarningTip text is appended to the effect success message and followed by
        // adjfilecertwarn; here the array holds the same file twice.
        SalaryAdjFileEffectOp warned = plugIn(new SalaryAdjFileEffectOp(), "showWarningTip", "许可将满。");
        warned.afterExecuteOperationTransaction(new AfterOperationArgs("effect", new DynamicObject[]{file, file}));
        assertEquals("生效成功。许可将满。adjfilecertwarn", warned.getOperationResult().getMessage());
    }

    @Test
    void reEffectNeedsEndedFileAndBehindLicenceReopensFromNewDate() {
        // A file that has not been ended is refused re-effect.
        OperationResult notEnded = run("donothing_effect", currentFile("C", "F001"), "var_bsed", "2024-08-01");
        assertEquals("档案编号(F001)：只有已失效的数据才允许生效！", errors(notEnded));

        Host.reset();
        DynamicObject ended = currentFile("C", "F002");
        // An end date of 2024-06-30 makes 2024-07-01 the earliest re-effect date. So 2024-06-15 is
        // refused, while 2024-08-01 passes the date rule and only then meets the licence refusal.
        assertTrue(run("unable", ended, "var_bsled", "2024-06-30").isSuccess());
        // The file is reloaded by id to pick up its ended state.
        DynamicObject file = rows(FILE, eq("id", ended.getPkValue())).get(0);
        assertEquals("档案编号（F002）：生效日期需晚于或等于失效日期（2024-07-01）。",
                errors(run("donothing_effect", file, "var_bsed", "2024-06-15")));
        assertEquals("F002：" + REFUSAL, errors(run("donothing_effect", file, "var_bsed", "2024-08-01")));

        // The begin, end and after transaction steps run in order on the ended file, with var_bsed
        // set to 2024-08-01.
        SalaryAdjFileAgainEffectOp plugIn = plugIn(new SalaryAdjFileAgainEffectOp(), "var_bsed", "2024-08-01");
        DynamicObject[] files = {file};
        plugIn.beginOperationTransaction(new BeginOperationTransactionArgs("donothing_effect", files));
        plugIn.endOperationTransaction(new EndOperationTransactionArgs("donothing_effect", files));
        plugIn.afterExecuteOperationTransaction(new AfterOperationArgs("donothing_effect", files));
        assertEquals("生效成功。", plugIn.getOperationResult().getMessage());
        assertEquals("C", rows(FILE, eq("id", file.getPkValue())).get(0).getString("status"));
        // currentFile loads the file by its boid, so the current row's id is the boid and finds
        // the file's versions; the version starting 2024-08-01 is enabled again.
        DynamicObject reopened = rows(FILE, eq("boid", file.getPkValue()), eq("bsed", date("2024-08-01"))).get(0);
        assertEquals("1", reopened.getString("enable"));
    }

    @Test
    void unableEndsFileAndRecordsUnderEventAndSetsEndedWhenDue() {
        DynamicObject file = currentFile("C", "F001");
        DynamicObject record = record(file, "2024-03-01", "5000");

        // Ends the file on 2024-06-30, under the event id EV-UNABLE.
        OperationResult result = run("unable", file, "var_bsled", "2024-06-30", "unableEventId", "EV-UNABLE");

        assertTrue(result.isSuccess(), errors(result));
        // The end date is past, so the status turns to D. Both file and record get a version from
        // 2024-07-01, the day after the end, with enable "0", and the event is stored with
        // eventtype "10".
        assertEquals("D", rows(FILE, eq("id", file.getPkValue())).get(0).getString("status"));
        DynamicObject fileEnd = rows(FILE, eq("boid", file.getPkValue()), eq("bsed", date("2024-07-01"))).get(0);
        assertEquals("0", fileEnd.getString("enable"));
        DynamicObject recordEnd = rows(RECORD, eq("boid", record.getPkValue()), eq("bsed", date("2024-07-01"))).get(0);
        assertEquals("0", recordEnd.getString("enable"));
        DynamicObject event = rows("hcdm_salaryadjevent").get(0);
        assertEquals("EV-UNABLE", event.getString("event"));
        assertEquals("10", event.getString("eventtype"));

        Host.reset();
        DynamicObject later = currentFile("C", "F002");
        // Ending tomorrow leaves the status at C because the end date has not been reached. The
        // date is computed from today, so the check holds on any day the test runs.
        String tomorrow = LocalDate.now().plusDays(1).toString();
        assertTrue(run("unable", later, "var_bsled", tomorrow).isSuccess());
        assertEquals("C", rows(FILE, eq("id", later.getPkValue())).get(0).getString("status"));
    }

    @Test
    void unableRefusesDraftsMissingDateAndDateBeforeStart() {
        // A file in status A cannot be ended.
        assertEquals("档案编号(F001)：只有已审核的数据才允许失效！",
                errors(run("unable", currentFile("A", "F001"), "var_bsled", "2024-06-30")));
        DynamicObject file = currentFile("C", "F002");
        // Without var_bsled the date check fails; the later call uses 2024-02-01, which is before
        // the file's bsed of 2024-03-01.
        assertEquals("档案编号(F002)：失效日期格式错误。", errors(run("unable", file)));
        assertEquals("档案编号(F002)：失效日期早于定调薪档案生效日期，不允许进行失效操作。",
                errors(run("unable", file, "var_bsled", "2024-02-01")));
    }

    @Test
    void abandonDiscardsFileAndRecordsUnderEventAndMakesDeleteSyncData() {
        DynamicObject file = currentFile("C", "F001");
        DynamicObject record = record(file, "2024-03-01", "5000");
        DynamicObject person = obj("hcdm_adjfileperson");
        person.set("person", file.get("person"));
        save(person);
        // A sync detail already exists for the record, with syntype "1", status "3" and
        // bizdatacode BIZ-1; abandon then adds a syntype "3" detail carrying the same bizdatacode.
        DynamicObject pushed = obj("hcdm_adjsalsyndetail");
        pushed.set("salaryadjrecordboid", record.getPkValue());
        pushed.set("syntype", "1");
        pushed.set("status", "3");
        pushed.set("bizdatacode", "BIZ-1");
        save(pushed);

        OperationResult result = run("abandon", file, "abandonEventId", "EV-ABANDON");

        assertTrue(result.isSuccess(), errors(result));
        // Every file row, current or not, is marked E, and the non-current record rows are marked
        // E with datastatus -1.
        for (DynamicObject row : rows(FILE)) {
            assertEquals("E", row.getString("status"));
        }
        for (DynamicObject row : rows(RECORD, eq("iscurrentversion", false))) {
            assertEquals("E", row.getString("status"));
            assertEquals("-1", row.getString("datastatus"));
        }
        // The person row is removed, and the new hcdm_adjsalsyn points at the event of type "11".
        assertTrue(rows("hcdm_adjfileperson").isEmpty());
        DynamicObject event = rows("hcdm_salaryadjevent").get(0);
        assertEquals("11", event.getString("eventtype"));
        DynamicObject sync = rows("hcdm_adjsalsyn").get(0);
        assertEquals(event.getPkValue(), sync.getLong("salaryadjevent"));
        DynamicObject delete = rows("hcdm_adjsalsyndetail", eq("syntype", "3")).get(0);
        assertEquals("BIZ-1", delete.getString("bizdatacode"));

        // A second abandon on the reloaded file is refused.
        assertEquals("档案编号(F001)：只有未废弃的数据才允许废弃！",
                errors(run("abandon", rows(FILE, eq("id", file.getPkValue())).get(0))));
    }

    @Test
    void deleteRemovesDraftWithItsRecordsOnly() {
        DynamicObject draft = file("A", "2024-03-01");
        // The save's result is not checked; only the stored draft it leaves matters before the
        // record is linked to it.
        run("save", draft);
        DynamicObject record = obj(RECORD);
        record.set("salaryadjfile", draft);
        save(record);

        // Delete removes the draft and the record that refers to it.
        assertTrue(run("delete", draft).isSuccess());
        assertTrue(rows(FILE).isEmpty());
        assertTrue(rows(RECORD).isEmpty());

        DynamicObject effective = currentFile("C", "F001");
        OperationResult refused = run("delete", effective);
        assertEquals("只能删除暂存的数据。", errors(refused));
        // currentFile stores two rows, a version and its current row, and the refused delete
        // leaves both.
        assertEquals(2, rows(FILE).size());
    }

    /**
     * Reads the variables as name, value pairs, and the i + 1 < length bound drops a trailing odd
     * name. The fresh OperationResult lets a test read messages after calling the steps directly.
     */
    private static <T extends AbstractOperationServicePlugIn> T plugIn(T plugIn, String... variables) {
        OperateOption option = OperateOption.create();
        for (int i = 0; i + 1 < variables.length; i += 2) {
            option.setVariableValue(variables[i], variables[i + 1]);
        }
        plugIn.setOption(option);
        plugIn.setOperationResult(new OperationResult());
        return plugIn;
    }
}
