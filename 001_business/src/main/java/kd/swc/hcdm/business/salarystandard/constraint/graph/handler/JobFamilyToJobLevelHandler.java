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

/**
 * Handles the constraint edge between job family and job level. Job family ids are mapped to job
 * level scm ids through family scm rows, and back again. Both lookup maps live as long as this
 * handler instance, so ids whose family scm rows were queried once are served by later calls.
 */
public class JobFamilyToJobLevelHandler extends AbstractGraphHandler implements ComplexConstraintHandler {
    private static final String ENTITY_JOBFAMILY = "hbjm_jobfamilyhr";
    private static final String ENTITY_JOBLEVEL = "hbjm_joblevelhr";
    private static final String ENTITY_JOBFAMILYSCM = "hbjm_jobfamilyscm";
    private SWCDataServiceHelper jobFamilyScmServiceHelper = new SWCDataServiceHelper(ENTITY_JOBFAMILYSCM);
    private SWCDataServiceHelper jobLevelServiceHelper = new SWCDataServiceHelper(ENTITY_JOBLEVEL);
    /**
     * Key is job family id; the inner map goes from family scm row id to the row. Inner maps keyed
     * by row id let the same row arrive from both query paths without being stored twice.
     */
    private Map<Long, Map<Long, DynamicObject>> jobFamilyIdToFamilyScmObjMap = Maps.newHashMap();
    /**
     * Key is job level scm id; the inner map holds family scm rows in the same way as the map
     * above.
     */
    private Map<Long, Map<Long, DynamicObject>> levelScmIdToFamilyScmObjMap = Maps.newHashMap();
    /**
     * Ids whose family scm rows were all loaded by a query filtered on that id.
     */
    private Set<Long> queriedJobFamilyIds = new HashSet<>();
    private Set<Long> queriedLevelScmIds = new HashSet<>();

    /*
     *   caches family scm objects by job level scm id and by job family id
     */
    private void cacheFamilyScmObj(DynamicObject[] familyScmObj) {
        // Rows are also passed to the shared graph cache before being indexed locally. Only the
        // first copy of a row id is kept (putIfAbsent), so a later query never replaces an object
        // already handed out.
        super.getGraphCacheManager().cacheFamilyScmObj(familyScmObj);
        for (DynamicObject obj : familyScmObj) {
            Map<Long, DynamicObject> map1 = levelScmIdToFamilyScmObjMap.computeIfAbsent(obj.getLong("joblevelscm.id"), o -> Maps.newHashMap());
            map1.putIfAbsent(obj.getLong("id"), obj);
            Map<Long, DynamicObject> map2 = jobFamilyIdToFamilyScmObjMap.computeIfAbsent(obj.getLong("jobfamily.id"), o -> Maps.newHashMap());
            map2.putIfAbsent(obj.getLong("id"), obj);
        }
    }

    private DynamicObject[] getFamilyScmObjByLevelScmIdFromCache(Collection<Long> levelScmIds) {
        if(levelScmIds == null) {
            return null;
        }
        // This is a hit only when every requested id was already queried. A single unseen id returns
        // null so the caller queries the whole set again. An empty collection always counts as a
        // hit and gives an empty array.
        if (queriedLevelScmIds.containsAll(levelScmIds)) {
            ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(levelScmIds.size());
            for(Long aLong : levelScmIds){
                Map<Long, DynamicObject> map = levelScmIdToFamilyScmObjMap.get(aLong);
                if(MapUtils.isNotEmpty(map)) {
                    resultList.addAll(map.values());
                }
            }
            // A key whose inner map is empty adds nothing. The result can be an empty array, which
            // is different from null (not cached).
            return resultList.toArray(new DynamicObject[0]);
        }
        return null;
    }

