/*
 * Copies the old approval-bill salary entries into per-person records, one batch of bills at a
 * time. execute finds the bills that still hold old entries with no copy, splits them into batches
 * of 500 and then turns off its own schedule. For each batch, batchHandleData loads the bills and
 * their adjustment files and bulk-fetches standard-table matches, frequencies, contrast values,
 * excess-control data, confirm records and standard amounts. genePersonInfo then builds one person
 * object per bill and file from these maps, filling its header and its entries. The persons are
 * saved and the bills updated inside one new transaction per batch.
 */
package kd.swc.hcdm.business.task;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprGridHelper;
import kd.swc.hcdm.business.adjapprbill.adjfieldcfg.AdjDetailFieldMappingHelper;
import kd.swc.hcdm.business.adjapprbill.enums.OverStandardTypeEnum;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hcdm.business.salarystandard.ContrastConfigHelper;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdAmountQueryResult;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.common.entity.adjapprbill.AddFileReturnData;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCDbUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 调薪审批单人员分录数据初始化
 * 以老的adjapprdetailent分录为来源，生成hcdm_adjapprperson人员及其分录并拷贝数据
 */
public class AdjApprbillEntryUpdateTask extends AbstractTask {

    /**
     * Shared by every instance; log messages still carry the AdjApprbillUpdateTask name in places,
     * so search logs by both names.
     */
    private static Log logger = LogFactory.getLog(AdjApprbillEntryUpdateTask.class);
    /**
     * Serves as both the number of bills per transaction and the starting capacity of the
     * per-batch collections.
     */
    private static int BATCH_SIZE = 500;
    private SWCDataServiceHelper adjBillService = new SWCDataServiceHelper("hcdm_adjapprbill");
    private SWCDataServiceHelper fileService = new SWCDataServiceHelper("hcdm_adjfileinfo");
    private SWCDataServiceHelper adjPersonService = new SWCDataServiceHelper("hcdm_adjapprperson");
    private SWCDataServiceHelper stdTableService = new SWCDataServiceHelper("hcdm_salarystandard");
    private SWCDataServiceHelper adjConfirmService = new SWCDataServiceHelper("hcdm_adjconfirmperson");
    /**
     * Metadata of the person entity; assembleFourPersonInfo reads each contrast field's property
     * type from it to pick the cast for its value.
     */
    MainEntityType adjPersonEntity = MetadataServiceHelper.getDataEntityType("hcdm_adjapprperson");

    /**
     * Maps a person field name to a contrast config id; getContrastPropValueMap uses it to request
     * values and assembleFourPersonInfo uses it to read them back, so both sides key the values
     * the same way.
     */
    Map<String,Long> comparaConCfg = AdjDetailFieldMappingHelper.getAdjDetailFieldToContrastCfg();

    /**
     * 人员对比属性字段列表
     */
    private static String personProperty = "job,position,stdposition,joblevel,jobgrade,laborreltype,laborrelstatus,jobscm,"
            + "jobseq,jobfamily,jobclass,projectteam,postype,departmenttype,admindivision,workplace,industrytype"
            + ",operationequal,eocpquallevel,protitle,protitlelevel,protitletype,pocpquallevel,ocpqual,schooltype,"
            + "diploma,religion,nationality";

