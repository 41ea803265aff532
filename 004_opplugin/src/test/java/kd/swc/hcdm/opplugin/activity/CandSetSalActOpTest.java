/*
 * Runs the operations of the candidate set-salary activity on activities reloaded from the store.
 * createappl links an existing application found through the onboarding id. Otherwise it pushes a
 * new draft from a complete onboarding bill and moves the activity to "10". Activities that cannot
 * get an application are refused, with one message each in input order. deleteappl removes only
 * draft applications and resets their activity to "0". stopcandsetsalact ends the activity, marks
 * it right and moves its instance from "10" to "40". A stop whose instance no longer exists fails.
 */
package kd.swc.hcdm.opplugin.activity;

import static kd.swc.hcdm.opplugin.Fixture.messages;
import static kd.swc.hcdm.opplugin.Fixture.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The operations of the candidate set-salary activity: createappl, deleteappl, stopcandsetsalact. */
class CandSetSalActOpTest {

    /**
     * Entity keys shared by the helpers and the assertions; APPL is the single-application entity
     * the operations create and delete.
     */
    private static final String ACT = "hcdm_candsetsalact";
    private static final String BASE = "hcdm_activitybase";
    private static final String APPL = "hcdm_singlecandsetsalappl";

    /**
     * One activity instance with task status "10" is shared by every activity that the helper
     * creates in a test; a successful stop moves it to "40".
     */
    private DynamicObject instance;

    @BeforeEach
    void setUp() {
        Host.reset();
        instance = saved("hrcs_activityins", "taskstatus", "10");
    }

    /**
     * The base is saved first with the number, status and instance. The activity is then saved
     * with the given values and saved again with the base, the candidate flag "1" and one
     * candidate entry, and the stored result is returned.
     */
    private DynamicObject activity(String number, String status, Object... keyValues) {
        DynamicObject base = saved(BASE, "number", number, "activitystatus", status, "activityins", instance);
        DynamicObject act = saved(ACT, keyValues);
        act.set("activitybase", base);
        act.set("iscandsetsal", "1");
        act.getDynamicObjectCollection("entryentity").addNew()
            .set("candidate", saved("hcf_candidate", "name", "Zhang " + number, "number", "C-" + number));
        return new HRBaseServiceHelper(ACT).saveOne(act);
    }

    /**
     * The application is tied to an activity only through the onboarding id on its single person
     * row.
     */
    private static DynamicObject application(String billNo, String status, long onbrdInfoId) {
        DynamicObject appl = new HRBaseServiceHelper(APPL).generateEmptyDynamicObject();
        appl.set("billno", billNo);
        appl.set("billstatus", status);
        appl.getDynamicObjectCollection("candsetsalperson").addNew().set("onbrdinfo", onbrdInfoId);
        return new HRBaseServiceHelper(APPL).saveOne(appl);
    }

    /**
     * The activities are reloaded by id, so the operation sees the stored state, including changes
     * saved after the helper returned.
     */
    private static OperationResult run(String operation, DynamicObject... acts) {
        Object[] ids = new Object[acts.length];
        for (int i = 0; i < acts.length; i++) {
            ids[i] = acts[i].getPkValue();
        }
        DynamicObject[] loaded = new HRBaseServiceHelper(ACT).loadDynamicObjectArray(ids);
        return OperationServiceHelper.executeOperate(operation, ACT, loaded, OperateOption.create());
    }

    private static DynamicObject load(String entity, DynamicObject obj) {
        return new HRBaseServiceHelper(entity).loadSingle(obj.getPkValue());
    }

