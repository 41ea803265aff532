/*
 * Both batch operations first resolve the distinct activity-base records referenced by the
 * business activities and collect their distinct positive instance ids. They then ask the instance
 * helper to consent to or terminate those instances and turn the returned OperationResult into an
 * instance-id-to-message map. From that map each base is set to done (consent) or invalid
 * (cancel), or is marked failed with the error text. All bases are then saved in one call.
 * Subclasses add only generateActivity.
 */
package kd.swc.hcdm.business.activity.dealer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.activity.ActInstanceHelper;
import kd.swc.hcdm.business.activity.ActivityBaseDynHelper;
import kd.swc.hcdm.business.activity.ActivityDealHelper;

/**
 * 业务活动处理器基类：活动实例的同意、终止以及活动基本信息（activitybase）的状态与错误记录
 */
public abstract class AbstractActivityDealer implements ActivityDealer {

    private static final Log LOGGER = LogFactory.getLog(AbstractActivityDealer.class);

    /**
     * 活动状态：已结束
     */
    protected static final String STATUS_DONE = "30";

    /**
     * 活动状态：已作废
     */
    protected static final String STATUS_INVALID = "40";

    @Override
    public void batchConsentActivity(DynamicObject[] bizActDyns) {
        List<DynamicObject> actBaseDyns = getActivityBases(bizActDyns);
        if (actBaseDyns.isEmpty()) {
            return;
        }
        List<Long> insIds = getInstanceIds(actBaseDyns);
        // 已同意的实例不再重复同意
        Set<Long> consentedInsIds = ActInstanceHelper.getAlreadyConsentInsId(insIds);
        List<Long> toConsentInsIds = new ArrayList<>(insIds);
        // removeAll drops every occurrence, so the consent call receives only instances not yet
        // consented.
        toConsentInsIds.removeAll(consentedInsIds);
        Map<Long, String> errorMap = new HashMap<>(0);
        // When every instance was already consented, no call is made and errorMap stays empty, so
        // every base is still marked done below.
        if (!toConsentInsIds.isEmpty()) {
            OperationResult result = ActInstanceHelper.batchConsentTask(toConsentInsIds);
            errorMap = getErrorMap(result, toConsentInsIds);
        }
        for (DynamicObject actBaseDyn : actBaseDyns) {
            // Bases whose instance id was filtered out as not positive can never appear in the
            // error map, so they are treated as successful.
            String errorMsg = errorMap.get(actBaseDyn.getLong("activityins.id"));
            if (errorMsg == null) {
                actBaseDyn.set("activitystatus", STATUS_DONE);
                ActivityDealHelper.logErrorInfo(actBaseDyn, true, null, null);
            } else {
                markFailed(actBaseDyn, errorMsg);
            }
        }
        // One save covers both successful and failed bases, so failures are persisted with their
        // error text and isactright flag.
        ActivityBaseDynHelper.save(actBaseDyns.toArray(new DynamicObject[0]));
    }

    @Override
    public void batchCancelActivity(DynamicObject[] bizActDyns, String cancelType) {
        List<DynamicObject> actBaseDyns = getActivityBases(bizActDyns);
        if (actBaseDyns.isEmpty()) {
            return;
        }
        List<Long> insIds = getInstanceIds(actBaseDyns);
        Map<Long, String> errorMap = new HashMap<>(0);
        // insIds is empty when no base has a positive instance id; then no termination is
        // attempted and every base becomes invalid.
        if (!insIds.isEmpty()) {
            OperationResult result = ActInstanceHelper.batchTerminateTask(insIds);
            errorMap = getErrorMap(result, insIds);
        }
        LOGGER.info("batchCancelActivity cancelType:{}, instances:{}, errors:{}", cancelType, insIds, errorMap);
        for (DynamicObject actBaseDyn : actBaseDyns) {
            String errorMsg = errorMap.get(actBaseDyn.getLong("activityins.id"));
            if (errorMsg == null) {
                actBaseDyn.set("activitystatus", STATUS_INVALID);
                ActivityDealHelper.logErrorInfo(actBaseDyn, true, null, null);
            } else {
                markFailed(actBaseDyn, errorMsg);
            }
        }
        ActivityBaseDynHelper.save(actBaseDyns.toArray(new DynamicObject[0]));
    }

    /**
     * 记录活动操作失败（消息超过 255 个字符时截断）
     */
    protected static void markFailed(DynamicObject actBaseDyn, String errorMsg) {
        // Example: a 300-character message keeps only its first 255 characters.
        String msg = errorMsg.length() > 255 ? errorMsg.substring(0, 255) : errorMsg;
        actBaseDyn.set("isactright", false);
        actBaseDyn.set("errormsg", msg);
    }

    /**
     * The LinkedHashSet removes repeated activity-base entries while keeping first-seen order. A
     * null array gives an empty list, and activities without an activitybase are skipped.
     */
    protected List<DynamicObject> getActivityBases(DynamicObject[] bizActDyns) {
        Set<DynamicObject> actBaseDyns = new LinkedHashSet<>();
        if (bizActDyns == null) {
            return new ArrayList<>(0);
        }
        for (DynamicObject bizActDyn : bizActDyns) {
            DynamicObject actBaseDyn = bizActDyn.getDynamicObject("activitybase");
            if (actBaseDyn != null) {
                actBaseDyns.add(actBaseDyn);
            }
        }
        return new ArrayList<>(actBaseDyns);
    }

    /**
     * Only positive ids are kept, in first-seen order and without repeats, so several bases
     * sharing one instance lead to a single request for it.
     */
    private static List<Long> getInstanceIds(List<DynamicObject> actBaseDyns) {
        Set<Long> insIds = new LinkedHashSet<>(actBaseDyns.size());
        for (DynamicObject actBaseDyn : actBaseDyns) {
            long insId = actBaseDyn.getLong("activityins.id");
            if (insId > 0L) {
                insIds.add(insId);
            }
        }
        return new ArrayList<>(insIds);
    }

    /**
     * 操作失败时：有明细错误的实例取明细，否则整批记为失败
     */
    private static Map<Long, String> getErrorMap(OperationResult result, List<Long> insIds) {
        Map<Long, String> errorMap = new HashMap<>(0);
        // A null result means the service returned nothing; every requested instance is then
        // recorded as failed with a fixed message.
        if (result == null) {
            insIds.forEach(insId -> errorMap.put(insId, "activity service returns no result"));
            return errorMap;
        }
        // Per-instance details from the helper take precedence. The batch-wide message applies
        // only when the result failed without any details. Example: failed result, no details,
        // null message gives each id "activity operation failed".
        errorMap.putAll(ActivityDealHelper.getErrorMap(result));
        if (!result.isSuccess() && errorMap.isEmpty()) {
            String message = result.getMessage() == null ? "activity operation failed" : result.getMessage();
            insIds.forEach(insId -> errorMap.put(insId, message));
        }
        return errorMap;
    }
}
