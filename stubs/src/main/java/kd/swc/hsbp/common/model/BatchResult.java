// Stand-in for the platform class kd.swc.hsbp.common.model.BatchResult: only the members this project calls.
package kd.swc.hsbp.common.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The result of a batch: the data handled, an overall message and a message per business id. */
public class BatchResult<T> {
    private final List<T> data;
    private Message message;
    private final Map<Long, Message> bizMsgs = new LinkedHashMap<>();

    public BatchResult(List<T> data, Message message) {
        this.data = data == null ? new ArrayList<>() : new ArrayList<>(data);
        this.message = message;
    }

    public List<T> getData() {
        return data;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    /** The message of one business id, or null. */
    public Message bizMsg(long bizId) {
        return bizMsgs.get(bizId);
    }

    /** Sets (or with null, clears) the message of one business id; returns the one it replaced. */
    public Message bizMsg(long bizId, Message msg) {
        return msg == null ? bizMsgs.remove(bizId) : bizMsgs.put(bizId, msg);
    }

    public Map<Long, Message> getBizMsgs() {
        return bizMsgs;
    }

    /** Takes the other result's data and per-id messages; its overall message wins when more severe. */
    public void merge(BatchResult<T> other) {
        if (other == null) {
            return;
        }
        data.addAll(other.data);
        bizMsgs.putAll(other.bizMsgs);
        if (other.message != null && (message == null || other.message.getStatus() > message.getStatus())) {
            message = other.message;
        }
    }
}
