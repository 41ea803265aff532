// Part of the stand-in host: the message queues, handing a message to the consumers registered on its queue.
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.TypesContainer;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;

/**
 * Delivers a message as the platform's queue would: to a new instance of each consumer that the
 * registration file lists for the queue ({@code mq.<queue>=<class>}), with the acker given.
 */
public final class MessageQueues {

    private MessageQueues() {
    }

    /** Hands the message to each consumer registered on the queue; returns the consumers, in file order. */
    public static List<MessageConsumer> deliver(String queue, Object message, String messageId, MessageAcker acker) {
        List<MessageConsumer> consumers = new ArrayList<>();
        for (String className : PlugInRegistry.consumers(queue)) {
            MessageConsumer consumer = (MessageConsumer) TypesContainer.createInstance(className);
            consumers.add(consumer);
            consumer.onMessage(message, messageId, false, acker);
        }
        return consumers;
    }
}
