/*
 * Validates the rows of a spreadsheet import of salary adjustment records, then turns the
 * validated rows into filled record and related-person objects and saves them as time versions.
 * dataValidate runs three stages in a fixed order. fileValidate resolves each row to a file boid,
 * fileVersionConfirm replaces that boid with the effective file version, and
 * validateAfterDeterFile checks each row against that version, standard tables, open bills and
 * earlier records. The stages share state through baseDataMap, whose string keys hold maps keyed
 * by the row's $excelIndex. fileEqualValidate extends a row error to the other rows of the same
 * file version. packBaseDataForDynamicObject reads those maps back to fill the saved objects, and
 * recordVersionSlice groups records by file and saves them in a new transaction.
 */
package kd.swc.hcdm.business.decadjrecord;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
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

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.DecAdjSalaryEntity;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.SalaryAdjRecordRelPersonDynEntity;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdRangeNameFormatParam;
import kd.sdk.swc.hcdm.common.stdtab.StdTabNotFoundType;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.AdjBillEntryImpHelper;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprCreateGridHelper;
import kd.swc.hcdm.business.adjapprbill.adjfieldcfg.AdjDetailFieldMappingHelper;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.imports.perm.AdjFilePermissionHandler;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.common.entity.adjfile.DecAdjSalaryEvent;
import kd.swc.hcdm.common.enums.EventTypeEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class DecAdjRecordHRImportHelper {

    private static final Log logger = LogFactory.getLog(DecAdjRecordHRImportHelper.class);

    /**
     * Columns read for every file query in getAdjFileList. employee.empnumber and number are the
     * grouping keys in fileValidate, status and datastatus feed matchFileWithStatus, and boid is
     * the value adjBillNoValidate stores for a row.
     */
    private static final String adjfileInfoProp = "id,boid,employee,employee.empnumber,employee.id,status,iscurrentversion,"
            + "datastatus,number,bsed,bsled";

    /**
     * @Description 获取定调薪权限过滤条件
     */
    public static QFilter[] getAdjFilePermissionFilter() {
        // A new handler is built on each call. fileValidate calls this once per import and treats
        // an empty result as "no restriction", in which case it reuses the unfiltered query
        // results instead of querying again.
        AdjFilePermissionHandler adjFilePermissionHandler = new AdjFilePermissionHandler();
        return adjFilePermissionHandler.getPermissionFilter();
    }

    /**
     * The three stages must run in this order. The first writes Long boids under
     * "salaryadjfile.number", the second swaps them for version objects, and the third only reads
     * rows that hold version objects. Calling them out of order leaves the later stages with an
     * empty map or with the wrong value types. The elapsed milliseconds of each stage are logged.
     */
    public static void dataValidate(Set<String> employeeNumbers, ImportLog importLog, Set<String> adjFileNum,
                                    List<ImportBillData> list, Map<String, Object> baseDataMap) {
        long startTime = System.currentTimeMillis();
        fileValidate(employeeNumbers, importLog, adjFileNum, list, baseDataMap);
        logger.info("fileValidate user time:{}", System.currentTimeMillis() - startTime);
        // One service instance is shared by the version match and the later date and availability
        // lookups.
        AdjFileApplicationService adjFileApplicationService =
                DomainFactory.getInstance(AdjFileApplicationService.class);
        startTime = System.currentTimeMillis();
        fileVersionConfirm(importLog, list, baseDataMap, adjFileApplicationService);
        logger.info("fileVersionConfirm user time:{}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        validateAfterDeterFile(list, baseDataMap, importLog, adjFileApplicationService);
        logger.info("validateAfterDeterFile user time:{}", System.currentTimeMillis() - startTime);
    }

    /**
     * Resolves every record row to a file and records the file boid under the row's $excelIndex.
     * It also builds a map from adjustment reason id to attribution type. Both maps are put into
     * baseDataMap before they are filled, so later stages read the same instances that this method
     * fills.
     */
    public static void fileValidate(Set<String> employeeNumbers, ImportLog importLog, Set<String> adjFileNum,
                                    List<ImportBillData> list, Map<String, Object> baseDataMap) {
        Map<Integer, Object> baseFileMap = new HashMap<>(16);
        Map<Long, String> salaryadjrsnToType = new HashMap<>(16);
        // Registering the empty maps first means fileVersionConfirm finds the key even when no row
        // resolves. It then returns early because the map is empty.
        baseDataMap.put("salaryadjfile.number", baseFileMap);
        baseDataMap.put("salaryadjrsn.attributiontype", salaryadjrsnToType);
        long startTime = System.currentTimeMillis();
        QFilter[] filePermFilter = getAdjFilePermissionFilter();
        logger.info("getAdjFilePermissionFilter user time:{}", System.currentTimeMillis() - startTime);
        logger.info("filePermFilter is:{}", JSON.toJSONString(filePermFilter));
        startTime = System.currentTimeMillis();
        // Employee numbers from the sheet are turned into employee ids, because files are queried
        // by employee id and not by number.
        DynamicObject[] employeeDyns = AdjBillEntryImpHelper.getEmployeeByEmpnumber(employeeNumbers);
        logger.info("getEmployeeByEmpnumber user time:{}", System.currentTimeMillis() - startTime);
        Set<Long> employeeIds = Arrays.stream(employeeDyns).map(obj -> obj.getLong("id")).collect(Collectors.toSet());
        startTime = System.currentTimeMillis();
        // This query has no permission filter. adjBillNoValidate compares this unfiltered result
        // with the permission-filtered one, so that "a file exists but the user may not use it" is
        // reported apart from "no file exists".
        DynamicObject[] adjFileLists = getAdjFileList(null, employeeIds, null);
        logger.info("getAdjFileList with employeeIds noperm user time:{}", System.currentTimeMillis() - startTime);
        // Files are grouped by employee number and files with a blank number are dropped. One
        // employee can map to several files or versions, and adjBillNoValidate later rejects more
        // than one distinct file number.
        Map<String, List<DynamicObject>> noPerAdjFileForEmpMap = Arrays.stream(adjFileLists)
                .filter(obj -> StringUtils.isNotBlank(obj.getString("employee.empnumber")))
                .collect(Collectors.groupingBy(adjFile -> adjFile.getString("employee.empnumber")));
        startTime = System.currentTimeMillis();
        // With no permission filter, the unfiltered array is reused. Both maps then hold the same
        // lists, so the no-permission branch in adjBillNoValidate cannot fire.
        DynamicObject[] adjFileAuthorList =
                ArrayUtils.isNotEmpty(filePermFilter) ? getAdjFileList(null, employeeIds, filePermFilter) : adjFileLists;
        logger.info("getAdjFileList with employeeIds perm user time:{}", System.currentTimeMillis() - startTime);
        Map<String, List<DynamicObject>> perAdjFileForEmpMap = Arrays.stream(adjFileAuthorList)
                .filter(obj -> StringUtils.isNotBlank(obj.getString("employee.empnumber")))
                .collect(Collectors.groupingBy(adjFile -> adjFile.getString("employee.empnumber")));
        startTime = System.currentTimeMillis();
        // The same filtered and unfiltered pair is built for file numbers typed into the sheet.
        // The results are grouped by file number and used only for rows that name a file.
        DynamicObject[] noPerFileDyns = getAdjFileList(adjFileNum, null, null);
        logger.info("getAdjFileList with adjFileNum noperm user time:{}", System.currentTimeMillis() - startTime);
        Map<String, List<DynamicObject>> noperFileMap = Arrays.stream(noPerFileDyns)
                .filter(adjFile -> StringUtils.isNotBlank(adjFile.getString("number")))
                .collect(Collectors.groupingBy(adjFile -> adjFile.getString("number")));
        startTime = System.currentTimeMillis();
        DynamicObject[] adjFileDyns =
                ArrayUtils.isNotEmpty(filePermFilter) ? getAdjFileList(adjFileNum, null, filePermFilter)
                        : noPerFileDyns;
        logger.info("getAdjFileList with adjFileNum perm user time:{}", System.currentTimeMillis() - startTime);
        Map<String, List<DynamicObject>> perFileMap = Arrays.stream(adjFileDyns)
                .filter(adjFile -> StringUtils.isNotBlank(adjFile.getString("number")))
                .collect(Collectors.groupingBy(adjFile -> adjFile.getString("number")));
        
        // Collects reason ids from every row so that their attribution types can be read in one
        // query after the loop.
        Set<Long> salaryadjrsnIds = Sets.newHashSetWithExpectedSize(16);
        for (ImportBillData billData : list) {
            JSONObject jsonObject = billData.getData();
            JSONObject jsonFile = jsonObject.getJSONObject("hcdm_adjfileinfo");
            JSONArray jsonRecord = jsonObject.getJSONArray("hcdm_salaryadjrecord");
            // The employee number comes from the bill's file header, so every record row under one
            // bill is checked against the same employee.
            String empnumber = jsonFile.getJSONObject("employee").getString("empnumber");
            for (int i = 0; i < jsonRecord.size(); i++) {
                JSONObject record = (JSONObject)jsonRecord.get(i);
                adjBillNoValidate(importLog, noPerAdjFileForEmpMap, perAdjFileForEmpMap, noperFileMap, perFileMap,
                        baseFileMap, billData, empnumber, record);
                // Only reasons that carry an id are collected. Rows without a reason id never get
                // an attribution type, and the date checks in validateAfterDeterFile skip them.
                if (ObjectUtils.isNotEmpty(record.get("salaryadjrsn"))) {
                    JSONObject salaryadjrsn = record.getJSONObject("salaryadjrsn");
                    if (salaryadjrsn.containsKey("id")) {
                        salaryadjrsnIds.add(salaryadjrsn.getLong("id"));
                    }
                }
            }

        }
        // One query covers all reasons. A reason id that the query does not return stays out of
        // the map and is later treated as having no type.
        if (CollectionUtils.isNotEmpty(salaryadjrsnIds)) {
            DynamicObject[] salarySrn = querySalaryadjustrsn(salaryadjrsnIds);
            if (ArrayUtils.isNotEmpty(salarySrn)) {
                Arrays.stream(salarySrn)
                        .forEach(obj -> salaryadjrsnToType.put(obj.getLong("id"), obj.getString("attributiontype")));
            }
        }
        
    }

    /**
     * @Description 定调薪档案版本
     */
    public static void fileVersionConfirm(ImportLog importLog, List<ImportBillData> list, Map<String, Object> baseDataMap,
                                          AdjFileApplicationService adjFileApplicationService) {
        // Matches each resolved row to the file version that is effective for its dates. It first
        // packs one match parameter per distinct boid, item and date combination, then unpacks the
        // results back into the same row map. The method returns at once when no row was resolved,
        // because ObjectUtils.isEmpty treats an empty map as empty.
        if (ObjectUtils.isEmpty(baseDataMap.get("salaryadjfile.number"))) {
            return;
        }
        Map<Integer, Object> baseFileMap = (Map<Integer, Object>)baseDataMap.get("salaryadjfile.number");
        // Package mode fills fileMatchParams from the rows. Its importLog argument is null, so
        // writeErrorLog writes nothing during this pass.
        List<AdjFileMatchParam> fileMatchParams = Lists.newArrayListWithExpectedSize(baseFileMap.size());
        assembleFileParams("package", null, list, baseFileMap, fileMatchParams, null);
        if (CollectionUtils.isNotEmpty(fileMatchParams)) {
            long startTime = System.currentTimeMillis();
            // Results come back keyed by unionId, the same key assembleFileParams builds for each
            // row. This lets the unpack pass find each row's result.
            Map<String, AdjfileMatchResult> matchResultMap =
                    adjFileApplicationService.batchMatchEffectiveAdjfileVersion(fileMatchParams);
            logger.info("batchMatchEffectiveAdjfileVersion use time:{}", System.currentTimeMillis() - startTime);
            if (MapUtils.isNotEmpty(matchResultMap)) {
                // Unpack mode overwrites a row's entry with its version object only when a version
                // was found. A row with no result, or with a match error, keeps its Long boid and
                // is skipped by every later stage that requires a DynamicObject.
                assembleFileParams("unpackage", importLog, list, baseFileMap, null, matchResultMap);
            } else {
                logger.info("matchResultMap is empty !!!");
                // An empty replacement map makes validateAfterDeterFile and fileEqualValidate
                // return early. The put at the end is needed because reassigning the local
                // variable does not change baseDataMap.
                baseFileMap = new HashMap<>(16);
            }
        } else {
            logger.info(" fileMatchParams is empty !!!");
            baseFileMap = new HashMap<>(16);
        }
        baseDataMap.put("salaryadjfile.number", baseFileMap);
    }

    /**
     * Walks every record row in two modes that share the same filtering and key building. In
     * "package" mode it collects match parameters, and in "unpackage" mode it writes match results
     * back. Both passes build the same unionId for a row, so a result lines up with the row that
     * asked for it. A row is skipped when it lacks a standard item id, a resolved file, a Date
     * bsed, or a Date-or-null bsled.
     */
    private static void assembleFileParams(String type, ImportLog importLog, List<ImportBillData> list,
        Map<Integer, Object> baseFileMap, List<AdjFileMatchParam> fileMatchParams,
        Map<String, AdjfileMatchResult> matchResultMap) {
        String bsledMustBigbsed = ResManager.loadKDString("定调薪失效效日期（{0}）必须大于生效日期（{1}）。",
            "DecAdjRecordHRImportHelper_25", "swc-hcdm-business", new Object[0]);
        // Holds the unionIds packed so far, so a second row with the same file, item and dates
        // adds no second parameter. The set is not used in unpack mode, so both such rows read the
        // same result.
        Set<String> standarditemSet = new HashSet<>(16);
        for (ImportBillData billData : list) {
            JSONArray jsonRecord = billData.getData().getJSONArray("hcdm_salaryadjrecord");
            for (int i = 0; i < jsonRecord.size(); i++) {
                JSONObject record = (JSONObject)jsonRecord.get(i);
                JSONObject item = record.getJSONObject("standarditem");
                Integer rowIndex = record.getInteger("$excelIndex");
                if (ObjectUtils.isEmpty(item) || !item.containsKey("id")
                    || ObjectUtils.isEmpty(baseFileMap.get(rowIndex))) {
                    continue;
                }
                Object bsedOjb = record.get("bsed");
                if (bsedOjb == null || !(bsedOjb instanceof Date)) {
                    continue;
                }
                Date bsed = (Date)bsedOjb;
                // The entry is still the Long boid when it is read here. In unpack mode only the
                // current row's entry is replaced, and only after this read.
                Long boid = (Long)baseFileMap.get(rowIndex);
                Long itemId = item.getLong("id");
                Object bsledObj = record.get("bsled");
                if (bsledObj != null && !(bsledObj instanceof Date)) {
                    continue;
                }
                // A row with no bsled is treated as open-ended, using the platform's maximum
                // expiry date. That date also becomes part of the unionId.
                Date bsled = SWCBaseUtils.getMaxLoseEffectDate();
                if (bsledObj != null) {
                    bsled = (Date)bsledObj;
                    // Only a bsed strictly after bsled is rejected, so equal dates pass. Because
                    // importLog is null in package mode, this message is recorded during the
                    // unpack pass, which walks the same rows.
                    if (bsed.after(bsled)) {
                        writeErrorLog(MessageFormat.format(bsledMustBigbsed, bsled, bsed), rowIndex, importLog,
                            billData);
                        continue;
                    }
                }
                // The key joins boid, item id and both dates formatted as yyyy-MM-dd. For example,
                // boid 100 and item 7 with the same two dates always give the same key, which is
                // how duplicates are found.
                String unionId = DecAdjApprCreateGridHelper.combineStrings(String.valueOf(boid),
                    String.valueOf(itemId), SWCDateTimeUtils.format(bsed, "yyyy-MM-dd"),
                    SWCDateTimeUtils.format(bsled, "yyyy-MM-dd"));
                logger.info(" boid:{},itemid:{},bsed:{},bsled:{},unionId:{}", boid, itemId, bsed, bsled, unionId);
                if (type.equals("package")) {
                    if (standarditemSet.contains(unionId)) {
                        writeErrorLog(ResManager.loadKDString("当前档案下存在重复的定调薪项目，请调整。", "DecAdjRecordHRImportHelper_13",
                            "swc-hcdm-business", new Object[0]), rowIndex, importLog, billData);
                    } else {
                        AdjFileMatchParam fileMatchParam = new AdjFileMatchParam();
                        fileMatchParam.setAdjFileBoId(boid);
                        fileMatchParam.setBsed(bsed);
                        fileMatchParam.setBsled(bsled);
                        fileMatchParam.setUnionId(unionId);
                        fileMatchParams.add(fileMatchParam);
                        standarditemSet.add(unionId);
                    }
                } else if (type.equals("unpackage")) {
                    // When the batch returned nothing for this key, the row is left as a Long boid
                    // without an error. A result with no version reports the enum's localized
                    // not-found message.
                    AdjfileMatchResult adjfileMatchResult = matchResultMap.get(unionId);
                    if (null != adjfileMatchResult) {
                        DynamicObject adjfileVersion = adjfileMatchResult.getAdjfileVersion();
                        if (null == adjfileVersion) {
                            writeErrorLog(adjfileMatchResult.getAdjfileNotFoundErrorEnum().getLocaleName()
                                .loadKDString(), rowIndex, importLog, billData);
                        } else {
                            baseFileMap.put(rowIndex, adjfileVersion);
                        }
                    }
                }
            }
        }
    }

    /**
     * @Description 名称 定调薪档案确认后的数据校验
     */
    public static void validateAfterDeterFile(List<ImportBillData> list, Map<String, Object> baseDataMap,
        ImportLog importLog, AdjFileApplicationService adjFileApplicationService) {
        // Runs the row checks that need a determined file version. It also fills the grade, rank,
        // frequency and job level maps that packBaseDataForDynamicObject later reads. All lookups
        // are made in bulk before the row loop, and each row then stops at its first blocking
        // error. Rows whose entry is not a DynamicObject are skipped here.
        if (MapUtils.isEmpty(baseDataMap) || ObjectUtils.isEmpty(baseDataMap.get("salaryadjfile.number"))) {
            return;
        }
        Map<Integer, Object> deterFileMap = (Map<Integer, Object>)baseDataMap.get("salaryadjfile.number");
        
        Map<Long, String> salaryadjrsnToType = (Map<Long, String>)baseDataMap.get("salaryadjrsn.attributiontype");
        // 任职经历id
        Set<Long> depEmpIds = new HashSet<>(deterFileMap.size());

        // 员工id
        Set<Long> employeeIds = new HashSet<>(deterFileMap.size());
        // Only version objects contribute ids. Rows still holding a Long boid are skipped, so open
        // bills and job relations are looked up only for matched versions.
        deterFileMap.values().stream().forEach(obj -> {
            if (obj instanceof DynamicObject) {
                DynamicObject fileObj = (DynamicObject)obj;
                depEmpIds.add(fileObj.getLong("depemp.id"));
                employeeIds.add(fileObj.getLong("employee.id"));
            }
        });
        Set<MatchStdTableWithAdjFileParam> matchParams = Sets.newHashSetWithExpectedSize(16);
        Set<String> frequencyNames = Sets.newHashSetWithExpectedSize(16);
        Set<Long> decFileBoids = Sets.newHashSetWithExpectedSize(16);
        Map<Long, Set<Long>> adjFileBoidToItemMap = Maps.newHashMapWithExpectedSize(16);
        Set<Long> decAdjFileIds = Sets.newHashSetWithExpectedSize(16);
        Set<Long> structIds = new HashSet<>(16);
        // extractParams fills every set and map passed after the first two arguments from the rows
        // that have a version, an item id and a reason.
        extractParams(list, deterFileMap, frequencyNames, decFileBoids, adjFileBoidToItemMap, salaryadjrsnToType,
                matchParams, decAdjFileIds, structIds);
        // With no standard-table match parameters, the method returns before registering the
        // grade, rank, frequency and job level maps. As a result no row checks in this method run
        // for the import, and packBaseDataForDynamicObject finds those keys absent.
        if (CollectionUtils.isEmpty(matchParams)) {
            return;
        }
        // 薪等标准表相关 key:行号 value:标准表行数据
        Map<Integer, Object> gradeBaseMap = new HashMap<>(16);
        Map<Integer, Object> rankBaseMap = new HashMap<>(16);
        Map<Integer, Object> frequencyBaseMap = new HashMap<>(16);
        Map<Integer, Object> jobLevelGradeBaseMap = new HashMap<>(16);
        // These maps are filled during the row loop by frequency matching, stdTableValidate and
        // personDataValidate. packBaseDataForDynamicObject reads them under the same keys to set
        // objects on the saved records.
        baseDataMap.put("grade.name", gradeBaseMap);
        baseDataMap.put("rank.name", rankBaseMap);
        baseDataMap.put("frequency.name", frequencyBaseMap);
        baseDataMap.put("joblevel.grade.name", jobLevelGradeBaseMap);
        Map<String, List<DynamicObject>> nameToFrequencyMap = Maps.newHashMapWithExpectedSize(16);
        // Frequencies are grouped by name because one name can exist for several countries or for
        // none. frequencyMatch later picks one using the row's country.
        DynamicObject[] frequencyDyns = AdjBillEntryImpHelper.getFrequencyByName(frequencyNames);
        if (ArrayUtils.isNotEmpty(frequencyDyns)) {
            nameToFrequencyMap =
                    Arrays.stream(frequencyDyns).collect(Collectors.groupingBy(obj -> obj.getString("name")));
        }
        Map<Long, List<DynamicObject>> jobLevelGradeMap = queryEmpjobrel(employeeIds);
        long startTime = System.currentTimeMillis();
        // The result is keyed first by file version id and then by standard item id. The same map
        // is stored under "std.table.match" for the packing step.
        Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap =
                AdjBillEntryImpHelper.getMatchStdResult(Lists.newArrayList(matchParams));
        logger.info("AdjBillEntryImpHelper.getMatchStdResult use time:{}", System.currentTimeMillis() - startTime);
        baseDataMap.put("std.table.match", resultMap);
        startTime = System.currentTimeMillis();
        // The map holds standard table and coefficient objects under the "stdTableVid" and
        // "coefficientVid" keys, each keyed by version id.
        Map<String, Map<Long, DynamicObject>> tableAndCoeffObjs = getStdTableAndCoeff(resultMap);
        logger.info("DecAdjRecordHRImportHelper.getStdTableAndCoeff use time:{}", System.currentTimeMillis() - startTime);
        baseDataMap.put("std.table.cof.quency", tableAndCoeffObjs);
        startTime = System.currentTimeMillis();
        // Grade and rank names for every id in the match range data. gradeRankMatch compares the
        // names typed in the sheet against these.
        Map<String, Map<Long, String>> rankAndGradeNameMaps = getGradeAndRankById(resultMap);
        logger.info("getGradeAndRankById use time:{}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        Map<Long, Map<Long, Boolean>> openRankMap = AdjBillEntryImpHelper.getUseRankFlag(resultMap);
        logger.info("getUseRankFlag use time:{}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        // Both open-bill maps are keyed by depemp id and hold bill numbers. The numbers are joined
        // with commas into the error messages below.
        Map<Long, Set<String>> candSet = CommonHcdmBizHelper.getCandSetSalApplidInTransitMap(depEmpIds);
        logger.info("getCandSetSalApplidInTransitMap use time:{}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        Map<Long, Set<String>> adjBillMap = CommonHcdmBizHelper.getInvalidAdjBillByDepEmpId(depEmpIds);
        logger.info("getInvalidAdjBillByDepEmpId use time:{}", System.currentTimeMillis() - startTime);
        Map<Long, List<DynamicObject>> initMap = new HashMap<>(16);
        // A failure in this lookup is logged and swallowed, which leaves initMap empty so the
        // initialization check never fires for the import.
        try {
            startTime = System.currentTimeMillis();
            initMap.putAll(CommonHcdmBizHelper.getInvalidAdjRecordByAdjFileId(decAdjFileIds));
            logger.info("getInvalidAdjRecordByAdjFileId use time:{}", System.currentTimeMillis() - startTime);
        } catch (Exception ex) {
            logger.error("CommonHcdmBizHelper.getInvalidAdjRecordByAdjFileId error:", ex);
        }
        logger.info("depEmpIds:{},candSet:{},initMap:{}", JSON.toJSONString(depEmpIds), JSON.toJSONString(candSet),
            JSON.toJSONString(initMap));
        // 预先查询薪酬结构下的定调薪项目
        DynamicObject[] structObjs = AdjBillEntryImpHelper.getSalayStructure(structIds);
        // Maps each salary structure id to the set of standard item ids on its entry rows. Each
        // row's item is checked against its version's structure.
        Map<Long, Set<Long>> structIdToItemIdMap = Arrays.stream(structObjs)
            .collect(Collectors.toMap(key -> key.getLong("id"), dy -> dy.getDynamicObjectCollection("entryentity")
                .stream().map(obj -> obj.getLong("standarditem.id")).collect(Collectors.toSet())));
        startTime = System.currentTimeMillis();
        // Latest earlier effective date per file boid for records whose reason has the decision
        // attribution type. The adjustment map below is keyed by file boid and then by item.
        Map<Long, Date> decRecMaxDateMap = adjFileApplicationService.getMaxBsedOfRecordForDecType(decFileBoids);
        logger.info("getMaxBsedOfRecordForDecType use time:{}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        Map<Long, Map<Long, Date>> adjRecMaxDateMap = adjFileApplicationService
            .getMaxBsedOfRecordForAdjType(adjFileBoidToItemMap);
        logger.info("getMaxBsedOfRecordForAdjType use time:{}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        // Availability flag per file version id. When the map is empty the check is skipped, and a
        // version id missing from a non-empty map counts as unavailable.
        Map<Long, Boolean> checkResult = adjFileApplicationService.checkEmpposorgrelAvailable(decAdjFileIds);
        logger.info("checkEmpposorgrelAvailable use time:{}", System.currentTimeMillis() - startTime);
        String candBillExist =
                ResManager.loadKDString("员工存在正在进行中的候选人定薪申请单（单据编号：{0}），无法引入定调薪数据。",
                    "DecAdjRecordHRImportHelper_9", "swc-hcdm-business", new Object[0]);
        String adjBillExist =
                ResManager.loadKDString("员工存在正在进行中的定薪申请单（单据编号：{0}），无法引入定调薪数据。",
                    "DecAdjRecordHRImportHelper_10", "swc-hcdm-business", new Object[0]);
        String initExit = ResManager.loadKDString("员工存在正在进行中的初始化数据，无法引入定调薪数据。",
            "DecAdjRecordHRImportHelper_11", "swc-hcdm-business", new Object[0]);
        String jrsnRepeat = ResManager.loadKDString("当前档案下存在不同的定调薪类型，请调整。",
            "DecAdjRecordHRImportHelper_12", "swc-hcdm-business", new Object[0]);
        String itemRepeat = ResManager.loadKDString("当前档案下存在重复的定调薪项目，请调整。",
            "DecAdjRecordHRImportHelper_13", "swc-hcdm-business", new Object[0]);
        String empopoAbandon = ResManager.loadKDString("档案版本关联任职已废弃，请调整档案基本信息。",
            "DecAdjRecordHRImportHelper_22", "swc-hcdm-business", new Object[0]);
        String frequencyNoMatch = ResManager.loadKDString("频度所属国家地区与薪酬管理属地不一致，请调整。",
            "DecAdjRecordHRImportHelper_19", "swc-hcdm-business", new Object[0]);
        String bsedAfterMaxDate = ResManager.loadKDString("定调薪生效日期（{0}）必须大于上一次定调薪生效日期（{1}）。",
            "DecAdjRecordHRImportHelper_24", "swc-hcdm-business", new Object[0]);
        // standarditemSet and fileJrsnMap span the whole import, so duplicate items or mixed
        // reasons are found across bills. indexToPersonMap is cleared for each bill.
        Set<String> standarditemSet = new HashSet<>(16);
        Map<Long, Long> fileJrsnMap = new HashMap<>(16);
        Map<Integer, JSONObject> indexToPersonMap = new HashMap<>(16);
        for (ImportBillData billData : list) {
            indexToPersonMap.clear();
            JSONObject jsonObject = billData.getData();
            JSONObject jsonFile = jsonObject.getJSONObject("hcdm_adjfileinfo");
            JSONArray jsonRecord = jsonObject.getJSONArray("hcdm_salaryadjrecord");
            JSONArray jsonPerson = jsonObject.getJSONArray("hcdm_decadjrelperson");
            // Person rows are indexed by $excelIndex so that a record finds the person row on the
            // same spreadsheet line.
            if (jsonPerson != null) {
                jsonPerson.stream().forEach(person -> {
                    indexToPersonMap.put(((JSONObject)person).getInteger("$excelIndex"), (JSONObject)person);
                });
            }
            String empnumber = jsonFile.getJSONObject("employee").getString("empnumber");
            for (int i = 0; i < jsonRecord.size(); i++) {
                JSONObject record = (JSONObject)jsonRecord.get(i);
                Integer rowIndex = record.getInteger("$excelIndex");
                Object fileObj = deterFileMap.get(rowIndex);
                // Rows without a determined version are skipped here. fileEqualValidate reports
                // them later as having no valid version.
                if (ObjectUtils.isEmpty(fileObj) || !(fileObj instanceof DynamicObject)) {
                    // 未确定档案版本，跳过
                    continue;
                }
                DynamicObject deterFile = (DynamicObject)fileObj;
                // The abandoned-relation error does not stop the row, so later errors can be added
                // to the same row.
                if (MapUtils.isNotEmpty(checkResult)
                    && !checkResult.getOrDefault(deterFile.getLong("id"), false)) {
                    writeErrorLog(empopoAbandon, rowIndex, importLog, billData);
                }
                // 任职id
                Long depempId = deterFile.getLong("depemp.id");
                // Initialization data, open candidate bills and open adjustment bills are checked
                // in that order. Only the first match is reported, and the else chain then skips
                // every other check for the row.
                if (MapUtils.isNotEmpty(initMap) && initMap.containsKey(deterFile.getLong("id"))) {
                    writeErrorLog(initExit, rowIndex, importLog, billData);
                } else if (MapUtils.isNotEmpty(candSet) && candSet.containsKey(depempId)) {
                    writeErrorLog(MessageFormat.format(candBillExist, Joiner.on(",").join(candSet.get(depempId))),
                        rowIndex, importLog, billData);
                } else if (MapUtils.isNotEmpty(adjBillMap) && adjBillMap.containsKey(depempId)) {
                    writeErrorLog(MessageFormat.format(adjBillExist, Joiner.on(",").join(adjBillMap.get(depempId))),
                        rowIndex, importLog, billData);
                } else {
                    // 同一档案下的定调薪类型必须一致
                    Long fileId = deterFile.getLong("id");
                    JSONObject sjrsn = record.getJSONObject("salaryadjrsn");
                    if (ObjectUtils.isEmpty(sjrsn)) {
                        // 定调薪类型为空时跳过
                        continue;
                    }
                    // The first reason id seen for a file version id is kept, and a later row on
                    // that version with a different id is rejected. For example, version 10 with
                    // reason 1 and then reason 2 gives an error on the second row.
                    if (sjrsn.containsKey("id")) {
                        Long value = fileJrsnMap.get(fileId);
                        Long sjrsnId = sjrsn.getLong("id");
                        if (ObjectUtils.isEmpty(value)) {
                            fileJrsnMap.put(fileId, sjrsnId);
                        } else if (value.compareTo(sjrsnId) != 0) {
                            writeErrorLog(jrsnRepeat, rowIndex, importLog, billData);
                            continue;
                        }
                    }
                    // 判断当前excel各行中是否有生效行的定调薪项目相同的不能引入
                    JSONObject item = record.getJSONObject("standarditem");
                    if (item.containsKey("id")) {
                        // The key is the version id and the item id joined by an underscore, so
                        // version 10 with item 7 gives "10_7". A second row with that key is
                        // rejected.
                        String key = fileId + "_" + item.getLong("id");
                        if (standarditemSet.contains(key)) {
                            writeErrorLog(itemRepeat, rowIndex, importLog, billData);
                            continue;
                        } else {
                            // Membership is checked only when the structure's item set is known
                            // and not empty. The key is recorded only after the row passes this
                            // check.
                            Set<Long> itemSet = structIdToItemIdMap.get(deterFile.getLong("salaystructure.id"));
                            if (CollectionUtils.isNotEmpty(itemSet) && !itemSet.contains(item.getLong("id"))) {
                                writeErrorLog(MessageFormat.format(ResManager.loadKDString(
                                    "定调薪项目（{0}）不属于该人员薪酬结构中的定调薪项目，请调整",
                                    "DecAdjRecordHRImportHelper_35", "swc-hcdm-business",
                                    new Object[0]), item.getString("name")), rowIndex, importLog, billData);
                                continue;
                            }
                            standarditemSet.add(key);
                        }
                    }
                    JSONObject personJson = indexToPersonMap.get(rowIndex);
                    JSONObject frequency = record.getJSONObject("frequency");
                    // The country defaults to the file version's country. A country id given on
                    // the person row replaces it before the frequency is matched.
                    if (ObjectUtils.isNotEmpty(frequency) && frequency.containsKey("id")) {
                        String frequencyName = ((JSONObject)record.get("frequency")).getString("name");
                        List<DynamicObject> frequencyList = nameToFrequencyMap.get(frequencyName);
                        Long countryId = deterFile.getLong("country.id");
                        if (ObjectUtils.isNotEmpty(personJson) && ObjectUtils
                            .isNotEmpty(personJson.getJSONObject("country"))
                            && personJson.getJSONObject("country").containsKey("id")) {
                            Long personCountryId = personJson.getJSONObject("country").getLong("id");
                            countryId = personCountryId;
                        }
                        DynamicObject matchFrequency = frequencyMatch(countryId, frequencyList);
                        // The result is stored even when it is null. supplyDecAdjRecord does not
                        // read this map, so it only records the match per row.
                        frequencyBaseMap.put(rowIndex, matchFrequency);
                        if (matchFrequency == null) {
                            writeErrorLog(frequencyNoMatch, rowIndex, importLog, billData);
                            continue;
                        }
                        // The frequency is compared with the standard table only when a table
                        // match with a table version id exists for this version and item.
                        // Otherwise the row goes on to the remaining checks.
                        if (MapUtils.isEmpty(resultMap)
                                || MapUtils.isEmpty(resultMap.get(deterFile.getLong("id")))
                                || !item.containsKey("id") || MapUtils.isEmpty(tableAndCoeffObjs)
                                || MapUtils.isEmpty(tableAndCoeffObjs.get("stdTableVid"))) {
                            continue;
                        }
                        Map<Long, SalaryStdMatchResultNew> matchValues = resultMap.get(deterFile.getLong("id"));
                        SalaryStdMatchResultNew sMatchResult = matchValues.get(item.getLong("id"));
                        if (ObjectUtils.isEmpty(sMatchResult) || sMatchResult.getStdTableVid() == null) {
                            continue;
                        }
                        DynamicObject stdTable =
                                tableAndCoeffObjs.get("stdTableVid").get(sMatchResult.getStdTableVid());
                        if (ObjectUtils.isEmpty(stdTable) || ObjectUtils.isEmpty(stdTable.get("frequency"))) {
                            continue;
                        }
                        // The row's frequency id must equal the frequency id on the matched
                        // standard table, or the row is rejected.
                        if (matchFrequency.getLong("id") != stdTable.getLong("frequency.id")) {
                            writeErrorLog(
                                ResManager.loadKDString("频度与薪酬标准表中频度不一致，请调整。",
                                    "DecAdjRecordHRImportHelper_37", "swc-hcdm-business",
                                    new Object[0]),
                                rowIndex, importLog, billData);
                            continue;
                        }
                    }
                    if (MapUtils.isNotEmpty(resultMap)) {
                        stdTableValidate(empnumber, gradeBaseMap, rankBaseMap, resultMap.get(deterFile.getLong("id")),
                            record, deterFile, importLog,
                            billData, rankAndGradeNameMaps, openRankMap);
                    }
                    if (ObjectUtils.isNotEmpty(personJson)) {
                        personDataValidate(empnumber, personJson, record, deterFile, importLog, billData,
                            jobLevelGradeMap, jobLevelGradeBaseMap);
                    }
                    // The effective date must be strictly after the latest earlier record.
                    // Decision types compare per file boid, and adjustment types compare per file
                    // boid and item. A bsed equal to the latest date is rejected, and a row with
                    // no type or no latest date passes.
                    if (item.containsKey("id")) {
                        String type = salaryadjrsnToType == null ? null
                                : salaryadjrsnToType.get(record.getJSONObject("salaryadjrsn").get("id"));
                        if (type != null) {
                            Long fileBoid = deterFile.getLong("boid");
                            Date maxDate = null;
                            Date bsed = record.getDate("bsed");
                            if (AdjAttributionType.DECATTRTYPE.getCode().equals(type)
                                    && MapUtils.isNotEmpty(decRecMaxDateMap)) {
                                maxDate = decRecMaxDateMap.get(fileBoid);
                            }
                            if (AdjAttributionType.ADJATTRTYPE.getCode().equals(type)
                                    && MapUtils.isNotEmpty(adjRecMaxDateMap)) {
                                maxDate = adjRecMaxDateMap.get(fileBoid).get(item.getLong("id"));
                            }
                            logger.info("decAdjType is:{},match maxDate is:{}, item bsed is:{}", type,
                                SWCDateTimeUtils.format(maxDate, "yyyy-MM-dd"),
                                SWCDateTimeUtils.format(bsed, "yyyy-MM-dd"));
                            if (bsed != null && maxDate != null && !bsed.after(maxDate)) {
                                writeErrorLog(MessageFormat.format(bsedAfterMaxDate,
                                    SWCDateTimeUtils.format(bsed, "yyyy-MM-dd"),
                                    SWCDateTimeUtils.format(maxDate, "yyyy-MM-dd")), rowIndex, importLog, billData);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects the inputs for the bulk lookups. A row adds its structure id, version id,
     * boid-by-attribution entry and, when bsed is present, a standard-table match parameter. It
     * does so only when it has a version object, an item id and a reason. Frequency names are
     * collected from every row, matched or not.
     */
    private static void extractParams(List<ImportBillData> list, Map<Integer, Object> deterFileMap,
        Set<String> frequencyNames, Set<Long> decFileBoids,
        Map<Long, Set<Long>> adjFileBoidToItemMap, Map<Long, String> salaryadjrsnToType,
        Set<MatchStdTableWithAdjFileParam> matchParams, Set<Long> decAdjFileIds, Set<Long> structIds) {
        for (ImportBillData billData : list) {
            JSONObject jsonObject = billData.getData();
            JSONArray jsonRecord = jsonObject.getJSONArray("hcdm_salaryadjrecord");
            for (int i = 0; i < jsonRecord.size(); i++) {
                JSONObject record = (JSONObject)jsonRecord.get(i);
                Integer rowIndex = record.getInteger("$excelIndex");
                Object file = deterFileMap.get(rowIndex);
                JSONObject standarditem = record.getJSONObject("standarditem");
                JSONObject salaryadjrsn = record.getJSONObject("salaryadjrsn");
                if (ObjectUtils.isNotEmpty(file) && file instanceof DynamicObject
                    && standarditem.containsKey("id") && ObjectUtils.isNotEmpty(salaryadjrsn)) {
                    DynamicObject deterFile = (DynamicObject)file;
                    Long fileId = deterFile.getLong("id");
                    Long boid = deterFile.getLong("boid");
                    structIds.add(deterFile.getLong("salaystructure.id"));
                    Long itemId = standarditem.getLong("id");
                    Date bsed = record.getDate("bsed");
                    if (ObjectUtils.isNotEmpty(bsed)) {
                        MatchStdTableWithAdjFileParam param = new MatchStdTableWithAdjFileParam();
                        param.setAdjFileId(fileId);
                        param.setStdItemId(itemId);
                        param.setBsed(bsed);
                        matchParams.add(param);
                    }
                    String type = salaryadjrsnToType == null ? null : salaryadjrsnToType.get(salaryadjrsn.get("id"));
                    if (type != null) {
                        // Decision-type rows need only the file boid. Adjustment-type rows also
                        // collect the item id under that boid, because their latest date is looked
                        // up per item.
                        if (AdjAttributionType.DECATTRTYPE.getCode().equals(type)) {
                            decFileBoids.add(boid);
                        }
                        if (AdjAttributionType.ADJATTRTYPE.getCode().equals(type)) {
                            adjFileBoidToItemMap.computeIfAbsent(boid, vo -> Sets.newHashSetWithExpectedSize(16))
                                .add(itemId);
                        }
                    }
                    decAdjFileIds.add(fileId);
                }
                JSONObject frequency = record.getJSONObject("frequency");
                if (ObjectUtils.isNotEmpty(frequency)) {
                    frequencyNames.add(frequency.getString("name"));
                }
            }
        }
    }

    /**
     * Keeps frequencies that have no country or whose country equals countryId, and prefers one
     * with a country. For example, with A (no country) and B (country 5), countryId 5 gives B and
     * countryId 6 gives A. It returns null when the list is empty or nothing qualifies.
     */
    private static DynamicObject frequencyMatch(Long countryId, List<DynamicObject> frequencyList) {
        DynamicObject result = null;
        if (CollectionUtils.isNotEmpty(frequencyList)) {
            List<DynamicObject> matchList = frequencyList.stream()
                .filter(obj -> ObjectUtils.isEmpty(obj.get("country"))
                    || ObjectUtils.isNotEmpty(obj.get("country")) && countryId.longValue() == obj.getLong("country.id"))
                .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(matchList)) {
                DynamicObject matchObj = matchList.stream()
                    .filter(obj -> ObjectUtils.isNotEmpty(obj.get("country"))
                        && countryId.compareTo(obj.getLong("country.id")) == 0)
                    .findFirst().orElse(null);
                result = matchObj == null ? matchList.get(0) : matchObj;
            }
        }
        return result;
    }

    /**
     * @Description 档案确认后考虑标准表的一些校验
     */
    public static void stdTableValidate(String empNumber, Map<Integer, Object> gradeBaseMap, Map<Integer, Object> rankBaseMap,
                                        Map<Long, SalaryStdMatchResultNew> matchValues, JSONObject record, DynamicObject deterFile, ImportLog importLog,
                                        ImportBillData billData, Map<String, Map<Long, String>> rankAndGradeNameMaps,
                                        Map<Long, Map<Long, Boolean>> openRankMap) {
        // Checks the row's grade and rank against the standard table matched for its version and
        // item, and records the matched grade and rank ids per row. It returns silently when there
        // is no match result or no item id. A not-found type stops the check after writing at most
        // one message.
        String gradeOrRankNoMatch =
                ResManager.loadKDString("当前所填薪等、薪档不在员工当前薪酬标准范围内【{0}】，请调整。",
                    "DecAdjRecordHRImportHelper_16", "swc-hcdm-business", new Object[0]);
        String frequencyMustInput =
                ResManager.loadKDString("未关联标准表，频度为必填。", "DecAdjRecordHRImportHelper_20",
                    "swc-hcdm-business", new Object[0]);
        logger.info("matchValues is:{}", JSON.toJSONString(matchValues));
        if (MapUtils.isEmpty(matchValues)) {
            return;
        }
        JSONObject item = record.getJSONObject("standarditem");
        if (!item.containsKey("id")) {
            return;
        }
        Long itemId = item.getLong("id");
        SalaryStdMatchResultNew sMatchResult = matchValues.get(itemId);
        if (ObjectUtils.isEmpty(sMatchResult)) {
            return;
        }
        Integer rowIndex = record.getInteger("$excelIndex");
        JSONObject grade = record.getJSONObject("grade");
        JSONObject rank = record.getJSONObject("rank");
        logger.info("sMatchResult is:{}", JSON.toJSONString(sMatchResult));

        StdTabNotFoundType stdTabNotFoundType = sMatchResult.getStdTableNotFoundType();
        String isMatchGradeRank = sMatchResult.getIsMatchGradeRank();
        logger.info("isMatchGradeRank is:{}", isMatchGradeRank);
        // A result flagged "0" that still has a grade or rank in the sheet is reported, but the
        // method goes on to the checks below.
        if(null != isMatchGradeRank && isMatchGradeRank.equals("0")
                && (ObjectUtils.isNotEmpty(grade)|| ObjectUtils.isNotEmpty(rank))){
            writeErrorLog(
                    MessageFormat.format(ResManager.loadKDString("当前定调薪项目（{0}）没有可用薪等、薪档，请确认。", "DecAdjRecordHRImportHelper_34", "swc-hcdm-business", new Object[0]),
                            item.getString("name")), rowIndex,
                    importLog, billData);
        }
        // A code not listed below returns without a message.
        if (ObjectUtils.isNotEmpty(stdTabNotFoundType)) {
            logger.info("stdTabNotFoundType.code:{},stdTabNotFoundType.name:{}", stdTabNotFoundType.getCode(),
                stdTabNotFoundType.getLocaleName());
            String structName = deterFile.getString("salaystructure.name");
            String errorMsg = StdTabNotFoundType.getNameByCode(stdTabNotFoundType.getCode());
            logger.info("stdTabNotFoundType info itemName is:{}, StdTabNotFoundType msg is:{}, structName is :{}",
                item.getString("name"), errorMsg, structName);
            if (StdTabNotFoundType.NOSTDSCM_INBSED.getCode().equals(stdTabNotFoundType.getCode())) {
                writeErrorLog(MessageFormat.format(
                    ResManager.loadKDString("工号{0}：生效日期下没有可用的薪酬体系，请确认。", "DecAdjRecordHRImportHelper_38",
                        "swc-hcdm-business", new Object[0]),
                    empNumber), rowIndex, importLog, billData);
            } else if (StdTabNotFoundType.ITEM_NOTEXIST_INSCM.getCode().equals(stdTabNotFoundType.getCode())) {
                writeErrorLog(MessageFormat.format(
                    ResManager.loadKDString("当前定调薪项目在薪酬体系或薪酬结构中不可用，请确认。", "DecAdjRecordHRImportHelper_32",
                        "swc-hcdm-business", new Object[0]),
                    empNumber), rowIndex, importLog, billData);
            } else if (StdTabNotFoundType.STD_UNUSEABLE.getCode().equals(stdTabNotFoundType.getCode())) {
                writeErrorLog(MessageFormat.format(
                    ResManager.loadKDString("工号{0}：生效日期下没有可用的薪酬标准表，请确认。", "DecAdjRecordHRImportHelper_39",
                        "swc-hcdm-business", new Object[0]),
                    empNumber), rowIndex, importLog, billData);
            } else if (StdTabNotFoundType.ITEM_NOTEXIST_INSTD.getCode().equals(stdTabNotFoundType.getCode())) {
                writeErrorLog(MessageFormat.format(
                    ResManager.loadKDString("工号{0}：定调薪项目不存在所属的标准表，请调整。", "DecAdjRecordHRImportHelper_40",
                        "swc-hcdm-business", new Object[0]),
                    empNumber), rowIndex, importLog, billData);
            } else if (StdTabNotFoundType.ITEM_NOTSETSTD_INSCM.getCode().equals(stdTabNotFoundType.getCode())) {
                writeErrorLog(MessageFormat.format(
                    ResManager.loadKDString("工号{0}：项目未配置标准，请调整。", "DecAdjRecordHRImportHelper_33",
                        "swc-hcdm-business", new Object[0]),
                    empNumber), rowIndex, importLog, billData);
            }
            return;
        }

        Map<Long, List<Long>> gradeRankKeys = sMatchResult.getRangeData();
        logger.info("rowIndex:{}, isMatchGradeRank is:{}", rowIndex, isMatchGradeRank);
        Long stdTableId = sMatchResult.getStdTableVid();
        logger.info("rowIndex:{},match stdTableId:{}", rowIndex, stdTableId);
        // With no matched table version id, a frequency must be given in the sheet, because
        // supplyDecAdjRecord can only take the frequency from a matched table.
        if ((stdTableId == null || stdTableId <= 0) && ObjectUtils.isEmpty(record.get("frequency"))) {
            writeErrorLog(frequencyMustInput, rowIndex, importLog, billData);
            return;
        }
        boolean isOpenRank = false;
        // The rank flag is looked up by table version id and then by item id. A missing entry
        // counts as not open, so the rank is then optional.
        Map<Long, Boolean> itemIsOpMap = openRankMap.get(stdTableId);
        if (MapUtils.isNotEmpty(itemIsOpMap) && itemIsOpMap.get(itemId) != null && itemIsOpMap.get(itemId)) {
            isOpenRank = true;
        }

        // 具体校验
        if (null != isMatchGradeRank && isMatchGradeRank.equals("1")) {
            if (ObjectUtils.isEmpty(grade) && ObjectUtils.isEmpty(rank)) {
                writeErrorLog(
                    ResManager.loadKDString("请填写薪等，薪档。", "DecAdjRecordHRImportHelper_26",
                        "swc-hcdm-business", new Object[0]),
                    rowIndex, importLog, billData);
                return;
            }
            if (ObjectUtils.isEmpty(grade)) {
                writeErrorLog(
                    ResManager.loadKDString("请填写薪等。", "DecAdjRecordHRImportHelper_27",
                        "swc-hcdm-business", new Object[0]),
                    rowIndex, importLog, billData);
                return;
            }
            if (ObjectUtils.isEmpty(rank) && isOpenRank) {
                writeErrorLog(
                    ResManager.loadKDString("请填写薪档。", "DecAdjRecordHRImportHelper_28",
                        "swc-hcdm-business", new Object[0]),
                    rowIndex, importLog, billData);
                return;
            }
        }

        // An empty range map means no grade or rank can be valid, even when the sheet gives none.
        if (MapUtils.isEmpty(gradeRankKeys)) {
            writeErrorLog(MessageFormat.format(
                ResManager.loadKDString("{0}未匹配到符合条件的薪酬标准表，请核实后再添加。", "DecAdjRecordHRImportHelper_42",
                    "swc-hcdm-business", new Object[0]),
                item.getString("name")), rowIndex, importLog, billData);
            return;
        }
        if (ObjectUtils.isEmpty(grade)) {
            return;
        }
        // The id is stored even when it is null. On a miss, the allowed range is described by its
        // display name, fetched with the row index as the lookup key.
        Long gradeMatchId = gradeRankMatch("grade", grade.getString("name"), rankAndGradeNameMaps, gradeRankKeys, null);
        gradeBaseMap.put(rowIndex, gradeMatchId);
        if (gradeMatchId == null) {
            String rangeName = getStdRangeNameByRangeId(String.valueOf(rowIndex), stdTableId, isOpenRank, gradeRankKeys);
            logger.info(" rangeName is:{}", rangeName);
            writeErrorLog(MessageFormat.format(gradeOrRankNoMatch, rangeName), rowIndex, importLog, billData);
            return;
        }
        if (gradeMatchId != null && ObjectUtils.isNotEmpty(rank)) {
            // The rank is matched only among the ranks listed under the matched grade, so a rank
            // name that is valid under another grade still fails.
            Long rankMatchId = gradeRankMatch("rank", rank.getString("name"), rankAndGradeNameMaps, gradeRankKeys, gradeMatchId);
            rankBaseMap.put(rowIndex, rankMatchId);
            if (rankMatchId == null) {
                String rangeName = getStdRangeNameByRangeId(String.valueOf(rowIndex), stdTableId, isOpenRank, gradeRankKeys);
                logger.info(" rangeName is:{}", rangeName);
                writeErrorLog(MessageFormat.format(gradeOrRankNoMatch, rangeName), rowIndex, importLog, billData);
                return;
            }
        }
    }

    /**
     * @Description 引入文件和定调薪档案一一对应
     */
    public static void fileEqualValidate(List<ImportBillData> list, Map<String, Object> baseDataMap, ImportLog importLog) {
        // Makes each file version's rows pass or fail together within a bill. If any row of a
        // version already has an error, its other rows in the same bill get an error too. Rows
        // with no determined version are reported here as well, but only when the first bill's
        // sheet already has row errors. The sheet name of the first bill is used for all bills.
        String rowHasErrorMsg =
                ResManager.loadKDString("本次导入数据中，该行存在其他的定调薪数据校验未通过，系统要求每次引入的同一个档案数据需同时校验通过后才可导入，请调整。",
                    "DecAdjRecordHRImportHelper_14", "swc-hcdm-business", new Object[0]);
        String noMatchFile = ResManager.loadKDString("没有匹配到有效的档案版本。",
            "DecAdjRecordHRImportHelper_18", "swc-hcdm-business", new Object[0]);
        Map<Integer, Object> deterFileMap = (Map<Integer, Object>)baseDataMap.get("salaryadjfile.number");
        if (MapUtils.isEmpty(importLog.getRowErrors()) || CollectionUtils.isEmpty(list)
            || MapUtils.isEmpty(importLog.getRowErrors().get(list.get(0).getSheetName()))) {
            return;
        }
        Set<Integer> errorIndexSet = importLog.getRowErrors().get(list.get(0).getSheetName()).keySet();
        if (MapUtils.isEmpty(deterFileMap) || CollectionUtils.isEmpty(errorIndexSet)) {
            return;
        }
        Set<Long> errorFileIds = new HashSet<>(16);
        for (ImportBillData billData : list) {
            // The set is cleared for each bill, so errors spread only among rows of the same bill.
            errorFileIds.clear();
            JSONArray jsonRecord = billData.getData().getJSONArray("hcdm_salaryadjrecord");
            jsonRecord.stream().forEach(obj -> {
                Integer rowIndex = ((JSONObject)obj).getInteger("$excelIndex");
                Object fileObj = deterFileMap.get(rowIndex);
                if (ObjectUtils.isEmpty(fileObj) || !(fileObj instanceof DynamicObject)) {
                    writeErrorLog(noMatchFile, rowIndex, importLog, billData);
                    // Returning from the lambda moves on to the next row. A row without a version
                    // is flagged and does not add a version id.
                    return;
                }
                if (errorIndexSet.contains(rowIndex)) {
                    errorFileIds.add(((DynamicObject)fileObj).getLong("id"));
                    return;
                }
            });
            if (CollectionUtils.isEmpty(errorFileIds)) {
                continue;
            }
            jsonRecord.stream().forEach(obj -> {
                Integer rowIndex = ((JSONObject)obj).getInteger("$excelIndex");
                // For example, if rows 3 and 4 share version 10 and only row 3 has an error, row 4
                // gets the message. Rows whose entry is still a Long boid are flagged by the first
                // pass, so this cast only runs on version objects.
                if (ObjectUtils.isNotEmpty(deterFileMap.get(rowIndex)) && !errorIndexSet.contains(rowIndex) && errorFileIds
                    .contains(((DynamicObject)deterFileMap.get(rowIndex)).getLong("id"))) {
                    // 和此错误行对应的档案相同，但是未在错误行集合中
                    writeErrorLog(rowHasErrorMsg, rowIndex, importLog, billData);
                }
            });
        }
    }

    /**
     * @Description 人员信息相关的校验
     */
    public static void personDataValidate(String empnumber, JSONObject person, JSONObject record,
        DynamicObject adjFile, ImportLog importLog, ImportBillData billData,
        Map<Long, List<DynamicObject>> jobLevelGradeMap, Map<Integer, Object> jobLevelGradeBaseMap) {
        // Compares the person row with the file version and stops at the first mismatch. The order
        // is admin org, position, employee number, name, org, country, pay system, job level and
        // job grade. Matched job level and grade objects are stored per row for
        // supplyDecadjrelperson. Fields left empty in the sheet are not checked.
        String adminorgnotequal =
                ResManager.loadKDString("行政组织与定调薪档案基本信息不一致，请调整。",
                    "DecAdjRecordHRImportHelper_5", "swc-hcdm-business", new Object[0]);
        String positionnotequal =
                ResManager.loadKDString("岗位与定调薪档案基本信息不一致，请调整。",
                    "DecAdjRecordHRImportHelper_6", "swc-hcdm-business", new Object[0]);
        String nameNotMatchFile =
                ResManager.loadKDString("姓名{0}与工号{1}不匹配，请确认。", "DecAdjRecordHRImportHelper_7",
                    "swc-hcdm-business", new Object[0]);
        String empNumNotMatchFile =
                ResManager.loadKDString("工号{0}与档案编号{1}不匹配，请确认。", "DecAdjRecordHRImportHelper_8",
                    "swc-hcdm-business", new Object[0]);
        // 行政组织和岗位匹配
        JSONObject adminorg = person.getJSONObject("adminorg");
        JSONObject position = person.getJSONObject("position");
        Integer rowIndex = record.getInteger("$excelIndex");
        if (ObjectUtils.isNotEmpty(adminorg) && adminorg.containsKey("id")
            && adminorg.getLong("id").longValue() != adjFile.getLong("adminorg.id")) {
            writeErrorLog(adminorgnotequal, rowIndex, importLog, billData);
            return;
        }
        if (ObjectUtils.isNotEmpty(position) && position.containsKey("id")
            && position.getLong("id").longValue() != adjFile.getLong("position.id")) {
            writeErrorLog(positionnotequal, rowIndex, importLog, billData);
            return;
        }

        // 姓名和工号相匹配
        String personname = person.getString("personname");
        String fileEmpNumber = adjFile.getString("employee.empnumber");
        // The header's employee number must equal the version's employee number. This catches a
        // typed file number that belongs to another employee.
        if (!empnumber.equals(fileEmpNumber)) {
            writeErrorLog(MessageFormat.format(empNumNotMatchFile, personname, empnumber), rowIndex, importLog,
                billData);
            return;
        }
        String filePersonName = adjFile.getString("person.name");
        // A blank name skips the name check, so only a typed name is compared with the version's
        // person name.
        if (StringUtils.isNotBlank(personname) && !personname.equals(filePersonName)) {
            writeErrorLog(MessageFormat.format(nameNotMatchFile, personname, empnumber), rowIndex, importLog,
                billData);
            return;
        }
        // The version's effective date, formatted yyyy-MM-dd, is shown in the following mismatch
        // messages.
        String bsed = SWCDateTimeUtils.format(adjFile.getDate("bsed"), "yyyy-MM-dd");
        // 任职经历相关
        JSONObject org1 = person.getJSONObject("org");
        if (ObjectUtils.isNotEmpty(org1) && org1.containsKey("id")
            && org1.getLong("id").longValue() != adjFile.getLong("org.id")) {
            writeErrorLog(MessageFormat.format(
                ResManager.loadKDString("您填写的薪酬管理组织与定调薪档案基本信息在{0}的信息不符，请确认。",
                    "DecAdjRecordHRImportHelper_29", "swc-hcdm-business",
                    new Object[0]),
                bsed), rowIndex, importLog, billData);
            return;
        }
        JSONObject country = person.getJSONObject("country");
        if (ObjectUtils.isNotEmpty(country) && country.containsKey("id")
            && country.getLong("id").longValue() != adjFile.getLong("country.id")) {
            writeErrorLog(MessageFormat.format(
                ResManager.loadKDString("您填写的薪酬管理属地与定调薪档案基本信息在{0}的信息不符，请确认。",
                    "DecAdjRecordHRImportHelper_30", "swc-hcdm-business",
                    new Object[0]),
                bsed), rowIndex, importLog, billData);
            return;
        }
        
        // 薪酬体系校验
        JSONObject stdscm = person.getJSONObject("stdscm");
        if (ObjectUtils.isNotEmpty(stdscm) && stdscm.containsKey("id")
            && stdscm.getLong("id").longValue() != adjFile.getLong("stdscm.id")) {
            writeErrorLog(MessageFormat.format(ResManager.loadKDString("您填写的薪酬体系与定调薪档案基本信息在{0}的信息不符，请确认。",
                "DecAdjRecordHRImportHelper_36", "swc-hcdm-business",
                new Object[0]), bsed), rowIndex,
                importLog, billData);
            return;
        }

        // 职级、职等相关
        JSONObject joblevel = person.getJSONObject("joblevel");
        Long employeeId = adjFile.getLong("employee.id");
        // A job level must match one of the employee's relations whose period covers the record's
        // bsed and whose level name equals the typed name.
        if (ObjectUtils.isNotEmpty(joblevel) && joblevel.containsKey("id") && jobLevelGradeMap != null) {
            DynamicObject matchObj =
                    matchJobGrade("joblevel.name", joblevel.getString("name"), record, jobLevelGradeMap.get(employeeId));
            if (matchObj == null) {
                writeErrorLog(
                    ResManager.loadKDString("职级、职等与员工当前生效日期下职级职等不符，请确认。",
                        "DecAdjRecordHRImportHelper_41", "swc-hcdm-business",
                        new Object[0]),
                    rowIndex, importLog, billData);
                return;
            }
            // Level and grade share one inner map per row, so when both match the row holds both
            // "joblevel" and "jobgrade".
            HashMap<String, Object> valueMap =
                    (HashMap<String, Object>)jobLevelGradeBaseMap.computeIfAbsent(rowIndex, value -> new HashMap<>(16));
            valueMap.put("joblevel", matchObj.get("joblevel"));
        }

        JSONObject jobgrade = person.getJSONObject("jobgrade");
        if (ObjectUtils.isNotEmpty(jobgrade) && jobgrade.containsKey("id") && jobLevelGradeMap != null) {
            DynamicObject matchObj =
                    matchJobGrade("jobgrade.name", jobgrade.getString("name"), record, jobLevelGradeMap.get(employeeId));
            if (matchObj == null) {
                writeErrorLog(
                    ResManager.loadKDString("职级、职等与员工当前生效日期下职级职等不符，请确认。",
                        "DecAdjRecordHRImportHelper_41", "swc-hcdm-business",
                        new Object[0]),
                    rowIndex, importLog, billData);
                return;
            }
            HashMap<String, Object> valueMap =
                    (HashMap<String, Object>)jobLevelGradeBaseMap.computeIfAbsent(rowIndex, value -> new HashMap<>(16));
            valueMap.put("jobgrade", matchObj.get("jobgrade"));
        }
    }

    /**
     * Returns the first relation whose start and end dates cover the record's bsed and whose named
     * property equals the given name. It returns null for an empty list, a blank name or a bsed
     * that is not a Date.
     */
    private static DynamicObject matchJobGrade(String property, String name, JSONObject record,
                                               List<DynamicObject> list) {
        if (CollectionUtils.isEmpty(list) || StringUtils.isBlank(name)) {
            return null;
        }

        Object bsedObj = record.get("bsed");
        if (bsedObj != null && !(bsedObj instanceof Date)) {
            return null;
        }
        Date bsed = (Date)bsedObj;
        return list.stream()
            .filter(obj -> SWCDateTimeUtils.isCover(bsed, obj.getDate("startdate"), obj.getDate("enddate"))
                && obj.getString(property).equals(name))
            .findFirst().orElse(null);
    }

    /**
     * @Description 校验档案编号
     * 1、当未填写薪调薪档案编号时：
     *		若查询不到数据，则提示：未找到可用档案，请填写档案编号；
     *		若查询到的数据是无操作权限，则提示：无档案编号{0}的操作权限。
     */
    public static void adjBillNoValidate(ImportLog importLog,
                                         Map<String, List<DynamicObject>> noPerAdjFileForEmpMap,
                                         Map<String, List<DynamicObject>> perAdjFileForEmpMap,
                                         Map<String, List<DynamicObject>> noperFileMap, Map<String, List<DynamicObject>> perFileMap,
                                         Map<Integer, Object> baseFileMap, ImportBillData billData, String empnumber, JSONObject recObj) {
        // Finds the file a record row belongs to and stores its boid under the row index. A typed
        // file number is checked first: it must exist, be permitted and have an eligible status.
        // The employee's own files are always checked too. Without a typed number the employee
        // must have exactly one distinct eligible file number, and with one it must be among the
        // employee's eligible files.
        String noFilePerMsg =
                ResManager.loadKDString("无档案编号{0}的操作权限。", "DecAdjRecordHRImportHelper_1",
                    "swc-hcdm-business", new Object[0]);
        String suitFileMsg = ResManager.loadKDString("只有已审核、已失效的定调薪档案才支持引入定调薪数据。",
            "DecAdjRecordHRImportHelper_3", "swc-hcdm-business", new Object[0]);
        String findMuliFile =
                ResManager.loadKDString("系统为您找到多个定调薪档案，请填写档案编号。", "DecAdjRecordHRImportHelper_4",
                    "swc-hcdm-business", new Object[0]);
        String notMatch = ResManager.loadKDString("工号{0}与档案编号{1}不匹配。", "DecAdjRecordHRImportHelper_23",
            "swc-hcdm-business", new Object[0]);
        Integer rowIndex = recObj.getInteger("$excelIndex");
        DynamicObject fileFromNum = null;
        if (ObjectUtils.isNotEmpty(recObj.get("salaryadjfile"))) {
            JSONObject jsfile = recObj.getJSONObject("salaryadjfile");
            // A file cell present without an id returns before storing anything, so the row stays
            // unresolved and later stages skip it.
            if (!jsfile.containsKey("id")) {
                return;
            }
            String fileNumber = jsfile.getString("number");
            List<DynamicObject> perFileList = perFileMap.get(fileNumber);
            List<DynamicObject> noperFileList = noperFileMap.get(fileNumber);
            // The file exists in the unfiltered query but not in the permitted one, so the user
            // lacks permission for it.
            if (CollectionUtils.isNotEmpty(noperFileList) && CollectionUtils.isEmpty(perFileList)) {
                writeErrorLog(MessageFormat.format(noFilePerMsg, empnumber), rowIndex, importLog, billData);
                return;
            }
            if (CollectionUtils.isEmpty(perFileList)) {
                writeErrorLog(
                    ResManager.loadKDString("未找到可用档案，请填写档案编号。", "DecAdjRecordHRImportHelper_31",
                        "swc-hcdm-business", new Object[0]),
                    rowIndex, importLog, billData);
                return;
            }
            // Only files that pass the status filter count, and the first of them is kept for the
            // later comparison with the employee's files.
            List<DynamicObject> matchObj = matchFileWithStatus(perFileList);
            if (CollectionUtils.isEmpty(matchObj)) {
                writeErrorLog(suitFileMsg, rowIndex, importLog, billData);
                return;
            }
            fileFromNum = matchObj.get(0);
        }
        List<DynamicObject> noperList = noPerAdjFileForEmpMap.get(empnumber);
        List<DynamicObject> perList = perAdjFileForEmpMap.get(empnumber);
        
        // The same existence and permission test is applied to all files of the employee, whether
        // or not a number was typed.
        if (CollectionUtils.isNotEmpty(noperList) && CollectionUtils.isEmpty(perList)) {
            writeErrorLog(MessageFormat.format(noFilePerMsg, empnumber), rowIndex, importLog, billData);
            return;
        }

        if (CollectionUtils.isEmpty(perList)) {
            writeErrorLog(
                ResManager.loadKDString("未找到可用档案，请填写档案编号。", "DecAdjRecordHRImportHelper_31",
                    "swc-hcdm-business", new Object[0]),
                rowIndex, importLog, billData);
            return;
        }
        List<DynamicObject> matchObj = matchFileWithStatus(perList);
        if (CollectionUtils.isEmpty(matchObj)) {
            writeErrorLog(
                ResManager.loadKDString("未找到可用档案，" + "只有已审核、已失效的定调薪档案才支持引入定调薪数据。",
                    "DecAdjRecordHRImportHelper_2", "swc-hcdm-business",
                    new Object[0]),
                rowIndex, importLog, billData);
            return;
        }

        if (ObjectUtils.isEmpty(recObj.get("salaryadjfile"))) {
            // Groups are counted by file number, so several versions of one file are accepted
            // while two different files are not. For example, versions of F1 only pass, but F1 and
            // F2 together raise the multiple-files error.
            Map<String, List<DynamicObject>> groupMap = matchObj.stream().collect(Collectors.groupingBy(obj->obj.getString("number")));
            if (groupMap.size() > 1) {
                writeErrorLog(findMuliFile, rowIndex, importLog, billData);
                return;
            }
        }
        if (fileFromNum != null) {
            Set<String> numberSet = matchObj.stream().map(obj->obj.getString("number")).collect(Collectors.toSet());
            Set<String> empnumberSet = matchObj.stream().map(obj->obj.getString("employee.empnumber")).collect(Collectors.toSet());
            String fileNumFromNum = fileFromNum.getString("number");
            
            // The typed file must appear among the employee's eligible files by number and by
            // employee number, or the number is reported as not matching this employee.
            if (!numberSet.contains(fileNumFromNum)) {
                writeErrorLog(MessageFormat.format(notMatch, empnumber, fileNumFromNum), rowIndex, importLog, billData);
                return;
            }

            if (!empnumberSet.contains(fileFromNum.getString("employee.empnumber"))) {
                writeErrorLog(MessageFormat.format(notMatch, empnumber, fileNumFromNum), rowIndex, importLog, billData);
                return;
            }
        } else {
            // Without a typed number, the first eligible file of the single group is used.
            fileFromNum = matchObj.get(0);
        }
        // A Long boid is stored here. fileVersionConfirm later replaces it with the matched
        // version object.
        baseFileMap.put(rowIndex, fileFromNum.getLong("boid"));
    }

    /**
     * @Description 获取基础数据，并对excel引入对象赋值
     */
    public static void packBaseDataForDynamicObject(Map<String, Object> baseDataMap,
        List<ImportBillData> importBillData, Object[] objects) {
        // Fills the platform objects built from the sheet, using the maps the validation stages
        // left in baseDataMap. It throws when no row was resolved. Grade and rank ids become
        // objects in place, record and person ids are mapped to sheet rows, and a person object is
        // created for each record that has none. Each record and its person are then filled from
        // the version and the standard match.
        if (MapUtils.isEmpty(baseDataMap) || ObjectUtils.isEmpty(baseDataMap.get("salaryadjfile.number"))) {
            logger.info(" packBaseDataForDynamicObject deterFileMap is empty~~ ");
            throw new KDBizException(
                "DecAdjRecordHRImportPlugin.packBaseDataForDynamicObject deterFileMap is empty ~~");
        }
        Map<Integer, Object> deterFileMap = (Map<Integer, Object>)baseDataMap.get("salaryadjfile.number");
        
        // 薪等标准表相关 key:行号 value:标准表行数据
        Map<Integer, Object> gradeBaseMap = null;
        if (ObjectUtils.isNotEmpty(baseDataMap.get("grade.name"))) {
            gradeBaseMap = (Map<Integer, Object>)baseDataMap.get("grade.name");
        }
        // Converts the stored grade ids into grade objects inside the same map. supplyDecAdjRecord
        // then sets the objects directly.
        getGradeOrRankObjs("grade", gradeBaseMap);
        Map<Integer, Object> rankBaseMap = null;
        if (ObjectUtils.isNotEmpty(baseDataMap.get("rank.name"))) {
            rankBaseMap = (Map<Integer, Object>)baseDataMap.get("rank.name");
        }
        getGradeOrRankObjs("rank", rankBaseMap);
        
        Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap = null;
        if (ObjectUtils.isNotEmpty(baseDataMap.get("std.table.match"))) {
            resultMap = (Map<Long, Map<Long, SalaryStdMatchResultNew>>)baseDataMap.get("std.table.match");
        }
        Map<String, Map<Long, DynamicObject>> tableAndCoeffObjs = null;
        if (ObjectUtils.isNotEmpty(baseDataMap.get("std.table.cof.quency"))) {
            tableAndCoeffObjs = (Map<String, Map<Long, DynamicObject>>)baseDataMap.get("std.table.cof.quency");
        }
         
        Map<Integer, Object> jobLevelGradeBaseMap = null;
        if (ObjectUtils.isNotEmpty(baseDataMap.get("joblevel.grade.name"))) {
            jobLevelGradeBaseMap = (Map<Integer, Object>)baseDataMap.get("joblevel.grade.name");
        }
        SWCDataServiceHelper adjRelPersonService = new SWCDataServiceHelper("hcdm_decadjrelperson");
        Map<Long, Integer> perRowIndexMap = new HashMap<>(16);
        Map<Long, Integer> recRowIndexMap = new HashMap<>(16);
        logger.info("packBaseDataForDynamicObject perRowIndexMap size:{},recRowIndexMap size:{}", perRowIndexMap.size(),
                recRowIndexMap.size());
        // The platform objects and the JSON rows carry the same ids. These maps turn an object's
        // id back into its spreadsheet row so the row-keyed maps can be read.
        for (ImportBillData billData : importBillData) {
            JSONArray jsonPerson = billData.getData().getJSONArray("hcdm_decadjrelperson");
            if (jsonPerson != null) {
                jsonPerson.stream().forEach(per -> {
                    JSONObject person = (JSONObject)per;
                    perRowIndexMap.put(person.getLong("id"), person.getInteger("$excelIndex"));
                });
            }
            JSONArray jsonRecord = billData.getData().getJSONArray("hcdm_salaryadjrecord");
            jsonRecord.stream().forEach(rec -> {
                JSONObject record = (JSONObject)rec;
                recRowIndexMap.put(record.getLong("id"), record.getInteger("$excelIndex"));
            });
        }
        // 按excel行号取引入的人员对象
        Map<Integer, DynamicObject> indexToPersonMap = new HashMap<>(16);
        for (Object obj : objects) {
            if (!ObjectUtils.isEmpty(((HashMap<String, Object>)obj).get("hcdm_decadjrelperson"))) {
                DynamicObjectCollection personCollection =
                        (DynamicObjectCollection)((HashMap<String, Object>)obj).get("hcdm_decadjrelperson");
                // Existing person objects are keyed by their row. If two share a row, the later
                // one wins.
                indexToPersonMap.putAll(personCollection.stream().collect(Collectors
                        .toMap(key -> perRowIndexMap.get(key.getLong("id")), Function.identity(), (o1, o2) -> o2)));
            }
        }
        DynamicObject defaultCurrency = queryRMBcurrency();
        MainEntityType adjPersonEntity = MetadataServiceHelper.getDataEntityType("hcdm_decadjrelperson");
        Map<Long, String> contrastIdToRecordMap = getContrastIdToRecord();
        int relPersonId = 0;
        // One id is reserved per record, because each record without a person row uses exactly
        // one. For example, with 3 records of which one has a person row, 2 ids are used and 1 is
        // left over.
        long[] personIds = ORM.create().genLongIds("hcdm_decadjrelperson", recRowIndexMap.size());
        SWCDataServiceHelper adjFileService = new SWCDataServiceHelper("hcdm_adjfileinfo");
        for (Object obj : objects) {
            DynamicObjectCollection personCollection = null;
            if (ObjectUtils.isEmpty(((HashMap<String, Object>)obj).get("hcdm_decadjrelperson"))) {
                // 没有人员数据时先补一个空集合
                personCollection = new DynamicObjectCollection();
                ((HashMap<String, Object>)obj).put("hcdm_decadjrelperson", personCollection);
            } else {
                personCollection =
                    (DynamicObjectCollection)((HashMap<String, Object>)obj).get("hcdm_decadjrelperson");
            }
            DynamicObjectCollection recordCollection =
                (DynamicObjectCollection)((HashMap<String, Object>)obj).get("hcdm_salaryadjrecord");
            for (DynamicObject record : recordCollection) {
                Integer rowIndex = recRowIndexMap.get(record.getLong("id"));
                // Records without a resolved file are left untouched, and no person object is made
                // for them.
                if (ObjectUtils.isEmpty(deterFileMap.get(rowIndex))) {
                    continue;
                }
                DynamicObject perObj = indexToPersonMap.get(rowIndex);
                if (perObj == null) {
                    // Guards the pre-generated id array before a new person takes the next id.
                    if (personIds == null || personIds.length < relPersonId + 1) {
                        throw new KDBizException(
                            "DecAdjRecordHRImportHelper.packBaseDataForDynamicObject new person index out of bound ~~~ ");
                    }
                    perObj = adjRelPersonService.generateEmptyDynamicObject();
                    perObj.set("id", personIds[relPersonId++]);
                    personCollection.add(perObj);
                }
                Object fileObj = deterFileMap.get(rowIndex);
                if (ObjectUtils.isEmpty(fileObj)) {
                    throw new KDBizException(
                        "DecAdjRecordHRImportHelper.packBaseDataForDynamicObject fileObj is null ~~~ ");
                }
                DynamicObject adjFile = (DynamicObject)fileObj;
                SalaryStdMatchResultNew stdMachResult = null;
                if (MapUtils.isNotEmpty(resultMap)
                    && ObjectUtils.isNotEmpty(resultMap.get(adjFile.getLong("id")))) {
                    stdMachResult = resultMap.get(adjFile.getLong("id")).get(record.getLong("standarditem.id"));
                }
                // relpersonid links the record to its person. recordVersionSlice uses this link to
                // pair them when saving.
                record.set("relpersonid", perObj.getLong("id"));
                supplyDecAdjRecord(deterFileMap, gradeBaseMap, rankBaseMap,
                    tableAndCoeffObjs, record,
                    rowIndex, stdMachResult, defaultCurrency, adjFileService);
                supplyDecadjrelperson(rowIndex, record, perObj, adjFile, stdMachResult, jobLevelGradeBaseMap,
                    adjPersonEntity, contrastIdToRecordMap);
            }
        }
    }

    /**
     * @Description 补齐定调薪记录
     */
    private static void supplyDecAdjRecord(Map<Integer, Object> deterFileMap,
        Map<Integer, Object> gradeBaseMap,
        Map<Integer, Object> rankBaseMap,
        Map<String, Map<Long, DynamicObject>> tableAndCoeffObjs, DynamicObject record, Integer rowIndex,
        SalaryStdMatchResultNew stdMachResult,
        DynamicObject defaultCurrency, SWCDataServiceHelper adjFileService) {
        // Fills one record from the row's file version, grade, rank, standard match and currency.
        // Both the standard table and the coefficient are cleared first, so they end up set only
        // from this match.
        record.set("datasource", EventTypeEnum.SALARYADJRECORD_IMPORT.getCode());
        if (ObjectUtils.isNotEmpty(deterFileMap.get(rowIndex))) {
            DynamicObject adjFile = (DynamicObject)deterFileMap.get(rowIndex);
            // salaryadjfile gets an empty object that carries only the file boid, while
            // salaryadjfilevid gets the full version. recordVersionSlice groups records by the
            // boid.
            DynamicObject dy = adjFileService.generateEmptyDynamicObject();
            dy.set("id", adjFile.getLong("boid"));
            record.set("salaryadjfile", dy);
            record.set("salaryadjfilevid", adjFile);
        }
        if (MapUtils.isNotEmpty(gradeBaseMap) && ObjectUtils.isNotEmpty(gradeBaseMap.get(rowIndex))) {
            record.set("grade", gradeBaseMap.get(rowIndex));
        }
        if (MapUtils.isNotEmpty(rankBaseMap) && ObjectUtils.isNotEmpty(rankBaseMap.get(rowIndex))) {
            record.set("rank", rankBaseMap.get(rowIndex));
        }
        // The allowed grade and rank range from the match is stored on the record as a JSON
        // string.
        if (stdMachResult != null && MapUtils.isNotEmpty(stdMachResult.getRangeData())) {
            // 记录薪等薪档范围
            Map<Long, List<Long>> rangeData = stdMachResult.getRangeData();
            String jsonRangeData = JSON.toJSONString(rangeData);
            logger.info("salargrel rangeResultData is:{}",jsonRangeData);
            record.set("salargrel", jsonRangeData);
        }
        if (ObjectUtils.isNotEmpty(defaultCurrency)) {
            int amtPrecision = defaultCurrency != null ? defaultCurrency.getInt("amtprecision") : 2;
            logger.info("amtPrecision is [{}]", amtPrecision);
            BigDecimal amount = record.getBigDecimal("amount");
            logger.info("amount is {}", amount);
            // The amount is rounded half-up to the currency's amount precision. For example,
            // 12.345 with precision 2 becomes 12.35. When no currency was found, the amount is
            // left unrounded and no currency is set.
            record.set("amount", amount.setScale(amtPrecision, RoundingMode.HALF_UP));
            record.set("currency", defaultCurrency);
        }
        //从标准表自动赋值
        record.set("salarystd", null);
        record.set("coefficient", null);
        if (tableAndCoeffObjs != null && stdMachResult != null) {
            Map<Long, DynamicObject> stdTableDynMap = tableAndCoeffObjs.get("stdTableVid");
            Map<Long, DynamicObject> coefficientMap = tableAndCoeffObjs.get("coefficientVid");
            if (MapUtils.isNotEmpty(stdTableDynMap) && stdMachResult.getStdTableVid() != null
                && stdMachResult.getStdTableVid() > 0) {
                DynamicObject stdTable = stdTableDynMap.get(stdMachResult.getStdTableVid());
                record.set("salarystd", stdTable);
                // A frequency typed in the sheet is kept, and the standard table's frequency is
                // used only when the cell is empty.
                if (ObjectUtils.isEmpty(record.get("frequency"))) {
                    record.set("frequency", stdTable.get("frequency"));
                }
            }
            if (MapUtils.isNotEmpty(coefficientMap) && stdMachResult.getCoefficientVid() != null
                && stdMachResult.getCoefficientVid() > 0) {
                record.set("coefficient", coefficientMap.get(stdMachResult.getCoefficientVid()));
            }
        }
        // 是否下推
        if (StringUtils.isBlank(record.getString("needpush"))) {
            record.set("needpush", "1");
        }

        // A zero actual amount is cleared to null, so a zero and an empty cell are stored alike.
        if (ObjectUtils.isNotEmpty(record.get("actualamount"))
            && record.getBigDecimal("actualamount").compareTo(BigDecimal.ZERO) == 0) {
            record.set("actualamount", null);
        }
    }

    /**
     * @Description 记录版本切割
     */
    public static void recordVersionSlice(Map<Long, String> salaryadjrsnToType, Object[] objects) {
        // Groups all records by file boid and builds one entity per file, pairing each record with
        // its person. Decision-type and adjustment-type entities are then saved as time versions
        // in a new transaction under one event. A non-empty result map from either save is treated
        // as failure, and the transaction is rolled back.
        AdjFileApplicationService adjFileApplicationService =
                DomainFactory.getInstance(AdjFileApplicationService.class);

        List<DecAdjSalaryEntity> decSalaryEntityList = new ArrayList<>(objects.length);
        List<DecAdjSalaryEntity> adjSalaryEntityList = new ArrayList<>(objects.length);
        Map<Long, DynamicObject> idToPersonMap = new HashMap<>(objects.length);
        List<DynamicObject> recordList = new ArrayList<>(objects.length);
        for (Object obj : objects) {
            DynamicObjectCollection personCollection =
                (DynamicObjectCollection)((HashMap<String, Object>)obj).get("hcdm_decadjrelperson");
            // Persons from all objects are indexed by id so that setPersonRecordEntity can look
            // them up through relpersonid. On duplicate ids the later person wins.
            idToPersonMap.putAll(
                personCollection.stream().collect(Collectors.toMap(key -> key.getLong("id"), Function.identity(), (o1, o2) -> o2)));
            DynamicObjectCollection recordCollection =
                    (DynamicObjectCollection)((HashMap<String, Object>)obj).get("hcdm_salaryadjrecord");
            recordList.addAll(recordCollection.stream().collect(Collectors.toList()));
        }
        // Records without a file are left out. Only records that packBaseDataForDynamicObject
        // filled get a file object.
        Map<Long, List<DynamicObject>> fileIdToRecords = recordList.stream()
                .filter(rec -> ObjectUtils.isNotEmpty(rec.get("salaryadjfile"))).collect(Collectors.groupingBy(record-> record.getLong("salaryadjfile.id")));
        for (Map.Entry<Long, List<DynamicObject>> fileIdToRecord : fileIdToRecords.entrySet()) {
            List<DynamicObject> subrRecordList = fileIdToRecord.getValue();
            DecAdjSalaryEntity decAdjSalaryEntity = new DecAdjSalaryEntity();
            // The first record sets the reason type and version id for the whole group. This
            // relies on validateAfterDeterFile rejecting mixed reasons per version.
            initDecAdjSalaryEntity(subrRecordList.get(0), salaryadjrsnToType, decAdjSalaryEntity);
            List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities =
                new ArrayList<>(subrRecordList.size());
            setPersonRecordEntity(idToPersonMap, subrRecordList, salaryAdjRecordRelPersonDynEntities);
            decAdjSalaryEntity.setSalaryAdjRecordRelPersonDynEntities(salaryAdjRecordRelPersonDynEntities);
            // An entity whose type is neither decision nor adjustment is not added to either list
            // and is not saved.
            if (decAdjSalaryEntity.getBillType().equals(AdjAttributionType.DECATTRTYPE)) {
                decSalaryEntityList.add(decAdjSalaryEntity);
            }
            if (decAdjSalaryEntity.getBillType().equals(AdjAttributionType.ADJATTRTYPE)) {
                adjSalaryEntityList.add(decAdjSalaryEntity);
            }
        }
        // requiresNew runs the saves in a transaction separate from the caller's, so the rollback
        // below undoes only these saves.
        TXHandle txHandle = TX.requiresNew();
        String event = adjFileApplicationService.beginEvent(EventTypeEnum.SALARYADJRECORD_IMPORT.getCode());
        try {
            if (CollectionUtils.isNotEmpty(decSalaryEntityList)) {
                Map<String, String> decResultMap =
                    adjFileApplicationService.saveTimeVersionForBill(decSalaryEntityList, new DecAdjSalaryEvent(event));
                if (MapUtils.isNotEmpty(decResultMap)) {
                    logger.info(" DecAdjRecordHRImportHelper.recordVersionSlice decResultMap is error:{}",
                        JSON.toJSONString(decResultMap));
                    throw new KDBizException(ResManager.loadKDString("定调薪记录版本切割异常,详细请看日志！",
                        "DecAdjRecordHRImportHelper_21", "swc-hcdm-business", new Object[0]));
                }
            }
            if (CollectionUtils.isNotEmpty(adjSalaryEntityList)) {
                Map<String, String> adjResultMap =
                    adjFileApplicationService.saveTimeVersionForBill(adjSalaryEntityList, new DecAdjSalaryEvent(event));
                if (MapUtils.isNotEmpty(adjResultMap)) {
                    logger.info(" DecAdjRecordHRImportHelper.recordVersionSlice decResultMap is error:{}",
                        JSON.toJSONString(adjResultMap));
                    throw new KDBizException(ResManager.loadKDString("定调薪记录版本切割异常,详细请看日志！",
                        "DecAdjRecordHRImportHelper_21", "swc-hcdm-business", new Object[0]));
                }
            }
        } catch (Exception ex) {
            logger.error("DecAdjRecordHRImportHelper.recordVersionSlice error:", ex);
            // Any failure, including the KDBizException thrown above, marks the transaction for
            // rollback and is rethrown with the generic message. The finally block closes the
            // handle and ends the event on both paths.
            txHandle.markRollback();
            throw new KDBizException(ex,
                new ErrorCode("", ResManager.loadKDString("定调薪记录版本切割异常,详细请看日志！",
                    "DecAdjRecordHRImportHelper_21", "swc-hcdm-business", new Object[0])), new Object[0]);
        } finally {
            txHandle.close();
            adjFileApplicationService.endEvent(Lists.newArrayList(event));
        }
    }

    /**
     * Pairs each record with the person its relpersonid points to. A record with no matching
     * person gets a null person.
     */
    private static void setPersonRecordEntity(Map<Long, DynamicObject> idToPersonMap, List<DynamicObject> recordList,
        List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities) {
        for (DynamicObject record : recordList) {
            SalaryAdjRecordRelPersonDynEntity sarPerRecord = new SalaryAdjRecordRelPersonDynEntity();
            sarPerRecord.setRelpersonDyn(idToPersonMap.get(record.getLong("relpersonid")));
            sarPerRecord.setSalaryAdjRecord(record);
            salaryAdjRecordRelPersonDynEntities.add(sarPerRecord);
        }
    }

    /**
     * Fills the file id, version id and bill type from one record. The attribution type is read
     * from the reason map, and the business id is the current time in milliseconds. It returns the
     * record's reason id.
     */
    private static Long initDecAdjSalaryEntity(DynamicObject record, Map<Long, String> salaryadjrsnToType,
        DecAdjSalaryEntity decAdjSalaryEntity) {
        Long salaryadjrsnId = record.getLong("salaryadjrsn.id");
        logger.info(" salaryadjrsnId is :{}", salaryadjrsnId);
        String attributionType = salaryadjrsnToType.get(salaryadjrsnId);
        decAdjSalaryEntity.setSalaryadjfileId(record.getLong("salaryadjfile.id"));
        decAdjSalaryEntity.setSalaryAdjFileVId(record.getLong("salaryadjfilevid.id"));
        decAdjSalaryEntity.setBillType(AdjAttributionType.getByCode(attributionType));
        decAdjSalaryEntity.setBussinessId(System.currentTimeMillis());
        return salaryadjrsnId;
    }

    /**
     * @Description 获取定调薪档案
     */
    public static DynamicObject[] getAdjFileList(Set<String> adjFileNum, Set<Long> employeeIds,
        QFilter[] adjFilePermFilter) {
        // Queries enabled files by file number, employee id or both, with the permission filters
        // added when given. With no numbers and no employee ids it returns an empty array without
        // querying. For example, only numbers gives the number filter and the enable filter.
        if (CollectionUtils.isEmpty(adjFileNum) && CollectionUtils.isEmpty(employeeIds)) {
            return new DynamicObject[0];
        }
        QFilter[] allFilter = new QFilter[0];
        if (CollectionUtils.isNotEmpty(adjFileNum)) {
            // 查询档案编号
            allFilter = ArrayUtils.addAll(allFilter, new QFilter("number", "in", adjFileNum));
        }
        if (CollectionUtils.isNotEmpty(employeeIds)) {
            allFilter = ArrayUtils.addAll(allFilter, new QFilter("employee.id", "in", employeeIds));
        }
        // 定调薪档案权限过滤
        if (ArrayUtils.isNotEmpty(adjFilePermFilter)) {
            logger.info("import adjFileNumber permissionFilter:{}", JSON.toJSONString(adjFilePermFilter));
            allFilter = ArrayUtils.addAll(allFilter, adjFilePermFilter);
        }
        // 是否启用
        QFilter qFilter = new QFilter("enable", "=", "1");
        allFilter = ArrayUtils.addAll(allFilter, qFilter);
        logger.info("import adjFileNumber allFilter:{}", JSON.toJSONString(allFilter));
        SWCDataServiceHelper swcDataServiceHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        return swcDataServiceHelper.query(adjfileInfoProp, allFilter);
    }

    /**
     * Keeps files whose status text occurs in the literal "C,D" and whose datastatus text occurs
     * in "0,1,2". Both tests use String.contains on those literals. A null or empty list gives an
     * empty list.
     */
    private static List<DynamicObject> matchFileWithStatus(List<DynamicObject> fileList) {
        List<DynamicObject> matchObj = new ArrayList<>(10);
        if (CollectionUtils.isNotEmpty(fileList)) {
            matchObj.addAll(fileList.stream().filter(file -> "C,D".contains(file.getString("status"))
                && "0,1,2".contains(file.getString("datastatus"))).collect(Collectors.toList()));
        }
        return matchObj;
    }

    /**
     * Records the message against the bill's sheet, its start and end indices and the row index. A
     * null log writes nothing.
     */
    private static void writeErrorLog(String errorMsg, Integer rowIndex, ImportLog importLog, ImportBillData billData) {
        if (importLog != null) {
            importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), rowIndex,
                errorMsg);
        }
    }

    /**
     * Gathers every grade id (range keys) and rank id (range values) from all match results. It
     * then reads their names with one query each and returns id-to-name maps under "grade" and
     * "rank". A key is left out when none of its ids are found. On duplicate ids the first name is
     * kept.
     */
    private static Map<String, Map<Long, String>> getGradeAndRankById(Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap) {
        Map<String, Map<Long, String>> gradeAndRankMap = new HashMap<>(16);
        if(MapUtils.isEmpty(resultMap)){
            return gradeAndRankMap;
        }

        Set<Long> gradeIdset = new HashSet<>(16);
        Set<Long> rankIdset = new HashSet<>(16);
        for(Map.Entry<Long,Map<Long,SalaryStdMatchResultNew>> subMap : resultMap.entrySet()){
            Map<Long,SalaryStdMatchResultNew> entry = subMap.getValue();
            for(Map.Entry<Long,SalaryStdMatchResultNew> ssubMap : entry.entrySet()){
                Map<Long,List<Long>> rangeData = ssubMap.getValue().getRangeData();
                if(MapUtils.isNotEmpty(rangeData)){
                    gradeIdset.addAll(rangeData.keySet());
                    if(CollectionUtils.isNotEmpty(rangeData.values())){
                        rangeData.values().forEach( subList ->{
                            if(CollectionUtils.isNotEmpty(subList)){
                                rankIdset.addAll(subList.stream().collect(Collectors.toSet()));
                            }
                        } );
                    }
                }
            }
        }

        if(CollectionUtils.isNotEmpty(gradeIdset)){
            DynamicObject[] gradDys = queryGrade(gradeIdset);
            Map<Long, String> gradIdToNameMap = Arrays.stream(gradDys).filter(obj -> ObjectUtils.isNotEmpty(obj))
                                                    .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("name"), (dy1, dy2) -> dy1));
            if(MapUtils.isNotEmpty(gradIdToNameMap)){
                gradeAndRankMap.put("grade",gradIdToNameMap);
            }
        }

        if(CollectionUtils.isNotEmpty(rankIdset)){
            DynamicObject[] rankDys = queryRank(rankIdset);
            Map<Long, String> rankIdToNameMap = Arrays.stream(rankDys).filter(obj -> ObjectUtils.isNotEmpty(obj))
                                                    .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("name"), (dy1, dy2) -> dy1));
            if(MapUtils.isNotEmpty(rankIdToNameMap)){
                gradeAndRankMap.put("rank",rankIdToNameMap);
            }
        }

        return gradeAndRankMap;
    }


    /**
     * 根据excel值与标准表数据匹配薪等、薪档
     */
    private static Long gradeRankMatch(String type, String excelValue, Map<String, Map<Long, String>> rankAndGradeMaps, Map<Long, List<Long>> gradeRankKeys, Long gradeId){
        // For "grade", returns the id whose name equals the sheet value and that is a key of the
        // range. For "rank", it searches only the ranks listed under gradeId. If several ids share
        // the name, the last one iterated wins. For example, range {11:[21,22]} with names 11 "G1"
        // and 21 "R1" maps "G1" to 11 and then "R1" to 21.
        Long matchId = null;
        if(org.apache.commons.collections.MapUtils.isEmpty(rankAndGradeMaps)
                || org.apache.commons.collections.MapUtils.isEmpty(rankAndGradeMaps.get(type))
                || StringUtils.isBlank(excelValue)){
            return matchId;
        }

        if("grade".equals(type)){
            if(org.apache.commons.collections.MapUtils.isEmpty(gradeRankKeys)
                    || org.apache.commons.collections.CollectionUtils.isEmpty(gradeRankKeys.keySet())){
                return matchId;
            }
            Map<Long, String> gradeMap = rankAndGradeMaps.get(type);
            Set<Long> gradIds = gradeRankKeys.keySet();
            for(Map.Entry<Long, String> subMpa : gradeMap.entrySet()){
                if(excelValue.equals(subMpa.getValue()) && gradIds.contains(subMpa.getKey())){
                    matchId = subMpa.getKey();
                }
            }
        }

        if("rank".equals(type)){
            if(org.apache.commons.collections.MapUtils.isNotEmpty(gradeRankKeys)
                    && org.apache.commons.collections.CollectionUtils.isNotEmpty(gradeRankKeys.values())){
                Map<Long, String> rankMap = rankAndGradeMaps.get(type);
                List<Long> rankIds = gradeRankKeys.get(gradeId);
                for(Map.Entry<Long, String> subMpa : rankMap.entrySet()){
                    if(excelValue.equals(subMpa.getValue()) && rankIds.contains(subMpa.getKey())){
                        matchId = subMpa.getKey();
                    }
                }
            }
        }

        return matchId;
    }


    /**
     * 根据薪等薪档组合获取范围值名称
     */
    public static String getStdRangeNameByRangeId(String rowIndex, Long stdTableId, boolean useRank, Map<Long, List<Long>> rangeData) {
        // Builds a single format request keyed by the row index string and reads the name back
        // under the same key. It returns an empty string when the service returns nothing.
        String rangeName = "";

        StdRangeNameFormatParam param = new StdRangeNameFormatParam();
        param.setUnionId(rowIndex);
        param.setRangeData(rangeData);
        param.setStdTableId(stdTableId);
        param.setUseRank(useRank);
        List<StdRangeNameFormatParam> params = new ArrayList<>(10);
        params.add(param);

        SalaryStdApplicationService service = DomainFactory.getInstance(SalaryStdApplicationService.class);
        Map<String, String> rowIndexRangeNameMap = service.getStdRangeNameByRangeId(params);

        if (MapUtils.isNotEmpty(rowIndexRangeNameMap)) {
            rangeName = rowIndexRangeNameMap.get(rowIndex);
            logger.info("amountStdRangeName = {}", rangeName);
        }
        logger.info(" final amountStdRangeName = {}", rangeName);
        return rangeName;
    }

    /**
     * Fills the related person from the file version wherever the sheet left a field empty. The
     * employee number is always overwritten with the version's. The pay system comes from the
     * match's version id when it is above zero. Job level and grade are replaced by the matched
     * relation's objects only when the sheet gave them. Standard-related person values are applied
     * only when the record has a grade or rank.
     */
    public static void supplyDecadjrelperson(Integer rowIndex, DynamicObject record, DynamicObject personObj,
        DynamicObject adjFile, SalaryStdMatchResultNew stdMachResult,
        Map<Integer, Object> jobLevelGradeBaseMap, MainEntityType adjPersonEntity,
        Map<Long, String> contrastIdToRecordMap) {
        if (StringUtils.isBlank(personObj.getString("personname"))) {
            personObj.set("personname", adjFile.get("person.name"));
        }
        personObj.set("empnumber", adjFile.get("employee.empnumber"));
        if (ObjectUtils.isEmpty(personObj.get("country"))) {
            personObj.set("country", adjFile.get("country"));
        }
        if (ObjectUtils.isEmpty(personObj.get("org"))) {
            personObj.set("org", adjFile.get("org"));
        }
        if (ObjectUtils.isEmpty(personObj.get("empgroup"))) {
            personObj.set("empgroup", adjFile.get("empgroup"));
        }
        if (ObjectUtils.isEmpty(personObj.get("adminorg"))) {
            personObj.set("adminorg", adjFile.get("empposorgrel.adminorg"));
        }
        if (ObjectUtils.isEmpty(personObj.get("depemp"))) {
            personObj.set("depemp", adjFile.get("depemp"));
        }
        if (ObjectUtils.isEmpty(personObj.get("assoadminorg"))) {
            personObj.set("assoadminorg", adjFile.get("assoadminorg"));
        }
        if (ObjectUtils.isEmpty(personObj.get("salaystructure"))) {
            personObj.set("salaystructure", adjFile.get("salaystructure"));
        }
        if (ObjectUtils.isEmpty(personObj.get("stdscm")) && stdMachResult != null
            && stdMachResult.getStdScmVid() > 0) {
            personObj.set("stdscm", stdMachResult.getStdScmVid());
        }
        if (ObjectUtils.isNotEmpty(personObj.get("joblevel")) && jobLevelGradeBaseMap != null
            && ObjectUtils.isNotEmpty(jobLevelGradeBaseMap.get(rowIndex))) {
            Map<String, Object> levelGrade = (Map<String, Object>)jobLevelGradeBaseMap.get(rowIndex);
            personObj.set("joblevel", levelGrade.get("joblevel"));
        }
        if (ObjectUtils.isNotEmpty(personObj.get("jobgrade")) && jobLevelGradeBaseMap != null
            && ObjectUtils.isNotEmpty(jobLevelGradeBaseMap.get(rowIndex))) {
            Map<String, Object> levelGrade = (Map<String, Object>)jobLevelGradeBaseMap.get(rowIndex);
            personObj.set("jobgrade", levelGrade.get("jobgrade"));
        }
        if (stdMachResult != null && MapUtils.isNotEmpty(stdMachResult.getPersonPropValue())
                    && (ObjectUtils.isNotEmpty(record.get("grade")) || ObjectUtils.isNotEmpty(record.get("rank")) )) {
            assembleFourPersonInfo(personObj, stdMachResult.getPersonPropValue(), adjPersonEntity, contrastIdToRecordMap);
        }
    }

    /**
     * Copies each standard-related value onto the person field mapped to its contrast id, leaving
     * fields the person already has unchanged. Basedata and date fields take the value directly. A
     * multi-basedata value is used only for "schooltype", where each id becomes a new entry with
     * fbasedataid set. Other property types are ignored.
     */
    public static void assembleFourPersonInfo(DynamicObject personObj, Map<Long, Object> conPropValMap,
        MainEntityType adjPersonEntity, Map<Long, String> contrastIdToRecordMap) {
        for (Map.Entry<Long, Object> subMap : conPropValMap.entrySet()) {
            Long contrastId = subMap.getKey();
            Object value = subMap.getValue();
            String colName = contrastIdToRecordMap.get(contrastId);
            logger.info("contrastId:{},value:{},colName:{}", contrastId, value, colName);
            DynamicProperty property = adjPersonEntity.getProperty(colName);
            if (ObjectUtils.isNotEmpty(personObj.get(colName))) {
                continue;
            }
            if (property instanceof BasedataProp) {
                Long obj = (Long)value;
                if (obj != null) {
                    personObj.set(colName, obj);
                }
            } else if ((Object) property instanceof DateProp) {
                Date obj = (Date)value;
                if (obj != null) {
                    personObj.set(colName, obj);
                }
            } else if ((Object) property instanceof MulBasedataProp) {
                List<Long> mulBaseBataIdList = (List<Long>)value;
                if (CollectionUtils.isEmpty(mulBaseBataIdList) || !colName.equals("schooltype")) {
                    continue;
                }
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

    /**
     * @Description 查询引入的定调薪类型
     */
    public static DynamicObject[] querySalaryadjustrsn(Set<Long> salaryadjrsnIds) {
        // Reads only the id and attribution type of the given reasons. fileValidate uses them to
        // classify rows as decision or adjustment.
        SWCDataServiceHelper salaryAdjsrnService = new SWCDataServiceHelper("hsbs_salaryadjustrsn");
        return salaryAdjsrnService.query("id,attributiontype", new QFilter[] {new QFilter("id", "in", salaryadjrsnIds)});
    }

    /**
     * Looks for the enabled system currency with id 1 and number CNY, and returns the first hit or
     * null. A null result means supplyDecAdjRecord neither rounds amounts nor sets a currency.
     */
    public static DynamicObject queryRMBcurrency() {
        QFilter qFilter = new QFilter("id", "=", 1L);
        qFilter.and("number", "=", "CNY");
        qFilter.and("issystem", "=", "1");
        qFilter.and("enable", "=", "1");
        SWCDataServiceHelper currencyService = new SWCDataServiceHelper("bd_currency");
        DynamicObject[] result = currencyService.query("id,amtprecision,number", new QFilter[] {qFilter});
        if (ArrayUtils.isNotEmpty(result)) {
            return result[0];
        }
        return null;
    }

    /**
     * Replaces each Long id in the map with the matching grade or rank object, changing the map in
     * place. Values that are not Long are looked up under 0L, and ids not found become null.
     * Nothing changes when the map is empty or the query returns nothing.
     */
    public static void getGradeOrRankObjs(String type, Map<Integer, Object> dataMap) {
        if (MapUtils.isEmpty(dataMap)) {
            return;
        }
        DynamicObject[] dynas = null;
        if ("grade".equals(type)) {
            dynas = queryGrade(dataMap.values().stream().filter(obj -> ObjectUtils.isNotEmpty(obj) && obj instanceof Long)
                .map(obj -> (Long)obj).collect(Collectors.toSet()));
        }
        if ("rank".equals(type)) {
            dynas = queryRank(dataMap.values().stream().filter(obj -> ObjectUtils.isNotEmpty(obj) && obj instanceof Long)
                .map(obj -> (Long)obj).collect(Collectors.toSet()));
        }
        if (ArrayUtils.isEmpty(dynas)) {
            return;
        }
        Map<Long, DynamicObject> idToObject = Arrays.stream(dynas)
            .collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (dy1, dy2) -> dy1));
        for (Map.Entry<Integer, Object> subMap : dataMap.entrySet()) {
            Object mapValue = subMap.getValue();
            Long value = 0L;
            if (mapValue instanceof Long) {
                value = (Long)mapValue;
            }
            subMap.setValue(idToObject.get(value));
        }
    }

    /**
     * Wraps the standard table and coefficient objects under the keys "stdTableVid" and
     * "coefficientVid". validateAfterDeterFile and supplyDecAdjRecord read them by those exact
     * keys.
     */
    public static Map<String, Map<Long, DynamicObject>> getStdTableAndCoeff(Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap) {
        Map<String, Map<Long, DynamicObject>> result = new HashMap<>(16);
        Map<String, Set<Long>> stdSourceVids = AdjBillEntryImpHelper.getStdSourceVids(resultMap);
        Map<Long, DynamicObject> stdTableDynMap = AdjBillEntryImpHelper.getStdTableInfo(stdSourceVids.get("stdTableVid"));
        Map<Long, DynamicObject> coefficientMap =
                AdjBillEntryImpHelper.getCoefficientInfo(stdSourceVids.get("coefficientVid"));
        result.put("stdTableVid", stdTableDynMap);
        result.put("coefficientVid", coefficientMap);
        return result;
    }

    /**
     * Reads id, name and number for the given grade ids. Both the name map and the id-to-object
     * conversion use this query.
     */
    public static DynamicObject[] queryGrade(Set<Long> gradeIdset){
        HRBaseServiceHelper gradeHelper = new HRBaseServiceHelper("hcdm_salarygradeentrytodb");
        return gradeHelper.query("id,name,number",new QFilter[]{new QFilter("id", "in", gradeIdset)});
    }

    public static DynamicObject[] queryRank(Set<Long> rankIdset){
        HRBaseServiceHelper rankHelper = new HRBaseServiceHelper("hcdm_rankgradeentrytodb");
        return rankHelper.query("id,name,number",new QFilter[]{new QFilter("id", "in", rankIdset)});
    }

    /**
     * Reads the job relations of the given employees with businessstatus "1", grouped by employee
     * id. An employee can have several periods, and matchJobGrade picks one by the record's date.
     */
    private static Map<Long, List<DynamicObject>> queryEmpjobrel(Set<Long> employeeIds) {
        DynamicObject[] empjobrelObjArr = new SWCDataServiceHelper("hrpi_empjobrel").query(
            "id,joblevel,jobgrade,employee,joblevel.name,jobgrade.name,startdate,enddate",
            new QFilter[] {new QFilter("employee.id", "in", employeeIds),
                    new QFilter("businessstatus", "=", "1")});
        return Arrays.stream(empjobrelObjArr).collect(Collectors.groupingBy(adjFile -> adjFile.getLong("employee.id")));
    }

    /**
     * Inverts two field mappings into contrast id to record field name, keeping only detail fields
     * that have a record field. For example, detail field x with contrast id 9 and record field y
     * gives 9 mapped to y.
     */
    private static Map<Long, String> getContrastIdToRecord() {
        Map<String, String> detailToRecord = AdjDetailFieldMappingHelper.getAdjDetailFieldToRecordField();
        Map<String, Long> detailToContrastId = AdjDetailFieldMappingHelper.getAdjDetailFieldToContrastCfg();
        Map<Long, String> recordToContrastId = new HashMap<>(detailToContrastId.size());
        for (Map.Entry<String, Long> subMap : detailToContrastId.entrySet()) {
            if (detailToRecord.get(subMap.getKey()) != null) {
                recordToContrastId.put(subMap.getValue(), detailToRecord.get(subMap.getKey()));
            }
        }
        return recordToContrastId;
    }
}
