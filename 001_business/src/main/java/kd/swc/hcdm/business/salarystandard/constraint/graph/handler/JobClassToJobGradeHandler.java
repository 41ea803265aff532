/*
 * Relates job classes to job grades through the job class scheme rows, each of which gives a low
 * and a high job grade. The forward direction finds, for each grade scheme, the lowest and highest
 * grade sequence spanned by the selected classes' ranges. That table is turned into a grade filter
 * by ContrastConstraintHelper. The inverse direction finds the lowest and highest sequence of the
 * selected grades in each scheme. It then keeps only the classes whose range covers that span.
 * Class scheme rows are cached per instance, keyed by job class and by grade scheme, with a set of
 * fully loaded ids for each key. Grade rows are cached on the graph node.
 */
package kd.swc.hcdm.business.salarystandard.constraint.graph.handler;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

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

/**
 * description: 职位类与职级之间的约束，通过职位类方案的职级范围关联
 */
public class JobClassToJobGradeHandler extends AbstractGraphHandler implements ComplexConstraintHandler {

    private static final String ENTITY_JOBCLASS = "hbjm_jobclasshr";
    private static final String ENTITY_JOBGRADE = "hbjm_jobgradehr";
    private static final String ENTITY_JOBCLASSSCM = "hbjm_jobclassscm";

    /**
     * Reads the class scheme rows with their level and grade bounds, used in both directions.
     */
    private SWCDataServiceHelper jobClassScmServiceHelper = new SWCDataServiceHelper(ENTITY_JOBCLASSSCM);
    /**
     * Used only by the inverse direction, when the job grade node's cache cannot supply the
     * selected grades.
     */
    private SWCDataServiceHelper jobGradeServiceHelper = new SWCDataServiceHelper(ENTITY_JOBGRADE);
    /**
     * Maps a job class id to its scheme rows by row id. Only the forward direction's completeness
     * set, loadedJobClassIds, trusts this map.
     */
    private Map<Long, Map<Long, DynamicObject>> jobClassIdToClassScmObjMap = Maps.newHashMap();
    /**
     * Keyed by the scheme of each row's high grade, the same field the inverse query filters on.
     */
    private Map<Long, Map<Long, DynamicObject>> gradeScmIdToClassScmObjMap = Maps.newHashMap();
    /**
     * Job class ids whose scheme rows were all fetched by getConstraintFilter.
     */
    private Set<Long> loadedJobClassIds = Sets.newHashSet();
    /**
     * Grade scheme ids whose class scheme rows were all fetched by getInverseConstraintFilter.
     */
    private Set<Long> loadedGradeScmIds = Sets.newHashSet();

    /**
     * Rows are also handed to the graph cache manager. putIfAbsent keeps the first copy of a row
     * that is loaded twice.
     */
    private void cacheClassScmObj(DynamicObject[] classScmObj) {
        getGraphCacheManager().cacheClassScmObj(classScmObj);
        for (DynamicObject obj : classScmObj) {
            Map<Long, DynamicObject> map1 = gradeScmIdToClassScmObjMap
                    .computeIfAbsent(obj.getLong("highjobgrade.jobgradescm.id"), k -> Maps.newHashMap());
            map1.putIfAbsent(obj.getLong("id"), obj);
            Map<Long, DynamicObject> map2 = jobClassIdToClassScmObjMap
                    .computeIfAbsent(obj.getLong("jobclass.id"), k -> Maps.newHashMap());
            map2.putIfAbsent(obj.getLong("id"), obj);
        }
    }

    /**
     * Returns null for a null list or for any job class not yet fully loaded, so the caller
     * queries the whole list.
     */
    private DynamicObject[] getClassScmObjByJobClassIdFromCache(Collection<Long> jobClassIds) {
        if (jobClassIds == null) {
            return null;
        }
        if (loadedJobClassIds.containsAll(jobClassIds)) {
            List<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(jobClassIds.size());
            for (Long aLong : jobClassIds) {
                Map<Long, DynamicObject> map = jobClassIdToClassScmObjMap.get(aLong);
                if (MapUtils.isNotEmpty(map)) {
                    resultList.addAll(map.values());
                }
            }
            return resultList.toArray(new DynamicObject[0]);
        }

        return null;
    }

