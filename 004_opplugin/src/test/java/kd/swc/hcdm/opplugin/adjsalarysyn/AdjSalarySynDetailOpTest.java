/*
 * Tests the two operations on sync details: donothing_syndata pushes chosen details to payroll
 * again, and giveupsyn abandons them. setUp builds one sync batch of an adjustment event holding a
 * detail with status "1" and one with status "3", both for the same record and file. The details
 * hold the employee and person as plain ids. Each call passes a JSON map from detail id to grid
 * row index, which the operations use to number their messages. After each call the tests reload
 * details and batches to check statuses and batch counts.
 */
package kd.swc.hcdm.opplugin.adjsalarysyn;

import static kd.swc.hcdm.opplugin.Fixture.obj;
import static kd.swc.hcdm.opplugin.Fixture.save;
import static kd.swc.hcdm.opplugin.Fixture.saved;
import static kd.swc.hcdm.opplugin.adjsalarysyn.SynFixture.BIZDATA;
import static kd.swc.hcdm.opplugin.adjsalarysyn.SynFixture.DETAIL;
import static kd.swc.hcdm.opplugin.adjsalarysyn.SynFixture.SET;
import static kd.swc.hcdm.opplugin.adjsalarysyn.SynFixture.SYN;
import static kd.swc.hcdm.opplugin.adjsalarysyn.SynFixture.load;
import static kd.swc.hcdm.opplugin.adjsalarysyn.SynFixture.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.host.HostPermissions;

/** The sync-detail operations: push chosen details again, give failed ones up. */
class AdjSalarySynDetailOpTest {
    /**
     * Set by setUp and read by rows() and the assertions; the store reset gives fresh keys in
     * every test.
     */
    private DynamicObject org;
    private DynamicObject batch;
    private DynamicObject record;
    private DynamicObject failed;
    private DynamicObject done;

    /** A batch of an adjustment event with a failed detail and a successful one (grid rows 0 and 1); people held by id. */
    @BeforeEach
    void setUp() {
        Host.reset();
        org = saved("bos_org", "name", "Org A");
        DynamicObject china = saved("bd_country", "name", "China");
        DynamicObject item = saved("hsbs_bizitem", "name", "Base pay");
        DynamicObject std = saved("hsbs_standarditem", "name", "Base");
        DynamicObject set = obj(SET, "createorg", org, "country", china, "enable", "1");
        // The sync set maps the standard item to the business item; the row is added before the
        // set is saved.
        DynamicObject mapping = set.getDynamicObjectCollection("entryentity").addNew();
        mapping.set("salarystditem", std);
        mapping.set("bizitem", item);
        set = save(set);
        DynamicObject employee = saved("hrpi_employee", "empnumber", "E1");
        DynamicObject person = saved("hrpi_person", "name", "Zhang");
        DynamicObject file = saved("hcdm_adjfileinfo", "org", org, "country", china,
                "depemp", saved("hrpi_depemp", "employee", employee), "employee", employee);
        // The record amount and standard item are what a push reads; the failed detail's
        // bizdatacode is "HCDM_" plus this record's key.
        record = saved("hcdm_salaryadjrecord", "salaryadjfile", file, "boid", 77L, "enable", "1", "standarditem", std,
                "amount", new BigDecimal("300"));
        DynamicObject event = saved("hcdm_salaryadjevent", "event", "EV1", "eventtype", "1");
        batch = saved(SYN, "org", org, "country", china, "salaryadjevent", event, "batchnumber", "B1", "synstatus", "1",
                "failnum", 1, "adjsalarysynset", set);
        failed = saved(DETAIL, "adjsalsyn", batch, "salaryadjrecord", record, "syntype", "1", "status", "1",
                "bizdatacode", "HCDM_" + record.getPkValue(), "adjfile", file, "employee", employee.getPkValue(),
                "person", person.getPkValue(), "errormsg", "1010");
        done = saved(DETAIL, "adjsalsyn", batch, "salaryadjrecord", record, "syntype", "1", "status", "3",
                "bizdatacode", "X", "adjfile", file, "employee", employee.getPkValue(), "person", person.getPkValue());
    }

