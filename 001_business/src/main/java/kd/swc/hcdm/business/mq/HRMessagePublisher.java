/*
 * Builds the standard parameter map for an HR action message and hands it to
 * HRProducerServiceHelper.publishAction. Sender id and send time are filled in from the current
 * request context and clock. The business content is serialized to Base64. Publish failures are
 * logged, not thrown.
 */
package kd.swc.hcdm.business.mq;

import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;

public class HRMessagePublisher {

    private static final Log LOGGER = LogFactory.getLog(HRMessagePublisher.class);

    /**
     * Key names of the map passed to HRProducerServiceHelper.publishAction.
     */
    final static String MSGNUMBER = "msgNumber";
    final static String MSGPUBNO = "msgPubNo";
    final static String MSGTITLE = "msgTitle";
    final static String MSGDESC = "msgDesc";
    final static String ACTIONID = "actionId";
    final static String MSGTAG = "msgTag";
    final static String SENDERID = "senderId";
    final static String SENDTIME = "sendTime";
    final static String PARAMS = "params";

    public static void sendActionMessage(String msgNumber, String msgPubNo, String msgTitle, Long actionId,
        Map<String, Object> content) {

        Map<String, Object> messageParams = new HashMap<>(16);
        messageParams.put(MSGNUMBER, msgNumber);
        messageParams.put(MSGPUBNO, msgPubNo);
        messageParams.put(MSGTITLE, msgTitle);
        messageParams.put(ACTIONID, actionId);
        // Reads the user from RequestContext.get(), so a request context must be bound to the
        // calling thread.
        messageParams.put(SENDERID, RequestContext.get().getCurrUserId());
        messageParams.put(SENDTIME, new Date());
        // 业务参数序列化为Base64后传递
        messageParams.put(PARAMS, SerializationUtils.serializeToBase64(content));
        LOGGER.info(MessageFormat.format("sendActionMessage======params:{0}", JSONObject.toJSONString(messageParams)));
        try {
            // Exceptions from publishing are caught here, so callers cannot detect a failed send.
            // Errors raised while the map is built or logged still propagate.
            HRProducerServiceHelper.publishAction(messageParams);
        } catch (Exception exception) {
            LOGGER.error("HRMessagePublisher sendActionMessage error:", exception);
        }
    }
}
