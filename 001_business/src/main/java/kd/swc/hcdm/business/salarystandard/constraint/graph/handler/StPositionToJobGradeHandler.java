/*
 * Converts constraints between standard positions and job grades in both directions of one graph
 * edge. The forward path reads the source node's positions, from the node cache or the database.
 * It merges each position's lowest and highest grade sequence into one range per grade scheme, and
 * ContrastConstraintHelper turns those ranges into a grade filter. The inverse path merges the
 * target node's selected grades into a range per scheme, loads the current positions for those
 * schemes, and keeps those whose range covers the selected one. Positions loaded by the inverse
 * path stay in handler fields keyed by scheme, so later inverse calls for schemes already queried
 * skip the database.
 */
package kd.swc.hcdm.business.salarystandard.constraint.graph.handler;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.salarystandard.constraint.graph.AbstractGraphHandler;
import kd.swc.hcdm.business.salarystandard.constraint.graph.ComplexConstraintHandler;
import kd.swc.hcdm.business.salarystandard.constraint.graph.ConstraintGraphCalculator;
import kd.swc.hcdm.business.salarystandard.constraint.graph.ContrastConstraintHelper;
import kd.swc.hcdm.business.salarystandard.constraint.graph.GraphEdge;
import kd.swc.hcdm.business.salarystandard.constraint.graph.GraphNode;
import kd.swc.hcdm.common.entity.Pair;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.MapUtils;

/**
 * 标准岗位（hbpm_stposition）与职等之间的约束关系
 */
public class StPositionToJobGradeHandler extends AbstractGraphHandler implements ComplexConstraintHandler {

    private static final String ENTITY_STPOSITION = "hbpm_stposition";

    private static final String ENTITY_JOBGRADE = "hbjm_jobgradehr";

    private SWCDataServiceHelper stpositionServiceHelper = new SWCDataServiceHelper(ENTITY_STPOSITION);

    private SWCDataServiceHelper jobGradeServiceHelper = new SWCDataServiceHelper(ENTITY_JOBGRADE);

    /**
     * 按最高职等所属职等方案id缓存的标准岗位对象（方案id -> 岗位id -> 岗位对象）
     */
    private Map<Long, Map<Long, DynamicObject>> gradeScmIdToStPositionObjMap = Maps.newHashMap();
    /**
     * Scheme ids whose positions were fully loaded by the inverse query. Ids are only added after
     * that query and never removed, so the cache lasts as long as the handler instance.
     */
    private Set<Long> queriedGradeScmIds = Sets.newHashSet();

    /**
     * 从缓存中根据职等方案获取标准岗位对象
     *
     * @param stPositionObjCache 当前节点缓存的标准岗位对象
     * @param gradeScmIds  需要查询的职等方案id
     * @return 返回对应的标准岗位对象，缓存中未全部找到时返回null
     */
    private DynamicObject[] getStPositionObjByGradeScmIdFromCache(Map<Long, DynamicObject> stPositionObjCache, Collection<Long> gradeScmIds) {
        // The whole node cache is re-indexed on every call, so positions cached by the forward
        // path also enter the scheme map. putIfAbsent keeps the first object seen for each id.
        for (DynamicObject obj : stPositionObjCache.values()) {
            // The cache is keyed by the scheme of the highest grade, matching the
            // highjobgrade.jobgradescm filter used when it is filled from the database; only a
            // scheme queried there has had all its positions loaded.
            Map<Long, DynamicObject> map = gradeScmIdToStPositionObjMap.computeIfAbsent(obj.getLong("highjobgrade.jobgradescm.id"), k -> Maps.newHashMap());
            map.putIfAbsent(obj.getLong("id"), obj);
        }
        // With no scheme list, the indexing above still runs but nothing is returned.
        if (gradeScmIds == null) {
            return null;
        }
        // Every requested scheme must already have been queried; one missing scheme returns null and
        // forces a full query rather than a partial result.
        if (queriedGradeScmIds.containsAll(gradeScmIds)) {
            // 如果全部找到，直接返回
            ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(gradeScmIds.size());
            // A queried scheme with no positions adds nothing, so the result can be an empty array
            // rather than null; the caller then produces the NOT filter.
            for (Long aLong : gradeScmIds) {
                Map<Long, DynamicObject> map = gradeScmIdToStPositionObjMap.get(aLong);
                if (MapUtils.isNotEmpty(map)) {
                    resultList.addAll(map.values());
                }
            }
            return resultList.toArray(new DynamicObject[0]);
        }
        return null;
    }