    @Test
    void createapplLinksTheOnboardingBillsApplicationOrPushesANewOne() {
        // The draft application for onboarding 501 lets the activity with onbrdinfoid 501 be
        // linked instead of pushed.
        DynamicObject appl = application("APPL-1", "A", 501L);
        DynamicObject linked = activity("ACT-1", "0", "onbrdinfoid", 501L);
        // This enrolled onboarding bill has no application, so the second activity takes the push
        // path.
        DynamicObject onbrd = saved("hom_onbrdinfo", "candidate", saved("hcf_candidate", "name", "Li"), "enrollstatus", "1");
        DynamicObject pushed = activity("ACT-2", "0", "onbrdinfoid", onbrd.getPkValue());

        OperationResult result = run("createappl", linked, pushed);

        assertTrue(result.isSuccess());
        // Success ids are listed in the order the activities were passed.
        assertEquals(List.of(linked.getPkValue(), pushed.getPkValue()), result.getSuccessPkIds());
        DynamicObject act = load(ACT, linked);
        assertEquals(appl.getPkValue(), act.getLong("candsetsalapplid"));
        assertEquals("APPL-1", act.getString("candsetsalapplnum"));
        assertEquals("10", act.getString("activitybase.activitystatus"));
        // The link is written both ways: the activity gets the application's id and number, and
        // the application gets the activity.
        assertEquals(linked.getPkValue(), load(APPL, appl).getLong("candsetsalact.id"));
        // the complete onboarding bill without an application is converted into a new draft application
        act = load(ACT, pushed);
        DynamicObject created = new HRBaseServiceHelper(APPL).loadSingle(act.getLong("candsetsalapplid"));
        assertEquals("10", act.getString("activitybase.activitystatus"));
        assertEquals(created.getString("billno"), act.getString("candsetsalapplnum"));
        assertNotNull(created.getString("billno"));
        assertEquals("A", created.getString("billstatus"));
        assertEquals(pushed.getPkValue(), created.getLong("candsetsalact.id"));
        assertEquals("Li", created.getDynamicObjectCollection("candsetsalperson").get(0).getString("candidate.name"));

        // a bill without an onboarding bill to convert: its push fails
        DynamicObject unlinked = activity("ACT-3", "0", "onbrdinfoid", 502L);
        result = run("createappl", unlinked);
        // The message starts with the activity number, followed by the full-width colon the other
        // messages use.
        assertTrue(messages(result).get(0).startsWith("ACT-3："), messages(result).get(0));
        DynamicObject failedBase = load(BASE, unlinked.getDynamicObject("activitybase"));
        assertEquals("0", failedBase.getString("activitystatus"));
        assertFalse(failedBase.getBoolean("isactright"));
        // The failed activity keeps status "0", isactright is set false and errortype holds ",1,".
        assertEquals(",1,", failedBase.getString("errortype"));
    }

    @Test
    void createapplRefusesActivitiesThatCannotCreateAnApplication() {
        DynamicObject live = application("APPL-1", "B", 601L);
        // Statuses "10", "20", "30" and "40", and a "0" activity with the candidate flag off, each
        // hit a different refusal.
        DynamicObject applied = activity("A10", "10", "onbrdinfoid", 601L, "candsetsalapplid", live.getPkValue());
        DynamicObject toEnd = activity("A20", "20", "onbrdinfoid", 602L);
        DynamicObject ended = activity("A30", "30", "onbrdinfoid", 603L);
        DynamicObject voided = activity("A40", "40", "onbrdinfoid", 604L);
        DynamicObject notCandidate = activity("A00", "0", "onbrdinfoid", 605L);
        // The helper always sets the flag to "1", so it is switched to "0" and saved again before
        // the run reloads it.
        notCandidate.set("iscandsetsal", "0");
        new HRBaseServiceHelper(ACT).saveOne(notCandidate);

        OperationResult result = run("createappl", applied, toEnd, ended, voided, notCandidate);

        assertFalse(result.isSuccess());
        assertEquals(List.of(
            "A10：已存在定薪申请单，无法再次创建候选人定薪申请单。",
            "A20：候选人定薪协作待结束，无法创建候选人定薪申请单。",
            "A30：候选人定薪协作已结束，无法创建候选人定薪申请单。",
            "A40：候选人定薪协作已经作废，无法创建候选人定薪申请单。",
            "A00：只有是候选人定薪协作活动才能创建候选人定薪申请单。"), messages(result));
        // Only the APPL-1 created in this test remains, so no refused activity created an
        // application.
        assertEquals(1, new HRBaseServiceHelper(APPL).loadDynamicObjectArray(new kd.bos.orm.query.QFilter[0]).length);
    }

