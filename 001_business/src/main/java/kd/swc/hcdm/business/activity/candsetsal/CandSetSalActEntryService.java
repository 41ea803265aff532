/*
 * Handles the step after onboarding is confirmed for candidate salary setting. It takes onboarding
 * bill ids, each mapped to a second id that is only passed on to the confirm call. If applications
 * that are not yet confirmed exist for those ids, it confirms them; otherwise it creates
 * applications from not-started salary-setting activities and confirms them. Both paths guard each
 * record with a DataMutex lock taken by addMutexLock and released in a finally block by
 * removeMutexLock. Records held by another operation are skipped, and a KDBizException reports
 * them only after the remaining records are done.
 */
package kd.swc.hcdm.business.activity.candsetsal;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.candidatesetsalaryappl.CandidateSetSalApplyService;
import kd.swc.hcdm.business.candidatesetsalaryappl.OnBrdInfoPushToCandSetSalApplService;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.CandSetSalApplyRefreshHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.CandSetSalApplyRefreshService;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.entity.RefreshResult;
import kd.swc.hcdm.business.candidatesetsalaryappl.syncfile.CandSetSalApplySynFileService;

/**
 * 候选人定薪任务：确认入职后的后续处理
 *
 * <p>
 * 存在待生效的申请单则确认生效，否则创建定薪申请单
 */
public class CandSetSalActEntryService {

    private static final Log logger = LogFactory.getLog(CandSetSalActEntryService.class);

    /**
     * Chooses one path from whether any unconfirmed application exists for the map's keys. If the
     * query returns null or empty, only the create path runs. If even one application is found,
     * only the confirm path runs, so onboarding bills without an application are not created in
     * this call.
     */
    public void confirmEntryAppl(Map<Long, Long> onbrdBillAndDepIdMap) {
        DynamicObject[] appls = CandidateSetSalApplyService.queryNotConfirmEntryAppl(null, onbrdBillAndDepIdMap.keySet());
        //如果不存在待生效的申请单，则创建申请单
        if (appls == null || appls.length == 0) {
            createCandSetSalApply(onbrdBillAndDepIdMap);
            return;
        }
        confirmEntryToAppl(appls, onbrdBillAndDepIdMap);
    }

    /**
     * 确认生效
     * 对申请单加锁后刷新并确认生效
     */
    private void confirmEntryToAppl(DynamicObject[] appls, Map<Long, Long> onbrdBillAndDepIdMap) {
        String entityId = "hcdm_singlecandsetsalappl";
        // Release is matched on entityId and op, so the same op string must reach removeMutexLock;
        // the group id is used only when locking.
        String groupId = MutexHelper.getMutexGroupId(entityId, "refreshonbrd");
        Set<Long> lockFailApplyIds = Sets.newHashSetWithExpectedSize(appls.length);
        String op = "refreshonbrd";
        List<DynamicObject> lockApplys = Lists.newArrayListWithCapacity(appls.length);
        Set<Long> synFileApplyIds;
        try {
            for (DynamicObject appl : appls) {
                long applyId = appl.getLong("id");
                // A failed lock (held elsewhere, or an error inside addMutexLock) does not stop
                // the loop: the id is remembered and the other applications still go on.
                if (!addMutexLock(entityId, String.valueOf(applyId), groupId, op)) {
                    lockFailApplyIds.add(applyId);
                    continue;
                }
                lockApplys.add(appl);
            }
            //刷新定薪人员及定薪项目
            refreshCandSetSalApply(lockApplys);
            // Refresh runs just before this call, so a failed refresh throws and nothing is
            // confirmed. The ids returned here are the applications to sync to the salary file
            // afterwards.
            synFileApplyIds = CandidateSetSalApplyService.confirmEntryToAppl(lockApplys.toArray(new DynamicObject[0]), onbrdBillAndDepIdMap);
        } finally {
            // Only ids that were actually locked here are released, which leaves locks held by
            // other operations intact. Release also happens when refresh or confirm throws; the
            // exception then skips the sync below.
            removeMutexLock(entityId, lockApplys.stream().map(obj -> obj.getLong("id")).collect(Collectors.toSet()), op);
        }

        // The sync runs after the locks are released, and only for the ids the confirm call
        // returned.
        if (!CollectionUtils.isEmpty(synFileApplyIds)) {
            //生效同步到定薪档案
            CandSetSalApplySynFileService.synCandSetSalApply(new ArrayList<>(synFileApplyIds), "4");
        }

        // Reported last, so locked applications have already been confirmed and synced. For
        // example, with three applications and one held elsewhere, two are confirmed and the call
        // still ends in this exception.
        if (!CollectionUtils.isEmpty(lockFailApplyIds)) {
            logger.info("addMutexLock error lockFailApplyIds:{}", lockFailApplyIds);
            throw new KDBizException(ResManager.loadKDString("候选人定薪申请单正被其他操作（如修改、更新入职信息）占用，请先退出操作或删除网络互斥后再重试。", "", "", new Object[0]));
        }
    }

