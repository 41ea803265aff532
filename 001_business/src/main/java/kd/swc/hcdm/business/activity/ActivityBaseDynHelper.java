/*
 * Creates, queries and saves activity base records of hcdm_activitybase through one shared
 * HRBaseServiceHelper. createActBaseByInsId asks the code rule service for a bill number. If that
 * fails, it locks on the instance id, asks getMsgByInstanceId whether the per-bill send count in
 * the app cache still allows a message, may send one, and then rethrows as a KDBizException
 * carrying the scene code. A record that succeeds is linked to its instance with status "0" and is
 * not saved, so the caller must save it. The other methods query by current-user handler, give a
 * status filter, or pass through to save.
 */
package kd.swc.hcdm.business.activity;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.activity.msg.ActivityMsgHelper;
import kd.swc.hcdm.common.enums.ActivityMsgSceneEnum;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

/**
 * 类描述: 操作活动基本信息
 */
public class ActivityBaseDynHelper {
    private static Log LOGGER = LogFactory.getLog(ActivityBaseDynHelper.class);
    /**
     * Shared by every static method here; because it is bound to hcdm_activitybase, the empty
     * objects it generates and the queries it runs target that entity.
     */
    static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_activitybase");

    /**
     * 根据实例id创建活动基本信息
     * @param instanceId 活动实例id
     */
    public static DynamicObject createActBaseByInsId(Long instanceId){
        DynamicObject activityBaseDyn = serviceHelper.generateEmptyDynamicObject();
        try {
            // 生成活动单据编号
            CodeRuleServiceHelper.injectNumbers("hcdm_activitybase", Lists.newArrayList(activityBaseDyn));
            // injectNumbers can leave the number blank without throwing. Throwing here sends that
            // case through the same error handling as a real failure.
            if (StringUtils.isEmpty(activityBaseDyn.getString("number"))){
                throw new KDBizException("generateActivity generate number is null...");
            }
        } catch (Exception ext) {
            LOGGER.error("ActivityBaseDynHelper createActBaseByInsId generate activity number is error:",ext);
            // The lock key includes the instance id, so concurrent creations for the same instance
            // cannot both send the error message. It waits at most 10 seconds.
            String lockKey = "_generateCandidateNumberErrMsgSendCount_" + instanceId;
            DLock lock = DLock.create(lockKey);
            try {
                if (lock.tryLock(10000L)) {
                    if (getMsgByInstanceId(instanceId,ActivityMsgSceneEnum.GENERATE_NUMBER_ERROR)){
                        ActivityMsgHelper.sendMsgByInstanceId(instanceId, ActivityMsgSceneEnum.GENERATE_NUMBER_ERROR);
                        LOGGER.info("ActivityBaseDynHelper sendMsgByInstanceId generate activity number error msg success");
                    }
                } else {
                    LOGGER.info("ActivityBaseDynHelper sendMsgByInstanceId generate activity number error msg fail");
                }
            } finally {
                lock.unlock();
                lock.close();
            }
            // Reached on every failure, whether or not the lock was taken or a message was sent,
            // so the caller never receives a record without a number.
            throw new KDBizException(ext, new ErrorCode(ActivityMsgSceneEnum.GENERATE_NUMBER_ERROR.getSceneCode(), "generate activity number is error..."));
        }
        // An empty hrcs_activityins object with only its id set is enough to reference the
        // existing instance.
        DynamicObject activityInsDyn = serviceHelper.generateEmptyDynamicObject("hrcs_activityins");
        activityInsDyn.set("id",instanceId);
        activityBaseDyn.set("activityins",activityInsDyn);
        activityBaseDyn.set("activitystatus","0");
        return activityBaseDyn;
    }

    /**
     * Returns true while the cached sendCount under the key "<scene code>_<bizbillid>" is below 3,
     * and treats a missing count as 0. For example, with bill 100, counts 0, 1 and 2 allow a send
     * and 3 blocks it. Returns false when the instance is not found.
     */
    public static boolean getMsgByInstanceId(Long instanceId, ActivityMsgSceneEnum generateNumberError) {
        DynamicObject instanceDyn = ActInstanceHelper.getActivityInsById("bizbillid,bizkey,handlers", instanceId);
        if (instanceDyn == null) {
            LOGGER.info("ActivityMsgHelper sendMsgByInstanceId error instanceId is not exist : {}", instanceId);
            return false;
        }
        long bizBillId = instanceDyn.getLong("bizbillid");
        String cacheKey = generateNumberError.getSceneCode() + "_" + bizBillId;
        ISWCAppCache appCache = SWCAppCache.get(cacheKey);
        Integer sendCount = appCache.get("sendCount", Integer.class);
        if (sendCount == null) {
            sendCount = 0;
        }

        if (sendCount < 3) {
            return true;
        }
        return false;
    }

    /**
     * 查询当前用户作为处理人的活动id
     */
    public static Set<Long> queryIdByCurrUser(){
        long currUserId = RequestContext.get().getCurrUserId();
        // Matches records whose linked instance has the current user among the values of its
        // multi-valued handlers field.
        DynamicObject[] query = serviceHelper.query("id", new QFilter[]{new QFilter("activityins.handlers.fbasedataid_id","=",Long.valueOf(currUserId))});
        if (query == null || query.length == 0){
            return new HashSet<Long>(0);
        }
        return Arrays.stream(query).map(obj->obj.getLong("id")).collect(Collectors.toSet());
    }

    public static void saveOne(DynamicObject activityBaseDyn){
        serviceHelper.saveOne(activityBaseDyn);
    }

    public static void save(DynamicObject[] activityBaseDyns){
        serviceHelper.save(activityBaseDyns);
    }

    /**
     * Filter that excludes records whose activitystatus is "40".
     */
    public static QFilter getDefaultFilter(){
        return new QFilter("activitystatus","!=","40");
    }
}
