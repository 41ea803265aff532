/*
 * Turns a selection on one side of a position–job level edge into a query filter on the other side
 * by comparing job level sequence numbers within each job level scheme. The forward direction
 * reduces the selected positions to a sequence range per scheme and passes it to
 * ContrastConstraintHelper. The inverse direction reduces the selected job levels to ranges and
 * keeps only positions whose own range covers them. Both directions read rows from the graph
 * nodes' caches first and store any rows they query back into those nodes. The handler instance
 * also keeps a per-scheme index of positions and the set of schemes already queried, so a repeated
 * inverse call can skip the database.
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
import kd.bos.orm.query.QCP;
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
 * @Description 岗位到职务级别双向约束
 */
public class PositionToJobLevelHandler extends AbstractGraphHandler implements ComplexConstraintHandler {

    /**
     * Both filter methods throw when the checked node's entity number differs from these
     * constants.
     */
    private static final String ENTITY_POSITION = "hbpm_positionhr";
    private static final String ENTITY_JOBLEVEL = "hbjm_joblevelhr";
    private SWCDataServiceHelper positionServiceHelper = new SWCDataServiceHelper(ENTITY_POSITION);
    private SWCDataServiceHelper jobLevelServiceHelper = new SWCDataServiceHelper(ENTITY_JOBLEVEL);

    /**
     * Position rows grouped by the scheme of their highest job level, then by position id; it only
     * grows and lives as long as the handler instance.
     */
    private Map<Long, Map<Long,DynamicObject>> levelScmIdToPositionObjMap =Maps.newHashMap();

    /**
     * Scheme ids whose positions were loaded by the inverse query's scheme filter; only these are
     * answered from the index, since the forward direction caches positions by id, which need not
     * be all positions of a scheme.
     */
    private Set<Long> queriedLevelScmIds = Sets.newHashSet();

    /**
     * Indexes every cached position by the job level scheme of its highest job level, then answers
     * only when every requested scheme was already queried; returns null when levelScmIds is null
     * or any scheme is missing, so the caller falls back to a query.
     */
    private DynamicObject[] getPositionObjByLevelScmIdFromCache(Map<Long, DynamicObject> nodeEntityDataObjCache, Collection<Long> levelScmIds) {
        for (DynamicObject obj : nodeEntityDataObjCache.values()) {
            // The key is the highest job level's scheme, matching the scheme field the inverse
            // query filters on; putIfAbsent keeps the first row seen for each position id.
            Map<Long, DynamicObject> map = levelScmIdToPositionObjMap.computeIfAbsent(obj.getLong("highjoblevel.joblevelscm.id"), o1 -> Maps.newHashMap());
            map.putIfAbsent(obj.getLong("id"),obj);
        }
        if(levelScmIds==null){
            return null;
        }
        // A queried scheme with no positions still counts as present, so it adds nothing to the
        // result instead of forcing a query.
        if(queriedLevelScmIds.containsAll(levelScmIds)){
            ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(levelScmIds.size());
            for (Long aLong : levelScmIds) {
                Map<Long, DynamicObject> map = levelScmIdToPositionObjMap.get(aLong);
                if(MapUtils.isNotEmpty(map)){
                    resultList.addAll(map.values());
                }
            }
            return resultList.toArray(new DynamicObject[0]);
        }
        return null;
    }

