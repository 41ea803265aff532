/*
 * Turns a position-to-job-grade edge of the constraint graph into query filters in both
 * directions. getConstraintFilter reads the source node's positions and builds a job-grade filter
 * from each grade scheme's lowest and highest sequence. getInverseConstraintFilter reads the
 * target node's job grades and keeps only positions whose grade range covers the whole chosen span
 * of a scheme. Both methods try the graph nodes' entity caches before querying and write what they
 * query back into them. The two instance fields persist across calls on the same handler, holding
 * a scheme index and the set of schemes already queried in full.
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

public class PositionToJobGradeHandler extends AbstractGraphHandler implements ComplexConstraintHandler {

    private static final String ENTITY_POSITION = "hbpm_positionhr";

    private static final String ENTITY_JOBGRADE = "hbjm_jobgradehr";

    private SWCDataServiceHelper positionServiceHelper = new SWCDataServiceHelper(ENTITY_POSITION);

    private SWCDataServiceHelper jobGradeServiceHelper = new SWCDataServiceHelper(ENTITY_JOBGRADE);

    /**
     * Index from a position's high-grade scheme id to its positions keyed by position id. It is
     * filled from the position node's cache on each inverse call, and putIfAbsent keeps the first
     * object seen per id.
     */
    private Map<Long, Map<Long, DynamicObject>> gradeScmIdToPositionObjMap = Maps.newHashMap();

    /**
     * Scheme ids whose positions were all loaded by the inverse query.
     */
    private Set<Long> queriedGradeScmIds = Sets.newHashSet();

    /**
     * Returns cached positions for every scheme id given, or null if any id was never fully
     * queried, so the caller queries instead.
     */
    private DynamicObject[] getPositionObjByGradeScmIdFromCache(Map<Long, DynamicObject> positionObjCache, Collection<Long> gradeScmIds) {

        // update cache
        for (DynamicObject obj : positionObjCache.values()) {
            // Keyed by the high grade's scheme, matching the highjobgrade.jobgradescm filter of
            // the inverse query, so index entries line up with what that query would return.
            Map<Long, DynamicObject> map = gradeScmIdToPositionObjMap.computeIfAbsent(obj.getLong("highjobgrade.jobgradescm.id"), gradeScmId -> Maps.newHashMap());
            map.putIfAbsent(obj.getLong("id"), obj);
        }

        if (gradeScmIds == null) { return null; }

        // check if cache hits
        if (queriedGradeScmIds.containsAll(gradeScmIds)) {
            ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(gradeScmIds.size());
            for (Long gradeScmId : gradeScmIds) {
                Map<Long, DynamicObject> map = gradeScmIdToPositionObjMap.get(gradeScmId);
                // A scheme that was queried but holds no positions contributes nothing.
                if (MapUtils.isNotEmpty(map)) {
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

        if (ENTITY_POSITION.equals(positionNode.getEntityNumber())) {

            // get position
            List<Long> positionIds = positionNode.getDataSet();
            DynamicObject[] positionObjs = positionNode.getEntityDataObjsFromCache(positionIds);
            // On a cache miss all position ids are queried with the current-history filter and
            // cached on the node for later edges.
            if (positionObjs == null) {
                positionObjs = positionServiceHelper.query("id,lowjobgrade,highjobgrade,lowjoblevel,highjoblevel",
                    new QFilter[] {new QFilter("id", "in", positionIds), BaseDataHisHelper.getHisCurrFilter()});
                positionNode.cacheEntityDataObj(positionObjs);
            }

            // organize position job grade range
            HashMap<Long, Pair<Integer, Integer>> gradeScmMinMaxSeq = Maps.newHashMapWithExpectedSize(positionObjs.length);
            for (DynamicObject position : positionObjs) {
                // Positions without a low job grade add no range. If none has one, the NOT filter
                // is returned.
                if (position.getDynamicObject("lowjobgrade") == null) {
                    continue;
                }
                int lowSeq = position.getInt("lowjobgrade.jobgradeseq");
                Long jobGradeScm = position.getLong("lowjobgrade.jobgradescm.id");
                int highSeq = position.getInt("highjobgrade.jobgradeseq");
                // Ranges widen per scheme. For example, positions in scheme 9 spanning 1–3 and 2–6
                // give (1,6). The key is the low grade's scheme, and the pair is updated in place.
                Pair<Integer, Integer> seqPair = gradeScmMinMaxSeq.get(jobGradeScm);
                if (seqPair == null) {
                    gradeScmMinMaxSeq.put(jobGradeScm, Pair.create(lowSeq, highSeq));
                } else {
                    seqPair.setKey(lowSeq < seqPair.getKey() ? lowSeq : seqPair.getKey());
                    seqPair.setValue(highSeq > seqPair.getValue() ? highSeq : seqPair.getValue());
                }
            }

            // update qFilter
            resultQFilter = ContrastConstraintHelper.createQFilterByScmSeqForGradeLevel(gradeScmMinMaxSeq, true);
            if (gradeScmMinMaxSeq.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
            return resultQFilter;
        } else {
            // Any other source entity means the edge configuration does not fit this handler, and
            // the exception names the edge.
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
    }

    @Override
    public QFilter getInverseConstraintFilter(GraphEdge edge) {

        GraphNode positionNode = edge.getSourceNode();
        GraphNode jobGradeNode = edge.getTargetNode();
        QFilter resultQFilter = null;

        if (ENTITY_JOBGRADE.equals(jobGradeNode.getEntityNumber())) {

            List<Long> jobGradeIdSet = jobGradeNode.getDataSet();
            DynamicObject[] jobGradeObjs = jobGradeNode.getEntityDataObjsFromCache(jobGradeIdSet);
            if (jobGradeObjs == null) {
                jobGradeObjs =
                    jobGradeServiceHelper.query("id,jobgradeseq,jobgradescm", new QFilter[] {new QFilter("id", "in", jobGradeIdSet)});
                jobGradeNode.cacheEntityDataObj(jobGradeObjs);
            }

            // Each scheme's lowest and highest sequence among the chosen grades. For example,
            // grades 2 and 5 in scheme 9 give (2,5).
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

            // get position by job grade scm

            // hit cache entity or query position
            DynamicObject[] positionObjs = getPositionObjByGradeScmIdFromCache(positionNode.getNodeEntityDataObjCache(), gradeScmMinMaxSeq.keySet());
            // On a miss, positions are queried by high-grade scheme and those schemes are
            // recorded, so a later call over the same schemes can use the index.
            if (positionObjs == null) {
                positionObjs = positionServiceHelper.query("id,lowjobgrade,highjobgrade,lowjoblevel,highjoblevel",
                    new QFilter[] {new QFilter("highjobgrade.jobgradescm", "in", gradeScmMinMaxSeq.keySet()), BaseDataHisHelper.getHisCurrFilter()});
                positionNode.cacheEntityDataObj(positionObjs);
                queriedGradeScmIds.addAll(gradeScmMinMaxSeq.keySet());
            }

            // Despite its name, this set collects position ids, which become the filter on the
            // position entity.
            Set<Long> jobIds = Sets.newHashSetWithExpectedSize(positionObjs.length);
            for (DynamicObject position : positionObjs) {
                int lowSeq = position.getInt("lowjobgrade.jobgradeseq");
                Long jobGradeScm = position.getLong("lowjobgrade.jobgradescm.id");
                int highSeq = position.getInt("highjobgrade.jobgradeseq");

                Pair<Integer, Integer> gradeRange = gradeScmMinMaxSeq.get(jobGradeScm);
                // A position is kept only if its range covers the whole chosen range of its
                // scheme. With (2,5), a position from 1 to 5 is kept and one from 3 to 7 is not. A
                // missing scheme entry excludes the position.
                if (gradeRange != null && lowSeq <= gradeRange.getKey() && highSeq >= gradeRange.getValue()) {
                    Long jobId = position.getLong("id");
                    jobIds.add(jobId);
                }
            }

            resultQFilter = new QFilter("id", "in", jobIds);
            // With no matching position, the empty id filter is replaced by the NOT filter.
            if (jobIds.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
            return resultQFilter;
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
    }
}