    private String rows() {
        // With failed at index 0 and done at index 1, a refusal of done is reported as row 2
        // (第2行), because messages add one to the index.
        return "{\"" + failed.getPkValue() + "\":0,\"" + done.getPkValue() + "\":1}";
    }

    @Test
    void pushesChosenFailedDetailInANewBatchAndRefusesOthers() {
        OperationResult result = run("donothing_syndata", DETAIL, rows(), failed, done);

        // Only done is refused; its status "3" is outside the statuses the push accepts.
        assertEquals(List.of("第2行Zhang（E1）：只有状态为“同步失败”或者“未同步”的数据才可进行推送算薪。"), SynFixture.errors(result));
        DynamicObject pushed = load(DETAIL, failed.getPkValue());
        assertEquals("3", pushed.getString("status"));
        // The pushed detail moves to a new batch instead of staying in the old one.
        assertNotEquals(batch.getPkValue(), pushed.getLong("adjsalsyn"));
        DynamicObject newBatch = load(SYN, pushed.getLong("adjsalsyn"));
        // The new batch holds only the pushed detail: status "1", total 1, success 1.
        assertEquals(List.of("1", 1L, 1L), List.of(newBatch.getString("synstatus"), newBatch.getLong("totalnum"),
                newBatch.getLong("successnum")));
        // The old batch now counts only done, so total falls to 1 and failnum to 0.
        assertEquals(List.of(1L, 0L), List.of(load(SYN, batch.getPkValue()).getLong("totalnum"),
                load(SYN, batch.getPkValue()).getLong("failnum")));
        DynamicObject payroll = SynFixture.all(BIZDATA)[0];
        assertEquals("HCDM_" + record.getPkValue(), payroll.getString("bizdatacode"));
        // The payroll row keeps the record-based code and takes the new batch's number as its
        // batch code.
        assertEquals(newBatch.getString("batchnumber"), payroll.getString("batchcode"));
    }

    @Test
    void giveUpAbandonsFailedDetailsAndRefreshesTheBatch() {
        OperationResult result = run("giveupsyn", DETAIL, rows(), failed, done);

        assertEquals(List.of("第2行Zhang（E1）：只有状态为“失败”的数据才可放弃同步。"), SynFixture.errors(result));
        // Giving up sets the failed detail to "2" and leaves the refused done detail at "3".
        assertEquals("2", load(DETAIL, failed.getPkValue()).getString("status"));
        assertEquals("3", load(DETAIL, done.getPkValue()).getString("status"));
        DynamicObject stored = load(SYN, batch.getPkValue());
        // Total stays 2, success 1 and failnum 0, so an abandoned detail counts as neither success
        // nor failure.
        assertEquals(List.of("1", 2L, 1L, 0L), List.of(stored.getString("synstatus"), stored.getLong("totalnum"),
                stored.getLong("successnum"), stored.getLong("failnum")));
    }

    @Test
    void detailOperationsStopWhenTheBatchIsOutsideTheUsersOrgs() {
        // Limits the user to a new Org B, while the batch belongs to Org A.
        HostPermissions.restrict(Set.of(saved("bos_org", "name", "Org B").getLong("id")), null);
        // Both operations must stop with the same batch-level message and leave the failed detail
        // at "1".
        for (String key : new String[] {"donothing_syndata", "giveupsyn"}) {
            OperationResult result = run(key, DETAIL, rows(), failed);
            assertFalse(result.isSuccess());
            assertEquals("你没有当前同步批次的数据权限，不可进行操作，请联系系统管理员。", result.getMessage());
            assertEquals("1", load(DETAIL, failed.getPkValue()).getString("status"));
        }
    }
}
