// Part of the stand-in host: a MessageAcker that records the ids acked and denied, for a run to read.
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;

import kd.bos.mq.MessageAcker;

public class RecordingAcker implements MessageAcker {
    private final List<String> acked = new ArrayList<>();
    private final List<String> denied = new ArrayList<>();

    @Override
    public void ack(String msgId) {
        acked.add(msgId);
    }

    @Override
    public void deny(String msgId) {
        denied.add(msgId);
    }

    public List<String> getAcked() {
        return acked;
    }

    public List<String> getDenied() {
        return denied;
    }
}
