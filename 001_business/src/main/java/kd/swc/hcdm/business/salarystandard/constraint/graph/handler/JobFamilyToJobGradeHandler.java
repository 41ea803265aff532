/*
 * Translates a constraint graph edge between job families and job grades in both directions,
 * matching only by grade scheme, with no sequence ranges. The forward filter collects the grade
 * scheme ids of the source families' family scheme rows and restricts job grades to those schemes.
 * The inverse filter collects the grade schemes of the selected grades and keeps every family with
 * a family scheme row in any of them. Fetched rows are indexed by family id and grade scheme id,
 * and the queried keys are remembered so later calls on the same instance can reuse them. An empty
 * id set becomes ConstraintGraphCalculator.getNOTFilter().
 */
package kd.swc.hcdm.business.salarystandard.constraint.graph.handler;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.salarystandard.constraint.graph.AbstractGraphHandler;
import kd.swc.hcdm.business.salarystandard.constraint.graph.ComplexConstraintHandler;
import kd.swc.hcdm.business.salarystandard.constraint.graph.ConstraintGraphCalculator;
import kd.swc.hcdm.business.salarystandard.constraint.graph.GraphEdge;
import kd.swc.hcdm.business.salarystandard.constraint.graph.GraphNode;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.MapUtils;

public class JobFamilyToJobGradeHandler extends AbstractGraphHandler implements ComplexConstraintHandler {
    private static final String ENTITY_JOBFAMILY = "hbjm_jobfamilyhr";

    private static final String ENTITY_JOBGRADE = "hbjm_jobgradehr";

    private static final String ENTITY_JOBFAMILYSCM = "hbjm_jobfamilyscm";

    private SWCDataServiceHelper jobFamilyScmServiceHelper = new SWCDataServiceHelper(ENTITY_JOBFAMILYSCM);
    private SWCDataServiceHelper jobGradeServiceHelper = new SWCDataServiceHelper(ENTITY_JOBGRADE);

    /**
     * Family scheme rows grouped by job family id, then row id. It is filled by both directions so
     * each can serve the other.
     */
    private Map<Long/* job family id */, Map<Long, DynamicObject>> jobFamilyIdToFamilyScmObjMap = Maps.newHashMap();

    /**
     * Family scheme rows grouped by grade scheme id, then row id.
     */
    private Map<Long/* job grade scm id */, Map<Long, DynamicObject>> gradeScmIdToFamilyScmObjMap = Maps.newHashMap();

    /**
     * Ids already queried. A queried id with no rows counts as cached and yields an empty result
     * rather than a new query.
     */
    private Set<Long> queriedJobFamilyIds = Sets.newHashSet();

    private Set<Long> queriedGradeScmIds = Sets.newHashSet();

    /**
     * Also registers the rows with the graph cache manager. putIfAbsent keeps one row per id per
     * map when the same row arrives from both directions.
     */
    private void cacheFamilyScmObj(DynamicObject[] familyScmObj) {
        getGraphCacheManager().cacheFamilyScmObj(familyScmObj);
        for (DynamicObject obj : familyScmObj) {
            Map<Long, DynamicObject> map1 = gradeScmIdToFamilyScmObjMap.computeIfAbsent(
                obj.getLong("jobgradescm.id"), k -> Maps.newHashMap());
            map1.putIfAbsent(obj.getLong("id"), obj);
            Map<Long, DynamicObject> map2 = jobFamilyIdToFamilyScmObjMap.computeIfAbsent(obj.getLong("jobfamily.id"),
                k -> Maps.newHashMap());
            map2.putIfAbsent(obj.getLong("id"), obj);
        }

    }

    /**
     * Returns null if any requested id is unqueried, so the caller re-queries all of them. An
     * empty collection returns an empty array.
     */
    private DynamicObject[] getFamilyScmObjByJobFamilyIdFromCache(Collection<Long> jobFamilyIds) {
        if (jobFamilyIds == null) {
            return null;
        }
        if (queriedJobFamilyIds.containsAll(jobFamilyIds)) {
            ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(jobFamilyIds.size());
            for (Long aLong : jobFamilyIds) {
                Map<Long, DynamicObject> map = jobFamilyIdToFamilyScmObjMap.get(aLong);
                if (MapUtils.isNotEmpty(map)) {
                    resultList.addAll(map.values());
                }
            }
            return resultList.toArray(new DynamicObject[0]);
        }
        return null;
    }

