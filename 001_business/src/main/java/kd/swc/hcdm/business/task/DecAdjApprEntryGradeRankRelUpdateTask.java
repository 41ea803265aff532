/*
 * Migrates the grade/rank match-range value stored on salary adjustment approval entry rows, one
 * batch at a time. The base task runs the query passed to its constructor and hands the resulting
 * rows to doDetailUpdateAction. That method groups the rows by entry id and looks up whether each
 * standard item uses the rank dimension. It then rewrites each JSON-array value as a map keyed by
 * range key. In one new transaction it saves the new values and writes a success or failure row
 * per entry to t_hcdm_salarelupdate, which keeps those entries out of later queries.
 */
package kd.swc.hcdm.business.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.ExceptionUtils;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hsbp.common.util.SWCDbUtil;

/**
 * 更新调薪审批单行职等职级匹配范围
 */
public class DecAdjApprEntryGradeRankRelUpdateTask extends GradeRankUpdateBaseTask {

    private static final Log logger = LogFactory.getLog(DecAdjApprEntryGradeRankRelUpdateTask.class);

    /**
     * Also written as ftype in every log row, matching the constructor query's t2.ftype filter, so
     * logged entries are not picked up again.
     */
    private static final String adjApprEntType = "t_hcdm_adjapprperent_a";

    /*更新调薪审批单行匹配范围SQL*/
    private static final String updateAdjApprEntSql = "update " + adjApprEntType + " set fsalarel = ? where fentryid = ?";

    /**
     * Selects entries whose fsalarel is neither null nor a single space and that have no log row
     * of this type; the join to t3 supplies the item and standard version ids.
     */
    protected DecAdjApprEntryGradeRankRelUpdateTask() {
        // 查询条件1.不在已经更新表中 2.职等职级匹配范围不能是空格或空
        super("select t1.fentryid, t1.fsalarel, t2.fid, t3.fstandarditemid, t3.fsalarystdvid " + "from "
                + "t_hcdm_adjapprperent_a t1 " + "left join t_hcdm_adjapprperent t3 on t1.fentryid = t3.fentryid "
                + "left join t_hcdm_salarelupdate t2 on t1.fentryid = t2.fdataid and t2.ftype = '"
                + "t_hcdm_adjapprperent_a" + "' " + "where t1.fsalarel is not null " + "and t1.fsalarel != ' ' "
                + "and t2.fid is null");
    }

    @Override
    protected void logException(Exception exception) {
        logger.error("doUpdateDecAdjApprEntryGradeRankRelTask execute error:", exception);
    }

    @Override
    protected void logFinish() {
        logger.info("doUpdateDecAdjApprEntryGradeRankRelTask finish");
    }

