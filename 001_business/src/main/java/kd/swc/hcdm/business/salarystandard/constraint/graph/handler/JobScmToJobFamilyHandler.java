/*
 * Links job scm ids and job family ids for one constraint edge through rows of the job family scm
 * entity. getConstraintFilter turns the source node's job scm ids into a filter on job family ids.
 * getInverseConstraintFilter turns the target node's job family ids into a filter on job scm ids.
 * Rows fetched either way go to the shared graph cache manager and are indexed locally by job
 * family id and by job scm id, with a separate loaded-id set per key deciding whether a lookup can
 * skip the query. An empty id set yields the calculator's NOT filter, and a node of any other
 * entity raises a KDBizException.
 */
package kd.swc.hcdm.business.salarystandard.constraint.graph.handler;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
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

public class JobScmToJobFamilyHandler extends AbstractGraphHandler implements ComplexConstraintHandler {
    private static final String ENTITY_JOBSCM = "hbjm_jobscmhr";
    private static final String ENTITY_JOBFAMILY = "hbjm_jobfamilyhr";
    private static final String ENTITY_JOBFAMILYSCM = "hbjm_jobfamilyscm";
    /**
     * Every query here reads the job family scm entity and selects the same five fields, including
     * job grade and job level scm fields that this class does not read.
     */
    private SWCDataServiceHelper jobFamilyScmServiceHelper = new SWCDataServiceHelper(ENTITY_JOBFAMILYSCM);
    /**
     * The outer keys are job family ids and job scm ids, and the inner maps are keyed by family
     * scm row id.
     */
    private Map<Long, Map<Long, DynamicObject>> jobFamilyIdToFamilyScmObjMap = Maps.newHashMap();
    private Map<Long, Map<Long, DynamicObject>> jobScmIdToFamilyScmObjMap = Maps.newHashMap();
    /**
     * These sets, not the maps, decide cache hits. An id that was queried but matched no rows is
     * present here and absent from the maps.
     */
    private final Set<Long> loadedJobFamilyIds = new HashSet<>();
    private final Set<Long> loadedJobScmIds = new HashSet<>();