    @Override
    public QFilter getConstraintFilter(GraphEdge edge) {
        GraphNode positionNode = edge.getSourceNode();
        QFilter resultQFilter = null;
        // Only an edge whose source node is the position entity is accepted; the target node is
        // not read in this direction.
        if (ENTITY_POSITION.equals(positionNode.getEntityNumber())) {
            // 按职级方案汇总岗位上的最低/最高职级序号范围
            List<Long> positionIds = positionNode.getDataSet();
            // When the node cache gives null, the positions are queried by id with the
            // current-history filter and cached on the node for later calls.
            DynamicObject[] positionObjs = positionNode.getEntityDataObjsFromCache(positionIds);
            if (positionObjs == null) {
                positionObjs = positionServiceHelper.query("id,lowjobgrade,highjobgrade,lowjoblevel,highjoblevel", new QFilter[]{
                        new QFilter("id", QCP.in, positionIds), BaseDataHisHelper.getHisCurrFilter()
                });
                positionNode.cacheEntityDataObj(positionObjs);
            }
            HashMap<Long, Pair<Integer, Integer>> levelScmMinMaxSeq = Maps.newHashMapWithExpectedSize(positionObjs.length);
            for (DynamicObject position : positionObjs) {
                // Positions with no lowest job level add no range; the scheme key comes from the
                // lowest job level while the upper bound comes from the highest one.
                if (position.getDynamicObject("lowjoblevel") == null) {
                    continue;
                }
                int lowSeq = position.getInt("lowjoblevel.joblevelseq");
                Long jobLevelScm = position.getLong("lowjoblevel.joblevelscm.id");
                int highSeq = position.getInt("highjoblevel.joblevelseq");
                Pair<Integer, Integer> seqPair = levelScmMinMaxSeq.get(jobLevelScm);
                // Example: ranges 3–5 and 2–4 in the same scheme merge to the pair (2, 5); the
                // pair is changed in place, so it needs no second put.
                if (seqPair == null) {
                    levelScmMinMaxSeq.put(jobLevelScm, Pair.create(lowSeq,highSeq));
                } else {
                    seqPair.setKey(lowSeq < seqPair.getKey() ? lowSeq : seqPair.getKey());
                    seqPair.setValue(highSeq > seqPair.getValue() ? highSeq : seqPair.getValue());
                }
            }
           // When no position had a lowest job level the map is empty, and the NOT filter replaces
           // whatever the helper built.
           resultQFilter = ContrastConstraintHelper.createQFilterByScmSeqForGradeLevel(levelScmMinMaxSeq, false);
            if (levelScmMinMaxSeq.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
            return resultQFilter;
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
    }

    @Override
    public QFilter getInverseConstraintFilter(GraphEdge edge) {
        GraphNode positionNode = edge.getSourceNode();
        GraphNode jobLevelNode = edge.getTargetNode();
        QFilter resultQFilter = null;
        if (ENTITY_JOBLEVEL.equals(jobLevelNode.getEntityNumber())) {
            // Selected job levels come from the target node's cache or are queried by id, without
            // the history filter, and then cached.
            List<Long> jobLevelIdSet = jobLevelNode.getDataSet();
            DynamicObject[] jobLevelObjs = jobLevelNode.getEntityDataObjsFromCache(jobLevelIdSet);
            if(jobLevelObjs==null){
                jobLevelObjs = jobLevelServiceHelper.query("id,joblevelseq,joblevelscm", new QFilter[]{
                        new QFilter("id", QCP.in, jobLevelIdSet)
                });
                jobLevelNode.cacheEntityDataObj(jobLevelObjs);
            }
            // Each scheme maps to the lowest and highest sequence among the selected levels;
            // levels with sequences 3 and 6 in scheme S give S → (3, 6).
            HashMap<Long, Pair<Integer, Integer>> levelScmMinMaxSeq = Maps.newHashMapWithExpectedSize(16);
            for (DynamicObject jobLevelObj : jobLevelObjs) {
                long jobLevelScmId = jobLevelObj.getLong("joblevelscm.id");
                Integer jobLevelSeq = jobLevelObj.getInt("joblevelseq");
                Pair<Integer, Integer> seqPair = levelScmMinMaxSeq.get(jobLevelScmId);
                if (seqPair == null) {
                    levelScmMinMaxSeq.put(jobLevelScmId, Pair.create(jobLevelSeq,jobLevelSeq));
                } else {
                    seqPair.setKey(jobLevelSeq < seqPair.getKey() ? jobLevelSeq : seqPair.getKey());
                    seqPair.setValue(jobLevelSeq > seqPair.getValue() ? jobLevelSeq : seqPair.getValue());
                }
            }
            // The scheme index is tried first; on null, all positions whose highest job level lies
            // in these schemes are queried and cached, and the schemes are recorded so the same
            // schemes need no query next time.
            DynamicObject[] positionObjs = getPositionObjByLevelScmIdFromCache(positionNode.getNodeEntityDataObjCache(), levelScmMinMaxSeq.keySet());
            if (positionObjs==null) {
                positionObjs = positionServiceHelper.query("id,lowjobgrade,highjobgrade,lowjoblevel,highjoblevel", new QFilter[]{new QFilter("highjoblevel.joblevelscm", QCP.in, levelScmMinMaxSeq.keySet()),BaseDataHisHelper.getHisCurrFilter()});
                positionNode.cacheEntityDataObj(positionObjs);
                queriedLevelScmIds.addAll(levelScmMinMaxSeq.keySet());
            }
            Set<Long> jobIds = Sets.newHashSetWithExpectedSize(positionObjs.length);
            for (DynamicObject position : positionObjs) {
                int lowSeq = position.getInt("lowjoblevel.joblevelseq");
                Long jobLevelScm = position.getLong("lowjoblevel.joblevelscm.id");
                int highSeq = position.getInt("highjoblevel.joblevelseq");
               // Continuing the example, with range (3, 6) a position spanning 2–7 is kept and one
               // spanning 4–7 is not; a position whose scheme has no selected level finds no range
               // and is skipped.
               Pair<Integer, Integer> gradeRange = levelScmMinMaxSeq.get(jobLevelScm);
                // 岗位的职级范围需覆盖所选职级的序号范围
                if(gradeRange!=null && lowSeq<=gradeRange.getKey() && highSeq>=gradeRange.getValue()){
                    Long jobId = position.getLong("id");
                    jobIds.add(jobId);
                }
            }
            // jobIds holds position ids, so the filter selects positions by id; an empty set
            // yields the NOT filter.
            resultQFilter = new QFilter("id", QCP.in, jobIds);
            if (jobIds.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
            return resultQFilter;
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
    }
}
