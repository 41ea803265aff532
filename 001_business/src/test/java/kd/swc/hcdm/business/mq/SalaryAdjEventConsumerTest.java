/*
 * Checks that a message on the salary-adjust event queue reaches exactly one consumer, a
 * SalaryAdjEventConsumer, and that this consumer leaves the message unsettled, with neither an
 * acknowledgement nor a denial recorded on the acker.
 */
package kd.swc.hcdm.business.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.host.Host;
import kd.bos.host.MessageQueues;
import kd.bos.host.RecordingAcker;
import kd.bos.mq.MessageConsumer;

class SalaryAdjEventConsumerTest {

    @Test
    void salaryAdjustEventMessageReachesTheConsumerWhichNeitherAcksNorDenies() {
        Host.reset();
        RecordingAcker acker = new RecordingAcker();
        List<MessageConsumer> consumers = MessageQueues.deliver("hcdm_salaryadjevent", Map.of("event", "1_e1"), "m1", acker);
        assertEquals(1, consumers.size());
        assertTrue(consumers.get(0) instanceof SalaryAdjEventConsumer);
        assertTrue(acker.getAcked().isEmpty() && acker.getDenied().isEmpty());
    }
}
