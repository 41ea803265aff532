/*
 * Runs a batched repair of grade and rank data. batchHandleData keeps calling doUpdateData, which
 * opens a DataSet from the subclass's select SQL on the hcdm route when none is open and passes it
 * to doDetailUpdateAction until the DataSet has no next row. The DataSet is instance state shared
 * across that loop: it is reopened once queryBatch reaches 1000 and closed in the finally block.
 * Subclasses supply the per-batch work and the logging. They can also use the protected helpers,
 * which turn row maps keyed by id into lookups: use-rank flags per standard item, stored
 * grade-rank relations, adjustment-file objects, bill ids filtered by existing files, and
 * amount-range match results keyed by bill_file_table_item strings.
 */
package kd.swc.hcdm.business.task;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchResult;
import kd.swc.hcdm.business.adjapprbill.BillExRateManager;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprGridHelper;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 修复调薪档案档级数据公共父类
 */
public abstract class GradeRankUpdateBaseTask {

    /**
     * Logger instance.
     */
    private static final Log logger = LogFactory.getLog(GradeRankUpdateBaseTask.class);

    /**
     * Constructor
     * @param selectSql select sql
     */
    protected GradeRankUpdateBaseTask(String selectSql) {
        // The SQL is not run here; it is run each time doUpdateData opens or reopens the DataSet,
        // so it must return the columns that doDetailUpdateAction reads.
        this.selectSql = selectSql;
    }

    /**
     * hcdm db route
     */
    protected final static DBRoute ROUETE_HCDM = new DBRoute("hcdm");

    /**
     * data set
     */
    private DataSet dataRows = null;

    /**
     * query count
     */
    protected int queryBatch = 0;

    /**
     * 批量处理大小
     */
    protected final static int batchSize = 5000;

    /**
     * 成功
     */
    protected final static String success = "1";

    /**
     * 失败
     */
    protected final static String fail = "0";

    /**
     * select sql
     */
    private final String selectSql;

    /**
     * 插入档级更新记录的sql
     */
    protected final static String insertSalRelUpdateSql = "insert into t_hcdm_salarelupdate(fid,fdataid,ftype,ffailreason,fupdatestatus) values (?,?,?,?,?)";

    /**
     * 批量处理
     */
    public void batchHandleData() {
        long startTime = System.currentTimeMillis();
        try {
            boolean flag = true;
            // doUpdateData returns false only when the DataSet has no next row, so the loop ends
            // only if each doDetailUpdateAction call consumes rows from the DataSet.
            while (flag) {
                flag = doUpdateData();
            }
        } catch (Exception e) {
            // Any exception stops the loop, and the subclass decides how to record it; logFinish
            // and the timing log below still run afterwards.
            logException(e);
        } finally {
            // Closing and nulling the field lets a later batchHandleData call on the same instance
            // start with a freshly opened DataSet.
            if (dataRows != null) {
                dataRows.close();
                dataRows = null;
            }
        }
        logFinish();
        logger.info("doUpdateData total use time:{}", System.currentTimeMillis() - startTime);
    }

    /**
     * 异常记录日志
     * @param e e
     */
    protected abstract void logException(Exception e);

    /**
     * 任务执行完成记录日志
     */
    protected abstract void logFinish();

    /**
     * 处理数据
     *
     * @return boolean
     */
    private boolean doUpdateData() {
        // The DataSet is opened only on the first call and reused afterwards, so each
        // doDetailUpdateAction continues from the row where the previous call stopped.
        if (null == dataRows) {
            dataRows = DB.queryDataSet("queryGradeRankDataSQl", ROUETE_HCDM, selectSql);
        }
        // 处理满一千批次后，重新查询数据集，防止超时
        if (queryBatch >= 1000) {
            // Reopening runs selectSql again from its first row, so rows already handled are
            // returned again unless the SQL leaves them out. queryBatch only grows where a
            // subclass increments it, and it is reset to 0 after the reopen.
            dataRows.close();
            dataRows = DB.queryDataSet("queryBizDataSQl", ROUETE_HCDM, selectSql);
            queryBatch = 0;
            logger.info("after 1000 batch queries, reset dataset, preventing timeouts!");
        }
        // An exhausted dataset ends the loop in batchHandleData, which then closes the dataset.
        if (!dataRows.hasNext()) {
            return false;
        }
        doDetailUpdateAction(dataRows);
        return true;
    }

