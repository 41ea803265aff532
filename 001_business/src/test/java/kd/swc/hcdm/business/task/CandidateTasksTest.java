/*
 * Checks two repair tasks for candidate set-salary data by saving linked records, calling run on
 * one task and reloading rows with stored. The first test links a candidate bill to an org through
 * its offer code and to a scheme through a shared salary structure. The second copies an offer id
 * from an onboarding record into an application row and an activity entry. Each test also expects
 * the task's job and schedule to be disabled afterwards.
 */
package kd.swc.hcdm.business.task;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.obj;
import static kd.swc.hcdm.business.Data.saved;
import static kd.swc.hcdm.business.task.TaskFixture.date;
import static kd.swc.hcdm.business.task.TaskFixture.jobDisabled;
import static kd.swc.hcdm.business.task.TaskFixture.row;
import static kd.swc.hcdm.business.task.TaskFixture.run;
import static kd.swc.hcdm.business.task.TaskFixture.save;
import static kd.swc.hcdm.business.task.TaskFixture.scheduleDisabled;
import static kd.swc.hcdm.business.task.TaskFixture.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.host.Host;

/** Repairs of candidate set-salary data from offers and onboarding records. */
class CandidateTasksTest {

    @BeforeEach
    void setUp() {
        // Each test builds all its data after this reset, and the assertions read back only rows
        // that the test itself saved.
        Host.reset();
    }

    @Test
    void candidateBillGetsSalaryOrgOfItsOfferAndTheOnlySchemeOfItsStructure() {
        DynamicObject structure = saved("hsbs_salarystructure", "name", "S");
        DynamicObject org = saved("haos_adminorghr", "name", "O");
        DynamicObject hrBu = saved("hrcs_salaryorg", "name", "BU");
        // The strategy row is the only link from org to hrBu, and org reaches the candidate only
        // through the offer OF1's peadminorg. So salaryadjorg can equal hrBu only if the task
        // follows offer, then org, then strategy.
        saved("hrcs_bustrategy", "adminorg", org, "businesstype", 107020L, "hrbu", hrBu);
        saved("tso_somk_waitofferbase", "number", "OF1", "peadminorg", org, "createtime", date("2024-01-01"));
        // sourcevid 333 differs from the scheme's own id, and the candidate's stdscm.id is
        // expected to be 333, so the assertion shows which of the two is written.
        DynamicObject scheme = obj("hcdm_stdscm", "enable", "1", "status", "C", "iscurrentversion", true, "sourcevid", 333L);
        // The multi-basedata collection is built on the scheme's own salaystructure entry type and
        // owned by the scheme, so that structure becomes the single value of that field.
        MulBasedataDynamicObjectCollection structures = new MulBasedataDynamicObjectCollection(
                scheme.getDataEntityType().entryType("salaystructure"), scheme);
        structures.add(TaskFixture.set(new DynamicObject(structures.getDynamicObjectType()), "fbasedataid", structure));
        scheme.set("salaystructure", structures);
        // The structure is also placed in an entry row, so the scheme references it both in the
        // multi-basedata field and in the entry.
        row(scheme, "entryentity", "salstructurent", structure);
        save(scheme);
        // The candidate carries only the offer code and the structure; it has no salaryadjorg or
        // stdscm of its own before the run.
        DynamicObject candidate = saved("hcdm_candidatebill", "offercode", "OF1", "salarystructure", structure);

        run(new CandidateSalaryOrgAndStdScmUpdateTask());

        assertEquals(id(hrBu), stored(candidate).getLong("salaryadjorg.id"));
        assertEquals(333L, stored(candidate).getLong("stdscm.id"));
        // Both flags sit in one assertTrue, so a failure does not show which of the two is still
        // enabled.
        assertTrue(jobDisabled() && scheduleDisabled());
    }

    @Test
    void offerIdComesFromTheOnboardingRecordOfPersonAndActivityEntry() {
        // offerid 900 exists only on the onboarding record, so each 900 asserted later must have
        // been copied from it.
        DynamicObject onbrd = saved("hom_onbrdinfo", "offerid", 900L, "b_candidate", saved("hom_candidate", "datasource", "0"));
        DynamicObject appl = obj("hcdm_candsetsalappl");
        row(appl, "candsetsalperson", "onbrdinfo", onbrd, "offercode", "OC1");
        save(appl);
        // The activity points to the onboarding record by its id, and its entry's offernumber OC1
        // equals the application row's offercode.
        DynamicObject activity = obj("hcdm_candsetsalact", "onbrdinfoid", id(onbrd));
        row(activity, "entryentity", "offernumber", "OC1");
        save(activity);

        run(new CandsetsalOfferIdUpdaTask());

        assertEquals(900L, stored(appl).getDynamicObjectCollection("candsetsalperson").get(0).getLong("offerid"));
        assertEquals(900L, stored(activity).getDynamicObjectCollection("entryentity").get(0).getLong("offerid"));
        assertTrue(jobDisabled() && scheduleDisabled());
    }
}
