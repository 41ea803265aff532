/*
 * Builds the query filters for the edge from jobs to job grades, where each job spans a range of
 * grade sequence numbers from its low grade to its high grade. The forward filter folds the jobs
 * on the source node into, for each grade scheme, the lowest low sequence and highest high
 * sequence, and passes that map to ContrastConstraintHelper. The inverse filter reduces the grades
 * on the target node to a per-scheme sequence range. It then keeps the jobs whose own span covers
 * that whole range. Job records are cached on the job node either way, and the inverse direction
 * also keeps a scheme-keyed index plus the set of schemes whose jobs were fully loaded.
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
 * 职位 -》 职等
 *
 */
public class JobToJobGradeHandler implements ComplexConstraintHandler {

    private static final String ENTITY_JOB = "hbjm_jobhr";
    private static final String ENTITY_JOBGRADE = "hbjm_jobgradehr";

    private SWCDataServiceHelper jobServiceHelper = new SWCDataServiceHelper(ENTITY_JOB);
    private SWCDataServiceHelper jobGradeServiceHelper = new SWCDataServiceHelper(ENTITY_JOBGRADE);
    // 按最高职等所属职等方案缓存职位对象
    private Map<Long, Map<Long, DynamicObject>> gradeScmIdToJobObjMap = Maps.newHashMap();
    // 已由反向查询完整加载职位的职等方案id
    private Set<Long> queriedGradeScmIds = Sets.newHashSet();

