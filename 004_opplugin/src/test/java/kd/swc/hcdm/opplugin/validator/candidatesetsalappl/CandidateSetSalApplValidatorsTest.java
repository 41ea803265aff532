/*
 * Drives the save, submit, refreshonbrd and delete operations of candidate set-salary applications
 * through OperationServiceHelper and compares the successful pk ids and the messages that
 * Fixture.messages collects. Most tests build bills with application(), spoil one field or status
 * per bill and run several bills in one operation, so a failing bill must not stop the others.
 * Save, submit and refresh messages start with the bill number; delete messages start with the
 * candidate's name and number. Host.reset runs before each test, and the workflow deployed in one
 * test is undeployed in its finally block.
 */
package kd.swc.hcdm.opplugin.validator.candidatesetsalappl;

import static kd.swc.hcdm.opplugin.Fixture.messages;
import static kd.swc.hcdm.opplugin.Fixture.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The validators on candidate set-salary applications: CandidateValidator (save, submit),
 * CandSetSalApplRefreshValidator (refreshonbrd) and CandidateSetSalaryApplDeleteValidator (delete).
 */
class CandidateSetSalApplValidatorsTest {

    /**
     * The single-application entity used by save, submit and refreshonbrd; the delete test uses
     * hcdm_candsetsalappl instead.
     */
    private static final String SINGLE = "hcdm_singlecandsetsalappl";

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * Runs one operation on all given bills at once with a fresh OperateOption, so per-bill
     * results can be compared.
     */
    private static OperationResult run(String entity, String operation, DynamicObject... bills) {
        return OperationServiceHelper.executeOperate(operation, entity, bills, OperateOption.create());
    }

    /** A new application with every field the save checks need, for a candidate whose onboarding goes on. */
    private static DynamicObject application(String candidateName, String enrollStatus) {
        DynamicObject org = saved("bos_org", "name", "Org");
        DynamicObject country = saved("bd_country", "name", "CN");
        DynamicObject candidate = saved("hcf_candidate", "name", candidateName, "number", "C-" + candidateName);
        // enrollStatus goes on the onboarding record; the tests pass "1" for an onboarding that
        // goes on and "4" for the terminated one.
        DynamicObject onbrd = saved("hom_onbrdinfo", "enrollstatus", enrollStatus, "candidate", candidate);
        // The bill is only generated here; saving it is left to the operation under test.
        DynamicObject appl = new HRBaseServiceHelper(SINGLE).generateEmptyDynamicObject();
        appl.set("billno", "APPL-" + candidateName);
        appl.set("billstatus", "A");
        appl.set("org", org);
        appl.set("country", country);
        appl.set("salaryadjrsn", saved("hsbs_salaryadjustrsn", "name", "Entry"));
        DynamicObject person = appl.getDynamicObjectCollection("candsetsalperson").addNew();
        person.set("candidate", candidate);
        // The person row holds the onboarding record's pk value, not the object.
        person.set("onbrdinfo", onbrd.getPkValue());
        person.set("depcytype", saved("hbss_depcytype", "name", "D"));
        // The salary structure shares the application's country and org and is enabled ("1").
        person.set("salarystructure", saved("hcdm_salaystructure", "country", country, "createorg", org, "enable", "1"));
        person.set("stdscmvid", saved("hcdm_stdscm", "name", "Scheme"));
        person.set("adminorg", saved("haos_adminorghr", "name", "Dept"));
        person.set("empgroup", saved("hsbs_empgroup", "name", "Group"));
        person.set("setsalaryeffdt", new Date());
        // One detail row with item, frequency, amount, currency and dates; clearing its currency
        // gives the "第1行：币别" message.
        DynamicObject rec = person.getDynamicObjectCollection("persetsalrec").addNew();
        rec.set("seq", 1);
        rec.set("standarditem", saved("hsbs_standarditem", "name", "Base"));
        rec.set("frequency", saved("hsbs_calfrequency", "name", "Month"));
        rec.set("amount", new BigDecimal("1000"));
        rec.set("currency", saved("bd_currency", "name", "CNY"));
        rec.set("issend", "1");
        rec.set("itembsed", new Date());
        return appl;
    }

