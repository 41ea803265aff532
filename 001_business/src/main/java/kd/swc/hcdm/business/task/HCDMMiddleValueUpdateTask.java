/*
 * One-shot scheduled job that recalculates salary-standard median values and then brings stored
 * salary percentages in line with them across four kinds of records. execute first upgrades
 * main-table fields. It then runs its steps in a fixed order: standard-table medians, approval
 * bill entries that lack a middle value, candidate salary records, and adjustment records, the
 * last of which also copies the new percentages into approval bill pre-adjustment percentages.
 * Each percentage step reads ids first, splits them into batches, fetches grade middle amounts and
 * coefficient values in bulk, and writes back only rows whose percentage actually changes. When
 * all steps finish, the job disables its own schedule.
 */
package kd.swc.hcdm.business.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.calculate.SalaryStdCalculateHelper;
import kd.swc.hcdm.business.salarystandard.EntityConverter;
import kd.swc.hcdm.business.salarystandard.SalaryStdDataHelper;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCDbUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * Scheduled task entry point; the framework passes a request context and a parameter map to
 * execute, and this task reads neither.
 */
public class HCDMMiddleValueUpdateTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(HCDMMiddleValueUpdateTask.class);
    //核报表单
    private SWCDataServiceHelper adjPersonServiceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");
    //调薪档案
    private SWCDataServiceHelper adjRecordServiceHelper = new SWCDataServiceHelper("hcdm_salaryadjrecord");
    //薪酬标准
    private SWCDataServiceHelper salaryStdServiceHelper = new SWCDataServiceHelper("hcdm_salarystandard");

    /**
     * Bulk lookup service shared by the three percentage steps: queryAmountAndSalaryCount returns
     * results tagged with the caller's unionId, and queryCoefficientValueByIds maps coefficient
     * ids to their values.
     */
    private SalaryStdApplicationService salaryStdApplicationService = DomainFactory.getInstance(SalaryStdApplicationService.class);

    /**
     * Every raw SQL read and batch update in this task goes through this route.
     */
    private DBRoute dbRoute = new DBRoute("hcdm");

    /**
     * Maximum ids per batch for approval bill files, candidate person entries and adjustment
     * files; in doUpdateCandidateBill it also bounds the number of in-clause placeholders.
     */
    private int batchCount = 200;
    /**
     * Standard tables are loaded as full objects with all their data rows, ten per batch, which
     * limits how many are held in memory at once.
     */
    private int stdTableBatchCount = 10;

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        logger.info("begin task");
        // 升级主表字段
        StdTableDataUpgradeTask stdTableDataUpgradeTask = new StdTableDataUpgradeTask();
        // Runs first, before any standard table is loaded or recalculated.
        stdTableDataUpgradeTask.upgradeMainTableField();

        //先更新薪酬标准的中位值，供下面的中间值计算使用
        doUpdateStdTab();

        // 补核报单中为空的中间值，并重新计算调薪百分比
        doUpdateAdjApprovalBill();

        // 按最新中间值重新计算定薪记录的调薪百分比
        doUpdateCandidateBill();

        // 按最新中间值校正调薪档案的调薪百分比
        doUpdateAdjRecord();

        //任务停用
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        // taskId identifies this running task; disabling the job it belongs to stops the schedule
        // from firing this upgrade again.
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        service.disableJob(taskInfo.getJobId());
        logger.info("SalaryStdMiddleValueUpdateTask ended");
    }

    /**
     * Recalculates the median rank of every type C standard table and writes changed medians into
     * t_hcdm_salarystddata. Table ids are read by SQL, loaded in batches, converted to entry data
     * and passed through the standard calculator; only cells whose median differs are updated,
     * with one batch statement per table.
     */
    public void doUpdateStdTab(){
        //只处理 FTYPE 为 C 的薪酬标准
        String querySql = "select fid from T_HCDM_SALARYSTD where FTYPE = 'C' ";
        // The median is stored in the fmin column of the row whose rank is the median rank; the
        // placeholder order must match the arrays built in compareUpdate: value, table id, item,
        // grade, rank.
        String updateSql = "update t_hcdm_salarystddata set fmin = ? where fid = ? and fsalarystditemid = ? and fsalarygradeid = ? and fsalaryrankid = ?";

        DataSet dataSet = SWCDbUtil.queryDataSet("UpdateStdTab_querytable",
                dbRoute, querySql, null);
        List<Long> tableIds = Lists.newArrayListWithExpectedSize(10);
        while(dataSet.hasNext()){
            tableIds.add(dataSet.next().getLong("fid"));
        }
        // With no type C tables there is nothing to recalculate, so the method returns before
        // partitioning.
        if(tableIds.isEmpty()){
            return;
        }

        //查详情后再逻辑判读更新
        List<List<Long>> partitions = Lists.partition(Lists.newArrayList(tableIds), stdTableBatchCount);
        for(List<Long> partition : partitions){
            DynamicObject[] stdObjArr = salaryStdServiceHelper.loadDynamicObjectArray(partition.toArray(new Object[0]));
            for(DynamicObject stdObj : stdObjArr){
                // A table without ranks or without grades has no grid to compute a median from, so
                // it is skipped and left untouched.
                if(stdObj.getDynamicObjectCollection("salaryrank").isEmpty()
                        || stdObj.getDynamicObjectCollection("salarygrade").isEmpty()){
                    continue;
                }
                //更新中位值
                SalaryStandardEntryData salaryStandardEntryData = EntityConverter.fetchEntityFromModel(stdObj);
                List<SalaryStdDataEntity> stdDataEntities = salaryStandardEntryData.getStdDataEntities();
                // The current median rows are set aside here so they can be compared with the
                // recalculated ones.
                List<SalaryStdDataEntity> oldMiddleRankData =  SalaryStdDataHelper.getByRankIds(
                        Collections.singleton(SalaryStandardConstants.S_RANK_MEDIANVALUE), salaryStandardEntryData.getStdDataEntities());
                // Removing the old median rows before calculate means the median rows picked out
                // afterwards by the same rank id are the ones the calculation produced, not the
                // stored ones.
                stdDataEntities.removeAll(oldMiddleRankData);
                // newData below is read back from the same salaryStandardEntryData after this
                // call, so the recalculated rows come from the object passed in here.
                SalaryStdCalculateHelper.calculate(new FormView(), salaryStandardEntryData, null);
                List<SalaryStdDataEntity> newData = SalaryStdDataHelper.getByRankIds(
                        Collections.singleton(SalaryStandardConstants.S_RANK_MEDIANVALUE), salaryStandardEntryData.getStdDataEntities());

                // Both maps go from item id to grade id to rows, so compareUpdate can walk
                // matching item and grade cells in the old and new maps.
                Map<Long, Map<Long, List<SalaryStdDataEntity>>> oldEntityMap = SalaryStdDataHelper.groupByItemGrade(oldMiddleRankData);
                Map<Long, Map<Long, List<SalaryStdDataEntity>>> newEntityMap = SalaryStdDataHelper.groupByItemGrade(newData);
                List<Object[]> params = compareUpdate(oldEntityMap, newEntityMap, salaryStandardEntryData.getStdBaseEntity().getId());
                if(!params.isEmpty()){
                    // The update runs per table, so each table's changed medians are written
                    // before the next table in the partition is processed.
                    SWCDbUtil.executeBatch(dbRoute, updateSql, params);
                }

            }
        }
    }

    /**
     * 比较项目、职等下的中位值，获取更新的SQL参数
     */
    private List<Object[]> compareUpdate(Map<Long, Map<Long, List<SalaryStdDataEntity>>> oldEntityMap, Map<Long, Map<Long, List<SalaryStdDataEntity>>> newEntityMap, Long id) {
        // Walks the old map and looks up the same item and grade in the new map. A cell that is
        // missing or empty on either side produces no parameter, so cells that exist only after
        // recalculation are neither inserted nor updated here.
        List<Object[]> params = Lists.newArrayListWithExpectedSize(10);

        for (Map.Entry<Long, Map<Long, List<SalaryStdDataEntity>>> itemEntry : oldEntityMap.entrySet()){
            Long itemIdentity = itemEntry.getKey();
            Map<Long, List<SalaryStdDataEntity>> oldItemDatas = itemEntry.getValue();
            Map<Long, List<SalaryStdDataEntity>> newItemDatas = newEntityMap.get(itemIdentity);
            if(MapUtils.isEmpty(oldItemDatas) || MapUtils.isEmpty(newItemDatas)){
                continue;
            }
            for (Map.Entry<Long, List<SalaryStdDataEntity>> gradeEntry : oldItemDatas.entrySet()) {
                Long gradeIdentity = gradeEntry.getKey();
                List<SalaryStdDataEntity> oldOneGradeDatas = gradeEntry.getValue();
                List<SalaryStdDataEntity> newOneGradeDatas = newItemDatas.get(gradeIdentity);
                if (CollectionUtils.isEmpty(oldOneGradeDatas) || CollectionUtils.isEmpty(newOneGradeDatas)) {
                    continue;
                }

                // Only the first row of each item and grade cell is compared, and the median value
                // is carried in its min field.
                BigDecimal oldMiddleValue = oldOneGradeDatas.get(0).getMin();
                BigDecimal newMiddleValue = newOneGradeDatas.get(0).getMin();
                //分档中位值不相等，又不为0才执行更新
                if (oldMiddleValue != null && newMiddleValue != null
                        && newMiddleValue.compareTo(BigDecimal.ZERO) != 0
                        && oldMiddleValue.compareTo(newMiddleValue) != 0) {
                    // The element order matches the placeholders of updateSql in doUpdateStdTab.
                    params.add(new Object[]{newMiddleValue, id, itemIdentity, gradeIdentity, SalaryStandardConstants.S_RANK_MEDIANVALUE});
                }
            }
        }
        return params;
    }


    /**
     * Fills in missing standard middle values on approval bill entries that already have a salary
     * percent, and recalculates that percent against the new middle value. File version ids are
     * found by SQL first. Bills are then queried in batches of 200 ids with entry-level
     * conditions, priced in bulk, and saved only when a percent changes.
     */
    public void doUpdateAdjApprovalBill(){
        // Only file version ids are collected here; the join condition limits them to entries with
        // a null middle value and a non-null percent, and distinct removes repeats.
        String fileSql = "select distinct a.fadjfilevid from  t_hcdm_adjapprper a inner join t_hcdm_adjapprperent b on a.fid = b.fid and b.fstdmiddlevalue is null and b.fsalarypercent is not null";

        DataSet dataSet = SWCDbUtil.queryDataSet("UpdateAdjApprovalBill_filesql",
                dbRoute, fileSql, null);
        Set<Long> fileVidSet = Sets.newHashSetWithExpectedSize(16);
        while(dataSet.hasNext()){
            fileVidSet.add(dataSet.next().getLong("fadjfilevid"));
        }
        // An empty set gives no partitions, so the method then does nothing.
        List<List<Long>> partitions = Lists.partition(Lists.newArrayList(fileVidSet), batchCount);
        for(List<Long> fileVids  : partitions){

            //均、有值
            DynamicObject[] personResult = adjPersonServiceHelper.query("id,adjfilevid,entryentity.entryid," +
                    "entryentity.salarystd,entryentity.standarditem,entryentity.grade," +
                    "entryentity.rank,entryentity.coefficient,entryentity.stdmiddlevalue,entryentity.salarypercent," +
                    "entryentity.amount", new QFilter[]{new QFilter("adjfilevid", "in", fileVids),
                    QFilter.isNotNull("entryentity.salarypercent"), QFilter.isNotNull("entryentity.amount"),
                    QFilter.isNull("entryentity.stdmiddlevalue"),
                    new QFilter("entryentity.standarditem.id", "!=", 0),
                    new QFilter("entryentity.salarystd.id", "!=", 0),
                    new QFilter("entryentity.grade.id", "!=", 0)});
            // A batch with no qualifying bills skips the service calls entirely.
            if(personResult.length == 0){
                continue;
            }

            List<StdAmountQueryParam> amountQueryParams = Lists.newArrayListWithExpectedSize(fileVids.size());
            HashSet<Long> coefficientIds = Sets.newHashSetWithExpectedSize(16);
            for(DynamicObject personObj : personResult){
                DynamicObjectCollection itemRows = personObj.getDynamicObjectCollection("entryentity");
                for(DynamicObject itemRow : itemRows){
                    long entryId = itemRow.getLong("id");
                    long itemId = itemRow.getLong("standarditem.id");
                    long salarystdId = itemRow.getLong("salarystd.id");
                    long gradeId = itemRow.getLong("grade.id");
                    long rankId = itemRow.getLong("rank.id");
                    long coefficientId = itemRow.getLong("coefficient.id");

                    StdAmountQueryParam stdAmountQueryParam = new StdAmountQueryParam();
                    // The entry id as a string is the unionId, which is how each lookup result is
                    // matched back to its row in the second loop.
                    stdAmountQueryParam.setUnionId(entryId+"");
                    stdAmountQueryParam.setItemId(itemId);
                    stdAmountQueryParam.setStdTabId(salarystdId);
                    stdAmountQueryParam.setGradeId(gradeId);
                    stdAmountQueryParam.setRankId(rankId);
                    amountQueryParams.add(stdAmountQueryParam);

                    // A coefficient id of 0 means the row has no coefficient, so only positive ids
                    // are sent for lookup.
                    if(coefficientId > 0){
                        coefficientIds.add(coefficientId);
                    }
                }
            }

            List<StdAmountAndSalaryCountQueryResult> amountQueryResult = salaryStdApplicationService.queryAmountAndSalaryCount(amountQueryParams);
            Map<Long, BigDecimal> coefficientValueMap = salaryStdApplicationService.queryCoefficientValueByIds(coefficientIds);
            // Collectors.toMap throws on duplicate keys, so unionIds within one batch must be
            // distinct; entry ids meet this.
            Map<String, StdAmountAndSalaryCountQueryResult> amountQueryResultMap = amountQueryResult
                    .stream().collect(Collectors.toMap(StdAmountAndSalaryCountQueryResult::getUnionId, Function.identity()));

            // These counters feed only the log line below.
            int itemEntryUpdateCount = 0;int adjPersonUpdateCount = 0;
            List<DynamicObject> personObjOfNeedUpdate = Lists.newArrayListWithExpectedSize(personResult.length);
            for(DynamicObject personObj : personResult){
                DynamicObjectCollection itemRows = personObj.getDynamicObjectCollection("entryentity");
                boolean personNeedUpdate = false;
                for(DynamicObject itemRow : itemRows) {

                    long entryId = itemRow.getLong("id");
                    BigDecimal stdMiddleValue= itemRow.getBigDecimal("stdmiddlevalue");
                    BigDecimal salaryPercent = itemRow.getBigDecimal("salarypercent");
                    BigDecimal amount = itemRow.getBigDecimal("amount");
                    long coefficientId = itemRow.getLong("coefficient.id");
                    StdAmountAndSalaryCountQueryResult queryResult = amountQueryResultMap.get(entryId + "");

                    //中间值为空且有调薪百分比时，补中间值并更新调薪百分比
                    if(salaryPercent == null || stdMiddleValue != null
                            || queryResult == null || queryResult.getGradeMiddleAmount() == null){
                        continue;
                    }

                    // The middle value is set on the row before the percent is compared; it
                    // reaches the database only if this person is saved below.
                    itemRow.set("stdmiddlevalue",queryResult.getGradeMiddleAmount());

                    BigDecimal coefficientValue = coefficientValueMap.get(coefficientId);
                    // Choosing the coefficient: id 0 gives ONE; an id mapped to 1.2 gives 1.2; an
                    // id missing from the map gives ONE, so the ratio is computed unscaled.
                    BigDecimal coefficientVal = (coefficientId > 0 && coefficientValueMap.get(coefficientId) != null) ? coefficientValue : BigDecimal.ONE;
                    BigDecimal newSalaryPercent = SalaryStdCalculateHelper.calcSalaryRatioNew(amount, queryResult.getGradeMiddleAmount(), coefficientVal);
                    // A null result or an equal percent leaves the row's percent unchanged and
                    // does not by itself mark the person for saving.
                    if(newSalaryPercent != null && newSalaryPercent.compareTo(salaryPercent) != 0){
                        itemRow.set("salarypercent",newSalaryPercent);
                        itemEntryUpdateCount++;
                        personNeedUpdate = true;
                    }
                }
                if(personNeedUpdate){
                    // A person is added once, however many of its rows changed.
                    adjPersonUpdateCount++;personObjOfNeedUpdate.add(personObj);
                }
            }


            if(!personObjOfNeedUpdate.isEmpty()){
                logger.info("update adjbill middlevalue and salarypercent ,itemEntryCount = {} ,adjPersonCount = {} ," +
                        "originalPersonCount = {}",itemEntryUpdateCount, adjPersonUpdateCount,personResult.length);
                // All changed bills in the batch are saved in a single call.
                adjPersonServiceHelper.save(personObjOfNeedUpdate.toArray(new DynamicObject[0]));
            }

        }
    }
    
    
    /**
     * Recalculates fsalarypercent on candidate salary records directly through SQL. Person entry
     * ids come from a join that requires a non-zero standard, item, grade and amount. Each batch
     * of 200 reads its records, prices them in bulk, and batch-updates only the records whose
     * percent changes.
     */
    public void doUpdateCandidateBill(){
        String personQuerySql = "select distinct p.fentryid as personentryid from T_HCDM_CANDSETSALPERSON p inner join T_HCDM_PERSETSALREC pe on p.fentryid = pe.fentryid where pe.fsalarystdvid != 0 and pe.fstandarditemid != 0 and pe.fgradeid != 0 and pe.famount != 0";
        DataSet dataSet = SWCDbUtil.queryDataSet("UpdateCandidateBill_personQuery", dbRoute, personQuerySql, null);

        ArrayList<Long> personEntryIds = Lists.newArrayListWithExpectedSize(10);
        while (dataSet.hasNext()){
            personEntryIds.add(dataSet.next().getLong("personentryid"));
        }
        // The log records how many person entries qualify before any batching.
        logger.info("UpdateCandidateBill personEntryCount = {}",personEntryIds.size());

        if(personEntryIds.isEmpty()){
            return;
        }
     
        // personEntryIds is already a list, so it is partitioned directly; each partition is a
        // view over it.
        List<List<Long>> partitions = Lists.partition(personEntryIds, batchCount);
        String updateSql = "update T_HCDM_PERSETSALREC set fsalarypercent = ? where fdetailid = ?";
        for(List<Long> partition : partitions){
            //标准、项目、职等、金额均不为0
            String itemQuerySql = "select fdetailid,fentryid,fsalarystdvid,fcoefficientvid,fstandarditemid,"
                    + "fgradeid,frankid,famount,fsalarypercent from T_HCDM_PERSETSALREC  " +
                    "where fentryid in " + HCDMDbHelper.getFidHolder(partition.size()) +
                    " and fsalarystdvid != 0 and fstandarditemid != 0 and fgradeid != 0" +
                    " and famount != 0";

            DataSet itemDataSet = SWCDbUtil.queryDataSet("UpdateCandidateBill_personQuery",
                    dbRoute, itemQuerySql, partition.toArray(new Object[0]));
            ArrayList<StdAmountQueryParam> amountQueryParams = Lists.newArrayListWithExpectedSize(partition.size()*2);
            HashSet<Long> coefficientIds = Sets.newHashSetWithExpectedSize(16);

            // The DataSet is read once by iteration, so each row's values are copied into a map
            // for the second pass, which runs after the bulk lookups.
            ArrayList<Map<String, Object>> itemRows = Lists.newArrayListWithExpectedSize(partition.size()*2);
            while (itemDataSet.hasNext()){
                Row row = itemDataSet.next();
                Long detailid = row.getLong("fdetailid");

                Long salarystdvid = row.getLong("fsalarystdvid");
                // A coefficient version of 0 is allowed and is handled later by falling back to
                // ONE.
                Long coefficientvid = row.getLong("fcoefficientvid");//可能为0
                Long standarditemid = row.getLong("fstandarditemid");
                Long gradeid = row.getLong("fgradeid");
                Long rankid = row.getLong("frankid");//可能为0
                BigDecimal oldSalarypercent = row.getBigDecimal("fsalarypercent");
                BigDecimal amount = row.getBigDecimal("famount");

                HashMap<String, Object> dataRow = Maps.newHashMapWithExpectedSize(16);
                dataRow.put("fdetailid",detailid);
                dataRow.put("fsalarystdvid",salarystdvid);
                dataRow.put("fcoefficientvid",coefficientvid);
                dataRow.put("fstandarditemid",standarditemid);
                dataRow.put("fgradeid",gradeid);
                dataRow.put("frankid",rankid);
                dataRow.put("fsalarypercent",oldSalarypercent);
                dataRow.put("famount",amount);
                itemRows.add(dataRow);
                StdAmountQueryParam param = new StdAmountQueryParam();
                param.setStdTabId(salarystdvid);
                param.setItemId(standarditemid);
                param.setGradeId(gradeid);
                param.setRankId(rankid);
                // fdetailid is the unionId, so each record finds its own result in
                // amountQueryResultMap.
                param.setUnionId(detailid+"");
                amountQueryParams.add(param);

                // Only positive coefficient versions are looked up, following the same rule as the
                // approval bill step.
                if(coefficientvid > 0){
                    coefficientIds.add(coefficientvid);
                }
            }

            List<StdAmountAndSalaryCountQueryResult> amountQueryResult = salaryStdApplicationService.queryAmountAndSalaryCount(amountQueryParams);
            Map<Long, BigDecimal> coefficientValueMap = salaryStdApplicationService.queryCoefficientValueByIds(coefficientIds);
            Map<String, StdAmountAndSalaryCountQueryResult> amountQueryResultMap = amountQueryResult
                    .stream().collect(Collectors.toMap(StdAmountAndSalaryCountQueryResult::getUnionId, Function.identity()));

            List<Object[]> sqlParam = Lists.newArrayListWithExpectedSize(itemRows.size());
            //进行校验更新SQL
            for(Map<String, Object> row : itemRows){
                Long detailid = (Long) row.get("fdetailid");
                BigDecimal oldSalarypercent = (BigDecimal) row.get("fsalarypercent");
                BigDecimal amount = (BigDecimal) row.get("famount");
                Long coefficientvid = (Long) row.get("fcoefficientvid");
                StdAmountAndSalaryCountQueryResult res = amountQueryResultMap.get(detailid+"");

                BigDecimal coefficientValue = coefficientValueMap.get(coefficientvid);

                // Example: version 0 or a version with no value in the map gives ONE; a mapped
                // value such as 0.9 is used as is.
                BigDecimal coefficientVal = (coefficientvid > 0 && coefficientValueMap.get(coefficientvid) != null) ? coefficientValue : BigDecimal.ONE;

                // Records without a grade middle amount keep their stored percent.
                if(res == null || res.getGradeMiddleAmount() == null){
                    continue;
                }

                BigDecimal salaryRatioNew = SalaryStdCalculateHelper.calcSalaryRatioNew(amount, res.getGradeMiddleAmount(), coefficientVal);
                // compareTo ignores scale, so a stored 1.10 and a new 1.1 count as equal and
                // produce no update.
                if(salaryRatioNew != null && salaryRatioNew.compareTo(oldSalarypercent) != 0){
                    sqlParam.add(new Object[]{salaryRatioNew,detailid});
                }
            }

            if(!sqlParam.isEmpty()){
                logger.info("UpdateCandidateBill current batch update itemRowCount = {}",sqlParam.size());
                // One batch update per partition, keyed by fdetailid.
                SWCDbUtil.executeBatch(dbRoute, updateSql, sqlParam);
            }
        }

    }

    /**
     * Recalculates the salary percent on adjustment records with data source 2 or 3 whose status
     * is not -2 or -1. A first query gathers distinct file ids. Each batch of 200 files reloads
     * the matching records that have a standard and a grade, prices them, and updates the percent
     * where it differs. In one transaction scope, it then saves those records and refreshes the
     * pre-adjustment percents on approval bills for the affected files.
     */
    public void doUpdateAdjRecord() {
        DynamicObject[] fileRecord = adjRecordServiceHelper.query("salaryadjfile.id",
                new QFilter[]{
                        new QFilter("datasource", "in", Lists.newArrayList("2", "3")),
                        new QFilter("datastatus", "not in", Lists.newArrayList("-2", "-1"))});
        // Collecting into a set removes file ids repeated across records, so each file falls into
        // exactly one batch.
        Set<Long> fileIdSet = Arrays.stream(fileRecord).map(object -> object.getLong("salaryadjfile.id")).collect(Collectors.toSet());
        List<List<Long>> partitions = Lists.partition(Lists.newArrayList(fileIdSet), batchCount);

        for(List<Long> fileIds : partitions){
            //数据来源为2、3且状态不为-2、-1的调薪档案
            DynamicObject[] result = adjRecordServiceHelper.query("id,salaryadjfile,standarditem,salarystd," +
                            "grade,rank,amount,intervalmin,intervalmax,coefficient,salarypercent,datastatus,datasource,bussinessid",
                    new QFilter[]{
                            new QFilter("datasource", "in", Lists.newArrayList("2","3")),
                            new QFilter("datastatus", "not in", Lists.newArrayList("-2","-1")),
                            new QFilter("salaryadjfile.id", "in", fileIds),
                            new QFilter("salarystd.id", "!=", 0),
                            new QFilter("grade.id", "!=", 0)
                    });
            ArrayList<StdAmountQueryParam> params = Lists.newArrayListWithExpectedSize(result.length);
            HashSet<Long> coefficientIds = Sets.newHashSetWithExpectedSize(16);
            for (int i = 0, size = result.length; i < size; i++) {
                DynamicObject record = result[i];
                StdAmountQueryParam stdAmountQueryParam = new StdAmountQueryParam();
                // Here the unionId is the array index, not the record id; this works because the
                // second loop walks the same result array in the same order, so result[3] is
                // looked up with "3".
                stdAmountQueryParam.setUnionId(i+"");
                stdAmountQueryParam.setStdTabId(record.getLong("salarystd.id"));
                stdAmountQueryParam.setItemId(record.getLong("standarditem.id"));
                stdAmountQueryParam.setGradeId(record.getLong("grade.id"));
                stdAmountQueryParam.setRankId(record.getLong("rank.id"));
                long coefficientId = record.getLong("coefficient.id");

                params.add(stdAmountQueryParam);
                if (coefficientId > 0) {
                    coefficientIds.add(coefficientId);
                }
            }

            //计算最新调薪百分比
            List<StdAmountAndSalaryCountQueryResult> queryResultList = salaryStdApplicationService.queryAmountAndSalaryCount(params);
            Map<Long, BigDecimal> coefficientValueMap = salaryStdApplicationService.queryCoefficientValueByIds(coefficientIds);
            Map<String, StdAmountAndSalaryCountQueryResult> amountResultMap = queryResultList.stream().collect(Collectors.toMap(StdAmountAndSalaryCountQueryResult::getUnionId, Function.identity()));

            ArrayList<DynamicObject> needSaveRecord = Lists.newArrayListWithExpectedSize(result.length);
            HashSet<Long> needUpdateFileIds = Sets.newHashSetWithExpectedSize(fileIds.size());
            for (int i = 0, size = result.length; i < size; i++) {
                DynamicObject record = result[i];
                StdAmountAndSalaryCountQueryResult amountResult = amountResultMap.get(i + "");
                BigDecimal oldSalaryPercent = record.getBigDecimal("salarypercent");

                long adjFileId = record.getLong("salaryadjfile.id");
                long itemId = record.getLong("standarditem.id");

                BigDecimal amount = record.getBigDecimal("amount");
                BigDecimal intervalMin = record.getBigDecimal("intervalmin");
                BigDecimal intervalMax = record.getBigDecimal("intervalmax");
                long coefficientId = record.getLong("coefficient.id");
                BigDecimal coefficientValue = coefficientValueMap.get(coefficientId);
                // Same fallback as the other steps: no coefficient, or no value found, gives ONE.
                BigDecimal coefficientVal = (coefficientId > 0 && coefficientValueMap.get(coefficientId) != null) ? coefficientValue : BigDecimal.ONE;

                // A record with no amount, no stored percent, or no middle amount is left
                // unchanged.
                if (amount == null || oldSalaryPercent == null
                        || amountResult == null || amountResult.getGradeMiddleAmount() == null) {
                    continue;
                }

                BigDecimal salaryRatioNew = SalaryStdCalculateHelper.calcSalaryRatioNew(amount, amountResult.getGradeMiddleAmount(), coefficientVal);
                // compareTo ignores scale, so 12.50 and 12.5 are equal and do not trigger a save.
                if (oldSalaryPercent.compareTo(salaryRatioNew) != 0) {
                    //更新对象
                    record.set("salarypercent",salaryRatioNew);

                    logger.info("adjRecord will update , fileid = {} ,itemid = {} ,amount = {}, coefficientVal = {} ," +
                                    "intervalmin = {},intervalmax = {}, oldsalarypercent = {} ,newsalarypercent = {},middleAmount = {}",
                            adjFileId,itemId,amount,coefficientVal,intervalMin,intervalMax,
                            oldSalaryPercent,salaryRatioNew,amountResult.getGradeMiddleAmount());

                    needSaveRecord.add(record);
                    // Only files with at least one changed record are passed on to the pre-ratio
                    // refresh.
                    needUpdateFileIds.add(adjFileId);
                }
            }

            if (!needSaveRecord.isEmpty()) {
                logger.info("current batch update adjRecord number {}/{}", needSaveRecord.size(), result.length);
                //全部或整个操作，需要事务
                try (TXHandle txHandle = TX.required()) {
                    adjRecordServiceHelper.save(needSaveRecord.toArray(new DynamicObject[0]));
                    //更新核报单的预调百分比
                    doUpdateAdjApprovalBillPreRatio(needUpdateFileIds);
                }
            }
        }
    }

    /**
     * 修改预调薪百分比为最新求情且有效档案表调薪百分比
     */
    public void doUpdateAdjApprovalBillPreRatio(Collection<Long> adjFileIds){
        // Sets the pre-adjustment percent of approval bill entries for the given files to the
        // percent of the matching adjustment record. Bills are matched through the file's boid and
        // records through the file id. Records are grouped by file and item in descending bsed
        // order, and each entry takes the first record effective before its salbsed whose amount
        // equals its pre-adjustment salary. Only bills with a changed entry are saved.
        DynamicObject[] result = adjPersonServiceHelper.query("id,adjfilevid.boid,entryentity.id," +
                "entryentity.standarditem,entryentity.presalary,entryentity.amount," +
                "entryentity.presalarypercent,entryentity.salbsed",
                new QFilter[]{
                        new QFilter("adjfilevid.boid", "in", adjFileIds),
                        QFilter.isNotNull("entryentity.presalarypercent"), QFilter.isNotNull("entryentity.amount"),
                        QFilter.isNotNull("entryentity.actualamount"), QFilter.isNotNull("entryentity.calctype")
                });

        // Statuses 0, 1 and 2 are included along with history versions; sorting by bsed in
        // descending order puts the newest record first in every per-item list built below.
        DynamicObject[] recordResult = adjRecordServiceHelper.query(
                "id,salaryadjfile,standarditem,salarypercent,amount,bsed,bsled,datastatus,enable",
                new QFilter[]{
                        new QFilter("salaryadjfile.id", "in", adjFileIds),
                        new QFilter("datastatus", "in", Lists.newArrayList("2","1","0")),
                        BaseDataHisHelper.getHisVerFilter()//含历史
                }, "bsed desc");

        HashMap<Long, Map<Long, List<DynamicObject>>> fileItemRecordsMap = Maps.newHashMapWithExpectedSize(adjFileIds.size());
        for(DynamicObject record : recordResult){
            long fileId = record.getLong("salaryadjfile.id");
            long itemId = record.getLong("standarditem.id");
            // Records with no file or no item can never be matched, so they are not grouped.
            if(fileId > 0 && itemId > 0){
                Map<Long, List<DynamicObject>> itemMap = fileItemRecordsMap.computeIfAbsent(fileId, k -> Maps.newHashMap());
                List<DynamicObject> itemRecords = itemMap.computeIfAbsent(itemId, k -> Lists.newArrayList());
                itemRecords.add(record);
            }
        }


        ArrayList<DynamicObject> needUpdateList = Lists.newArrayListWithExpectedSize(result.length);
        int itemCountOfNeedUpdate = 0;
        HashSet<Long> needUpdateFileIds = Sets.newHashSetWithExpectedSize(adjFileIds.size());
        for(DynamicObject personObj : result){
            long fileId = personObj.getLong("adjfilevid.boid");
            DynamicObjectCollection itemRows = personObj.getDynamicObjectCollection("entryentity");
            // A bill with no file boid has no records to match.
            if(fileId == 0){
                continue;
            }

            Map<Long, List<DynamicObject>> itemRecordMap = fileItemRecordsMap.get(fileId);
            if(MapUtils.isEmpty(itemRecordMap)){
                continue;
            }

            boolean needUpdateOfCurPerson = false;
            for(DynamicObject itemRow : itemRows){
                long itemId = itemRow.getLong("standarditem.id");
                Date bsed = itemRow.getDate("salbsed");
                BigDecimal preSalary = itemRow.getBigDecimal("presalary");
                BigDecimal preSalaryPercent = itemRow.getBigDecimal("presalarypercent");

                List<DynamicObject> recordList = itemRecordMap.get(itemId);
                // Example: an item's records have bsed on day 30, day 10 and day 1, with amounts
                // 5000, 5000 and 4800. An entry with salbsed on day 20 and presalary 5000 skips
                // day 30 and matches day 10; with presalary 4800 it would match day 1.
                DynamicObject matchedRecord = findLatestRecordLessThanBsed(bsed, preSalary, recordList);
                if(matchedRecord == null){
                    continue;
                }

                //更新预调薪百分比为最接近生效时间的最新有效调薪档案百分比
                BigDecimal salaryPercentOfRec = matchedRecord.getBigDecimal("salarypercent");
                // The entry changes only when both percents exist and differ.
                if(preSalaryPercent != null && salaryPercentOfRec != null && preSalaryPercent.compareTo(salaryPercentOfRec) != 0){
                    itemRow.set("presalarypercent", salaryPercentOfRec);
                    needUpdateOfCurPerson = true;itemCountOfNeedUpdate++;
                    logger.info("update adjbill presalarypercent iteminfo: file = {} ,item = {} ,bsed = {} ," +
                                    "oldpresalarypercent = {} ,newpresalarypercent = {}",
                            fileId,itemId,SWCDateTimeUtils.formatDate(bsed),preSalaryPercent,salaryPercentOfRec);
                }
            }
            if(needUpdateOfCurPerson){
                // Distinct files are counted only for the summary log.
                needUpdateFileIds.add(fileId);
                needUpdateList.add(personObj);
            }
        }

        if(!needUpdateList.isEmpty()){
            logger.info("update adjbill presalarypercent totalinfo: file count = {}, adjperson count = {},itemrow count = {}",
                    needUpdateFileIds.size(), needUpdateList.size(), itemCountOfNeedUpdate);
            // All changed bills are saved in a single call.
            adjPersonServiceHelper.save(needUpdateList.toArray(new DynamicObject[0]));
        }
    }

    //获取早于预调生效日期、金额等于预调前薪资的最新调薪档案
    private DynamicObject findLatestRecordLessThanBsed(Date bsedOfBillEntry, BigDecimal preSalary, List<DynamicObject> recordList) {
        // A null pre-adjustment salary, or an item with no records for this file, gives no match.
        if(preSalary == null || recordList == null){
            return null;
        }
        // Because the list is newest first, the first hit is the latest record dated strictly
        // before the entry's date; a record on the same date does not qualify.
        for(DynamicObject record: recordList){
            Date bsedOfRec = record.getDate("bsed");
            BigDecimal amount = record.getBigDecimal("amount");
            if(bsedOfRec.before(bsedOfBillEntry) && amount.compareTo(preSalary) == 0){
                return  record;
            }
        }
        return null;
    }
}
