/*
 * Reads an uploaded Excel sheet of salary-adjustment entries, checks its data rows, and turns the
 * rows that pass into adjustment-person records with item entries for an approval bill.
 * asyncResolveExcel fills the config's header list and row queue. validateBizData then runs a
 * fixed chain of checks; every check after the required-field check skips rows that already carry
 * an error in the progress handler, and all errors are recorded against the Excel row number
 * stored in column 2199. convertData groups the remaining rows by file number and builds or
 * updates person objects. The steps share state through AdjBillEntryImpConfig: base data,
 * standard-table match results, standard-table objects, grade and rank ids, and frequency data are
 * written during validation and read during conversion, so validateBizData must run before
 * convertData on the same config.
 */
package kd.swc.hcdm.formplugin.adjapprbill.entryimport;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.rpc.holders.StringHolder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.id.ID;
import kd.bos.impt.ExcelReader;
import kd.bos.impt.SheetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdTabNotFoundType;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.AdjBillEntryImpHelper;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprCreateGridHelper;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprGridHelper;
import kd.swc.hcdm.business.adjapprbill.adjfieldcfg.AdjDetailFieldMappingHelper;
import kd.swc.hcdm.business.adjapprbill.entity.AdjApprPerQueryParam;
import kd.swc.hcdm.business.adjapprbill.enums.CalcType;
import kd.swc.hcdm.business.converter.DecimalConverter;
import kd.swc.hcdm.business.imports.perm.AdjFilePermissionHandler;
import kd.swc.hcdm.business.imports.perm.IPermissionHandler;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hcdm.business.salaryadjfile.AdjFileCertCommonHelper;
import kd.swc.hcdm.business.salarystandard.ContrastConfigHelper;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hcdm.common.enums.AdjFileStatusEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.imports.ProgressHandler;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class AdjBillEntryBizHelper {
    private static Log logger = LogFactory.getLog(AdjBillEntryBizHelper.class);
    // 定调薪引入必填项
    private static String fixSalMustCol = "dy_number,dy_standarditem,dy_amount";
    // 调薪引入必填项
    private static String adjSalMustCol = "dy_number,dy_standarditem,dy_calctype";
    // 需要单独验证的项
    private static String gradeAndRank = "dy_grade,dy_rank";
    // excel单元格值需要和名称比较的字段
    private static String baseDataNameProp = "dy_standarditem,dy_frequency,dy_grade,dy_rank,dy_currency";
    /**
     * Created once at class load and shared by every call; it produces the empty person objects
     * and entry rows for files that have no person on the bill yet.
     */
    private static SWCDataServiceHelper adjPersonService = new SWCDataServiceHelper("hcdm_adjapprperson");
    /**
     * Metadata of the person entity, also loaded once at class load. assembleFourPersonInfo uses
     * it to decide how each field in personProperty is set, and getAdjPersonEntity returns it.
     */
    private static MainEntityType adjPersonEntity = MetadataServiceHelper.getDataEntityType("hcdm_adjapprperson");
    // 人员字段和比较配置项的映射
    private static Map<String, Long> comparaConCfg = AdjDetailFieldMappingHelper.getAdjDetailFieldToContrastCfg();
    // 四项信息
    private static String personProperty =
        "job,position,stdposition,joblevel,jobgrade,laborreltype,laborrelstatus,jobscm,jobseq,jobfamily,jobclass,"
            + "projectteam,postype,departmenttype,admindivision,workplace,industrytype,operationequal,eocpquallevel,"
            + "protitle,protitlelevel,protitletype,pocpquallevel,ocpqual,schooltype,diploma,religion,nationality";

    /**
     * Streams the attachment named by the url parameter through ExcelReader, which calls handleRow
     * for each parsed row. fixRemarkHeight and fixHeadHeight split the sheet into three parts.
     * Rows before the first are dropped. Rows from the first up to the second are header rows,
     * appended to dataHead in order. Later non-empty rows go onto dataQueues for a consumer.
     * resolveBegin and resolveEnd mark the start and the finish of reading. On any failure the
     * error is logged and rethrown as a KDBizException, so resolveEnd is then not set.
     */
    public static void asyncResolveExcel(AdjBillEntryImpConfig conf) {
        String url = String.valueOf(conf.getParam().get("url"));
        // 说明行结束位置
        int fixRemarkHeight = (int)conf.getParam().get("fixRemarkHeight");
        // 表头行结束位置
        int fixHeadHeight = (int)conf.getParam().get("fixHeadHeight");
        FileService service = FileServiceFactory.getAttachmentFileService();
        try (InputStream in = service.getInputStream(url)) {
            conf.setResolveBegin(true);
            ExcelReader reader = new ExcelReader();
            reader.read(in, new SheetHandler() {
                @Override
                public void handleRow(ParsedRow row) {
                    int rowNum = row.getRowNum();
                    if (rowNum < fixRemarkHeight) {
                        return;
                    }
                    // With fixRemarkHeight 2 and fixHeadHeight 5, rows 0 and 1 are dropped above,
                    // rows 2, 3 and 4 become dataHead entries 0, 1 and 2, and row 5 onward is
                    // data. validateBizData reads entry 0 as column-to-field-key and entry 2 as
                    // column-to-display-name, so the header block must keep that order.
                    if (fixRemarkHeight <= rowNum && rowNum < fixHeadHeight) {
                        conf.getDataHead().add(row.getData());
                    } else if (!row.isEmpty()) {
                        // The sheet row number is stored under column key 2199 inside the row map
                        // itself, because the queue carries only maps. getOriExelRowNumber reads
                        // it back, so every error can be reported against the original Excel row
                        // even after rows are grouped or checked out of order. A real sheet cell
                        // at that index would be overwritten.
                        Map<Integer, String> rowData = row.getData();
                        // 增加导入的XLS文件行号 2199列
                        rowData.put(2199, String.valueOf(row.getRowNum()));
                        // 跳过空行
                        conf.getDataQueues().add(rowData);
                    }
                    // Back-pressure: while the queue holds 9000 or more rows, each further row
                    // sleeps one second after being queued, which gives the consumer time to drain
                    // it. The queue can still grow past 9000. An interrupt is only logged, and
                    // reading continues.
                    if (conf.getDataQueues().size() >= 9000) {
                        try {
                            // 队列留出空位，等待
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            logger.error(e);
                        }
                    }
                }
            });
            // Reached only when the whole sheet was read without an exception.
            conf.setResolveEnd(true);
        } catch (Exception ex) {
            logger.error("AdjBillEntryImpTask.resolveExcel error:", ex);
            throw new KDBizException(ex, new ErrorCode("", ResManager.loadKDString("读取excel数据错误,详细请看日志！",
                "AdjBillEntryImpTask_4", "swc-hcdm-formplugin", new Object[0])));
        }
    }

    /**
     * 验证引入的数据
     *
     * @param salaryadjrsnType
     * @param conf
     * @param dataRows
     * @param colKeyIndexMap
     * @param propertyCollection
     */
    public static void validateBizData(String salaryadjrsnType, AdjBillEntryImpConfig conf,
        List<Map<Integer, String>> dataRows, Map<String, Integer> colKeyIndexMap,
        DataEntityPropertyCollection propertyCollection) {
        // Runs the checks in a fixed order, and the order matters. Later steps look rows up with
        // get(0) on the file and item maps without null checks, so they depend on earlier steps
        // having logged every row whose file or item could not be resolved. importAdjfileValidate
        // also writes a file number back into rows that left it blank. itemValidate stores
        // structure-specific items under combined keys. The steps that follow, and the conversion,
        // read both of these.
        ProgressHandler handler = conf.getHandler();
        long beginTime = System.currentTimeMillis();
        long startTime = System.currentTimeMillis();
        // Header row 0 maps each column index to a field key, and header row 2 maps it to the
        // display name used in messages; header row 1 is not read here.
        Map<Integer, String> colIdToFileMap = conf.getDataHead().get(0);
        Map<Integer, String> colIdToNameMap = conf.getDataHead().get(2);
        Map<String, Object> params = conf.getParam();
        QFilter[] adjFilePermFilter = conf.getAdjFilePermissionFilter();
        // orgId and orgName must be present in the params; the file query and the org check in
        // importAdjfileValidate use them.
        Long orgId = Long.valueOf(params.get("orgId").toString());
        String orgName = params.get("orgName").toString();
        // Only the file column gets a permission handler. So only file lookups in
        // loadBaseDataWithPermission are limited by the user's file permissions; all other base
        // data is matched by value alone.
        HashMap<String, IPermissionHandler> map=Maps.newHashMap();
        map.put(DecAdjApprCreateGridHelper.buildKey("adjfile"),new AdjFilePermissionHandler());
        Map<String, Map<String, List<DynamicObject>>> baseDataMap =
            loadBaseDataWithPermission(colIdToFileMap, dataRows, propertyCollection,map);
        // Stored on the config so convertData can reuse the same lookups. The file and item maps
        // inside it are still changed below: importAdjfileValidate adds backfilled file numbers,
        // and itemValidate adds items under file-plus-item keys.
        conf.setBaseDataMap(baseDataMap);
        logger.info(" loadBaseDataWithPermission use time:{}", (System.currentTimeMillis() - startTime));
        // 必填项验证
        startTime = System.currentTimeMillis();
        // Starts true only for fixed-salary imports. stdTableValidate resolves grade and rank only
        // while the flag is true, and for adjustment imports it sets the flag itself from the
        // calculation type.
        boolean isGradeRankValidate = false;
        // Fixed-salary rows must carry an amount and adjustment rows a calculation type. Any other
        // type skips the required-field check but still runs the remaining checks.
        if (AdjAttributionType.DECATTRTYPE.getCode().equals(salaryadjrsnType)) {
            mustInputFieldValidate(fixSalMustCol, colIdToFileMap, colKeyIndexMap, dataRows, baseDataMap, handler,
                propertyCollection, colIdToNameMap);
            isGradeRankValidate = true;
        } else if (AdjAttributionType.ADJATTRTYPE.getCode().equals(salaryadjrsnType)) {
            mustInputFieldValidate(adjSalMustCol, colIdToFileMap, colKeyIndexMap, dataRows, baseDataMap, handler,
                propertyCollection, colIdToNameMap);
        }
        logger.info(" mustInputFieldValidate use time:{}", (System.currentTimeMillis() - startTime));
        // 定调薪档案验证
        startTime = System.currentTimeMillis();
        importAdjfileValidate(salaryadjrsnType, colKeyIndexMap, dataRows, baseDataMap, handler, orgId, orgName,
            adjFilePermFilter);
        logger.info(" importAdjfileValidate use time:{}", (System.currentTimeMillis() - startTime));
        // 定调薪项目验证
        startTime = System.currentTimeMillis();
        // itemValidate adds to the item base-data map, under the file number and item number, the
        // item found in the file's salary structure. It also returns the row-index-to-structure-name
        // map that stdTableValidate uses in its messages.
        Map<Integer, String> indexToStructNameMap = itemValidate(colKeyIndexMap, dataRows, baseDataMap, handler);
        logger.info(" itemValidate use time:{}", (System.currentTimeMillis() - startTime));
        // 单据中已有的项目分录
        Set<Long> fileIds = getAdjFileId(colKeyIndexMap, dataRows, baseDataMap, handler);
        // Entry rows already saved on this bill, keyed by file id and then item id. When the sheet
        // leaves a date blank or has no date column, the date and standard-table checks fall back
        // to these rows' salbsed and salbsled. The billid parameter must be present as a numeric
        // string, because it is parsed as a long.
        Map<Long, Map<Long, DynamicObject>> itemEntryDataOfPage =
            queryItemEntryByFileId(fileIds, Long.parseLong((String)params.get("billid")));
        // 薪等，薪档验证
        startTime = System.currentTimeMillis();
        // Besides reporting errors, this sets the config's grade/rank map, match results and
        // standard-table objects that convertData reads later.
        stdTableValidate(salaryadjrsnType, isGradeRankValidate, colKeyIndexMap, dataRows, baseDataMap,
            indexToStructNameMap, conf, propertyCollection, itemEntryDataOfPage);
        logger.info(" stdTableValidate use time:{}", (System.currentTimeMillis() - startTime));
        // 国家/地区验证
        startTime = System.currentTimeMillis();
        // countryId must be non-null, since countryValidate calls equals on it for every row whose
        // file has a country.
        String countryId = (String)params.get("countryId");
        countryValidate(countryId, colKeyIndexMap, dataRows, baseDataMap, conf);
        logger.info(" countryValidate use time:{}", (System.currentTimeMillis() - startTime));
        // 生效日期验证
        startTime = System.currentTimeMillis();
        bsedDateValidate(salaryadjrsnType, colKeyIndexMap, dataRows, baseDataMap, handler, conf,
            itemEntryDataOfPage);
        logger.info(" bsedDateValidate use time:{}", (System.currentTimeMillis() - startTime));
        // 重复项验证
        startTime = System.currentTimeMillis();
        // Runs last, so only rows that passed every earlier check take part in duplicate
        // detection.
        repeatDataValidate(salaryadjrsnType, colKeyIndexMap, dataRows, handler);
        logger.info("repeatDataValidate use time:{}", (System.currentTimeMillis() - startTime));
        logger.info("AdjBillEntryBizHelper.validateBizData use total time:{}",
            (System.currentTimeMillis() - beginTime));
    }

    /**
     * Collects the distinct ids of the files named in the rows, using the first object found for
     * each file number; numbers that found nothing are left out. Rows that already have errors are
     * not skipped here, so the later item-entry query can also cover files of rows that failed.
     */
    private static Set<Long> getAdjFileId(Map<String, Integer> colKeyIndexMap, List<Map<Integer, String>> dataRows,
        Map<String, Map<String, List<DynamicObject>>> baseDataMap, ProgressHandler handler) {
        // 收集引入行中的档案id
        String adjFileKey = DecAdjApprCreateGridHelper.buildKey("adjfile");
        Map<String, List<DynamicObject>> adjFileDataMap = baseDataMap.get(adjFileKey);
        HashSet<Long> resultSet = Sets.newHashSetWithExpectedSize(dataRows.size());
        Integer fileIdx = colKeyIndexMap.get(adjFileKey);
        for (int index = 0; index < dataRows.size(); index++) {
            Map<Integer, String> row = dataRows.get(index);
            String adjFileNumber = row.get(fileIdx);
            List<DynamicObject> objectList = adjFileDataMap.get(adjFileNumber);
            if (CollectionUtils.isNotEmpty(objectList)) {
                resultSet.add(objectList.get(0).getLong("id"));
            }
        }
        return resultSet;
    }

    // 档案id - 项目id - 单据中的项目分录
    private static Map<Long, Map<Long, DynamicObject>> queryItemEntryByFileId(Set<Long> fileIds, Long adjBillId) {
        // Loads the persons on this bill whose file is among fileIds, with their item entries, and
        // indexes each entry by file id and then item id. Persons without a file (id 0) and
        // entries without an item are ignored. A file whose person has no entries still gets an
        // empty inner map.
        AdjApprPerQueryParam adjApprPerQueryParam = new AdjApprPerQueryParam();
        adjApprPerQueryParam.setAdjApprBillId(adjBillId);
        adjApprPerQueryParam.setAdjFileIds(fileIds);
        DynamicObject[] adjApprPersonData = DecAdjApprGridHelper.getAdjApprPersonData(
            "id,adjapprbill,adjfile,standarditem,salbsed,salbsled", adjApprPerQueryParam);
        Map<Long, Map<Long, DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(adjApprPersonData.length);
        for (DynamicObject adjApprPerson : adjApprPersonData) {
            long fileId = adjApprPerson.getLong("adjfile.id");
            if (fileId > 0L) {
                Map<Long, DynamicObject> valueMap =
                    resultMap.computeIfAbsent(fileId, (val) -> Maps.newHashMap());
                DynamicObjectCollection itemEntry = adjApprPerson.getDynamicObjectCollection("entryentity");
                for (DynamicObject itemRow : itemEntry) {
                    long itemId = itemRow.getLong("standarditem.id");
                    if (itemId > 0L) {
                        // 重复项目取后者
                        valueMap.put(itemId, itemRow);
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * Checks each row's start date (salbsed) and end date (salbsled) in two passes. The first pass
     * resolves both dates for rows still free of errors and builds one AdjFileMatchParam per row.
     * Each param is identified by a union id made of the file boid, the item id and both dates
     * formatted yyyy-MM-dd, and all params go to batchMatchEffectiveAdjfileVersion in one call.
     * The second pass, split by import type, reports a missing start date, an end before the
     * start, a file with no valid version for the period, and a start that is not after the latest
     * recorded date.
     */
    private static void bsedDateValidate(String salaryadjrsnType, Map<String, Integer> colKeyIndexMap,
        List<Map<Integer, String>> dataRow, Map<String, Map<String, List<DynamicObject>>> baseDataMap,
        ProgressHandler handler, AdjBillEntryImpConfig conf,
        Map<Long, Map<Long, DynamicObject>> itemEntryDataOfPage) {

        // 定调薪生效日期必须大于上一次定调薪生效日期：
        String decAfterNearestDate =
            ResManager.loadKDString("工号（{0}）：定调薪生效日期（{1}）必须大于上一次定调薪生效日期（{2}）。",
                "AdjApprovalDetailImportPlugin_47", "swc-hcdm-formplugin", new Object[0]);
        String dateFormatMsg = ResManager.loadKDString("工号{0}：生效日期格式填写有误,请填写正确的格式。",
            "AdjApprovalDetailImportPlugin_32", "swc-hcdm-formplugin", new Object[0]);
        // 调薪生效日期：
        String adjAfterNearestDate =
            ResManager.loadKDString("工号（{0}）：定调薪生效日期（{1}）必须大于上一次定调薪生效日期（{2}）。",
                "AdjApprovalDetailImportPlugin_47", "swc-hcdm-formplugin", new Object[0]);

        String keyAdjFile = DecAdjApprCreateGridHelper.buildKey("adjfile");
        String keyNumber = DecAdjApprCreateGridHelper.buildKey("number");
        Integer adjFileIndex = colKeyIndexMap.get(keyAdjFile);
        Integer empNumIndex = colKeyIndexMap.get(keyNumber);
        String keyItem = DecAdjApprCreateGridHelper.buildKey("standarditem");
        String keySalbsed = DecAdjApprCreateGridHelper.buildKey("salbsed");
        String keySalbsled = DecAdjApprCreateGridHelper.buildKey("salbsled");
        Integer itemIndex = colKeyIndexMap.get(keyItem);
        Integer salBsedIndex = colKeyIndexMap.get(keySalbsed);
        Integer salBsledIndex = colKeyIndexMap.get(keySalbsled);
        Map<String, List<DynamicObject>> itemDataMap = baseDataMap.get(keyItem);
        Map<String, List<DynamicObject>> adjFileDataMap = baseDataMap.get(keyAdjFile);
        Map<Long, Set<Long>> fileBoidToItemIdMap = new HashMap<>(16);
        List<AdjFileMatchParam> params = new ArrayList<>(10);
        // The bill's effective date, when given as yyyy-MM-dd, is the fallback start date for rows
        // that supply none. If it is blank or cannot be parsed it stays null. A row with no start
        // date from the sheet or from the bill entry then gets the date-format error in the second
        // pass.
        String effectiveDateStr = (String)conf.getParam().get("effectivedate");
        Date maxBsled = SWCDateTimeUtils.getMaxBsled();
        Date billEffectiveDate = null;
        if (StringUtils.isNotBlank(effectiveDateStr)) {
            try {
                billEffectiveDate = SWCDateTimeUtils.parseDate(effectiveDateStr, "yyyy-MM-dd");
            } catch (ParseException e) {
                logger.error("parseDate error", e);
            }
        }
        for (int i = 0; i < dataRow.size(); i++) {
            Map<Integer, String> row = dataRow.get(i);
            // Rows already logged by earlier checks are left out of both passes.
            if (handler.getLogCache().containsKey(getOriExelRowNumber(row))) {
                continue;
            }
            String fileNum = row.get(adjFileIndex);
            String itemNum = row.get(itemIndex);
            // The file and item are read directly with get(0). Earlier checks have logged every
            // row whose file number or file-plus-item key is absent, so only resolvable rows get
            // here.
            DynamicObject fileObj = adjFileDataMap.get(fileNum).get(0);
            DynamicObject itemObj = itemDataMap.get(DecAdjApprCreateGridHelper.combineStrings(fileNum, itemNum)).get(0);
            DynamicObject entryRowObject = getEntryRowObject(fileObj, itemObj, itemEntryDataOfPage);
            Date entBsed = getDateFromExcelOrPage(row, salBsedIndex, entryRowObject, "salbsed", billEffectiveDate);
            Date entBsled = getDateFromExcelOrPage(row, salBsledIndex, entryRowObject, "salbsled", maxBsled);
            // Rows without a start date are kept out of the batch match. The second pass still
            // visits them, and there the missing date becomes an error.
            if (entBsed == null || entBsled == null || fileObj == null || itemObj == null) {
                continue;
            }
            // Item ids are grouped by file boid for the adjustment-type query of latest dates per
            // item; the fixed-salary query uses only the key set.
            Set<Long> itemSet = fileBoidToItemIdMap.computeIfAbsent(fileObj.getLong("boid"),
                (val) -> new HashSet<>(16));
            itemSet.add(itemObj.getLong("id"));
            AdjFileMatchParam matchParam = new AdjFileMatchParam();
            matchParam.setAdjFileBoId(fileObj.getLong("boid"));
            matchParam.setBsed(entBsed);
            matchParam.setBsled(entBsled);
            // The second pass rebuilds this four-part key to find the row's match result, so both
            // places must format the dates identically.
            matchParam.setUnionId(DecAdjApprCreateGridHelper.combineStrings(fileObj.getString("boid"),
                itemObj.getString("id"), SWCDateTimeUtils.format(entBsed, "yyyy-MM-dd"),
                SWCDateTimeUtils.format(entBsled, "yyyy-MM-dd")));
            matchParam.setBeforeAdjFileMinBsed(false);
            params.add(matchParam);
        }
        // No resolvable rows means nothing to compare, so neither the version match nor the date
        // queries run.
        if (MapUtils.isEmpty(fileBoidToItemIdMap)) {
            return;
        }
        AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);
        Map<String, AdjfileMatchResult> adjfileMatchResultMap =
            adjFileApplicationService.batchMatchEffectiveAdjfileVersion(params);
        // For fixed-salary imports the comparison date is per file: the latest recorded start date
        // for each file boid, whatever the item.
        if (AdjAttributionType.DECATTRTYPE.getCode().equals(salaryadjrsnType)) {
            // 各档案最近一次记录的生效日期
            Map<Long, Date> maxDisableDate =
                adjFileApplicationService.getMaxBsedOfRecordForDecType(fileBoidToItemIdMap.keySet());
            logger.info("maxDisableDate is{}", JSON.toJSONString(maxDisableDate));
            for (int i = 0; i < dataRow.size(); i++) {
                Map<Integer, String> row = dataRow.get(i);
                Integer rowNumIndex = getOriExelRowNumber(row);
                if (handler.getLogCache().containsKey(rowNumIndex)) {
                    continue;
                }
                DynamicObject fileObj = adjFileDataMap.get(row.get(adjFileIndex)).get(0);
                DynamicObject itemObj = itemDataMap
                    .get(DecAdjApprCreateGridHelper.combineStrings(row.get(adjFileIndex), row.get(itemIndex))).get(0);
                DynamicObject entryRowObject = getEntryRowObject(fileObj, itemObj, itemEntryDataOfPage);
                Date entBsed = getDateFromExcelOrPage(row, salBsedIndex, entryRowObject, "salbsed", billEffectiveDate);
                Date entBsled = getDateFromExcelOrPage(row, salBsledIndex, entryRowObject, "salbsled", maxBsled);
                String empNum = row.get(empNumIndex);
                // The end date falls back to the bill entry's salbsled or the maximum end date, so
                // it is always available for the comparison with the start date below.
                if (entBsed == null) {
                    handler.putRowError(rowNumIndex, MessageFormat.format(dateFormatMsg, empNum));
                } else {
                    // 生效日期不能大于失效日期
                    if (entBsled.compareTo(entBsed) < 0) {
                        String formatEntBsed = SWCDateTimeUtils.format(entBsed, "yyyy-MM-dd");
                        String formatEntBsled = SWCDateTimeUtils.format(entBsled, "yyyy-MM-dd");
                        handler.putRowError(rowNumIndex, String.format(Locale.ROOT,
                            ResManager.loadKDString("工号（%1$s）：定调薪生效日期（%2$s）不能大于失效日期（%3$s）。",
                                "DecAdjApprBaseValidator_15", "swc-hcdm-opplugin"),
                            empNum, formatEntBsed, formatEntBsled));
                    }
                    // Reached even when the end-date error was just logged, so the same row can
                    // also collect a version or latest-date error.
                    if (fileObj == null || itemObj == null) {
                        continue;
                    }
                    // A result with no version means no valid file version covers the row's
                    // period, and the service's own reason is shown. Rows missing from the result
                    // map pass this check.
                    if (!adjfileMatchResultMap.isEmpty()) {
                        String unionId = DecAdjApprCreateGridHelper.combineStrings(fileObj.getString("boid"),
                            itemObj.getString("id"), SWCDateTimeUtils.format(entBsed, "yyyy-MM-dd"),
                            SWCDateTimeUtils.format(entBsled, "yyyy-MM-dd"));
                        AdjfileMatchResult adjfileMatchResult = adjfileMatchResultMap.get(unionId);
                        if (null != adjfileMatchResult && null == adjfileMatchResult.getAdjfileVersion()) {
                            handler.putRowError(rowNumIndex,
                                adjfileMatchResult.getAdjfileNotFoundErrorEnum().getLocaleName().loadKDString());
                            continue;
                        }
                    }
                    // Files with no earlier record have no date to beat, so they pass.
                    if (maxDisableDate.isEmpty()) {
                        continue;
                    }
                    // 档案无记录日期时不需要比较
                    if (null == maxDisableDate.get(fileObj.getLong("boid"))) {
                        continue;
                    }
                    // after() is strict, so a start date on the same day as the latest record is
                    // rejected as well as an earlier one.
                    Date disableDate = maxDisableDate.get(fileObj.getLong("boid"));
                    logger.info("empNumber is:{},excelEffectDate is:{}, adjfile disableDate is:{}", empNum,
                        SWCDateTimeUtils.format(entBsed, "yyyy-MM-dd"),
                        SWCDateTimeUtils.format(disableDate, "yyyy-MM-dd"));
                    // 生效日期须晚于最近一次生效日期
                    if (!entBsed.after(disableDate)) {
                        handler.putRowError(rowNumIndex, MessageFormat.format(decAfterNearestDate, empNum,
                            SWCDateTimeUtils.format(entBsed, "yyyy-MM-dd"),
                            SWCDateTimeUtils.format(disableDate, "yyyy-MM-dd")));
                    }
                }
            }
        } else if (AdjAttributionType.ADJATTRTYPE.getCode().equals(salaryadjrsnType)) {
            // 各档案各项目最近一次记录的生效日期
            Map<Long, Map<Long, Date>> maxBsedOfFileForAdjBill =
                adjFileApplicationService.getMaxBsedOfRecordForAdjType(fileBoidToItemIdMap);
            // For adjustment imports the comparison date is per file and per item. A new start
            // date for one item is therefore not blocked by a later record of another item in the
            // same file.
            logger.info("maxBsedOfFileForAdjBill is{}", JSON.toJSONString(maxBsedOfFileForAdjBill));
            for (int i = 0; i < dataRow.size(); i++) {
                Map<Integer, String> row = dataRow.get(i);
                Integer rowNumIndex = getOriExelRowNumber(row);
                if (handler.getLogCache().containsKey(rowNumIndex)) {
                    continue;
                }
                DynamicObject fileObj = adjFileDataMap.get(row.get(adjFileIndex)).get(0);
                DynamicObject itemObj = itemDataMap
                    .get(DecAdjApprCreateGridHelper.combineStrings(row.get(adjFileIndex), row.get(itemIndex))).get(0);
                DynamicObject entryRowObject = getEntryRowObject(fileObj, itemObj, itemEntryDataOfPage);
                Date excelEffectDate =
                    getDateFromExcelOrPage(row, salBsedIndex, entryRowObject, "salbsed", billEffectiveDate);
                Date entBsled = getDateFromExcelOrPage(row, salBsledIndex, entryRowObject, "salbsled", maxBsled);
                String empNum = row.get(empNumIndex);
                if (excelEffectDate == null) {
                    handler.putRowError(rowNumIndex, MessageFormat.format(dateFormatMsg, empNum));
                } else {
                    Long itemId = itemObj.getLong("id");
                    // Unlike the fixed-salary branch, an end date before the start date stops all
                    // further checks for the row.
                    if (entBsled.compareTo(excelEffectDate) < 0) {
                        String formatEntBsed = SWCDateTimeUtils.format(excelEffectDate, "yyyy-MM-dd");
                        String formatEntBsled = SWCDateTimeUtils.format(entBsled, "yyyy-MM-dd");
                        handler.putRowError(rowNumIndex, String.format(Locale.ROOT,
                            ResManager.loadKDString("工号（%1$s）：定调薪生效日期（%2$s）不能大于失效日期（%3$s）。",
                                "DecAdjApprBaseValidator_15", "swc-hcdm-opplugin"),
                            empNum, formatEntBsed, formatEntBsled));
                        continue;
                    }
                    if (!adjfileMatchResultMap.isEmpty()) {
                        String unionId = DecAdjApprCreateGridHelper.combineStrings(fileObj.getString("boid"),
                            itemObj.getString("id"), SWCDateTimeUtils.format(excelEffectDate, "yyyy-MM-dd"),
                            SWCDateTimeUtils.format(entBsled, "yyyy-MM-dd"));
                        AdjfileMatchResult adjfileMatchResult = adjfileMatchResultMap.get(unionId);
                        if (null != adjfileMatchResult && null == adjfileMatchResult.getAdjfileVersion()) {
                            handler.putRowError(rowNumIndex,
                                adjfileMatchResult.getAdjfileNotFoundErrorEnum().getLocaleName().loadKDString());
                            continue;
                        }
                    }
                    if (MapUtils.isEmpty(maxBsedOfFileForAdjBill)) {
                        continue;
                    }
                    // A file, or an item within it, that has no recorded date passes.
                    Map<Long, Date> itemToDateMap = maxBsedOfFileForAdjBill.get(fileObj.getLong("boid"));
                    if (MapUtils.isEmpty(itemToDateMap) || ObjectUtils.isEmpty(itemToDateMap.get(itemId))) {
                        continue;
                    }
                    Date disableDate = itemToDateMap.get(itemId);
                    if (!excelEffectDate.after(disableDate)) {
                        handler.putRowError(rowNumIndex, MessageFormat.format(adjAfterNearestDate, empNum,
                            SWCDateTimeUtils.format(excelEffectDate, "yyyy-MM-dd"),
                            SWCDateTimeUtils.format(disableDate, "yyyy-MM-dd")));
                    }
                }
            }
        }
    }

    /**
     * Returns the entry row already on the bill for this file id and item id, as indexed by
     * queryItemEntryByFileId. Returns null when either object is null or the bill holds no such
     * entry.
     */
    private static DynamicObject getEntryRowObject(DynamicObject fileObj, DynamicObject itemObj,
        Map<Long, Map<Long, DynamicObject>> itemEntryDataOfPage) {
        if (fileObj == null || itemObj == null) {
            return null;
        }
        long fileId = fileObj.getLong("id");
        long itemId = itemObj.getLong("id");
        Map<Long, DynamicObject> itemEntryData = itemEntryDataOfPage.get(fileId);
        if (itemEntryData != null) {
            DynamicObject itemEntryObj = itemEntryData.get(itemId);
            if (itemEntryObj != null) {
                return itemEntryObj;
            }
        }
        return null;
    }

    // 空时采用当前编辑页面的，假如都为空，采用默认时
    private static Date getDateFromExcelOrPage(Map<Integer, String> row, Integer entDateIndex,
        DynamicObject entryRowObject, String entDatePropName, Date defaultDate) {
        // Precedence: a non-blank sheet cell wins; a blank cell or a missing column falls back to
        // the entry row already on the bill, and then to defaultDate. A cell that does not parse
        // as yyyy-MM-dd yields defaultDate, not null, so a malformed start date is treated as the
        // bill's effective date when one is set. Null is returned only when every source is empty
        // and defaultDate is null.
        if (entDateIndex == null) {
            // excel不包含这一项
            if (entryRowObject != null && entryRowObject.getDate(entDatePropName) != null) {
                return entryRowObject.getDate(entDatePropName);
            }
        } else {
            String dateExcel = row.get(entDateIndex);
            if (StringUtils.isNotBlank(dateExcel)) {
                try {
                    return SWCDateTimeUtils.parseDate(dateExcel, "yyyy-MM-dd");
                } catch (ParseException e) {
                    return defaultDate;
                }
            } else {
                if (entryRowObject != null && entryRowObject.getDate(entDatePropName) != null) {
                    return entryRowObject.getDate(entDatePropName);
                }
            }
        }
        return defaultDate;
    }

    /**
     * 定调薪项目验证
     *
     * @param colKeyIndexMap
     * @param dataRow
     * @param baseDataMap
     * @param handler
     */
    private static Map<Integer, String> itemValidate(Map<String, Integer> colKeyIndexMap, List<Map<Integer, String>> dataRow,
        Map<String, Map<String, List<DynamicObject>>> baseDataMap, ProgressHandler handler) {
        // Resolves each row's item against the salary structure of the row's file. For each cell
        // text, the item map from loadBaseDataWithPermission holds every item record with that
        // display value, and the row keeps the first of those whose id appears in the structure.
        // That record is stored back into the same item map under the file-number-plus-item key as
        // a one-element list, which later steps and the conversion read. The structure name is
        // also kept per row index for messages.
        Map<Integer, String> indexToStructNameMap = Maps.newHashMapWithExpectedSize(dataRow.size());
        Map<String, List<DynamicObject>> adjFileDataMap =
            baseDataMap.get(DecAdjApprCreateGridHelper.buildKey("adjfile"));
        Map<String, List<DynamicObject>> itemDataMap =
            baseDataMap.get(DecAdjApprCreateGridHelper.buildKey("standarditem"));
        String itemNotBelongToStructMsg =
            ResManager.loadKDString("工号{0}：定调薪项目不属于该人员档案({1})【{2}薪酬结构】中的定调薪项目，请调整。",
                "AdjApprovalDetailImportPlugin_33", "swc-hcdm-formplugin", new Object[0]);
        // structId - 行索引 - 项目
        HashMap<Long, Map<Integer, List<DynamicObject>>> structToItemMap =
            Maps.newHashMapWithExpectedSize(dataRow.size());
        // structId 合集
        Set<Long> structIds = new HashSet<>(dataRow.size());
        Integer adjFileIndex = colKeyIndexMap.get(DecAdjApprCreateGridHelper.buildKey("adjfile"));
        Integer standardItemIndex = colKeyIndexMap.get(DecAdjApprCreateGridHelper.buildKey("standarditem"));
        Integer empNumberIndex = colKeyIndexMap.get(DecAdjApprCreateGridHelper.buildKey("number"));
        for (int i = 0; i < dataRow.size(); i++) {
            Map<Integer, String> row = dataRow.get(i);
            Integer rowNumber = getOriExelRowNumber(row);
            if (handler.getLogCache().containsKey(rowNumber)) {
                continue;
            }
            String adjFileNumber = row.get(adjFileIndex);
            String standardItem = row.get(standardItemIndex);
            // get(0) depends on importAdjfileValidate having logged rows with an unknown file and
            // having filled in the number for rows that left it blank.
            DynamicObject fileObj = adjFileDataMap.get(adjFileNumber).get(0);
            Long salaystructureId = fileObj.getLong("salaystructure.id");
            structIds.add(salaystructureId);
            Map<Integer, List<DynamicObject>> subMap = structToItemMap.computeIfAbsent(salaystructureId,
                (key) -> Maps.newHashMapWithExpectedSize(8));
            // Keyed by the row's list index, not its Excel row number. The item is required for
            // both import types, and mustInputFieldValidate logs an item text that found no
            // record, so for rows reaching here the list is not empty.
            subMap.put(i, itemDataMap.get(standardItem));
        }
        // structId 薪酬结构
        if (CollectionUtils.isNotEmpty(structIds)) {
            // 取 structId工资项集合
            DynamicObject[] structObjs = AdjBillEntryImpHelper.getSalayStructure(structIds);
            // structId - 结构中的项目id集合
            Map<Long, Set<Long>> structIdToItemIdMap = Arrays.stream(structObjs)
                .collect(Collectors.toMap(key -> key.getLong("id"),
                    (dy) -> dy.getDynamicObjectCollection("entryentity").stream()
                        .map(obj -> obj.getLong("standarditem.id")).collect(Collectors.toSet())));
            // id - name
            Map<Long, String> strIdToNameMap = Arrays.stream(structObjs)
                .collect(Collectors.toMap(key -> key.getLong("id"), (dy) -> dy.getString("name")));
            // structId to excelRows
            for (Map.Entry<Long, Map<Integer, List<DynamicObject>>> entry : structToItemMap.entrySet()) {
                Long structId = entry.getKey();
                Map<Integer, List<DynamicObject>> subStMap = entry.getValue();
                Set<Long> itemSet = structIdToItemIdMap.get(structId);
                // For example, with item text A matching records 11 and 12 and a structure that
                // lists item 12, the row resolves to record 12. If the structure lists neither,
                // the row is reported as not belonging to the structure.
                subStMap.forEach((key, val) -> {
                    DynamicObject matchItem = val.stream().filter(obj -> itemSet.contains(obj.getLong("id")))
                        .findFirst().orElse(null);
                    Map<Integer, String> row = dataRow.get(key);
                    // Writing under the combined key lets two rows with the same item text but
                    // different files resolve to different records without overwriting each other.
                    if (matchItem != null) {
                        // 按档案编号+项目编号记录结构中的实体(命中重复定调薪项目的情况)
                        itemDataMap.put(DecAdjApprCreateGridHelper.combineStrings(row.get(adjFileIndex),
                            row.get(standardItemIndex)), Collections.singletonList(matchItem));
                        // 用于校验薪等，薪档
                        indexToStructNameMap.put(key, strIdToNameMap.get(structId));
                    } else {
                        // 不属于薪酬结构报错.
                        String structName = strIdToNameMap.get(structId);
                        String empNumber = row.get(empNumberIndex);
                        String adjfileNumber = row.get(adjFileIndex);
                        handler.putRowError(getOriExelRowNumber(row),
                            MessageFormat.format(itemNotBelongToStructMsg, empNumber, adjfileNumber, structName));
                    }
                });
            }
        }
        return indexToStructNameMap;
    }

    /**
     * parse data
     *
     * @param conf
     * @param dataRows
     * @param propertyCollection
     */

    public static List<DynamicObject> convertData(AdjBillEntryImpConfig conf, List<Map<Integer, String>> dataRows,
        DataEntityPropertyCollection propertyCollection) {
        // Builds the person objects to save from rows still free of errors. colKeyIndexMap is
        // header row 0 inverted into field key to column index; if two columns share a key, the
        // later column wins. Returns null when there are no rows, when the params hold no bill id,
        // or when every row already has an error.
        List<DynamicObject> newAdjPersonList = null;
        if (CollectionUtils.isEmpty(dataRows)) {
            return null;
        }
        // col - propkey
        Map<Integer, String> colIdMap = conf.getDataHead().get(0);
        Map<String, Integer> colKeyIndexMap = new LinkedHashMap<>();
        colIdMap.forEach((key, value) -> {
            colKeyIndexMap.put(value, key);
        });
        Object billid = conf.getParam().get("billid");
        long beginTime = System.currentTimeMillis();
        // 以档案编号分类
        Map<String, List<Map<Integer, String>>> personGroups =
            groupByAdjFileNumber(dataRows, colKeyIndexMap, conf.getHandler());
        if (ObjectUtils.isNotEmpty(billid) && MapUtils.isNotEmpty(personGroups)) {
            // 单据的id
            Long billId = Long.parseLong((String)billid);
            logger.info("convertData adjapprbill id is:{}", billId);
            // 从数据库中获取此单据的人员，合并。 档案编号 to 人员
            Map<String, List<DynamicObject>> adjPersonDB = new HashMap<>(16);
            // Persons already on the bill are matched by file number, so an imported row updates
            // that person rather than adding a second one. If several persons share a number, only
            // the first is used.
            DynamicObject[] adjPersons = AdjBillEntryImpHelper.queryAdjPersonByBillId(billId);
            if (ArrayUtils.isNotEmpty(adjPersons)) {
                adjPersonDB = Arrays.stream(adjPersons)
                    .collect(Collectors.groupingBy((obj) -> obj.getString("adjfile.number")));
            }
            // gene person and entryobj
            newAdjPersonList = geneAdjPersonAndEntryObj(billId, conf, personGroups, adjPersonDB, propertyCollection);
        }
        logger.info("AdjBillEntryBizHelper.convertData geneAdjPersonAndEntryObj use time:{}",
            (System.currentTimeMillis() - beginTime));
        return newAdjPersonList;
    }

    /**
     * Prefetches in bulk everything needed for new persons: contrast property values, contract and
     * permanent work places, entry and regular dates, and coefficient records for the matched
     * coefficient versions. It then walks the file-number groups. For each file it reuses the
     * bill's existing person or creates one, and then adds or updates item entries from the
     * group's rows.
     */
    private static List<DynamicObject> geneAdjPersonAndEntryObj(Long billId, AdjBillEntryImpConfig conf,
        Map<String, List<Map<Integer, String>>> personGroups, Map<String, List<DynamicObject>> adjPersonDB,
        DataEntityPropertyCollection propertyCollection) {

        Map<String, Map<String, List<DynamicObject>>> baseDataMap = conf.getBaseDataMap();
        // col - propkey
        Map<Integer, String> colIdMap = conf.getDataHead().get(0);
        Map<String, Integer> colKeyIndexMap = new LinkedHashMap<>();
        colIdMap.forEach((key, value) -> {
            colKeyIndexMap.put(value, key);
        });
        String keyAdjFile = DecAdjApprCreateGridHelper.buildKey("adjfile");
        Map<String, List<DynamicObject>> baseAdjFileMap = baseDataMap.get(keyAdjFile);
        // Every file loaded from the sheet is included, even files of rows that failed, so the
        // prefetch can cover more files than are converted.
        List<DynamicObject> allFileList = new ArrayList<>(baseAdjFileMap.size());
        baseAdjFileMap.values().stream().forEach((obj) -> allFileList.addAll(obj));
        // 获取档案人员信息
        long startTime = System.currentTimeMillis();
        Map<Long, Map<Long, Object>> contrastPropValueMap =
            getContrastPropValueMap(allFileList.stream().map((obj) -> obj.getLong("id")).collect(Collectors.toList()));
        logger.info("contrastPropValueMap:{}", JSON.toJSONString(contrastPropValueMap));
        logger.info("getContrastPropValueMap use time:{}", (System.currentTimeMillis() - startTime));
        Set<Long> employeeIds = new HashSet<>(baseAdjFileMap.size());
        Set<Long> personSetIds = new HashSet<>(baseAdjFileMap.size());
        allFileList.forEach((obj) -> {
            employeeIds.add(obj.getLong("employee.id"));
            personSetIds.add(obj.getLong("person.id"));
        });
        // 合同工作地点to职位信息工作地点
        startTime = System.currentTimeMillis();
        Map<Long, DynamicObject> contrWorkLocMap = DecAdjApprGridHelper.getContractWorkPlace(new ArrayList<>(employeeIds));
        Map<Long, DynamicObject> baseLocationcMap = DecAdjApprGridHelper.getPermanentWorkPlace(new ArrayList<>(employeeIds));
        // 入职日期
        startTime = System.currentTimeMillis();
        Map<Long, DynamicObject> entryDateMap = DecAdjApprGridHelper.getEntryDate(personSetIds);
        logger.info("entryDateMap size is:{}", entryDateMap.size());
        logger.info("DecAdjApprGridHelper.getEntryDate use time:{}", (System.currentTimeMillis() - startTime));
        // 实际转正日期
        startTime = System.currentTimeMillis();
        Map<Long, DynamicObject> realregulardateMap = DecAdjApprGridHelper.getRealRegularDate(personSetIds);
        logger.info("realregulardateMap size is:{}", realregulardateMap.size());
        logger.info("DecAdjApprGridHelper.getRealRegularDate use time:{}", (System.currentTimeMillis() - startTime));
        // 匹配到的各个ver
        startTime = System.currentTimeMillis();
        Map<String, Set<Long>> stdSourceVids = AdjBillEntryImpHelper.getStdSourceVids(conf.getStdTableMatchResult());
        logger.info("AdjBillEntryImpHelper.getStdSourceVids use time:{}", (System.currentTimeMillis() - startTime));
        // 上一环节已经查询好了 dyObj
        startTime = System.currentTimeMillis();
        Map<Long, DynamicObject> stdTableDynMap = conf.getStdTableDynMap();
        logger.info("AdjBillEntryImpHelper.getStdTableInfo use time:{}", (System.currentTimeMillis() - startTime));
        // coefficientVid -id
        startTime = System.currentTimeMillis();
        Map<Long, DynamicObject> coefficientMap =
            AdjBillEntryImpHelper.getCoefficientInfo(stdSourceVids.get("coefficientVid"));
        logger.info("AdjBillEntryImpHelper.getCoefficientInfo use time:{}", (System.currentTimeMillis() - startTime));
        List<DynamicObject> savePersonList = new ArrayList<>(personGroups.size());
        // 已使用的新人员id数
        int newAdjPersonIds = 0;
        startTime = System.currentTimeMillis();
        // One id is reserved per group up front. Only groups that create a new person take one,
        // through newAdjPersonIds, so the array cannot run short. For example, five groups of
        // which two match existing persons use ids 0, 1 and 2 and leave two unused.
        long[] personIds = ORM.create().genLongIds("hcdm_adjapprperson", personGroups.size());
        logger.info("ORM.create().genLongIds() use time is:{}", (System.currentTimeMillis() - startTime));
        long beginTime = System.currentTimeMillis();
        logger.info("geneAdjPersonAndEntryObj personGroups size is:{}", personGroups.size());
        for (Map.Entry<String, List<Map<Integer, String>>> personGroup : personGroups.entrySet()) {
            String key = personGroup.getKey();
            logger.info("geneAdjPersonAndEntryObj for key is:{}", JSON.toJSONString(key));
            List<Map<Integer, String>> dataRows = personGroup.getValue();
            // writeErrorLog is the fallback when the group's first file object is empty; all rows
            // of that group then get the file-not-found message.
            DynamicObject baseAdjFile = baseAdjFileMap.get(key).get(0);
            if (ObjectUtils.isEmpty(baseAdjFile)) {
                writeErrorLog(conf.getHandler(), dataRows);
                continue;
            }
            // 合并引入与数据库中的人员
            DynamicObject adjPersonObj = null;
            if (MapUtils.isNotEmpty(adjPersonDB)) {
                // 查找数据库中是否有存在
                List<DynamicObject> dbPersons = adjPersonDB.get(key);
                if (CollectionUtils.isNotEmpty(dbPersons)) {
                    adjPersonObj = dbPersons.get(0);
                }
            }
            if (adjPersonObj == null) {
                // 新建
                adjPersonObj = adjPersonService.generateEmptyDynamicObject();
                // The new person takes the next reserved id and is linked to the bill by its id.
                adjPersonObj.set("id", personIds[newAdjPersonIds++]);
                adjPersonObj.set("adjapprbill", billId);
                Map<Long, Object> conPropValMap = contrastPropValueMap.get(baseAdjFile.getLong("id"));
                startTime = System.currentTimeMillis();
                initAdjPerson(adjPersonObj, baseAdjFile, conPropValMap, contrWorkLocMap, baseLocationcMap,
                    entryDateMap, realregulardateMap);
                logger.info("initAdjPerson use time:{}", (System.currentTimeMillis() - startTime));
            }
            startTime = System.currentTimeMillis();
            // Runs for both new and reused persons. For a reused person, rows for items it already
            // has update those entries, and rows for other items are appended.
            assembleAdjPersonEntry(adjPersonObj, conf, dataRows, baseDataMap, colKeyIndexMap, stdTableDynMap,
                coefficientMap, propertyCollection);
            logger.info("assembleAdjPersonEntry use time:{}", (System.currentTimeMillis() - startTime));
            savePersonList.add(adjPersonObj);
        }
        logger.info("geneAdjPersonAndEntryObj for use time:{}", (System.currentTimeMillis() - beginTime));
        return savePersonList;
    }

    /**
     * Fills a new person from its file. Identity, organisation and structure fields are copied
     * from the file, and the file version comes from sourcevid. Work places are taken from the
     * prefetched maps keyed by employee id, and entry and regular dates from those keyed by person
     * id. Fields with no prefetched record are left unset.
     */
    private static void initAdjPerson(DynamicObject personObj, DynamicObject adjFile,
        Map<Long, Object> conPropValMap, Map<Long, DynamicObject> contrWorkLocMap,
        Map<Long, DynamicObject> baseLocationcMap, Map<Long, DynamicObject> entryDateMap,
        Map<Long, DynamicObject> realregulardateMap) {
        personObj.set("confirmstatus", "0");
        personObj.set("synstatus", "0");
        personObj.set("adjfile", adjFile);
        personObj.set("adjfilevid", adjFile.getLong("sourcevid"));
        personObj.set("employee", adjFile.get("employee"));
        personObj.set("number", adjFile.get("employee.empnumber"));
        personObj.set("person", adjFile.get("person"));
        personObj.set("name", adjFile.get("person.name"));
        personObj.set("depemp", adjFile.get("depemp"));
        personObj.set("empgroup", adjFile.get("empgroup"));
        personObj.set("depcytype", adjFile.get("depcytype"));
        personObj.set("company", adjFile.get("empposorgrel.company"));
        personObj.set("adminorg", adjFile.get("empposorgrel.adminorg"));
        personObj.set("assoadminorg", adjFile.get("assoadminorg"));
        personObj.set("salarystructure", adjFile.get("salaystructure"));
        personObj.set("stdscm", adjFile.get("stdscm.sourcevid"));
        Long personId = adjFile.getLong("person.id");
        Long employeeId = adjFile.getLong("employee.id");
        DynamicObject contWorkPlace = contrWorkLocMap.get(employeeId);
        if (ObjectUtils.isNotEmpty(contWorkPlace)) {
            // 存储最新的合同工作地点信息
            personObj.set("agreedlocation", contWorkPlace.get("agreedlocation"));
        }
        DynamicObject baseLocationc = baseLocationcMap.get(employeeId);
        if (ObjectUtils.isNotEmpty(baseLocationc)) {
            // 存储最新的职位信息工作地点
            personObj.set("baselocation", baseLocationc.get("location"));
        }
        if (MapUtils.isNotEmpty(entryDateMap) && ObjectUtils.isNotEmpty(entryDateMap.get(personId))) {
            DynamicObject dyObj = entryDateMap.get(personId);
            personObj.set("entrydate", dyObj.getDate("startdate") == null ? " " : dyObj.getDate("startdate"));
        }
        // 实际转正日期
        if (MapUtils.isNotEmpty(realregulardateMap) && ObjectUtils.isNotEmpty(realregulardateMap.get(personId))) {
            DynamicObject dyObj = realregulardateMap.get(personId);
            personObj.set("realregulardate",
                dyObj.getDate("realregulardate") == null ? " " : dyObj.getDate("realregulardate"));
        }
        // 四项信息
        assembleFourPersonInfo(personObj, conPropValMap);
    }

    /**
     * Copies the person attributes listed in personProperty from the file's contrast values. Each
     * field name maps to a contrast-config id through comparaConCfg, and conPropValMap holds the
     * value under that id. The person property's type decides the cast: a Long id for base data, a
     * Date for dates, and a list of ids for multi-select base data. Of the multi-select fields,
     * only schooltype is written, with one collection row per id holding the id in fbasedataid.
     * Null values leave the field unchanged.
     */
    private static void assembleFourPersonInfo(DynamicObject personObj, Map<Long, Object> conPropValMap) {
        String[] allPersonField = personProperty.split("[,]");
        for (String colName : allPersonField) {
            DynamicProperty property = adjPersonEntity.getProperty(colName);
            Long contrastCfgSetId = comparaConCfg.get(colName);
            if (property instanceof BasedataProp) {
                Long obj = (Long)conPropValMap.get(contrastCfgSetId);
                if (obj != null) {
                    personObj.set(colName, obj);
                }
            } else if (property instanceof DateProp) {
                Date obj = (Date)conPropValMap.get(contrastCfgSetId);
                if (obj != null) {
                    personObj.set(colName, obj);
                }
            } else if (property instanceof MulBasedataProp) {
                List<Long> mulBaseBataIdList = (List<Long>)conPropValMap.get(contrastCfgSetId);
                if (!CollectionUtils.isEmpty(mulBaseBataIdList)) {
                    if (colName.equals("schooltype")) {
                        DynamicObjectCollection multiBaseDataDyColl =
                            personObj.getDynamicObjectCollection("schooltype");
                        for (Long multiBaseData : mulBaseBataIdList) {
                            DynamicObject newMultiBaseData =
                                new DynamicObject(multiBaseDataDyColl.getDynamicObjectType());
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

    /**
     * Adds or updates one item entry per row of the group. Each row's item is the
     * structure-specific record that itemValidate stored under the file-plus-item key. Its
     * standard-table match comes from the result that stdTableValidate stored for the person's
     * file id and that item id. An entry already holding the same item is reused; otherwise a new
     * one is created. The config records each entry id against its Excel row number.
     */
    private static void assembleAdjPersonEntry(DynamicObject personObj, AdjBillEntryImpConfig conf,
        List<Map<Integer, String>> dataRows, Map<String, Map<String, List<DynamicObject>>> baseDataMap,
        Map<String, Integer> colKeyIndexMap, Map<Long, DynamicObject> stdTableDynMap,
        Map<Long, DynamicObject> coefficientMap, DataEntityPropertyCollection propertyCollection) {
        // 调薪原因类型
        String salaryadjrsnType = (String)conf.getParam().get("salaryadjrsnType");
        DynamicObjectCollection personEntryCollect = personObj.getDynamicObjectCollection("entryentity");
        Integer standardItemIndex = colKeyIndexMap.get(DecAdjApprCreateGridHelper.buildKey("standarditem"));
        Integer adjFileIndex = colKeyIndexMap.get(DecAdjApprCreateGridHelper.buildKey("adjfile"));
        Map<String, List<DynamicObject>> itemDataMap =
            baseDataMap.get(DecAdjApprCreateGridHelper.buildKey("standarditem"));
        // 定调薪项目的标准表匹配结果,一个item项对应一个。
        // <item-id,match value>
        Map<Long, SalaryStdMatchResultNew> matchMap =
            conf.getStdTableMatchResult().get(personObj.getLong("adjfile.id"));
        // 已使用的新分录id数
        int entryNewIds = 0;
        long startTime = System.currentTimeMillis();
        // One id is reserved per row, which is enough because each row adds at most one new entry;
        // rows that reuse an entry take none.
        long[] entryIds = ID.genLongIds(dataRows.size());
        logger.info(" ID.genLongIds(dataRows.size()) entry use time:{}", (System.currentTimeMillis() - startTime));
        long beginTime = System.currentTimeMillis();
        Date maxBsled = SWCDateTimeUtils.getMaxBsled();
        for (Map<Integer, String> row : dataRows) {
            String standardItem = row.get(standardItemIndex);
            // 能够在之前的 hashMap 中找到，此处都可以找到
            DynamicObject excelItem =
                itemDataMap.get(DecAdjApprCreateGridHelper.combineStrings(row.get(adjFileIndex), standardItem)).get(0);
            // 按定调薪项目查找已有分录，存在则更新，否则新增
            DynamicObject entryObj = getMatchItem(excelItem, personEntryCollect);
            if (entryObj == null) {
                // 新增
                entryObj = adjPersonService.generateEmptyEntryDynamicObject("entryentity");
                entryObj.set("standarditem", excelItem);
                entryObj.set("id", entryIds[entryNewIds++]);
                personEntryCollect.add(entryObj);
            }
            // 记录分录id与excel行号
            conf.getEntryPkValueToExcelRowIndex().put(entryObj.getLong("id"), getOriExelRowNumber(row));
            // The match result is read without a null check. The rows converted are those for
            // which stdTableValidate found a match, so a result is present for them.
            SalaryStdMatchResultNew ssmr = matchMap.get(excelItem.getLong("id"));
            Long stdTableVid = ssmr.getStdTableVid();
            Long coefficientVid = ssmr.getCoefficientVid();
            // The entry is first given the version id and then, when stdTableValidate loaded that
            // table, the full object, so the reference is set in both cases. A null or zero vid
            // leaves salarystd unchanged; the coefficient below follows the same pattern.
            if (stdTableVid != null && stdTableVid != 0L) {
                entryObj.set("salarystd", stdTableVid);
                if (MapUtils.isNotEmpty(stdTableDynMap) && ObjectUtils.isNotEmpty(stdTableDynMap.get(stdTableVid))) {
                    entryObj.set("salarystd", stdTableDynMap.get(stdTableVid));
                }
            }
            if (coefficientVid != null && coefficientVid != 0L) {
                entryObj.set("coefficient", coefficientVid);
                if (MapUtils.isNotEmpty(coefficientMap) && ObjectUtils.isNotEmpty(coefficientMap.get(coefficientVid))) {
                    entryObj.set("coefficient", coefficientMap.get(coefficientVid));
                }
            }
            // 匹配的等档关系写入 json字符串,前提是可匹配到等档本身
            Map<Long, List<Long>> rangeData = ssmr.getRangeData();
            // The grade-to-ranks map from the match is kept on the entry as JSON, for example
            // grade 101 allowing ranks 201 and 202.
            if (MapUtils.isNotEmpty(rangeData)) {
                String jsonRangeData = JSON.toJSONString(rangeData);
                entryObj.set("salargrel", jsonRangeData);
                logger.info("salargrel rangeResultData is:{}", jsonRangeData);
            }
            startTime = System.currentTimeMillis();
            setEntryData(entryObj, conf, row, colKeyIndexMap, baseDataMap, propertyCollection);
            // 如果未填写 ，则默认无限大
            if (entryObj.getDate("salbsled") == null) {
                entryObj.set("salbsled", maxBsled);
            }
            logger.info("setEntryData for use time:{}", (System.currentTimeMillis() - startTime));
            // 定薪模式时
            if (AdjAttributionType.DECATTRTYPE.getCode().equals(salaryadjrsnType)) {
                if (MapUtils.isNotEmpty(stdTableDynMap) && ObjectUtils.isNotEmpty(stdTableDynMap.get(stdTableVid))) {
                    entryObj.set("frequency", stdTableDynMap.get(stdTableVid).get("frequency"));
                }
                // 调薪模式下
            } else if (AdjAttributionType.ADJATTRTYPE.getCode().equals(salaryadjrsnType)) {
                if (ObjectUtils.isEmpty(entryObj.get("frequency"))) {
                    if (MapUtils.isNotEmpty(stdTableDynMap) && ObjectUtils.isNotEmpty(stdTableDynMap.get(stdTableVid))) {
                        entryObj.set("frequency", stdTableDynMap.get(stdTableVid).get("frequency"));
                    }
                }
            }
        }
        logger.info("assembleAdjPersonEntry for use time:{}", (System.currentTimeMillis() - beginTime));
        personObj.set("entryentity", personEntryCollect);
    }

    /**
     * Copies each sheet column onto the entry, converting the text by the property type of the
     * column's field key. Base data becomes the first looked-up object, decimals become text
     * rounded to the property's scale, dates are parsed with the property's format, and combo
     * display names become stored values. Grade and rank cells are replaced by the ids that
     * stdTableValidate stored for the Excel row, or by null when it stored none. A value is
     * written only when it is non-empty, except amount.
     */
    private static void setEntryData(DynamicObject entryObj, AdjBillEntryImpConfig conf, Map<Integer, String> row,
        Map<String, Integer> colKeyIndexMap, Map<String, Map<String, List<DynamicObject>>> baseDataMap,
        DataEntityPropertyCollection propertyCollection) {
        DataEntityPropertyCollection properties = entryObj.getDataEntityType().getProperties();
        // 薪等，薪档值
        Map<String, Object> gradeRankMap = conf.getGradeRankMap().get(getOriExelRowNumber(row));
        for (Map.Entry<String, Integer> entry : colKeyIndexMap.entrySet()) {
            String temKey = entry.getKey();
            Integer integer = entry.getValue();
            // Keys have the form prefix_field, and the part after the first underscore is the
            // entry property. Columns whose field is not on the entry are skipped, and so is the
            // item, which the caller has already set from the file's salary structure.
            String col = temKey.split("_")[1];
            if (ObjectUtils.isEmpty(integer) || !properties.containsKey(col) || "standarditem".equals(col)) {
                continue;
            }
            Object value = row.get(integer);
            logger.info("addOrUpdateEntryData value:{}", value);
            DynamicProperty property = (DynamicProperty)propertyCollection.get(temKey);
            if (property != null && ObjectUtils.isNotEmpty(value)) {
                /** 基础字段 value转换 */
                if (property instanceof BasedataProp || property instanceof MulBasedataProp) {
                    Map<String, List<DynamicObject>> dataMap = baseDataMap.get(temKey);
                    // value 不为空，取中间表中的数据
                    if (MapUtils.isNotEmpty(dataMap) && ObjectUtils.isNotEmpty(dataMap.get(value))) {
                        value = dataMap.get(value).get(0);
                    }
                }
                /** 数字类型 转换 */
                if (property instanceof DecimalProp) {
                    // The cell already passed DecimalConverter in mustInputFieldValidate. Rounding
                    // uses the property's scale and rounding mode: with scale 2, 12.3 becomes
                    // 12.30, and under half-up rounding 12.345 becomes 12.35.
                    BigDecimal tempValue = new BigDecimal((String)value);
                    // 按照不同的精确度取值
                    DecimalProp tempDecimalProp = (DecimalProp)property;
                    int scale = tempDecimalProp.getScale();
                    // 不足的补零
                    value = tempValue.setScale(scale, tempDecimalProp.getRoundingMode()).toPlainString();
                }
                /** 日期类型 转换 */
                if (property instanceof DateProp) {
                    SimpleDateFormat sdf = (SimpleDateFormat)((DateProp)property).getDateFormat();
                    // The property's format is set to the platform time zone before parsing. If
                    // parsing fails, the cell text itself stays as the value.
                    sdf.setTimeZone(KDDateUtils.getTimeZone());
                    try {
                        value = sdf.parse((String)value);
                    } catch (ParseException ex) {
                        logger.error("AdjBillEntryBizHelper.setEntryData cellVal is{},Exception:{}", value,
                            ex.getMessage());
                        // 日期异常则跳过
                    }
                }
                /** 单选值转换 */
                if (property instanceof ComboProp) {
                    // 计算类型
                    Map<String, String> comboMap = getComboMap((ComboProp)property);
                    if (!SWCObjectUtils.isEmpty(comboMap)) {
                        // A name that is not among the combo items maps to null, so nothing is
                        // written for it.
                        value = comboMap.get(value);
                    }
                }
            }
            // gradeAndRank is a comma-joined string, so contains() matches keys such as dy_grade
            // and dy_rank. The cell text is the key into the row's map: if grade cell G2 was
            // stored as 102, the entry gets 102. Text stored with null, or a row with no map,
            // yields null, and the field is left unchanged.
            if (gradeAndRank.contains(temKey)) {
                if (MapUtils.isNotEmpty(gradeRankMap)) {
                    value = ObjectUtils.isNotEmpty(gradeRankMap.get((String)value)) ? gradeRankMap.get((String)value) : null;
                } else {
                    // 如果为Map为null,则表示其等，档，不能匹配
                    value = null;
                }
            }
            if (ObjectUtils.isNotEmpty(value)) {
                entryObj.set(col, value);
            }
            // amount is written whatever its value, so a blank amount cell is written over an
            // amount already on a reused entry.
            if (col.equals("amount")) {
                entryObj.set(col, value);
            }
        }
    }

    /**
     * Maps each combo item's display name in the current locale to its stored value; if two items
     * share a name, the later one wins. Returns an empty map when the property has no items.
     */
    private static Map<String, String> getComboMap(ComboProp property) {
        List<ValueMapItem> comboItems = property.getComboItems();
        Map<String, String> nameToValue = new HashMap<>(16);
        if (CollectionUtils.isNotEmpty(comboItems)) {
            nameToValue = comboItems.stream().collect(Collectors.toMap(key -> key.getName().getLocaleValue(),
                ValueMapItem::getValue, (o1, o2) -> o2));
        }
        return nameToValue;
    }

    /**
     * Returns the first entry of the person whose item id equals the sheet row's item id, or null
     * when the person has no entries yet.
     */
    private static DynamicObject getMatchItem(DynamicObject excelItem,
        DynamicObjectCollection personEntryCollect) {
        if (ObjectUtils.isEmpty(personEntryCollect)) {
            return null;
        }
        return personEntryCollect.stream()
            .filter(obj -> obj.getLong("standarditem.id") == excelItem.getLong("id")).findFirst().orElse(null);
    }

    /**
     * @param dataRow
     * @param colKeyIndexMap
     * @param handler
     * @return Map<String, List<Map<Integer, String>>>
     */
    public static Map<String, List<Map<Integer, String>>> groupByAdjFileNumber(
        List<Map<Integer, String>> dataRow, Map<String, Integer> colKeyIndexMap, ProgressHandler handler) {
        // Groups the rows still free of errors by the text in the file column, keeping each
        // group's rows in sheet order. The number may have been written into the row by
        // importAdjfileValidate. Group order is not kept, since a HashMap holds the groups.
        Integer adjFileIndex = colKeyIndexMap.get(DecAdjApprCreateGridHelper.buildKey("adjfile"));
        // 以档案编号分类
        Map<String, List<Map<Integer, String>>> personGroups = new HashMap<>(dataRow.size());
        for (int i = 0; i < dataRow.size(); i++) {
            Map<Integer, String> row = dataRow.get(i);
            Integer rowNumber = getOriExelRowNumber(row);
            if (handler.getLogCache().containsKey(rowNumber)) {
                continue;
            }
            String key = row.get(adjFileIndex);
            List<Map<Integer, String>> temList =
                personGroups.computeIfAbsent(key, (val) -> Lists.newArrayListWithExpectedSize(10));
            temList.add(row);

        }
        return personGroups;
    }

    /**
     * AdjFile : value - obj 装基础数据包含权限控制
     *
     * @param colKeyIndexMap
     * @param dataRow
     * @param propertyCollection
     * @return
     */
    private static Map<String, Map<String, List<DynamicObject>>> loadBaseDataWithPermission(
        Map<Integer, String> colKeyIndexMap, List<Map<Integer, String>> dataRow,
        DataEntityPropertyCollection propertyCollection,
        Map<String, IPermissionHandler> permissionHandlerMap) {
        // Loads base data for each base-data column with one query per column. The result maps
        // field key to cell text to the records whose display property has that text; a list is
        // kept because display values need not be unique. A column with no values, no entity or no
        // display property maps to an empty map.
        Map<String, Map<String, List<DynamicObject>>> map = new HashMap<>();
        for (Map.Entry<Integer, String> entry : colKeyIndexMap.entrySet()) {
            int colIndex = entry.getKey();
            String propName = entry.getValue();
            DynamicProperty property = (DynamicProperty)propertyCollection.get(propName);
            // Grade and rank depend on the matched standard table, so stdTableValidate resolves
            // them instead.
            if (gradeAndRank.contains(propName)) {
                // 薪等，薪档信息
                continue;
            }
            // Only single and multi-select base-data columns are loaded; other columns are absent
            // from the result map.
            if (!(property instanceof BasedataProp) && !(property instanceof MulBasedataProp)) {
                // 非基础数据字段
                continue;
            }
            String baseEntityId = "";
            StringHolder displayProp = new StringHolder();
            Set<String> values = new HashSet<>();
            Set<String> refProperties = new HashSet<>();
            if (property instanceof BasedataProp) {
                BasedataProp basedataProp = (BasedataProp)property;
                baseEntityId = basedataProp.getBaseEntityId();
                displayProp.value = basedataProp.getDispProp().getName();
                DataEntityPropertyCollection properties =
                    basedataProp.getDynamicComplexPropertyType().getProperties();
                for (IDataEntityProperty dataEntityProperty : properties) {
                    refProperties.add(dataEntityProperty.getName());
                }
                dataRow.stream().filter(stringMap -> StringUtils.isNotEmpty(stringMap.get(colIndex)))
                    .forEach(map1 -> values.add(map1.get(colIndex)));
            }
            if (property instanceof MulBasedataProp) {
                MulBasedataProp basedataProp = (MulBasedataProp)property;
                // Multi-select cells list several values separated by semicolons, and each is
                // looked up on its own: A;B adds both A and B.
                dataRow.stream().filter(map1 -> StringUtils.isNotEmpty(map1.get(colIndex)))
                    .forEach(stringMap -> values.addAll(Arrays.asList(stringMap.get(colIndex).split(";"))));
                baseEntityId = basedataProp.getBaseEntityId();
                displayProp.value = basedataProp.getDisplayProp();
            }
            if (StringUtils.isEmpty(baseEntityId) || StringUtils.isEmpty(displayProp.value) || values.isEmpty()) {
                map.put(propName, Maps.newHashMap());
                continue;
            }
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseEntityId);
            // 过滤并且加权限控制
            QFilter valueFilter = new QFilter(displayProp.value, "in", values);
            QFilter[] allFilter = { valueFilter };
            IPermissionHandler permissionHandler=permissionHandlerMap.get(propName);
            // Permission filters come first, followed by the value filter.
            if(permissionHandler!=null){
                QFilter[] permissionFilter = permissionHandler.getPermissionFilter();
                allFilter = ArrayUtils.addAll(permissionFilter, allFilter);
            }
            // 有版本的基础数据只取当前版本
            if (dataEntityType.getProperty("iscurrentversion") != null) {
                // Versioned entities are limited to their current version, so older versions are
                // not returned.
                allFilter = ArrayUtils.addAll(allFilter, new QFilter("iscurrentversion", "=", true));
            }
            // Items of biztype 3 are excluded from item lookups, so such an item's text counts as
            // not found in the required-field check.
            if(baseEntityId.equals("hsbs_standarditem")){
                allFilter = ArrayUtils.addAll(allFilter, new QFilter("biztype", "!=", "3"));
            }
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(baseEntityId);
            String refProperty = SWCListUtils.join(refProperties, ",");
            // Selects id, every property of the referenced type for single-valued base data, and
            // the display property. refProperty stays empty for multi-select columns.
            DynamicObject[] objects = serviceHelper.query(
                "id," + (StringUtils.isEmpty(refProperty) ? "" : refProperty + ",") + displayProp.value, allFilter);
            if (ArrayUtils.isNotEmpty(objects)) {
                Map<String, List<DynamicObject>> groupObjs = Arrays.stream(objects)
                    .collect(Collectors.groupingBy((obj) -> obj.getString(displayProp.value)));
                // putIfAbsent keeps the first mapping if two columns share a field key.
                map.putIfAbsent(propName, groupObjs);
            } else {
                map.putIfAbsent(propName, Maps.newHashMap());
            }
        }
        return map;
    }

    /**
     * 基础数据属性 取 name 属性
     *
     * @param propName
     * @return
     */
    private static String getBaseDataProp(String propName) {
        // Returns propName with _name appended when it occurs in baseDataNameProp, so dy_currency
        // gives dy_currency_name; other names are returned unchanged. The test is a substring
        // match on the comma-joined list.
        if (baseDataNameProp.contains(propName))
            return propName + "_name";
        return propName;
    }

    /**
     * 必填项验证
     *
     * @param mustCol
     * @param colIdMap
     * @param colKeyIndexMap
     * @param dataRow
     * @param baseDataMap
     * @param handler
     * @param propertyCollection
     */
    private static void mustInputFieldValidate(String mustCol, Map<Integer, String> colIdMap,
        Map<String, Integer> colKeyIndexMap, List<Map<Integer, String>> dataRow,
        Map<String, Map<String, List<DynamicObject>>> baseDataMap, ProgressHandler handler,
        DataEntityPropertyCollection propertyCollection, Map<Integer, String> colIdToNameMap) {
        // Checks every row, including rows that already have errors, column by column. Blank
        // required cells are collected. Other non-blank cells are checked by property type: base
        // data must have been found by loadBaseDataWithPermission, and decimals must be numeric
        // and within the property's scope, precision and scale. Dates must parse and fall within
        // the fixed year range, combo names must exist, and text must fit the maximum length.
        // Problems are reported once per row per kind, with the field names joined.
        String mustInputMsg = ResManager.loadKDString("必填项：", "AdjApprovalDetailImportPlugin_10",
            "swc-hcdm-formplugin", new Object[0]);
        String empNumber = ResManager.loadKDString("工号{0}：", "AdjBillEntryBizHelper_3",
            "swc-hcdm-formplugin", new Object[0]);
        String emptyMsg = ResManager.loadKDString("未填写", "AdjApprovalDetailImportPlugin_11",
            "swc-hcdm-formplugin", new Object[0]);
        String notExistOrErrorMsg = ResManager.loadKDString("不存在或者不符合字段筛选条件,请调整。",
            "AdjApprovalDetailImportPlugin_13", "swc-hcdm-formplugin", new Object[0]);
        String dateFormatMsg = ResManager.loadKDString("{0}格式填写有误,请填写正确的格式。",
            "AdjApprovalDetailImportPlugin_59", "swc-hcdm-formplugin", new Object[0]);
        String notNumberMsg = ResManager.loadKDString("出现非数值型数据,请调整。",
            "AdjApprovalDetailImportPlugin_14", "swc-hcdm-formplugin", new Object[0]);

        String maxLenthMsg = ResManager.loadKDString("字段“{0}”输入长度超出限定范围[0,{1}]。",
            "AdjApprovalDetailImportPlugin_15", "swc-hcdm-formplugin", new Object[0]);
        // 日期范围校验
        String dateRangeMsg = ResManager.loadKDString("{0}引入失败，解析后的日期{1}不在可选日期{2}~{3}年范围之内。",
            "AdjApprovalDetailImportPlugin_60", "swc-hcdm-formplugin", new Object[0]);
        // The four lists are reused across rows and cleared at the start of each row.
        ArrayList<String> mustInputFieldSet = Lists.newArrayList();
        ArrayList<String> valueExistFieldSet = Lists.newArrayList();
        ArrayList<String> illegalFieldSet = Lists.newArrayList();
        ArrayList<String> valueLength = Lists.newArrayList();
        int employeeIndex = colKeyIndexMap.get(DecAdjApprCreateGridHelper.buildKey("number"));
        for (int i = 0; i < dataRow.size(); i++) {
            Map<Integer, String> row = dataRow.get(i);
            Integer rowNumber = getOriExelRowNumber(row);
            String empnum = row.get(employeeIndex);
            mustInputFieldSet.clear();
            valueExistFieldSet.clear();
            illegalFieldSet.clear();
            valueLength.clear();
            for (Map.Entry<Integer, String> col : colIdMap.entrySet()) {
                String celKey = col.getValue();
                String cellVal = row.get(col.getKey());
                String fileName = AdjBillEntryImpHelper.removeAster(colIdToNameMap.get(col.getKey()));
                // Grade and rank are checked later, against the matched standard table.
                if (gradeAndRank.contains(celKey)) {
                    continue;
                }
                // mustCol is a comma-joined string tested with contains(). A blank required cell
                // is only recorded as missing, and its other checks are skipped.
                if (mustCol.contains(celKey) && StringUtils.isBlank(cellVal)) {
                    mustInputFieldSet.add(fileName);
                } else {
                    DynamicProperty property = (DynamicProperty)propertyCollection.get(celKey);
                    // Blank optional cells, and columns whose key has no property, pass.
                    if (StringUtils.isBlank(cellVal) || property == null) {
                        continue;
                    }
                    // 基础数据须能匹配到
                    if ((property instanceof BasedataProp || (property instanceof MulBasedataProp))
                        && isBaseDataMissing(baseDataMap.get(celKey), cellVal, property instanceof MulBasedataProp)) {
                        valueExistFieldSet.add(fileName);
                        continue;
                    }
                    if (property instanceof DecimalProp) {
                        // 判断是否为数字型
                        DecimalProp decimalProp = ((DecimalProp)property);
                        String dataScope = decimalProp.getDataScope();
                        int precision = decimalProp.getPrecision();
                        int scale = decimalProp.getScale();
                        DecimalConverter converter = new DecimalConverter(dataScope, precision, scale);
                        // checkType rejects text that is not a number. checkVal then tests the
                        // numeric value against the property's limits, and its error list is
                        // appended to the field name.
                        if (StringUtils.isNotEmpty(cellVal) && !converter.checkType(cellVal).isSuccess()) {
                            // 非数值型数据
                            illegalFieldSet.add(fileName);
                        } else if (StringUtils.isNotEmpty(cellVal) && !converter.checkVal(cellVal).isSuccess()) {
                            valueLength.add(fileName + converter.checkVal(cellVal).getErrorList());
                        }
                    }
                    // 判断日期格式
                    if (property instanceof DateProp) {
                        try {
                            DateProp dateProp = (DateProp)property;
                            DateFormat dateFormat = dateProp.getDateFormat();
                            // The cell and both fixed bounds are parsed with the property's own
                            // format. A cell or bound that fails to parse lands in the catch and
                            // is reported as a format error.
                            Date curDate = dateFormat.parse(cellVal);
                            if (!SWCDateTimeUtils.isCover(curDate, dateFormat.parse("1900-01-01"),
                                dateFormat.parse("2999-12-31"))) {
                                handler.putRowError(rowNumber, MessageFormat.format(dateRangeMsg, fileName,
                                    SWCDateTimeUtils.format(curDate, "yyyy-MM-dd"), "1900", "2999"));
                            }
                        } catch (Exception ex) {
                            logger.error("AdjBillEntryBizHelper.mustInputFieldValidate cellVal is{},Exception:{}",
                                cellVal, ex.getMessage());
                            // [{0}]格式填写有误,请填写正确的格式。
                            handler.putRowError(rowNumber, MessageFormat.format(empNumber, empnum)
                                + MessageFormat.format(dateFormatMsg, fileName));
                        }
                    }
                    // 单选校验
                    if (property instanceof ComboProp) {
                        List<ValueMapItem> comboItems = ((ComboProp)property).getComboItems();
                        comboIsExist(celKey, cellVal, fileName, row, colKeyIndexMap, comboItems, mustInputFieldSet,
                            valueExistFieldSet, colIdToNameMap);
                    }
                    // 长度校验
                    if (property instanceof TextProp) {
                        if (StringUtils.isNotBlank(cellVal)) {
                            // The limit is compared with the number of UTF-16 chars in the cell.
                            int maxLenth = ((TextProp)property).getMaxLenth();
                            if (cellVal.length() > maxLenth) {
                                handler.putRowError(rowNumber, MessageFormat.format(maxLenthMsg, fileName, maxLenth));
                            }
                        }
                    }
                }
            }
            // 汇总输出本行错误
            if (!mustInputFieldSet.isEmpty()) {
                // For example, a blank number and a blank item give one error that lists both
                // field names, followed by the not-filled text.
                handler.putRowError(rowNumber, mustInputMsg + mustInputFieldSet.stream().collect(Collectors.joining("、")) + emptyMsg);
            }
            if (!valueExistFieldSet.isEmpty()) {
                // 不存在或者不符合字段筛选条件,请调整
                handler.putRowError(rowNumber, valueExistFieldSet.stream().collect(Collectors.joining("、")) + notExistOrErrorMsg);
            }
            if (!illegalFieldSet.isEmpty()) {
                // 非数值型数据,请调整。
                handler.putRowError(rowNumber, illegalFieldSet.stream().collect(Collectors.joining("、")) + notNumberMsg);
            }
            if (!valueLength.isEmpty()) {
                // 非数值型数据,请调整。
                handler.putRowError(rowNumber, valueLength.stream().collect(Collectors.joining("、")) + notNumberMsg);
            }
        }
    }

    /**
     * A column with no lookup map counts as missing. A single value is missing when no record had
     * that display text. A multi-select cell is missing when any of its semicolon parts is, so
     * with only A found, A;B is missing and A alone is not.
     */
    private static boolean isBaseDataMissing(Map<String, List<DynamicObject>> dataMap, String cellVal,
        boolean isMulti) {
        if (dataMap == null) {
            return true;
        }
        if (!isMulti) {
            return dataMap.get(cellVal) == null;
        }
        return Arrays.stream(cellVal.split(";")).anyMatch(val -> dataMap.get(val) == null);
    }

    // 单选校验
    private static void comboIsExist(String celKey, String cellVal, String fileName, Map<Integer, String> row,
        Map<String, Integer> colKeyIndexMap, List<ValueMapItem> comboItems, ArrayList<String> mustInputFieldSet,
        ArrayList<String> valueExistFieldSet, Map<Integer, String> colIdToNameMap) {
        // Besides checking that the combo name exists, the calculation-type column enforces its
        // dependent fields and changes the row itself. Value 1 needs the actual range and blanks
        // the suggested amounts and the actual amount. Value 2 needs the actual amount and blanks
        // the suggested ranges and the actual range. Blanked cells are then skipped by
        // setEntryData.
        Map<String, String> nameToValue;
        nameToValue = comboItems.stream()
            .collect(Collectors.toMap(key -> key.getName().getLocaleValue(), ValueMapItem::getValue, (o1, o2) -> o2));
        if (StringUtils.isBlank(nameToValue.get(cellVal))) {
            valueExistFieldSet.add(fileName);
        } else if (celKey.equals("dy_calctype")) {
            // 计算方式
            String value = nameToValue.get(cellVal);
            // Only the calculation-type column reaches this branch; any other combo column was
            // already handled by the existence check above.
            if (StringUtils.isNotBlank(value) && value.equals("1")) {
                String excActualrange = row.get(colKeyIndexMap.get("dy_actualrange"));
                // 判断实际调幅是否为null
                if (StringUtils.isBlank(excActualrange)) {
                    int actualrangeIndex =
                        colKeyIndexMap.get(DecAdjApprCreateGridHelper.buildKey("actualrange"));
                    // 必填项：实际调幅（%）未填写
                    mustInputFieldSet.add(AdjBillEntryImpHelper.removeAster(colIdToNameMap.get(actualrangeIndex)));
                }
                // 清空建议及实际调薪金额
                row.put(colKeyIndexMap.get("dy_suggestminamount"), null);
                row.put(colKeyIndexMap.get("dy_suggestmaxamount"), null);
                row.put(colKeyIndexMap.get("dy_actualamount"), null);
            }
            // The actual-amount mode, the mirror of the actual-range mode above.
            if (StringUtils.isNotBlank(value) && value.equals("2")) {
                String excActualamount = row.get(colKeyIndexMap.get("dy_actualamount"));
                if (StringUtils.isBlank(excActualamount)) {
                    int actualamountIndex =
                        colKeyIndexMap.get(DecAdjApprCreateGridHelper.buildKey("actualamount"));
                    // 必填项：实际调幅（金额）未填写
                    mustInputFieldSet.add(AdjBillEntryImpHelper.removeAster(colIdToNameMap.get(actualamountIndex)));
                }
                // 清空建议及实际调薪幅度
                row.put(colKeyIndexMap.get("dy_suggestminrange"), null);
                row.put(colKeyIndexMap.get("dy_suggestmaxrange"), null);
                row.put(colKeyIndexMap.get("dy_actualrange"), null);
            }
        }
    }

    /**
     * @param salaryadjrsnType
     * @param colKeyIndexMap
     * @param dataRow
     * @param baseDataMap
     * @param handler
     * @param orgId
     * @param orgName
     * @return void
     */
    public static void importAdjfileValidate(String salaryadjrsnType, Map<String, Integer> colKeyIndexMap,
        List<Map<Integer, String>> dataRow, Map<String, Map<String, List<DynamicObject>>> baseDataMap,
        ProgressHandler handler, Long orgId, String orgName, QFilter[] adjFilePermFilter) {
        // Resolves each row's file from its employee number. Employees come from one query; their
        // files in the org are fetched once without and once with the permission filter, the first
        // result being reused when there is no filter. A row needs an existing employee with at
        // least one file, permission on at least one, and an eligible file, meaning the current
        // version with status C. For a blank file number and exactly one eligible file, that
        // file's number is written back. Finally the file's org must equal orgId, then
        // certValidate runs.
        String keyNumber = DecAdjApprCreateGridHelper.buildKey("number");
        // Unboxing to int requires the number column to be present in the template.
        int employeeIndex = colKeyIndexMap.get(keyNumber);
        String keyAdjFile = DecAdjApprCreateGridHelper.buildKey("adjfile");
        Map<String, List<DynamicObject>> baseAdjFileMap = baseDataMap.get(keyAdjFile);
        Integer adjFileIndex = colKeyIndexMap.get(keyAdjFile);
        // 员工档案验证
        Set<String> employeeNumbers = new HashSet<>();
        dataRow.stream().filter(data -> StringUtils.isNotEmpty(data.get(employeeIndex)))
            .forEach(obj -> employeeNumbers.add(obj.get(employeeIndex)));
        long startTime = System.currentTimeMillis();
        DynamicObject[] employeeDyns = AdjBillEntryImpHelper.getEmployeeByEmpnumber(employeeNumbers);
        logger.info("AdjBillEntryImpHelper.getEmployeeByEmpnumber use time:{}",
            (System.currentTimeMillis() - startTime));
        Map<String, List<DynamicObject>> employeeMap =
            Arrays.stream(employeeDyns).collect(Collectors.groupingBy(obj -> obj.getString("empnumber")));
        Set<Long> employeeIds = Arrays.stream(employeeDyns).map((obj) -> obj.getLong("id")).collect(Collectors.toSet());
        // 查询对应的档案不带权限
        startTime = System.currentTimeMillis();
        // Queried without the permission filter so that an unknown employee can be told apart from
        // one whose files the user may not see.
        DynamicObject[] adjFileLists = AdjBillEntryImpHelper.getAdjFileList(orgId, employeeIds, null);
        Map<String, List<DynamicObject>> selectAdjFileMap =
            Arrays.stream(adjFileLists).collect(Collectors.groupingBy(adjFile -> adjFile.getString("employee.empnumber")));
        logger.info("AdjBillEntryImpHelper.getAdjFileList use time:{}", (System.currentTimeMillis() - startTime));
        // 查询对应的档案 带权限
        startTime = System.currentTimeMillis();
        // With no permission filter, the unfiltered files are used for both maps.
        DynamicObject[] adjFileAuthorList =
            ArrayUtils.isNotEmpty(adjFilePermFilter) ? AdjBillEntryImpHelper.getAdjFileList(orgId, employeeIds, adjFilePermFilter)
                : adjFileLists;
        Map<String, List<DynamicObject>> selectAdjFileAuthorMap = Arrays.stream(adjFileAuthorList)
            .collect(Collectors.groupingBy((adjFile) -> adjFile.getString("employee.empnumber")));
        logger.info("AdjBillEntryImpHelper.getAdjFileList by Author use time:{}",
            (System.currentTimeMillis() - startTime));
        String noFilePermMsg = ResManager.loadKDString("无姓名{0}：工号【{1}】的操作权限。",
            "AdjApprovalDetailImportPlugin_20", "swc-hcdm-formplugin", new Object[0]);
        String employeeNotExistMsg = ResManager.loadKDString("工号{0}：该人员在系统中不存在，请调整。",
            "AdjApprovalDetailImportPlugin_21", "swc-hcdm-formplugin", new Object[0]);
        String empNumNotIdentMsg = ResManager.loadKDString("工号{0}：{1}的定调薪档案编号填写不正确，请确认并调整。",
            "AdjApprovalDetailImportPlugin_22", "swc-hcdm-formplugin", new Object[0]);
        // 工号{0}：定调薪档案状态为{1}，只有定调薪档案状态为已审核才能进行操作。
        String fileStatusErrorMsg = ResManager.loadKDString("工号{0}：定调薪档案状态为{1}，只有定调薪档案状态为已审核才能进行操作。",
            "AdjApprovalDetailImportPlugin_23", "swc-hcdm-formplugin", new Object[0]);
        // 工号{0}：{1}在系统中存在多份定调薪档案，若需定薪，请填写档案编号。
        String fixMultiFileErrorMsg = ResManager.loadKDString("工号{0}：{1}在系统中存在多份定调薪档案，若需定薪，请填写档案编号。",
            "AdjApprovalDetailImportPlugin_24", "swc-hcdm-formplugin", new Object[0]);
        // 工号{0}：{1}在系统中存在多份定调薪档案，若需调薪，请填写档案编号。
        String adjMultiFileErrorMsg = ResManager.loadKDString("工号{0}：{1}在系统中存在多份定调薪档案，若需调薪，请填写档案编号。",
            "AdjApprovalDetailImportPlugin_49", "swc-hcdm-formplugin", new Object[0]);
        // 工号{0}：该人员薪酬管理组织不属于{1}薪酬管理组织,请确认并调整。
        String orgNoEqualErrorMsg = ResManager.loadKDString("工号{0}：该人员薪酬管理组织不属于{1}薪酬管理组织,请确认并调整。",
            "AdjApprovalDetailImportPlugin_61", "swc-hcdm-formplugin", new Object[0]);
        startTime = System.currentTimeMillis();
        for (int i = 0; i < dataRow.size(); i++) {
            Map<Integer, String> row = dataRow.get(i);
            Integer rowNumber = getOriExelRowNumber(row);
            if (handler.getLogCache().containsKey(rowNumber)) {
                continue;
            }
            String employeeNumber = row.get(employeeIndex);
            String adjFileNumber = row.get(adjFileIndex);
            logger.info("import adjFileNumber is: {},employeeNumber is: {}", adjFileNumber, employeeNumber);
            List<DynamicObject> employeeInfo = employeeMap.get(employeeNumber);
            List<DynamicObject> adjFileAuthorInfo = selectAdjFileAuthorMap.get(employeeNumber);
            List<DynamicObject> adjFileInfo = selectAdjFileMap.get(employeeNumber);
            // 员工不存在的
            if (CollectionUtils.isEmpty(employeeInfo) || CollectionUtils.isEmpty(adjFileInfo)) {
                // An employee with no file in the org gets the same message as an unknown number.
                handler.putRowError(rowNumber, MessageFormat.format(employeeNotExistMsg, employeeNumber));
                continue;
            }
            // 定调薪档案存在，但无权限
            if (CollectionUtils.isNotEmpty(adjFileInfo) && CollectionUtils.isEmpty(adjFileAuthorInfo)) {
                // Files exist, but none passed the permission filter; the name shown comes from
                // the first file.
                String personName = adjFileInfo.get(0).getString("person.name");
                // 设置错误人员
                handler.putRowError(rowNumber, MessageFormat.format(noFilePermMsg, personName, employeeNumber));
                continue;
            }
            // Eligible files are current versions with status C, the same status that an
            // explicitly given file must have below.
            String personName = employeeInfo.get(0).getString("person.name");
            // 有权限的当前版本且已审核的档案
            Set<String> adjFileNumberList = adjFileAuthorInfo.stream()
                .filter((obj) -> obj.getBoolean("iscurrentversion") && obj.getString("status").equals("C"))
                .map(obj -> obj.getString("number")).collect(Collectors.toSet());
            logger.info("import employee has adjFileAuthorInfo is: {}", JSON.toJSONString(adjFileNumberList));
            // When the employee has exactly one eligible file, this is the file written back into
            // the row.
            DynamicObject curObj = adjFileAuthorInfo.stream()
                .filter((obj) -> obj.getBoolean("iscurrentversion") && obj.getString("status").equals("C")).findFirst()
                .orElse(null);
            // With no eligible file, the message shows the status of the first permitted file.
            if (curObj == null) {
                handler.putRowError(rowNumber, MessageFormat.format(fileStatusErrorMsg, employeeNumber,
                    AdjFileStatusEnum.getDisplayNameByCode(adjFileAuthorInfo.get(0).getString("status"))));
                continue;
            }
            // 档案编号不能无效
            if (StringUtils.isNotEmpty(adjFileNumber)) {
                // A given number must also have been found by the permission-filtered base-data
                // lookup.
                if (CollectionUtils.isEmpty(baseAdjFileMap.get(adjFileNumber))) {
                    handler.putRowError(rowNumber, ResManager.loadKDString("档案编号：不存在或者不符合字段筛选条件,请调整。",
                        "AdjBillEntryImpTask_5", "swc-hcdm-formplugin", new Object[0]));
                    continue;
                }
                String status = baseAdjFileMap.get(adjFileNumber).get(0).getString("status");
                if (!status.equals("C")) {
                    handler.putRowError(rowNumber, MessageFormat.format(fileStatusErrorMsg, employeeNumber,
                        AdjFileStatusEnum.getDisplayNameByCode(status)));
                    continue;
                }
            }
            // 单份情况
            if (adjFileNumberList.size() == 1) {
                // With a single eligible file F1, a blank number becomes F1 and a number F2 is
                // rejected. With eligible files F1 and F2, a blank number is rejected with a
                // message naming the import type, and a given number must be F1 or F2.
                if (StringUtils.isNotEmpty(adjFileNumber) && !adjFileNumberList.contains(adjFileNumber)) {
                    handler.putRowError(rowNumber, MessageFormat.format(empNumNotIdentMsg, employeeNumber, personName));
                    continue;
                }
                // 回填档案编号
                String number = curObj.getString("number");
                row.put(adjFileIndex, number);
                // Stored as a one-element list so that later get(0) lookups find the backfilled
                // number, even if the base-data lookup never saw it.
                baseAdjFileMap.put(number, Collections.singletonList(curObj));
            } else {
                // 多份情况
                if (StringUtils.isEmpty(adjFileNumber)) {
                    String msg = MessageFormat.format(fixMultiFileErrorMsg, employeeNumber, personName);
                    if (AdjAttributionType.ADJATTRTYPE.getCode().equals(salaryadjrsnType)) {
                        msg = MessageFormat.format(adjMultiFileErrorMsg, employeeNumber, personName);
                    }
                    handler.putRowError(rowNumber, msg);
                    continue;
                }
                // 必须属于当前员工的档案
                if (StringUtils.isNotEmpty(adjFileNumber) && !adjFileNumberList.contains(adjFileNumber)) {
                    handler.putRowError(rowNumber, MessageFormat.format(empNumNotIdentMsg, employeeNumber, personName));
                    continue;
                }
            }
            // 对定调薪档案检查组织
            String confirmFileNum = row.get(adjFileIndex);
            // The number is read back from the row, so a backfilled number is checked too; files
            // with no org pass.
            if (CollectionUtils.isNotEmpty(baseAdjFileMap.get(confirmFileNum))) {
                Long comOrgId = baseAdjFileMap.get(confirmFileNum).get(0).getLong("org.id");
                if (comOrgId != null && !comOrgId.equals(orgId)) {
                    handler.putRowError(rowNumber, MessageFormat.format(orgNoEqualErrorMsg, employeeNumber, orgName));
                }
            }
        }
        logger.info("importAdjfileValidate for use time:{}", (System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
        // 证件验证
        certValidate(dataRow, handler, employeeMap, employeeIndex);
        logger.info("certValidate use time:{}", (System.currentTimeMillis() - startTime));
    }

    /**
     * 证件验证
     *
     * @param dataRow
     * @param handler
     * @param employeeMap
     * @param employeeIndex
     * @return void
     */
    private static void certValidate(List<Map<Integer, String>> dataRow, ProgressHandler handler,
        Map<String, List<DynamicObject>> employeeMap, int employeeIndex) {
        // 人员id
        List<Long> personIds = new ArrayList<>(employeeMap.size());
        // Collects the person ids behind every row still free of errors and gets one verdict for
        // the whole set from AdjFileCertCommonHelper. A non-null message is written to every row
        // still free of errors, not only to a particular person's row.
        for (int index = 0; index < dataRow.size(); index++) {
            Integer rowNumber = getOriExelRowNumber(dataRow.get(index));
            if (!handler.getLogCache().containsKey(rowNumber)) {
                String empNumber = dataRow.get(index).get(employeeIndex);
                List<DynamicObject> employees = employeeMap.get(empNumber);
                for (DynamicObject employee : employees) {
                    personIds.add(employee.getLong("person.id"));
                }
            }
        }
        String certErr = AdjFileCertCommonHelper.verifyExistPerson(personIds);
        if (certErr != null) {
            for (int index = 0; index < dataRow.size(); index++) {
                Integer rowNumber = getOriExelRowNumber(dataRow.get(index));
                if (!handler.getLogCache().containsKey(rowNumber)) {
                    if (certErr != null) {
                        handler.putRowError(rowNumber, certErr);
                    }
                }
            }
        }
    }

    /**
     * @param salaryadjrsnType
     * @param colKeyIndexMap
     * @param dataRow
     * @param handler
     * @return void
     */
    private static void repeatDataValidate(String salaryadjrsnType, Map<String, Integer> colKeyIndexMap,
        List<Map<Integer, String>> dataRow, ProgressHandler handler) {
        // value- 实际excel行
        HashMap<String, Integer> allRowKey = Maps.newHashMapWithExpectedSize(dataRow.size());
        // key - value 行
        HashMap<String, Integer> firstRowKey = Maps.newHashMapWithExpectedSize(dataRow.size());
        // 定调薪信息与第{0}行重复，同一个定调薪档案中，不允许出现重复的定调薪项目
        String repeatMsg = AdjAttributionType.DECATTRTYPE.getCode().equals(salaryadjrsnType)
            ? ResManager.loadKDString("工号{0}：定薪信息与第{1}行重复，同一个定调薪档案中，不允许出现重复的定调薪项目。",
                "AdjApprovalDetailImportPlugin_25", "swc-hcdm-formplugin", new Object[0])
            : ResManager.loadKDString("工号{0}：调薪信息与第{1}行重复，同一个定调薪档案中，不允许出现重复的定调薪项目。",
                "AdjApprovalDetailImportPlugin_51", "swc-hcdm-formplugin", new Object[0]);
        // 定调薪信息与第{0}行重复，请调整。
        String allColRepeatMsg = AdjAttributionType.DECATTRTYPE.getCode().equals(salaryadjrsnType)
            ? ResManager.loadKDString("工号{0}：定薪信息与第{1}行重复，请调整。",
                "AdjApprovalDetailImportPlugin_26", "swc-hcdm-formplugin", new Object[0])
            : ResManager.loadKDString("工号{0}：调薪信息与第{1}行重复，请调整。",
                "AdjApprovalDetailImportPlugin_52", "swc-hcdm-formplugin", new Object[0]);
        // Finds duplicates among rows still free of errors in two ways: by the joined non-blank
        // values of the whole row, and by file number plus item text. The earlier row is reported
        // by its stored number, which is the Excel row number plus one.
        Integer adjFileIndex = colKeyIndexMap.get(DecAdjApprCreateGridHelper.buildKey("adjfile"));
        Integer employeeIndex = colKeyIndexMap.get(DecAdjApprCreateGridHelper.buildKey("number"));
        Integer standardItemIndex = colKeyIndexMap.get(DecAdjApprCreateGridHelper.buildKey("standarditem"));
        for (int i = 0; i < dataRow.size(); i++) {
            Map<Integer, String> row = dataRow.get(i);
            Integer rowNumber = getOriExelRowNumber(row);
            if (handler.getLogCache().containsKey(rowNumber)) {
                continue;
            }
            String employeeNumber = row.get(employeeIndex);
            String adjFileNumber = row.get(adjFileIndex);
            String standardItem = row.get(standardItemIndex);

            // 整行验证
            String colKey = row.values().stream().filter(obj -> StringUtils.isNotBlank(obj))
                .collect(Collectors.joining("_"));
            // The key joins the row's non-blank values with underscores, in the map's iteration
            // order.
            if (allRowKey.get(colKey) != null) {
                handler.putRowError(rowNumber, MessageFormat.format(allColRepeatMsg, employeeNumber, allRowKey.get(colKey)));
                continue;
            } else {
                allRowKey.put(colKey, rowNumber + 1);
            }

            // 档案编号 + 定调薪项目验证
            if (StringUtils.isBlank(adjFileNumber)) {
                continue;
            }
            // For example, file F1 with item A on Excel rows 10 and 12 gives the key F1_A twice;
            // the second row is reported as repeating row 11.
            String key = adjFileNumber + "_" + standardItem;
            if (firstRowKey.get(key) != null) {
                handler.putRowError(rowNumber, MessageFormat.format(repeatMsg, employeeNumber, firstRowKey.get(key)));
                continue;
            } else {
                firstRowKey.put(key, rowNumber + 1);
            }
        }
    }

    /**
     * Matches each row's file and item to a salary standard table for the row's start date, then
     * checks the grade, rank, frequency and calculation-type fields against that match. It builds
     * one match param per row and calls getMatchStdResult once. The results, the loaded standard
     * tables and a per-row map of grade and rank ids are stored on the config for the conversion.
     * Rows are then checked in a fixed order; each failure logs one error and skips the rest of
     * that row.
     */
    private static void stdTableValidate(String salaryadjrsnType, boolean isGradeRankValidate,
        Map<String, Integer> colKeyIndexMap, List<Map<Integer, String>> dataRow,
        Map<String, Map<String, List<DynamicObject>>> baseDataMap, Map<Integer, String> indexToStructNameMap,
        AdjBillEntryImpConfig conf, DataEntityPropertyCollection propertyCollection,
        Map<Long, Map<Long, DynamicObject>> itemEntryDataOfPage) {
        // 工号{0}：薪等薪档不在【{1}薪酬结构】匹配的【{2}薪酬标准表】薪等薪档：{3}范围内，请调整。
        String twoMatchOneMsg = ResManager.loadKDString(
            "工号{0}：薪等薪档不在【{1}薪酬结构】匹配的【{2}薪酬标准表】薪等薪档：{3}范围内，请调整。",
            "AdjApprovalDetailImportPlugin_27", "swc-hcdm-formplugin", new Object[0]);
        // 工号{0}：定调薪项目不存在所属的标准表，请调整。
        String itemNoBelogToTable =
            ResManager.loadKDString("工号{0}：定调薪项目不存在所属的标准表，请调整。", "AdjApprovalDetailImportPlugin_34",
                "swc-hcdm-formplugin", new Object[0]);

        String gradeMustInputMsg = ResManager.loadKDString("必填项：薪等未填写。",
            "AdjApprovalDetailImportPlugin_35", "swc-hcdm-formplugin", new Object[0]);
        String rankMustInputMsg = ResManager.loadKDString("必填项：薪档未填写。", "AdjApprovalDetailImportPlugin_36",
            "swc-hcdm-formplugin", new Object[0]);

        // 工号{0}：未匹配到符合条件的薪酬标准表,请核实后再添加。
        String noMatchTable = ResManager.loadKDString("工号{0}：未匹配到符合条件的薪酬标准表,请核实后再添加。",
            "AdjApprovalDetailImportPlugin_48", "swc-hcdm-formplugin", new Object[0]);

        // 工号{0}：定调薪项目不属于该人员档案【{1}薪酬结构】中的定调薪项目，请调整。
        String itemNoBelogToStruct = ResManager.loadKDString("工号{0}：定调薪项目不属于该人员档案【{1}薪酬结构】中的定调薪项目，请调整。",
            "AdjApprovalDetailImportPlugin_42", "swc-hcdm-formplugin", new Object[0]);
        // 工号{0}：生效日期下没有可用的薪酬体系，请确认。
        String noStdscmInbsed = ResManager.loadKDString("工号{0}：生效日期下没有可用的薪酬体系，请确认。",
            "AdjApprovalDetailImportPlugin_69", "swc-hcdm-formplugin", new Object[0]);
        // 工号{0}：生效日期下没有可用的薪酬标准表，请确认。
        String stdTableUnused = ResManager.loadKDString("工号{0}：生效日期下没有可用的薪酬标准表，请确认。",
            "AdjApprovalDetailImportPlugin_70", "swc-hcdm-formplugin", new Object[0]);

        String requencyMustInputMsg = ResManager.loadKDString("必填项：频度未填写。",
            "AdjApprovalDetailImportPlugin_41", "swc-hcdm-formplugin", new Object[0]);

        // 工号{0}：所使用的{1}标准表未启用薪档，引入模板中无需填写薪档，请调整。
        String noFindRank = ResManager.loadKDString("工号{0}：所使用的{1}标准表未启用薪档，引入模板中无需填写薪档，请调整。",
            "AdjApprovalDetailImportPlugin_57", "swc-hcdm-formplugin", new Object[0]);
        // 员工当前定调薪项目（{0}）没有可用薪等、薪档，请填写金额。
        String noStandardItemMsg = ResManager.loadKDString("员工当前定调薪项目（{0}）没有可用薪等、薪档，请填写金额。",
            "AdjApprovalDetailImportPlugin_62", "swc-hcdm-formplugin", new Object[0]);
        // 必填项：薪等、薪档未填写。
        String gradeAndRankMustInputMsg = ResManager.loadKDString("必填项：薪等、薪档未填写。",
            "AdjApprovalDetailImportPlugin_63", "swc-hcdm-formplugin", new Object[0]);
        // 工号{0}：该人员所属【{1}薪酬体系】是否显示薪等薪档为否，无需填写薪等、薪档。
        String isShowGrankAndRank = ResManager.loadKDString(
            "工号{0}：该人员所属【{1}薪酬体系】是否显示薪等薪档为否，无需填写薪等、薪档。", "AdjApprovalDetailImportPlugin_64",
            "swc-hcdm-formplugin", new Object[0]);

        String actualRangeMsg = ResManager.loadKDString("必填项：实际调幅（%）未填写。", "AdjApprovalDetailImportPlugin_65",
            "swc-hcdm-formplugin", new Object[0]);
        String actualAmountMsg = ResManager.loadKDString("必填项：实际调幅（金额）未填写。", "AdjApprovalDetailImportPlugin_66",
            "swc-hcdm-formplugin", new Object[0]);
        String noMatchFrequency =
            ResManager.loadKDString("工号{0}：频度与薪酬标准表中频度不一致（薪酬标准表频度：{1}），请调整。", "AdjApprovalDetailImportPlugin_68", "swc-hcdm-formplugin", new Object[0]);
        // row - grade - rank
        Map<Integer, Map<String, Object>> gradeRankMap = Maps.newHashMapWithExpectedSize(dataRow.size());
        // Set on the config before it is filled, so setEntryData sees every id added below. The
        // map is keyed by Excel row number and then by the cell text of the grade or rank.
        conf.setGradeRankMap(gradeRankMap);
        String adjFileKey = DecAdjApprCreateGridHelper.buildKey("adjfile");
        String stdItemKey = DecAdjApprCreateGridHelper.buildKey("standarditem");
        String bsedKey = DecAdjApprCreateGridHelper.buildKey("salbsed");
        Map<String, List<DynamicObject>> adjFileDataMap = baseDataMap.get(adjFileKey);
        Map<String, List<DynamicObject>> itemDataMap = baseDataMap.get(stdItemKey);
        // 档案id to (rowIndex-itemId)
        Map<Long, Map<Integer, Long>> fileToItemMap = Maps.newHashMapWithExpectedSize(dataRow.size());
        Set<MatchStdTableWithAdjFileParam> matchParams = Sets.newHashSetWithExpectedSize(dataRow.size());
        String effectiveDateStr = (String)conf.getParam().get("effectivedate");
        Date billEffectiveDate = null;
        if (StringUtils.isNotBlank(effectiveDateStr)) {
            try {
                billEffectiveDate = SWCDateTimeUtils.parseDate(effectiveDateStr, "yyyy-MM-dd");
            } catch (ParseException e) {
                logger.error("parseDate error", e);
            }
        }
        ProgressHandler handler = conf.getHandler();
        Integer salBsedIndex = colKeyIndexMap.get(bsedKey);
        for (int index = 0; index < dataRow.size(); index++) {
            Map<Integer, String> row = dataRow.get(index);
            Integer rowNumber = getOriExelRowNumber(row);
            if (handler.getLogCache().containsKey(rowNumber)) {
                continue;
            }
            // 取出档案编号和item
            String adjFileNumber = row.get(colKeyIndexMap.get(adjFileKey));
            String standardItem = row.get(colKeyIndexMap.get(stdItemKey));
            DynamicObject fileObj = adjFileDataMap.get(adjFileNumber).get(0);
            DynamicObject itemObj =
                itemDataMap.get(DecAdjApprCreateGridHelper.combineStrings(adjFileNumber, standardItem)).get(0);
            DynamicObject entryRowObject = getEntryRowObject(fileObj, itemObj, itemEntryDataOfPage);
            // The date is resolved the same way as in bsedDateValidate, so the match uses the same
            // start date that check tests.
            Date bsed = getDateFromExcelOrPage(row, salBsedIndex, entryRowObject, "salbsed", billEffectiveDate);
            if (fileObj == null || itemObj == null) {
                continue;
            }
            MatchStdTableWithAdjFileParam param = new MatchStdTableWithAdjFileParam();
            matchParams.add(param);
            param.setAdjFileId(fileObj.getLong("id"));
            param.setStdItemId(itemObj.getLong("id"));
            param.setBsed(bsed);
            // Row indexes here are list indexes into dataRow, while the grade/rank map uses the
            // Excel row number.
            Map<Integer, Long> itemMap =
                fileToItemMap.computeIfAbsent(fileObj.getLong("id"), (val) -> Maps.newHashMapWithExpectedSize(16));
            itemMap.put(index, itemObj.getLong("id"));
        }
        // 先取到计算类型
        DynamicProperty property = (DynamicProperty)propertyCollection.get(DecAdjApprCreateGridHelper.buildKey("calctype"));
        // The calctype combo maps display names to codes, so the sheet's calculation-type text can
        // be compared with CalcType codes.
        Map<String, String> comboMap = new HashMap<>(16);
        if (property instanceof ComboProp) {
            comboMap = getComboMap((ComboProp)property);
        }
        if (MapUtils.isNotEmpty(fileToItemMap)) {
            // 档案id - 项目id
            Map<Long, List<Long>> paramMap = Maps.newHashMapWithExpectedSize(fileToItemMap.size());
            fileToItemMap.forEach((key, val) -> {
                paramMap.put(key, val.values().stream().collect(Collectors.toList()));
            });
            long startTime = System.currentTimeMillis();
            // The result maps file id to item id to one match; each row reads its match back
            // through fileToItemMap.
            Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap =
                AdjBillEntryImpHelper.getMatchStdResult(Lists.newArrayList(matchParams));
            // 薪等、薪档 id - 名称
            Map<String, Map<Long, String>> rankAndGradeNameMaps = getGradeAndRankById(resultMap);
            logger.info("StdMatchHelper.queryStdMatchResult use time :{}",
                (System.currentTimeMillis() - startTime));
            logger.info("StdMatchHelper.queryStdMatchResult() resultMap:{}", JSON.toJSONString(resultMap));
            if (MapUtils.isNotEmpty(resultMap)) {
                conf.setStdTableMatchResult(resultMap);
                Set<Long> stdTableVids =
                    AdjBillEntryImpHelper.getStdSourceVids(resultMap).get("stdTableVid");
                // 标准表vid - 项目id - 是否启用薪档
                Map<Long, Map<Long, Boolean>> openRankMap = AdjBillEntryImpHelper.getUseRankFlag(resultMap);
                // vid - name
                Map<Long, String> stdTableIdToNameMap = AdjBillEntryImpHelper.getStdTableIdToNameMap(stdTableVids);
                // 薪等档范围取值
                Map<Long, List<SalaryGradeEntity>> gradeEntities = GradeRankHelper.queryGradeEntities(stdTableVids);
                Map<Long, List<SalaryRankEntity>> salaryRankEntities =
                    GradeRankHelper.querySalaryRankEntities(stdTableVids, true);
                // 标准表信息
                Map<Long, DynamicObject> stdTableDynMap = AdjBillEntryImpHelper.getStdTableInfo(stdTableVids);
                // Stored for the conversion, which sets the salarystd reference and the frequency
                // from these objects.
                conf.setStdTableDynMap(stdTableDynMap);
                for (Map.Entry<Long, Map<Integer, Long>> entry : fileToItemMap.entrySet()) {
                    Long fileId = entry.getKey();
                    Map<Integer, Long> values = entry.getValue();
                    Map<Long, SalaryStdMatchResultNew> matchValues = resultMap.get(fileId);
                    for (Map.Entry<Integer, Long> subEntry : values.entrySet()) {
                        Integer rowIndex = subEntry.getKey();
                        Long itemId = subEntry.getValue();
                        SalaryStdMatchResultNew sMatchResult = matchValues.get(itemId);
                        Map<Integer, String> row = dataRow.get(rowIndex);
                        Integer excelRowIndex = getOriExelRowNumber(row);
                        String frequency = row.get(colKeyIndexMap.get(DecAdjApprCreateGridHelper.buildKey("frequency")));
                        Long stdTableVid = sMatchResult.getStdTableVid();
                        StdTabNotFoundType stdTabNotFoundType = sMatchResult.getStdTableNotFoundType();
                        String empNumber = row.get(colKeyIndexMap.get(DecAdjApprCreateGridHelper.buildKey("number")));
                        String structName = indexToStructNameMap.get(rowIndex);
                        String isMatchGradeRank = sMatchResult.getIsMatchGradeRank();
                        String excelGrade = row.get(colKeyIndexMap.get(DecAdjApprCreateGridHelper.buildKey("grade")));
                        String excelRank = row.get(colKeyIndexMap.get(DecAdjApprCreateGridHelper.buildKey("rank")));
                        String excelAmount = row.get(colKeyIndexMap.get(DecAdjApprCreateGridHelper.buildKey("amount")));
                        // 当前项目所在标准表是否启用薪档
                        boolean isOpenRank = false;
                        // The rank is required only when the matched table enables ranks for this
                        // item.
                        Map<Long, Boolean> itemIsOpMap = openRankMap.get(stdTableVid);
                        if (MapUtils.isNotEmpty(itemIsOpMap) && itemIsOpMap.get(itemId) != null
                            && itemIsOpMap.get(itemId)) {
                            isOpenRank = true;
                        }
                        // 薪酬标准表启用薪档,单据分录行中 薪等薪档为必填项
                        if (AdjAttributionType.ADJATTRTYPE.getCode().equals(salaryadjrsnType)) {
                            // For adjustment imports the calculation type decides what is
                            // required. Ratio needs the actual range and amount needs the actual
                            // amount. Grade-rank needs the grade, and the rank when enabled, when
                            // isMatchGradeRank is 1; otherwise it needs a plain amount. The
                            // grade-rank branch also sets isGradeRankValidate.
                            String calType = row.get(colKeyIndexMap.get(DecAdjApprCreateGridHelper.buildKey("calctype")));
                            // 除开 按等档方式
                            if (comboMap.isEmpty() || !CalcType.GRADE_RANK.getCode().equals(comboMap.get(calType))) {
                                String excelActualAmount =
                                    row.get(colKeyIndexMap.get(DecAdjApprCreateGridHelper.buildKey("actualamount")));
                                String excelActualRang =
                                    row.get(colKeyIndexMap.get(DecAdjApprCreateGridHelper.buildKey("actualrange")));
                                if (CalcType.RATIO.getCode().equals(comboMap.get(calType))
                                    && StringUtils.isBlank(excelActualRang)) {
                                    // 必填项：实际调幅（%）未填写
                                    handler.putRowError(excelRowIndex, actualRangeMsg);
                                    continue;
                                }
                                if (CalcType.AMOUNT.getCode().equals(comboMap.get(calType))
                                    && StringUtils.isBlank(excelActualAmount)) {
                                    // 必填项：实际调幅（金额）未填写
                                    handler.putRowError(excelRowIndex, actualAmountMsg);
                                    continue;
                                }
                                // 按等档计算时
                            } else {
                                if (SWCStringUtils.equals("1", isMatchGradeRank)) {
                                    if (StringUtils.isBlank(excelGrade) && StringUtils.isBlank(excelRank)) {
                                        handler.putRowError(excelRowIndex, gradeAndRankMustInputMsg);
                                        continue;
                                    }
                                    if (StringUtils.isBlank(excelGrade)) {
                                        handler.putRowError(excelRowIndex, gradeMustInputMsg);
                                        continue;
                                    }
                                    if (StringUtils.isBlank(excelRank) && isOpenRank) {
                                        handler.putRowError(excelRowIndex, rankMustInputMsg);
                                        continue;
                                    }
                                    isGradeRankValidate = true;
                                } else {
                                    if (StringUtils.isBlank(excelAmount)) {
                                        String excelStandardItem = row
                                            .get(colKeyIndexMap.get(DecAdjApprCreateGridHelper.buildKey("standarditem")));
                                        handler.putRowError(excelRowIndex,
                                            MessageFormat.format(noStandardItemMsg, excelStandardItem));
                                        continue;
                                    }
                                    isGradeRankValidate = false;
                                }
                            }
                        }
                        // With no table matched, the frequency must come from the sheet.
                        if (ObjectUtils.isEmpty(stdTableVid) || stdTableVid <= 0L) {
                            if (StringUtils.isBlank(frequency)) {
                                handler.putRowError(excelRowIndex, requencyMustInputMsg);
                                continue;
                            }
                        }
                        // 体系不显示薪等薪档，却填写了薪等或薪档
                        if (StringUtils.isBlank(isMatchGradeRank) || SWCStringUtils.equals("0", isMatchGradeRank)) {
                            // Blank or 0 marks a scheme that does not show grades and ranks, so
                            // filling either one is rejected, and the message names the file's
                            // salary scheme.
                            if (StringUtils.isNotBlank(excelGrade) || StringUtils.isNotBlank(excelRank)) {
                                String adjFileNumber = row.get(colKeyIndexMap.get(adjFileKey));
                                DynamicObject fileObj = adjFileDataMap.get(adjFileNumber).get(0);
                                String stdscmName = fileObj.getString("stdscm.name");
                                handler.putRowError(excelRowIndex, MessageFormat.format(isShowGrankAndRank, empNumber,
                                    StringUtils.isBlank(stdscmName) ? " " : stdscmName));
                                continue;
                            }
                        }
                        // Each listed not-found type has its own message; any other type still
                        // skips the row, without a message.
                        if (!ObjectUtils.isEmpty(stdTabNotFoundType)) {
                            StdTabNotFoundType.getNameByCode(stdTabNotFoundType.getCode());
                            if (StdTabNotFoundType.NOSTDSCM_INBSED.getCode().equals(stdTabNotFoundType.getCode())) {
                                handler.putRowError(excelRowIndex, MessageFormat.format(noStdscmInbsed, empNumber));
                            }
                            if (StdTabNotFoundType.ITEM_NOTEXIST_INSCM.getCode()
                                .equals(stdTabNotFoundType.getCode())) {
                                handler.putRowError(excelRowIndex,
                                    MessageFormat.format(itemNoBelogToStruct, empNumber, structName));
                            }
                            if (StdTabNotFoundType.STD_UNUSEABLE.getCode().equals(stdTabNotFoundType.getCode())) {
                                handler.putRowError(excelRowIndex, MessageFormat.format(stdTableUnused, empNumber));
                            }
                            if (StdTabNotFoundType.ITEM_NOTEXIST_INSTD.getCode()
                                .equals(stdTabNotFoundType.getCode())) {
                                handler.putRowError(excelRowIndex, MessageFormat.format(itemNoBelogToTable, empNumber));
                            }
                            continue;
                        }
                        if (ObjectUtils.isEmpty(stdTableVid) || stdTableVid <= 0L) {
                            // 未匹配到有效的标准表
                            handler.putRowError(excelRowIndex, MessageFormat.format(noMatchTable, empNumber));
                            continue;
                        }
                        // 假如 频度填写了，则需要对比 标准表中的频度
                        if (StringUtils.isNotEmpty(frequency) && ObjectUtils.isNotEmpty(stdTableDynMap)) {
                            // The sheet's frequency text must equal the name of the table's
                            // frequency exactly.
                            DynamicObject stdTable = stdTableDynMap.get(stdTableVid);
                            if (!ObjectUtils.isEmpty(stdTable)) {
                                String frequencyName = stdTable.getString("frequency.name");
                                if (StringUtils.isNotEmpty(frequencyName)
                                    && !StringUtils.equals(frequencyName, frequency)) {
                                    handler.putRowError(excelRowIndex,
                                        MessageFormat.format(noMatchFrequency, empNumber, frequencyName));
                                    continue;
                                }
                            }
                        }
                        // 薪等，薪档赋值
                        Map<Long, List<Long>> gradeRankKeys = sMatchResult.getRangeData();
                        // Without grade ranges the match is treated as no table found. Past this
                        // point grade and rank are resolved only while isGradeRankValidate is
                        // true.
                        if (MapUtils.isEmpty(gradeRankKeys)) {
                            handler.putRowError(excelRowIndex, MessageFormat.format(noMatchTable, empNumber));
                            continue;
                        }
                        // 获取薪等，薪档对应表中id
                        if (!isGradeRankValidate) {
                            continue;
                        }
                        // 薪等不能为空
                        if (AdjAttributionType.DECATTRTYPE.getCode().equals(salaryadjrsnType)) {
                            // For fixed-salary imports a grade is required whenever the scheme
                            // shows grades and ranks.
                            if (SWCStringUtils.equals("1", isMatchGradeRank) && StringUtils.isBlank(excelGrade)) {
                                handler.putRowError(excelRowIndex, gradeMustInputMsg);
                                continue;
                            }
                        }
                        if (StringUtils.isBlank(excelGrade)) {
                            continue;
                        }
                        logger.info("gradeId is:{},rankIds is:{}", JSON.toJSONString(gradeRankKeys.keySet()),
                            JSON.toJSONString(gradeRankKeys.values()));
                        // gradeRankMatch finds the grade id whose name equals the sheet text among
                        // the match's grades. The result is stored even when null, so setEntryData
                        // then writes no grade for that text.
                        String stdTableName = stdTableIdToNameMap.get(stdTableVid);
                        // grade
                        Long gradeMatchId = gradeRankMatch("grade", excelGrade, rankAndGradeNameMaps, gradeRankKeys, null);
                        // 未匹配时存null
                        Map<String, Object> subGRmap =
                            gradeRankMap.computeIfAbsent(excelRowIndex, (val) -> Maps.newHashMap());
                        subGRmap.put(excelGrade, (gradeMatchId == null ? null : gradeMatchId));
                        // Three cases follow: the grade matched and has ranks, the grade did not
                        // match, or the grade matched but has no ranks.
                        if (gradeMatchId != null && CollectionUtils.isNotEmpty(gradeRankKeys.get(gradeMatchId))) {
                            // 开启薪档,校验必填,excel薪档必填
                            if (SWCStringUtils.equals("1", isMatchGradeRank) && StringUtils.isBlank(excelRank)
                                && isOpenRank) {
                                handler.putRowError(excelRowIndex, rankMustInputMsg);
                                continue;
                            }
                            if (StringUtils.isBlank(excelRank)) {
                                continue;
                            }
                            // 拿到薪档对应的id
                            Long rankMatchId = gradeRankMatch("rank", excelRank, rankAndGradeNameMaps, gradeRankKeys,
                                gradeMatchId);
                            // The range text is built only for the error message.
                            String range = getGradeRankRange(isOpenRank, gradeRankKeys, gradeEntities.get(stdTableVid),
                                salaryRankEntities.get(stdTableVid));
                            logger.info("open rank range is{}:", range);
                            // A rank counts only if it is one of the matched grade's ranks. For
                            // grade 102 with ranks 201 and 202, a rank name that belongs to id 203
                            // is rejected and the allowed range is shown.
                            if (!ObjectUtils.isEmpty(gradeMatchId) && !ObjectUtils.isEmpty(rankMatchId)) {
                                // 可以匹配到薪档
                                subGRmap.put(excelRank, (rankMatchId == null ? null : rankMatchId));
                            } else {
                                handler.putRowError(excelRowIndex,
                                    MessageFormat.format(twoMatchOneMsg, empNumber, structName, stdTableName, range));
                                continue;
                            }
                        } else if (ObjectUtils.isEmpty(gradeMatchId)) {
                            // 薪等未匹配到
                            String range = getGradeRankRange(isOpenRank, gradeRankKeys, gradeEntities.get(stdTableVid),
                                salaryRankEntities.get(stdTableVid));
                            logger.info("not open rank range is{}:", range);
                            handler.putRowError(excelRowIndex,
                                MessageFormat.format(twoMatchOneMsg, empNumber, structName, stdTableName, range));
                            continue;
                        } else {
                            // 此标准表下未启用薪档,薪档不用填写
                            if (StringUtils.isNotBlank(excelRank)) {
                                handler.putRowError(excelRowIndex,
                                    MessageFormat.format(noFindRank, empNumber, stdTableName));
                                continue;
                            }
                        }
                    }
                }
            } else {
                logger.info("StdMatchHelper.queryStdMatchResult() match result is empty ");
            }
        }
    }

    /**
     * 根据薪等薪档获取范围
     *
     * @param isUseRank
     * @param gradeRankKeys
     * @param gradeEntities
     * @param salaryRankEntities
     * @return String
     */
    private static String getGradeRankRange(boolean isUseRank, Map<Long, List<Long>> gradeRankKeys,
        List<SalaryGradeEntity> gradeEntities, List<SalaryRankEntity> salaryRankEntities) {
        // Builds the text of the allowed grade and rank range shown in errors. Null entity lists
        // become empty ones, GradeRankHelper turns the matched grade-to-ranks map into range
        // codes, and the codes are rendered with the grade and rank names indexed by position.
        List<SalaryGradeEntity> gradeList = new ArrayList<>(10);
        if (gradeEntities != null && gradeEntities.size() > 0) {
            gradeList.addAll(gradeEntities);
        }
        List<SalaryRankEntity> rankList = new ArrayList<>(10);
        if (salaryRankEntities != null && salaryRankEntities.size() > 0) {
            rankList.addAll(salaryRankEntities);
        }
        // 获得等档范围
        List<GradeRankValue> gradeRankValueList =
            GradeRankHelper.getRangeCodeByMap(gradeList, rankList, gradeRankKeys);
        Map<Integer, String> gradeIndexNameMap = GradeRankHelper.getGradeIndexNameMap(gradeList);
        Map<Integer, String> rankIndexNameMap = GradeRankHelper.getRankIndexNameMap(rankList);
        return GradeRankHelper.getRangeNamesByRangeCode(gradeRankValueList, rankList.size(), gradeIndexNameMap,
            rankIndexNameMap, isUseRank);
    }

    /**
     * 获取薪等 薪档 名称
     *
     * @param resultMap
     * @return
     */
    private static Map<String, Map<Long, String>> getGradeAndRankById(
        Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap) {
        // Collects every grade id and rank id named in any match's range data and loads their
        // names with two queries. Returns the map for grades under key grade and for ranks under
        // key rank, each id to name, keeping the first name on duplicate ids. A key is absent when
        // no ids were found or none were loaded.
        Map<String, Map<Long, String>> gradeAndRankMap = new HashMap<>(16);
        if (MapUtils.isEmpty(resultMap)) {
            return gradeAndRankMap;
        }
        Set<Long> gradeIdset = new HashSet<>(16);
        Set<Long> rankIdset = new HashSet<>(16);
        for (Map.Entry<Long, Map<Long, SalaryStdMatchResultNew>> subMap : resultMap.entrySet()) {
            Map<Long, SalaryStdMatchResultNew> entry = subMap.getValue();
            for (Map.Entry<Long, SalaryStdMatchResultNew> ssubMap : entry.entrySet()) {
                Map<Long, List<Long>> rangeData = ssubMap.getValue().getRangeData();
                if (MapUtils.isNotEmpty(rangeData)) {
                    gradeIdset.addAll(rangeData.keySet());
                    if (CollectionUtils.isNotEmpty(rangeData.values())) {
                        rangeData.values().forEach(subList -> {
                            if (CollectionUtils.isNotEmpty(subList)) {
                                rankIdset.addAll(subList.stream().collect(Collectors.toSet()));
                            }
                        });
                    }
                }
            }
        }
        if (CollectionUtils.isNotEmpty(gradeIdset)) {
            HRBaseServiceHelper gradeHelper = new HRBaseServiceHelper("hcdm_salarygradeentrytodb");
            DynamicObject[] gradDys = gradeHelper.query("id,name,number", new QFilter[] { new QFilter("id", "in", gradeIdset) });
            Map<Long, String> gradIdToNameMap = Arrays.stream(gradDys).filter(obj -> ObjectUtils.isNotEmpty(obj))
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("name"), (dy1, dy2) -> dy1));
            if (MapUtils.isNotEmpty(gradIdToNameMap)) {
                gradeAndRankMap.put("grade", gradIdToNameMap);
            }
        }
        if (CollectionUtils.isNotEmpty(rankIdset)) {
            HRBaseServiceHelper rankHelper = new HRBaseServiceHelper("hcdm_rankgradeentrytodb");
            DynamicObject[] rankDys = rankHelper.query("id,name,number", new QFilter[] { new QFilter("id", "in", rankIdset) });
            Map<Long, String> rankIdToNameMap = Arrays.stream(rankDys).filter(obj -> ObjectUtils.isNotEmpty(obj))
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("name"), (dy1, dy2) -> dy1));
            if (MapUtils.isNotEmpty(rankIdToNameMap)) {
                gradeAndRankMap.put("rank", rankIdToNameMap);
            }
        }
        return gradeAndRankMap;
    }

    /**
     * @param excelValue 名称
     * @param gradeId id
     * @return Long
     */
    private static Long gradeRankMatch(String type, String excelValue,
        Map<String, Map<Long, String>> rankAndGradeMaps, Map<Long, List<Long>> gradeRankKeys, Long gradeId) {
        // Matches by name within the ids the match allows: for a grade, among the range's grade
        // ids; for a rank, among the ranks listed under gradeId. Names are compared exactly, and
        // when several allowed ids share a name, the last one seen wins. For example, names 101 G1
        // and 102 G2 with allowed grades {102} give 102 for G2 and null for G1.
        Long matchId = null;
        if (MapUtils.isEmpty(rankAndGradeMaps)) {
            return matchId;
        }
        if (MapUtils.isEmpty(rankAndGradeMaps.get(type)) || StringUtils.isBlank(excelValue)) {
            return matchId;
        }
        if ("grade".equals(type)) {
            if (MapUtils.isEmpty(gradeRankKeys) || CollectionUtils.isEmpty(gradeRankKeys.keySet())) {
                return matchId;
            }
            Map<Long, String> gradeMap = rankAndGradeMaps.get(type);
            Set<Long> gradIds = gradeRankKeys.keySet();
            for (Map.Entry<Long, String> subMpa : gradeMap.entrySet()) {
                // 名称相同且id在匹配范围内
                if (excelValue.equals(subMpa.getValue()) && gradIds.contains(subMpa.getKey())) {
                    matchId = subMpa.getKey();
                }
            }
        }
        if ("rank".equals(type)) {
            if (MapUtils.isEmpty(gradeRankKeys) || CollectionUtils.isEmpty(gradeRankKeys.values())) {
                return matchId;
            }
            Map<Long, String> rankMap = rankAndGradeMaps.get(type);
            List<Long> rankIds = gradeRankKeys.get(gradeId);
            for (Map.Entry<Long, String> subMpa : rankMap.entrySet()) {
                // excel薪档 存在，并且包含其key ，并且key可以匹配
                if (excelValue.equals(subMpa.getValue()) && rankIds.contains(subMpa.getKey())) {
                    matchId = subMpa.getKey();
                }
            }
        }
        return matchId;
    }

    /**
     * Reads back the Excel row number that asyncResolveExcel stored under key 2199;
     * Integer.parseInt throws NumberFormatException when the row has no such entry.
     */
    public static Integer getOriExelRowNumber(Map<Integer, String> row) {
        return Integer.parseInt(row.get(2199));
    }

    /**
     * 根据添加的属性获取属性中对应的值
     *
     * @param adjFileIds
     * @return java.util.Map<java.lang.Long, java.util.Map < java.lang.Long, java.lang.Object>>
     */
    private static Map<Long, Map<Long, Object>> getContrastPropValueMap(List<Long> adjFileIds) {
        // Resolves each personProperty field to its contrast-property config through comparaConCfg
        // and asks the approval service for those configs' values for every file. The result is
        // file id to config id to value, keyed by the same config ids that assembleFourPersonInfo
        // reads.
        Map<Long, ContrastPropConfigEntity> allContrastConfigMap = ContrastConfigHelper.getAllContrastConfigMap();
        List<ContrastPropConfigEntity> propConfigEntities =
            Arrays.stream(personProperty.split("[,]")).map(item -> allContrastConfigMap.get(comparaConCfg.get(item)))
                .collect(Collectors.toList());
        AdjApprovalApplicationService adjApprovalApplicationService =
            DomainFactory.getInstance(AdjApprovalApplicationService.class);
        return adjApprovalApplicationService.getContrastPropValue(propConfigEntities, new ArrayList<>(adjFileIds), true);
    }

    /**
     * Checks rows still free of errors against the bill's country. The file's country, when set,
     * must equal countryId. A frequency cell must name a frequency that has no country or belongs
     * to countryId. Frequencies are loaded once by the trimmed names in the column and grouped by
     * name, while rows are looked up by the cell as written. A matched frequency is stored in the
     * config's frequency map under the row's list index.
     */
    private static void countryValidate(String countryId, Map<String, Integer> colKeyIndexMap,
        List<Map<Integer, String>> dataRow, Map<String, Map<String, List<DynamicObject>>> baseDataMap,
        AdjBillEntryImpConfig conf) {
        // 工号{0}：当前频度所属国家/地区与员工定调薪申请单基本信息中国家/地区不一致，请调整。
        String frequencyMsg =
            ResManager.loadKDString("工号{0}：当前频度所属国家/地区与员工定调薪申请单基本信息中国家/地区不一致，请调整。",
                "AdjApprovalDetailImportPlugin_53", "swc-hcdm-formplugin", new Object[0]);
        // 工号{0}：当前员工定调薪档案管理属地与员工定调薪申请单基本信息中国家/地区不一致，请调整。
        String adjFileMsg = ResManager.loadKDString("工号{0}：当前员工定调薪档案管理属地与员工定调薪申请单基本信息中国家/地区不一致，请调整。",
            "AdjApprovalDetailImportPlugin_54", "swc-hcdm-formplugin", new Object[0]);

        // 频度不存在或者不符合字段筛选条件,请调整。
        String notExistOrErrorMsg = ResManager.loadKDString("频度不存在或者不符合字段筛选条件,请调整。",
            "AdjApprovalDetailImportPlugin_55", "swc-hcdm-formplugin", new Object[0]);
        String keyAdjFile = DecAdjApprCreateGridHelper.buildKey("adjfile");
        Integer adjFileIndex = colKeyIndexMap.get(keyAdjFile);
        String keyFrequency = DecAdjApprCreateGridHelper.buildKey("frequency");
        // Templates without a frequency column skip the frequency part, but the country check
        // still runs.
        Integer frequencyIndex = colKeyIndexMap.get(keyFrequency);
        // 假如没有频度项目，不验证
        boolean frequencyNeedValidate = frequencyIndex != null;
        String keyNumber = DecAdjApprCreateGridHelper.buildKey("number");
        Integer empNumIndex = colKeyIndexMap.get(keyNumber);
        Map<String, List<DynamicObject>> adjFileDataMap = baseDataMap.get(keyAdjFile);
        // 得到所有的频度
        Map<String, List<DynamicObject>> nameToFrequencyMap = Maps.newHashMapWithExpectedSize(16);
        Set<String> names = Sets.newHashSetWithExpectedSize(16);
        if (frequencyNeedValidate) {
            dataRow.stream().filter((obj) -> StringUtils.isNotEmpty(obj.get(frequencyIndex))).forEach(
                (obj) -> names.add(obj.get(frequencyIndex).trim()));
            if (CollectionUtils.isNotEmpty(names)) {
                // One query by name covers every distinct frequency text.
                DynamicObject[] frequencyDyns = AdjBillEntryImpHelper.getFrequencyByName(names);
                if (ArrayUtils.isNotEmpty(frequencyDyns)) {
                    // 名称 - 频度
                    nameToFrequencyMap = Arrays.stream(frequencyDyns)
                        .collect(Collectors.groupingBy((obj) -> obj.getString("name")));
                }
            }
        }
        ProgressHandler handler = conf.getHandler();
        // 每行频度，行索引 to 每行频度相关
        Map<Integer, Map<String, Object>> frequencyDataMap = conf.getFrequencyDataMap();
        for (int i = 0; i < dataRow.size(); i++) {
            Map<Integer, String> row = dataRow.get(i);
            Integer errorRowIndex = getOriExelRowNumber(row);
            if (handler.getLogCache().containsKey(errorRowIndex)) {
                continue;
            }
            String empNum = row.get(empNumIndex);
            String fileNum = row.get(adjFileIndex);
            DynamicObject fileObj = adjFileDataMap.get(fileNum).get(0);
            // The file's country id is turned into its decimal text for the comparison; files
            // without a country pass.
            if (ObjectUtils.isNotEmpty(fileObj) && ObjectUtils.isNotEmpty(fileObj.get("country"))) {
                // 校验与国家是否相等
                if (!countryId.equals(String.valueOf(fileObj.getLong("country.id")))) {
                    handler.putRowError(errorRowIndex, MessageFormat.format(adjFileMsg, empNum));
                    continue;
                }
            }
            if (frequencyNeedValidate) {
                String frequency = row.get(frequencyIndex);
                if (StringUtils.isNotBlank(frequency)) {
                    if (nameToFrequencyMap == null) {
                        // 频度不存在或者不符合字段筛选条件,请调整。
                        handler.putRowError(errorRowIndex, notExistOrErrorMsg);
                    } else {
                        if (CollectionUtils.isNotEmpty(nameToFrequencyMap.get(frequency))) {
                            List<DynamicObject> dyObjs = nameToFrequencyMap.get(frequency);
                            // The row's list index i keys frequencyDataMap, unlike the Excel row
                            // number used for errors.
                            if (!isMatchFrequency(frequency, countryId, dyObjs, frequencyDataMap
                                .computeIfAbsent(i, (val) -> Maps.newHashMapWithExpectedSize(16)))) {
                                handler.putRowError(errorRowIndex, MessageFormat.format(frequencyMsg, empNum));
                            }
                        } else {
                            handler.putRowError(errorRowIndex, notExistOrErrorMsg);
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the frequencies with no country or with countryId. When any remain, it stores under
     * the frequency text either the id of a country-specific one, if present, or the first
     * remaining object itself, and returns true. Returns false when only frequencies of other
     * countries share the name.
     */
    private static boolean isMatchFrequency(String frequency, String countryId, List<DynamicObject> dyObjs,
        Map<String, Object> frequencyDataMap) {
        boolean isMatch = false;
        // 返回与countryid相等的或者值为空的
        List<DynamicObject> matchList =
            dyObjs.stream().filter((obj) -> ObjectUtils.isEmpty(obj.get("country"))
                || (ObjectUtils.isNotEmpty(obj.get("country")) && countryId.equals(String.valueOf(obj.getLong("country.id"))))).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(matchList)) {
            // 选取与country相等的，其次选取空的
            DynamicObject matchObj =
                matchList.stream().filter((obj) -> ObjectUtils.isNotEmpty(obj.get("country"))
                    && countryId.equals(String.valueOf(obj.getLong("country.id")))).findFirst().orElse(null);
            frequencyDataMap.put(frequency, (matchObj == null ? matchList.get(0) : matchObj.get("id")));
            isMatch = true;
        }
        return isMatch;
    }

    /**
     * Marks every row of a group with the file-not-found message; convertData calls it when a
     * group's file object is empty.
     */
    private static void writeErrorLog(ProgressHandler handler, List<Map<Integer, String>> dataRows) {
        String errorMsg = ResManager.loadKDString("档案编号：不存在或者不符合字段筛选条件,请调整。",
            "AdjBillEntryImpTask_5", "swc-hcdm-formplugin", new Object[0]);
        for (Map<Integer, String> row : dataRows) {
            Integer rowNumber = getOriExelRowNumber(row);
            handler.putRowError(rowNumber, errorMsg);
        }
    }

    /**
     * Returns the person entity metadata loaded at class load.
     */
    public static MainEntityType getAdjPersonEntity() {
        return adjPersonEntity;
    }

}
