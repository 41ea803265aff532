/*
 * Fills in the amount standard range on job salary adjustment entries of change applications and
 * on their matching salary adjustment records, and for items that do not use ranks also the grade.
 * The constructor gives the base task a query for entries that have no row yet in
 * t_hcdm_salarelupdate. doDetailUpdateAction reads up to batchSize of those rows and drops entries
 * whose bill has a DECATTRTYPE adjust reason. It then looks up one match result per bill, file,
 * standard version and item key, filters out ranges that contain zero ids and serializes what is
 * left to JSON. It writes the entries, the salary adjustment records with the same four ids, and
 * one success or failure tracking row per entry, all in a single new transaction.
 */
package kd.swc.hcdm.business.task;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchResult;
import kd.swc.hcdm.common.entity.adjapprbill.AmountStdRangeEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDbUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class DecAdjApprGradeRankRangeUpdateTask extends GradeRankUpdateBaseTask {
    /**
     * 日志
     */
    private static final Log logger = LogFactory.getLog(DecAdjApprGradeRankRangeUpdateTask.class);

    /**
     * 异动申请单岗位调薪信息表名
     */
    private static final String adjApprEntType = "t_hcdm_adjapprperent";

    /**
     * 单个数据更新SQL
     */
    private static final String updateAdjApprEntSql = "update t_hcdm_adjapprperent set famountstdrange = ? where fentryid = ?";

    /**
     * 职级薪酬项目不用职级职等更新SQL
     */
    private static final String updateAdjApprEntNoUseRankSql = "update t_hcdm_adjapprperent set famountstdrange = ?, fgradeid= ? where fentryid = ?";

    /**
     * 单个数据更新SQL
     */
    private static final String  updateSalAdjRecordSql = "update t_hcdm_salaryadjrecord set famountstdrange = ? where fid = ?";

    /**
     * 职级薪酬项目不用职级职等更新SQL
     */
    private static final String  updateSalAdjRecordNoUseRankSql = "update t_hcdm_salaryadjrecord set famountstdrange = ?, fgradeid= ? where fid = ?";

    /**
     * The left join to t_hcdm_salarelupdate filtered on "t2.fid is null" keeps only entries with
     * no tracking row of type t_hcdm_adjapprperent. An entry drops out of later runs only after a
     * success or failure row is inserted for it. The selected column names and the stdcurrencyid
     * alias are read by name at the top of doDetailUpdateAction.
     */
    protected DecAdjApprGradeRankRangeUpdateTask() {
        super(
                "select t1.fentryid, t3.fadjapprbillid, t3.fadjfileid, t1.fstandarditemid, t1.fsalarystdvid, "
                        + "t1.famountstdrange, t1.fcurrencyid, t1.fprecurrencyid, t1.famount, t4.fcurrencyid stdcurrencyid "
                        + "from t_hcdm_adjapprperent t1 "
                        + "left join t_hcdm_adjapprper t3 on t1.fid = t3.fid "
                        + "left join t_hcdm_salarystd t4 on t1.fsalarystdvid = t4.fid "
                        + "left join t_hcdm_salarelupdate t2 on t1.fentryid = t2.fdataid and t2.ftype = 't_hcdm_adjapprperent' "
                        + "where t2.fid is null");
    }

    /**
     * 异常日志输出
     */
    @Override
    protected void logException(Exception exception) {
        logger.error("doUpdateApprGradeRankRangeTask execute error:", exception);
    }

    /**
     * 全部执行完成日志输出
     */
    @Override
    protected void logFinish() {
        logger.info("doUpdateApprGradeRankRangeTask finish");
    }

    /**
     * 具体处理方法(更新异动申请-岗位调薪信息及定调薪记录的金额所属范围)
     */

    @Override
    protected void doDetailUpdateAction(DataSet dataRows){

        //查询出的数据生成集合Map<adjApprEntId,List<value>>
        Map<Long, List<Object>> rowMap = Maps.newHashMapWithExpectedSize(batchSize);
        // Counts rows taken from dataRows so that one call handles at most batchSize of them.
        int count = 0;
        // 1.遍历查询细节得到集合
        while (dataRows.hasNext()) {
            Row row = dataRows.next();
            Long id = row.getLong("fentryid");
            Long adjApprBillId = row.getLong("fadjapprbillid");
            Long adjFileId = row.getLong("fadjfileid");
            Long standardItemId = row.getLong("fstandarditemid");
            Long salaryStdVid = row.getLong("fsalarystdvid");
            //本次调整用到薪资标准币别
            Long currencyId = row.getLong("fcurrencyid");
            //调整前用到薪资标准币别
            Long preCurrencyId = row.getLong("fprecurrencyid");
            //薪资标准币别
            Long stdCurrencyId =  row.getLong("stdcurrencyid");
            //本次金额
            BigDecimal amount = row.getBigDecimal("famount");
            //List 有顺序 自定义顺序
            List<Object> list = rowMap.computeIfAbsent(id, k1 -> Lists.newArrayListWithExpectedSize(4));
            // Later code reads these values back by position: 0 bill, 1 adjust file, 2 standard
            // item, 3 salary standard version. Positions 4 to 7 (three currencies and the amount)
            // are not read in this class, but they stay in rowMap, which is passed to
            // getSalaryCountAmountMatchResultMap.
            list.add(adjApprBillId);
            list.add(adjFileId);
            list.add(standardItemId);
            list.add(salaryStdVid);
            list.add(currencyId);
            list.add(preCurrencyId);
            list.add(stdCurrencyId);
            list.add(amount);
            // Once batchSize rows are taken, queryBatch is incremented and the loop stops, leaving
            // any remaining rows in dataRows unread by this call.
            if(++count >= batchSize){
                queryBatch ++;
                break;
            }
        }
        //没查询到直接返回
        if (MapUtils.isEmpty(rowMap)) {
            // Nothing was read, so no query, update or transaction happens.
            return;
        }
        //过滤掉调薪原因归属类型为DECATTRTYPE的单据数据
        getAdjApprBillData(rowMap);
        // 2.获取金额所属范围、职级工资参考范围数据
        Map<String, SalaryCountAmountMatchResult> salaryCountAmountMatchResultMap = getSalaryCountAmountMatchResultMap(rowMap);

        // Each array follows the placeholder order of its SQL: {range, entry id} or {range, grade,
        // entry id}. Tracking rows are {fid, dataid, type, reason, status}, and their fid slot is
        // filled after id generation below.
        List<Object[]> adjApprEntUpdateParams = Lists.newArrayListWithExpectedSize(batchSize);
        List<Object[]> adjApprEntNoUseRankUpdateParams = Lists.newArrayListWithExpectedSize(batchSize);
        List<Object[]> adjApprEntSuccessParams = Lists.newArrayListWithExpectedSize(batchSize);
        List<Object[]> adjApprEntFailedParams = Lists.newArrayListWithExpectedSize(batchSize);
        Set<Long> adjFileIdSet = new HashSet<>(16);
        Set<Long> salaryStdIdSet = new HashSet<>(16);
        Set<Long> stdItemIdSet = new HashSet<>(16);
        Set<Long> adjApprBillIdSet = new HashSet<>(16);
        // Both maps use the same bill_file_standard_item key, so ranges and grades worked out per
        // entry can be found again for the salary adjustment records in the second loop.
        Map<String,String> amountStdRangeMap = new HashMap<>(16);
        Map<String,Long> noUseRankGradeIdMap = new HashMap<>(16);
        //3.遍历集合组装单据体-岗位调薪信息更新参数
        for (Map.Entry<Long, List<Object>> entry : rowMap.entrySet()) {
            long detailId = entry.getKey();
            Long adjApprBillId = (Long) entry.getValue().get(0);
            Long adjFileId = (Long) entry.getValue().get(1);
            Long standardItemId = (Long) entry.getValue().get(2);
            Long salaryStdVid = (Long) entry.getValue().get(3);

            // Example: bill 11, file 22, standard version 33 and item 44 give "11_22_33_44". A
            // null id is formatted as "null".
            String unionKey = String.format("%s_%s_%s_%s",adjApprBillId,adjFileId,salaryStdVid,standardItemId);
            SalaryCountAmountMatchResult salaryCountAmountMatchResult = salaryCountAmountMatchResultMap.get(unionKey);
            Long afterGradeId = null;
            // When no match result exists, neither a success nor a failure row is added. The entry
            // therefore stays selectable by the constructor's query on the next run.
            if(salaryCountAmountMatchResult != null){
                Map<Long, List<Pair<Long, Long>>> positionInfoMap = salaryCountAmountMatchResult.getPositionInfo();
                List<Pair<Long, Long>> positionInfoOfNotUseRankList = salaryCountAmountMatchResult.getPositionInfoOfNotUseRank();
                //使用职级的薪酬项目：positionInfoMap
                //不使用职级的薪酬项目：positionInfoOfNotUseRankList
                if(salaryCountAmountMatchResult.isItemUseRank() && MapUtils.isNotEmpty(positionInfoMap)){
                    List<Long> gradeIdList = new ArrayList<>(10);
                    positionInfoMap.forEach((key,value) -> {
                        List<Pair<Long, Long>> positionInfo = positionInfoMap.get(key);
                        positionInfo.forEach(item -> {
                            Long minRankId = item.getValue();
                            Long maxRankId = item.getKey();
                            if (minRankId == 0 || maxRankId == 0) {//0代表为无职级
                                gradeIdList.add(key);
                            }
                        });
                    });
                    positionInfoMap.keySet().removeIf(item -> gradeIdList.contains(item));
                }else if(!CollectionUtils.isEmpty(positionInfoOfNotUseRankList)){
                    //去除含0职等的范围，取剩余范围中的第一个职等作为调整后职等
                    Set<Long> gradeIdSet = new HashSet<>(16);
                    // Only pairs with a 0 contribute their ids. Example: (0,5), (3,5), (7,9) gives
                    // {0,5}. Step 197 then removes (0,5) and (3,5), since both contain 5, and
                    // leaves (7,9).
                    for (Pair<Long, Long> positionInfoOfNotUseRank : positionInfoOfNotUseRankList) {
                        Long minGradeId = positionInfoOfNotUseRank.getKey();
                        Long maxGradeId = positionInfoOfNotUseRank.getValue();
                        if (minGradeId != 0 && maxGradeId != 0) {
                            continue;
                        }
                        gradeIdSet.add(minGradeId);
                        gradeIdSet.add(maxGradeId);
                    }
                    positionInfoOfNotUseRankList.removeIf(item -> gradeIdSet.contains(item.getKey()) || gradeIdSet.contains(item.getValue()));
                    if(!CollectionUtils.isEmpty(positionInfoOfNotUseRankList)){
                        List<Long> gradeIdList = new ArrayList<>(10);
                        positionInfoOfNotUseRankList.stream().forEach(item -> {
                            gradeIdList.add(item.getKey());
                            gradeIdList.add(item.getValue());
                        });
                        // distinct() does not change which element comes first, so this is the key
                        // of the first surviving pair: 7 in the example above.
                        afterGradeId = gradeIdList.stream().distinct().findFirst().orElse(null);
                    }
                }

                // A non-empty rank map takes precedence over the list. Both cases count as success
                // and add their ids to the record query sets. An entry with neither gets a failure
                // row with status "0".
                if(MapUtils.isNotEmpty(positionInfoMap)){
                    AmountStdRangeEntity amountStdRangeEntity = new AmountStdRangeEntity(positionInfoMap, new ArrayList<>());
                    String  amountStdRange = JSON.toJSONString(amountStdRangeEntity);
                    //1)组装单据体-岗位调薪信息更新参数
                    adjApprEntUpdateParams.add(new Object[]{amountStdRange, detailId});
                    String key = String.format("%s_%s_%s_%s",adjApprBillId,adjFileId,salaryStdVid,standardItemId);
                    amountStdRangeMap.put(key,amountStdRange);
                    //2)组装异动更新标识表插入参数（成功）
                    getAdjApprEntSuccessParams(adjApprEntSuccessParams, detailId);
                    //3)收集定调薪记录查询参数
                    getSalAdjRecordQueryParams(adjFileIdSet, salaryStdIdSet, stdItemIdSet, adjApprBillIdSet, adjApprBillId, adjFileId, standardItemId, salaryStdVid);
                }else if(CollectionUtils.isNotEmpty(positionInfoOfNotUseRankList)){
                    //不使用职级的薪酬项目：同时更新职等
                    AmountStdRangeEntity amountStdRangeEntity = new AmountStdRangeEntity(new HashMap<>(), positionInfoOfNotUseRankList);
                    // This branch is also reached when step 184 emptied positionInfoMap. In that
                    // case the list was not filtered and afterGradeId is still null, so the entry
                    // update binds a null grade. The record loop then chooses the plain update at
                    // 271, because the stored grade is null.
                    String  amountStdRange = JSON.toJSONString(amountStdRangeEntity);
                    //1)组装单据体-岗位调薪信息更新参数
                    adjApprEntNoUseRankUpdateParams.add(new Object[]{amountStdRange, afterGradeId, detailId});
                    String key = String.format("%s_%s_%s_%s",adjApprBillId,adjFileId,salaryStdVid,standardItemId);
                    amountStdRangeMap.put(key,amountStdRange);
                    noUseRankGradeIdMap.put(key,afterGradeId);
                    //2)组装异动更新标识表插入参数（成功）
                    getAdjApprEntSuccessParams(adjApprEntSuccessParams, detailId);
                    //3)收集定调薪记录查询参数
                    getSalAdjRecordQueryParams(adjFileIdSet, salaryStdIdSet, stdItemIdSet, adjApprBillIdSet, adjApprBillId, adjFileId, standardItemId, salaryStdVid);
                }else{
                    //组装异动更新标识表插入参数（失败）
                    adjApprEntFailedParams.add(new Object[]{null, detailId, adjApprEntType, "can not match amountstdrange", "0"});
                }
            }
        }
        //4.组装定调薪记录更新参数
        List<Object[]> salAdjRecordUpdateParams = Lists.newArrayListWithExpectedSize(batchSize);
        List<Object[]> salAdjRecordNoUseRankUpdateParams = Lists.newArrayListWithExpectedSize(batchSize);
        // The four IN filters are independent, so the query can return records whose ids each
        // match some entry but not one entry as a whole. The exact four-id match is made at 259.
        QFilter stdItemQFilter = new QFilter("standarditem","in",stdItemIdSet);
        QFilter adjApprBillQFilter = new QFilter("bussinessid","in",adjApprBillIdSet);
        QFilter salaryStdQFilter = new QFilter("salarystd","in",salaryStdIdSet);
        QFilter adjFileQFilter = new QFilter("salaryadjfile","in",adjFileIdSet);
        SWCDataServiceHelper salaryRecordService = new SWCDataServiceHelper("hcdm_salaryadjrecord");
        // Reference fields such as salaryadjfile and salarystd are later read through their ".id"
        // paths, and bussinessid holds the change application bill id.
        DynamicObject[] salaryRecordArray = salaryRecordService.query("id, standarditem, bussinessid, amountstdrange, salarystd, salaryadjfile",
                new QFilter[]{stdItemQFilter,adjApprBillQFilter,salaryStdQFilter,adjFileQFilter});
        // Compares every rowMap entry with every fetched record. Entries that failed still take
        // part, but they find no stored range and are skipped at 263.
        for (Map.Entry<Long, List<Object>> entry : rowMap.entrySet()) {
            Long adjApprAdjApprBillId = (Long) entry.getValue().get(0);
            Long adjApprAdjFileId = (Long) entry.getValue().get(1);
            Long adjApprStdItemId = (Long) entry.getValue().get(2);
            Long adjApprSalaryStdId = (Long) entry.getValue().get(3);
            for (DynamicObject salaryRecord : salaryRecordArray) {
                Long salRecordId = salaryRecord.getLong("id");
                Long adjFileId = salaryRecord.getLong("salaryadjfile.id");
                Long adjApprBillId = salaryRecord.getLong("bussinessid");
                Long salaryStdId = salaryRecord.getLong("salarystd.id");
                Long stdItemId = salaryRecord.getLong("standarditem.id");
                if(adjFileId.equals(adjApprAdjFileId) && adjApprBillId.equals(adjApprAdjApprBillId)
                        && salaryStdId.equals(adjApprSalaryStdId) && stdItemId.equals(adjApprStdItemId)){
                    String key = String.format("%s_%s_%s_%s",adjApprBillId,adjFileId,salaryStdId,stdItemId);
                    String amountStdRange = amountStdRangeMap.get(key);
                    if (amountStdRange == null) {
                        continue;
                    }
                    // A grade is present only for entries handled by the branch that does not use
                    // ranks, and then the record also gets fgradeid.
                    Long gradeId = noUseRankGradeIdMap.get(key);
                    if(gradeId != null){
                        //不使用职级的薪酬项目：同时更新职等
                        salAdjRecordNoUseRankUpdateParams.add(new Object[]{amountStdRange, gradeId, salRecordId});
                    }else{
                        salAdjRecordUpdateParams.add(new Object[]{amountStdRange, salRecordId});
                    }

                }
            }
        }
        int fidIndex = 0;
        // One id per tracking row: failed rows take fids[0..failed-1], success rows take the rest,
        // so the two loops below must keep this order and share the counter fidIndex.
        long[] fids = DB.genLongIds("T_HCDM_SALARELUPDATE", adjApprEntFailedParams.size() + adjApprEntSuccessParams.size());
        // Example: 2 failed and 3 successful rows ask for 5 ids. The failed rows take fids[0] and
        // fids[1], and the successful rows take fids[2] to fids[4].
        for (; fidIndex < adjApprEntFailedParams.size(); fidIndex ++) {
            Object[] items = adjApprEntFailedParams.get(fidIndex);
            items[0] = fids[fidIndex];
        }

        for (Object[] items : adjApprEntSuccessParams) {
            items[0] = fids[fidIndex];
            fidIndex ++;
        }

        // All six batches run in one new transaction, so entry updates, record updates and
        // tracking rows are kept or discarded together.
        TXHandle txHandle = TX.requiresNew();
        try {
            //1.更新单据体-岗位调薪信息
            if (!CollectionUtils.isEmpty(adjApprEntUpdateParams)) {
                SWCDbUtil.executeBatch(ROUETE_HCDM, updateAdjApprEntSql, adjApprEntUpdateParams);
            }

            if (!CollectionUtils.isEmpty(adjApprEntNoUseRankUpdateParams)) {
                SWCDbUtil.executeBatch(ROUETE_HCDM, updateAdjApprEntNoUseRankSql, adjApprEntNoUseRankUpdateParams);
            }

            //2.更新定调薪记录
            if (!CollectionUtils.isEmpty(salAdjRecordUpdateParams)) {
                SWCDbUtil.executeBatch(ROUETE_HCDM, updateSalAdjRecordSql, salAdjRecordUpdateParams);
            }

            if (!CollectionUtils.isEmpty(salAdjRecordNoUseRankUpdateParams)) {
                SWCDbUtil.executeBatch(ROUETE_HCDM, updateSalAdjRecordNoUseRankSql, salAdjRecordNoUseRankUpdateParams);
            }
            // 3.更新薪酬福利数据异动更新表
            // 3.1更新覆盖标识成功数据：成功执行完的数据
            if (!CollectionUtils.isEmpty(adjApprEntSuccessParams)) {
                // Successful rows carry an empty reason and status "1". Failed rows carry "can not
                // match amountstdrange" and status "0".
                SWCDbUtil.executeBatch(ROUETE_HCDM, "insert into t_hcdm_salarelupdate(fid,fdataid,ftype,ffailreason,fupdatestatus) values (?,?,?,?,?)", adjApprEntSuccessParams);
            }
            // 3.2更新覆盖标识失败数据：记录异常数据
            if (!CollectionUtils.isEmpty(adjApprEntFailedParams)) {
                SWCDbUtil.executeBatch(ROUETE_HCDM, "insert into t_hcdm_salarelupdate(fid,fdataid,ftype,ffailreason,fupdatestatus) values (?,?,?,?,?)", adjApprEntFailedParams);
            }
        } catch (Exception e) {
            logger.error("doUpdateApprGradeRankRangeTask executeBatch error,", e);
            // The exception is logged and not rethrown. Rolling back also discards the tracking
            // rows, so every entry in this batch is selected again on a later run.
            txHandle.markRollback();
        } finally {
            txHandle.close();
        }
    }


    /**
     * Adds the four ids of one successful entry to the sets that build the IN filters for the
     * salary adjustment record query. The sets remove duplicate ids.
     */
    private void getSalAdjRecordQueryParams(Set<Long> adjFileIdSet, Set<Long> salaryStdIdSet, Set<Long> stdItemIdSet, Set<Long> adjApprBillIdSet, Long adjApprBillId, Long adjFileId, Long standardItemId, Long salaryStdVid) {
        adjFileIdSet.add(adjFileId);
        stdItemIdSet.add(standardItemId);
        salaryStdIdSet.add(salaryStdVid);
        adjApprBillIdSet.add(adjApprBillId);
    }

    /**
     * 组装异动更新标识表插入参数（成功）
     */

    private void getAdjApprEntSuccessParams(List<Object[]> adjApprEntSuccessParams, long detailId) {
        // The null first slot is the tracking row fid, which is assigned from the generated ids
        // before the insert.
        adjApprEntSuccessParams.add(new Object[]{null, detailId, adjApprEntType, "", "1"});
    }

    /**
     * 过滤掉调薪原因归属类型为DECATTRTYPE的单据数据
     */
    private void getAdjApprBillData(Map<Long, List<Object>> rowMap) {
        // Collects the distinct bill ids of the batch so the bills can be loaded in one query.
        Set<Long> adjApprBillIdSet = new HashSet<>(16);
        for (List<Object> list : rowMap.values()) {
            Long adjApprBillId = (Long) list.get(0);
            adjApprBillIdSet.add(adjApprBillId);
        }
        SWCDataServiceHelper adjApprBillService = new SWCDataServiceHelper("hcdm_adjapprbill");
        DynamicObject[] adjApprBillArray = adjApprBillService.query(adjApprBillIdSet.toArray());
        // Keeps the ids of bills whose salary adjust reason has the DECATTRTYPE attribution type
        // code.
        List<Long> adjApprBillIdList = Arrays.stream(adjApprBillArray).filter(item -> AdjAttributionType.DECATTRTYPE.getCode().equals(item.getString("salaryadjrsn.attributiontype"))).map(dynamicObject -> dynamicObject.getLong("id"))
                .collect(Collectors.toList());
        Iterator<Map.Entry<Long, List<Object>>> iterator = rowMap.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<Long, List<Object>> entry = iterator.next();
            List<Object> entryValue = entry.getValue();
            Long adjApprBillId = (Long) entryValue.get(0);
            if(adjApprBillIdList.contains(adjApprBillId)){
                // Removed entries get no tracking row, so the constructor's query keeps selecting
                // them, and they are filtered out again on each run.
                iterator.remove();
            }
        }
    }
}
