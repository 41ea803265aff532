/*
 * Refreshes the data status of salary adjustment files in two SQL-driven passes and keeps the
 * file-person records in step. updateAdjfileStatus runs executeSynDataStatus first with the status
 * "C" query, then with the status "D" query joined to each row's source version. Each pass counts
 * the matching rows, then repeatedly reads up to BATCH_SIZE pairs of id and source version and
 * updates them in a new transaction. For the base-info entity it also calls
 * AdjFilePersonHelper.syncAdjFilePerson with the same ids. The loop makes progress only when
 * updated rows stop matching the query.
 */
package kd.swc.hcdm.business.salaryadjfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.business.task.AdjFileStatusUpdateTask;
import kd.swc.hcdm.common.enums.SalaryAdjFilePartEnum;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * <p>定调薪档案状态刷新服务类</p>
 **/
public class AdjFileStatusUpdateHelper {

    private static Log logger = LogFactory.getLog(AdjFileStatusUpdateTask.class);
    private static int BATCH_SIZE = 500;
    /**
     * The _&table_name placeholder is replaced with the entity's table alias; the caller adds the
     * leading select, so the same text serves both the count query and the batched TOP query.
     */
    private static final String QUERY_LOSE_EFFEC_SQL =
            "A.fid, A.fsourcevid\n"
                    + "FROM _&table_name A  \n"
                    + "INNER JOIN _&table_name B ON A.fsourcevid = B.fid AND A.fiscurrentversion = ?\n"
                    + "WHERE  A.fstatus = ?  AND B.fenable = ? AND B.fdatastatus= ?";
    private static final String QUERY_AUDIT_SQL =
            " A.fid, A.fsourcevid\n"
                    + "FROM _&table_name A \n"
                    + "WHERE A.fdatastatus= ? AND A.fenable = ? AND A.fiscurrentversion = ? AND A.fstatus = ? ";
    /**
     * Bound in placeholder order: A.fiscurrentversion, A.fstatus, B.fenable, B.fdatastatus.
     */
    private static final List<Object> QUERY_LOSE_EFFECT_DATA_PARAM = Lists.newArrayList(Boolean.TRUE, "D", "1",
            "1");
    /**
     * Bound in placeholder order: A.fdatastatus, A.fenable, A.fiscurrentversion, A.fstatus.
     */
    private static final List<Object> QUERY_AUDIT_DATA_PARAM = Lists.newArrayList("1", "0", Boolean.TRUE, "C");

    /**
     * 修改定调薪档案状态
     */
    public static void updateAdjfileStatus() {
        String entityId = SalaryAdjFilePartEnum.baseInfo.getEntityId();
        // 1.同步已审核档案的数据状态
        executeSynDataStatus(entityId, QUERY_AUDIT_SQL, QUERY_AUDIT_DATA_PARAM);
        // 2.同步已失效档案的数据状态
        executeSynDataStatus(entityId, QUERY_LOSE_EFFEC_SQL, QUERY_LOSE_EFFECT_DATA_PARAM);

    }

    // 使用SQL分批同步数据状态
    @SuppressWarnings("unchecked")
    private static void executeSynDataStatus(String entityName, String tplSql,
                                             List<Object> params) {

        // The physical table name comes from the alias in the entity metadata.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityName);
        String tableName = mainEntityType.getAlias();

        String selectSql = "select " + tplSql.replace("_&table_name", tableName);
        // Wraps the full select in a subquery, so the count uses exactly the same filter and
        // parameters.
        String countSql =
                "select count(1) c from(" + selectSql + ") C";

        DataSet countDataSet = HCDMDbHelper.queryDataSet(countSql, params.toArray());
        // The count comes back as one row with one column; a total of zero skips the batch loop
        // entirely.
        int total = countDataSet.iterator().next().getInteger(0);
        countDataSet.close();

        int index = 0;
        if (total > 0) {
            while (true) {
                // Each round re-runs the same query with no offset, so progress depends on the
                // previous update moving rows out of the result.
                String sql = " SELECT top " + BATCH_SIZE + " " + tplSql.replace("_&table_name", tableName);
                DataSet dataSet = HCDMDbHelper.queryDataSet(sql, params.toArray());
                boolean isEmpty = dataSet.isEmpty();
                // Stops when nothing matches or when the round counter passes total: with total 3,
                // rounds with index 0 to 3 may process a batch, and the fifth query breaks out.
                if (isEmpty || index > total) {
                    dataSet.close();
                    break;
                }
                Map<Long, Long> sourceVIdMap = Maps.newHashMapWithExpectedSize(BATCH_SIZE);
                Set<Long> adjFileIdSet = Sets.newHashSetWithExpectedSize(BATCH_SIZE);
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    Long id = row.getLong(0);
                    Long sourcevid = row.getLong(1);
                    sourceVIdMap.put(id, sourcevid);
                    // Ids are collected for the person sync only when the pass runs on the
                    // base-info entity.
                    if (SalaryAdjFilePartEnum.baseInfo.getEntityId().equals(entityName)) {
                        adjFileIdSet.add(id);
                    }
                }
                dataSet.close();
                if (MapUtils.isNotEmpty(sourceVIdMap)) {
                    try {
                        // 新事务执行更新状态
                        TXHandle tx = TX.requiresNew();
                        try {
                            SalaryAdjFileServiceHelper.updateCurrentDataStatus(entityName, sourceVIdMap);
                            if (SalaryAdjFilePartEnum.baseInfo.getEntityId().equals(entityName)
                                    && CollectionUtils.isNotEmpty(adjFileIdSet)) {
                                AdjFilePersonHelper.syncAdjFilePerson(adjFileIdSet);
                            }
                        } catch (Exception e) {
                            tx.markRollback();
                            // Rethrown after marking rollback so the outer catch logs it; the loop
                            // then carries on with the next round.
                            throw e;
                        } finally {
                            tx.close();
                        }
                    } catch (Exception e) {
                        logger.error("更新定调薪档案状态任务失败，错误信息为：{}", e.getMessage());
                    }
                }

                // 采用index来作为循环终止的因子，避免状态未更新时出现死循环
                index++;
            }
        }

    }
}
