// Stand-in for the platform interface kd.bos.mq.MessageAcker: only the members this project calls.
package kd.bos.mq;

/** Answers the queue for one message; the stand-in's recording implementation is kd.bos.host.RecordingAcker. */
public interface MessageAcker {
    void ack(String msgId);

    void deny(String msgId);
}
