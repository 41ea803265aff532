/*
 * Runs the approval bill's operations (save, submit, submit-and-effect, workflow keys, unsubmit
 * and delete) through AdjApprFixture.run and checks the stored bill, its persons and the records
 * they sync into. The scheme's workflow and confirmation flags choose the path: without workflow,
 * submit-and-effect approves and syncs at once; with confirmation, audit pass creates confirm
 * persons instead. Several tests change the bill only in memory before running, so the operation
 * sees the passed object while stored shows what it wrote. The exchange-rate tests cover the
 * interaction round trip, in which a first run asks and a confirmed rerun with the same option
 * recalculates.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import static kd.swc.hcdm.opplugin.Fixture.messages;
import static kd.swc.hcdm.opplugin.Fixture.obj;
import static kd.swc.hcdm.opplugin.Fixture.save;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjApprFixture.bill;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjApprFixture.file;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjApprFixture.person;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjApprFixture.run;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjApprFixture.scheme;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjApprFixture.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;

class AdjApprovalOpTest {

    private static final String BILL = "hcdm_adjapprbill";

    @BeforeEach
    void reset() {
        Host.reset();
    }

    private static List<DynamicObject> all(String entity) {
        // Reads rows of the entity with no filter; tests use it to count and scan what the
        // operations stored.
        return MemoryStore.load(entity, null, null, -1);
    }

    @Test
    void formSaveThroughBothRegisteredPlugInsStoresTheBillAsNoLongerDraft() {
        DynamicObject bill = bill("B1", "2", scheme(true, false));
        person(bill, file("F1"), "1000");
        // The draft flag is set only on the in-memory bill; the save with the formsave variable
        // must store it as false.
        bill.set("isdraft", true);
        OperationResult result = run("save", BILL, bill, "formsave", "formsave");
        assertTrue(result.isSuccess(), result.toString());
        assertFalse(stored(BILL, bill).getBoolean("isdraft"));
    }

    @Test
    void submitEffectApprovesTheBillAndSyncsItsPersonsIntoRecords() {
        // A scheme without workflow is needed, since submit-and-effect is refused when workflow is
        // on (see the scheme-mismatch test).
        DynamicObject bill = bill("B1", "2", scheme(false, false));
        DynamicObject file = file("F1");
        DynamicObject person = person(bill, file, "1200");
        OperationResult result = run("donothing_submiteffect", BILL, bill);
        assertTrue(result.isSuccess(), result.toString());
        DynamicObject storedBill = stored(BILL, bill);
        assertEquals("C", storedBill.getString("billstatus"));
        assertEquals("C", storedBill.getString("auditstatus"));
        assertEquals("2", storedBill.getString("submittype"));
        assertNotNull(storedBill.getDate("auditdate"));
        // The person's synstatus "3" and a current salary record mark the sync; the record keeps
        // the bill's primary key in bussinessid.
        assertEquals("3", stored("hcdm_adjapprperson", person).getString("synstatus"));
        DynamicObject record = MemoryStore.select("hcdm_salaryadjrecord",
                new QFilter[]{new QFilter("iscurrentversion", "=", true)}).get(0);
        assertEquals(file.getPkValue(), record.getLong("salaryadjfile.id"));
        assertEquals(bill.getPkValue(), record.getLong("bussinessid"));
        assertEquals(0, new BigDecimal("1200").compareTo(record.getBigDecimal("amount")));
        // PF1 comes from the person built for file F1.
        assertEquals("PF1", all("hcdm_decadjrelperson").get(0).getString("personname"));
    }

    @Test
    void auditPassWithConfirmationCreatesConfirmPersonsAndSyncsNothing() {
        DynamicObject bill = bill("B1", "2", scheme(true, true));
        DynamicObject file = file("F1");
        DynamicObject person = person(bill, file, "1200");
        // With workflow and confirmation on, audit pass creates one confirm person per bill
        // person, leaves synstatus null and writes no salary record.
        assertTrue(run("donothing_wfauditpass", BILL, bill).isSuccess());
        assertEquals("C", stored(BILL, bill).getString("billstatus"));
        List<DynamicObject> confirmPersons = all("hcdm_adjconfirmperson");
        assertEquals(1, confirmPersons.size());
        assertEquals(bill.getPkValue(), confirmPersons.get(0).getLong("adjapprovalbill"));
        assertEquals(file.getPkValue(), confirmPersons.get(0).getLong("adjfile.id"));
        assertNull(stored("hcdm_adjapprperson", person).getString("synstatus"));
        assertTrue(all("hcdm_salaryadjrecord").isEmpty());
    }

    @Test
    void workflowKeysMoveTheAuditAndBillStatus() {
        DynamicObject adjBill = bill("B1", "2", scheme(true, false));
        DynamicObject decBill = bill("B2", "1", null);
        // Each triple holds an operation key and the auditstatus and billstatus expected after it;
        // the steps run in order on the same stored bill, once for a bill with a scheme and once
        // without.
        String[][] steps = {{"donothing_wfsubmit", "B", "B"}, {"donothing_wfauditing", "B", "D"},
                {"donothing_wfrejecttosubmit", "A", "G"}, {"donothing_wfreject", "B", "D"},
                {"donothing_wfauditnotpass", "A", "E"}};
        for (DynamicObject bill : new DynamicObject[]{adjBill, decBill}) {
            for (String[] step : steps) {
                assertTrue(run(step[0], BILL, bill).isSuccess(), step[0]);
                assertEquals(step[1], stored(BILL, bill).getString("auditstatus"), step[0]);
                assertEquals(step[2], stored(BILL, bill).getString("billstatus"), step[0]);
            }
        }
        // Unsubmit starts from billstatus "B" and is checked on the in-memory bill, which the
        // operation changes in place.
        decBill.set("billstatus", "B");
        assertTrue(run("unsubmit", BILL, decBill).isSuccess());
        assertEquals("A", decBill.getString("billstatus"));
    }

    @Test
    void deleteRemovesTheBillWithItsPersons() {
        DynamicObject bill = bill("B1", "2", scheme(true, false));
        person(bill, file("F1"), "1000");
        // A second bill with its own person shows that delete removes only the deleted bill's
        // persons.
        DynamicObject other = bill("B2", "2", scheme(true, false));
        person(other, file("F2"), "1000");
        assertTrue(run("delete", BILL, bill).isSuccess());
        assertNull(stored(BILL, bill));
        List<DynamicObject> persons = all("hcdm_adjapprperson");
        assertEquals(1, persons.size());
        assertEquals(other.getPkValue(), persons.get(0).getLong("adjapprbill"));
    }

    @Test
    void billsWithoutPersonsDraftsAndRepeatedNamesAreRefused() {
        DynamicObject empty = bill("B1", "2", scheme(true, false));
        // totalperson 0 is set only in memory, yet submit refuses the bill as having no persons.
        empty.set("totalperson", 0);
        assertEquals(List.of("NO-B1：【B1】中无调薪人员。"), messages(run("submit", BILL, empty)));
        // With the detail rows also cleared, a form save reports the missing persons in a message
        // that repeats the bill number.
        empty.getDynamicObjectCollection("adjapprdetailentry").clear();
        assertTrue(messages(run("save", BILL, empty, "formsave", "formsave")).contains("NO-B1：NO-B1: 【B1】中无调薪人员。"));

        DynamicObject draft = bill("B2", "1", null);
        draft.set("isdraft", true);
        assertEquals(List.of("NO-B2：草稿状态不允许提交。"), messages(run("submit", BILL, draft)));

        bill("B3", "2", scheme(true, false));
        // Twin shares the stored bill's name: submit refuses the duplicate name, while a plain
        // save of the same bill succeeds.
        DynamicObject twin = bill("B3", "2", scheme(true, false));
        OperationResult result = run("submit", BILL, twin);
        assertFalse(result.isSuccess());
        assertEquals(List.of("NO-B3：“单据名称” 值 “B3” 已存在，请输入其他值。"), messages(result));
        assertTrue(run("save", BILL, twin).isSuccess());
    }

    @Test
    void submitAndSubmitEffectMustMatchTheSchemesWorkflowSetting() {
        // Submit needs a scheme with workflow, and submit-and-effect needs one without. A bill
        // with no scheme counts as workflow, so it must use submit and keeps billstatus "A" after
        // the refusal.
        DynamicObject noWorkflow = bill("B1", "2", scheme(false, false));
        assertEquals(List.of("NO-B1：定调薪方案中申请单审批配置未启用审批流，则需点击提交并生效按钮进行审批。"),
                messages(run("submit", BILL, noWorkflow)));
        DynamicObject workflow = bill("B2", "2", scheme(true, false));
        assertEquals(List.of("NO-B2：定调薪方案中申请单审批配置为启用审批流，则需点击提交按钮触发审批流。"),
                messages(run("donothing_submiteffect", BILL, workflow)));
        DynamicObject noScheme = bill("B3", "2", null);
        assertEquals(List.of("NO-B3：未选择定调薪方案，则按审批流触发审批，需点击提交按钮。"),
                messages(run("donothing_submiteffect", BILL, noScheme)));
        assertEquals("A", stored(BILL, noScheme).getString("billstatus"));
    }

    /** A bill whose person's saved rate (0.15) differs from the table's rate today (0.14); gives the person. */
    private static DynamicObject personWithChangedRate(DynamicObject bill) {
        DynamicObject cny = save(obj("bd_currency", "number", "CNY", "amtprecision", 2));
        DynamicObject usd = save(obj("bd_currency", "number", "USD", "amtprecision", 2));
        DynamicObject table = save(obj("bd_exratetable", "number", "T"));
        save(obj("bd_exrate", "exctable", table, "orgcur", cny, "cur", usd, "excval", new BigDecimal("0.14")));
        bill.set("exctable", table);
        bill.set("exchangeratedate", AdjApprFixture.DAY);
        DynamicObject person = person(bill, file("F1"), "1000");
        DynamicObject entry = person.getDynamicObjectCollection("entryentity").get(0);
        entry.set("precurrency", cny);
        entry.set("currency", usd);
        entry.set("exratevalue", new BigDecimal("0.15"));
        return save(person);
    }

    private static void assertRecalculated(DynamicObject person) {
        DynamicObject entry = stored("hcdm_adjapprperson", person).getDynamicObjectCollection("entryentity").get(0);
        assertEquals(0, new BigDecimal("0.14").compareTo(entry.getBigDecimal("exratevalue")));
        // The amount is recalculated at the table's rate with two decimals: 1000 × 0.14 = 140.00.
        assertEquals(0, new BigDecimal("140.00").compareTo(entry.getBigDecimal("amountlogic")));
    }

    @Test
    void changedExchangeRateAsksTheCallerAndTheConfirmedRunRecalculates() {
        DynamicObject bill = bill("B1", "2", scheme(true, false));
        DynamicObject person = personWithChangedRate(bill);
        OperateOption option = OperateOption.create();
        option.setVariableValue("formsave", "formsave");
        // The first submit returns a question through hsbp_operationconfirm instead of succeeding,
        // and the stored rate stays 0.15.
        OperationResult asked = run("submit", BILL, bill, option);
        assertFalse(asked.isSuccess());
        InteractionContext question = asked.getInteractionContext();
        assertEquals("hsbp_operationconfirm", question.getCustShowFormId());
        assertEquals("所选汇率日期的汇率在提交发生变化，请确认是否继续？", question.getCustShowParameter().get("title"));
        assertTrue(question.getCustShowParameter().get("errorMsg").toString().startsWith("F1: PF1（EF1）定调薪前后币别不一致"));
        assertEquals(0, new BigDecimal("0.15").compareTo(stored("hcdm_adjapprperson", person)
                .getDynamicObjectCollection("entryentity").get(0).getBigDecimal("exratevalue")));

        // Answers the question by putting the sponsor's id with "true" into
        // interactionconfirmresult; the same option object keeps formsave set for the rerun.
        option.setVariableValue("interactionconfirmresult", "{\"" + question.getSponsor() + "\":\"true\"}");
        OperationResult confirmed = run("submit", BILL, bill, option);
        assertTrue(confirmed.isSuccess(), confirmed.toString());
        // The operation writes its recalculation flag back into the caller's option, and the bill
        // still counts one person.
        assertEquals("true", option.getVariableValue(AdjApprovalOp.RE_CALCRATE_CONFIRMED));
        assertRecalculated(person);
        assertEquals(1, stored(BILL, bill).getInt("totalperson"));
    }

    @Test
    void fromTheWorkflowApprovalPageTheRateIsRecalculatedWithoutAsking() {
        DynamicObject bill = bill("B1", "2", scheme(true, false));
        DynamicObject person = personWithChangedRate(bill);
        // With approvewfpageflag set, the save recalculates at once and returns no interaction
        // context.
        OperationResult result = run("save", BILL, bill, "formsave", "formsave", "approvewfpageflag", "true");
        assertTrue(result.isSuccess(), result.toString());
        assertNull(result.getInteractionContext());
        assertRecalculated(person);
    }

    @Test
    void aBillWhoseApprovalFailedCannotBeSubmittedAgain() {
        DynamicObject bill = bill("B1", "2", scheme(true, false));
        person(bill, file("F1"), "1000");
        // billstatus "E" is set only in memory; submit answers with an hsbp_operationresult notice
        // and the stored bill keeps "A".
        bill.set("billstatus", "E");
        OperationResult result = run("submit", BILL, bill, "formsave", "formsave");
        assertFalse(result.isSuccess());
        InteractionContext notice = result.getInteractionContext();
        assertEquals("hsbp_operationresult", notice.getCustShowFormId());
        assertEquals("审批不通过的单据不能重新提交。", notice.getCustShowParameter().get("title"));
        assertEquals("NO-B1: 【B1】审批流程已终止。", notice.getCustShowParameter().get("errorMsg"));
        assertEquals("A", stored(BILL, bill).getString("billstatus"));
    }
}