    private DynamicObject[] getClassScmObjByGradeScmIdFromCache(Collection<Long> gradeScmIds) {
        if (gradeScmIds == null) {
            return null;
        }
        // All-or-nothing like the other lookups: every grade scheme id must already be fully loaded,
        // or null is returned and the full query runs.
        if (loadedGradeScmIds.containsAll(gradeScmIds)) {
            List<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(gradeScmIds.size());
            for (Long aLong : gradeScmIds) {
                Map<Long, DynamicObject> map = gradeScmIdToClassScmObjMap.get(aLong);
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
        GraphNode sourceNode = edge.getSourceNode();
        QFilter resultQFilter = null;
        // Only a job class source node is handled; other entities throw, with the edge name in the
        // message.
        if (ENTITY_JOBCLASS.equals(sourceNode.getEntityNumber())) {
            List<Long> jobClassIds = sourceNode.getDataSet();
            DynamicObject[] jobClassScmObjs = this.getClassScmObjByJobClassIdFromCache(jobClassIds);
            if (jobClassScmObjs == null) {
                jobClassScmObjs = jobClassScmServiceHelper.query(
                        "id,jobscm,jobclass,highjoblevel,lowjoblevel,highjobgrade,lowjobgrade",
                        new QFilter[] {new QFilter("jobclass", "in", jobClassIds)});
                // 放入缓存
                this.cacheClassScmObj(jobClassScmObjs);
                // Loaded ids are marked only after the rows are indexed, so a cache hit always
                // finds them.
                if (jobClassIds != null) {
                    loadedJobClassIds.addAll(jobClassIds);
                }
            }
            // Holds, per grade scheme id, the pair of minimum low sequence and maximum high
            // sequence over all selected classes' rows.
            HashMap<Long, Pair<Integer, Integer>> gradeScmMinMaxSeq = Maps.newHashMapWithExpectedSize(jobClassScmObjs.length);
            for (DynamicObject jobClassScm : jobClassScmObjs) {
                // Rows without a low grade are skipped and add no range.
                if (jobClassScm.getDynamicObject("lowjobgrade") != null) {
                    int lowSeq = jobClassScm.getInt("lowjobgrade.jobgradeseq");
                    // The row is grouped under the scheme of its low grade.
                    Long jobGradeScm = jobClassScm.getLong("lowjobgrade.jobgradescm.id");
                    int highSeq = jobClassScm.getInt("highjobgrade.jobgradeseq");
                    Pair<Integer, Integer> seqPair = gradeScmMinMaxSeq.get(jobGradeScm);
                    // The first row of a scheme seeds the pair. Later rows widen it in place,
                    // because Pair is mutable and stays in the map. For example, ranges (3,5) and
                    // (2,4) in one scheme give (2,5).
                    if (seqPair == null) {
                        gradeScmMinMaxSeq.put(jobGradeScm, Pair.create(lowSeq, highSeq));
                    } else {
                        seqPair.setKey(lowSeq < seqPair.getKey() ? lowSeq : seqPair.getKey());
                        seqPair.setValue(highSeq > seqPair.getValue() ? highSeq : seqPair.getValue());
                    }
                }
            }
            // The true argument and the shape of the filter are decided inside
            // ContrastConstraintHelper. This method supplies only the per-scheme sequence bounds.
            resultQFilter = ContrastConstraintHelper.createQFilterByScmSeqForGradeLevel(gradeScmMinMaxSeq, true);
            // The empty check comes after building the filter, so the helper's result is discarded
            // when no row had a low grade.
            if (gradeScmMinMaxSeq.isEmpty()) {
                // 如果为空，返回NOT过滤条件
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
            return resultQFilter;
        } else {
            throw new KDBizException(
                    String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
    }

    @Override
    public QFilter getInverseConstraintFilter(GraphEdge edge) {
        GraphNode jobGradeNode = edge.getTargetNode();
        QFilter resultQFilter = null;
        if (ENTITY_JOBGRADE.equals(jobGradeNode.getEntityNumber())) {
            List<Long> jobGradeIdSet = jobGradeNode.getDataSet();
            // The grade rows come from the node's own entity cache. On a miss they are queried and
            // put back into that cache, not into this handler's maps.
            DynamicObject[] jobGradeObjs = jobGradeNode.getEntityDataObjsFromCache(jobGradeIdSet);
            if (jobGradeObjs == null) {
                jobGradeObjs = jobGradeServiceHelper.query("id,jobgradeseq,jobgradescm",
                        new QFilter[] {new QFilter("id", "in", jobGradeIdSet)});
                jobGradeNode.cacheEntityDataObj(jobGradeObjs);
            }
            // Collects, per grade scheme, the smallest and largest sequence among the selected
            // grades. For example, grades with sequences 4 and 7 in one scheme give (4,7).
            HashMap<Long, Pair<Integer, Integer>> gradeScmMinMaxSeq = Maps.newHashMapWithExpectedSize(16);
            for (DynamicObject jobGradeObj : jobGradeObjs) {
                long scmId = jobGradeObj.getLong("jobgradescm.id");
                // A missing sequence is read through getInt.
                Integer jobGradeSeq = jobGradeObj.getInt("jobgradeseq");
                Pair<Integer, Integer> seqPair = gradeScmMinMaxSeq.get(scmId);
                if (seqPair == null) {
                    gradeScmMinMaxSeq.put(scmId, Pair.create(jobGradeSeq, jobGradeSeq));
                } else {
                    seqPair.setKey(jobGradeSeq < seqPair.getKey() ? jobGradeSeq : seqPair.getKey());
                    seqPair.setValue(jobGradeSeq > seqPair.getValue() ? jobGradeSeq : seqPair.getValue());
                }
            }
            // 查出职级方案在gradeScmMinMaxSeq中的所有职位类方案
            DynamicObject[] jobClassScmObjs = this.getClassScmObjByGradeScmIdFromCache(gradeScmMinMaxSeq.keySet());
            // The lookup is keyed by grade scheme, so class rows are fetched for every scheme
            // touched by the selection, not per grade.
            if (jobClassScmObjs == null) {
                jobClassScmObjs = jobClassScmServiceHelper.query(
                        "id,jobscm,jobclass,highjoblevel,lowjoblevel,highjobgrade,lowjobgrade",
                        new QFilter[] {new QFilter("highjobgrade.jobgradescm", "in", gradeScmMinMaxSeq.keySet())});
                // 放入缓存
                this.cacheClassScmObj(jobClassScmObjs);
                // keySet is never null, so no guard is needed before recording the loaded schemes.
                loadedGradeScmIds.addAll(gradeScmMinMaxSeq.keySet());
            }
            Set<Long> jobClassIds = Sets.newHashSetWithExpectedSize(jobClassScmObjs.length);
            for (DynamicObject jobClassScm : jobClassScmObjs) {
                // Each class row is checked against the span of the scheme its low grade belongs
                // to.
                int lowSeq = jobClassScm.getInt("lowjobgrade.jobgradeseq");
                Long jobGradeScm = jobClassScm.getLong("lowjobgrade.jobgradescm.id");
                int highSeq = jobClassScm.getInt("highjobgrade.jobgradeseq");
                Pair<Integer, Integer> gradeRange = gradeScmMinMaxSeq.get(jobGradeScm);
                // Rows whose low-grade scheme has no selected grades are ignored.
                if (gradeRange != null) {
                    // 职位类方案的职级范围覆盖gradeRange就符合要求
                    if (lowSeq <= gradeRange.getKey() && highSeq >= gradeRange.getValue()) {
                        // A class qualifies only if its range covers the whole selected span. For
                        // a span of (4,7), a class with (3,8) is kept, while one with (5,9) is
                        // dropped because 5 > 4.
                        Long jobClassId = jobClassScm.getLong("jobclass.id");
                        jobClassIds.add(jobClassId);
                    }
                }
            }
            // A class with several covering rows is added once, because this is a set.
            resultQFilter = new QFilter("id", "in", jobClassIds);
            // If no grades were selected or no class covers the span, the NOT filter is returned.
            if (jobClassIds.isEmpty()) {
                // 如果为空，返回NOT过滤条件
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
            return resultQFilter;
        } else {
            throw new KDBizException(
                    String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
    }
}
