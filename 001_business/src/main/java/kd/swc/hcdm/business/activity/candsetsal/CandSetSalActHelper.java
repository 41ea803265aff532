/*
 * Writes the outcome of creating candidate salary applications onto salary-setting activities, and
 * reads one salary parameter. updateActStatus matches push results to activities by onboarding
 * info id, records the application on successful activities, logs errors on the rest, and returns
 * the created application ids. saveAct then stores the activities and their base records.
 * isBeforeEntryPushCandSetSalBill stands apart from these and tells whether the parameter asks for
 * pushing when onboarding is submitted.
 */
package kd.swc.hcdm.business.activity.candsetsal;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.activity.ActivityBaseDynHelper;
import kd.swc.hcdm.business.activity.ActivityDealHelper;
import kd.swc.hcdm.business.activity.dealer.AbstractActivityDealer;
import kd.swc.hcdm.common.enums.ActivityErrorEnum;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;

import org.apache.commons.collections4.MapUtils;

public class CandSetSalActHelper {

    private static Log LOGGER = LogFactory.getLog(AbstractActivityDealer.class);

    /**
     * Returns null when there are no activities; otherwise it returns a set, possibly empty, of
     * application ids whose results reported success. A null or empty result list is treated as
     * empty, so every activity is then logged as "applyResult is null".
     */
    public static Set<Long> updateActStatus(List<DynamicObject> candidateSetSalActs, List<Map<String, Object>> applyResults) {
        if (CollectionUtils.isEmpty(candidateSetSalActs)) {
            return null;
        }
        if (CollectionUtils.isEmpty(applyResults)) {
            LOGGER.info("CandSetSalActService updateActStatus applyResults is null...{}", candidateSetSalActs);
            applyResults = Lists.newArrayListWithCapacity(0);
        }
        // Results are indexed by the Long under onbrdinfoid; Collectors.toMap throws
        // IllegalStateException if two results carry the same onboarding info id.
        Map<Long, Map<String, Object>> onbrdIdToApplyMap = applyResults.stream().collect(Collectors.toMap(obj -> (Long) obj.get("onbrdinfoid"), obj -> obj));
        Set<Long> applyIds = Sets.newHashSetWithExpectedSize(applyResults.size());
        for (DynamicObject candidateSetSalAct : candidateSetSalActs) {
            long onbrdInfoId = candidateSetSalAct.getLong("onbrdinfoid");
            DynamicObject actBaseDyn = candidateSetSalAct.getDynamicObject("activitybase");
            Map<String, Object> applyResult = onbrdIdToApplyMap.get(onbrdInfoId);
            // An activity with no matching result keeps its current status, gets an error entry on
            // its base record through logErrorInfo, and adds nothing to the returned ids.
            if (CollectionUtils.isEmpty(applyResult)) {
                LOGGER.info("CandSetSalActService updateActStatus applyResult is null: {}", candidateSetSalAct);
                ActivityDealHelper.logErrorInfo(actBaseDyn, false, ActivityErrorEnum.CREATEAPPLY, "applyResult is null");
                continue;
            }
            // The result must hold a Boolean under success, since the value is unboxed directly.
            boolean isSuccess = (Boolean) applyResult.get("success");
            if (!isSuccess) {
                String msg = (String) applyResult.get("message");
                LOGGER.info("createApply onbrdInfoId = {} error: {}", onbrdInfoId, msg);
                ActivityDealHelper.logErrorInfo(actBaseDyn, false, ActivityErrorEnum.CREATEAPPLY, msg);
                continue;
            }
            // Only on success are the application id and number copied onto the activity and the
            // base status changed. logErrorInfo is then called with the success flag and no error.
            Long applyId = (Long) applyResult.get("candsetsalapplid");
            candidateSetSalAct.set("candsetsalapplid", applyId);
            candidateSetSalAct.set("candsetsalapplnum", applyResult.get("candsetsalapplnum"));
            actBaseDyn.set("activitystatus", "10");
            ActivityDealHelper.logErrorInfo(actBaseDyn, true, null, null);
            applyIds.add(applyId);
        }
        return applyIds;
    }

    /**
     * Nothing is saved for an empty list. Otherwise the activities are saved first and their base
     * records after; base records are gathered into a set, so one shared by several activities is
     * passed once, as decided by DynamicObject equality.
     */
    public static void saveAct(List<DynamicObject> candidateSetSalActs) {
        if (CollectionUtils.isEmpty(candidateSetSalActs)) {
            return;
        }
        Set<DynamicObject> actBaseDyns = candidateSetSalActs.stream().map(obj -> obj.getDynamicObject("activitybase")).collect(Collectors.toSet());
        // The activity rows go through CandSetSalActDynHelper and the base records through
        // ActivityBaseDynHelper, as called here.
        CandSetSalActDynHelper.save(candidateSetSalActs.toArray(new DynamicObject[candidateSetSalActs.size()]));
        ActivityBaseDynHelper.save(actBaseDyns.toArray(new DynamicObject[actBaseDyns.size()]));
    }

    /**
     * 是否提报入职时下推
     */
    public static boolean isBeforeEntryPushCandSetSalBill(){
        // With no parameter data the answer is false. It is true only when pushcandsetsaltime
        // equals beforeentry, and any other or absent value gives false.
        Long paramCfgId = 1944179397447685120L;
        Map<String,Object> paramMap = SWCSalaryParameterServiceHelper.getSalaryParam(paramCfgId);
        if (paramMap == null || paramMap.size() == 0){
            return false;
        }
        // beforeentry：提报入职时同步
        return StringUtils.equals(MapUtils.getString(paramMap,"pushcandsetsaltime"),"beforeentry");
    }

}