    @Override
    protected void doDetailUpdateAction(DataSet dataRows) {
        // 按分录id分组的行数据
        Map<Long, ArrayList<Object>> rowMap = Maps.newHashMapWithExpectedSize(batchSize);
        // row的数量
        int count = 0;
        while (dataRows.hasNext()) {
            Row row = dataRows.next();
            Long id = row.getLong("fentryid");
            Long standardItemId = row.getLong("fstandarditemid");
            Long salaryStdId = row.getLong("fsalarystdvid");
            String fSalaRelStr = row.getString("fsalarel");
            // One list per entry id holding item id, standard version id and old value at indexes
            // 0, 1, 2.
            List<Object> list = rowMap.computeIfAbsent(id, k -> Lists.newArrayListWithExpectedSize(3));
            list.add(standardItemId);
            list.add(salaryStdId);
            list.add(fSalaRelStr);
            count++;
            // 查询批量数据
            if (count >= batchSize) {
                queryBatch++;
                break;
            }
        }
        // 根据薪酬旧方案判断是否有使用职级维度
        Map<Long, Map<Long, Boolean>> useRankMap = getUseRankMap(rowMap);
        // 更新字段
        List<Object[]> updateParams = Lists.newArrayListWithExpectedSize(batchSize);
        // 成功
        List<Object[]> successParams = Lists.newArrayListWithExpectedSize(batchSize);
        // 失败
        List<Object[]> failParams = Lists.newArrayListWithExpectedSize(batchSize);
        for (Map.Entry<Long, ArrayList<Object>> entry : rowMap.entrySet()) {
            Long detailId = entry.getKey();
            // 标准项目id
            Long standardItemId = (Long) entry.getValue().get(0);
            // 薪酬标准版本id
            Long salaryStdId = (Long) entry.getValue().get(1);
            // 旧fSalaRelStr
            String oldFSalaRelStr = (String) entry.getValue().get(2);
            // 新fSalaRelStr
            String newFSalaRelStr;
            // A missing version map or item flag raises a NullPointerException inside the try, so
            // that entry is logged as a failure rather than stopping the batch.
            Map<Long, Boolean> flagMap = useRankMap.get(salaryStdId);
            try {
                // 判断是否是JSON格式
                Object parseObj = JSON.parse(oldFSalaRelStr);
                if (parseObj instanceof JSONArray) {
                    //转换对象 List<GradeRankKey> matchRangeDataList
                    List<GradeRankKey> matchRangeDataList = JSON.parseObject(oldFSalaRelStr, new TypeReference<List<GradeRankKey>>() {},
                            Feature.OrderedField);
                    // 转换对象，用于计算新值 Map<Long, List<Long>>
                    Map<Long, List<Long>> matchRangeMap = GradeRankHelper.groupByRangeKeyToIdMap(matchRangeDataList);
                    //是否使用职级字段
                    boolean useRank = flagMap.get(standardItemId);
                    // 根据是否使用职级修改旧值的格式
                    if (!useRank) {
                        // 如果不使用职级，将职级的id值全部清空
                        for (Map.Entry<Long, List<Long>> matchRangeMapEntry : matchRangeMap.entrySet()) {
                            // Range keys are kept and only their id lists are emptied, e.g. key
                            // 101 with [5, 6] becomes key 101 with an empty list.
                            matchRangeMapEntry.setValue(Collections.emptyList());
                        }
                    }
                    // The stored value changes shape from a JSON array of GradeRankKey objects to
                    // a JSON object keyed by range key.
                    newFSalaRelStr = JSON.toJSONString(matchRangeMap);
                } else {
                    newFSalaRelStr = oldFSalaRelStr;
                }

            } catch (Exception e) {
                logger.error("CandidateSetSalaryApplGradeRankUpdate error", e);
                logger.error("CandidateSetSalaryApplGradeRankUpdate fentryid is [{}]", detailId);
                // Log row layout is fid, entry id, type, failure reason, status; fid is null until
                // ids are generated below, and status "0" marks failure.
                failParams.add(new Object[]{null, detailId, adjApprEntType, ExceptionUtils.getExceptionStackTraceMessage(e),
                        "0"});
                continue;
            }

            // 更新字段
            updateParams.add(new Object[]{newFSalaRelStr, detailId});
            // 成功 状态为1
            successParams.add(new Object[]{null, detailId, adjApprEntType, "", "1"});
        }

        // 批量生成更新成功/失败执行表id
        long[] fids = DB.genLongIds("T_HCDM_SALARELUPDATE", failParams.size() + successParams.size());

        /*更新成功/失败执行表fid*/
        int index = 0;
        for (; index < failParams.size(); index++) {
            Object[] items = failParams.get(index);
            items[0] = fids[index];
        }
        for (Object[] items : successParams) {
            items[0] = fids[index];
            index++;
        }

        // The entry updates and both log inserts share one new transaction, so an error rolls all
        // of them back and leaves no log rows, and the same entries are selected again next time.
        TXHandle txHandle = TX.requiresNew();
        try {
            // 批量更新职等职级 t_hcdm_adjapprperent_a
            if (!CollectionUtils.isEmpty(updateParams)) {
                SWCDbUtil.executeBatch(ROUETE_HCDM, updateAdjApprEntSql, updateParams);
            }
            // 批量插入执行成功表
            if (!CollectionUtils.isEmpty(successParams)) {
                SWCDbUtil.executeBatch(ROUETE_HCDM,
                        "insert into t_hcdm_salarelupdate(fid,fdataid,ftype,ffailreason,fupdatestatus) values (?,?,?,?,?)",
                        successParams);
            }
            // 批量插入执行失败表
            if (!CollectionUtils.isEmpty(failParams)) {
                SWCDbUtil.executeBatch(ROUETE_HCDM,
                        "insert into t_hcdm_salarelupdate(fid,fdataid,ftype,ffailreason,fupdatestatus) values (?,?,?,?,?)",
                        failParams);
            }
        } catch (Exception e) {
            // The exception is logged and not rethrown, so the caller does not see a failed batch.
            logger.error("doUpdateDecAdjApprEntryGradeRankRelTask executeBatch error,", e);
            txHandle.markRollback();
        } finally {
            txHandle.close();
        }
    }
}
