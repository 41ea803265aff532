/*
 * Converts the grade-rank relation stored on salary adjustment records from data sources 2, 3 and
 * 4 into a map form, one batch per call of doDetailUpdateAction. That method reads rows from the
 * constructor's query. It turns each stored JSON array into a map through GradeRankHelper; for
 * source 3 it instead takes the value from getMatchGradeRankRelMap. It then writes the new values
 * and one status row per record in a single new transaction. Those status rows keep processed
 * records out of later queries, whether they succeeded or failed.
 */
package kd.swc.hcdm.business.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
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
 * @className: SalaryAdjRecordGradeRankRelUpdateTask
 * @description: 更新薪资异动记录的级别档位关系
 *
 **/
public class SalaryAdjRecordGradeRankRelUpdateTask extends GradeRankUpdateBaseTask{

    private static final Log logger = LogFactory.getLog(SalaryAdjRecordGradeRankRelUpdateTask.class);
    /** 薪资异动记录对象 */
    private static final String salAdjRecordType = "t_hcdm_salaryadjrecord";
    /**
     * The new relation goes to the extension table t_hcdm_salaryadjrecord_a, keyed by the record
     * id.
     */
    private static final String updateSalAdjRecordSql = "update t_hcdm_salaryadjrecord_a set fsalargrel = ? where fid = ?";

    protected SalaryAdjRecordGradeRankRelUpdateTask(){
        // The anti-join on t_hcdm_salarelupdate (t2.fid is null) returns only records with no
        // status row of type t_hcdm_salaryadjrecord. Records already handled, including failed
        // ones, are therefore not read again.
        super("select t1.fid, t3.fsalargrel, t1.fdatasource, fsalaryadjfileid, fsalarystdvid, " +
                "fbussinessid, fstandarditemid from t_hcdm_salaryadjrecord t1 " +
                "left join t_hcdm_salaryadjrecord_a t3 on t1.fid = t3.fid left join t_hcdm_salarelupdate t2 " +
                "on t1.fid = t2.fdataid and t2.ftype = 't_hcdm_salaryadjrecord' where t2.fid is null and t1.fdatasource in ('2', '3', '4')");
    }

    @Override
    protected void logException(Exception e){
        logger.error("doUpdateSalaryAdjRecordGradeRankRelTask execute error:",e);
    }

    @Override
    protected void logFinish(){
        logger.info("doUpdateSalaryAdjRecordGradeRankRelTask finish");
    }

