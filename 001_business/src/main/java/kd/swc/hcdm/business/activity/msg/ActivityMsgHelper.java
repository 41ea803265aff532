/*
 * Builds and sends message-center notifications for an activity scene, either for a given business
 * bill and user list or by first loading an activity instance and using its bill id and handlers
 * as recipients. sendMsgByInstanceId resolves the instance and delegates to sendMessage.
 * sendMessage fills a MessageInfo from the scene enum and sends it. For the
 * number-generation-error scene, each successful send also increments a per-bill counter held in
 * the application cache.
 */
package kd.swc.hcdm.business.activity.msg;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.swc.hcdm.business.activity.ActInstanceHelper;
import kd.swc.hcdm.business.activity.dealer.AbstractActivityDealer;
import kd.swc.hcdm.common.enums.ActivityMsgSceneEnum;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

public class ActivityMsgHelper {

    private static Log LOGGER = LogFactory.getLog(AbstractActivityDealer.class);

    /**
     * 最外层发送通知
     * 
     * @param actMsgSceneEnum 通知场景
     * @param bizBillId 业务单据id
     * @param userIds 接收人
     */
    public static void sendMessage(ActivityMsgSceneEnum actMsgSceneEnum, long bizBillId,
        List<Long> userIds) {
        LOGGER.info("ActivityMsgHelper sendMessage start...");
        MessageInfo message = new MessageInfo();
        message.setTitle(actMsgSceneEnum.getDefaultTitle());
        message.setContent(actMsgSceneEnum.getDefaultContent());
        message.setEntityNumber(actMsgSceneEnum.getEntityNumber());
        message.setBizDataId(bizBillId);
        message.setType(actMsgSceneEnum.getType());
        message.setTplScene(actMsgSceneEnum.getSceneCode());
        message.setUserIds(userIds);
        // The content link is set only when the scene defines a non-empty URL; otherwise the
        // message goes out without one.
        String url = actMsgSceneEnum.getUrl();
        if (HRStringUtils.isNotEmpty(url)) {
            message.setContentUrl(url);
        }
        message.setSendTime(new Date(System.currentTimeMillis()));
        message.setTag(ResManager.loadKDString("通知", "ActivityMsgHelper_0", "swc-hcdm-business",
            new Object[0]));
        LOGGER.info("ActivityMsgHelper sendMessage message: {}", message);
        long msgId = MessageCenterServiceHelper.sendMessage(message);
        // The counter moves only for the number-generation-error scene and only when the message
        // center returned a positive id, so sends that returned no id are not counted.
        if (ActivityMsgSceneEnum.GENERATE_NUMBER_ERROR == actMsgSceneEnum && msgId > 0) {
            // 记录编号生成失败通知的发送次数
            String cacheKey = actMsgSceneEnum.getSceneCode() + "_" + bizBillId;
            // The cache is scoped by "<sceneCode>_<bizBillId>", so each bill keeps its own count:
            // the first counted send reads null, treats it as 0 and stores 1, and the next stores
            // 2.
            ISWCAppCache appCache = SWCAppCache.get(cacheKey);
            Integer sendCount = appCache.get("sendCount", Integer.class);
            if (sendCount == null) {
                sendCount = 0;
            }
            sendCount += 1;
            appCache.put("sendCount", sendCount);
        }
    }

    /**
     * 根据活动实例发送消息通知
     * 
     * @param instanceId 活动实例id
     * @param actMsgSceneEnum 通知场景
     */
    public static void sendMsgByInstanceId(Long instanceId, ActivityMsgSceneEnum actMsgSceneEnum) {
        // Only the bill id, business key and handlers are loaded; a missing instance or an
        // instance with no handlers is logged and no message is sent.
        DynamicObject instanceDyn =
            ActInstanceHelper.getActivityInsById("bizbillid,bizkey,handlers", instanceId);
        if (instanceDyn == null) {
            LOGGER.info("ActivityMsgHelper sendMsgByInstanceId error instanceId is not exist : {}",
                instanceId);
            return;
        }
        long bizBillId = instanceDyn.getLong("bizbillid");
        DynamicObjectCollection handlers =
            instanceDyn.getDynamicObjectCollection("handlers");
        if (CollectionUtils.isEmpty(handlers)) {
            LOGGER.info("ActivityMsgHelper sendMsgByInstanceId error handlers is null, instanceId: {}",
                instanceId);
            return;
        }

        // Each handler row is a multi-select base-data entry whose fbasedataid_id holds the
        // referenced user id, and each one becomes a recipient.
        List<Long> userIds = handlers.stream()
            .map(obj -> obj.getLong("fbasedataid_id"))
            .collect(Collectors.toList());

        sendMessage(actMsgSceneEnum, bizBillId, userIds);

    }
}
