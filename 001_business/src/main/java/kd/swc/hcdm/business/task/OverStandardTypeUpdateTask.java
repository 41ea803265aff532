/*
 * Recomputes the over-standard type of salary amounts in three stores and writes back only the
 * codes that changed: adjustment-approval person entries, candidate salary-setting detail rows,
 * and salary adjustment records. Each pass collects ids and splits them into batches of
 * batchCount. For every qualifying row it builds a StdOverStandardQueryParam carrying a unionId,
 * then calls SalaryStdApplicationService.getOverStandardType once per batch. It maps the results
 * back by unionId and saves the changed rows. Where a row's currency differs from its salary
 * standard's currency and a linked approval bill exists, the amount is first converted with that
 * bill's exchange rate date and table. execute runs the three passes in a fixed order, then
 * disables the owning schedule.
 */
package kd.swc.hcdm.business.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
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
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.adjapprbill.BillExRateManager;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprGridHelper;
import kd.swc.hcdm.business.adjapprbill.enums.OverStandardTypeEnum;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryResult;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDbUtil;

/**
 * @Description 标准超标类型定时更新task
 */
public class OverStandardTypeUpdateTask extends AbstractTask{

    private static Log logger = LogFactory.getLog(OverStandardTypeUpdateTask.class);

    /**
     * Each helper is bound to one entity name. The person helper serves the approval-bill pass,
     * the record helper serves the adjustment-record pass, and the bill helper supplies exchange
     * rate data to both.
     */
    private SWCDataServiceHelper adjPersonServiceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");
    private SWCDataServiceHelper adjRecordServiceHelper = new SWCDataServiceHelper("hcdm_salaryadjrecord");
    private SWCDataServiceHelper adjApprBillServiceHelper = new SWCDataServiceHelper("hcdm_adjapprbill");

    /**
     * Shared by all three passes; it evaluates one batch of parameters and returns results tagged
     * with the same unionId values.
     */
    private SalaryStdApplicationService salaryStdApplicationService = DomainFactory.getInstance(SalaryStdApplicationService.class);

    /**
     * Route for the raw SQL used by the first two passes; the third pass goes through the entity
     * helper only.
     */
    private DBRoute dbRoute = new DBRoute("hcdm");

    // 单次sql分页大小
    private int batchCount = 100;

