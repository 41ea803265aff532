/*
 * Runs ordered chains of refreshers over the person entries ("candsetsalperson") and salary item
 * entries ("persetsalrec") of candidate salary applications, and merges their per-row
 * RefreshResults into maps keyed by entry id. validateAndRefreshPersonByApplies first filters
 * applications by bill status through CandSetSalApplyRefreshHelper, then refreshes persons.
 * refreshPersonAndItemByApplies refreshes persons and then runs the item chain only on persons
 * whose result reports a change. doRefresh applies the refreshers in list order; a later refresher
 * flagged isOnlyRefreshLastChangedData sees only rows the previous refresher marked as changed.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.refresh;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.entity.RefreshResult;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.refresher.ItemEntryClearRefresher;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.refresher.ItemEntrySetSalRefresher;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.refresher.ItemEntryStdTableInfoRefresher;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.refresher.PersonEntryAdminOrgRefresher;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.refresher.PersonEntryEduExpRefresher;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.refresher.PersonEntryOnbrdRefresher;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.refresher.api.ICandSetSalApplyRefresher;

/**
 * <p>
 * 候选人定薪申请单更新业务类
 * </p>
 */
public class CandSetSalApplyRefreshService {
    private static final Log LOGGER = LogFactory.getLog(CandSetSalApplyRefreshService.class);

    /**
     * 校验、获取并根据入职系统数据
     * 在applyDyn能获取入职系统数据的前提下，更新person，并记录更新结果
     *
     * @param applyDyn
     * @return
     */
    public static RefreshResult validateAndRefreshPersonByApply(DynamicObject applyDyn) {
        if(applyDyn == null){
            return null;
        }

        // A single application is wrapped in a list so it goes through the same filter-and-refresh
        // path.
        Map<Long, RefreshResult> resultMap = validateAndRefreshPersonByApplies(Lists.newArrayList(applyDyn));
        if(resultMap == null || resultMap.size() == 0){
            return null;
        }

        DynamicObjectCollection personDyns = applyDyn.getDynamicObjectCollection("candsetsalperson");
        if(personDyns == null || personDyns.size() == 0){
            return null;
        }

        // Only the result of the first person entry is returned; results for any further person
        // entries are dropped.
        return resultMap.get(personDyns.get(0).getLong("id"));
    }

    /**
     * 校验、获取并根据入职系统数据
     * 在applyDyns能获取入职系统数据的前提下，更新person，并记录更新结果
     *
     * @param applyDyns
     * @return
     */
    public static Map<Long, RefreshResult> validateAndRefreshPersonByApplies(List<DynamicObject> applyDyns) {
        if(CollectionUtils.isEmpty(applyDyns)){
            // Empty input gives null, not an empty map.
            return null;
        }

        // 单据校验和处理
        Map<Long, RefreshResult> resultMap = Maps.newLinkedHashMapWithExpectedSize(applyDyns.size());
        List<DynamicObject> canRefreshApplys = CandSetSalApplyRefreshHelper.filterCanRefreshApplies(applyDyns, resultMap);
        if(CollectionUtils.isEmpty(canRefreshApplys)){
            return resultMap;
        }

        // 更新入职信息
        Map<Long, RefreshResult> refreshResultMap = refreshPersonByPersons(getPointEntry(canRefreshApplys, "candsetsalperson"));
        if(!CollectionUtils.isEmpty(refreshResultMap)){
            resultMap.putAll(refreshResultMap);
        }

        return resultMap;
    }

    /**
     * <p>
     * 根据单据，更新人员信息和薪酬项目信息
     *
     * @param applyDyns
     * @return
     */
    public static Map<Long, RefreshResult> refreshPersonAndItemByApplies(List<DynamicObject> applyDyns) {
        // No status filter runs here, unlike validateAndRefreshPersonByApplies; every
        // application's person entries are refreshed.
        List<DynamicObject> personDyns = getPointEntry(applyDyns, "candsetsalperson");
        if(personDyns == null || personDyns.size() == 0){
            return null;
        }

        // 更新入职信息
        Map<Long, RefreshResult> resultMap = refreshPersonByPersons(personDyns);
        if(resultMap == null || resultMap.size() == 0){
            return null;
        }

        // 更新薪酬项目信息
        refreshItemByPersons(getChangedDyns(personDyns, resultMap));

        return resultMap;
    }

    /**
     * 更新人员信息
     *
     * @param personDyns
     * @return
     */
    public static Map<Long, RefreshResult> refreshPersonByPersons(List<DynamicObject> personDyns) {
        return doRefresh(personDyns, getPersonInfoRefresherList());
    }

    /**
     * 根据人员信息，更新薪酬项目
     *
     * @param personDys 人员信息
     * @return
     */
    private static Map<Long, RefreshResult> refreshItemByPersons(List<DynamicObject> personDys) {
        return refreshItemByItems(getPointEntry(personDys, "persetsalrec"));
    }

    /**
     * 根据薪酬项目，更新薪酬项目
     *
     * @param itemDys 薪酬项目
     * @return
     */
    private static Map<Long, RefreshResult> refreshItemByItems(List<DynamicObject> itemDys) {
        return doRefresh(itemDys, getItemSetSalRefresherList());
    }

