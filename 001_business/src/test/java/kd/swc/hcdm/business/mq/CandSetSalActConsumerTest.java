/*
 * Tests CandSetSalActConsumer on messages saying an activity instance has started for an
 * onboarding bill. For an existing bill it cancels the bill's earlier activity, generates an
 * hcdm_candsetsalact activity filled from the bill and its candidate, and publishes a message.
 * When the bill is missing it denies the message and notifies the instance's handlers through the
 * message center. Each test resets Host and saves a candidate and a bill.
 */
package kd.swc.hcdm.business.mq;

import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.RecordingAcker;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;

/** CandSetSalActConsumer: an activity instance started for an onboarding bill. */
class CandSetSalActConsumerTest {

    /**
     * The onboarding bill, with candidate Zhang and billno "ONB-1", that the messages point at.
     */
    private DynamicObject onbrd;

    @BeforeEach
    void setUp() {
        Host.reset();
        DynamicObject candidate = saved("hcf_candidate", "name", "Zhang", "number", "C1");
        onbrd = saved("hom_onbrdinfo", "billno", "ONB-1", "candidate", candidate, "offernumber", "OF-1");
    }

    /**
     * Every message carries the id "msg-1" and the same bind and bill keys; only the instance id
     * and bill id vary.
     */
    private static RecordingAcker send(Object instanceId, Object bizBillId) {
        Map<String, Object> msg = new HashMap<>();
        msg.put("instanceId", instanceId);
        msg.put("bizBillId", bizBillId);
        msg.put("bindBizKey", "hcdm_candsetsalact");
        msg.put("bizBillKey", "hom_onbrdinfo");
        RecordingAcker acker = new RecordingAcker();
        new CandSetSalActConsumer().onMessage(msg, "msg-1", false, acker);
        return acker;
    }

    /**
     * All stored activities, in store order.
     */
    private static DynamicObject[] activities() {
        return new HRBaseServiceHelper("hcdm_candsetsalact").loadDynamicObjectArray(new QFilter[0]);
    }

    @Test
    void aNewInstanceCancelsTheStaleActivityAndGeneratesItsOwn() {
        // Two instances, both with taskstatus "10", each sent later for the same bill.
        DynamicObject first = saved("hrcs_activityins", "taskstatus", "10");
        DynamicObject second = saved("hrcs_activityins", "taskstatus", "10");

        send(first.getPkValue(), onbrd.getPkValue());
        // Resending the first instance does not add a second activity for it.
        send(first.getPkValue(), onbrd.getPkValue());
        // The second instance takes over from the first one's activity.
        RecordingAcker acker = send(second.getPkValue(), onbrd.getPkValue());

        assertTrue(acker.getDenied().isEmpty());
        DynamicObject[] acts = activities();
        // Two activities remain: the first cancelled and the second new.
        assertEquals(2, acts.length);
        assertEquals(first.getPkValue(), acts[0].getLong("activitybase.activityins.id"));
        // The stale activity gets status "40", and its instance gets taskstatus "50".
        assertEquals("40", acts[0].getString("activitybase.activitystatus"));
        assertEquals("50", new HRBaseServiceHelper("hrcs_activityins").loadSingle(first.getPkValue()).getString("taskstatus"));
        DynamicObject act = acts[1];
        assertEquals(second.getPkValue(), act.getLong("activitybase.activityins.id"));
        // The new activity starts at "0" and copies the bill's id and billno.
        assertEquals("0", act.getString("activitybase.activitystatus"));
        assertEquals(onbrd.getPkValue(), act.getLong("onbrdinfoid"));
        assertEquals("ONB-1", act.getString("onbrdinfonum"));
        assertTrue(act.getBoolean("iscandsetsal"));
        // Its entry names the candidate and has isoffersetsal "0".
        DynamicObject entry = act.getDynamicObjectCollection("entryentity").get(0);
        assertEquals("Zhang", entry.getString("candidate.name"));
        assertEquals("0", entry.getString("isoffersetsal"));
        List<Map<String, Object>> published = HRProducerServiceHelper.getPublished();
        // Two messages were published over the three sends. The last has a fixed publish number
        // and a title containing the bill id.
        assertEquals(2, published.size());
        assertEquals("MP20230720001094", published.get(1).get("msgPubNo"));
        assertEquals("入职单" + onbrd.getPkValue() + "开始候选人定薪", published.get(1).get("msgTitle"));
    }

    @Test
    void aMessageForAMissingOnboardingBillIsDeniedAndTheHandlersAreTold() {
        DynamicObject instance = new HRBaseServiceHelper("hrcs_activityins").generateEmptyDynamicObject();
        // The instance points at bill 404, which does not exist, and has one handler, user 77.
        instance.set("bizbillid", 404L);
        instance.getDynamicObjectCollection("handlers").addNew().set("fbasedataid_id", 77L);
        new HRBaseServiceHelper("hrcs_activityins").saveOne(instance);

        RecordingAcker acker = send(instance.getPkValue(), 404L);

        // The message is denied, no activity is created and nothing is published. Exactly one
        // notice goes to user 77, with a fixed failure title.
        assertEquals(List.of("msg-1"), acker.getDenied());
        assertEquals(0, activities().length);
        List<MessageInfo> sent = MessageCenterServiceHelper.getSentMessages();
        assertEquals(1, sent.size());
        assertEquals("候选人定薪活动启动失败", sent.get(0).getTitle());
        assertEquals(List.of(77L), sent.get(0).getUserIds());
        assertTrue(HRProducerServiceHelper.getPublished().isEmpty());
    }
}