    /**
     * 根据标准岗位的职等范围，生成职等的过滤条件
     *
     * @param edge 【节点A：stposition】 - 【节点B：jobgradeId】
     */
    @Override
    public QFilter getConstraintFilter(GraphEdge edge) {
        // 正向
        GraphNode stPositionNode = edge.getSourceNode();
        QFilter resultQFilter = null;
        if (ENTITY_STPOSITION.equals(stPositionNode.getEntityNumber())) {
            List<Long> stpositionIds = stPositionNode.getDataSet();
            DynamicObject[] stPositionObjs = stPositionNode.getEntityDataObjsFromCache(stpositionIds);
            // A null result means the node cache could not supply every id, so all ids are queried
            // again and the result is cached on the node for later edges.
            if (stPositionObjs == null) {
                // 缓存未得到时从数据库获取并缓存
                stPositionObjs = stpositionServiceHelper.query("id,lowjobgrade,highjobgrade,lowjoblevel,highjoblevel",
                        new QFilter[]{new QFilter("id", "in", stpositionIds), BaseDataHisHelper.getHisCurrFilter()});
                stPositionNode.cacheEntityDataObj(stPositionObjs);
            }
            HashMap<Long, Pair<Integer, Integer>> gradeScmMinMaxSeq = Maps.newHashMapWithExpectedSize(stPositionObjs.length);
            for (DynamicObject stposition : stPositionObjs) {
                // Positions without a lowest grade are skipped; if none remain, the map stays
                // empty and the NOT filter is returned.
                if (stposition.getDynamicObject("lowjobgrade") != null) {
                    int lowSeq = stposition.getInt("lowjobgrade.jobgradeseq");
                    // The scheme comes from the lowest grade only, and the highest grade's
                    // sequence is merged into that same scheme's range.
                    Long jobGradeScm = stposition.getLong("lowjobgrade.jobgradescm.id");
                    int highSeq = stposition.getInt("highjobgrade.jobgradeseq");
                    Pair<Integer, Integer> seqPair = gradeScmMinMaxSeq.get(jobGradeScm);
                    if (seqPair == null) {
                        gradeScmMinMaxSeq.put(jobGradeScm, Pair.create(lowSeq, highSeq));
                    } else {
                        // Ranges widen to their union: positions with (3, 7) and (5, 9) in one
                        // scheme give that scheme (3, 9).
                        seqPair.setKey(lowSeq < seqPair.getKey() ? lowSeq : seqPair.getKey());
                        seqPair.setValue(highSeq > seqPair.getValue() ? highSeq : seqPair.getValue());
                    }
                }
            }
            // The true flag is passed here and false in the job level handler; the helper builds
            // the grade filter from the per-scheme ranges.
            resultQFilter = ContrastConstraintHelper.createQFilterByScmSeqForGradeLevel(gradeScmMinMaxSeq, true);
            // An empty map overrides whatever the helper built with the calculator's NOT filter,
            // so no grade matches.
            if (gradeScmMinMaxSeq.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
            return resultQFilter;
        } else {
            // Reached when the edge's source node is not the standard position entity, which
            // points to a misconfigured edge.
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]",
                    edge.getName()));
        }
    }

    /**
     * 根据职等，获取符合条件的标准岗位过滤条件
     *
     * @param edge 【节点A：stposition】 - 【节点B：jobgradeId】
     */
    @Override
    public QFilter getInverseConstraintFilter(GraphEdge edge) {
        // 反向
        GraphNode stPositionNode = edge.getSourceNode();
        GraphNode jobGradeNode = edge.getTargetNode();
        QFilter resultQFilter = null;
        if (ENTITY_JOBGRADE.equals(jobGradeNode.getEntityNumber())) {
            List<Long> jobGradeIdSet = jobGradeNode.getDataSet();
            DynamicObject[] jobGradeObjs = jobGradeNode.getEntityDataObjsFromCache(jobGradeIdSet);
            if (jobGradeObjs == null) {
                jobGradeObjs = jobGradeServiceHelper.query("id,jobgradeseq,jobgradescm", new QFilter[]{new QFilter("id", "in", jobGradeIdSet)});
                jobGradeNode.cacheEntityDataObj(jobGradeObjs);
            }
            // Per-scheme min and max of the selected grades: grades with sequence 4 and 6 in one
            // scheme give that scheme (4, 6).
            HashMap<Long, Pair<Integer, Integer>> gradeScmMinMaxSeq = Maps.newHashMapWithExpectedSize(16);
            for (DynamicObject jobGradeObj : jobGradeObjs) {
                long scmId = jobGradeObj.getLong("jobgradescm.id");
                Integer jobGradeSeq = jobGradeObj.getInt("jobgradeseq");
                Pair<Integer, Integer> seqPair = gradeScmMinMaxSeq.get(scmId);
                if (seqPair == null) {
                    gradeScmMinMaxSeq.put(scmId, Pair.create(jobGradeSeq, jobGradeSeq));
                } else {
                    seqPair.setKey(jobGradeSeq < seqPair.getKey() ? jobGradeSeq : seqPair.getKey());
                    seqPair.setValue(jobGradeSeq > seqPair.getValue() ? jobGradeSeq : seqPair.getValue());
                }
            }

            // Only the scheme ids matter here, and all of them must already be queried for the
            // cache to be used.
            DynamicObject[] stpositionObjs = getStPositionObjByGradeScmIdFromCache(stPositionNode.getNodeEntityDataObjCache(), gradeScmMinMaxSeq.keySet());
            if (stpositionObjs == null) {
                // 缓存未得到时从数据库查询并缓存
                stpositionObjs = stpositionServiceHelper.query("id,lowjobgrade,highjobgrade,lowjoblevel,highjoblevel", new QFilter[]{
                        new QFilter("highjobgrade.jobgradescm", "in", gradeScmMinMaxSeq.keySet()),
                        BaseDataHisHelper.getHisCurrFilter()});
                stPositionNode.cacheEntityDataObj(stpositionObjs);
                // Schemes are marked as queried only after the load succeeds, which is what lets
                // the cache lookup return them next time.
                queriedGradeScmIds.addAll(gradeScmMinMaxSeq.keySet());
            }
            // 根据职等序号范围找到与之匹配的标准岗位id
            Set<Long> jobIds = Sets.newHashSetWithExpectedSize(stpositionObjs.length);
            for (DynamicObject stposition : stpositionObjs) {
                int lowSeq = stposition.getInt("lowjobgrade.jobgradeseq");
                Long jobGradeScm = stposition.getLong("lowjobgrade.jobgradescm.id");
                int highSeq = stposition.getInt("highjobgrade.jobgradeseq");
                Pair<Integer, Integer> gradeRange = gradeScmMinMaxSeq.get(jobGradeScm);
                // Matching uses the scheme of the position's lowest grade. With the selected range
                // (4, 6), a position spanning (3, 7) is kept, and one spanning (5, 9) is dropped
                // because 5 > 4.
                if (null != gradeRange && lowSeq <= gradeRange.getKey() && highSeq >= gradeRange.getValue()) {
                    // 岗位的职等范围需覆盖所选职等的最小与最大序号（两端均包含）
                    Long jobId = stposition.getLong("id");
                    jobIds.add(jobId);
                }
            }
            resultQFilter = new QFilter("id", "in", jobIds);
            // An empty id set is replaced by the NOT filter instead of an empty in-filter.
            if (jobIds.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
            return resultQFilter;
        } else {
            // Reached when the edge's target node is not the job grade entity.
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]",
                    edge.getName()));
        }
    }
}
