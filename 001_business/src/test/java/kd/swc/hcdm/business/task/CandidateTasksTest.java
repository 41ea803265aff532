package kd.swc.hcdm.business.task;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.obj;
import static kd.swc.hcdm.business.Data.saved;
import static kd.swc.hcdm.business.task.TaskFixture.date;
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

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.host.Host;

/** Repairs of candidate set-salary data from offers and onboarding records. */
class CandidateTasksTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    @Test
    void candidateBillGetsSalaryOrgOfItsOfferAndTheOnlySchemeOfItsStructure() {
        DynamicObject structure = saved("hsbs_salarystructure", "name", "S");
        DynamicObject org = saved("haos_adminorghr", "name", "O");
        DynamicObject hrBu = saved("hrcs_salaryorg", "name", "BU");
        saved("hrcs_bustrategy", "adminorg", org, "businesstype", 107020L, "hrbu", hrBu);
        saved("tso_somk_waitofferbase", "number", "OF1", "peadminorg", org, "createtime", date("2024-01-01"));
        DynamicObject scheme = obj("hcdm_stdscm", "enable", "1", "status", "C", "iscurrentversion", true, "sourcevid", 333L);
        MulBasedataDynamicObjectCollection structures = new MulBasedataDynamicObjectCollection(
                scheme.getDataEntityType().entryType("salaystructure"), scheme);
        structures.add(TaskFixture.set(new DynamicObject(structures.getDynamicObjectType()), "fbasedataid", structure));
        scheme.set("salaystructure", structures);
        row(scheme, "entryentity", "salstructurent", structure);
        save(scheme);
        DynamicObject candidate = saved("hcdm_candidatebill", "offercode", "OF1", "salarystructure", structure);

        run(new CandidateSalaryOrgAndStdScmUpdateTask());

        assertEquals(id(hrBu), stored(candidate).getLong("salaryadjorg.id"));
        assertEquals(333L, stored(candidate).getLong("stdscm.id"));
        assertTrue(jobDisabled() && scheduleDisabled());
    }

    @Test
    void offerIdComesFromTheOnboardingRecordOfPersonAndActivityEntry() {
        sql("insert into T_HCDM_CANDSETSALPERSON (FENTRYID, FONBRDINFOID, FOFFERCODE, FOFFERID) values (1, 50, 'OC1', 0)");
        saved("hom_onbrdinfo", "id", 50L, "offerid", 900L, "b_candidate", saved("hom_candidate", "datasource", "0"));
        DynamicObject activity = obj("hcdm_candsetsalact", "onbrdinfoid", 50L);
        DynamicObject entry = row(activity, "entryentity", "offernumber", "OC1");
        save(activity);
        sql("insert into T_HCDM_CANDACTENTRY (FENTRYID, FOFFERID) values (?, 0)", id(entry));

        run(new CandsetsalOfferIdUpdaTask());

        assertEquals(900L, one("select FOFFERID from T_HCDM_CANDSETSALPERSON"));
        assertEquals(900L, one("select FOFFERID from T_HCDM_CANDACTENTRY"));
        assertTrue(jobDisabled() && scheduleDisabled());
    }
}