    private DynamicObject[] getFamilyScmObjByGradeScmIdFromCache(Collection<Long> gradeScmIds) {
        if (gradeScmIds == null) {
            return null;
        }
        if (queriedGradeScmIds.containsAll(gradeScmIds)) {
            ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(gradeScmIds.size());
            for (Long aLong : gradeScmIds) {
                Map<Long, DynamicObject> map = gradeScmIdToFamilyScmObjMap.get(aLong);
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
        if (ENTITY_JOBFAMILY.equals(sourceNode.getEntityNumber())) {
            List<Long> jobFamilyIds = sourceNode.getDataSet();
            // first try from cache
            DynamicObject[] jobFamilyScmObjs = getFamilyScmObjByJobFamilyIdFromCache(jobFamilyIds);
            // A null result means at least one family was never queried. The query below then
            // fetches all requested families.
            if (jobFamilyScmObjs == null) {
                jobFamilyScmObjs = jobFamilyScmServiceHelper.query("id,jobscm,jobfamily,jobgradescm,joblevelscm",
                    new QFilter[] {new QFilter("jobfamily", "in", jobFamilyIds)});
                cacheFamilyScmObj(jobFamilyScmObjs);
                if (jobFamilyIds != null) {
                    queriedJobFamilyIds.addAll(jobFamilyIds);
                }
            }
            // Duplicates collapse. For example, families whose rows reference grade schemes 4, 4
            // and 5 give {4, 5}.
            Set<Long> gradeScmIds = Arrays.stream(jobFamilyScmObjs).map(obj -> obj.getLong("jobgradescm.id"))
                .collect(Collectors.toSet());
            // Restricts job grades by their grade scheme, so every grade in a matched scheme
            // passes.
            resultQFilter = new QFilter("jobgradescm", "in", gradeScmIds);
            if (gradeScmIds.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
        } else {
            // Only a job family source node is supported; any other entity on the source side
            // means the edge is configured wrongly.
            throw new KDBizException(
                String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]",
                    edge.getName()));
        }
        return resultQFilter;
    }

    @Override
    public QFilter getInverseConstraintFilter(GraphEdge edge) {
        GraphNode jobGradeNode = edge.getTargetNode();
        QFilter resultQFilter = null;
        if (ENTITY_JOBGRADE.equals(jobGradeNode.getEntityNumber())) {
            List<Long> jobGradeIdSet = jobGradeNode.getDataSet();
            DynamicObject[] jobGradeObjs = jobGradeNode.getEntityDataObjsFromCache(jobGradeIdSet);
            if (jobGradeObjs == null) {
                jobGradeObjs = jobGradeServiceHelper.query("id,jobgradeseq,jobgradescm",
                    new QFilter[] {new QFilter("id", "in", jobGradeIdSet)});
                jobGradeNode.cacheEntityDataObj(jobGradeObjs);
            }
            Set<Long> jobGradeScmIds =
                Arrays.stream(jobGradeObjs).map(o -> o.getLong("jobgradescm.id")).collect(Collectors.toSet());
            // first try from cache
            DynamicObject[] jobFamilyScmObjs = getFamilyScmObjByGradeScmIdFromCache(jobGradeScmIds);
            // Cache key is the set of grade scheme ids, marked as queried only after the returned
            // rows are cached.
            if (jobFamilyScmObjs == null) {
                jobFamilyScmObjs = jobFamilyScmServiceHelper.query("id,jobscm,jobfamily,jobgradescm,joblevelscm",
                    new QFilter[] {new QFilter("jobgradescm.id", "in", jobGradeScmIds)});
                cacheFamilyScmObj(jobFamilyScmObjs);
                queriedGradeScmIds.addAll(jobGradeScmIds);
            }
            // A family qualifies if it has a row in at least one selected grade's scheme. It need
            // not cover all of them.
            Set<Long> jobFamilyIds = Arrays.stream(jobFamilyScmObjs).map(obj -> obj.getLong("jobfamily.id"))
                .collect(Collectors.toSet());
            resultQFilter = new QFilter("id", "in", jobFamilyIds);
            if (jobFamilyIds.isEmpty()) {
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
