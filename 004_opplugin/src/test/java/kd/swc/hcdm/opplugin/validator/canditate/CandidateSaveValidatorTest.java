/*
 * Saves candidate bills whose offers point at departments and checks what CandidateSaveValidator
 * writes back into them. setUp stores a business strategy that ties adminOrg to the salary org
 * hrBu, while the "No BU" department of orphanOffer gets none. matched has a department with a
 * salary org and a structure with schemes for two orgs, and the hrBu scheme is taken. onlyScheme
 * has no salary org and a structure with a single scheme, and that scheme is taken. noSchemeChoice
 * has no salary org and a structure with two schemes, and no scheme is set.
 */
package kd.swc.hcdm.opplugin.validator.canditate;

import static kd.swc.hcdm.opplugin.Fixture.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** CandidateSaveValidator on the save of candidate bills: fills the salary org and the salary scheme. */
class CandidateSaveValidatorTest {

    private static final String BILL = "hcdm_candidatebill";

    private DynamicObject adminOrg;
    private DynamicObject hrBu;
    private DynamicObject otherBu;

    @BeforeEach
    void setUp() {
        Host.reset();
        adminOrg = saved("haos_adminorghr", "name", "Dept");
        hrBu = saved("bos_org", "name", "Salary BU");
        otherBu = saved("bos_org", "name", "Other BU");
        // Only adminOrg gets a strategy, linking it to hrBu under the business type record with id
        // 107020.
        saved("hrcs_bustrategy", "adminorg", adminOrg, "businesstype", saved("hbss_bizobj", "id", 107020L), "hrbu", hrBu);
    }

    /**
     * Stores an enabled, current-version scheme with status "C" for one structure and create org;
     * the structure goes both into the entry and into the multi-base-data field salaystructure.
     * sourceVid is the value later read back from the bill's stdscm.
     */
    private static DynamicObject scheme(DynamicObject structure, DynamicObject createOrg, long sourceVid) {
        DynamicObject scm = new HRBaseServiceHelper("hcdm_stdscm").generateEmptyDynamicObject();
        scm.set("enable", "1");
        scm.set("status", "C");
        scm.set("iscurrentversion", Boolean.TRUE);
        scm.set("sourcevid", sourceVid);
        scm.set("createorg", createOrg);
        scm.getDynamicObjectCollection("entryentity").addNew().set("salstructurent", structure);
        MulBasedataDynamicObjectCollection structures = new MulBasedataDynamicObjectCollection();
        // The multi-base-data row holds only the structure's pk, in fbasedataid_id.
        structures.addNew().set("fbasedataid_id", structure.getPkValue());
        scm.set("salaystructure", structures);
        return new HRBaseServiceHelper("hcdm_stdscm").saveOne(scm);
    }

    /**
     * The bill holds the offer's pk value and the structure object; the org and the scheme are
     * left for the save to fill.
     */
    private static DynamicObject bill(DynamicObject offer, DynamicObject structure) {
        DynamicObject bill = new HRBaseServiceHelper(BILL).generateEmptyDynamicObject();
        bill.set("offerid", offer.getPkValue());
        bill.set("salarystructure", structure);
        return bill;
    }

    @Test
    void saveFillsTheSalaryOrgOfTheOffersDepartmentAndTheSchemeOfThatOrg() {
        DynamicObject structure = saved("hcdm_salaystructure", "name", "S1");
        // Structure S1 gets two schemes, one per org, so the org decides which one is picked.
        scheme(structure, otherBu, 9001L);
        scheme(structure, hrBu, 9002L);
        DynamicObject single = saved("hcdm_salaystructure", "name", "S2");
        // S2 has only the otherBu scheme.
        scheme(single, otherBu, 9003L);
        DynamicObject offer = saved("tso_somk_offerbase", "peadminorg", adminOrg);
        DynamicObject orphanOffer = saved("tso_somk_offerbase", "peadminorg", saved("haos_adminorghr", "name", "No BU"));
        DynamicObject matched = bill(offer, structure);
        DynamicObject onlyScheme = bill(orphanOffer, single);
        DynamicObject noSchemeChoice = bill(orphanOffer, structure);

        OperationResult result = OperationServiceHelper.executeOperate("save", BILL,
            new DynamicObject[] {matched, onlyScheme}, OperateOption.create());
        // noSchemeChoice is saved in a separate operation from the other two bills.
        OperationResult second = OperationServiceHelper.executeOperate("save", BILL,
            new DynamicObject[] {noSchemeChoice}, OperateOption.create());

        assertTrue(result.isSuccess());
        assertTrue(second.isSuccess());
        // The matched bill is reloaded from the store; the other two are checked on the objects
        // passed in, which the save filled in place.
        DynamicObject stored = new HRBaseServiceHelper(BILL).loadSingle(matched.getPkValue());
        assertEquals(hrBu.getPkValue(), stored.getLong("salaryadjorg.id"));
        // stdscm holds the chosen scheme's sourcevid: 9002 is the hrBu scheme of S1.
        assertEquals(9002L, stored.getLong("stdscm"));
        // The No BU department gives no salary org, yet S2's only scheme (9003) is still set.
        assertNull(onlyScheme.get("salaryadjorg"));
        assertEquals(9003L, onlyScheme.getLong("stdscm"));
        // No org and two schemes for S1, so no scheme is set.
        assertNull(noSchemeChoice.get("stdscm"));
    }
}
