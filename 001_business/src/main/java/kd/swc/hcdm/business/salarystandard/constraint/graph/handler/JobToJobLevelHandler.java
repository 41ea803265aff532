/*
 * Turns a job-to-job-level edge of the constraint graph into query filters in both directions.
 * getConstraintFilter reads the source node's jobs and builds a job-level filter from each level
 * scheme's lowest and highest sequence. getInverseConstraintFilter reads the target node's job
 * levels and keeps only jobs whose level range covers the whole chosen span of a scheme. Both
 * methods try the graph nodes' entity caches before querying and write what they query back into
 * them. The two instance fields outlive a single call, so they carry a scheme index and query
 * history across calls on the same handler.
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
import kd.swc.hcdm.business.salarystandard.constraint.graph.ComplexConstraintHandler;
import kd.swc.hcdm.business.salarystandard.constraint.graph.ConstraintGraphCalculator;
import kd.swc.hcdm.business.salarystandard.constraint.graph.ContrastConstraintHelper;
import kd.swc.hcdm.business.salarystandard.constraint.graph.GraphEdge;
import kd.swc.hcdm.business.salarystandard.constraint.graph.GraphNode;
import kd.swc.hcdm.common.entity.Pair;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.MapUtils;

public class JobToJobLevelHandler implements ComplexConstraintHandler {

    private static final String ENTITY_JOB = "hbjm_jobhr";

    private static final String ENTITY_JOBLEVEL = "hbjm_joblevelhr";

    private SWCDataServiceHelper jobServiceHelper = new SWCDataServiceHelper(ENTITY_JOB);

    private SWCDataServiceHelper jobLevelServiceHelper = new SWCDataServiceHelper(ENTITY_JOBLEVEL);

    /**
     * Index from a job's high-level scheme id to its jobs keyed by job id. It is filled from the
     * job node's cache on each inverse call, and putIfAbsent keeps the first object seen for a job
     * id.
     */
    private Map<Long, Map<Long, DynamicObject>> levelScmIdToJobObjMap = Maps.newHashMap();

    /**
     * Scheme ids whose jobs were all loaded by the inverse query, so their index entries are
     * complete.
     */
    private Set<Long> queriedLevelScmIds = Sets.newHashSet();

    /**
     * Returns cached jobs for every scheme id given, or null if any id was never fully queried, so
     * the caller knows to query instead.
     */
    private DynamicObject[] getJobObjByLevelScmIdFromCache(Map<Long, DynamicObject> nodeEntityDataObjCache, Collection<Long> levelScmIds) {

        // build cache
        for (DynamicObject obj : nodeEntityDataObjCache.values()) {
            // The key is the high job level's scheme, which matches the highjoblevel.joblevelscm
            // filter of the inverse query, so cached jobs are filed under the scheme that query
            // selects them by.
            Map<Long, DynamicObject> map = levelScmIdToJobObjMap.computeIfAbsent(obj.getLong("highjoblevel.joblevelscm.id"), levelScmId -> Maps.newHashMap());
            map.putIfAbsent(obj.getLong("id"), obj);
        }

        if (levelScmIds == null) { return null; }

        // check if all required levelScmId exists in cache
        if (queriedLevelScmIds.containsAll(levelScmIds)) {
            ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(levelScmIds.size());
            for (Long levelScmId : levelScmIds) {
                Map<Long, DynamicObject> map = levelScmIdToJobObjMap.get(levelScmId);
                // A scheme that was queried but has no jobs in the index adds nothing.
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

        GraphNode jobNode = edge.getSourceNode();
        QFilter resultQFilter = null;

        if (ENTITY_JOB.equals(jobNode.getEntityNumber())) {

            // get job
            List<Long> jobIds = jobNode.getDataSet();
            DynamicObject[] jobObjs = jobNode.getEntityDataObjsFromCache(jobIds);
            // On a cache miss the whole id list is queried with the current-history filter, and
            // the result is cached on the node for later edges.
            if (jobObjs == null) {
                jobObjs = jobServiceHelper.query("id,lowjobgrade,highjobgrade,lowjoblevel,highjoblevel",
                    new QFilter[] {new QFilter("id", "in", jobIds), BaseDataHisHelper.getHisCurrFilter()});
                jobNode.cacheEntityDataObj(jobObjs);
            }

            // organize job level range
            HashMap<Long, Pair<Integer, Integer>> levelScmMinMaxSeq = Maps.newHashMapWithExpectedSize(jobObjs.length);
            for (DynamicObject job : jobObjs) {
                // Jobs without a low job level add no range. If none has one, the map stays empty
                // and the NOT filter is returned.
                if (job.getDynamicObject("lowjoblevel") == null) {
                    continue;
                }
                int lowSeq = job.getInt("lowjoblevel.joblevelseq");
                Long jobLevelScm = job.getLong("lowjoblevel.joblevelscm.id");
                int highSeq = job.getInt("highjoblevel.joblevelseq");
                // Ranges widen per scheme. For example, jobs in scheme 7 spanning 3–5 and 2–4 give
                // (2,5). The scheme key comes from the low level, and the pair is changed in
                // place, so no second put is needed.
                Pair<Integer, Integer> seqPair = levelScmMinMaxSeq.get(jobLevelScm);
                if (seqPair == null) {
                    levelScmMinMaxSeq.put(jobLevelScm, Pair.create(lowSeq, highSeq));
                } else {
                    seqPair.setKey(lowSeq < seqPair.getKey() ? lowSeq : seqPair.getKey());
                    seqPair.setValue(highSeq > seqPair.getValue() ? highSeq : seqPair.getValue());
                }
            }

            // update qFilter
            resultQFilter = ContrastConstraintHelper.createQFilterByScmSeqForGradeLevel(levelScmMinMaxSeq, false);
            // The helper filter is always built, then replaced when no job contributed a range.
            if (levelScmMinMaxSeq.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }

            return resultQFilter;
        } else {
            // A source node of any other entity means the edge is wired to the wrong handler, so
            // it fails with the edge name.
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
    }

    @Override
    public QFilter getInverseConstraintFilter(GraphEdge edge) {

        GraphNode jobNode = edge.getSourceNode();
        GraphNode jobLevelNode = edge.getTargetNode();
        QFilter resultQFilter = null;

        if (ENTITY_JOBLEVEL.equals(jobLevelNode.getEntityNumber())) {

            List<Long> jobLevelIdSet = jobLevelNode.getDataSet();
            DynamicObject[] jobLevelObjs = jobLevelNode.getEntityDataObjsFromCache(jobLevelIdSet);
            if (jobLevelObjs == null) {
                jobLevelObjs =
                    jobLevelServiceHelper.query("id,joblevelseq,joblevelscm", new QFilter[] {new QFilter("id", "in", jobLevelIdSet)});
                jobLevelNode.cacheEntityDataObj(jobLevelObjs);
            }

            // Each scheme's lowest and highest sequence among the chosen job levels. For example,
            // levels 4 and 6 in scheme 7 give (4,6).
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

            // get job by job level scm

            // hit cache entity or query job
            DynamicObject[] jobObjs = getJobObjByLevelScmIdFromCache(jobNode.getNodeEntityDataObjCache(), levelScmMinMaxSeq.keySet());
            // On a miss, jobs are queried by high-level scheme and those schemes are marked as
            // fully queried. A later call over the same schemes can then be answered from the
            // index.
            if (jobObjs == null) {
                jobObjs = jobServiceHelper.query("id,id,lowjobgrade,highjobgrade,lowjoblevel,highjoblevel",
                    new QFilter[] {new QFilter("highjoblevel.joblevelscm", "in", levelScmMinMaxSeq.keySet()), BaseDataHisHelper.getHisCurrFilter()});
                jobNode.cacheEntityDataObj(jobObjs);
                queriedLevelScmIds.addAll(levelScmMinMaxSeq.keySet());
            }

            Set<Long> jobIds = Sets.newHashSetWithExpectedSize(jobObjs.length);
            for (DynamicObject job : jobObjs) {
                int lowSeq = job.getInt("lowjoblevel.joblevelseq");
                Long jobLevelScm = job.getLong("lowjoblevel.joblevelscm.id");
                int highSeq = job.getInt("highjoblevel.joblevelseq");

                Pair<Integer, Integer> levelRange = levelScmMinMaxSeq.get(jobLevelScm);
                // A job is kept only if its range spans the whole chosen range of its scheme. With
                // (4,6), a job from 3 to 6 is kept and one from 5 to 8 is not. Jobs whose
                // low-level scheme has no chosen level are skipped.
                if (levelRange != null && lowSeq <= levelRange.getKey() && highSeq >= levelRange.getValue()) {
                    Long jobId = job.getLong("id");
                    jobIds.add(jobId);
                }
            }

            resultQFilter = new QFilter("id", "in", jobIds);
            // With no matching job, the empty id filter is swapped for the NOT filter.
            if (jobIds.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
            return resultQFilter;
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
    }
}
