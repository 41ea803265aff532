/*
 * Builds the query filters for the edge that links job systems to job grades, in both directions,
 * through the grade scheme they share. The forward filter reads the job-system records held on the
 * edge's source node, gathers their grade scheme ids and keeps only records whose jobgradescm
 * field is among them. The inverse filter reads the grade records on the target node and gathers
 * the schemes those grades belong to in the same way. Each direction reads the node's record cache
 * first, queries only on a miss and stores the rows back on that node. An edge whose node holds
 * another entity raises a KDBizException that names the edge.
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
 * 职位体系-》职等
 *
 */
public class JobScmToJobGradeHandler extends AbstractGraphHandler implements ComplexConstraintHandler {

    private static final String ENTITY_JOBSCM = "hbjm_jobscmhr";
    private static final String ENTITY_JOBGRADE = "hbjm_jobgradehr";
    private static final String ENTITY_JOBGRADESCM = "hbjm_jobgradescmhr";
    /**
     * Each helper queries one entity: the job-system helper serves the forward filter and the
     * grade helper the inverse one.
     */
    private SWCDataServiceHelper jobScmServiceHelper = new SWCDataServiceHelper(ENTITY_JOBSCM);
    private SWCDataServiceHelper jobGradeServiceHelper = new SWCDataServiceHelper(ENTITY_JOBGRADE);

    @Override
    public QFilter getConstraintFilter(GraphEdge edge) {
        GraphNode jobScmNode = edge.getSourceNode();
        QFilter resultQFilter = null;
        if (ENTITY_JOBSCM.equals(jobScmNode.getEntityNumber())) {
            // 直接获取节点上的数据类型为 hbjm_jobscmhr
            List<Long> jobScmIds = jobScmNode.getDataSet();
            // A null result means the node cache does not hold these records, so the database is
            // queried and the rows are stored on the node for later edges.
            DynamicObject[] jobScmObjs = jobScmNode.getEntityDataObjsFromCache(jobScmIds);
            if (jobScmObjs == null) {
                jobScmObjs =
                    jobScmServiceHelper.query("id,joblevelscm,jobgradescm", new QFilter[]{new QFilter("id", QCP.in, jobScmIds)});
                jobScmNode.cacheEntityDataObj(jobScmObjs);
            }
            // 收集职位体系关联的职等方案
            Set<Long> gradeScmIds = Arrays.stream(jobScmObjs).map(object -> object.getLong("jobgradescm.id"))
                .collect(Collectors.toSet());
            // 创建新 QFilter
            resultQFilter = new QFilter("jobgradescm", QCP.in, (gradeScmIds));
            // An empty scheme set, as when the node holds no job systems, falls back to the
            // calculator's NOT filter instead of an IN over nothing.
            if (gradeScmIds.isEmpty()) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
            return resultQFilter;
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
    }

    @Override
    public QFilter getInverseConstraintFilter(GraphEdge edge) {
        GraphNode jobGradeNode = edge.getTargetNode();
        QFilter resultQFilter = null;
        if (ENTITY_JOBGRADE.equals(jobGradeNode.getEntityNumber())) {
            List<Long> jobGradeIdSet = jobGradeNode.getDataSet();
            // Same cache-then-query pattern as the forward filter, keyed by the grade ids held on
            // the target node.
            DynamicObject[] jobGradeObjs = jobGradeNode.getEntityDataObjsFromCache(jobGradeIdSet);
            if (jobGradeObjs == null) {
                jobGradeObjs =
                    jobGradeServiceHelper.query("id,jobgradeseq,jobgradescm", new QFilter[]{new QFilter("id", QCP.in, jobGradeIdSet)});
                jobGradeNode.cacheEntityDataObj(jobGradeObjs);
            }
            // 收集职等所属的职等方案
            Set<Long> jobGradeScmIds = Arrays.stream(jobGradeObjs).map(object -> object.getLong("jobgradescm.id"))
                .collect(Collectors.toSet());
            // 创建新 QFilter
            resultQFilter = new QFilter("jobgradescm", QCP.in, (jobGradeScmIds));
            if (jobGradeScmIds.isEmpty()) {
                // With no grades on the node there is no scheme to match, so the NOT filter is
                // returned.
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
            return resultQFilter;
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
    }
}
