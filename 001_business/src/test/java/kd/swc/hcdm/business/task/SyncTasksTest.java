/*
 * Runs three upgrade tasks through TaskFixture.run against data saved beforehand, then reads the
 * results back from the store or from the SQL table to check what each task wrote. The first two
 * tests also check that the run disabled schedule s1, the schedule run registers the task under.
 * The third checks only the registration rows, so a second row for an already registered template
 * would show up as an extra FDATAID.
 */
package kd.swc.hcdm.business.task;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.saved;
import static kd.swc.hcdm.business.task.TaskFixture.column;
import static kd.swc.hcdm.business.task.TaskFixture.date;
import static kd.swc.hcdm.business.task.TaskFixture.run;
import static kd.swc.hcdm.business.task.TaskFixture.scheduleDisabled;
import static kd.swc.hcdm.business.task.TaskFixture.sql;
import static kd.swc.hcdm.business.task.TaskFixture.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;

/** Upgrades of the salary sync data: batches, details, error texts, template registrations. */
class SyncTasksTest {

    /**
     * Runs before each test. The row lists compared below are whole-table results, so they rely on
     * starting from the reset host state.
     */
    @BeforeEach
    void setUp() {
        Host.reset();
    }

    @Test
    void oldSyncBatchGetsEventSourceBillAndDetailsLinkedToCoveringRecords() {
        // The bill's adjustment reason has attributiontype "2", the code
        // AdjAttributionType.ADJATTRTYPE uses.
        DynamicObject bill = saved("hcdm_adjapprbill", "billname", "Bill", "salaryadjrsn", saved("hcdm_salaryadjrsn", "attributiontype", "2"));
        DynamicObject file = saved("hcdm_adjfileinfo", "org", saved("hrcs_salaryorg", "name", "O"));
        DynamicObject item = saved("hsbs_standarditem", "name", "I");
        DynamicObject job = saved("hbjm_jobhr", "name", "J");
        DynamicObject relPerson = saved("hcdm_decadjrelperson", "job", job);
        // The record has the same file and item as the detail. It runs from 2024-01-01 to
        // 2999-12-31, which covers the detail's 2024-03-01 to 2999-12-31. Its id, relpersonid and
        // boid are what the detail should end up linked to.
        DynamicObject record = saved("hcdm_salaryadjrecord", "salaryadjfile", file, "standarditem", item, "bsed", date("2024-01-01"),
                "bsled", date("2999-12-31"), "status", "C", "datastatus", "1", "relpersonid", id(relPerson), "boid", 4242L);
        // syntypes starts as the single code "2".
        DynamicObject syn = saved("hcdm_adjsalsyn", "operator", "op", "syntime", date("2024-02-02"), "syntypes", "2");
        DynamicObject detail = saved("hcdm_adjsalsyndetail", "adjsalsyn", id(syn), "adjfile", file, "salarystditem", item,
                "bsed", date("2024-03-01"), "bsled", date("2999-12-31"), "approvalbillid", id(bill));

        // Registered as task t1 of job j1 under schedule s1, so scheduleDisabled() below reads the
        // schedule of this run.
        run(new AdjSalarySynUpdateTask());

        DynamicObject synAfter = stored(syn);
        // srcbill is the name of the bill referenced by approvalbillid, and createtime is copied
        // from syntime.
        assertEquals(List.of("Bill", "32", date("2024-02-02")),
                List.of(synAfter.getString("srcbill"), synAfter.getString("datasource"), synAfter.getDate("createtime")));
        assertEquals("UPGRADE_" + id(syn), synAfter.getString("salaryadjevent.event"));
        // Splitting and comparing as a set accepts both "1,2" and "2,1": the task adds code "1"
        // and keeps "2".
        assertEquals(Set.of("1", "2"), Set.copyOf(Arrays.asList(synAfter.getString("syntypes").split(","))));
        DynamicObject detailAfter = stored(detail);
        // The job id is reached through the related person's job field, not read from the record.
        assertEquals(List.of("1", id(record), 4242L, id(relPerson), id(job)), List.of(detailAfter.getString("syntype"),
                detailAfter.getLong("salaryadjrecord.id"), detailAfter.getLong("salaryadjrecordboid"),
                detailAfter.getLong("decadjrelperson.id"), detailAfter.getLong("job.id")));
        assertTrue(scheduleDisabled());
    }

    @Test
    void errorDescriptionIsFilledFromTheErrorCode() {
        // errormessage holds only a space, and the test expects that to be treated as unset and
        // replaced.
        DynamicObject detail = saved("hcdm_adjsalsyndetail", "errormsg", "1030", "errormessage", " ");

        run(new SalaryAdjSynDetailErrorMsgUpdateTask());

        // The text is looked up from errormsg "1030".
        assertEquals("业务数据生效日期早于薪资档案生效日期", stored(detail).getString("errormessage"));
        assertTrue(scheduleDisabled());
    }

    @Test
    void templatesWithoutUseRegistrationAreRegisteredForTheirCreateOrg() {
        DynamicObject org = saved("bos_org", "name", "O");
        DynamicObject template = saved("hcdm_adjsalarysynset", "createorg", org);
        DynamicObject registered = saved("hcdm_adjsalarysynset", "createorg", saved("bos_org", "name", "P"));
        // Inserted directly, so this template already has a use registration for its own create
        // org before the task runs.
        sql("insert into T_HCDM_ADJSALSYNTMPLSET_U (FDATAID, FUSEORGID) values (?, ?)", id(registered),
                registered.getLong("createorg.id"));

        run(new AdjSalSynCreateUseRegUpdateTask());

        // Exactly two rows: a new one for template and no extra one for registered. Because the
        // rows are ordered by FDATAID, id(template) must sort below id(registered).
        assertEquals(List.of(id(template), id(registered)), column("select FDATAID from T_HCDM_ADJSALSYNTMPLSET_U order by FDATAID"));
        // The new row's use org is the template's create org.
        assertEquals(List.of(id(org)), column("select FUSEORGID from T_HCDM_ADJSALSYNTMPLSET_U where FDATAID = ?", id(template)));
    }
}