    /**
     * 执行详细的更新动作
     *
     * @param dataRows 数据集
     */
    protected abstract void doDetailUpdateAction(DataSet dataRows);

    /**
     * 根据引用的标准表项目获取启用档级标识
     * @param rowMap rowMap
     * @return 启用档级标识
     */
    protected Map<Long, Map<Long, Boolean>> getUseRankMap(Map<Long, ArrayList<Object>> rowMap) {
        // Groups standard item ids by salary standard id. Each row holds the item id at index 0
        // and the standard id at index 1, so rows (item 11, std 7) and (item 12, std 7) give
        // {7=[11, 12]}. A duplicate row adds the same item again.
        Map<Long, List<Long>> stdItemMap = Maps.newHashMapWithExpectedSize(16);
        if (!CollectionUtils.isEmpty(rowMap)) {
            for (ArrayList<Object> list : rowMap.values()) {
                Long salaryStdId = (Long) list.get(1);
                List<Long> itemIds = stdItemMap.computeIfAbsent(salaryStdId, key -> Lists.newArrayList());
                itemIds.add((Long) list.get(0));
            }
        }
        // 获取启用档级标识
        SalaryStdApplicationService service = DomainFactory.getInstance(SalaryStdApplicationService.class);
        // A null or empty rowMap still calls the service, with an empty map.
        return service.getSalaryItemUseRankFlag(stdItemMap);
    }