    /**
     * The passes run sequentially on the same thread. If any of them throws, the later passes and
     * the schedule disabling are not reached.
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("begin task");
        doUpdateAdjApprovalBill();
        doUpdateCandidateBill();
        doUpdateAdjRecord();
        // 执行完task后，作业变禁用
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        service.disableSchedule(taskInfo.getScheduleId());
        logger.info("OverStandardTypeUpdateTask ended");
    }

    /**
     * Updates overstandardtype on the entries of approval-bill person rows. File version ids drive
     * the batching; persons are loaded with their entries, parameters are built per entry, and
     * whole person objects are saved when any entry changed.
     */
    public void doUpdateAdjApprovalBill(){
        // 1. 先查出所有档案变动单id
        String fileSql = "select distinct a.fadjfilevid from  t_hcdm_adjapprper a";
        // No filter in this SQL, so every file version id referenced by any person row is read;
        // the set removes repeats before partitioning.
        DataSet dataSet = SWCDbUtil.queryDataSet("UpdateAdjApprovalBill_filesql",dbRoute,fileSql,null);
        Set<Long> fileVidSet = Sets.newHashSetWithExpectedSize(16);
        while(dataSet.hasNext()){
            fileVidSet.add(dataSet.next().getLong("fadjfilevid"));
        }
        // 2. 查出所有高调记录
        List<List<Long>> partitions = Lists.partition(Lists.newArrayList(fileVidSet), batchCount);
        // 3. 遍历更新
        BillExRateManager rateManager = new BillExRateManager();
        // Lists.partition yields consecutive slices, e.g. 250 ids give batches of 100, 100 and 50.
        for(List<Long> fileVids : partitions){
            // Persons are selected by file version id; the remaining filters require an amount, a
            // non-zero standard item and a non-zero salary standard on the entry fields.
            DynamicObject[] personResult = adjPersonServiceHelper.query("id,adjapprbill,adjfilevid,entryentity.entryid," +
                            "entryentity.salarystd,entryentity.standarditem,entryentity.salargrel,entryentity.amount," +
                            "entryentity.coefficient,entryentity.overstandardtype,entryentity.currency",
                    new QFilter[]{new QFilter("adjfilevid", QCP.in, fileVids),
                    QFilter.isNotNull("entryentity.amount"),
                    new QFilter("entryentity.standarditem.id", QCP.not_equals,0),
                    new QFilter("entryentity.salarystd.id", QCP.not_equals,0)});
            // An empty batch makes no bill query and no service call.
            if(personResult.length == 0){
                continue;
            }
            // 查询币种汇率数据
            Set<Long> billIdSet = Arrays.stream(personResult).map(o -> o.getLong("adjapprbill")).collect(Collectors.toSet());
            DynamicObject[] billResult = adjApprBillServiceHelper.query("id,exchangeratedate,exctable",
                    new QFilter[]{new QFilter("id", QCP.in,billIdSet)});
            Map<Long, DynamicObject> billMap =
                    Arrays.stream(billResult).collect(Collectors.toMap(o -> o.getLong("id"), Function.identity()));

            List<StdOverStandardQueryParam> overStandardQueryParams = Lists.newArrayListWithExpectedSize(fileVids.size());
            // 组装入参
            for(DynamicObject personObj : personResult){
                long billId = personObj.getLong("adjapprbill");
                DynamicObject billObj = null;
                // A non-positive bill id leaves billObj null, which disables currency conversion
                // for every entry of that person.
                if(billId > 0){
                    billObj = billMap.get(billId);
                }
                DynamicObjectCollection itemRows = personObj.getDynamicObjectCollection("entryentity");
                for(DynamicObject itemRow : itemRows){
                    long entryId = itemRow.getLong("id");
                    long itemId = itemRow.getLong("standarditem.id");
                    long salarystdId = itemRow.getLong("salarystd.id");
                    long stdCurrencyId = itemRow.getLong("salarystd.currency.id");
                    long currencyId = itemRow.getLong("currency.id");
                    String salaryRel = itemRow.getString("salargrel");
                    BigDecimal amount = itemRow.getBigDecimal("amount");
                    long coefficientId = itemRow.getLong("coefficient.id");

                    StdOverStandardQueryParam overStandardQueryParam = new StdOverStandardQueryParam();
                    // The entry id as a string is the key used later to match a service result
                    // back to this entry row.
                    overStandardQueryParam.setUnionId(entryId +"");
                    overStandardQueryParam.setItemId(itemId);
                    overStandardQueryParam.setTabId(salarystdId);

                    try{
                        // salargrel is parsed as a map from Long to a list of Long with field
                        // order kept. On a parse failure only an error is logged, and the range
                        // stays unset.
                        overStandardQueryParam.setPersonRange(JSON.parseObject(salaryRel, new TypeReference<Map<Long, List<Long>>>() {}, Feature.OrderedField));
                    }catch (Exception e){
                        logger.error("JSON parse error ,source string = {}",salaryRel);
                    }

                    // An entry with no usable range is not queried, so it gets no result and its
                    // stored type is left unchanged.
                    if(CollectionUtils.isEmpty(overStandardQueryParam.getPersonRange())){
                        continue;
                    }

                    if(coefficientId > 0){
                        overStandardQueryParam.setCoefficientId(coefficientId);
                    }
                    // 币种需要转换
                    if(currencyId != stdCurrencyId && billObj != null && amount != null) {
                        Date rateDate = billObj.getDate("exchangeratedate");
                        long exctableId = billObj.getLong("exctable.id");
                        ExchangeRateInfo exchangeRate =
                                DecAdjApprGridHelper.getExchangeRate(rateManager, currencyId, stdCurrencyId, exctableId, rateDate);
                        amount = DecAdjApprGridHelper.convertAmountByExrate(exchangeRate, amount, currencyId, stdCurrencyId);
                    }

                    overStandardQueryParam.setAmount(amount);
                    // Entries whose amount is null are not queried.
                    if (amount != null) {
                        overStandardQueryParams.add(overStandardQueryParam);
                    }
                }
            }

            // One service call covers every collected entry of the batch; the list may be empty if
            // all entries were skipped.
            List<StdOverStandardQueryResult> overStandardTypeResult = salaryStdApplicationService.getOverStandardType(overStandardQueryParams);
            // 接口出入参明细日志
            logger.info("adjbill entry update, overstandardquery paramList = {}",JSON.toJSONString(overStandardQueryParams));
            logger.info("adjbill entry update,overstandardquery resultList = {}",JSON.toJSONString(overStandardTypeResult));
            // Collectors.toMap needs unique unionId values in the result list and throws on a
            // duplicate key.
            Map<String,StdOverStandardQueryResult> overStandardTypeResultMap = overStandardTypeResult.stream().collect(
                    Collectors.toMap(StdOverStandardQueryResult::getUnionId, Function.identity()));
            List<DynamicObject> personObjOfNeedUpdate = Lists.newArrayListWithExpectedSize(personResult.length);
            int itemEntryUpdateCount = 0;
            int adjPersonUpdateCount = 0;
            // Second walk over the same loaded objects. It changes them in memory, and only
            // persons with at least one changed entry go to the save list.
            for(DynamicObject personObj : personResult){
                DynamicObjectCollection itemRows = personObj.getDynamicObjectCollection("entryentity");
                boolean personNeedUpdate = false;
                for(DynamicObject itemRow : itemRows){
                    long entryId = itemRow.getLong("id");
                    String overStandardType = itemRow.getString("overstandardtype");
                    StdOverStandardQueryResult queryResult = overStandardTypeResultMap.get(entryId + "");
                    // An entry is touched only when a result exists and its code differs from the
                    // stored one; a null stored code counts as different.
                    if(queryResult != null && !StringUtils.equals(overStandardType, queryResult.getOverStandardTypeEnum().getCode())){
                        itemRow.set("overstandardtype", queryResult.getOverStandardTypeEnum().getCode());
                        itemEntryUpdateCount++;
                        personNeedUpdate = true;
                    }
                    // Logged for every entry, changed or not; a missing result or an unknown old
                    // code logs null.
                    OverStandardTypeEnum oldOverStandardTypeEnum = OverStandardTypeEnum.getByCode(overStandardType);
                    logger.info("adjbill entry update,entryId = {}, oldoverStandardType={} , newoverStandardType={} ", entryId,
                            oldOverStandardTypeEnum == null ? null : oldOverStandardTypeEnum.getNameParam().loadKDString(),
                            queryResult == null ? null : queryResult.getOverStandardTypeEnum().getNameParam().loadKDString());
                }
                if(personNeedUpdate){
                    adjPersonUpdateCount++;
                    personObjOfNeedUpdate.add(personObj);
                }
            }
            if(!personObjOfNeedUpdate.isEmpty()){
                logger.info("update adjbill overstandardtype  ,itemEntryCount = {} ,adjPersonCount = {} ,originalPersonCount = {}",
                        itemEntryUpdateCount,adjPersonUpdateCount,personResult.length);
                // One save per batch, holding whole person objects with all their entries.
                adjPersonServiceHelper.save(personObjOfNeedUpdate.toArray(new DynamicObject[0]));
            }
        }
    }

