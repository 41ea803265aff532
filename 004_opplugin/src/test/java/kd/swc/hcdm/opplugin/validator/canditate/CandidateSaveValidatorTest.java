package kd.swc.hcdm.opplugin.validator.canditate;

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
        adminOrg = save("haos_adminorghr", "name", "Dept");
        hrBu = save("bos_org", "name", "Salary BU");
        otherBu = save("bos_org", "name", "Other BU");
        save("hrcs_bustrategy", "adminorg", adminOrg, "businesstype", save("hbss_bizobj", "id", 107020L), "hrbu", hrBu);
    }

    static DynamicObject save(String entity, Object... keyValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject obj = helper.generateEmptyDynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        return helper.saveOne(obj);
    }

    private static DynamicObject scheme(DynamicObject structure, DynamicObject createOrg, long sourceVid) {
        DynamicObject scm = new HRBaseServiceHelper("hcdm_stdscm").generateEmptyDynamicObject();
        scm.set("enable", "1");
        scm.set("status", "C");
        scm.set("iscurrentversion", Boolean.TRUE);
        scm.set("sourcevid", sourceVid);
        scm.set("createorg", createOrg);
        scm.getDynamicObjectCollection("entryentity").addNew().set("salstructurent", structure);
        MulBasedataDynamicObjectCollection structures = new MulBasedataDynamicObjectCollection();
        structures.addNew().set("fbasedataid_id", structure.getPkValue());
        scm.set("salaystructure", structures);
        return new HRBaseServiceHelper("hcdm_stdscm").saveOne(scm);
    }

    private static DynamicObject bill(DynamicObject offer, DynamicObject structure) {
        DynamicObject bill = new HRBaseServiceHelper(BILL).generateEmptyDynamicObject();
        bill.set("offerid", offer.getPkValue());
        bill.set("salarystructure", structure);
        return bill;
    }

    @Test
    void saveFillsTheSalaryOrgOfTheOffersDepartmentAndTheSchemeOfThatOrg() {
        DynamicObject structure = save("hcdm_salaystructure", "name", "S1");
        scheme(structure, otherBu, 9001L);
        scheme(structure, hrBu, 9002L);
        DynamicObject single = save("hcdm_salaystructure", "name", "S2");
        scheme(single, otherBu, 9003L);
        DynamicObject offer = save("tso_somk_offerbase", "peadminorg", adminOrg);
        DynamicObject orphanOffer = save("tso_somk_offerbase", "peadminorg", save("haos_adminorghr", "name", "No BU"));
        DynamicObject matched = bill(offer, structure);
        DynamicObject onlyScheme = bill(orphanOffer, single);
        DynamicObject noSchemeChoice = bill(orphanOffer, structure);

        OperationResult result = OperationServiceHelper.executeOperate("save", BILL,
            new DynamicObject[] {matched, onlyScheme}, OperateOption.create());
        OperationResult second = OperationServiceHelper.executeOperate("save", BILL,
            new DynamicObject[] {noSchemeChoice}, OperateOption.create());

        assertTrue(result.isSuccess());
        assertTrue(second.isSuccess());
        DynamicObject stored = new HRBaseServiceHelper(BILL).loadSingle(matched.getPkValue());
        assertEquals(hrBu.getPkValue(), stored.getLong("salaryadjorg.id"));
        assertEquals(9002L, stored.getLong("stdscm"));
        assertNull(onlyScheme.get("salaryadjorg"));
        assertEquals(9003L, onlyScheme.getLong("stdscm"));
        assertNull(noSchemeChoice.get("stdscm"));
    }
}
