/*
 * Converts between job scm ids and job class ids for one constraint edge, using rows of the job
 * class scm entity as the link. getConstraintFilter reads the source node's job scm ids and
 * returns a filter on job class ids. getInverseConstraintFilter reads the target node's job class
 * ids and returns a filter on job scm ids. Fetched rows go to the shared graph cache manager and
 * into two local indexes. Each local lookup hits only if every requested id was queried earlier on
 * that same key.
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

public class JobScmToJobClassHandler extends AbstractGraphHandler implements ComplexConstraintHandler {
    private static final String ENTITY_JOBSCM = "hbjm_jobscmhr";
    private static final String ENTITY_JOBCLASS = "hbjm_jobclasshr";
    private static final String ENTITY_JOBCLASSSCM = "hbjm_jobclassscm";
    /**
     * Every query in this class goes to the job class scm entity through this one helper.
     */
    private final SWCDataServiceHelper jobClassScmServiceHelper = new SWCDataServiceHelper(ENTITY_JOBCLASSSCM);
    /**
     * The outer key is a job class id and the inner key is the class scm row id, so a row seen
     * twice is stored once per job class.
     */
    private Map<Long, Map<Long, DynamicObject>> jobClassIdToClassScmObjMap = Maps.newHashMap();
    private Map<Long, Map<Long, DynamicObject>> jobScmIdToClassScmObjMap = Maps.newHashMap();
    /**
     * Holds ids already queried by job class id or by job scm id. An id stays here even if its
     * query returned no rows, so it is not queried again.
     */
    private final Set<Long> loadedJobClassIds = new HashSet<>();
    private final Set<Long> loadedJobScmIds = new HashSet<>();

    /*
     *   caches class scm objects by job class id and by job scm id
     */
    private void cacheClassScmObj(DynamicObject[] classScmObj) {
        // Rows go to the cache manager from AbstractGraphHandler first, then are indexed locally
        // under both keys.
        super.getGraphCacheManager().cacheClassScmObj(classScmObj);
        for (DynamicObject obj : classScmObj) {
            Map<Long, DynamicObject> map1 = jobClassIdToClassScmObjMap.computeIfAbsent(obj.getLong("jobclass.id"), aLong -> Maps.newHashMap());
            // putIfAbsent keeps the first object seen for a row id, so a re-fetched row does not
            // replace the cached one.
            map1.putIfAbsent(obj.getLong("id"), obj);
            Map<Long, DynamicObject> map2 = jobScmIdToClassScmObjMap.computeIfAbsent(obj.getLong("jobscm.id"), o -> Maps.newHashMap());
            map2.putIfAbsent(obj.getLong("id"), obj);
        }
    }

    private DynamicObject[] getClassScmObjByJobClassIdFromCache(Collection<Long> jobClassIds) {
        if(jobClassIds == null) {
            return null;
        }
        // A cache hit needs every requested job class id to have been queried by job class id
        // before. Otherwise the method returns null, and the caller re-queries the full id list.
        if (loadedJobClassIds.containsAll(jobClassIds)) {
            ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(jobClassIds.size());
            for(Long aLong : jobClassIds){
                Map<Long, DynamicObject> map = jobClassIdToClassScmObjMap.get(aLong);
                // A queried id that matched no rows has no map entry and adds nothing to the
                // result.
                if(MapUtils.isNotEmpty(map)) {
                    resultList.addAll(map.values());
                }
            }
            return resultList.toArray(new DynamicObject[0]);
        }
        return null;
    }

    private DynamicObject[] getClassScmObjByJobScmIdFromCache(Collection<Long> jobScmIds) {
        if(jobScmIds == null) {
            return null;
        }
        // This uses the same all-or-nothing rule, keyed by job scm id. With ids 1 and 2 loaded, a
        // request for 2 and 3 gives null, and an empty request gives an empty array.
        if (loadedJobScmIds.containsAll(jobScmIds)) {
            ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(jobScmIds.size());
            for(Long aLong : jobScmIds){
                Map<Long, DynamicObject> map = jobScmIdToClassScmObjMap.get(aLong);
                if(MapUtils.isNotEmpty(map)) {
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
        // Only a job scm source node is accepted; any other entity falls through to the exception
        // below, which names the edge.
        if (ENTITY_JOBSCM.equals(sourceNode.getEntityNumber())) {
            List<Long> jobScmIds = sourceNode.getDataSet();
            //convert jobScmIds to jobClassScmObjs (jobClassScmObj <=> jobScmIds)
            DynamicObject[] jobClassScmObjs = getClassScmObjByJobScmIdFromCache(jobScmIds);
            if(jobClassScmObjs == null) {
                jobClassScmObjs = jobClassScmServiceHelper.query("id,jobscm,jobclass,highjoblevel,lowjoblevel,highjobgrade,lowjobgrade", new QFilter[]{new QFilter("jobscm", "in", jobScmIds)});
                this.cacheClassScmObj(jobClassScmObjs);
                // When jobScmIds is null there is nothing to record as loaded, so a later call
                // with null queries again.
                if (jobScmIds != null) {
                    loadedJobScmIds.addAll(jobScmIds);
                }
            }
            //get jobClassIds
            Set<Long> jobClassIds = Arrays.stream(jobClassScmObjs)
                    .map(object -> object.getLong("jobclass.id"))
                    .collect(Collectors.toSet());

            //build 'in' filter by jobClass
            resultQFilter = new QFilter("id", "in", jobClassIds);
            // An empty result swaps the 'in' filter for the calculator's NOT filter instead of
            // passing an empty value set.
            if (jobClassIds.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
        return resultQFilter;
    }

    @Override
    public QFilter getInverseConstraintFilter(GraphEdge edge) {
        GraphNode targetNode = edge.getTargetNode();
        QFilter resultQFilter = null;
        // The inverse direction reads the target node, which must be the job class entity.
        if (ENTITY_JOBCLASS.equals(targetNode.getEntityNumber())) {
            List<Long> jobClassIdSet = targetNode.getDataSet();
            //lv.1--get jobClassScmObj by jobClassIdSet
            DynamicObject[] jobClassScmObjs = getClassScmObjByJobClassIdFromCache(jobClassIdSet);
            if(jobClassScmObjs == null) {
                // This fills the same cache as the forward direction, but a later forward call only
                // hits for job scm ids that were queried by job scm id.
                jobClassScmObjs = jobClassScmServiceHelper.query("id,jobscm,jobclass,highjoblevel,lowjoblevel,highjobgrade,lowjobgrade", new QFilter[]{new QFilter("jobclass", "in", jobClassIdSet)});
                this.cacheClassScmObj(jobClassScmObjs);
                if (jobClassIdSet != null) {
                    loadedJobClassIds.addAll(jobClassIdSet);
                }
            }
            // The job scm ids collected here become an id filter on the job scm side. For example,
            // rows linking job class 5 to job scm 10 and 11 give id in (10, 11).
            Set<Long> scmIds = Arrays.stream(jobClassScmObjs)
                    .map(object -> object.getLong("jobscm.id"))
                    .collect(Collectors.toSet());

            //lv.2 --  jobScmIdSet
            resultQFilter = new QFilter("id", "in", scmIds);
            if (scmIds.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
        return resultQFilter;
    }
}
