/*
 * Each test saves adjustment files and related rows, runs one task and reads the store back. The
 * tests cover marking abandoned rows and ending files whose ending version has taken effect. They
 * also cover refreshing department and position from the job relation, asking licences for persons
 * with effective files, and filling missing base locations. Several tests then use jobDisabled and
 * scheduleDisabled to check which flags the run turned off.
 */
package kd.swc.hcdm.business.task;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.obj;
import static kd.swc.hcdm.business.Data.saved;
import static kd.swc.hcdm.business.task.TaskFixture.jobDisabled;
import static kd.swc.hcdm.business.task.TaskFixture.date;
import static kd.swc.hcdm.business.task.TaskFixture.run;
import static kd.swc.hcdm.business.task.TaskFixture.save;
import static kd.swc.hcdm.business.task.TaskFixture.scheduleDisabled;
import static kd.swc.hcdm.business.task.TaskFixture.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCCertCommonHelper;

/** Tasks over the adjustment files: status, fields, base location, licences. */
class AdjFileTasksTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    @Test
    void abandonSetsEveryVersionOfMinusOneCurrentRowsToE() {
        // A current row with datastatus "-1"; its boid is then set to its own id so that an older
        // version can point at it.
        DynamicObject current = saved("hcdm_adjfileinfo", "iscurrentversion", true, "datastatus", "-1", "status", "C");
        save(TaskFixture.set(current, "boid", current.getPkValue()));
        // A non-current version sharing that boid shows that every version in the group is
        // changed, not just the current one.
        DynamicObject older = saved("hcdm_adjfileinfo", "iscurrentversion", false, "boid", current.getPkValue(), "status", "C");
        // This row is current but has datastatus "1", so it must keep status C.
        DynamicObject live = saved("hcdm_adjfileinfo", "iscurrentversion", true, "datastatus", "1", "status", "C");
        // Adjustment records with the same markers get the same treatment as files.
        DynamicObject record = saved("hcdm_salaryadjrecord", "iscurrentversion", true, "datastatus", "-1", "status", "C");
        save(TaskFixture.set(record, "boid", record.getPkValue()));

        run(new AbandondStatusFieldUpdateTask());

        assertEquals("E", stored(current).getString("status"));
        assertEquals("E", stored(older).getString("status"));
        assertEquals("C", stored(live).getString("status"));
        assertEquals("E", stored(record).getString("status"));
        assertTrue(jobDisabled());
    }

    @Test
    void statusSyncEndsFileWhoseEndingVersionIsInEffectAndDropsItsPerson() {
        DynamicObject person = saved("hrpi_person", "name", "Li");
        DynamicObject file = obj("hcdm_adjfileinfo", "person", person, "status", "C", "enable", "1", "bsed", date("2024-03-01"),
                "bsled", date("2999-12-31"));
        // The file is saved as a time version, and its boid is read back from it afterwards.
        BaseDataHisHelper.saveTimeVersion(new DynamicObject[]{file}, false, null);
        saved("hcdm_adjfileperson", "person", person);
        // The file gets an ending version from 2024-06-30, after its start of 2024-03-01, which
        // the task treats as in effect.
        SalaryAdjFileServiceHelper.enableToHis("hcdm_adjfileinfo", Set.of(file.getLong("boid")), date("2024-06-30"), true);

        run(new AdjFileStatusUpdateTask());

        DynamicObject current = MemoryStore.find("hcdm_adjfileinfo", file.getLong("boid"));
        // Status and enable are read together: status D with enable 0.
        assertEquals("D0", current.getString("status") + current.getString("enable"));
        // The person's row in the adjustment-file person table is removed.
        assertTrue(MemoryStore.select("hcdm_adjfileperson", null).isEmpty());
    }

    @Test
    void fieldUpdateKeepsOldDepartmentAndTakesDepartmentAndPositionFromJobRelation() {
        DynamicObject oldOrg = saved("haos_adminorghr", "name", "Old");
        DynamicObject newOrg = saved("haos_adminorghr", "name", "New");
        DynamicObject position = saved("hbpm_positionhr", "name", "P");
        DynamicObject rel = saved("hrpi_empposorgrel", "adminorg", newOrg, "position", position);
        DynamicObject file = saved("hcdm_adjfileinfo", "adminorg", oldOrg, "empposorgrel", rel);

        run(new AdjFileFieldUpdateTask());

        DynamicObject after = stored(file);
        // The department the file held before moves to assoadminorg, while adminorg and position
        // are taken from the linked job relation.
        assertEquals(id(oldOrg), after.getLong("assoadminorg.id"));
        assertEquals(id(newOrg), after.getLong("adminorg.id"));
        assertEquals(id(position), after.getLong("position.id"));
        assertTrue(scheduleDisabled());
        // This run disables the schedule while the job stays enabled.
        assertFalse(jobDisabled());
    }

    @Test
    void certInitAsksLicencesForPersonsWithEffectiveFilesAndIsRefused() {
        DynamicObject effective = saved("hrpi_person", "personindexid", 71L, "iscurrentversion", true);
        DynamicObject draft = saved("hrpi_person", "personindexid", 72L, "iscurrentversion", true);
        saved("hcdm_adjfileinfo", "person", effective, "status", "C", "iscurrentversion", true);
        // Person 72's file has status A rather than C, so only person 71 is asked for, and the
        // refusal lists only that person.
        saved("hcdm_adjfileinfo", "person", draft, "status", "A", "iscurrentversion", true);

        run(new AdjFileCertInitTask());

        assertEquals(List.of(71L), SWCCertCommonHelper.refusedPersons());
    }

    @Test
    void baseLocationIsFilledFromPermanentWorkPlaceWhereMissing() {
        DynamicObject emp = saved("hrpi_employee", "number", "E1");
        DynamicObject city = saved("bd_admindivision", "name", "City");
        DynamicObject kept = saved("bd_admindivision", "name", "Kept");
        // The employee's base location row is the source used for filling.
        saved("hrpi_baselocation", "employee", emp, "location", city);
        DynamicObject missing = saved("hcdm_adjapprperson", "employee", emp);
        // This person already holds a location, which the task must keep.
        DynamicObject present = saved("hcdm_adjapprperson", "employee", emp, "baselocation", kept);
        // The record reaches the employee only through its adjustment file.
        DynamicObject record = saved("hcdm_salaryadjrecord", "salaryadjfile", saved("hcdm_adjfileinfo", "employee", emp));

        run(new AdjBaseLocationUpdateTask());

        assertEquals(id(city), stored(missing).getLong("baselocation.id"));
        assertEquals(id(kept), stored(present).getLong("baselocation.id"));
        assertEquals(id(city), stored(record).getLong("baselocation.id"));
        assertTrue(jobDisabled() && scheduleDisabled());
    }
}
