/*
 * Checks CandSetSalActDynHelper.createCanSetSalActDyn, which builds a candidate pay-setting
 * activity from an activity base and an onboarding bill. The activity copies the bill's id,
 * number, candidate and offer number. Its row is flagged as offer-set only when a candidate bill
 * with the same offer code is saved.
 */
package kd.swc.hcdm.business.activity.candsetsal;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;

class CandSetSalActDynHelperTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    @Test
    void theActivityCopiesTheOnboardingBillAndKnowsAnOfferSalary() {
        DynamicObject base = saved("hrcs_activityins", "activitystatus", "0");
        DynamicObject candidate = saved("hcf_candidate", "name", "Zhang");
        DynamicObject onbrd = saved("hom_onbrdinfo", "billno", "OB1", "candidate", candidate, "offernumber", "OF1",
                "offerid", 7L, "recruittype", "1");
        saved("hcdm_candidatebill", "offercode", "OF1");

        DynamicObject act = CandSetSalActDynHelper.createCanSetSalActDyn(base, onbrd);

        // An id of 0 shows that the returned activity is built but not saved.
        assertEquals(0L, act.getLong("id"));
        assertEquals(id(onbrd), act.getLong("onbrdinfoid"));
        assertEquals("OB1", act.getString("onbrdinfonum"));
        assertEquals(base, act.getDynamicObject("activitybase"));
        DynamicObject row = act.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(id(candidate), row.getLong("candidate.id"));
        assertEquals("OF1", row.getString("offernumber"));
        assertEquals("1", row.getString("isoffersetsal"));
        // After the offer number changes to OF2, for which no candidate bill is saved, the flag
        // drops to "0".
        onbrd.set("offernumber", "OF2");
        assertEquals("0", CandSetSalActDynHelper.createCanSetSalActDyn(base, onbrd).getDynamicObjectCollection("entryentity")
                .get(0).getString("isoffersetsal"));
    }
}
