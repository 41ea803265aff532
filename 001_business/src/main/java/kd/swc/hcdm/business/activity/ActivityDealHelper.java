/*
 * Turns operation outcomes into error fields on activity base records. getErrorMap converts the
 * errors of an OperationResult into a map from pk to message. Both logErrorInfo overloads only set
 * isactright, errortype and errormsg in memory, and saveErrorInfo applies the same update to a
 * list and then persists it through ActivityBaseDynHelper.save.
 */
package kd.swc.hcdm.business.activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.common.enums.ActivityErrorEnum;

/**
 * 类描述: 活动操作辅助类
 */
public class ActivityDealHelper {
    private static Log LOGGER = LogFactory.getLog(ActivityDealHelper.class);

    /**
     * 解析OperationResult,得到错误id和错误消息的关系
     * @return 返回活动基本信息id : 消息
     */
    public static Map<Long, String> getErrorMap(OperationResult result){
        Map<Long,String> errorMap = new HashMap<>(0);
        List<IOperateInfo> errorInfos = result.getAllErrorOrValidateInfo();
        if (!CollectionUtils.isEmpty(errorInfos)) {
            // Each info's pk must be a Long. When several infos share a pk, the later message
            // replaces the earlier one.
            for (IOperateInfo errorInfo : errorInfos){
                String message = errorInfo.getMessage();
                if (StringUtils.isEmpty(message)){
                    // When the message is empty, the error code is used instead; the cast requires
                    // this info to be an OperateErrorInfo.
                    message = ((OperateErrorInfo) errorInfo).getErrorCode();
                }
                errorMap.put((Long) errorInfo.getPkValue(),message);
            }
        }
        return errorMap;
    }

    /**
     * 记录单个活动基本信息的activityErrorEnum错误信息
     * @param activityBaseDyn 活动基本信息dyn
     * @param isActRight 是否操作活动正常
     * @param errorEnum 活动操作错误枚举
     * @param errorMsg 活动操作错误消息
     */
    public static void logErrorInfo(DynamicObject activityBaseDyn, boolean isActRight, ActivityErrorEnum errorEnum, String errorMsg){
        String errorType = null;
        // On success errortype becomes null, which clears earlier error types, and errorMsg is
        // stored unchanged. On failure errorEnum is merged into the existing errortype and the
        // message gets a traceId prefix.
        if (!isActRight){
            errorType = errorEnum.addError(activityBaseDyn.getString("errortype"));
            errorMsg = "traceId: "+ RequestContext.get().getTraceId() + "; " + errorMsg;
            // The message is cut to its first 255 characters after the prefix is added, so the
            // prefix counts toward the limit.
            if (errorMsg.length() > 255) {
                errorMsg = errorMsg.substring(0,255);
            }
        }
        activityBaseDyn.set("isactright",isActRight);
        activityBaseDyn.set("errortype",errorType);
        activityBaseDyn.set("errormsg",errorMsg);
    }

    /**
     * 记录多个活动基本信息的activityErrorEnum错误信息
     */
    public static void logErrorInfo(Set<DynamicObject> actBaseDyns, boolean isActRight, ActivityErrorEnum errorEnum, String errorMsg){
        // A null or empty set returns without changing anything.
        if (CollectionUtils.isEmpty(actBaseDyns)){return;}
        for (DynamicObject actBaseDyn : actBaseDyns){
            ActivityDealHelper.logErrorInfo(actBaseDyn,isActRight,errorEnum, errorMsg);
        }
    }

    /**
     * 保存活动基本信息，记录操作错误信息
     */
    public static void saveErrorInfo(List<DynamicObject> actBaseDyns, boolean isActRight, ActivityErrorEnum errorEnum, String errorMsg){
        if (CollectionUtils.isEmpty(actBaseDyns)){return;}
        for (DynamicObject actBaseDyn : actBaseDyns){
            ActivityDealHelper.logErrorInfo(actBaseDyn,isActRight,errorEnum, errorMsg);
        }
        // All records are updated first and then saved in one batch.
        ActivityBaseDynHelper.save(actBaseDyns.toArray(new DynamicObject[actBaseDyns.size()]));
    }

}
