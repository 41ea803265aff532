/*
 * Consumes candidate salary-setting activity messages. Each message carries a business bill id,
 * bill key, bind key and process instance id. Existing linked activities for the bill are
 * cancelled unless one already belongs to the same instance and is not in status "40", in which
 * case the message is treated as a repeat and dropped. Otherwise a new activity is generated
 * through the ActivityDealer chosen by the bind key, and a follow-up action message is published
 * through HRMessagePublisher. Failures deny the message and, except for numbering errors, send a
 * start-failure notice for the instance.
 */
package kd.swc.hcdm.business.mq;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.swc.hcdm.business.activity.candsetsal.CandSetSalActDynHelper;
import kd.swc.hcdm.business.activity.dealer.ActivityDealer;
import kd.swc.hcdm.business.activity.msg.ActivityMsgHelper;
import kd.swc.hcdm.common.enums.ActivityMsgSceneEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 候选人定薪活动监听器
 */
public class CandSetSalActConsumer implements MessageConsumer {

    private static final Log logger = LogFactory.getLog(CandSetSalActConsumer.class);
    private static final String INSTANCE_ID = "instanceId";
    private static final String BIZ_BILL_ID = "bizBillId";
    private static final String BIND_BIZ_KEY = "bindBizKey";
    private static final String BIZ_BILL_KEY = "bizBillKey";
    /**
     * Publication number and action id passed unchanged to HRMessagePublisher.sendActionMessage by
     * sendCandSetSalMsg.
     */
    private static final String MSGPUBNUM_CANDSETSAL = "MP20230720001094";
    private static final Long ACTION_ID_CANDSETSAL = 1733405590534784000L;

    @Override
    public void onMessage(Object msg, String msgId, boolean resend, MessageAcker acker) {
        dealMessage(msg, msgId, resend, acker);
    }

    public void dealMessage(Object msg, String msgId, boolean resend, MessageAcker acker) {
        // Declared outside the try and preset to 0L so the catch block can still pass an instance
        // id if parsing fails before it is read from the message.
        Long instanceId = 0L;
        try {
            logger.info("CandSetSalActConsumer onMessage start msg: {}", msg);
            Map<String, Object> messageObj = HRJSONUtils.convertJSONObjectToMap(msg);
            Long bizBillId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(BIZ_BILL_ID));
            // String.valueOf turns a missing key into the literal string "null" instead of a null
            // reference.
            String bizBillKey = String.valueOf(messageObj.get(BIZ_BILL_KEY));
            String bindBizKey = String.valueOf(messageObj.get(BIND_BIZ_KEY));
            instanceId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(INSTANCE_ID));
            ActivityDealer activityDealer = ActivityDealer.getActivityDealer(bindBizKey);

            // 取消联动活动
            DynamicObject[] bizActDyns = CandSetSalActDynHelper.queryByOnbrdInfoIds(Lists.newArrayList(bizBillId));
            // Each linked activity is checked in turn. Status "40", or an instance other than the
            // incoming one, marks it for cancellation. The first activity with the same instance
            // and any other status ends processing as a repeat, and nothing collected so far is
            // cancelled.
            if (bizActDyns != null && bizActDyns.length != 0) {
                List<DynamicObject> cancelActDyns = Lists.newArrayListWithCapacity(bizActDyns.length);
                for (DynamicObject bizActDyn : bizActDyns) {
                    String actStatus = bizActDyn.getString("activitybase.activitystatus");
                    if (StringUtils.equals(actStatus, "40")
                            || !instanceId.equals(bizActDyn.getLong("activitybase.activityins.id"))) {
                        cancelActDyns.add(bizActDyn);
                    } else {
                        logger.info("CandSetSalActConsumer onMessage repeat msg: {}", msg);
                        return;
                    }
                }
                if (!CollectionUtils.isEmpty(cancelActDyns)) {
                    // Cancellation runs before generation, so a bill never holds the old and new
                    // activity at the same time within this flow.
                    activityDealer
                            .batchCancelActivity(cancelActDyns.toArray(new DynamicObject[cancelActDyns.size()]),
                                    "1");
                }
            }
            // 生成业务活动
            activityDealer
                    .generateActivity(bindBizKey, bizBillKey, bizBillId, instanceId);
            // 发送联动候选人定薪信息
            sendCandSetSalMsg(bizBillId, messageObj);

        } catch (Exception ext) {
            logger.info("CandSetSalActConsumer onMessage msg: {}; error: {}", msg, ext);
            // 编号生成异常以外的失败，按流程实例发送启动失败消息
            if (!(ext instanceof KDBizException) || !ActivityMsgSceneEnum.GENERATE_NUMBER_ERROR.getSceneCode()
                    .equals(((KDBizException) ext).getErrorCode().getCode())) {
                ActivityMsgHelper.sendMsgByInstanceId(instanceId, ActivityMsgSceneEnum.GENERATE_START_ERROR);
            }
            // Denied on every failure path, whether or not the notice was sent.
            acker.deny(msgId);
        }
    }


    /**
     * 发送联动候选人定薪消息
     */
    private void sendCandSetSalMsg(Long bizBillId, Map<String, Object> messageObj) {
        try {
            // 发送失败不影响主流程
            String msgNumber = String.format("%s_%s", bizBillId, System.currentTimeMillis());
            String title = String.format(Locale.ROOT,
                    ResManager.loadKDString("入职单%s开始候选人定薪", "CandSetSalActConsumer_0", "swc-hcdm-business"), bizBillId);
            HRMessagePublisher
                    .sendActionMessage(msgNumber, MSGPUBNUM_CANDSETSAL, title, ACTION_ID_CANDSETSAL, messageObj);
        } catch (Exception e) {
            logger.error("CandSetSalActConsumer sendCandSetSalMsg error:", e);
        }
    }
}
