/*
 * Checks data-upgrade tasks by seeding tables through saved objects and raw SQL, running a task
 * and reading the results back. One test covers a single run of HcdmMoveByKsqlTask across several
 * tables: decoded amount and password columns, employee and business number on adjustment files,
 * and merged applied ranges. That test stops a schedule picked by its number. The other two tests
 * fill employees on business data and fields on salary records and related persons, and expect the
 * job and schedule to be disabled.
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
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.encrypt.Encrypters;
import kd.bos.host.Host;

/** Data upgrades: encrypted columns, employees and numbers, applied ranges, business data, record fields. */
class DataUpgradeTasksTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    @Test
    void moveDecodesColumnsFillsEmployeeAndNumberMergesRangesAndStopsItsSchedule() {
        // Only the encoded text goes into FAMOUNT_ENP. The test then expects the plain FAMOUNT
        // column to hold 12.5, compared with compareTo so that scale such as 12.50 does not
        // matter.
        sql("insert into T_HCDM_ADJSALSYNDETAIL (FID, FAMOUNT_ENP) values (1, ?)", Encrypters.encode("12.5"));
        DynamicObject account = saved("hcdm_adjconfirmaccount", "personid", 9L);
        // The encoded password is written by SQL after the account is saved, because the saved
        // object was not given a password value.
        sql("update T_HCDM_ADJCONFIRMACCOUNT set FPASSWORD_ENP = ? where FID = ?", Encrypters.encode("pw"), id(account));
        DynamicObject person = saved("hrpi_person");
        DynamicObject depemp = saved("hrpi_depemp");
        DynamicObject file = saved("hcdm_adjfileinfo", "person", person, "depemp", depemp);
        DynamicObject confirmPerson = saved("hcdm_adjconfirmperson", "person", person);
        // Both the employee and the position-org row are current versions tied to the same person.
        // The position row also matches the file's depemp, and the file's biznumber is expected to
        // become POS-1 from it.
        DynamicObject employee = saved("hrpi_employee", "person", person, "iscurrentversion", true);
        saved("hrpi_empposorgrel", "number", "POS-1", "person", person, "depemp", depemp, "iscurrentversion", true);
        DynamicObject std = obj("hcdm_salarystandard", "name", "S");
        // Two A rows with ids 11 and 12 are expected to merge into one row A:11,12. The single B
        // row stays as B:13.
        row(std, "appliedrange", "rangetype", "A", "rangeid", "11");
        row(std, "appliedrange", "rangetype", "A", "rangeid", "12");
        row(std, "appliedrange", "rangetype", "B", "rangeid", "13");
        save(std);
        // The schedule is picked by this exact number; it starts at status 1 and is expected to be
        // at 0 after the run.
        DynamicObject schedule = saved("sch_schedule", "number", "hcdm_DataUpGrade230330Task_SKDP_S", "status", "1");

        run(new HcdmMoveByKsqlTask());

        assertEquals(0, dec("12.5").compareTo((BigDecimal) one("select FAMOUNT from T_HCDM_ADJSALSYNDETAIL")));
        assertEquals("pw", stored(account).getString("password"));
        assertEquals(id(employee), stored(file).getLong("employee.id"));
        assertEquals("POS-1", stored(file).getString("biznumber"));
        assertEquals(id(employee), stored(confirmPerson).getLong("employee.id"));
        // List equality is ordered, so the merged rows must also come out with A before B.
        assertEquals(List.of("A:11,12", "B:13"), stored(std).getDynamicObjectCollection("appliedrange").stream()
                .map(r -> r.getString("rangetype") + ":" + r.getString("rangeid")).collect(Collectors.toList()));
        assertEquals("0", stored(schedule).getString("status"));
    }

    @Test
    void businessDataGetsTheEmployeeOfThePersonsOrgMembershipAtItsDate() {
        DynamicObject person = saved("hrpi_person", "number", "P001");
        DynamicObject org = saved("haos_adminorghr", "name", "O");
        DynamicObject employee = saved("hrpi_employee", "number", "E");
        // The membership starts on 2020-01-01, before the business date 2024-01-01, and is the
        // current version with datastatus 1. It is the only row linking person, org and employee.
        saved("hrpi_depemp", "person", person, "adminorg", org, "employee", employee, "startdate", date("2020-01-01"),
                "iscurrentversion", true, "datastatus", "1");
        DynamicObject bizData = saved("hcdm_bizdata", "person", person, "adminorg", org, "bizdatatime", date("2024-01-01"));

        run(new HcdmBizDataUpdateTask());

        assertEquals(id(employee), stored(bizData).getLong("employee.id"));
        assertTrue(jobDisabled() && scheduleDisabled());
    }

    @Test
    void recordGetsFixedItemOfItsItemAndRelatedPersonTheBoOfItsOrg() {
        DynamicObject item = saved("hsbs_standarditem", "fixeditem", "1");
        // fixeditem starts as a single space, which the task is expected to replace with the
        // item's value 1.
        DynamicObject record = saved("hcdm_salaryadjrecord", "standarditem", item, "fixeditem", " ");
        // The related person's org has boid 555, and adminorgbo.id is expected to equal that boid
        // rather than the org's own id.
        DynamicObject relPerson = saved("hcdm_decadjrelperson", "adminorg", saved("haos_adminorghr", "boid", 555L));

        run(new RecordFieldUpdateTask());

        assertEquals("1", stored(record).getString("fixeditem"));
        assertEquals(555L, stored(relPerson).getLong("adminorgbo.id"));
        assertTrue(jobDisabled() && scheduleDisabled());
    }
}
