/*
 * Builds the query filters for the edge that links job systems to job sequences through the link
 * entity hbjm_jobseqscm, whose rows pair one job system with one sequence. The forward filter
 * turns the job-system ids on the source node into the linked sequence ids; the inverse turns the
 * sequence ids on the target node into the linked job-system ids. Link rows fetched in either
 * direction are indexed under both their sequence and their job system, and are also handed to the
 * graph cache manager. Each direction records which of its own ids were fully queried. The cache
 * answers a lookup only when every requested id is in that set, so a partial hit cannot drop
 * links.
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
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.salarystandard.constraint.graph.AbstractGraphHandler;
import kd.swc.hcdm.business.salarystandard.constraint.graph.ComplexConstraintHandler;
import kd.swc.hcdm.business.salarystandard.constraint.graph.ConstraintGraphCalculator;
import kd.swc.hcdm.business.salarystandard.constraint.graph.GraphEdge;
import kd.swc.hcdm.business.salarystandard.constraint.graph.GraphNode;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.MapUtils;

/**
 * 职位体系-》职位序列
 */
public class JobScmToJobSeqHandler extends AbstractGraphHandler implements ComplexConstraintHandler {

    private static final String ENTITY_JOBSCM = "hbjm_jobscmhr";
    private static final String ENTITY_JOBSEQ = "hbjm_jobseqhr";
    private static final String ENTITY_JOBSEQSCM = "hbjm_jobseqscm";

    /**
     * Only the link entity is queried; the sequence and job-system records themselves are never
     * loaded.
     */
    private SWCDataServiceHelper jobSeqScmServiceHelper = new SWCDataServiceHelper(ENTITY_JOBSEQSCM);
    // 按职位序列 id 与职位体系 id 分别缓存两者的关联对象
    private Map<Long, Map<Long, DynamicObject>> jobSeqIdToSeqScmObjMap = Maps.newHashMap();
    private Map<Long, Map<Long, DynamicObject>> jobScmIdToSeqScmObjMap = Maps.newHashMap();
    // 已按各自一侧完整查询过关联对象的 id
    private Set<Long> fullyQueriedJobSeqIds = new HashSet<>();
    private Set<Long> fullyQueriedJobScmIds = new HashSet<>();

    /**
     * Each row is stored under its sequence id and under its job-system id, keyed by the row's own
     * id; putIfAbsent keeps the first object seen, so re-querying the same links does not
     * duplicate them in later lookups.
     */
    private void cacheSeqScmObj(DynamicObject[] seqScmObj) {
        getGraphCacheManager().cacheSeqScmObj(seqScmObj);

        for (DynamicObject obj : seqScmObj) {
            Map<Long, DynamicObject> map1 = jobSeqIdToSeqScmObjMap.computeIfAbsent(obj.getLong("jobseq.id"), k -> Maps.newHashMap());
            map1.putIfAbsent(obj.getLong("id"), obj);

            Map<Long, DynamicObject> map2 = jobScmIdToSeqScmObjMap.computeIfAbsent(obj.getLong("jobscm.id"), k -> Maps.newHashMap());
            map2.putIfAbsent(obj.getLong("id"), obj);
        }
    }

    /**
     * Returns null, meaning the cache cannot answer, unless every requested sequence id has been
     * fully queried by sequence; a partial hit would silently drop links, so it forces a full query instead.
     */
    private DynamicObject[] getSeqScmObjByJobSeqIdFromCache(Collection<Long> jobSeqIds) {
        if (jobSeqIds == null) {
            return null;
        }
        // A fully queried id without links is still a hit and contributes nothing, which is the
        // correct result for an id with no links.
        if (fullyQueriedJobSeqIds.containsAll(jobSeqIds)) {
            ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(jobSeqIds.size());
            for (Long aLong : jobSeqIds) {
                Map<Long, DynamicObject> map = jobSeqIdToSeqScmObjMap.get(aLong);
                if (MapUtils.isNotEmpty(map)) {
                    resultList.addAll(map.values());
                }
            }
            return resultList.toArray(new DynamicObject[0]);
        }
        return null;
    }