    /**
     * 获取匹配档级映射关系
     * @param rowMap rowMap
     * @return map
     */
    protected Map<String, String> getMatchGradeRankRelMap(Map<Long, ArrayList<Object>> rowMap) {
        // Rows here use a different layout: index 0 is the data source, 1 the adjustment bill, 2
        // the standard item, 3 the adjustment file and 4 the salary standard.
        Set<Long> adjFileIdSet = new HashSet<>(16);
        Set<Long> salaryStdIdSet = new HashSet<>(16);
        Set<Long> stdItemIdSet = new HashSet<>(16);
        Set<Long> adjApprBillIdSet = new HashSet<>(16);
        if (!CollectionUtils.isEmpty(rowMap)) {
            for (ArrayList<Object> list : rowMap.values()) {
                String dataSource = (String) list.get(0);
                // 只处理数据来源为3的数据
                if ("3".equals(dataSource)) {
                    Long bussinessId = (Long) list.get(1);
                    Long standardItemId = (Long) list.get(2);
                    Long salaryAdjFileId = (Long) list.get(3);
                    Long salaryStdId = (Long) list.get(4);
                    adjFileIdSet.add(salaryAdjFileId);
                    salaryStdIdSet.add(salaryStdId);
                    stdItemIdSet.add(standardItemId);
                    adjApprBillIdSet.add(bussinessId);
                }
            }

        }
        // The four IN filters apply together. A person record must match a bill, file, standard
        // and item from the collected sets, but not necessarily all from the same row; the
        // composite key below restores the per-row pairing.
        SWCDataServiceHelper adjApprPersonService = new SWCDataServiceHelper("hcdm_adjapprperson");
        QFilter stdItemQFilter = new QFilter("entryentity.standarditem", QCP.in, stdItemIdSet);
        QFilter adjApprBillQFilter = new QFilter("adjapprbill", QCP.in, adjApprBillIdSet);
        QFilter salaryStdQFilter = new QFilter("entryentity.salarystd", QCP.in, salaryStdIdSet);
        QFilter adjFileQFilter = new QFilter("adjfile", QCP.in, adjFileIdSet);
        DynamicObject[] adjApprPersonArray = adjApprPersonService
                .query("id, standarditem, adjapprbill, salargrel, salarystd, adjfile",
                        new QFilter[]{stdItemQFilter, adjApprBillQFilter, salaryStdQFilter, adjFileQFilter});
        Map<String, String> matchGradeRankRelMap = new HashMap<>(16);
        for (DynamicObject adjApprPerson : adjApprPersonArray) {
            DynamicObjectCollection adjApprPersonEntryColl = adjApprPerson.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprDetailEnt : adjApprPersonEntryColl) {
                long adjApprBillId = adjApprPerson.getLong("adjapprbill");
                long fileId = adjApprPerson.getLong("adjfile.id");
                long salaryStdId = adjApprDetailEnt.getLong("salarystd.id");
                long itemId = adjApprDetailEnt.getLong("standarditem.id");
                String salarGrel = adjApprDetailEnt.getString("salargrel");
                // The key joins the bill, file, standard and item ids with underscores, for
                // example 101_202_303_404. This is the same layout as the unionId in
                // getSalaryCountAmountMatchResultMap, so one key can look up both results.
                String unionKey = String.format("%s_%s_%s_%s", adjApprBillId, fileId, salaryStdId, itemId);
                // Entries with an empty relation are skipped, and a later entry with the same key
                // overwrites an earlier one.
                if (!StringUtils.isEmpty(salarGrel)) {
                    matchGradeRankRelMap.put(unionKey, salarGrel);
                }
            }
        }
        return matchGradeRankRelMap;
    }

    /**
     * 获取调薪档案id与调薪档案的对象数据映射集合
     * @param rowMap rowMap
     * @return Map<Long, DynamicObject>
     */
    protected Map<Long, DynamicObject> getAdjFileIdToAdjObjMap(Map<Long, List<Object>> rowMap) {
        // Reads the adjustment file id from index 1 of each row and loads only id and stdscm for
        // those files. Files that are not found are simply absent from the map, and a null or
        // empty rowMap returns an empty map without querying.
        Set<Long> adjFileIdSet = new HashSet<>(16);
        if (!CollectionUtils.isEmpty(rowMap)) {
            for (List<Object> list : rowMap.values()) {
                Long salaryAdjFileId = (Long) list.get(1);
                adjFileIdSet.add(salaryAdjFileId);
            }
            SWCDataServiceHelper adjFileInfoService = new SWCDataServiceHelper("hcdm_adjfileinfo");
            DynamicObject[] adjFileArray = adjFileInfoService.query("id, stdscm",
                    new QFilter[]{new QFilter("id", QCP.in, adjFileIdSet)}
            );
            Map<Long, DynamicObject> adjFileMap = Arrays.stream(adjFileArray)
                    .collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity()));
            return adjFileMap;
        }
        return new HashMap<>();
    }

    /**
     * 按调薪档案是否存在过滤调薪单ids
     * @param adjFileIdToStdScmMap adjFileIdToStdScmMap
     * @param rowMap rowMap
     * @return bill ids
     */
    protected Set<Long> getBillIdSet(Map<Long, DynamicObject> adjFileIdToStdScmMap, Map<Long, List<Object>> rowMap) {
        // Keeps a bill id (index 0) only when its file id (index 1) is a key of the given map,
        // such as the one from getAdjFileIdToAdjObjMap. For example, rows (bill 5, file 9) and
        // (bill 6, file 10) with only file 9 loaded give {5}.
        Set<Long> billIdSet = new HashSet<>(16);
        if (!CollectionUtils.isEmpty(rowMap)) {
            for (List<Object> list : rowMap.values()) {
                Long adjApprBillId = (Long) list.get(0);
                Long salaryAdjFileId = (Long) list.get(1);
                DynamicObject adjFileDyObj = adjFileIdToStdScmMap.get(salaryAdjFileId);
                if (adjFileDyObj != null) {
                    billIdSet.add(adjApprBillId);
                }
            }
        }
        return billIdSet;
    }

    /**
     * 将历史数据的金额封装成匹配定薪标准对象，调用方法匹配范围
     * @param rowMap rowMap
     * @return map
     */
    protected Map<String, SalaryCountAmountMatchResult> getSalaryCountAmountMatchResultMap(Map<Long, List<Object>> rowMap) {
        // 汇率管理，不宜放循环里面去获取
        Set<Long> adjApprBillIdSet = new HashSet<>(16);
        // Unlike the other helpers, this one does not check rowMap for null. The row layout is: 0
        // bill id, 1 file id, 2 item id, 3 standard table id, 4 adjustment currency, 5 preceding
        // currency, 6 fallback standard currency, 7 final amount.
        for (List<Object> list : rowMap.values()) {
            Long adjApprBillId = (Long) list.get(0);
            adjApprBillIdSet.add(adjApprBillId);
        }
        BillExRateManager rateManager = new BillExRateManager();
        SWCDataServiceHelper adjApprBillService = new SWCDataServiceHelper("hcdm_adjapprbill");
        // Bills are loaded once in bulk and indexed by id; rows whose bill is not found are
        // skipped in the loop below.
        DynamicObject[] adjApprBillArray = adjApprBillService.query(adjApprBillIdSet.toArray());
        Map<Long, DynamicObject> adjApprBillMap = Arrays.stream(adjApprBillArray)
                .collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity()));
        // 转换成匹配定薪范围标准
        List<SalaryCountAmountMatchParam> params = new ArrayList<>(10);
        SalaryCountAmountMatchParam salaryCountAmountMatchParam = null;
        for (List<Object> list : rowMap.values()) {
            long adjApprBillId = (Long) list.get(0);
            long fileId = (Long) list.get(1);
            DynamicObject adjApprBill = adjApprBillMap.get(adjApprBillId);
            if (adjApprBill == null) {
                continue;
            }
            long exctableId = adjApprBill.getLong("exctable.id");
            Date rateDate = adjApprBill.getDate("exchangeratedate");
            salaryCountAmountMatchParam = new SalaryCountAmountMatchParam();
            long itemId = (long) list.get(2);
            long stdTableId = (long) list.get(3);
            long adjCurrencyId = (long) list.get(4);
            long preCurrencyId = (long) list.get(5);
            long stdCurrencyId = 0;
            // With pre = 0 and index 6 = 1, stdCurrencyId becomes 1; with pre = 2, it becomes 2
            // whatever index 6 holds.
            if (preCurrencyId <= 0) {
                // 没有前置币种时，取第7列的币种
                stdCurrencyId = (long) list.get(6);
            } else {
                stdCurrencyId = preCurrencyId;
            }
            BigDecimal finalAmount = (BigDecimal) list.get(7);
            if (finalAmount != null) {
                // The final amount goes through the rate looked up for the adjustment and standard
                // currencies, using the bill's exchange table and rate date, before it is matched
                // against the table range.
                ExchangeRateInfo exchangeRate = DecAdjApprGridHelper.getExchangeRate(rateManager, adjCurrencyId, stdCurrencyId, exctableId, rateDate);
                BigDecimal finalAmountOfStdCurrency = DecAdjApprGridHelper.convertAmountByExrate(exchangeRate, finalAmount, adjCurrencyId, stdCurrencyId);
                // A param is added only when the conversion yields an amount and both the table id
                // and item id are positive; rows without an amount, or failing these checks, get
                // no match result.
                if (finalAmountOfStdCurrency != null && stdTableId > 0L && itemId > 0L) {
                    salaryCountAmountMatchParam.setStdTableId(stdTableId);
                    salaryCountAmountMatchParam.setItemId(itemId);
                    salaryCountAmountMatchParam.setAmount(finalAmountOfStdCurrency);
                    // For example, bill 101, file 202, table 303 and item 404 give unionId
                    // 101_202_303_404.
                    salaryCountAmountMatchParam.setUnionId(String.format("%s_%s_%s_%s", adjApprBillId, fileId, stdTableId, itemId));
                    params.add(salaryCountAmountMatchParam);
                }
            }
        }
        // 按金额匹配标准表范围
        List<SalaryCountAmountMatchResult> salaryCountAmountMatchResults = DomainFactory.getInstance(SalaryStdApplicationService.class).matchTableRangeBySalaryCountOrAmount(params);
        logger.info("dec adj appr rank update task, salary count amount match params={}, results={}", JSON.toJSONString(params), JSON.toJSONString(salaryCountAmountMatchResults));
        // Results that share a unionId keep the first one, so duplicate rows for the same bill,
        // file, table and item do not make toMap throw.
        Map<String, SalaryCountAmountMatchResult> salaryCountAmountMatchResultMap = salaryCountAmountMatchResults.stream().collect(Collectors.toMap(SalaryCountAmountMatchResult::getUnionId, Function.identity(), (key1, key2) -> key1));
        return salaryCountAmountMatchResultMap;
    }

}