    /**
     * Indexes every cached job under the scheme of its high grade, then answers only if all
     * requested schemes are in queriedGradeScmIds. Jobs cached by the forward filter are indexed
     * but never make a scheme complete.
     */
    private DynamicObject[] getJobObjByGradeScmIdFromCache(Map<Long, DynamicObject> jobObjCache, Collection<Long> gradeScmIds) {
        // The index is rebuilt from the node cache on every call before lookup, but only schemes
        // whose jobs were all loaded by the inverse query count as a hit.
        for (DynamicObject obj : jobObjCache.values()) {
            Map<Long, DynamicObject> map =
                gradeScmIdToJobObjMap.computeIfAbsent(obj.getLong("highjobgrade.jobgradescm.id"), k -> Maps.newHashMap());
            map.putIfAbsent(obj.getLong("id"), obj);
        }
        // A null scheme collection is a miss, though the index has already been refreshed.
        if (gradeScmIds == null) {
            return null;
        }
        if (queriedGradeScmIds.containsAll(gradeScmIds)) {
            ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(gradeScmIds.size());
            for (Long aLong : gradeScmIds) {
                Map<Long, DynamicObject> map = gradeScmIdToJobObjMap.get(aLong);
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
            // 直接获取节点上的数据类型为 hbjm_jobhr
            List<Long> jobIds = jobNode.getDataSet();
            DynamicObject[] jobObjs = jobNode.getEntityDataObjsFromCache(jobIds);
            if (jobObjs == null) {
                jobObjs = jobServiceHelper.query("id,lowjobgrade,highjobgrade,lowjoblevel,highjoblevel",
                    new QFilter[]{new QFilter("id", QCP.in, jobIds), BaseDataHisHelper.getHisCurrFilter()});
                jobNode.cacheEntityDataObj(jobObjs);
            }
            // Per scheme, the key holds the minimum low sequence and the value the maximum high
            // sequence. Example: jobs spanning 3–5 and 2–4 in scheme 7 fold to (2, 5).
            HashMap<Long, Pair<Integer, Integer>> gradeScmMinMaxSeq = Maps.newHashMapWithExpectedSize(jobObjs.length);
            for (DynamicObject job : jobObjs) {
                // Jobs with no low grade carry no scheme to group by and are skipped.
                if (job.getDynamicObject("lowjobgrade") == null) {
                    continue;
                }
                int lowSeq = job.getInt("lowjobgrade.jobgradeseq");
                Long jobGradeScm = job.getLong("lowjobgrade.jobgradescm.id");
                // The scheme is read from the low grade while the high sequence comes from the
                // high grade, so both ends of a job are grouped under the low grade's scheme.
                int highSeq = job.getInt("highjobgrade.jobgradeseq");

                Pair<Integer, Integer> seqPair = gradeScmMinMaxSeq.get(jobGradeScm);
                if (seqPair == null) {
                    gradeScmMinMaxSeq.put(jobGradeScm, Pair.create(lowSeq, highSeq));
                } else {
                    seqPair.setKey(lowSeq < seqPair.getKey() ? lowSeq : seqPair.getKey());
                    seqPair.setValue(highSeq > seqPair.getValue() ? highSeq : seqPair.getValue());
                }
            }
            resultQFilter = ContrastConstraintHelper.createQFilterByScmSeqForGradeLevel(gradeScmMinMaxSeq, true);
            // If no job had a low grade the map is empty, and the NOT filter replaces the helper's
            // filter.
            if (gradeScmMinMaxSeq.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
            return resultQFilter;
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
    }

    @Override
    public QFilter getInverseConstraintFilter(GraphEdge edge) {
        // The source node is read too, because the matching jobs are looked up in and cached on
        // the job node.
        GraphNode jobNode = edge.getSourceNode();
        GraphNode jobGradeNode = edge.getTargetNode();
        QFilter resultQFilter = null;
        if (ENTITY_JOBGRADE.equals(jobGradeNode.getEntityNumber())) {
            List<Long> jobGradeIdSet = jobGradeNode.getDataSet();
            DynamicObject[] jobGradeObjs = jobGradeNode.getEntityDataObjsFromCache(jobGradeIdSet);
            if (jobGradeObjs == null) {
                jobGradeObjs =
                    jobGradeServiceHelper.query("id,jobgradeseq,jobgradescm", new QFilter[]{new QFilter("id", QCP.in, jobGradeIdSet)});
                jobGradeNode.cacheEntityDataObj(jobGradeObjs);
            }
            HashMap<Long, Pair<Integer, Integer>> gradeScmMinMaxSeq = Maps.newHashMapWithExpectedSize(16);
            // 按职等方案统计职等序号的最小值与最大值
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
            // The keys of the range map are the grade schemes on the target node; an empty key set
            // is a cache hit with no jobs, which ends in the NOT filter.
            DynamicObject[] jobObjs = this.getJobObjByGradeScmIdFromCache(jobNode.getNodeEntityDataObjCache(), gradeScmMinMaxSeq.keySet());
            if (jobObjs == null) {
                // On a miss, loads every job whose high grade is in any of these schemes, together
                // with the filter from BaseDataHisHelper.getHisCurrFilter.
                jobObjs = jobServiceHelper.query("id,lowjobgrade,highjobgrade,lowjoblevel,highjoblevel",
                    new QFilter[]{new QFilter("highjobgrade.jobgradescm", QCP.in, gradeScmMinMaxSeq.keySet()),
                        BaseDataHisHelper.getHisCurrFilter()});
                jobNode.cacheEntityDataObj(jobObjs);
                // Marked only after a full query by scheme, so later calls for these schemes can
                // be served from the index.
                queriedGradeScmIds.addAll(gradeScmMinMaxSeq.keySet());
            }
            Set<Long> jobIds = Sets.newHashSetWithExpectedSize(jobObjs.length);
            for (DynamicObject job : jobObjs) {
                int lowSeq = job.getInt("lowjobgrade.jobgradeseq");
                Long jobGradeScm = job.getLong("lowjobgrade.jobgradescm.id");
                int highSeq = job.getInt("highjobgrade.jobgradeseq");
                Pair<Integer, Integer> gradeRange = gradeScmMinMaxSeq.get(jobGradeScm);
                // A job is kept only when its span covers the whole target range for its low
                // grade's scheme. Example: range (4, 6) keeps a job spanning 3–7 but drops one
                // spanning 5–8. A job whose scheme has no range is dropped.
                if (gradeRange != null && lowSeq <= gradeRange.getKey() && highSeq >= gradeRange.getValue()) {
                    Long jobId = job.getLong("id");
                    jobIds.add(jobId);
                }
            }

            resultQFilter = new QFilter("id", QCP.in, jobIds);
            // No covering job found, so the NOT filter is returned.
            if (jobIds.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
            return resultQFilter;
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
    }
}