    /**
     * Mirror of the sequence-side lookup for job-system ids, completeness checked against
     * fullyQueriedJobScmIds.
     */
    private DynamicObject[] getSeqScmObjByJobScmIdFromCache(Collection<Long> jobScmIds) {
        if (jobScmIds == null) {
            return null;
        }
        // An empty id list passes containsAll and returns an empty array, which the caller turns
        // into the NOT filter without any query.
        if (fullyQueriedJobScmIds.containsAll(jobScmIds)) {
            ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(jobScmIds.size());
            for (Long aLong : jobScmIds) {
                Map<Long, DynamicObject> map = jobScmIdToSeqScmObjMap.get(aLong);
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
        if (ENTITY_JOBSCM.equals(sourceNode.getEntityNumber())) {
            // 直接获取节点上的数据类型为 hbjm_jobscmhr
            List<Long> jobScmIds = sourceNode.getDataSet();
            // 获取职位体系与职位序列的关联对象
            DynamicObject[] jobSeqScmObjs = this.getSeqScmObjByJobScmIdFromCache(jobScmIds);
            if (jobSeqScmObjs == null) {
                // On a miss the link rows are queried by job system, so the result holds every
                // link of the requested job systems.
                jobSeqScmObjs = jobSeqScmServiceHelper.query("id,jobscm,jobseq", new QFilter[]{new QFilter("jobscm", QCP.in, jobScmIds)});
                // Queried ids are marked complete, including those with no link rows.
                cacheSeqScmObj(jobSeqScmObjs);
                if (jobScmIds != null) {
                    // Only job-system ids are marked complete here. Rows cached from a
                    // sequence-side query cover just the requested sequences, so they cannot prove
                    // a job system's links are all present.
                    fullyQueriedJobScmIds.addAll(jobScmIds);
                }
            }
            // 查询关联岗位序列
            Set<Long> jobSeqIds = Arrays.stream(jobSeqScmObjs).map(object -> object.getLong("jobseq.id")).collect(Collectors.toSet());
            // 创建新 QFilter
            resultQFilter = new QFilter("id", QCP.in, (jobSeqIds));
            // Example: job systems 1 and 2 with no link rows give an empty set, so the NOT filter
            // is returned.
            if (jobSeqIds.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
            return resultQFilter;
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
    }

    @Override
    public QFilter getInverseConstraintFilter(GraphEdge edge) {
        GraphNode targetNode = edge.getTargetNode();
        QFilter resultQFilter = null;
        if (ENTITY_JOBSEQ.equals(targetNode.getEntityNumber())) {
            List<Long> jobSeqIdSet = targetNode.getDataSet();
            DynamicObject[] jobSeqScmObjs = this.getSeqScmObjByJobSeqIdFromCache(jobSeqIdSet);
            if (jobSeqScmObjs == null) {
                // Queries by sequence on a miss, indexes the rows and then marks these sequence
                // ids complete, mirroring the forward filter.
                jobSeqScmObjs = jobSeqScmServiceHelper.query("id,jobseq,jobscm", new QFilter[]{new QFilter("jobseq", QCP.in, jobSeqIdSet)});
                this.cacheSeqScmObj(jobSeqScmObjs);
                if (jobSeqIdSet != null) {
                    fullyQueriedJobSeqIds.addAll(jobSeqIdSet);
                }
            }
            // A job system linked to several of the sequences appears once, since the ids are
            // gathered into a set.
            Set<Long> scmIds = Arrays.stream(jobSeqScmObjs).map(object -> object.getLong("jobscm.id")).collect(Collectors.toSet());
            // 创建新 QFilter
            resultQFilter = new QFilter("id", QCP.in, scmIds);
            if (scmIds.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
            return resultQFilter;
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
    }
}