    /**
     * Public and static so it can be called on its own. It refreshes persons and items of the
     * applications the helper marks refreshable, and throws unless every person row got a
     * successful result.
     */
    public static void refreshCandSetSalApply(List<DynamicObject> appls) {
        List<DynamicObject> canRefreshApplies = CandSetSalApplyRefreshHelper.filterCanRefreshApply(appls);
        if (CollectionUtils.isEmpty(canRefreshApplies)) {
            logger.info("CandSetSalActEntryService refreshCandSetSalApply canRefreshApplies is null.");
            return;
        }

        // A null or empty result map is replaced by an empty one. Any refreshable application with
        // person rows then fails below with "result is null" instead of a NullPointerException.
        Map<Long, RefreshResult> resultMap = CandSetSalApplyRefreshService.refreshPersonAndItemByApplies(canRefreshApplies);
        if (CollectionUtils.isEmpty(resultMap)) {
            resultMap = new HashMap<>(0);
        }
        for (DynamicObject appl : canRefreshApplies) {
            DynamicObjectCollection personDyns = appl.getDynamicObjectCollection("candsetsalperson");
            // Applications without person rows need no result and pass.
            if (personDyns == null || personDyns.size() == 0) {
                continue;
            }
            for (DynamicObject personDyn : personDyns) {
                long personDynId = personDyn.getLong("id");
                // Results are keyed by the id of each candsetsalperson entry row, not by
                // application id.
                RefreshResult result = resultMap.get(personDynId);
                if (result == null) {
                    logger.info("CandSetSalActEntryService refreshCandSetSalApply result is null : personDynId = {}", personDynId);
                    throw new KDBizException("CandSetSalActEntryService refreshCandSetSalApply result is null...");
                }
                // The first failed result aborts the whole call; rows after it are not checked.
                if (!result.isSuccess()) {
                    logger.info("CandSetSalActEntryService refreshCandSetSalApply result is error :{}", result);
                    throw new KDBizException("CandSetSalActEntryService refreshCandSetSalApply result is error : " + result.getErrorMsg());
                }
            }
        }
    }


    /**
     * Create path: locks each eligible not-started activity, pushes its onboarding info into a new
     * application, releases the locks, and then reports the activities whose lock failed.
     */
    private void createCandSetSalApply(Map<Long, Long> onbrdBillAndDepIdMap) {
        DynamicObject[] candSetSalActDyns = CandSetSalActDynHelper.queryNoStartActByOnbrdInfoIds(onbrdBillAndDepIdMap.keySet());
        // No such activity means nothing to create, and the call returns without error.
        if (candSetSalActDyns == null || candSetSalActDyns.length == 0) {
            return;
        }

        List<DynamicObject> candidateSetSalActs = Lists.newArrayListWithCapacity(onbrdBillAndDepIdMap.size());
        Map<Long, Long> onbrdInfoIdToActIdMap = Maps.newHashMapWithExpectedSize(onbrdBillAndDepIdMap.size());
        String entityId = "hcdm_candsetsalact";
        String groupId = MutexHelper.getMutexGroupId(entityId, "createappl");
        String op = "createappl";
        Set<Long> lockFailOnbrdBillIds = Sets.newHashSetWithExpectedSize(onbrdBillAndDepIdMap.size());
        for (DynamicObject candSetSalActDyn : candSetSalActDyns) {
            DynamicObject actBase = candSetSalActDyn.getDynamicObject("activitybase");
            boolean isCandSetSal = candSetSalActDyn.getBoolean("iscandsetsal");
            // Activities without a base record, or not flagged iscandsetsal, are skipped without a
            // lock or an error, so they are neither created nor reported.
            if (actBase == null) {
                logger.info("CandSetSalActEntryService createCandSetSalApply candSetSalActDyn{} actBase is null.", candSetSalActDyn.getLong("id"));
                continue;
            }
            if (!isCandSetSal) {
                continue;
            }
            long onbrdBillId = candSetSalActDyn.getLong("onbrdinfoid");
            long candSetSalActId = candSetSalActDyn.getLong("id");
            // The lock is on the activity id, but a failure is recorded by onboarding bill id for
            // the message.
            if (!addMutexLock(entityId, String.valueOf(candSetSalActId), groupId, op)) {
                lockFailOnbrdBillIds.add(onbrdBillId);
                continue;
            }
            // This map drives the push (onboarding bill id to activity id) and also lists the lock
            // ids released in finally.
            onbrdInfoIdToActIdMap.put(onbrdBillId, candSetSalActId);
            candidateSetSalActs.add(candSetSalActDyn);
        }
        // Guards on the caller's map, not on the locked set, so createOnbrdBill still runs with
        // empty collections when every lock failed or every activity was skipped.
        if (!CollectionUtils.isEmpty(onbrdBillAndDepIdMap)) {
            try {
                createOnbrdBill(onbrdBillAndDepIdMap, onbrdInfoIdToActIdMap, candidateSetSalActs);
            } catch (Exception e) {
                logger.error("createCandSetSalApply createOnbrdBill error:", e);
                throw new KDBizException(e, new ErrorCode("", "createCandSetSalApply createOnbrdBill error:" + e.getMessage()));
            } finally {
                removeMutexLock(entityId, onbrdInfoIdToActIdMap.values(), op);
            }
        }
        // Raised after the locked activities have been processed and their locks released.
        if (!CollectionUtils.isEmpty(lockFailOnbrdBillIds)) {
            throw new KDBizException("addMutexLock error lockFailOnbrdBillIds:" + lockFailOnbrdBillIds);
        }
    }

