/*
 * Builds the query filters for the edge that links job systems to job levels, in both directions,
 * through the level scheme they share. Going forward, the job systems on the source node give
 * their joblevelscm ids, and the result keeps only records in those level schemes. Going back, the
 * levels on the target node give the schemes they belong to, and the result is a filter on
 * joblevelscm for the job-system side. Both directions reuse the node's cached records when
 * present and otherwise query and cache them on that node. If the node's entity does not match, a
 * KDBizException naming the edge is thrown.
 */
package kd.swc.hcdm.business.salarystandard.constraint.graph.handler;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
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

/**
 * 职位体系-》职级
 *
 */
public class JobScmToJobLevelHandler extends AbstractGraphHandler implements ComplexConstraintHandler {

    private static final String ENTITY_JOBSCM = "hbjm_jobscmhr";
    private static final String ENTITY_JOBLEVEL = "hbjm_joblevelhr";
    private static final String ENTITY_JOBLEVELSCM = "hbjm_joblevelscmhr";

    /**
     * One helper per side of the edge. The job-system helper answers the forward filter and the
     * level helper the inverse.
     */
    private SWCDataServiceHelper jobScmServiceHelper = new SWCDataServiceHelper(ENTITY_JOBSCM);
    private SWCDataServiceHelper jobLevelServiceHelper = new SWCDataServiceHelper(ENTITY_JOBLEVEL);

    @Override
    public QFilter getConstraintFilter(GraphEdge edge) {
        GraphNode jobScmNode = edge.getSourceNode();
        QFilter resultQFilter = null;
        if (ENTITY_JOBSCM.equals(jobScmNode.getEntityNumber())) {
            // 直接获取节点上的数据类型为 hbjm_jobscmhr
            List<Long> jobScmIds = jobScmNode.getDataSet();
            // The array holds job-system records, read from the source node's cache. Null means a
            // miss.
            DynamicObject[] jobGradeScmObjs = jobScmNode.getEntityDataObjsFromCache(jobScmIds);
            if (jobGradeScmObjs == null) {
                jobGradeScmObjs =
                    jobScmServiceHelper.query("id,joblevelscm,jobgradescm", new QFilter[]{new QFilter("id", QCP.in, jobScmIds)});
                jobScmNode.cacheEntityDataObj(jobGradeScmObjs);
            }
            // 收集职位体系关联的职级方案
            Set<Long> levelScmIds = Arrays.stream(jobGradeScmObjs).map(object -> object.getLong("joblevelscm.id"))
                .collect(Collectors.toSet());
            // 创建新 QFilter
            resultQFilter = new QFilter("joblevelscm", QCP.in, (levelScmIds));
            // When no level scheme is found, the NOT filter is returned rather than an empty IN
            // filter.
            if (levelScmIds.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }

            return resultQFilter;
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
    }

    @Override
    public QFilter getInverseConstraintFilter(GraphEdge edge) {
        GraphNode jobLevelNode = edge.getTargetNode();
        QFilter resultQFilter = null;
        if (ENTITY_JOBLEVEL.equals(jobLevelNode.getEntityNumber())) {
            List<Long> jobLevelIdSet = jobLevelNode.getDataSet();
            // Looks up the level records on the target node first, and queries and caches them
            // only when the node has none.
            DynamicObject[] jobLevelObjs = jobLevelNode.getEntityDataObjsFromCache(jobLevelIdSet);
            if (jobLevelObjs == null) {
                jobLevelObjs =
                    jobLevelServiceHelper.query("id,joblevelseq,joblevelscm", new QFilter[]{new QFilter("id", QCP.in, jobLevelIdSet)});
                jobLevelNode.cacheEntityDataObj(jobLevelObjs);
            }
            // 收集职级所属的职级方案
            Set<Long> jobLevelScmIds = Arrays.stream(jobLevelObjs).map(object -> object.getLong("joblevelscm.id"))
                .collect(Collectors.toSet());
            // 创建新 QFilter
            resultQFilter = new QFilter("joblevelscm", QCP.in, (jobLevelScmIds));
            if (jobLevelScmIds.isEmpty()) {
                // An empty set of level schemes, e.g. from a node with no level ids, yields the
                // NOT filter.
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
            return resultQFilter;
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));

        }
    }

}
