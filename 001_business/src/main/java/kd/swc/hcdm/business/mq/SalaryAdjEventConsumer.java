/*
 * Registers a consumer for salary adjustment event messages whose onMessage has an empty body.
 */
package kd.swc.hcdm.business.mq;

import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;

/**
 * 调薪事件消息监听
 */
public class SalaryAdjEventConsumer implements MessageConsumer {

    @Override
    public void onMessage(Object msg, String msgId, boolean resend, MessageAcker acker) {
    }
}
