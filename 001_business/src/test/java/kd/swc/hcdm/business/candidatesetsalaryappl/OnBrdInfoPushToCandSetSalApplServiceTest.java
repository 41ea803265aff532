/*
 * Stores a candidate with an onboarding record and gives generateFullCandSetSalAppl an application
 * holding only the candidate, the onboarding id and an effective date. The test checks what the
 * service fills in from linked data. The onboarding employee number leads to the current depemp,
 * and the offer number leads to the candidate bill and its salary entries. The candidate leads to
 * the highest-degree education and the major qualification.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.obj;
import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class OnBrdInfoPushToCandSetSalApplServiceTest {
    /**
     * Saved anew in setUp for each test after the host reset, so the ids used by application()
     * belong to the current store.
     */
    private DynamicObject candidate;
    private DynamicObject onbrd;

    @BeforeEach
    void setUp() {
        Host.reset();
        candidate = saved("hcf_candidate", "name", "Zhang");
        // E1 and OF1 are the keys that the depemp and the offer bill are stored under below.
        // Transdate 5 is expected back as the person's real regular date.
        onbrd = saved("hom_onbrdinfo", "candidate", candidate, "enrollstatus", "3", "employeeno", "E1", "offernumber", "OF1",
                "transdate", new Date(5));
    }

    /**
     * Holds only the candidate, the onboarding id and the effective date, so everything else the
     * test checks must come from the service. Id 900 is also the map key passed in and read back.
     */
    private DynamicObject application() {
        DynamicObject appl = obj("hcdm_singlecandsetsalappl", "id", 900L);
        DynamicObject person = appl.getDynamicObjectCollection("candsetsalperson").addNew();
        person.set("candidate", candidate);
        person.set("onbrdinfo", id(onbrd));
        person.set("setsalaryeffdt", new Date(10));
        return appl;
    }

    @Test
    void theApplicationIsCompletedFromOnboardingEducationQualificationAndOfferSalary() {
        // iscurrentversion true on the depemp, together with ishighestdegree and ismajor '1' on
        // the candidate rows, marks the records the service is expected to pick.
        DynamicObject depemp = saved("hrpi_depemp", "employee", saved("hrpi_employee", "empnumber", "E1"), "iscurrentversion", true);
        DynamicObject school = saved("hbss_college", "name", "U");
        saved("hcf_caneduexp", "candidate", candidate, "ishighestdegree", "1", "graduateschool", school, "major", "Math");
        DynamicObject qual = saved("hbss_ocpqual", "name", "Q");
        saved("hcf_canocpqual", "candidate", candidate, "ismajor", "1", "qualificationid", qual);
        DynamicObject org = saved("bos_org", "name", "O");
        DynamicObject country = saved("bd_country", "name", "CN");
        // The offer is found by offercode OF1. Its org and its structure's country land on the
        // application head, and salary type 33 becomes the adjustment reason id.
        DynamicObject offer = obj("hcdm_candidatebill", "offercode", "OF1", "salaryadjorg", org, "salarytype", "33",
                "salarystructure", saved("hsbs_salarystructure", "country", country));
        DynamicObject item = saved("hsbs_standarditem", "name", "Base");
        DynamicObject rec = offer.getDynamicObjectCollection("entryentity").addNew();
        rec.set("standarditem", item);
        rec.set("confirmedamount", new BigDecimal("1000"));
        new SWCDataServiceHelper("hcdm_candidatebill").saveOne(offer);

        DynamicObject full = OnBrdInfoPushToCandSetSalApplService.generateFullCandSetSalAppl(Map.of(900L, application())).get(900L);

        DynamicObject person = full.getDynamicObjectCollection("candsetsalperson").get(0);
        assertEquals(id(depemp), person.getLong("depemp.id"));
        assertEquals(new Date(5), person.getDate("realregulardate"));
        assertEquals(id(school), person.getLong("graduateschool.id"));
        assertEquals("Math", person.getString("major"));
        assertEquals(id(qual), person.getLong("ocpqual.id"));
        assertEquals(id(org), full.getLong("org.id"));
        assertEquals(id(country), full.getLong("country.id"));
        assertEquals(33L, full.getLong("salaryadjrsn.id"));
        // The offer entry becomes a salary record with the same item and amount, dated with the
        // person's effective date of 10.
        DynamicObject salary = person.getDynamicObjectCollection("persetsalrec").get(0);
        assertEquals(id(item), salary.getLong("standarditem.id"));
        // compareTo ignores scale, so the check still passes if the copied amount carries a
        // different scale.
        assertEquals(0, new BigDecimal("1000").compareTo(salary.getBigDecimal("amount")));
        assertEquals(new Date(10), salary.getDate("itembsed"));
    }
}