    /**
     * 依次执行各更新器，更新指定数据
     * 非首个更新器可只处理上一个更新器有变化的数据，各更新器的结果合并返回。
     *
     * @param targetDyns
     * @param refresherList
     * @return 更新结果
     */
    private static Map<Long, RefreshResult> doRefresh(List<DynamicObject> targetDyns, List<ICandSetSalApplyRefresher> refresherList) {
        // Null input gives null, while an empty list with refreshers still runs each refresher on
        // it.
        if(targetDyns == null || refresherList == null){
            LOGGER.info("CandSetSalApplyRefreshService doRefresh targetDyns or refresherList is null...");
            return null;
        }

        // poolResult returns the new map when the old one is empty, so the first refresher's map
        // becomes the accumulator.
        Map<Long, RefreshResult> resultMap = Maps.newHashMapWithExpectedSize(0);
        Map<Long, RefreshResult> lastResultMap = null;
        for(int i = 0; i < refresherList.size(); i++){
            ICandSetSalApplyRefresher refresher = refresherList.get(i);
            // The first refresher always gets the full list. Narrowing builds on the current
            // targetDyns: with 10 rows, if refresher 1 changes 4 and refresher 2 (flagged) changes
            // 1, a flagged refresher 3 runs on 1 row, and an unflagged one on the 4.
            if(i != 0 && refresher.isOnlyRefreshLastChangedData()){
                List<DynamicObject> newTargetDyns = getChangedDyns(targetDyns, lastResultMap);
                if(newTargetDyns == null || newTargetDyns.size() == 0){
                    // If nothing changed, all remaining refreshers are skipped, including
                    // unflagged ones.
                    return resultMap;
                }

                targetDyns = newTargetDyns;
            }

            lastResultMap = refresher.refresh(targetDyns);
            // Results are merged per id so that each row keeps a single combined RefreshResult.
            resultMap = poolResult(resultMap, lastResultMap);
        }

        return resultMap;
    }

    /**
     * 根据已更新的数据，获取<br>
     * 最近更新时增加或更新的数据
     *
     * @param targetDyns
     * @param resultMap
     * @return
     */
    private static List<DynamicObject> getChangedDyns(List<DynamicObject> targetDyns, Map<Long, RefreshResult> resultMap) {
        // Returns null when either side is empty; doRefresh treats that like an empty list.
        if(CollectionUtils.isEmpty(targetDyns) || CollectionUtils.isEmpty(resultMap)){
            return null;
        }

        List<DynamicObject> newTargetDyns = Lists.newArrayListWithExpectedSize(targetDyns.size());
        for(DynamicObject targetDyn : targetDyns){
            long id = targetDyn.getLong("id");
            RefreshResult result = resultMap.get(id);
            // Rows with no entry in resultMap are left out, as are unchanged rows.
            if(result != null && result.isChange()){
                newTargetDyns.add(targetDyn);
            }
        }

        return newTargetDyns;
    }

    /**
     * 获取单据分录内的数据
     *
     * @param dyns 单据集合
     * @return 所选的分录的数据集合
     */
    private static List<DynamicObject> getPointEntry(List<DynamicObject> dyns, String entryKey) {
        if(CollectionUtils.isEmpty(dyns)){
            return null;
        }

        List<DynamicObject> entities = Lists.newArrayListWithExpectedSize(dyns.size());
        for(DynamicObject dyn : dyns){
            DynamicObjectCollection entryColl = dyn.getDynamicObjectCollection(entryKey);
            // Bills without this entry are skipped, not reported.
            if(entryColl == null || entryColl.size() == 0){
                continue;
            }

            // Entry rows of all bills are concatenated in input order.
            entities.addAll(entryColl);
        }

        return entities;
    }

    /**
     * 获取薪酬项目的处理类<br>
     *
     * @return
     */
    private static List<ICandSetSalApplyRefresher> getItemSetSalRefresherList() {
        // The list order is the run order in doRefresh; fresh refresher instances are built on
        // each call.
        List<ICandSetSalApplyRefresher> refresherList = Lists.newArrayListWithExpectedSize(10);
        refresherList.add(new ItemEntrySetSalRefresher());
        refresherList.add(new ItemEntryStdTableInfoRefresher());
        refresherList.add(new ItemEntryClearRefresher());
        return refresherList;
    }

    /**
     * 获取人员信息的处理类<br>
     *
     * @return
     */
    private static List<ICandSetSalApplyRefresher> getPersonInfoRefresherList() {
        // The list order is the run order in doRefresh; fresh refresher instances are built on
        // each call.
        List<ICandSetSalApplyRefresher> refresherList = Lists.newArrayListWithExpectedSize(10);
        refresherList.add(new PersonEntryOnbrdRefresher());
        refresherList.add(new PersonEntryAdminOrgRefresher());
        refresherList.add(new PersonEntryEduExpRefresher());

        return refresherList;
    }

    /**
     * 合并结果map
     * 把新结果集合并到老结果集合中
     *
     * @param newResultMap
     * @param oldResultMap
     * @return
     */
    private static Map<Long, RefreshResult> poolResult(Map<Long, RefreshResult> oldResultMap, Map<Long, RefreshResult> newResultMap) {
        // The parameters are old first, then new; if either map is empty, the other one is
        // returned as is.
        if(CollectionUtils.isEmpty(oldResultMap)){
            return newResultMap;
        }

        if(CollectionUtils.isEmpty(newResultMap)){
            return oldResultMap;
        }

        for(Map.Entry<Long, RefreshResult> resultEntry : newResultMap.entrySet()){
            Long key = resultEntry.getKey();
            RefreshResult newResult = resultEntry.getValue();
            RefreshResult oldResult = oldResultMap.get(key);
            // New results are folded into the existing RefreshResult for the same id through add,
            // so the old map's result objects are changed in place.
            oldResult.add(newResult);
        }

        return oldResultMap;
    }
}
