/*
 * Tests pushing whole sync batches (hcdm_adjsalsyn) to payroll with donothing_syndata. setUp
 * stores one org, country, business item and file, and every detail made by detail() shares that
 * file and item. Each test saves batches and details, runs the operation on the batches and
 * reloads them from the store. It then checks detail status and error fields, batch counts and the
 * payroll rows in BIZDATA. The sync type decides what happens in payroll: "1" rows are added, "2"
 * rows update an existing code and "3" rows need an existing code. A batch is accepted if it has
 * status "9", or status "1" with at least one failure.
 */
package kd.swc.hcdm.opplugin.adjsalarysyn;

import static kd.swc.hcdm.opplugin.Fixture.saved;
import static kd.swc.hcdm.opplugin.adjsalarysyn.SynFixture.BIZDATA;
import static kd.swc.hcdm.opplugin.adjsalarysyn.SynFixture.DETAIL;
import static kd.swc.hcdm.opplugin.adjsalarysyn.SynFixture.SYN;
import static kd.swc.hcdm.opplugin.adjsalarysyn.SynFixture.load;
import static kd.swc.hcdm.opplugin.adjsalarysyn.SynFixture.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.encrypt.Encrypters;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.host.HostPermissions;

/** Pushing whole sync batches to payroll (hcdm_adjsalsyn, donothing_syndata). */
class AdjSalarySynOpTest {
    /**
     * The single operation key used by every test here.
     */
    private static final String OP = "donothing_syndata";
    private DynamicObject org;
    private DynamicObject china;
    private DynamicObject item;
    private DynamicObject file;

    @BeforeEach
    void setUp() {
        Host.reset();
        org = saved("bos_org", "name", "Org A");
        china = saved("bd_country", "name", "China");
        item = saved("hsbs_bizitem", "name", "Base pay");
        file = saved("hcdm_adjfileinfo", "number", "F1");
    }

    /**
     * failnum is set directly, because whether the push accepts a batch depends on it.
     */
    private DynamicObject batch(String number, String synStatus, int failNum) {
        return saved(SYN, "org", org, "country", china, "batchnumber", number, "synstatus", synStatus, "failnum", failNum);
    }

