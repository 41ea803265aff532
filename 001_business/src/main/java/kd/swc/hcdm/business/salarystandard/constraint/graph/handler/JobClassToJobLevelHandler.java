/*
 * Translates a constraint graph edge between job classes and job levels in both directions, using
 * job class scheme rows that each tie a job class to a low and a high job level.
 * getConstraintFilter turns the source node's job class ids into a job level filter. That filter
 * holds, for each level scheme, the lowest low-level sequence and the highest high-level sequence
 * across the matching rows. getInverseConstraintFilter turns the target node's job level ids into
 * a job class id filter, keeping classes whose level range covers the selected levels. Rows
 * fetched in either direction land in shared in-memory indexes, so later calls on the same handler
 * instance can skip the query. An empty result is replaced by
 * ConstraintGraphCalculator.getNOTFilter() rather than an empty "in" filter.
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
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.MapUtils;

public class JobClassToJobLevelHandler extends AbstractGraphHandler implements ComplexConstraintHandler {

    private static final String ENTITY_JOBCLASS = "hbjm_jobclasshr";

    private static final String ENTITY_JOBLEVEL = "hbjm_joblevelhr";

    private static final String ENTITY_JOBCLASSSCM = "hbjm_jobclassscm";

    private SWCDataServiceHelper jobClassScmServiceHelper = new SWCDataServiceHelper(ENTITY_JOBCLASSSCM);
    private SWCDataServiceHelper jobLevelServiceHelper = new SWCDataServiceHelper(ENTITY_JOBLEVEL);

    /**
     * Class scheme rows grouped by job class id, then by row id. It is filled by queries from both
     * directions, so an inverse lookup can also serve later forward lookups.
     */
    private Map<Long/* job class id */, Map<Long, DynamicObject>> jobClassIdToClassScmObjMap = Maps.newHashMap();

    /**
     * Class scheme rows grouped by the scheme id of their high job level, then by row id.
     */
    private Map<Long/* job level scm id */, Map<Long, DynamicObject>> levelScmIdToClassScmObjMap = Maps.newHashMap();

    /**
     * Job class ids already queried. An id with no matching rows still counts, so a repeat lookup
     * returns nothing from cache instead of querying again.
     */
    private Set<Long> queriedJobClassIds = Sets.newHashSet();

    private Set<Long> queriedLevelScmIds = Sets.newHashSet();

    /**
     * Also hands the rows to the graph cache manager. putIfAbsent keeps the first row seen for an
     * id, so caching the same row from both directions adds it only once per map.
     */
    private void cacheClassScmObj(DynamicObject[] classScmObj) {
        getGraphCacheManager().cacheClassScmObj(classScmObj);
        for (DynamicObject obj : classScmObj) {
            Map<Long, DynamicObject> map1 = levelScmIdToClassScmObjMap.computeIfAbsent(
                    obj.getLong("highjoblevel.joblevelscm.id"), k -> Maps.newHashMap());
            map1.putIfAbsent(obj.getLong("id"), obj);
            Map<Long, DynamicObject> map2 = jobClassIdToClassScmObjMap.computeIfAbsent(obj.getLong("jobclass.id"),
                    k -> Maps.newHashMap());
            map2.putIfAbsent(obj.getLong("id"), obj);
        }
    }

    /**
     * Returns cached rows only when every requested level scheme id has already been queried; a single
     * miss returns null so the caller queries and caches all of them. An empty collection passes
     * containsAll and yields an empty array, not null.
     */
    private DynamicObject[] getClassScmObjByLevelScmIdFromCache(Collection<Long> levelScmIds) {
        if (levelScmIds == null) {
            return null;
        }
        if (queriedLevelScmIds.containsAll(levelScmIds)) {
            ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(levelScmIds.size());
            for (Long aLong : levelScmIds) {
                Map<Long, DynamicObject> map = levelScmIdToClassScmObjMap.get(aLong);
                if (MapUtils.isNotEmpty(map)) {
                    resultList.addAll(map.values());
                }
            }
            return resultList.toArray(new DynamicObject[0]);
        }
        return null;
    }

    /**
     * Same contract as the level scheme lookup: null on any unqueried id, otherwise the cached
     * rows, possibly none.
     */
    private DynamicObject[] getClassScmObjByJobClassIdFromCache(Collection<Long> JobClassIds) {
        if (JobClassIds == null) {
            return null;
        }
        if (queriedJobClassIds.containsAll(JobClassIds)) {
            ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(JobClassIds.size());
            for (Long aLong : JobClassIds) {
                Map<Long, DynamicObject> map = jobClassIdToClassScmObjMap.get(aLong);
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
        GraphNode jobClassNode = edge.getSourceNode();
        QFilter resultQFilter = null;
        // jobClassNode dataSet is a set of jobClassIds
        if (ENTITY_JOBCLASS.equals(jobClassNode.getEntityNumber())) {
            List<Long> jobClassIds = jobClassNode.getDataSet();
            DynamicObject[] jobClassScmObjs = getClassScmObjByJobClassIdFromCache(jobClassIds);
            // On a partial miss, every requested id is queried again; already-cached rows are not
            // duplicated because cacheClassScmObj uses putIfAbsent.
            if (jobClassScmObjs == null) {
                jobClassScmObjs = jobClassScmServiceHelper.query(
                        "id,jobscm,jobclass,highjoblevel,lowjoblevel,highjobgrade,lowjobgrade",
                        new QFilter[] {new QFilter("jobclass", "in", jobClassIds)});
                cacheClassScmObj(jobClassScmObjs);
                if (jobClassIds != null) {
                    queriedJobClassIds.addAll(jobClassIds);
                }
            }
            // Per level scheme, a pair of (lowest low sequence, highest high sequence). For
            // example, rows (low 3, high 5) and (low 1, high 4) in scheme 7 give 7 -> (1, 5).
            HashMap<Long, Pair<Integer, Integer>> levelScmMinMaxSeq =
                Maps.newHashMapWithExpectedSize(jobClassScmObjs.length);
            for (DynamicObject jobClassScm : jobClassScmObjs) {
                // Rows without a low job level are skipped and add no scheme to the filter.
                if (jobClassScm.getDynamicObject("lowjoblevel") != null) {
                    int lowSeq = jobClassScm.getInt("lowjoblevel.joblevelseq");
                    // The scheme key comes from the low level, while the high sequence is read
                    // from the high level.
                    Long jobLevelScm = jobClassScm.getLong("lowjoblevel.joblevelscm.id");
                    int highSeq = jobClassScm.getInt("highjoblevel.joblevelseq");
                    Pair<Integer, Integer> seqPair = levelScmMinMaxSeq.get(jobLevelScm);
                    if (seqPair == null) {
                        levelScmMinMaxSeq.put(jobLevelScm, Pair.create(lowSeq, highSeq));
                    } else {
                        // Widens the stored range in place, so the pair already in the map is
                        // updated without a second put.
                        seqPair.setKey(lowSeq < seqPair.getKey() ? lowSeq : seqPair.getKey());
                        seqPair.setValue(highSeq > seqPair.getValue() ? highSeq : seqPair.getValue());
                    }
                }
            }
            // Built before the emptiness check, so the helper is called even when the map is
            // empty. Its result is then discarded in that case.
            resultQFilter = ContrastConstraintHelper.createQFilterByScmSeqForGradeLevel(levelScmMinMaxSeq, false);
            if (levelScmMinMaxSeq.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
        } else {
            // Only a job class source node is supported; any other entity on the source side means
            // the edge is configured wrongly.
            throw new KDBizException(
                String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]",
                    edge.getName()));
        }
        return resultQFilter;
    }

    @Override
    public QFilter getInverseConstraintFilter(GraphEdge edge) {
        GraphNode jobLevelNode = edge.getTargetNode();
        QFilter resultQFilter = null;
        // jobLevelNode dataSet is a set of joblevel ids
        if (ENTITY_JOBLEVEL.equals(jobLevelNode.getEntityNumber())) {
            List<Long> jobLevelIdSet = jobLevelNode.getDataSet();
            // The node's own cache is tried first and yields null on a miss, which triggers the
            // query below.
            DynamicObject[] jobLevelObjs = jobLevelNode.getEntityDataObjsFromCache(jobLevelIdSet);
            if (jobLevelObjs == null) {
                jobLevelObjs = jobLevelServiceHelper.query("id,joblevelseq,joblevelscm",
                    new QFilter[] {new QFilter("id", "in", jobLevelIdSet)});
                jobLevelNode.cacheEntityDataObj(jobLevelObjs);
            }
            // Per level scheme, the smallest and largest sequence among the selected levels. For
            // example, levels with sequences 2 and 6 in scheme 9 give 9 -> (2, 6).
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
            // The scheme ids found above are the lookup keys, so classes are fetched only for
            // schemes that contain a selected level.
            DynamicObject[] jobClassScmObjs = getClassScmObjByLevelScmIdFromCache(levelScmMinMaxSeq.keySet());
            if (jobClassScmObjs == null) {
                jobClassScmObjs = jobClassScmServiceHelper.query(
                    "id,jobscm,jobclass,highjoblevel,lowjoblevel,highjobgrade,lowjobgrade",
                    new QFilter[] {new QFilter("highjoblevel.joblevelscm", "in", levelScmMinMaxSeq.keySet())});
                cacheClassScmObj(jobClassScmObjs);
                // Marks these schemes as queried only after the rows are cached, keeping the marks
                // and the index in step.
                queriedLevelScmIds.addAll(levelScmMinMaxSeq.keySet());
            }
            Set<Long> jobClassIds = Sets.newHashSetWithExpectedSize(jobClassScmObjs.length);
            for (DynamicObject jobClassScm : jobClassScmObjs) {
                int lowSeq = jobClassScm.getInt("lowjoblevel.joblevelseq");
                Long jobLevelScm = jobClassScm.getLong("lowjoblevel.joblevelscm.id");
                int highSeq = jobClassScm.getInt("highjoblevel.joblevelseq");
                Pair<Integer, Integer> levelRange = levelScmMinMaxSeq.get(jobLevelScm);
                // A class is kept only if its range, in the same scheme, spans the whole selected
                // range. With 9 -> (2, 6), a row (low 1, high 6) passes and a row (low 3, high 8)
                // fails. Rows whose low level belongs to another scheme get a null range and are
                // skipped.
                if (levelRange != null && lowSeq <= levelRange.getKey() && highSeq >= levelRange.getValue()) {
                    Long jobClassId = jobClassScm.getLong("jobclass.id");
                    jobClassIds.add(jobClassId);
                }
            }
            resultQFilter = new QFilter("id", "in", jobClassIds);
            if (jobClassIds.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
        } else {
            throw new KDBizException(
                String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]",
                    edge.getName()));
        }
        return resultQFilter;
    }
}