    /**
     * Same flow as the approval pass but on raw tables. Detail rows are keyed by fdetailid, there
     * is no currency conversion, and changes are written with a batch UPDATE instead of an entity
     * save.
     */
    public void doUpdateCandidateBill(){
        // 1. sql查询所有人员
        String personQuerySql = "select distinct p.fentryid as personentryid from T_HCDM_CANDSETSALPERSON p\n" +
                "    inner join T_HCDM_PERSETSALREC pe on p.fentryid = pe.fentryid \n" +
                "where pe.fsalarystdvid != 0 and pe.fstandarditemid != 0 and pe.famount > 0";
        // Selects each person entry that has at least one detail row with a salary standard, a
        // standard item and a positive amount.
        DataSet dataSet = SWCDbUtil.queryDataSet("UpdateCandidateBill_personQuery",dbRoute,personQuerySql,null);
        ArrayList<Long> personEntryIds = Lists.newArrayListWithExpectedSize(10);
        while(dataSet.hasNext()){
            personEntryIds.add(dataSet.next().getLong("personentryid"));
        }
        logger.info("UpdateCandidateBill personEntryCount = {}",personEntryIds.size());
        // With no person entries there is nothing to partition or update.
        if(personEntryIds.isEmpty()){
            return;
        }
        List<List<Long>> partitions = Lists.partition(personEntryIds, batchCount);
        // The update is keyed by detail id, so each changed row becomes one parameter pair of code
        // and id.
        String updateSql = "update T_HCDM_PERSETSALREC set foverstandardtype = ? where fdetailid = ?";
        // 2. 遍历更新
        for(List<Long> partition : partitions){
            // 2.1 查询出人员对应的所有薪酬条目
            String itemQuerySql = "select fdetailid,fentryid,fsalarystdvid,fcoefficientvid,fstandarditemid,famount,foverstandardtype," +
                    "fsalarel from T_HCDM_PERSETSALREC  where fentryid in " + HCDMDbHelper.getFidHolder(partition.size())
                    + " and fsalarystdvid != 0 and fstandarditemid != 0 and famount > 0 ";
            // The in-list is built for partition.size() ids and bound to the partition values. The
            // same conditions as the person query restrict it to qualifying detail rows.
            DataSet itemDataSet = SWCDbUtil.queryDataSet("UpdateCandidateBill_personQuery",dbRoute,itemQuerySql,partition.toArray(new Object[0]));
            // 2.2 组装接口入参
            ArrayList<StdOverStandardQueryParam> overStandardQueryParams = Lists.newArrayListWithExpectedSize(partition.size() * 2);
            // Every fetched row is kept here, including rows later skipped for bad JSON. Those
            // rows are still visited in the compare step but find no result.
            ArrayList<Map<String,Object>> itemRows = Lists.newArrayListWithExpectedSize(partition.size() * 2);
            while(itemDataSet.hasNext()){
                Row row = itemDataSet.next();
                Long detailid = row.getLong("fdetailid");
                Long salarystdvid = row.getLong("fsalarystdvid");
                Long coefficientvid = row.getLong("fcoefficientvid");
                Long standarditemid = row.getLong("fstandarditemid");
                BigDecimal amount = row.getBigDecimal("famount");
                String overstandardtype = row.getString("foverstandardtype");
                String salarel = row.getString("fsalarel");
                // The copied row keeps the detail id and the old type code, which the compare step
                // needs after the DataSet has been consumed.
                HashMap<String, Object> dataRow = Maps.newHashMapWithExpectedSize(16);
                dataRow.put("fdetailid",detailid);
                dataRow.put("fsalarystdvid",salarystdvid);
                dataRow.put("fcoefficientvid",coefficientvid);
                dataRow.put("fstandarditemid",standarditemid);
                dataRow.put("foverstandardtype",overstandardtype);
                dataRow.put("fsalarel",salarel);
                dataRow.put("famount",amount);
                itemRows.add(dataRow);
                StdOverStandardQueryParam param = new StdOverStandardQueryParam();
                param.setTabId(salarystdvid);
                param.setItemId(standarditemid);

                try{
                    // An unparseable salarel skips the row. Unlike the approval pass, an empty
                    // parsed range is not filtered out here and the row is still queried.
                    param.setPersonRange(JSON.parseObject(salarel, new TypeReference<Map<Long, List<Long>>>() {}, Feature.OrderedField));
                }catch (Exception e){
                    logger.error("JSON parse error ,source string = {}",salarel);
                    continue;
                }
                param.setAmount(amount);
                // Detail id as a string links the service result back to this row.
                param.setUnionId(detailid + "");
                // Only a positive coefficient id is passed; otherwise the parameter keeps its
                // default.
                if(coefficientvid > 0){
                    param.setCoefficientId(coefficientvid);
                }

                // Rows with a null amount are not sent to the service.
                if (amount != null) {
                    overStandardQueryParams.add(param);
                }
            }
            // 2.3 调接口，判断是否标准超标
            List<StdOverStandardQueryResult> overStandardQueryResult = salaryStdApplicationService.getOverStandardType(overStandardQueryParams);
            // 接口出入参明细日志
            logger.info("candibill entry update, overstandardquery paramList = {}",JSON.toJSONString(overStandardQueryParams));
            logger.info("candibill entry update,overstandardquery resultList = {}",JSON.toJSONString(overStandardQueryResult));
            Map<String, StdOverStandardQueryResult> overStandardQueryResultMap = overStandardQueryResult.stream().collect(
                    Collectors.toMap(StdOverStandardQueryResult::getUnionId, Function.identity()));

            // 2.4 遍历，筛选出更新的数据
            List<Object[]> sqlParam = Lists.newArrayListWithExpectedSize(itemRows.size());
            for(Map<String,Object> row : itemRows){
                Long detailid = (Long) row.get("fdetailid");
                String oldOverStandardType = (String) row.get("foverstandardtype");
                StdOverStandardQueryResult res = overStandardQueryResultMap.get(detailid + "");
                // A row yields an UPDATE only when a result exists and its code differs from the
                // stored code.
                if(res != null && !StringUtils.equals(oldOverStandardType, res.getOverStandardTypeEnum().getCode())){
                    sqlParam.add(new Object[]{res.getOverStandardTypeEnum().getCode(),detailid});
                }
                // Logged per row whether or not it changes; a missing result logs null for the new
                // type.
                OverStandardTypeEnum oldOverStandardTypeEnum = OverStandardTypeEnum.getByCode(oldOverStandardType);
                logger.info("candibill entry update,detailid = {}, oldoverStandardType={} , newoverStandardType={} ", detailid,
                        oldOverStandardTypeEnum == null ? null : oldOverStandardTypeEnum.getNameParam().loadKDString(),
                        res == null ? null : res.getOverStandardTypeEnum().getNameParam().loadKDString());
            }
            // 2.5 批量更新
            if(!sqlParam.isEmpty()){
                // The batch update runs only for changed rows; unchanged batches issue no SQL.
                logger.info("UpdateCandidateBill current batch update itemRowCount = {}",sqlParam.size());
                SWCDbUtil.executeBatch(dbRoute,updateSql,sqlParam);
            }
        }
    }