    private DynamicObject detail(DynamicObject batch, String synType, String status, String code, Object... more) {
        // Every detail shares the file, so the earlier-batch check in the last test applies across
        // batches.
        Object[] base = {"adjsalsyn", batch, "batchnumber", batch.getString("batchnumber"), "syntype", synType,
            "status", status, "bizdatacode", code, "bizitem", item, "adjfile", file, "errormsg", ""};
        // Extra pairs are appended after the base pairs, so a name such as errormsg can appear
        // twice in the array.
        Object[] all = Arrays.copyOf(base, base.length + more.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return saved(DETAIL, all);
    }

    private static Set<String> payrollCodes() {
        return Arrays.stream(SynFixture.all(BIZDATA)).map(data -> data.getString("bizdatacode")).collect(Collectors.toSet());
    }

    @Test
    void pushesTheBatchAndDetailsFollowThePayrollAnswer() {
        Date end = new Date(1735603200000L);
        // EXP already exists in payroll, so the type "2" detail on EXP has a row to update with
        // its end date.
        saved(BIZDATA, "bizdatacode", "EXP");
        DynamicObject batch = batch("B1", "9", 0);
        DynamicObject add = detail(batch, "1", "9", "ADD", "amount", new BigDecimal("100.5"),
                "currency", saved("bd_currency", "amtprecision", 2));
        // GONE is type "3" and has no payroll row, so it fails with errormsg "1020" and the
        // message that the data code does not exist.
        DynamicObject gone = detail(batch, "3", "9", "GONE");
        // EXP has status "1" and an old errormsg; on success its errormsg is cleared to "".
        DynamicObject exp = detail(batch, "2", "1", "EXP", "bsled", end, "errormsg", "1020");

        OperationResult result = run(OP, SYN, null, batch);

        assertTrue(result.isSuccess(), result.getMessage());
        assertEquals(Set.of("ADD", "EXP"), payrollCodes());
        assertEquals(end, Arrays.stream(SynFixture.all(BIZDATA)).filter(d -> "EXP".equals(d.getString("bizdatacode")))
                .findFirst().get().getDate("bsled"));
        assertEquals("3", load(DETAIL, add.getPkValue()).getString("status"));
        assertEquals("1", load(DETAIL, add.getPkValue()).getString("issend"));
        assertEquals("3", load(DETAIL, exp.getPkValue()).getString("status"));
        assertEquals("", load(DETAIL, exp.getPkValue()).getString("errormsg"));
        DynamicObject failed = load(DETAIL, gone.getPkValue());
        assertEquals(List.of("1", "1020", "业务数据识别号不存在。"),
                List.of(failed.getString("status"), failed.getString("errormsg"), failed.getString("errormessage")));
        DynamicObject stored = load(SYN, batch.getPkValue());
        // Batch counts after the push: total 3, success 2 (ADD, EXP), fail 1 (GONE).
        assertEquals(List.of("1", 3L, 2L, 1L), List.of(stored.getString("synstatus"), stored.getLong("totalnum"),
                stored.getLong("successnum"), stored.getLong("failnum")));
    }

    @Test
    void twoBatchesOfOneFileAreBothSentAndAnExactHalfCentRoundsUp() {
        DynamicObject currency = saved("bd_currency", "amtprecision", 2);
        DynamicObject first = batch("B1", "9", 0);
        DynamicObject second = batch("B2", "9", 0);
        // With precision 2, half-up rounding gives 100.005 → 100.01 and 200.125 → 200.13.
        DynamicObject raise = detail(first, "1", "9", "R1", "amount", new BigDecimal("100.005"), "currency", currency);
        DynamicObject next = detail(second, "1", "9", "R2", "amount", new BigDecimal("200.125"), "currency", currency);

        run(OP, SYN, null, first, second);

        // the earlier batch is done before the later one is checked, so it holds nothing back
        assertEquals(List.of("3", "3"), List.of(load(DETAIL, raise.getPkValue()).getString("status"),
                load(DETAIL, next.getPkValue()).getString("status")));
        assertEquals(Set.of("100.01", "200.13"), Arrays.stream(SynFixture.all(BIZDATA))
                .map(data -> Encrypters.decode(data.getString("value"))).collect(Collectors.toSet()));
    }

    @Test
    void refusesBatchesStillSyncingOrDoneWithoutFailures() {
        // Status "0" is refused, status "1" with failnum 0 is refused, and status "1" with failnum
        // 1 is pushed.
        DynamicObject syncing = batch("B1", "0", 0);
        DynamicObject done = batch("B2", "1", 0);
        DynamicObject retry = batch("B3", "1", 1);
        DynamicObject failed = detail(retry, "1", "1", "R1", "errormsg", "1010");

        OperationResult result = run(OP, SYN, null, syncing, done, retry);

        String tail = ": 只有同步状态为“同步完成”且详情页内存在同步失败的数据才允许再次推送算薪！";
        // Each refusal is prefixed with the batch number; the accepted batch adds no message.
        assertEquals(List.of("B1" + tail, "B2" + tail), SynFixture.errors(result));
        assertEquals(List.of(retry.getPkValue()), result.getSuccessPkIds());
        assertEquals("3", load(DETAIL, failed.getPkValue()).getString("status"));
        // The refused batch keeps status "0", so a refusal writes nothing back.
        assertEquals("0", load(SYN, syncing.getPkValue()).getString("synstatus"));
    }

    @Test
    void refusesBatchOfAnOrgTheUserMayNotWorkIn() {
        DynamicObject batch = batch("B1", "9", 0);
        DynamicObject add = detail(batch, "1", "9", "ADD");
        // Limits the user to a new Org B; the batch is in Org A, named with its country in the
        // message.
        HostPermissions.restrict(Set.of(saved("bos_org", "name", "Org B").getLong("id")), null);

        OperationResult result = run(OP, SYN, null, batch);

        assertFalse(result.isSuccess());
        assertEquals(List.of("你没有Org A-China定调薪同步数据的操作权限。"), SynFixture.errors(result));
        // The detail keeps status "9" and nothing reaches payroll, so the whole batch is stopped
        // before sending.
        assertEquals("9", load(DETAIL, add.getPkValue()).getString("status"));
        assertTrue(payrollCodes().isEmpty());
    }

    @Test
    void templateFailuresAreNotResentAndAFailedCallFailsTheSentDetails() {
        DynamicObject batch = batch("B1", "1", 2);
        // A detail already failed with HCDM_1001 stays at "1" with the same code and is not sent
        // again.
        DynamicObject noTemplate = detail(batch, "1", "1", "T1", "errormsg", "HCDM_1001");
        // Unparseable field mapping makes the payroll call fail, which sets HCDM_0000 and the
        // retry message on the sent detail.
        DynamicObject broken = detail(batch, "1", "9", "T2", "fieldmappingvalue", "{not json");

        run(OP, SYN, null, batch);

        DynamicObject kept = load(DETAIL, noTemplate.getPkValue());
        assertEquals(List.of("1", "HCDM_1001"), List.of(kept.getString("status"), kept.getString("errormsg")));
        DynamicObject failed = load(DETAIL, broken.getPkValue());
        assertEquals(List.of("1", "HCDM_0000", "网络原因导致同步失败，请重试；如多次同步失败，请联系IT人员处理"),
                List.of(failed.getString("status"), failed.getString("errormsg"), failed.getString("errormessage")));
        assertTrue(payrollCodes().isEmpty());
        // failnum stays 2: one detail is kept as it was and the other fails again.
        assertEquals(2L, load(SYN, batch.getPkValue()).getLong("failnum"));
    }

    @Test
    void fileWithUnfinishedDataInAnEarlierBatchIsHeldBack() {
        // B0 holds an unfinished detail for the same file, so the new detail in B1 is held back.
        DynamicObject earlier = batch("B0", "1", 1);
        detail(earlier, "1", "1", "OLD", "errormsg", "1010");
        DynamicObject batch = batch("B1", "9", 0);
        DynamicObject held = detail(batch, "1", "9", "NEW", "employee", saved("hrpi_employee", "empnumber", "E1"));

        run(OP, SYN, null, batch);

        DynamicObject stored = load(DETAIL, held.getPkValue());
        // A held detail gets HCDM_1002 and a message that lists the blocking batch numbers, here
        // only B0.
        assertEquals(List.of("1", "HCDM_1002", "该档案存在“未同步”、“同步中”、“同步失败”的数据，当前批次不可同步。相关批次如下：B0"),
                List.of(stored.getString("status"), stored.getString("errormsg"), stored.getString("errormessage")));
        assertTrue(payrollCodes().isEmpty());
    }
}
