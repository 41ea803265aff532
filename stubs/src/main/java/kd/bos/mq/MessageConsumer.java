// Stand-in for the platform interface kd.bos.mq.MessageConsumer: only the members this project calls.
package kd.bos.mq;

public interface MessageConsumer {
    void onMessage(Object message, String messageId, boolean resend, MessageAcker acker);
}
