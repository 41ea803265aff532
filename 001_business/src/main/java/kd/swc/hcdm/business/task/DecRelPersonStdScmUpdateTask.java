/*
 * Fills the standard scheme version on adjustment approval person rows that still hold version
 * '0', and on the related decision or adjustment person rows. The inherited base task runs the
 * constructor's query and passes the rows to doDetailUpdateAction. That query excludes any row
 * already marked in t_hcdm_salarelupdate. Each batch reads up to batchSize rows and looks up their
 * salary adjustment files. It writes the file's source scheme version into both tables and inserts
 * a success or failure marker per handled row. All writes of a batch share one new transaction.
 */
package kd.swc.hcdm.business.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.common.util.SWCDbUtil;

public class DecRelPersonStdScmUpdateTask extends GradeRankUpdateBaseTask {

    private static final Log logger = LogFactory.getLog(DecRelPersonStdScmUpdateTask.class);
    private static final String adjApprPerType = "t_hcdm_adjapprper";
    private static final String updateAdjApprPerStdScmSql = "update t_hcdm_adjapprper set fstdscmvid = ? where fid = ?";
    private static final String updateAdjRelPerStdScmSql = "update t_hcdm_decadjrelperson set fstdscmvid = ? where fid = ?";

    protected DecRelPersonStdScmUpdateTask() {
        // Selects only approval person rows without a marker of type t_hcdm_adjapprper and with
        // fstdscmvid '0'; inserting markers is what keeps processed rows out of later runs.
        super("select t1.fid, t1.fadjapprbillid, t1.fadjfileid from t_hcdm_adjapprper t1" +
            " left join t_hcdm_salarelupdate t2 on t1.fid = t2.fdataid and t2.ftype = 't_hcdm_adjapprper' where t2.fid is null " +
            "and t1.fstdscmvid = '0'");
    }

    @Override
    protected void logException(Exception e) {
        logger.error("doUpdateDecAdjApprEntryStdscmTask execute error:", e);
    }

    @Override
    protected void logFinish() {
        logger.info("doUpdateDecAdjApprEntryStdscmTask finish");
    }

    @Override
    protected void doDetailUpdateAction(DataSet dataRows) {
        // id, List<Object>{adjApprBillId, adjFileId}
        Map<Long, List<Object>> rowMap = Maps.newHashMapWithExpectedSize(batchSize);
        int count = 0;
        while(dataRows.hasNext()) {
            Row row = dataRows.next();
            Long id = row.getLong("fid");
            Long adjApprBillId = row.getLong("fadjapprbillid");
            Long adjFileId = row.getLong("fadjfileid");
            // A repeated fid appends more values to the same list, but only position 1 (the first
            // file id) is read later.
            List<Object> list = rowMap.computeIfAbsent(id, key -> Lists.newArrayListWithExpectedSize(3));
            list.add(adjApprBillId);
            list.add(adjFileId);
            count++;
            if (count >= batchSize) {
                queryBatch++;
                break;
            }
        }

        //调薪申请单明细更新
        Map<Long, DynamicObject> adjFileIdToAdjObjMap = getAdjFileIdToAdjObjMap(rowMap);
        Set<Long> billIdSet = getBillIdSet(adjFileIdToAdjObjMap, rowMap);
        List<Object[]> adjApprUpdateParams = Lists.newArrayListWithExpectedSize(batchSize);
        List<Object[]> adjApprSuccessParams = Lists.newArrayListWithExpectedSize(batchSize);
        List<Object[]> adjApprFailedParams = Lists.newArrayListWithExpectedSize(batchSize);
        long adjApprStdScmVid = 0L;
        long adjApprDetailId = 0L;
        for (Map.Entry<Long, List<Object>> entry : rowMap.entrySet()) {
            adjApprDetailId = entry.getKey();
            Long adjFileId = (Long) entry.getValue().get(1);
            DynamicObject adjFileDyObj = adjFileIdToAdjObjMap.get(adjFileId);
            // Rows whose adjustment file is not found get no update and no marker, so the
            // constructor query still returns them next time.
            if(adjFileDyObj != null) {
                adjApprStdScmVid = adjFileDyObj.getLong("stdscm.sourcevid");
                // A zero source version is recorded as a failure with status "0" instead of
                // writing 0 back; item[0] is left empty until generateIds fills it.
                if(adjApprStdScmVid != 0L) {
                    Object[] updateItem = new Object[2];
                    adjApprUpdateParams.add(updateItem);
                    updateItem[0] = adjApprStdScmVid;
                    updateItem[1] = adjApprDetailId;
                    Object[] item = new Object[5];
                    item[1] = adjApprDetailId;
                    item[2] = adjApprPerType;
                    item[3] = "";
                    item[4] = "1";
                    adjApprSuccessParams.add(item);
                } else {
                    Object[] item = new Object[5];
                    item[1] = adjApprDetailId;
                    item[2] = adjApprPerType;
                    item[3] = "can not find stdscm";
                    item[4] = "0";
                    adjApprFailedParams.add(item);
                }
            }
        }

        //定调薪记录关联人更新
        DataSet decRelPersonDataSet = getDecRelPersonDataSet(billIdSet, adjFileIdToAdjObjMap.keySet());
        List<Object[]> relPerUpdateParams = Lists.newArrayListWithExpectedSize(batchSize);
        while(decRelPersonDataSet.hasNext()) {
            Row row = decRelPersonDataSet.next();
            long decRelPersonId = row.getLong("fid");
            long salaryAdjFileId = row.getLong("fsalaryadjfileid");
            DynamicObject adjFileObj = adjFileIdToAdjObjMap.get(salaryAdjFileId);
            // Unlike approval rows, related person rows are updated with the file's source version
            // even when it is 0, and no marker is written for them.
            if(adjFileObj != null) {
                long relPerStdScmVid = adjFileObj.getLong("stdscm.sourcevid");
                Object[] updateItem = new Object[2];
                relPerUpdateParams.add(updateItem);
                updateItem[0] = relPerStdScmVid;
                updateItem[1] = decRelPersonId;
            }
        }

        //批量修改
        generateIds(adjApprSuccessParams, adjApprFailedParams);
        TXHandle txHandle = TX.requiresNew();
        // All four statements of a batch commit or roll back together; an error is logged and the
        // transaction marked for rollback.
        try {
            if (!CollectionUtils.isEmpty(adjApprUpdateParams)) {
                SWCDbUtil.executeBatch(ROUETE_HCDM, updateAdjApprPerStdScmSql,adjApprUpdateParams);
            }
            if (!CollectionUtils.isEmpty(relPerUpdateParams)) {
                SWCDbUtil.executeBatch(ROUETE_HCDM, updateAdjRelPerStdScmSql,relPerUpdateParams);
            }
            if (!CollectionUtils.isEmpty(adjApprSuccessParams)) {
                SWCDbUtil.executeBatch(ROUETE_HCDM,
                    "insert into t_hcdm_salarelupdate(fid,fdataid,ftype,ffailreason,fupdatestatus) values (?,?,?,?,?)",
                    adjApprSuccessParams);
            }
            if (!CollectionUtils.isEmpty(adjApprFailedParams)) {
                SWCDbUtil.executeBatch(ROUETE_HCDM,
                    "insert into t_hcdm_salarelupdate(fid,fdataid,ftype,ffailreason,fupdatestatus) values (?,?,?,?,?)",
                    adjApprFailedParams);
            }
        } catch (Exception e) {
            logger.error("doUpdateDecAdjApprEntryStdscmTask executeBatch error,", e);
            txHandle.markRollback();
        } finally {
            txHandle.close();
        }
    }