    @Test
    void deleteapplDeletesDraftApplicationsAndClearsTheLinks() {
        DynamicObject draft = application("APPL-1", "A", 701L);
        // Status "B" is not draft, so deleteappl refuses APPL-2 and keeps its activity untouched.
        DynamicObject submitted = application("APPL-2", "B", 702L);
        DynamicObject act = activity("ACT-1", "10", "candsetsalapplid", draft.getPkValue(), "candsetsalapplnum", "APPL-1");
        DynamicObject kept = activity("ACT-2", "10", "candsetsalapplid", submitted.getPkValue(), "candsetsalapplnum", "APPL-2");

        OperationResult result = run("deleteappl", act, kept);

        assertEquals(List.of(act.getPkValue()), result.getSuccessPkIds());
        // Only the draft's activity succeeds; the refusal is reported under the candidate's name
        // and number rather than the activity number.
        assertEquals(List.of("Zhang ACT-2（C-ACT-2）：候选人定薪申请单APPL-2不是暂存状态，不能删除。"), messages(result));
        assertEquals(0, new HRBaseServiceHelper(APPL).loadDynamicObjectArray(new Object[] {draft.getPkValue()}).length);
        DynamicObject cleared = load(ACT, act);
        // The cleared link reads back as id 0 and a null number, and the activity falls back from
        // "10" to "0".
        assertEquals(0L, cleared.getLong("candsetsalapplid"));
        assertNull(cleared.getString("candsetsalapplnum"));
        assertEquals("0", cleared.getString("activitybase.activitystatus"));
        assertEquals("APPL-2", load(ACT, kept).getString("candsetsalapplnum"));
        assertEquals("10", load(ACT, kept).getString("activitybase.activitystatus"));
    }

    @Test
    void stopEndsTheActivityAndConsentsItsInstance() {
        // A plain activity with status "0" and no application can be stopped.
        DynamicObject act = activity("ACT-1", "0");

        OperationResult result = run("stopcandsetsalact", act);

        assertTrue(result.isSuccess(), result.getMessage());
        DynamicObject base = load(ACT, act).getDynamicObject("activitybase");
        assertEquals("30", base.getString("activitystatus"));
        assertTrue(base.getBoolean("isactright"));
        // Stopping also consents the shared instance, moving its task status from "10" to "40".
        assertEquals("40", load("hrcs_activityins", instance).getString("taskstatus"));
    }

    @Test
    void stopRefusesEndedVoidedOrAppliedActivitiesAndReportsAFailedConsent() {
        DynamicObject done = activity("A30", "30");
        DynamicObject voided = activity("A40", "40");
        DynamicObject applied = activity("A10", "10");
        // The base is pointed at a newly saved instance that is then deleted, so the stop cannot
        // find the instance it must consent.
        DynamicObject noInstance = activity("A00", "0");
        DynamicObject base = noInstance.getDynamicObject("activitybase");
        base.set("activityins", saved("hrcs_activityins", "taskstatus", "10"));
        new HRBaseServiceHelper("hrcs_activityins").delete(new Object[] {base.getLong("activityins.id")});
        new HRBaseServiceHelper(BASE).saveOne(base);

        OperationResult result = run("stopcandsetsalact", done, voided, applied, noInstance);

        assertFalse(result.isSuccess());
        // The messages follow the input order; the last comes from the failed consent, not from a
        // status refusal.
        assertEquals(List.of(
            "候选人定薪协作A30已结束，不需要再次结束。",
            "候选人定薪协作A40已作废，无法结束。",
            "候选人定薪协作A10已存在候选人定薪申请单，无法结束。",
            "activity instance not found"), messages(result));
        // After the failed consent, the base is left with isactright false and status "0", so the
        // stop did not take effect.
        assertFalse(load(BASE, base).getBoolean("isactright"));
        assertEquals("0", load(BASE, base).getString("activitystatus"));
    }
}
