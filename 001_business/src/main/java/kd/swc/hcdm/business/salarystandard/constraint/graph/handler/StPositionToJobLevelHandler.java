/*
 * Converts constraints between standard positions and job levels along one graph edge, in both
 * directions. Going forward, the source node's positions are read from its cache or the database.
 * Each position's lowest and highest level sequence is merged into one range per level scheme and
 * passed to ContrastConstraintHelper to build a level filter. Going inverse, the selected levels
 * are merged into a per-scheme range. Current positions for those schemes are loaded, and only
 * positions whose level range spans the selected range are kept. The handler fields keep positions
 * by scheme across inverse calls, so a scheme queried once is served from memory afterwards.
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
 * 标准岗位（hbpm_stposition）与职级之间的约束关系
 */
public class StPositionToJobLevelHandler extends AbstractGraphHandler implements ComplexConstraintHandler {

    private static final String ENTITY_STPOSITION = "hbpm_stposition";

    private static final String ENTITY_JOBLEVEL = "hbjm_joblevelhr";

    private SWCDataServiceHelper stpositionServiceHelper = new SWCDataServiceHelper(ENTITY_STPOSITION);

    private SWCDataServiceHelper jobLevelServiceHelper = new SWCDataServiceHelper(ENTITY_JOBLEVEL);

    /**
     * 按最高职级所属职级方案id缓存的标准岗位对象（方案id -> 岗位id -> 岗位对象）
     */
    private Map<Long, Map<Long, DynamicObject>> levelScmIdToStPositionObjMap = Maps.newHashMap();
    /**
     * Level scheme ids whose positions the inverse query has fully loaded. They are added only
     * after a database load and kept for the handler's lifetime.
     */
    private Set<Long> queriedLevelScmIds = Sets.newHashSet();

    /**
     * 从缓存中根据职级方案，获取标准岗位对象
     *
     * @param nodeEntityDataObjCache 当前节点缓存的标准岗位对象
     * @param levelScmIds  需要查询的职级方案id
     * @return 返回对应的标准岗位对象，缓存中未全部找到时返回null
     */
    private DynamicObject[] getStPositionObjByLevelScmIdFromCache(Map<Long, DynamicObject> nodeEntityDataObjCache, Collection<Long> levelScmIds) {
        // Every call folds the node's current cache into the scheme index, including positions
        // loaded by the forward path. An id already indexed keeps its first object.
        for (DynamicObject obj : nodeEntityDataObjCache.values()) {
            // Keyed by the scheme of the highest level, the same field used to filter the database
            // query that fills this cache; only a scheme queried there has had all its positions
            // loaded.
            Map<Long, DynamicObject> map = levelScmIdToStPositionObjMap.computeIfAbsent(obj.getLong("highjoblevel.joblevelscm.id"), k -> Maps.newHashMap());
            map.putIfAbsent(obj.getLong("id"), obj);
        }
        // A null scheme list still updates the index but yields null.
        if (levelScmIds == null) {
            return null;
        }
        // All requested schemes must have been queried; if any one is missing, null is returned and the
        // caller reloads every position for those schemes.
        if (queriedLevelScmIds.containsAll(levelScmIds)) {
            // 如果全部找到，直接返回
            ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(levelScmIds.size());
            // A queried scheme with no stored positions contributes nothing, so an empty array can
            // be returned. The caller turns that into the NOT filter.
            for (Long aLong : levelScmIds) {
                Map<Long, DynamicObject> map = levelScmIdToStPositionObjMap.get(aLong);
                if (MapUtils.isNotEmpty(map)) {
                    resultList.addAll(map.values());
                }
            }
            return resultList.toArray(new DynamicObject[0]);
        }
        return null;
    }

