/*
 * Matches item entries against salary standard tables through the adjustment approval service. The
 * match result supplies the salary standard, coefficient table and range fields. querySourceData
 * builds one match parameter per entry whose person has both a salary structure and a standard
 * scheme, calls the batch match, and re-keys the per-candidate, per-standard-item results by entry
 * id. getFromSourceData turns one match result into a field value. sourceDataIsNull reads the
 * matchable entry ids that querySourceData stored, so querySourceData must run first on the same
 * instance.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.refresh.refresher;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.CandSetSalApplyRefreshHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.entity.RefreshResult;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.refresher.api.CandSetSalApplyBaseRefresher;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableForCandidateParam;

public class ItemEntrySetSalRefresher extends CandSetSalApplyBaseRefresher<SalaryStdMatchResultNew> {

    private static final Log LOGGER = LogFactory.getLog(ItemEntrySetSalRefresher.class);

    public static final Map<String, String> SETSAL_MAP = Maps.newHashMapWithExpectedSize(16);

    static {
        SETSAL_MAP.put("salarystd", "salarystd");
        SETSAL_MAP.put("coefficient", "coefficient");
        SETSAL_MAP.put("salarel", "salarel");
    }

    /**
     * 需记录上次匹配结果
     * @return true
     */
    @Override
    public boolean isOnlyRefreshLastChangedData() {
        return true;
    }

    @Override
    protected Long getRelId(DynamicObject itemDyn) {
        return itemDyn.getLong("id");
    }

    @Override
    protected Map<String, String> getFieldRelMap() {
        return SETSAL_MAP;
    }

    /**
     * Ids of entries that had complete person data and were sent for matching. Every
     * querySourceData call rebuilds it, and sourceDataIsNull reads it, so that call would hit a
     * null set if no query ran before it.
     */
    private Set<Long> canMatchItemDyIds;

    @Override
    protected Map<Long, SalaryStdMatchResultNew> querySourceData(List<DynamicObject> itemDyns) {
        // 可匹配薪酬标准的明细id
        canMatchItemDyIds = Sets.newHashSetWithExpectedSize(16);
        // 匹配薪酬标准表的参数
        ArrayList<MatchStdTableForCandidateParam> paramList
                = Lists.newArrayListWithExpectedSize(itemDyns.size());
        // 候选人id与标准项目id的映射关系
        Map<Long, List<Long>> candidateToItemMap
                = Maps.newHashMapWithExpectedSize(itemDyns.size());
        // 标准数据获取失败的人员id集合，本次无法计算合适标准表
        Set<Long> notMatchPersonDyIds
                = Sets.newHashSetWithExpectedSize(itemDyns.size());
        // 候选人id与标准项目id、明细id的映射关系，为了后续得到明细id与结果的映射
        Map<Long, Map<Long, Long>> candidateToItemToItemEntryIdMap
                = Maps.newHashMapWithExpectedSize(16);

        for (DynamicObject itemDyn : itemDyns) {
            // An entry's parent is its person row, and the person row's parent is the bill passed
            // on to the match parameter.
            DynamicObject personDyn = (DynamicObject) itemDyn.getParent();
            long personDynId = personDyn.getLong("id");
            // All entries of one person share the same structure and scheme check, so after one
            // failure that person's later entries are skipped without reading them again.
            if (notMatchPersonDyIds.contains(personDynId)) {
                // 该人员之前匹配标准表失败，下面的明细就不用计算了
                continue;
            }

            long candidateId = personDyn.getLong("candidate.id");
            // 核心数据缺失则跳过
            long salaryStructureId = personDyn.getLong("salarystructure.id");
            long stdScmId = personDyn.getLong("stdscmvid.id");
            // A zero or negative id means the person lacks data the match needs; the person is
            // recorded so its later entries are skipped too.
            if (salaryStructureId <= 0 || stdScmId <= 0) {
                notMatchPersonDyIds.add(personDynId);
                continue;
            }

            // 拼参
            MatchStdTableForCandidateParam matchParam = new MatchStdTableForCandidateParam();
            paramList.add(matchParam);

            // 设置候选人id，并缓存标准项目id
            matchParam.setCandidateId(candidateId);
            matchParam.setCandidateBillObj((DynamicObject) personDyn.getParent());
            matchParam.setSalaryStructureId(salaryStructureId);
            matchParam.setStdScmId(stdScmId);
            matchParam.setStdItemId(itemDyn.getLong("standarditem.id"));
            matchParam.setBsed(itemDyn.getDate("itembsed"));

            long itemId = itemDyn.getLong("standarditem.id");
            List<Long> itemIds = candidateToItemMap.computeIfAbsent(candidateId,
                    key -> Lists.newArrayListWithCapacity(10));
            itemIds.add(itemId);

            // 同一个候选人对应的所有标准项目id，标准项目id与明细id一一对应
            long id = itemDyn.getLong("id");
            Map<Long, Long> itemToItemEntryIdMap = candidateToItemToItemEntryIdMap.computeIfAbsent(candidateId,
                    key -> Maps.newLinkedHashMapWithExpectedSize(16));
            // If two entries of one candidate carry the same standard item, the later entry id
            // replaces the earlier one, so only the later entry receives the result, though both
            // stay in canMatchItemDyIds.
            itemToItemEntryIdMap.put(itemId, id);

            // 可以匹配上的明细id收集到这里
            canMatchItemDyIds.add(id);
        }

        // Null rather than an empty map when itemDyns is empty or every person lacked a structure
        // or scheme.
        if (CollectionUtils.isEmpty(canMatchItemDyIds)) {
            // 没有可以成功匹配薪酬表的数据，不用拼装返回值了
            return null;
        }

        // 匹配薪酬表的结果集合
        Map<Long, Map<Long, SalaryStdMatchResultNew>> matchResultMap = new HashMap<>(0);
        // A failure in the match service is logged and raised.
        try {
            AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);
            matchResultMap = adjApprovalApplicationService.batchMatchStdTableForCandidate(paramList);
        } catch (Exception e) {
            LOGGER.error("CandSetSalApplyRefreshService reMatchStdTable batchMatchStdTableForCandidate error:", e);
            // Checked exceptions are wrapped so the method keeps an unchecked signature; runtime
            // exceptions pass through unchanged.
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
        // A null or empty answer from the service also yields null.
        if (CollectionUtils.isEmpty(matchResultMap)) {
            return null;
        }

        // 结果为明细id与结果的映射关系的集合
        Map<Long, SalaryStdMatchResultNew> sourceDataMap = Maps.newHashMapWithExpectedSize(itemDyns.size());
        // Example: candidate 5 has standard items 11 and 12 on entries 101 and 102; the result {5:
        // {11: r1, 12: r2}} becomes {101: r1, 102: r2}.
        for (Map.Entry<Long, Map<Long, SalaryStdMatchResultNew>> candidateEntry : matchResultMap.entrySet()) {
            Long candidateId = candidateEntry.getKey();
            Map<Long, SalaryStdMatchResultNew> resultMap = candidateEntry.getValue();
            // Candidates the service returned with no results, or that have no entry mapping, add
            // nothing.
            if (CollectionUtils.isEmpty(resultMap)) {
                continue;
            }
            Map<Long, Long> itemToItemEntryIdMap = candidateToItemToItemEntryIdMap.get(candidateId);
            if (CollectionUtils.isEmpty(itemToItemEntryIdMap)) {
                LOGGER.info("itemToItemEntryIdMap is null");
                continue;
            }

            for (Map.Entry<Long, SalaryStdMatchResultNew> resultEntry : resultMap.entrySet()) {
                Long itemId = resultEntry.getKey();

                // 拼结果，标准项目id与明细id转换
                sourceDataMap.put(itemToItemEntryIdMap.get(itemId), resultEntry.getValue());
            }
        }
        return sourceDataMap;
    }

    @Override
    protected Object getFromSourceData(SalaryStdMatchResultNew salaryStdMatchResultNew, String key,
                                       DynamicProperty property) {
        Object value = null;
        switch (key) {
            case "salarystd": // 薪酬标准表
                Long stdTableVid = salaryStdMatchResultNew.getStdTableVid();
                value = CandSetSalApplyRefreshHelper.transToDynmicObj(stdTableVid, ((BasedataProp) property).getBaseEntityId());
                break;
            case "coefficient": // 薪酬系数表
                Long coefficientVid = salaryStdMatchResultNew.getCoefficientVid();
                value = CandSetSalApplyRefreshHelper.transToDynmicObj(coefficientVid, ((BasedataProp) property).getBaseEntityId());
                break;
            case "salarel": // 薪酬范围值
                Map<Long, List<Long>> rangeData = salaryStdMatchResultNew.getRangeData();
                if (CollectionUtils.isEmpty(rangeData)) {
                    return value;
                }
                value = JSON.toJSONString(rangeData);
                break;
            default:break;
        }
        return value;
    }

    @Override
    protected boolean sourceDataIsNull(DynamicObject targetDyn, RefreshResult refreshResult) {
        return canMatchItemDyIds.contains(targetDyn.getLong("id"));
    }
}