    @Test
    void saveChecksTheApplicationAndSubmitNeedsAWorkflow() {
        DynamicObject good = application("Zhang", "1");
        DynamicObject bad = application("Li", "1");
        // Two faults on one bill: the expected list has the org message first, then the detail-row
        // message.
        bad.set("org", null);
        bad.getDynamicObjectCollection("candsetsalperson").get(0).getDynamicObjectCollection("persetsalrec").get(0)
            .set("currency", null);

        OperationResult saved = run(SINGLE, "save", good, bad);

        // Only the good bill's pk is among the successes, and the save has given it a non-zero id.
        assertEquals(List.of(good.getPkValue()), saved.getSuccessPkIds());
        assertNotEquals(0L, good.getLong("id"));
        assertEquals(List.of("APPL-Li：请填写“薪酬管理组织”。", "APPL-Li：请填写“定薪明细信息”第1行：币别。"), messages(saved));

        // Submit is refused while no process definition is deployed for SINGLE.
        assertEquals(List.of("APPL-Zhang：未配置工作流，无法提交。"), messages(run(SINGLE, "submit", good)));
        WorkflowServiceHelper.deployProcDef(SINGLE);
        try {
            assertTrue(run(SINGLE, "submit", good).isSuccess());
        } finally {
            WorkflowServiceHelper.undeployProcDef(SINGLE);
        }
    }

    @Test
    void anApplicationWithoutCandidateDoesNotStopTheChecksOfTheOthers() {
        DynamicObject good = application("Zhang", "1");
        DynamicObject empty = application("Wu", "1");
        // A bill with no candidate rows at all.
        empty.getDynamicObjectCollection("candsetsalperson").clear();
        DynamicObject bad = application("Li", "1");
        bad.set("org", null);

        OperationResult saved = run(SINGLE, "save", good, empty, bad);

        // Only the good bill must succeed; the empty bill adds no message, so the only message is
        // Li's missing org.
        assertTrue(saved.getSuccessPkIds().contains(good.getPkValue()), saved.getMessage());
        assertEquals(List.of("APPL-Li：请填写“薪酬管理组织”。"), messages(saved));
    }

    @Test
    void saveRefusesATerminatedOnboardingAndASecondApplicationOfTheCandidate() {
        // Enroll status "4" is the onboarding that the expected message calls terminated, which
        // the save refuses.
        DynamicObject terminated = application("Wang", "4");
        DynamicObject first = application("Zhao", "1");
        // The first application is saved before the second is built, so the duplicate check on the
        // candidate has a stored bill to find.
        assertTrue(run(SINGLE, "save", first).isSuccess());
        DynamicObject second = application("Zhao2", "1");
        // The second bill reuses the first bill's candidate, so its message names Zhao although
        // the bill is APPL-Zhao2.
        second.getDynamicObjectCollection("candsetsalperson").get(0)
            .set("candidate", first.getDynamicObjectCollection("candsetsalperson").get(0).get("candidate"));

        OperationResult result = run(SINGLE, "save", terminated, second);

        assertFalse(result.isSuccess());
        assertEquals(List.of("APPL-Wang：APPL-Wang：候选人的入职已终止，无法进行定薪。",
            "APPL-Zhao2：候选人Zhao已存在候选人定薪申请单，无法新建。"),
            messages(result));
    }