    /**
     * Pushes onboarding info into applications first and writes the outcome onto the activity
     * objects in memory. Only then does it open a new transaction to save the activities and
     * confirm the created applications together, so a confirm failure also rolls back the activity
     * save.
     */
    private void createOnbrdBill(Map<Long, Long> onbrdBillAndDepIdMap, Map<Long, Long> onbrdInfoIdToActIdMap, List<DynamicObject> candidateSetSalActs) {
        List<Map<String, Object>> result = OnBrdInfoPushToCandSetSalApplService.pushToCandSetSalAppl(onbrdInfoIdToActIdMap);
        Set<Long> applyIds = CandSetSalActHelper.updateActStatus(candidateSetSalActs, result);
        // requiresNew starts a transaction separate from any the caller holds; it is closed in
        // finally whatever the outcome.
        TXHandle txHandle = TX.requiresNew();
        try {
            CandSetSalActHelper.saveAct(candidateSetSalActs);
            //任务保存后，在同一事务中确认新建申请单生效
            if (!CollectionUtils.isEmpty(applyIds)) {
                DynamicObject[] applyDyns = CandidateSetSalApplyService.queryApplById(applyIds);
                CandidateSetSalApplyService.confirmEntryToAppl(applyDyns, onbrdBillAndDepIdMap);
            }
        } catch (RuntimeException e) {
            txHandle.markRollback();
            logger.error("CandSetSalActEntryService createCandSetSalApply save error:", e);
            throw e;
        } finally {
            txHandle.close();
        }
    }

    /**
     * Releases each id under the same entity and op used for locking; an empty collection returns
     * before any DataMutex is created.
     */
    private void removeMutexLock(String entityId, Collection<Long> ids, String op) {
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        DataMutex dataMutex = DataMutex.create();
        try {
            // All releases share one DataMutex, which is closed in finally; a close failure is
            // only logged.
            for (Long id : ids) {
                dataMutex.release(String.valueOf(id), entityId, op);
            }
        } finally {
            try {
                dataMutex.close();
            } catch (IOException e) {
                logger.error("removeMutexLock dataMutex close error", e);
            }
        }
    }

    /**
     * Returns true only when no lock info exists for the id in the group and require succeeds.
     * Existing lock info, a refused require or any exception all give false, so callers treat
     * every problem as a lock held elsewhere.
     */
    private boolean addMutexLock(String entityId, String id, String groupId, String op) {
        // 已被其他操作锁定则直接返回失败
        DataMutex dataMutex = DataMutex.create();
        try {
            Map<String, String> lockInfo = dataMutex.getLockInfo(id, groupId, entityId);
            if (null != lockInfo && !lockInfo.isEmpty()) {
                return false;
            } else {
                return dataMutex.require(id, groupId, entityId, op);
            }
        } catch (Exception e) {
            logger.error("{} addMutexLock error ", groupId, e);
            return false;
        } finally {
            try {
                dataMutex.close();
            } catch (IOException e) {
                logger.error("close dataMutex error ", e);
            }
        }
    }

}