    private DynamicObject[] getFamilyScmObjByJobFamilyIdFromCache(Collection<Long> JobFamilyIds) {
        if(JobFamilyIds == null) {
            return null;
        }
        // This has the same all-or-nothing rule as the level scm lookup. For example, ids {1,2}
        // with only 1 cached return null, not a partial result.
        if (queriedJobFamilyIds.containsAll(JobFamilyIds)) {
            ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(JobFamilyIds.size());
            for(Long aLong : JobFamilyIds){
                Map<Long, DynamicObject> map = jobFamilyIdToFamilyScmObjMap.get(aLong);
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
        if (ENTITY_JOBFAMILY.equals(sourceNode.getEntityNumber())) {
            List<Long> jobFamilyIds = sourceNode.getDataSet();
            //get jobFamilyScmObjs (jobFamilyScm <=> jobFamilyId)
            DynamicObject[] jobFamilyScmObjs = getFamilyScmObjByJobFamilyIdFromCache(jobFamilyIds);
            if(jobFamilyScmObjs == null) {
                // The query is filtered on the job family reference. The fields selected include
                // jobfamily and joblevelscm, which the cache indexing and the mapping below read
                // as "jobfamily.id" and "joblevelscm.id".
                jobFamilyScmObjs = jobFamilyScmServiceHelper.query("id,jobscm,jobfamily,jobgradescm,joblevelscm", new QFilter[]{new QFilter("jobfamily", "in", jobFamilyIds)});
                this.cacheFamilyScmObj(jobFamilyScmObjs);
                if (jobFamilyIds != null) {
                    queriedJobFamilyIds.addAll(jobFamilyIds);
                }
            }
            //get levelScmIds
            Set<Long> levelScmIds = Arrays.stream(jobFamilyScmObjs)
                    .map(object -> object.getLong("joblevelscm.id"))
                    .collect(Collectors.toSet());

            //build 'in' filter by level scm
            resultQFilter = new QFilter("joblevelscm", "in", levelScmIds);
            // An empty id set is swapped for the calculator's NOT filter, so no job level rows
            // match, instead of an empty "in" filter.
            if (levelScmIds.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
        } else {
            // Only a job family source node is accepted. Any other entity on this edge is treated
            // as a configuration error.
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }


        return resultQFilter;
    }

    @Override
    public QFilter getInverseConstraintFilter(GraphEdge edge) {
        GraphNode jobLevelNode = edge.getTargetNode();
        QFilter resultQFilter = null;
        // The inverse direction walks level, then level scm, then family scm, then family. The
        // node's own entity cache is tried before querying job levels.
        if (ENTITY_JOBLEVEL.equals(jobLevelNode.getEntityNumber())) {
            List<Long> jobLevelIdSet = jobLevelNode.getDataSet();
            //lv.1  convert jobLevel To LevelScmIds
            //level obj
            DynamicObject[] jobLevelObjs  = jobLevelNode.getEntityDataObjsFromCache(jobLevelIdSet);
            if (jobLevelObjs == null) {
                jobLevelObjs = jobLevelServiceHelper.query("id,joblevelseq,joblevelscm", new QFilter[]
                        {new QFilter("id","in",jobLevelIdSet)});
                jobLevelNode.cacheEntityDataObj(jobLevelObjs);
            }
            //jobLevelScm
            Set<Long> jobLevelScmIds = Arrays.stream(jobLevelObjs)
                    .map(object -> object.getLong("joblevelscm.id"))
                    .collect(Collectors.toSet());
            //lv.2  convert levelScm to jobFamilyScmObj
            DynamicObject[] jobFamilyScmObjs = getFamilyScmObjByLevelScmIdFromCache(jobLevelScmIds);
            if (jobFamilyScmObjs == null) {
                jobFamilyScmObjs = jobFamilyScmServiceHelper.query("id,jobscm,jobfamily,jobgradescm,joblevelscm",
                        new QFilter[]{new QFilter("joblevelscm.id", "in", jobLevelScmIds)});
                this.cacheFamilyScmObj(jobFamilyScmObjs);
                queriedLevelScmIds.addAll(jobLevelScmIds);
            }
            //lv.3  convert jobFamilyScmObjs To jobFamilyIds
            Set<Long> jobFamilyIds = Arrays.stream(jobFamilyScmObjs)
                    .map(object -> object.getLong("jobfamily.id"))
                    .collect(Collectors.toSet());

            //lv.4    into filter
            resultQFilter = new QFilter("id", "in", jobFamilyIds);
            // If no family scm row refers to these level scms, the NOT filter makes sure that no
            // job family matches.
            if (jobFamilyIds.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
        return resultQFilter;
    }
}
