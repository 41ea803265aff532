/*
 * Converts the fsalarel JSON of candidate salary-setting records from an array of grade-rank keys
 * into a map from range key to rank ids. The constructor query selects records with a non-blank
 * fsalarel and no t_hcdm_salarelupdate row of type t_hcdm_persetsalrec. doDetailUpdateAction takes
 * up to batchSize of them and looks up, per salary standard version, whether each standard item
 * uses ranks. It then rewrites arrays and stores the new value plus one success or failure log row
 * per record in a single new transaction. Values that are not arrays are written back unchanged
 * and still logged as successes, so each record is handled once.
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
 * 候选人-定薪申请定时任务
 **/
public class CandGradeRankUpdateTask extends GradeRankUpdateBaseTask {
    private static final Log logger = LogFactory.getLog(CandGradeRankUpdateTask.class);

    /**
     * Used as the ftype of log rows and repeated as a literal in the constructor query; the two
     * must stay equal.
     */
    private static final String candType = "t_hcdm_persetsalrec";
    private static final String updateCandSql = "update t_hcdm_persetsalrec set fsalarel = ? where fdetailid = ?";

    /**
     * Excludes null and single-space fsalarel values and, through the left join with IS NULL, any
     * record already logged for this type.
     */
    protected CandGradeRankUpdateTask(){
        super("SELECT t1.fdetailid,t1.fsalarel,t1.fstandarditemid,t1.fsalarystdvid,t2.fid FROM t_hcdm_persetsalrec t1\n"
                + "         LEFT JOIN t_hcdm_salarelupdate t2 ON t1.fdetailid = t2.fdataid AND t2.ftype = 't_hcdm_persetsalrec'\n"
                + "WHERE t1.fsalarel IS NOT NULL\n"
                + "  AND t1.fsalarel != ' '\n"
                + "  AND t2.fid IS NULL;");
    }

    @Override
    protected void logException(Exception exception){
        logger.error("doUpdateCandidateSetSalaryApplData execute error:",exception );
    }

    @Override
    protected void logFinish(){
        logger.info("doUpdateCandidateSetSalaryApplData finish");
    }

