/*
 * Syncs the data status of salary-adjustment-file base-info rows in two passes, audit first and
 * lose-effect second. Each pass uses its own SQL template and positional parameters.
 * executeSynDataStatus puts the entity's table name into the template, counts the matching rows,
 * then repeatedly fetches the top 500 matches. Each batch goes to
 * SalaryAdjFileServiceHelper.updateCurrentDataStatus as an id-to-source-version map, and the file
 * persons are synced in a new transaction per batch. A failed batch is logged and the loop carries
 * on.
 */
package kd.swc.hcdm.business.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.salaryadjfile.AdjFilePersonHelper;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.common.enums.SalaryAdjFilePartEnum;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class AdjFileStatusUpdateTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(AdjFileStatusUpdateTask.class);

    private static int BATCH_SIZE = 500;

    /**
     * 查询sql
     */
    private static final String QUERY_LOSE_EFFEC_SQL
            = "A.fid, A.fsourcevid\n"+
              "FROM _&table_name A  \n"+
              "INNER JOIN _&table_name B ON A.fsourcevid = B.fid AND A.fiscurrentversion = ?\n"+
              "WHERE  A.fstatus = ?  AND B.fenable = ? AND B.fdatastatus= ?" ;


    /**
     * Both templates have "select" (or "SELECT top N") prepended at run time, and _&table_name is
     * replaced by the entity's table alias. In the lose-effect template, A is the current row and
     * B is its source-version row.
     */
    private static final String QUERY_AUDIT_SQL
            =" A.fid, A.fsourcevid\n"+
             "FROM _&table_name A \n"+
             "WHERE A.fdatastatus= ? AND A.fenable = ? AND A.fiscurrentversion = ? AND A.fstatus = ? ";


    /**
     * Bound in order: A.fiscurrentversion = TRUE, A.fstatus = "D", B.fenable = "1", B.fdatastatus
     * = "1".
     */
    private static final List<Object> QUERY_LOSE_EFFECT_DATA_PARAM = Lists.newArrayList(Boolean.TRUE, "D", "1", "1");

    /**
     * Bound in order: A.fdatastatus = "1", A.fenable = "0", A.fiscurrentversion = TRUE, A.fstatus
     * = "C".
     */
    private static final List<Object> QUERY_AUDIT_DATA_PARAM = Lists.newArrayList("1", "0", Boolean.TRUE, "C");

    /**
     * Both passes work on the same base-info entity, and the audit pass always runs before the
     * lose-effect pass.
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {

        // 调薪档案基本信息实体
        String entityId = SalaryAdjFilePartEnum.baseInfo.getEntityId();

        // 执行同步数据状态
        executeSynDataStatus(entityId, QUERY_AUDIT_SQL, QUERY_AUDIT_DATA_PARAM);

        // 执行同步数据失效状态
        executeSynDataStatus(entityId, QUERY_LOSE_EFFEC_SQL, QUERY_LOSE_EFFECT_DATA_PARAM);

    }

    /**
     * 同步调整档案数据状态
     * @param entityName  业务单据标识
     * @param tplSql      执行sql
     * @param params      传参
     */
    private void executeSynDataStatus(String entityName, String tplSql, List<Object> params){

        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityName);

        String tableName = mainEntityType.getAlias();

        // This full select serves only as the subquery of the count.
        String selectSql = "select " + tplSql.replace("_&table_name", tableName);

        String countSql = "select count(1) c from(" + selectSql  + ") C";

        DataSet countDataSet = HCDMDbHelper.queryDataSet(countSql, params.toArray());

        // The count query returns one row. total is taken before any update and is not refreshed
        // while the loop runs.
        int total = countDataSet.iterator().next().getInteger(0);

        countDataSet.close();

        int index =  0;

        if (total > 0) {
            // 分页查询数据
            while(true) {

                // The query has no offset, so every round fetches the first 500 rows that still
                // match. Progress depends on updateCurrentDataStatus changing rows so that they
                // stop matching.
                String sql = " SELECT top " +BATCH_SIZE + " " + tplSql.replace("_&table_name", tableName);

                // 查询数据
                DataSet dataSet = HCDMDbHelper.queryDataSet(sql, params.toArray());

                boolean empty = dataSet.isEmpty();

                // index counts rounds and caps the loop even if rows keep matching. For example,
                // with total = 3 the rounds with index 0 to 3 run and the fifth query breaks out,
                // which stops a batch that fails every time from looping forever.
                if (empty || index > total) {
                    break;
                }

                Map<Long, Long> sourceVIdMap = Maps.newHashMapWithExpectedSize(BATCH_SIZE);
                Set<Long> adjFileIdSet = Sets.newHashSetWithExpectedSize(BATCH_SIZE);
                while(dataSet.hasNext()){

                    Row row = dataSet.next();

                    Long id = row.getLong(0);

                    Long sourcevid = row.getLong(1);

                    sourceVIdMap.put(id, sourcevid);

                    // execute always passes the base-info entity, so every fetched id is also
                    // collected for the person sync.
                    if (SalaryAdjFilePartEnum.baseInfo.getEntityId().equals(entityName)) {
                        adjFileIdSet.add(id);
                    }
                }

                dataSet.close();

                if (MapUtils.isNotEmpty(sourceVIdMap)) {

                    try {
                        // requiresNew gives each batch an independent commit, so a failed batch
                        // does not undo earlier ones.
                        TXHandle tx = TX.requiresNew();
                        try {
                            // 更新状态
                            SalaryAdjFileServiceHelper.updateCurrentDataStatus(entityName, sourceVIdMap);

                            // 同步人员
                            if (SalaryAdjFilePartEnum.baseInfo.getEntityId().equals(entityName) && CollectionUtils.isNotEmpty(adjFileIdSet) ) {
                                AdjFilePersonHelper.syncAdjFilePerson(adjFileIdSet);
                            }
                        } catch (Exception e) {
                            tx.markRollback();
                            // The exception is rethrown only after the rollback is marked. The
                            // outer catch logs just the message and the loop continues, which can
                            // re-fetch the same rows.
                            throw e;
                        } finally {
                            tx.close();
                        }
                    } catch (Exception e) {

                        logger.error("更新定调薪档案状态任务失败，错误信息为：{}", e.getMessage());
                    }

                }

                // Incremented once per fetched batch, whether it succeeded or failed.
                index++;

            }
        }

    }
}
