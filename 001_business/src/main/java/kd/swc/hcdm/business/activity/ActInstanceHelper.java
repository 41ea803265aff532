/*
 * Wraps calls to the activity service of the hrcs application through
 * SWCMServiceUtils.invokeHRMPService and casts each untyped result to the platform type the caller
 * expects. Consent and terminate take a list of activity instance ids, and the lookups take a
 * select field list plus an id or a filter. getAlreadyConsentInsId builds on getActivityTasks to
 * reduce a list of ids to the ones whose task status is the consented value.
 */
package kd.swc.hcdm.business.activity;

import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

/**
 * 类描述: 操作活动实例
 */
public class ActInstanceHelper {

    /**
     * 根据实例id同意任务
     */
    public static OperationResult batchConsentTask(List<Long> actInsIds){
        // The second service argument is passed as null. A reply of any other type than
        // OperationResult would fail the cast with ClassCastException.
        return (OperationResult)SWCMServiceUtils.invokeHRMPService("hrcs","IHRCSActivityService",
                "batchConsentTask",new Object[]{actInsIds, null});
    }

    /**
     * 根据实例id终止任务
     */
    public static OperationResult batchTerminateTask(List<Long> actInsIds){
        return (OperationResult)SWCMServiceUtils.invokeHRMPService("hrcs","IHRCSActivityService",
                "batchTerminateTask",new Object[]{actInsIds, null});
    }

    public static DynamicObject getActivityInsById(String selectFields, Long instanceId){
        return (DynamicObject)SWCMServiceUtils.invokeHRMPService("hrcs","IHRCSActivityService",
                "getActivityInsById",new Object[]{selectFields, instanceId});
    }

    public static DynamicObjectCollection getActivityTasks(String selectFields, QFilter filter){
        return (DynamicObjectCollection)SWCMServiceUtils.invokeHRMPService("hrcs","IHRCSActivityService",
                "getActivityTasks",new Object[]{selectFields, filter});
    }

    /**
     * Returns the subset of the given ids whose task status is "40". For example, input [1, 2, 3]
     * where only task 2 matches gives {2}. A null or empty query result gives an empty set, never
     * null.
     */
    public static Set<Long> getAlreadyConsentInsId(List<Long> actInsIds){
        QFilter filter = new QFilter("id","in",actInsIds);
        // 任务状态: 已同意
        filter.and("taskstatus","=","40");
        String selectFields = "id";
        DynamicObjectCollection actInsDyns = ActInstanceHelper.getActivityTasks(selectFields,filter);
        if (actInsDyns == null || actInsDyns.size() == 0){
            return Sets.newHashSetWithExpectedSize(0);
        }
        // Only "id" is selected, so each row carries just its key, and repeated ids collapse into
        // one set entry.
        return actInsDyns.stream().map(obj->obj.getLong("id")).collect(Collectors.toSet());
    }
}