    /**
     * Updates overstandardtype on salary adjustment records with datasource "2" or "3", datastatus
     * not "-2" or "-1", and a positive amount. The first query finds the adjustment files holding
     * such records; later queries load all qualifying records per batch of files.
     */
    public void doUpdateAdjRecord(){
        // 1. 找出所有符合条件的档案变动单
        DynamicObject[] fileRecord = adjRecordServiceHelper.query("salaryadjfile.id",
                new QFilter[]{
                        new QFilter("datasource", QCP.in, Lists.newArrayList("2", "3")),
                        new QFilter("datastatus",QCP.not_in,Lists.newArrayList("-2","-1")),
                        new QFilter("amount",QCP.large_than,0)
                });
        // 2. 分批次查询档案变动单，一次性查出该次查询档案变动单所有明细行
        Set<Long> fileIdSet = Arrays.stream(fileRecord).map(object -> object.getLong("salaryadjfile.id")).collect(Collectors.toSet());
        // Partitioning by file id keeps all qualifying records of one file in the same batch.
        List<List<Long>> partitions = Lists.partition(Lists.newArrayList(fileIdSet), batchCount);
        BillExRateManager rateManager = new BillExRateManager();
        for(List<Long> fileIds : partitions){
            // The filters of the first query are repeated so that only qualifying records of the
            // batch's files are loaded.
            DynamicObject[] result = adjRecordServiceHelper.query(
                    "id,salaryadjfile,standarditem,salarystd,coefficient,currency,amount,salargrel,overstandardtype,datastatus,"
                            + "datasource,bussinessid",
                    new QFilter[]{
                            new QFilter("datasource", QCP.in, Lists.newArrayList("2", "3")),
                            new QFilter("datastatus",QCP.not_in,Lists.newArrayList("-2","-1")),
                            new QFilter("salaryadjfile.id",QCP.in,fileIds),
                            new QFilter("amount",QCP.large_than,0)
                    });
            // A batch with no records makes no bill query and no service call.
            if(result.length == 0){
                continue;
            }
            // 2.1 找出所有需要查询的薪酬标准
            // unionId直接用下标
            ArrayList<StdOverStandardQueryParam> params = Lists.newArrayListWithExpectedSize(result.length);
            // The empty map is the default when no record in the batch comes from datasource "3".
            Map<Long, DynamicObject> billMap = Collections.emptyMap();
            // Only datasource "3" records have their bussinessid treated as an approval bill id
            // for exchange rate lookup.
            Set<Long> billIdSet = Arrays.stream(result).filter(o -> StringUtils.equals(o.getString("datasource"),"3"))
                    .map(o -> o.getLong("bussinessid")).collect(Collectors.toSet());
            if(!billIdSet.isEmpty()){
                DynamicObject[] billResult = adjApprBillServiceHelper.query("id,exchangeratedate,exctable",
                        new QFilter[]{new QFilter("id", QCP.in,billIdSet)});
                billMap = Arrays.stream(billResult).collect(Collectors.toMap(o -> o.getLong("id"), Function.identity()));
            }
            // unionId is the array index, e.g. result[5] is sent as "5". The update loop looks
            // results up with the same index, so result must keep its order between the two loops.
            for(int i = 0; i < result.length ;i++){
                DynamicObject record = result[i];
                StdOverStandardQueryParam param = new StdOverStandardQueryParam();
                param.setUnionId(i + "");
                param.setTabId(record.getLong("salarystd.id"));
                param.setItemId(record.getLong("standarditem.id"));
                // The coefficient id is passed as read, including zero when none is set.
                param.setCoefficientId(record.getLong("coefficient.id"));
                String salaryRel = record.getString("salargrel");
                BigDecimal amount = record.getBigDecimal("amount");
                long currencyId = record.getLong("currency.id");
                long stdCurrencyId = record.getLong("salarystd.currency.id");
                String datasource = record.getString("datasource");
                long bussinessid = record.getLong("bussinessid");

                // A blank salargrel is sent without a range; a non-blank value that fails to parse
                // skips the record.
                if(StringUtils.isNotBlank(salaryRel)){
                    try{
                        param.setPersonRange(JSON.parseObject(salaryRel, new TypeReference<Map<Long, List<Long>>>() {}, Feature.OrderedField));
                    }catch (Exception e){
                        logger.error("JSON parse error ,source string = {}",salaryRel);
                        continue;
                    }
                }
                long coefficientId = record.getLong("coefficient.id");
                if(coefficientId > 0){
                    param.setCoefficientId(coefficientId);
                }

                // Conversion requires a positive record currency that differs from the standard's
                // currency, datasource "3" and a positive business id. The bill must also be found
                // and the amount must be non-null; every other record keeps its stored amount.
                if(currencyId > 0 && currencyId != stdCurrencyId
                        && StringUtils.equals(datasource,"3") && bussinessid > 0){
                    DynamicObject billObj = billMap.get(bussinessid);
                    if(billObj != null && amount != null){
                        Date rateDate = billObj.getDate("exchangeratedate");
                        long exctableId = billObj.getLong("exctable.id");
                        ExchangeRateInfo exchangeRate = DecAdjApprGridHelper.getExchangeRate(rateManager, currencyId, stdCurrencyId, exctableId, rateDate);
                        amount = DecAdjApprGridHelper.convertAmountByExrate(exchangeRate, amount, currencyId, stdCurrencyId);
                    }
                }

                // The possibly converted amount is what the service compares against the standard.
                param.setAmount(amount);
                if (amount != null) {
                    params.add(param);
                }
            }
            // 2.2 调用接口判断每条薪酬是否超标
            List<StdOverStandardQueryResult> queryResultList = salaryStdApplicationService.getOverStandardType(params);
            // 2.3 遍历接口返回结果，更新record
            Map<String, StdOverStandardQueryResult> overStandardResultMap =
                    queryResultList.stream().collect(Collectors.toMap(StdOverStandardQueryResult::getUnionId, Function.identity()));
            // Only records whose code actually changes are collected, so the save does not write
            // unchanged rows.
            ArrayList<DynamicObject> needSaveRecord = Lists.newArrayListWithExpectedSize(result.length);
            for(int i = 0; i < result.length;i++){
                DynamicObject record = result[i];
                // A record skipped while building params has no result at its index and is left as
                // stored.
                StdOverStandardQueryResult overStandardQueryResult = overStandardResultMap.get(i + "");
                String oldOverStandard = record.getString("overstandardtype");
                if(overStandardQueryResult != null &&
                        !StringUtils.equals(overStandardQueryResult.getOverStandardTypeEnum().getCode(),oldOverStandard)){
                    record.set("overstandardtype",overStandardQueryResult.getOverStandardTypeEnum().getCode());
                    needSaveRecord.add(record);
                }
                // Logged for every record with its id; an unknown old code or a missing result
                // logs null.
                OverStandardTypeEnum oldOverStandardTypeEnum = OverStandardTypeEnum.getByCode(oldOverStandard);
                logger.info("salaryadjrecord update,detailid = {}, oldoverStandardType={} ," +
                                " newoverStandardType={} ", record.getLong("id"),
                        oldOverStandardTypeEnum == null ? null : oldOverStandardTypeEnum.getNameParam().loadKDString(),
                        overStandardQueryResult == null ? null :overStandardQueryResult.getOverStandardTypeEnum().getNameParam().loadKDString());
            }
            if(!needSaveRecord.isEmpty()){
                // The log shows changed records against all loaded records in the batch, e.g.
                // 3/100.
                logger.info("current batch update adjRecord number {}/{}",needSaveRecord.size(),result.length);
                adjRecordServiceHelper.save(needSaveRecord.toArray(new DynamicObject[0]));
            }
        }
    }
}