    /** 处理异动对象数据 */
    @Override
    protected void doDetailUpdateAction(DataSet dataRows){
        // Maps each record id to its values in a fixed order: data source, business id, standard
        // item id, adjustment file id, standard version id and stored relation. The second loop
        // reads them back by these positions.
        Map<Long, ArrayList<Object>> rowMap = Maps.newHashMapWithExpectedSize(batchSize);
        int count = 0;
        while(dataRows.hasNext()){
            Row row = dataRows.next();
            Long id = row.getLong("fid");
            String dataSource = row.getString("fdatasource");
            Long standardItemId = row.getLong("fstandarditemid");
            Long salaryAdjFileId = row.getLong("fsalaryadjfileid");
            Long salaryStdVid = row.getLong("fsalarystdvid");
            Long bussinessId = row.getLong("fbussinessid");
            String fSalaRelStr = row.getString("fsalargrel");
            List<Object> list = rowMap.computeIfAbsent(id,k1 -> Lists.newArrayListWithExpectedSize(3));
            list.add(dataSource);
            list.add(bussinessId);
            list.add(standardItemId);
            list.add(salaryAdjFileId);
            list.add(salaryStdVid);
            list.add(fSalaRelStr);
            // Reads at most batchSize rows per call and counts the batch in queryBatch when the
            // limit is hit. The rest of the DataSet is left unread.
            if(++count >= batchSize){
                queryBatch++;
                break;
            }
        }
        // Keys of this map are built in the same form as unionKey below.
        Map<String,String> matchGradeRankRelMap = getMatchGradeRankRelMap(rowMap);
        List<Object[]> updateParams = Lists.newArrayListWithExpectedSize(batchSize);
        List<Object[]> successParams = Lists.newArrayListWithExpectedSize(batchSize);
        List<Object[]> failParams = Lists.newArrayListWithExpectedSize(batchSize);
        String newFSalaRelStr = null;
        Long detailId = null;
        for(Map.Entry<Long, ArrayList<Object>> entry : rowMap.entrySet()){
            detailId = entry.getKey();
            String dataSource = (String) entry.getValue().get(0);
            Long bussinessId = (Long) entry.getValue().get(1);
            Long standardItemId = (Long) entry.getValue().get(2);
            Long salaryAdjFileId = (Long) entry.getValue().get(3);
            Long salaryStdId = (Long) entry.getValue().get(4);
            String oldFSalaRelStr = (String) entry.getValue().get(5);
            try{
                // A stored value that does not parse as a JSON array is kept unchanged; only
                // arrays are regrouped into a map. Text that is not valid JSON throws, and the
                // record becomes a failure.
                Object parseObj = JSON.parse(oldFSalaRelStr);
                if(parseObj instanceof JSONArray){
                    List<GradeRankKey> matchRangeDataList =
                            JSON.parseObject(oldFSalaRelStr,
                                    new TypeReference<List<GradeRankKey>>(){},
                                    Feature.OrderedField);
                    // GradeRankHelper regroups the parsed GradeRankKey list into a Map<Long,
                    // List<Long>>, which is then serialized as the new value.
                    final Map<Long,List<Long>> matchRangeMap =
                            GradeRankHelper.groupByRangeKeyToIdMap(matchRangeDataList);
                    newFSalaRelStr = JSON.toJSONString(matchRangeMap);
                }else{
                    newFSalaRelStr = oldFSalaRelStr;
                }
            }catch(Exception ex){
                logger.error("parse salary adj record fsalarel error",ex);
                logger.error("parse salary adj record fsalarel fid is [{}]",detailId);
                failParams.add(new Object[]{null,detailId,salAdjRecordType,
                        ExceptionUtils.getExceptionStackTraceMessage(ex),"0"});
                continue;
            }
            // For source 3, the converted value is replaced by the one matched by business id,
            // adjustment file id, standard version id and standard item id. For example, 10, 20,
            // 30 and 40 give the key "10_20_30_40"; a null id appears as "null".
            if(dataSource.equals("3")){
                String unionKey = String.format("%s_%s_%s_%s",
                        bussinessId
                        ,salaryAdjFileId
                        ,salaryStdId
                        ,standardItemId);
                newFSalaRelStr = matchGradeRankRelMap.get(unionKey);
                // A record with no matched value keeps its stored relation and is recorded as a failure.
                if(newFSalaRelStr == null){
                    logger.error("no matched adj record rel from adj appr entry, fid is [{}]",detailId);
                    failParams.add(new Object[]{null,detailId,salAdjRecordType,
                            "no matched grade rank relation for key " + unionKey,"0"});
                    continue;
                }
                try{
                    // Only checks that the matched value parses as a Long-to-list map; the parsed
                    // result is discarded and the original string is written.
                    JSON.parseObject(newFSalaRelStr,new TypeReference<Map<Long,List<Long>>>(){},Feature.OrderedField);
                }catch(Exception ex){
                    logger.error("parse adj record rel from adj appr entry error",ex);
                    failParams.add(new Object[]{null,detailId,salAdjRecordType,
                            ExceptionUtils.getExceptionStackTraceMessage(ex),"0"});
                    continue;
                }
            }
            // A null value, as when the stored relation was null, is written as a single space.
            updateParams.add(new Object[] {newFSalaRelStr == null ? " " : newFSalaRelStr, detailId});
            successParams.add(new Object[] {null,detailId,salAdjRecordType,"","1"});
        }
        // Allocates one id per status row. Failure rows take the first ids and success rows the
        // rest, with i carried over. With 2 failures and 3 successes, the failures get fids[0] and
        // fids[1], and the successes get fids[2] to fids[4].
        long[] fids = DB.genLongIds("T_HCDM_SALARELUPDATE", failParams.size() + successParams.size());
        int i = 0;
        for(; i < failParams.size(); i++){
            Object[] items = failParams.get(i);
            items[0] = fids[i];
        }
        for (Object[] items : successParams) {
            items[0] = fids[i++];
        }
        // The relation updates and both sets of status inserts commit or roll back together. A
        // failing batch rolls back all of them and is only logged, not rethrown, so the affected
        // records stay eligible for the next query.
        TXHandle txHandle = TX.requiresNew();
        try {
            if (!CollectionUtils.isEmpty(updateParams)) {
                SWCDbUtil.executeBatch(ROUETE_HCDM, updateSalAdjRecordSql, updateParams);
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
        }catch(Exception e){
            logger.error("doUpdateDecAdjApprEntryGradeRankRelTask executeBatch error,", e);
            txHandle.markRollback();
        } finally{
            txHandle.close();
        }
    }

}