    /**
     * 根据标准岗位的职级范围，生成职级的过滤条件
     *
     * @param edge 【节点A：stposition】 - 【节点B：joblevel】
     * @return 职级的过滤条件
     */
    @Override
    public QFilter getConstraintFilter(GraphEdge edge) {
        // 正向
        GraphNode stPositionNode = edge.getSourceNode();
        QFilter resultQFilter = null;
        if (ENTITY_STPOSITION.equals(stPositionNode.getEntityNumber())) {
            List<Long> stpositionIds = stPositionNode.getDataSet();
            DynamicObject[] stPositionObjs = stPositionNode.getEntityDataObjsFromCache(stpositionIds);
            // On a cache miss every id is queried again and cached on the node, so later edges on
            // this node can reuse the objects.
            if (stPositionObjs == null) {
                // 缓存未得到时从数据库获取并缓存
                stPositionObjs = stpositionServiceHelper.query("id,lowjobgrade,highjobgrade,lowjoblevel,highjoblevel",
                        new QFilter[]{new QFilter("id", "in", stpositionIds), BaseDataHisHelper.getHisCurrFilter()});
                stPositionNode.cacheEntityDataObj(stPositionObjs);
            }
            HashMap<Long, Pair<Integer, Integer>> levelScmMinMaxSeq = Maps.newHashMapWithExpectedSize(stPositionObjs.length);
            for (DynamicObject stposition : stPositionObjs) {
                // Positions without a lowest level add no range; when none has one, the NOT filter
                // results.
                if (stposition.getDynamicObject("lowjoblevel") != null) {
                    int lowSeq = stposition.getInt("lowjoblevel.joblevelseq");
                    // The scheme is taken from the lowest level, and the highest level's sequence
                    // is merged under that scheme.
                    Long jobLevelScm = stposition.getLong("lowjoblevel.joblevelscm.id");
                    int highSeq = stposition.getInt("highjoblevel.joblevelseq");
                    Pair<Integer, Integer> seqPair = levelScmMinMaxSeq.get(jobLevelScm);
                    if (seqPair == null) {
                        levelScmMinMaxSeq.put(jobLevelScm, Pair.create(lowSeq, highSeq));
                    } else {
                        seqPair.setKey(lowSeq < seqPair.getKey() ? lowSeq : seqPair.getKey());
                        // Ranges combine as a union: (2, 4) and (3, 8) in one scheme become (2,
                        // 8).
                        seqPair.setValue(highSeq > seqPair.getValue() ? highSeq : seqPair.getValue());
                    }
                }
            }
            // false is passed here and true in the job grade handler; the per-scheme ranges become
            // the level filter.
            resultQFilter = ContrastConstraintHelper.createQFilterByScmSeqForGradeLevel(levelScmMinMaxSeq, false);
            // When no range was collected, the helper's filter is discarded for the NOT filter.
            if (levelScmMinMaxSeq.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
            return resultQFilter;
        } else {
            // Thrown when the source node is not the standard position entity, meaning the edge
            // configuration is wrong.
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]",
                    edge.getName()));
        }
    }

    /**
     * 根据职级，获取符合条件的标准岗位过滤条件
     *
     * @param edge 【节点A：stposition】 - 【节点B：joblevelId】
     * @return 标准岗位id的过滤条件
     */
    @Override
    public QFilter getInverseConstraintFilter(GraphEdge edge) {
        // 反向
        GraphNode stPositionNode = edge.getSourceNode();
        GraphNode jobLevelNode = edge.getTargetNode();
        QFilter resultQFilter = null;
        if (ENTITY_JOBLEVEL.equals(jobLevelNode.getEntityNumber())) {
            List<Long> jobLevelIdSet = jobLevelNode.getDataSet();
            DynamicObject[] jobLevelObjs = jobLevelNode.getEntityDataObjsFromCache(jobLevelIdSet);
            if (jobLevelObjs == null) {
                // 缓存未得到时从数据库查询并缓存
                jobLevelObjs = jobLevelServiceHelper.query("id,joblevelseq,joblevelscm", new QFilter[]{new QFilter("id", "in", jobLevelIdSet)});
                jobLevelNode.cacheEntityDataObj(jobLevelObjs);
            }
            // Selected levels collapse to one min/max per scheme: sequences 5, 2 and 7 in one
            // scheme give (2, 7).
            HashMap<Long, Pair<Integer, Integer>> levelScmMinMaxSeq = Maps.newHashMapWithExpectedSize(16);
            for (DynamicObject jobLevelObj : jobLevelObjs) {
                long scmId = jobLevelObj.getLong("joblevelscm.id");
                Integer jobLevelSeq = jobLevelObj.getInt("joblevelseq");
                Pair<Integer, Integer> seqPair = levelScmMinMaxSeq.get(scmId);
                if (seqPair == null) {
                    levelScmMinMaxSeq.put(scmId, Pair.create(jobLevelSeq, jobLevelSeq));
                } else {
                    seqPair.setKey(jobLevelSeq < seqPair.getKey() ? jobLevelSeq : seqPair.getKey());
                    seqPair.setValue(jobLevelSeq > seqPair.getValue() ? jobLevelSeq : seqPair.getValue());
                }
            }
            // The cache serves positions only if every selected scheme was already queried.
            DynamicObject[] stpositionObjs = getStPositionObjByLevelScmIdFromCache(stPositionNode.getNodeEntityDataObjCache(), levelScmMinMaxSeq.keySet());
            if (stpositionObjs == null) {
                // This loads all current positions whose highest level lies in a selected scheme,
                // beyond the node's own data set, since any of them may span the range.
                stpositionObjs = stpositionServiceHelper.query("id,lowjobgrade,highjobgrade,lowjoblevel,highjoblevel", new QFilter[]{
                        new QFilter("highjoblevel.joblevelscm", "in", levelScmMinMaxSeq.keySet()),
                        BaseDataHisHelper.getHisCurrFilter()});
                stPositionNode.cacheEntityDataObj(stpositionObjs);
                // Recording the schemes after the load lets the next inverse call for them skip
                // the query.
                queriedLevelScmIds.addAll(levelScmMinMaxSeq.keySet());
            }
            // 根据职级序号范围找到与之匹配的标准岗位id
            Set<Long> jobIds = Sets.newHashSetWithExpectedSize(stpositionObjs.length);
            for (DynamicObject stposition : stpositionObjs) {
                int lowSeq = stposition.getInt("lowjoblevel.joblevelseq");
                Long jobLevelScm = stposition.getLong("lowjoblevel.joblevelscm.id");
                int highSeq = stposition.getInt("highjoblevel.joblevelseq");
                Pair<Integer, Integer> gradeRange = levelScmMinMaxSeq.get(jobLevelScm);
                // The lookup is by the lowest level's scheme. For a selected range of (2, 7), a
                // position spanning (1, 7) matches, and one spanning (2, 6) fails because 6 < 7.
                if (null != gradeRange && lowSeq <= gradeRange.getKey() && highSeq >= gradeRange.getValue()) {
                    // 岗位的职级范围需覆盖所选职级的最小与最大序号（两端均包含）
                    Long jobId = stposition.getLong("id");
                    jobIds.add(jobId);
                }
            }
            resultQFilter = new QFilter("id", "in", jobIds);
            // No matching position produces the NOT filter rather than an empty in-filter.
            if (jobIds.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
            return resultQFilter;
        } else {
            // Thrown when the target node is not the job level entity.
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]",
                    edge.getName()));
        }
    }
}