    @Test
    void refreshTakesTheOnboardingBillsChangesAndRefusesWhatCannotOrNeedNotChange() {
        // The onboarding record says "Zhang San" while the draft's person says "Zhang"; the
        // employee number E01 is the same, so only the name differs.
        DynamicObject onbrd = saved("hom_onbrdinfo", "name", "Zhang San", "employeeno", "E01");
        DynamicObject draft = new HRBaseServiceHelper(SINGLE).generateEmptyDynamicObject();
        draft.set("billno", "APPL-1");
        draft.set("billstatus", "A");
        DynamicObject person = draft.getDynamicObjectCollection("candsetsalperson").addNew();
        person.set("onbrdinfo", onbrd.getPkValue());
        person.set("name", "Zhang");
        person.set("employeeno", "E01");
        person.set("candidate", saved("hcf_candidate", "name", "Zhang"));
        person.set("salarystructure", saved("hcdm_salaystructure", "name", "S"));
        person.set("stdscmvid", saved("hcdm_stdscm", "name", "Scheme"));
        DynamicObject rec = person.getDynamicObjectCollection("persetsalrec").addNew();
        rec.set("standarditem", saved("hsbs_standarditem", "name", "Base"));
        // The old standard, coefficient and grade, which the refresh is expected to clear.
        rec.set("salarystd", saved("hcdm_salarystandard", "name", "Old standard"));
        rec.set("coefficient", saved("hcdm_coefficient", "name", "Old coefficient"));
        rec.set("grade", saved("hbjm_jobgradehr", "name", "G5"));
        DynamicObject approved = new HRBaseServiceHelper(SINGLE).generateEmptyDynamicObject();
        approved.set("billno", "APPL-2");
        // Status "C" is neither draft nor waiting for resubmission, so refresh refuses this bill.
        approved.set("billstatus", "C");
        approved.getDynamicObjectCollection("candsetsalperson").addNew().set("onbrdinfo", onbrd.getPkValue());
        // Both bills are stored directly with HRBaseServiceHelper, without going through the save
        // operation and its checks.
        new HRBaseServiceHelper(SINGLE).save(new DynamicObject[] {draft, approved});

        OperationResult result = run(SINGLE, "refreshonbrd", draft, approved);

        assertEquals(List.of(draft.getPkValue()), result.getSuccessPkIds());
        assertEquals(List.of("APPL-2：候选人定薪申请单不是暂存、待重新提交状态，无法更新入职信息。"), messages(result));
        // The refresh writes into the person row of the bill object passed in: the name now
        // matches the onboarding record.
        assertEquals("Zhang San", person.getString("name"));
        assertTrue(draft.getBoolean("isdraft"));
        // the changed person's items are matched again: no standard fits any more, so the old one is cleared
        assertNull(rec.get("salarystd"));
        assertNull(rec.get("coefficient"));
        assertNull(rec.get("grade"));

        // A second refresh right after the first finds nothing changed and refuses with its own
        // message.
        assertEquals(List.of("APPL-1：入职单无变化，无需更新入职信息。"), messages(run(SINGLE, "refreshonbrd", draft)));
    }

    @Test
    void deleteRefusesAnApplicationThatIsNoLongerADraftOncePerCandidate() {
        String entity = "hcdm_candsetsalappl";
        // Status "A", the only state the expected message allows to delete.
        DynamicObject draft = saved(entity, "billstatus", "A");
        DynamicObject submitted = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        // Status "B" with two candidates, stored directly without the save operation.
        submitted.set("billstatus", "B");
        submitted.getDynamicObjectCollection("candsetsalperson").addNew()
            .set("candidate", saved("hcf_candidate", "name", "Li", "number", "C2"));
        submitted.getDynamicObjectCollection("candsetsalperson").addNew()
            .set("candidate", saved("hcf_candidate", "name", "Wu", "number", "C3"));
        new HRBaseServiceHelper(entity).saveOne(submitted);

        OperationResult result = run(entity, "delete", draft, submitted);

        assertEquals(List.of(draft.getPkValue()), result.getSuccessPkIds());
        // One message per candidate of the refused bill, each naming the candidate's name and
        // number (Li（C2）, Wu（C3）) rather than the bill.
        assertEquals(List.of("Li（C2）：只能删除暂存状态的候选人定薪申请单。", "Wu（C3）：只能删除暂存状态的候选人定薪申请单。"),
            messages(result));
        // Of the two pks only one still loads: the draft is gone and the submitted bill stays.
        assertEquals(1, new HRBaseServiceHelper(entity).loadDynamicObjectArray(new Object[] {submitted.getPkValue(),
            draft.getPkValue()}).length);
    }
}