    /**
     * Each batch commits or rolls back on its own, so one failing batch does not stop the rest. A
     * rolled-back bill keeps entries with no copy and is selected again on a later run.
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {

        logger.debug("AdjApprbillEntryUpdateTask begin");
        // Empty when every old entry already has a copy; the batch loop is then skipped, but the
        // schedule is still disabled below.
        Set<Long> appBillIds = getAppBillIds();
        if (CollectionUtils.isNotEmpty(appBillIds)) {
            logger.info("query total apprbill number is:{}", appBillIds.size());
            List<Long> appBillList = new ArrayList<>(appBillIds);
            // partition yields consecutive sublists of at most 500 ids; for example 1201 bills
            // give batches of 500, 500 and 201.
            ListUtils.partition(appBillList, BATCH_SIZE).forEach(list -> batchHandleData(list));
        }

        // Disables the schedule that launched this run, so it does not fire again after the
        // migration pass.
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        service.disableSchedule(taskInfo.getScheduleId());
        logger.debug("AdjApprbillEntryUpdateTask ended");
    }

    /**
     * 批量初始化单据分录
     **/
    private void batchHandleData(List<Long> appBillList) {
        // Empty input returns before any transaction is opened.
        if (CollectionUtils.isEmpty(appBillList)) {
            return;
        }
        // requiresNew gives each batch its own transaction, separate from any caller transaction.
        // The finally block always closes it, and markRollback in the catch decides whether
        // closing commits or rolls back.
        TXHandle tx = TX.requiresNew();

        try {
            //打开单据
            DynamicObject[] billDyns = adjBillService.loadDynamicObjectArray(appBillList.toArray());
            logger.info("batchHandleData billDyns size:{}", billDyns.length);
            List<DynamicObject> allObjList = new ArrayList<>(BATCH_SIZE);

            Map<Long, Map<Long, List<DynamicObject>>> billFileToItemMap = Maps.newHashMapWithExpectedSize(BATCH_SIZE);
            int personNum = 0;
            //再打开分录,这里的adjapprdetailent是最早的分录结构
            for (DynamicObject dyObj : billDyns) {
                // Every bill in the batch gets these two fixed reference ids; they are persisted
                // by the bill update at the end of the batch.
                dyObj.set("adjfieldcfg", 1652969141403021312L);
                dyObj.set("country", 1000001L);
                DynamicObjectCollection adjApprDetailEntCols = dyObj.getDynamicObjectCollection("adjapprdetailent");
                List<DynamicObject> subList = adjApprDetailEntCols.stream().collect(Collectors.toList());
                //这里是二级分组
                Map<Long, List<DynamicObject>> fieldToItemMap = subList.stream().collect(Collectors.groupingBy(obj -> obj.getLong("adjfile.id")));
                //人员个数
                int size = fieldToItemMap.size();
                // personNum is the total number of bill–file pairs; for example, bill A with files
                // 1 and 2 plus bill B with file 2 gives 3. genePersonInfo preallocates exactly
                // this many ids and walks the same maps in the same way.
                personNum += size;
                billFileToItemMap.put(dyObj.getLong("id"), fieldToItemMap);
                allObjList.addAll(subList);
            }
            logger.info("batch handle personNum:{}", personNum);
            logger.info("batch handle allObjList number:{}", allObjList.size());
            // Unlike the per-bill maps, this grouping merges all bills, so a file used by several
            // bills is loaded only once; it feeds the file load, the employee and person id sets,
            // and the contrast-value query.
            Map<Long, List<DynamicObject>> fieldToItemMap = allObjList.stream().collect(Collectors.groupingBy(obj -> obj.getLong("adjfile.id")));
            DynamicObject[] fileDyns = fileService.loadDynamicObjectArray(fieldToItemMap.keySet().toArray());
            // The merge function keeps the first object if an id repeats, so toMap does not throw
            // on duplicate keys.
            Map<Long, DynamicObject> idToFileMap = Arrays.stream(fileDyns).collect(Collectors.toMap(key -> key.getLong("id"), val -> val, (k1, k2) -> k1));
            Map<Long, DynamicObject> idToBillMap = Arrays.stream(billDyns).collect(Collectors.toMap(key -> key.getLong("id"), val -> val, (k1, k2) -> k1));

            //标准表参数获取
            List<MatchStdTableWithAdjFileParam> matchParams = Lists.newArrayListWithExpectedSize(10);
            // Every match parameter uses today's date, cut to the day, as its match date, not the
            // bill's effective date.
            Date defaultBsed = SWCDateTimeUtils.getDayDate(TimeServiceHelper.now());
            for (Map.Entry<Long, Map<Long, List<DynamicObject>>> billEntry : billFileToItemMap.entrySet()) {
                for (Map.Entry<Long, List<DynamicObject>> fileToItemEntry : billEntry.getValue().entrySet()) {
                    for (DynamicObject itemRow : fileToItemEntry.getValue()) {
                        MatchStdTableWithAdjFileParam param = new MatchStdTableWithAdjFileParam();
                        matchParams.add(param);
                        param.setAdjFileId(fileToItemEntry.getKey());
                        param.setStdItemId(itemRow.getLong("standarditem.id"));
                        param.setBsed(defaultBsed);
                    }
                }
            }
            // distinct relies on the equals of MatchStdTableWithAdjFileParam to drop rows that
            // repeat the same file and item.
            matchParams = matchParams.stream().distinct().collect(Collectors.toList());
            Set<Long> employeeIds = new HashSet<>(BATCH_SIZE);
            Set<Long> personSetIds = new HashSet<>(BATCH_SIZE);

            for (Map.Entry<Long, List<DynamicObject>> subEntry : fieldToItemMap.entrySet()) {
                // Only rows whose file carries an employee add to the employee and person id sets,
                // so rows without one get no work place or dates.
                subEntry.getValue().stream().filter(obj -> ObjectUtils.isNotEmpty(obj.get("adjfile.employee"))).forEach(obj -> {
                    employeeIds.add(obj.getLong("adjfile.employee.id"));
                    personSetIds.add(obj.getLong("adjfile.person.id"));
                });
            }
            logger.info("employeeIds is:{}", JSON.toJSONString(employeeIds));

            //获取合同工作地点
            Map<Long, DynamicObject> empToWorkPlaceMap = DecAdjApprGridHelper.getContractWorkPlace(new ArrayList<>(employeeIds));
            logger.info("empToWorkPlaceMap size is:{}", empToWorkPlaceMap.size());

            //入职日期和转正日期
            Map<Long, DynamicObject> entryDateMap = DecAdjApprGridHelper.getEntryDate(personSetIds);
            Map<Long, DynamicObject> realregulardateMap = DecAdjApprGridHelper.getRealRegularDate(personSetIds);

            //服务获取标准表数据
            AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);
            // Result is keyed by file id, then by standard item id; genePersonInfo and
            // getFrequencyByStdTable both read it this way.
            Map<Long, Map<Long, SalaryStdMatchResultNew>> stdMatchResultMap = adjApprovalApplicationService.batchMatchStdTable(matchParams);
            logger.info("stdMatchResultMap:{}", JSON.toJSONString(stdMatchResultMap));

            //按调薪档案取标准表的频率
            Map<Long, Map<Long, Object>> fileToFreMap = getFrequencyByStdTable(stdMatchResultMap);

            //获取调薪档案对应的对比属性值
            Map<Long, Map<Long, Object>> contrastPropValueMap = getContrastPropValueMap(new ArrayList<>(fieldToItemMap.keySet()));
            logger.info("contrastPropValueMap:{}", JSON.toJSONString(contrastPropValueMap));

            //获取超编控制信息
            Map<Long, List<AddFileReturnData>> exctMap = getExcessControl(fileDyns);

            //获取确认记录
            Map<Long, List<DynamicObject>> billToConMap = getAdjConFirmRecord(appBillList);

            //获取薪酬标准的金额
            List<DynamicObject> savePersonList = new ArrayList<>(BATCH_SIZE);
            Map<StdAmountQueryParam, StdAmountQueryResult> stdAmountMap = getStdAmount(allObjList);
            //生成人员信息,到这里生成完了内存人员的所有数据，直接保存再去回写单据就可以了
            genePersonInfo(billFileToItemMap, personNum, idToFileMap, idToBillMap, empToWorkPlaceMap
                    , entryDateMap, realregulardateMap, stdMatchResultMap, fileToFreMap, contrastPropValueMap,
                    exctMap, billToConMap, savePersonList, stdAmountMap);

            //保存人员数据并更新单据
            adjPersonService.save(savePersonList.toArray(new DynamicObject[]{}));
            adjBillService.update(billDyns);
        } catch (Exception ex) {
            // Any failure in the batch, including load and lookup errors, is only logged after the
            // rollback is marked; execute moves on to the next batch.
            tx.markRollback();
            logger.error("AdjApprbillUpdateTask error: ", ex);
        } finally {
            tx.close();
        }
    }

    /**
     * 生成员工相关数据
     **/
    private void genePersonInfo(Map<Long, Map<Long, List<DynamicObject>>> billFileToItemMap, int personNum, Map<Long, DynamicObject> idToFileMap, Map<Long, DynamicObject> idToBillMap, Map<Long, DynamicObject> empToWorkPlaceMap, Map<Long, DynamicObject> entryDateMap, Map<Long, DynamicObject> realregulardateMap, Map<Long, Map<Long, SalaryStdMatchResultNew>> stdMatchResultMap, Map<Long, Map<Long, Object>> fileToFreMap, Map<Long, Map<Long, Object>> contrastPropValueMap, Map<Long, List<AddFileReturnData>> exctMap, Map<Long, List<DynamicObject>> billToConMap, List<DynamicObject> savePersonList, Map<StdAmountQueryParam, StdAmountQueryResult> stdAmountMap) {
        // Ids are generated in one call for all persons of the batch; personIndex advances once
        // per bill–file pair, in the same iteration order used to count personNum.
        long[] personIds = ORM.create().genLongIds("hcdm_adjapprperson", personNum);
        int personIndex = 0;
        for (Map.Entry<Long, Map<Long, List<DynamicObject>>> subList : billFileToItemMap.entrySet()) {
            long billId = subList.getKey();
            DynamicObject billObj = idToBillMap.get(billId);
            Map<Long, List<DynamicObject>> fileToItemMap = subList.getValue();
            // No confirm records for the bill leaves conMap null; setComAndSynStatus handles the
            // null through MapUtils.isNotEmpty.
            List<DynamicObject> confirmList = billToConMap.get(billId);
            Map<Long, List<DynamicObject>> conMap = null;
            //单据的确认记录
            if (CollectionUtils.isNotEmpty(confirmList)) {
                // Records are regrouped by file so each person can find its own confirm record
                // within this bill.
                conMap = confirmList.stream().collect(Collectors.groupingBy(obj -> obj.getLong("adjfile.id")));
            }
            for (Map.Entry<Long, List<DynamicObject>> ssubList : fileToItemMap.entrySet()) {
                long adjfileId = ssubList.getKey();
                //标准表数据
                Map<Long, SalaryStdMatchResultNew> matchMap = getMatchMap(adjfileId, stdMatchResultMap);
                //标准表对应的频率
                Map<Long, Object> itemToFreMap = fileToFreMap.get(adjfileId);
                //对应调薪档案的超编控制信息
                List<AddFileReturnData> exctList = exctMap.get(adjfileId);
                List<DynamicObject> itemList = ssubList.getValue();
                DynamicObject adjFile = idToFileMap.get(adjfileId);
                // Person id keys the entry-date and regular-date maps, while the work-place map is
                // keyed by employee id.
                Long personId = adjFile.getLong("person.id");
                DynamicObject personObj = adjPersonService.generateEmptyDynamicObject();
                // Preallocated ids mean the person keeps the same id when saved, rather than
                // getting one from the save.
                personObj.set("id", personIds[(personIndex++)]);
                personObj.set("adjapprbill", billId);
                DynamicObject workPlace = empToWorkPlaceMap.get(adjFile.getLong("employee.id"));
                if (ObjectUtils.isNotEmpty(workPlace)) {
                    personObj.set("agreedlocation", workPlace.get("agreedlocation"));
                }
                if (MapUtils.isNotEmpty(entryDateMap) && ObjectUtils.isNotEmpty(entryDateMap.get(personId))) {
                    DynamicObject dyObj = entryDateMap.get(personId);
                    // A missing start date on the found record writes a single space instead of
                    // leaving the field unset.
                    personObj.set("entrydate", dyObj.getDate("startdate") == null ? " " : dyObj.getDate("startdate"));
                }
                if (MapUtils.isNotEmpty(realregulardateMap) && ObjectUtils.isNotEmpty(realregulardateMap.get(personId))) {
                    DynamicObject dyObj = realregulardateMap.get(personId);
                    personObj.set("realregulardate", dyObj.getDate("realregulardate") == null ? " " : dyObj.getDate("realregulardate"));
                }


                //对比属性值
                Map<Long, Object> conPropValMap = contrastPropValueMap.get(adjfileId);
                logger.info("AdjApprbillUpdateTask adjFileId:{},conPropValMap:{},matchMap:{}", adjfileId, JSON.toJSONString(conPropValMap), JSON.toJSONString(matchMap));

                // Header fields and contrast properties are filled first, then the status flags
                // that depend on the bill, then the entries.
                assemblePerson(personObj, adjFile, conPropValMap);
                setComAndSynStatus(billObj, conMap, adjfileId, personObj);

                assemblePersonEntry(itemToFreMap, personObj, itemList, billObj, matchMap, exctList, stdAmountMap);
                savePersonList.add(personObj);
            }

        }
    }

    /**
     * 获取超编控制信息
     */
    private Map<Long, List<AddFileReturnData>> getExcessControl(DynamicObject[] fileDyns) {
        // Starts empty, so files without excess-control data simply miss in the lookup and the
        // caller treats the list as empty.
        Map<Long, List<AddFileReturnData>> exctMap = Maps.newHashMapWithExpectedSize(8);
        Map<Object, DynamicObject> fileObjMap = Arrays.stream(fileDyns).collect(Collectors.toMap(key -> key.getLong("id"), val -> val, (k1, k2) -> k1));
        List<AddFileReturnData> exctList = DecAdjApprGridHelper.getAddAdjFileReturnData(fileObjMap);
        if (CollectionUtils.isNotEmpty(exctList)) {
            // Groups by file id; assemblePersonEntry uses only the first record of each group.
            exctMap = exctList.stream().collect(Collectors.groupingBy(AddFileReturnData::getAdjFileId));
        }
        return exctMap;
    }


    /**
     * 单据状态为C时默认已确认，确认记录为待确认时改为待确认；
     * 其他单据状态时为待确认。
     **/
    private void setComAndSynStatus(DynamicObject billObj, Map<Long, List<DynamicObject>> conMap, long adjfileId,
                                    DynamicObject personObj) {
        // Example: bill status C with the first confirm record for this file set to "0" gives both
        // flags "0"; status C with no record, or a record set to "1", gives both flags "1"; any
        // other bill status gives "0".
        if (billObj.getString("billstatus").equals("C")) {
            personObj.set("confirmstatus", "1");
            personObj.set("synstatus", "1");
            if (MapUtils.isNotEmpty(conMap) && CollectionUtils.isNotEmpty(conMap.get(adjfileId))) {
                // Only the first confirm record for the file decides, even when a file has several
                // on the same bill.
                DynamicObject confirm = conMap.get(adjfileId).get(0);
                String confirmstatus = confirm.getString("confirmstatus");
                if (StringUtils.isNotBlank(confirmstatus) && confirmstatus.equals("0")) {
                    personObj.set("confirmstatus", "0");
                    personObj.set("synstatus", "0");
                }
            }

        } else {
            personObj.set("confirmstatus", "0");
            personObj.set("synstatus", "0");
        }
    }

    /**
     * Returns null when the file id is not positive or when no matches were found at all; callers
     * guard with MapUtils.isNotEmpty.
     */
    private static Map<Long, SalaryStdMatchResultNew> getMatchMap(long adjfileId, Map<Long, Map<Long, SalaryStdMatchResultNew>> stdMatchResultMap) {

        if (adjfileId > 0 && !MapUtils.isEmpty(stdMatchResultMap)) {
            return stdMatchResultMap.get(adjfileId);
        }
        return null;
    }

    /**
     * 组装人员分录
     **/
    private void assemblePersonEntry(Map<Long, Object> itemToFreMap, DynamicObject personObj, List<DynamicObject> itemList, DynamicObject billObj, Map<Long, SalaryStdMatchResultNew> matchMap, List<AddFileReturnData> exctList, Map<StdAmountQueryParam, StdAmountQueryResult> stdAmountMap) {

        DynamicObjectCollection personEntryCollect = personObj.getDynamicObjectCollection("entryentity");

        for (DynamicObject obj : itemList) {
            DynamicObject itemObj = adjPersonService.generateEmptyEntryDynamicObject("entryentity");
            //沿用老分录的id
            itemObj.set("id", obj.getLong("id"));
            long standarditemid = obj.getLong("standarditem.id");
            itemObj.set("seq", obj.get("seq"));
            itemObj.set("standarditem", obj.get("standarditem"));
            // 标准表
            itemObj.set("salarystd", obj.get("salarystdhis"));

            // The old row's standard table is used both as the current and the previous standard
            // table.
            itemObj.set("presalarystd", obj.get("salarystdhis"));
            itemObj.set("pregrade", obj.get("pregradeid"));
            itemObj.set("prerank", obj.get("prerankid"));
            itemObj.set("presalary", obj.get("currentsalary"));
            itemObj.set("precurrency", obj.get("currentcurrency"));
            BigDecimal presalarypercent = obj.getBigDecimal("presalarypercent");
            // Positive percentages are stored as fractions, for example 85 becomes 0.85; null,
            // zero or negative values leave the field unset. Division by 100 always terminates, so
            // divide without a scale cannot throw here.
            if (ObjectUtils.isNotEmpty(presalarypercent) && presalarypercent.compareTo(BigDecimal.ZERO) > 0) {
                itemObj.set("presalarypercent", presalarypercent.divide(BigDecimal.valueOf(100)));
            }
            BigDecimal presalaryseeprate = obj.getBigDecimal("presalaryseeprate");
            if (ObjectUtils.isNotEmpty(presalaryseeprate) && presalaryseeprate.compareTo(BigDecimal.ZERO) > 0) {
                itemObj.set("presalaryseeprate", presalaryseeprate.divide(BigDecimal.valueOf(100)));
            }
            //原频率为空且标准表频率不为空时，取标准表的频率
            if (ObjectUtils.isEmpty(obj.get("frequency")) && MapUtils.isNotEmpty(itemToFreMap) && ObjectUtils.isNotEmpty(itemToFreMap.get(standarditemid))) {
                itemObj.set("prefrequency", itemToFreMap.get(standarditemid));
                itemObj.set("frequency", itemToFreMap.get(standarditemid));
            } else {
                itemObj.set("prefrequency", obj.get("frequency"));
                itemObj.set("frequency", obj.get("frequency"));
            }

            itemObj.set("calctype", obj.get("calctype"));
            //调整金额
            itemObj.set("amount", obj.get("finalamount"));
            itemObj.set("exratevalue", obj.get("exratevalue"));
            itemObj.set("suggestminrange", obj.get("suggestminrange"));
            itemObj.set("suggestmaxrange", obj.get("suggestmaxrange"));
            itemObj.set("suggestminamount", obj.get("suggestminamount"));
            itemObj.set("suggestmaxamount", obj.get("suggestmaxamount"));
            itemObj.set("actualrange", obj.get("actualrange"));
            itemObj.set("actualamount", obj.get("actualamount"));
            itemObj.set("quotetype", obj.get("quotetype"));
            itemObj.set("grade", obj.get("aftergradeid"));
            itemObj.set("rank", obj.get("afterrankid"));

            BigDecimal aftersalarypercent = obj.getBigDecimal("aftersalarypercent");
            if (ObjectUtils.isNotEmpty(aftersalarypercent) && aftersalarypercent.compareTo(BigDecimal.ZERO) > 0) {
                itemObj.set("salarypercent", aftersalarypercent.divide(BigDecimal.valueOf(100)));
            }
            BigDecimal aftersalaryseeprate = obj.getBigDecimal("aftersalaryseeprate");
            if (ObjectUtils.isNotEmpty(aftersalaryseeprate) && aftersalaryseeprate.compareTo(BigDecimal.ZERO) > 0) {
                itemObj.set("salaryseeprate", aftersalaryseeprate.divide(BigDecimal.valueOf(100)));
            }
            itemObj.set("coefficient", obj.get("coefficient"));
            itemObj.set("currency", obj.get("adjcurrency"));

            // The empty string is the default when the file has no excess-control record.
            itemObj.set("excesscontrol", "");
            if (CollectionUtils.isNotEmpty(exctList)) {
                itemObj.set("excesscontrol", exctList.get(0).getExcessControl());
            }
            itemObj.set("intervalmin", obj.get("afterstdintervalmin"));
            itemObj.set("intervalmax", obj.get("afterstdintervalmax"));
            // Each entry takes its effective date from the bill, not from the old row.
            itemObj.set("salbsed", billObj.get("effectivedate"));
            itemObj.set("reason", obj.get("reason"));
            //标准表信息
            logger.info("salargrel itemId is :{}", standarditemid);
            // Range data is stored only when the item id is positive and a match exists for that
            // item; the map is saved as a JSON string.
            if (standarditemid > 0 && MapUtils.isNotEmpty(matchMap) && ObjectUtils.isNotEmpty(matchMap.get(standarditemid))) {
                logger.info("salargrel into first if");
                Map<Long, List<Long>> rangeResultData = matchMap.get(standarditemid).getRangeData();
                logger.info("salargrel rangeResultData is:{}", JSON.toJSONString(rangeResultData));
                if (MapUtils.isNotEmpty(rangeResultData)) {
                    String simpleRangeResultData = JSON.toJSONString(rangeResultData);
                    itemObj.set("salargrel", simpleRangeResultData);
                    logger.info("salargrel is :{}", simpleRangeResultData);
                }
            }
            //设置薪酬标准表标准金额和是否超标
            setStdAmountAndOverStdType(itemObj, obj, stdAmountMap);
            personEntryCollect.add(itemObj);
        }
        // Writes back the same collection that entries were added to.
        personObj.set("entryentity", personEntryCollect);
    }

    /**
     * @description 设置薪酬标准表标准金额,是否超标
     */
    private void setStdAmountAndOverStdType(DynamicObject itemObj, DynamicObject oldItemObj, Map<StdAmountQueryParam, StdAmountQueryResult> stdAmountMap) {
        // An empty amount map skips the lookup, but the over-standard type below is still worked
        // out.
        if (MapUtils.isNotEmpty(stdAmountMap)) {
            // The key must be built from the same four ids as in getStdAmount; the lookup depends
            // on StdAmountQueryParam treating equal ids as equal keys.
            StdAmountQueryParam stdAmountQueryParam = getStdAmountQueryParam(oldItemObj.getLong("aftergradeid.id"),
                    oldItemObj.getLong("afterrankid.id"),
                    oldItemObj.getLong("salarystdhis.id"),
                    oldItemObj.getLong("standarditem.id"));
            StdAmountQueryResult stdAmount = stdAmountMap.get(stdAmountQueryParam);
            if (ObjectUtils.isNotEmpty(stdAmount)) {
                itemObj.set("stdamount", stdAmount.getAmount());
            }
        }
        BigDecimal amount = oldItemObj.getBigDecimal("finalamount");
        BigDecimal intervalmin = oldItemObj.getBigDecimal("afterstdintervalmin");
        BigDecimal intervalmax = oldItemObj.getBigDecimal("afterstdintervalmax");
        // The checks run in order and later ones overwrite earlier ones. Example: amount 120, min
        // 100, max 110 gives UPPER_LIMIT; amount 90 with min 100 and no max gives BELOW_LIMIT;
        // amount 105 with both bounds gives WITHIN_LIMIT. With a null amount, or an amount that
        // breaks no bound that is set, the field stays unset.
        if (amount != null) {
            if (intervalmin != null && amount.compareTo(intervalmin) < 0) {
                itemObj.set("overstandardtype", OverStandardTypeEnum.BELOW_LIMIT.getCode());
            }
            if (intervalmax != null && amount.compareTo(intervalmax) > 0) {
                itemObj.set("overstandardtype", OverStandardTypeEnum.UPPER_LIMIT.getCode());
            }
            if (intervalmin != null && intervalmax != null && amount.compareTo(intervalmin) >= 0 && amount.compareTo(intervalmax) <= 0) {
                itemObj.set("overstandardtype", OverStandardTypeEnum.WITHIN_LIMIT.getCode());
            }
        }
    }

    /**
     * @description 封装结果查询参数
     */
    private StdAmountQueryParam getStdAmountQueryParam(Long gradeId, Long rankId, Long salaryStdId, Long standardItemId) {
        // Builds a fresh key; setStdAmountAndOverStdType relies on two keys with the same four ids
        // matching.
        StdAmountQueryParam stdAmountQueryParam = new StdAmountQueryParam();
        stdAmountQueryParam.setGradeId(gradeId);
        stdAmountQueryParam.setRankId(rankId);
        stdAmountQueryParam.setStdTabId(salaryStdId);
        stdAmountQueryParam.setItemId(standardItemId);
        return stdAmountQueryParam;

    }

    /**
     * @description 获取薪酬标准表标准金额
     * @params List<DynamicObject> allItemObjList
     * @return Map<StdAmountQueryParam,StdAmountQueryResult>
     */
    private Map<StdAmountQueryParam, StdAmountQueryResult> getStdAmount(List<DynamicObject> allItemObjList) {
        // Starts empty, so an empty entry list returns an empty map without calling the service.
        Map<StdAmountQueryParam, StdAmountQueryResult> resultMap = Maps.newHashMapWithExpectedSize(10);
        if (CollectionUtils.isNotEmpty(allItemObjList)) {
            Set<StdAmountQueryParam> salaryStdAmountParams = new HashSet<>(allItemObjList.size());
            for (DynamicObject obj : allItemObjList) {
                long gradeId = obj.getLong("aftergradeid.id");
                long rankId = obj.getLong("afterrankid.id");
                long stdId = obj.getLong("salarystdhis.id");
                long itmeId = obj.getLong("standarditem.id");
                // Rows missing any of grade, rank, standard table or item (id not positive) are
                // left out of the query; the set removes repeated combinations.
                if (gradeId > 0 && rankId > 0 && stdId > 0 && itmeId > 0) {
                    StdAmountQueryParam stdAmountQueryParam = getStdAmountQueryParam(gradeId,
                            rankId,
                            stdId,
                            itmeId);
                    salaryStdAmountParams.add(stdAmountQueryParam);
                }
            }
            SalaryStdApplicationService salaryStdApplicationService = DomainFactory.getInstance(SalaryStdApplicationService.class);
            // Called even when no row qualified; the service then gets an empty list.
            resultMap = salaryStdApplicationService.getSalaryStdAmount(new ArrayList<>(salaryStdAmountParams));
        }
        return resultMap;
    }

    /**
     * 组装人员数据
     **/
    private void assemblePerson(DynamicObject personObj, DynamicObject adjFile, Map<Long, Object> conPropValMap) {
        // Copies the file and its related employee, person, organisation and structure values onto
        // the person header; company and adminorg come from the file's position relation, while
        // assoadminorg comes from the file's own adminorg.
        personObj.set("adjfile", adjFile);
        personObj.set("employee", adjFile.get("employee"));
        personObj.set("number", adjFile.get("employee.empnumber"));
        personObj.set("person", adjFile.get("person"));
        personObj.set("name", adjFile.get("person.name"));
        personObj.set("empgroup", adjFile.get("empgroup"));
        personObj.set("depcytype", adjFile.get("depcytype"));
        personObj.set("company", adjFile.get("empposorgrel.company"));
        personObj.set("adminorg", adjFile.get("empposorgrel.adminorg"));
        personObj.set("assoadminorg", adjFile.get("adminorg"));
        personObj.set("salarystructure", adjFile.get("salaystructure"));
        personObj.set("stdscm", adjFile.get("stdscm"));
        assembleFourPersonInfo(personObj, conPropValMap);
    }

    /**
     * 根据字段对应的服务中配置的对比项id去取出老结构对应的值。
     **/
    private void assembleFourPersonInfo(DynamicObject personObj, Map<Long, Object> conPropValMap) {

        // Splits the same field list that getContrastPropValueMap used, so each field looks up the
        // config id whose value was fetched.
        String[] allPersonField = personProperty.split("[,]");

        //这里依然有一个映射关系，已同步过来的对比项的值，map<contrastCfgId,value>>
        for (String colName : allPersonField) {
            // The property type chosen here decides how the stored value is cast: one id for base
            // data, a Date for dates, a list of ids for multi-select fields. Fields of any other
            // type are skipped.
            DynamicProperty property = adjPersonEntity.getProperty(colName);
            Long contrastCfgSetId = comparaConCfg.get(colName);
            if (property instanceof BasedataProp) {
                Long obj = (Long) conPropValMap.get(contrastCfgSetId);
                // A null value leaves the field untouched rather than clearing it.
                if (obj != null) {
                    personObj.set(colName, obj);
                }
            } else if (property instanceof DateProp) {
                Date obj = (Date) conPropValMap.get(contrastCfgSetId);
                if (obj != null) {
                    personObj.set(colName, obj);
                }
            } else if (property instanceof MulBasedataProp) {
                List<Long> mulBaseBataIdList = (List<Long>) conPropValMap.get(contrastCfgSetId);
                if (!CollectionUtils.isEmpty(mulBaseBataIdList)) {
                    // Of the multi-select fields, only schooltype is filled; each id becomes a row
                    // in its sub-collection through fbasedataid.
                    if (colName.equals("schooltype")) {
                        DynamicObjectCollection multiBaseDataDyColl = personObj.getDynamicObjectCollection("schooltype");
                        for (Long multiBaseData : mulBaseBataIdList) {
                            DynamicObject newMultiBaseData = new DynamicObject(multiBaseDataDyColl.getDynamicObjectType());
                            newMultiBaseData.set("fbasedataid", multiBaseData);
                            multiBaseDataDyColl.add(newMultiBaseData);
                            logger.info("schooltype id:{}", multiBaseData);
                        }
                        personObj.set("schooltype", multiBaseDataDyColl);
                    }
                }
            }
        }
    }

    private Set<Long> getAppBillIds() {
        Set<Long> idSets = new HashSet<>(BATCH_SIZE);
        StringBuilder selectSql = new StringBuilder();
        // Selects bills that have at least one old entry whose entry id has no row in the new
        // person-entry table. Since copied entries keep the old id, a bill drops out only once all
        // its entries are copied.
        selectSql.append("  select distinct t1.fid  ");
        selectSql.append("     from t_hcdm_adjapprent t1 ")
                .append("  where not exists " +
                        "(select 1 from t_hcdm_adjapprperent t2 where t1.fentryid = t2.fentryid)  ");

        DataSet oldEntryDataSet = SWCDbUtil.queryDataSet("AdjApprbillUpdateTask", new DBRoute("hcdm"), selectSql.toString(), null);
        try {
            while (oldEntryDataSet.hasNext()) {
                Row row = oldEntryDataSet.next();
                long fid = row.getLong("fid");
                idSets.add(fid);
            }
        } finally {
            // Closes the data set even if reading a row throws.
            if (oldEntryDataSet != null) {
                oldEntryDataSet.close();
            }
        }
        return idSets;
    }

    private Map<Long, Map<Long, Object>> getContrastPropValueMap(List<Long> adjFileIds) {

        Map<Long, ContrastPropConfigEntity> allContrastConfigMap = ContrastConfigHelper.getAllContrastConfigMap();
        // Builds one config entity per person field, in the order of personProperty; a field with
        // no config id, or an unknown one, adds a null to the list.
        List<ContrastPropConfigEntity> propConfigEntities = Arrays.stream(personProperty.split("[,]"))
                .map(item -> allContrastConfigMap.get(comparaConCfg.get(item))).collect(Collectors.toList());
        AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);
        return adjApprovalApplicationService.getContrastPropValue(propConfigEntities, new ArrayList<>(adjFileIds), true);
    }

    /**
     * 按调薪档案取出各标准项目对应标准表的频率
     **/
    private Map<Long, Map<Long, Object>> getFrequencyByStdTable(Map<Long, Map<Long, SalaryStdMatchResultNew>> stdMatchResultMap) {

        Map<Long, Map<Long, Object>> fileToFrequency = Maps.newHashMapWithExpectedSize(8);
        // No matches means an empty result, and every entry then keeps its old frequency.
        if (MapUtils.isNotEmpty(stdMatchResultMap)) {
            Set<Long> stdTableIds = Sets.newHashSetWithExpectedSize(8);
            for (Map.Entry<Long, Map<Long, SalaryStdMatchResultNew>> subMap : stdMatchResultMap.entrySet()) {

                Map<Long, SalaryStdMatchResultNew> temMap = subMap.getValue();

                temMap.forEach((key, val) -> {
                    // Only positive table version ids are collected, so one query fetches all
                    // frequencies.
                    if (ObjectUtils.isNotEmpty(val.getStdTableVid()) && val.getStdTableVid() > 0) {
                        stdTableIds.add(val.getStdTableVid());
                    }
                });

            }
            if (CollectionUtils.isNotEmpty(stdTableIds)) {
                DynamicObject[] dyns = stdTableService.query("id,frequency,name,number", new QFilter[]{new QFilter("id", "in", stdTableIds)});
                // Maps each standard table version id to its frequency value.
                Map<Long, Object> tableIdToDyMap = Arrays.stream(dyns).collect(Collectors.toMap(obj -> obj.getLong("id"), obj -> obj.get("frequency")));
                for (Map.Entry<Long, Map<Long, SalaryStdMatchResultNew>> subMap : stdMatchResultMap.entrySet()) {
                    // Each file gets a map from item id to frequency; an item whose match has no
                    // table version maps to null, which assemblePersonEntry treats as having no
                    // frequency.
                    Map<Long, Object> subFreMap = fileToFrequency.computeIfAbsent(subMap.getKey(), val -> Maps.newHashMapWithExpectedSize(8));
                    Map<Long, SalaryStdMatchResultNew> ssubMap = subMap.getValue();
                    for (Map.Entry<Long, SalaryStdMatchResultNew> sdMap : ssubMap.entrySet()) {
                        SalaryStdMatchResultNew ssr = sdMap.getValue();
                        subFreMap.put(sdMap.getKey(), ObjectUtils.isNotEmpty(ssr.getStdTableVid()) ? tableIdToDyMap.get(ssr.getStdTableVid()) : null);
                    }
                }
            }
        }
        return fileToFrequency;
    }

    private Map<Long, List<DynamicObject>> getAdjConFirmRecord(List<Long> appBillList) {
        Map<Long, List<DynamicObject>> billToConMap = Maps.newHashMapWithExpectedSize(8);
        // Fetches every confirm record of the batch's bills in one query and groups them by bill
        // id; bills without records are absent from the map.
        DynamicObject[] ajdConDyns = adjConfirmService.query(
                "adjapprovalbill,adjapprovalbill.id,adjfile,adjfile.id,confirmstatus,confirmtype,person,person.id",
                new QFilter[]{new QFilter("adjapprovalbill", "in", appBillList)});
        if (ArrayUtils.isNotEmpty(ajdConDyns)) {
            billToConMap = Arrays.stream(ajdConDyns).collect(Collectors.groupingBy(obj -> obj.getLong("adjapprovalbill.id")));
        }
        return billToConMap;
    }

    /**
     * Removes the copied person data for every entry id still present in the old entry table;
     * afterwards getAppBillIds selects those bills again. The first two statements find their rows
     * through t_hcdm_adjapprperent, so they must run before that table's rows are deleted.
     */
    public void deleteData() {
        String deleteAdjApprPerSchTypeSql = " delete from t_hcdm_adjapprperschtype where fid in(select fid from t_hcdm_adjapprperent where fentryid in(select fentryid from t_hcdm_adjapprent)) ";
        String deleteAdjApprPerSql = " delete from t_hcdm_adjapprper where fid in(select fid from t_hcdm_adjapprperent where fentryid in(select fentryid from t_hcdm_adjapprent)) ";
        String deleteAdjApprPerEntASql = " delete from t_hcdm_adjapprperent_a where fentryid in(select fentryid from t_hcdm_adjapprent) ";
        String deleteAdjApprPerEntSql = " delete from t_hcdm_adjapprperent where fentryid in(select fentryid from t_hcdm_adjapprent) ";
        try {
            DBRoute dbRoute = new DBRoute("hcdm");
            DB.execute(dbRoute, deleteAdjApprPerSchTypeSql);
            DB.execute(dbRoute, deleteAdjApprPerSql);
            DB.execute(dbRoute, deleteAdjApprPerEntASql);
            DB.execute(dbRoute, deleteAdjApprPerEntSql);
        } catch (Exception ex) {
            logger.error(ex);
        }
    }
}