    /**
     * Draws one id block for all markers: failures take the first ids and successes continue from
     * where they stop, e.g. 2 failed and 3 succeeded get fids[0..1] and fids[2..4].
     */
    private void generateIds(List<Object[]> successParams, List<Object[]> failParams) {
        int index;
        long[] fids = DB.genLongIds("T_HCDM_SALARELUPDATE", failParams.size() + successParams.size());
        for (index = 0; index < failParams.size(); index++) {
            Object[] items = failParams.get(index);
            items[0] = fids[index];
        }

        for (Object[] items : successParams) {
            items[0] = fids[index];
            index++;
        }
    }

    /**
     * 查询调薪审批单及薪酬档案对应的定调薪关联人
     */
    private DataSet getDecRelPersonDataSet(Set<Long> adjApprBillIdSet, Set<Long> adjFileIdIdSet) {
        StringJoiner adjApprBillIdSj = new StringJoiner(",").setEmptyValue("null");
        for (Long adjApprBillId : adjApprBillIdSet) {
            adjApprBillIdSj.add(adjApprBillId.toString());
        }
        StringJoiner adjFileIdIdSj = new StringJoiner(",").setEmptyValue("null");
        for (Long adjFileIdId : adjFileIdIdSet) {
            adjFileIdIdSj.add(adjFileIdId.toString());
        }
        // The ids are joined straight into the IN lists; an empty set produces "in (null)", which matches no rows.
        String querySql = "select t1.fid, t1.fstdscmvid, t2.fbussinessid, t2.fsalaryadjfileid" +
            " from t_hcdm_decadjrelperson t1 left join t_hcdm_salaryadjrecord t2 on t1.fid = t2.frelpersonid " +
            "where t2.fbussinessid in (" + adjApprBillIdSj + ") and t2.fsalaryadjfileid in (" + adjFileIdIdSj + ") ";
        // The WHERE clause filters on t2 columns, so only person rows with a matching salary
        // adjustment record are returned; the caller reads fid and fsalaryadjfileid.
        return DB.queryDataSet("getDecRelPersonDataSet", ROUETE_HCDM, querySql);
    }
}