    /**
     * Batching works as in the escrow task: reading stops after batchSize rows and increments
     * queryBatch. A repeated fdetailid appends to the same list, and only its first row's values
     * are used.
     */
    @Override
    protected void doDetailUpdateAction(DataSet dataRows) {
        Map<Long, ArrayList<Object>> rowMap = Maps.newHashMapWithExpectedSize(batchSize);
        int count = 0;
        while(dataRows.hasNext()){
            Row row = dataRows.next();
            Long id = row.getLong("fdetailid");
            Long standardItemId = row.getLong("fstandarditemid");
            Long salaryStdId = row.getLong("fsalarystdvid");
            String oldfSalaRelStr = row.getString("fsalarel");
            List<Object> list = rowMap.computeIfAbsent(id, k -> Lists.newArrayListWithExpectedSize(3));
            list.add(standardItemId);
            list.add(salaryStdId);
            list.add(oldfSalaRelStr);
            count ++;
            if(count >= batchSize){
                queryBatch ++;
                break;
            }
        }
        // The inherited getUseRankMap builds this once for the whole batch, keyed by salary
        // standard version id and then by standard item id. The Boolean decides whether ranks are
        // kept.
        Map<Long, Map<Long, Boolean>> useRankMap = getUseRankMap(rowMap);
        List<Object[]> updateParams = Lists.newArrayListWithExpectedSize(batchSize);
        List<Object[]> successParams = Lists.newArrayListWithExpectedSize(batchSize);
        List<Object[]> failParams = Lists.newArrayListWithExpectedSize(batchSize);
        for(Map.Entry<Long, ArrayList<Object>> entry : rowMap.entrySet()){
            String newfSalaRelStr = null;
            Long detailId = null;
            detailId = entry.getKey();
            Long standardItemId = (Long)entry.getValue().get(0);
            Long salaryStdId = (Long)entry.getValue().get(1);
            String oldfSalaRelStr = (String)entry.getValue().get(2);
            Map<Long, Boolean> flagMap = useRankMap.get(salaryStdId);
            try {
                // This first parse only detects the shape of the value; malformed JSON throws here
                // and puts the record in failParams.
                Object parseObj = JSON.parse(oldfSalaRelStr);
                // 仅数组格式的旧数据需要转换
                if(parseObj instanceof JSONArray) {
                    List<GradeRankKey> matchRangeDataList = JSON
                            .parseObject(oldfSalaRelStr,new TypeReference<List<GradeRankKey>>(){},  Feature.OrderedField);
                    // 按区间聚合rank
                    Map<Long, List<Long>> matchRangeMap = GradeRankHelper.groupByRangeKeyToIdMap(matchRangeDataList);
                    // For items flagged false, each range key is kept but its rank list is
                    // replaced by an empty one; for example, a range with ranks [1,2] ends up [].
                    // If the version or item has no flag, flagMap or its value is null, and the
                    // resulting NullPointerException is caught as a failure.
                    if(!flagMap.get(standardItemId)){
                        for(Map.Entry<Long, List<Long>> matchRangeMapEntry : matchRangeMap.entrySet()){
                            matchRangeMapEntry.setValue(Collections.emptyList());
                        }
                    }
                    newfSalaRelStr = JSON.toJSONString(matchRangeMap);
                }else{
                    // A non-array value is treated as already converted and copied unchanged.
                    newfSalaRelStr = oldfSalaRelStr;
                }
            }catch (Exception ex) {
                logger.error("CandidateSetSalaryApplGradeRankUpdate error", ex);
                logger.error("CandidateSetSalaryApplGradeRankUpdate detailId is [{}]", detailId);
                // Same layout as the insert columns, with status 0 for failure; fid is filled in
                // after all ids are generated.
                Object[] item = new Object[5];
                item[1] = detailId;
                item[2] = candType;
                item[3] = ExceptionUtils.getExceptionStackTraceMessage(ex);
                item[4] = "0";
                failParams.add(item);
                continue;
            }
            Object[] updateItem = new Object[2];
            updateParams.add(updateItem);
            updateItem[0] = newfSalaRelStr;
            updateItem[1] = detailId;
            Object[] item = new Object[5];
            item[1] = detailId;
            item[2] = candType;
            item[3] = "";
            item[4] = "1";
            successParams.add(item);
        }
        // 失败记录先分配id，成功记录顺延使用剩余的id
        long[] fids = DB.genLongIds("T_HCDM_SALARELUPDATE", failParams.size() + successParams.size());
        // index ends exactly at fids.length. Example: 1 failure and 4 successes use fids[0] and
        // fids[1..4].
        int index = 0;
        for(; index < failParams.size(); index++){
            Object[] items = failParams.get(index);
            items[0] = fids[index];
        }
        for(Object[] items : successParams){
            items[0] = fids[index];
            index ++;
        }

        // The update and both inserts commit together. A rollback leaves no log rows, so the same
        // records are selected again on a later run; the error is logged, not rethrown.
        TXHandle txHandle = TX.requiresNew();
        try{
            if(!CollectionUtils.isEmpty(updateParams)){
                SWCDbUtil.executeBatch(ROUETE_HCDM, updateCandSql,updateParams);
            }
            if(!CollectionUtils.isEmpty(successParams)){
                SWCDbUtil.executeBatch(ROUETE_HCDM,
                        "insert into t_hcdm_salarelupdate(fid,fdataid,ftype,ffailreason,fupdatestatus) values (?,?,?,?,?)",
                        successParams);
            }
            if(!CollectionUtils.isEmpty(failParams)){
                SWCDbUtil.executeBatch(ROUETE_HCDM,
                        "insert into t_hcdm_salarelupdate(fid,fdataid,ftype,ffailreason,fupdatestatus) values (?,?,?,?,?)",
                        failParams);
            }
        }catch (Exception e){
            logger.error("doUpdateCandidateSetSalaryApplData executeBatch error,",e );
            txHandle.markRollback();
        }finally {
            txHandle.close();
        }

    }

}
