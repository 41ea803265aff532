/*
 * Helpers for refreshing onboarding information on candidate salary applications. They turn a
 * RefreshResult into a localized user message and sort applications by bill status into those that
 * may be refreshed and those that may not. A rejected application gets a failed RefreshResult for
 * each of its person entries. The transToDynmicObj overloads build bare DynamicObjects that carry
 * only an id, and optionally a number. filterCanRefreshApplies treats an empty message from
 * validateApplyIsCanRefresh as "allowed".
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.refresh;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.entity.RefreshResult;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 候选人定薪申请单更新工具类
 * </p>
 */
public class CandSetSalApplyRefreshHelper {
    /**
     * 入职信息更新结果转换为消息提示
     *
     * @param result
     * @return
     */
    public static String getMsgFromRefreshResult(RefreshResult result) {
        // The branches are checked in order, so a failed result shows its error message even if it
        // also reports a change.
        String msg = "";
        if(result == null){
            msg = ResManager.loadKDString("更新入职信息结果为空，请联系管理员查看日志。",
                    "CandSetSalApplyRefreshHelper_0", "swc-hcdm-business", new Object[0]);

        }else if(!result.isSuccess()){
            msg = result.getErrorMsg();
        }else if(!result.isChange()){
            msg = ResManager.loadKDString("入职单无变化，无需更新入职信息。",
                    "CandSetSalApplyRefreshHelper_2", "swc-hcdm-business", new Object[0]);
        }else{
            msg = MessageFormat.format(ResManager.loadKDString("入职信息有更新，更新字段为：{0}。",
                    "CandSetSalApplyRefreshHelper_1", "swc-hcdm-business", new Object[0]),
                result.getChangedMsg());
        }

        return msg;
    }

    /**
     * 过滤哪些单据可以更新入职信息，并记录错误结果
     *
     * @param appls
     * @return
     */
    public static List<DynamicObject> filterCanRefreshApply(List<DynamicObject> appls) {
        // The map passed here is thrown away, so the caller gets only the allowed applications and
        // loses the rejection results.
        return filterCanRefreshApplies(appls, Maps.newHashMapWithExpectedSize(16));
    }

    /**
     * 过滤哪些单据可以更新入职信息，并记录错误结果
     * 如果可以更新入职信息，则等待后续处理
     * 如果不可以更新入职信息，则记录错误结果到resultMap
     *
     * @param applyDyns
     * @param resultMap
     * @return
     */
    public static List<DynamicObject> filterCanRefreshApplies(List<DynamicObject> applyDyns, Map<Long, RefreshResult> resultMap) {
        List<DynamicObject> canRefreshApplys = Lists.newArrayListWithCapacity(applyDyns.size());

        for(DynamicObject applyDyn : applyDyns){
            // Any non-empty message is the rejection reason and is copied to every person entry
            // below.
            String msg = validateApplyIsCanRefresh(applyDyn);
            if(StringUtils.isEmpty(msg)){
                canRefreshApplys.add(applyDyn);
                continue;
            }

            // Failures are keyed by person entry id, not by application id, so a rejected
            // application with no person entries leaves no trace in resultMap.
            DynamicObjectCollection personDyns = applyDyn.getDynamicObjectCollection("candsetsalperson");
            if(CollectionUtils.isEmpty(personDyns)){
                continue;
            }

            for(DynamicObject personDyn : personDyns){
                long personDynId = personDyn.getLong("id");
                // A person id that occurs twice keeps the last message put for it.
                resultMap.put(personDynId, new RefreshResult(personDynId, false, msg));
            }
        }

        return canRefreshApplys;
    }

    /**
     * 单据是否可以更新入职信息
     * <p>
     * 单据状态是保存或者重新提交状态
     *
     * @param applyDyn
     * @return
     */
    public static String validateApplyIsCanRefresh(DynamicObject applyDyn) {
        // A null application yields an empty message, so filterCanRefreshApplies keeps it in the
        // allowed list.
        if(applyDyn == null){
            return "";
        }

        // 单据状态是保存或者重新提交状态
        String billStatus = applyDyn.getString("billstatus");
        // Only status codes A and G pass; any other value, null included, gets the rejection
        // message.
        if(!StringUtils.equals(billStatus, "A") && !StringUtils.equals(billStatus, "G")){
            return ResManager.loadKDString("候选人定薪申请单不是暂存、待重新提交状态，无法更新入职信息。",
                    "CandSetSalApplyRefreshHelper_3", "swc-hcdm-business", new Object[0]);
        }
        return "";
    }

    /**
     * 把id转换成带Number的DynamicObject对象
     *
     * @param id
     * @param number
     * @param entityId
     * @return
     */
    public static DynamicObject transToDynmicObj(Long id, String number, String entityId) {
        // When id is null or zero the result is null and number is not set.
        DynamicObject dynamicObject = transToDynmicObj(id, entityId);
        if(dynamicObject != null){
            dynamicObject.set("number", number);
        }

        return dynamicObject;
    }

    /**
     * 把id转换成DynamicObject对象
     *
     * @param id
     * @param entityId
     * @return
     */
    public static DynamicObject transToDynmicObj(Long id, String entityId) {
        // Null and zero both mean "no reference" and give null instead of an object.
        if(id == null || id == 0L){
            return null;
        }

        // Only the id is filled in on the new empty object of the entityId type.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityId);
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        dynamicObject.set("id", id);
        return dynamicObject;
    }
}