    @Override
    public QFilter getInverseConstraintFilter(GraphEdge edge) {
        GraphNode targetNode = edge.getTargetNode();
        QFilter resultQFilter = null;
        // Only a job family target node is handled; any other entity falls through to the
        // exception naming the edge.
        if (ENTITY_JOBFAMILY.equals(targetNode.getEntityNumber())) {
            List<Long> jobFamilyIdSet = targetNode.getDataSet();
            //lv.1
            //getFamilyScmObj by jobFamilyIdSet
            DynamicObject[] jobFamilyScmObjs = getFamilyScmObjByJobFamilyIdFromCache(jobFamilyIdSet);
            // Null means the ids were not all queried before by job family id, or the input itself
            // was null; in either case the full list is queried.
            if(jobFamilyScmObjs == null) {
                jobFamilyScmObjs = jobFamilyScmServiceHelper.query("id,jobscm,jobfamily,jobgradescm,joblevelscm",
                        new QFilter[]{new QFilter("jobfamily", "in", jobFamilyIdSet)});
                // Caching here also indexes the rows by job scm id, but a later getConstraintFilter
                // call only hits for job scm ids that were queried by job scm id.
                this.cacheFamilyScmObj(jobFamilyScmObjs);
                if (jobFamilyIdSet != null) {
                    // The ids are marked as loaded after caching, so ids with no matching rows
                    // will not be queried again.
                    loadedJobFamilyIds.addAll(jobFamilyIdSet);
                }
            }
            // For example, rows linking family 7 to job scm 20 and 21 give scmIds {20, 21} and the
            // filter id in (20, 21).
            Set<Long> scmIds = Arrays.stream(jobFamilyScmObjs)
                    .map(object -> object.getLong("jobscm.id"))
                    .collect(Collectors.toSet());

            //lv.2
            //JobScmIdSet
            resultQFilter = new QFilter("id", "in", scmIds);
            if (scmIds.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
        return resultQFilter;
    }


    @Override
    public QFilter getConstraintFilter(GraphEdge edge) {
        GraphNode sourceNode = edge.getSourceNode();
        QFilter resultQFilter = null;
        // The forward direction reads the source node, which must be the job scm entity.
        if (ENTITY_JOBSCM.equals(sourceNode.getEntityNumber())) {
            List<Long> jobScmIds = sourceNode.getDataSet();
            //get jobFamilyScmObj by jobScmIds
            DynamicObject[] jobFamilyScmObjs = getFamilyScmObjByJobScmIdFromCache(jobScmIds);
            // This lookup misses if even one job scm id was never passed to an earlier forward
            // query.
            if(jobFamilyScmObjs == null) {
                jobFamilyScmObjs = jobFamilyScmServiceHelper.query("id,jobscm,jobfamily,jobgradescm,joblevelscm",
                        new QFilter[]{new QFilter("jobscm", "in", jobScmIds)});
                this.cacheFamilyScmObj(jobFamilyScmObjs);
                if (jobScmIds != null) {
                    loadedJobScmIds.addAll(jobScmIds);
                }
            }
            Set<Long> jobFamilyIds = Arrays.stream(jobFamilyScmObjs)
                    .map(object -> object.getLong("jobfamily.id"))
                    .collect(Collectors.toSet());

            //jobFamilyIdConstraintFilter
            resultQFilter = new QFilter("id", "in", jobFamilyIds);
            // When no job family is reached, the caller gets the NOT filter instead of an 'in'
            // filter with an empty set.
            if (jobFamilyIds.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }

        return resultQFilter;
    }

    /*
     *   caches family scm objects by job family id and by job scm id
     */
    private void cacheFamilyScmObj(DynamicObject[] familyScmObj) {
        // Rows go to the cache manager from AbstractGraphHandler before the local indexes are
        // filled.
        super.getGraphCacheManager().cacheFamilyScmObj(familyScmObj);
        for (DynamicObject obj : familyScmObj) {
            Map<Long, DynamicObject> map1 = jobFamilyIdToFamilyScmObjMap.computeIfAbsent(obj.getLong("jobfamily.id"), o -> Maps.newHashMap());
            // putIfAbsent keeps the object cached first for a row id, so re-fetched duplicates are
            // dropped.
            map1.putIfAbsent(obj.getLong("id"), obj);
            Map<Long, DynamicObject> map2 = jobScmIdToFamilyScmObjMap.computeIfAbsent(obj.getLong("jobscm.id"), o -> Maps.newHashMap());
            map2.putIfAbsent(obj.getLong("id"), obj);
        }
    }

    private DynamicObject[] getFamilyScmObjByJobFamilyIdFromCache(Collection<Long> jobFamilyIds) {
        if(jobFamilyIds == null) {
            return null;
        }
        // This is an all-or-nothing hit: every id must already have been queried by job family id,
        // or the method returns null. An empty input returns an empty array.
        if (loadedJobFamilyIds.containsAll(jobFamilyIds)) {
            // The capacity is only a size hint; a family with several rows can produce more
            // entries than there are ids.
            ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(jobFamilyIds.size());
            for(Long aLong : jobFamilyIds){
                Map<Long, DynamicObject> map = jobFamilyIdToFamilyScmObjMap.get(aLong);
                if(MapUtils.isNotEmpty(map)) {
                    resultList.addAll(map.values());
                }
            }
            return resultList.toArray(new DynamicObject[0]);
        }
        return null;
    }

    private DynamicObject[] getFamilyScmObjByJobScmIdFromCache(Collection<Long> jobScmIds) {
        if(jobScmIds == null) {
            return null;
        }
        // This is the same all-or-nothing rule, keyed by job scm id. Queried ids without rows add
        // nothing to the result.
        if (loadedJobScmIds.containsAll(jobScmIds)) {
            ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(jobScmIds.size());
            for(Long aLong : jobScmIds){
                Map<Long, DynamicObject> map = jobScmIdToFamilyScmObjMap.get(aLong);
                if(MapUtils.isNotEmpty(map)) {
                    resultList.addAll(map.values());
                }
            }
            return resultList.toArray(new DynamicObject[0]);
        }
        return null;
    }
}
