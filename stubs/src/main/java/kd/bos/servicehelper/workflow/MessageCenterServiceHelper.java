// Stand-in for the platform class kd.bos.servicehelper.workflow.MessageCenterServiceHelper: only the members this project calls.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.engine.msg.info.MessageInfo;

/** The message centre: sent messages are kept in a list, numbered from 1. */
public class MessageCenterServiceHelper {
    private static final List<MessageInfo> SENT = new ArrayList<>();

    public static synchronized long sendMessage(MessageInfo message) {
        SENT.add(message);
        message.setId((long) SENT.size());
        return SENT.size();
    }

    public static synchronized List<MessageInfo> getSentMessages() {
        return new ArrayList<>(SENT);
    }

    public static synchronized void clear() {
        SENT.clear();
    }
}
