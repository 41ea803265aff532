/*
 * Fills and calculates the fields of salary adjustment application person rows before the save
 * transaction. The draft validator is registered unless the invokeType option is "excelImport".
 * beforeExecuteOperationTransaction loads the bill referenced by the first row and fills default
 * entry fields from the bill and the standard scheme data. It then branches on the bill's
 * adjustment reason attribution type. For ADJATTRTYPE Excel imports it fills the previous
 * adjustment, grade and rank, queries standard amounts in one batch, and then computes amounts,
 * ratios, over-standard type and grade/rank alignment. Other Excel imports run bulk helpers
 * limited to the columns deserialized from dyncolname, and non-import saves only receive the
 * defaults.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.swc.hcdm.business.adjapprbill.AdjBillEntryImpHelper;
import kd.swc.hcdm.business.adjapprbill.AdjPersonPackageHelper;
import kd.swc.hcdm.business.adjapprbill.BillExRateManager;
import kd.swc.hcdm.business.adjapprbill.CalculateUtils;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprCreateGridHelper;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprGridHelper;
import kd.swc.hcdm.business.adjapprbill.enums.CalcType;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.common.entity.adjapprbill.AddFileReturnData;
import kd.swc.hcdm.common.enums.CalcSceneType;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.DecAdjSaveDraftValidator;
import kd.swc.hsbp.opplugin.web.SWCCoreBaseBillOp;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 调薪申请单保存驱动OP
 */
public class DecAdjEntrySaveDraftOp extends SWCCoreBaseBillOp {
    // 显示日志用
    private static Log logger = LogFactory.getLog(DecAdjEntrySaveDraftOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys();
    }

    /**
     * Only the exact value "excelImport" skips the draft validator; a blank or any other
     * invokeType adds it.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // Excel 导入时不添加保存草稿校验器
        String invokeType = getOption().getVariableValue("invokeType", "");
        logger.info("DecAdjSaveDraftOp.onAddValidators invokeType:{}", invokeType);
        if (!(StringUtils.isNotBlank(invokeType) && invokeType.equals("excelImport"))) {
            args.addValidator(new DecAdjSaveDraftValidator());
        }
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        long t0 = System.currentTimeMillis();
        // Read again here because the same option chooses which calculation branch runs below.
        String invokeType = getOption().getVariableValue("invokeType", "");
        String dyncolname = getOption().getVariableValue("dyncolname", "");
        // dyncolname carries a Base64-serialized set of column names, and only the non-ADJATTRTYPE
        // import branch uses it, as the set of columns to process.
        Set<String> colNameSet = (Set<String>) SerializationUtils.deSerializeFromBase64(dyncolname);

        // 获取调薪人员行信息
        DynamicObject[] personDynams = args.getDataEntities();
        // With no rows there is nothing to fill, so the method returns without querying the bill.
        if (ArrayUtils.isEmpty(personDynams)) {
            return;
        }
        // The bill id comes from the first row only; every later step treats all rows as belonging
        // to that one bill.
        Long billId = personDynams[0].getLong("adjapprbill"); // 调薪人员单字段
        logger.info("DecAdjSaveDraftOp.setLastAdjInfo billId is:{0},personNumber is:{1}", billId, personDynams.length);
        // 获取调薪单信息
        DynamicObject adjBillObj = AdjBillEntryImpHelper.queryAdjBillById(billId);
        logger.info("AdjBillEntryImpHelper.queryAdjBillById use time:{}", System.currentTimeMillis() - t0);
        // If no bill is found, no defaults or calculations are applied, and the rows are saved as
        // they came in.
        if (ObjectUtils.isEmpty(adjBillObj)) {
            logger.info("DecAdjSaveDraftOp.beforeExecuteOperationTransaction adjBillObj is null");
            return;
        }

        t0 = System.currentTimeMillis();
        logger.info("setExtItemFromPanel use time:{}", System.currentTimeMillis() - t0);

        t0 = System.currentTimeMillis();
        // Defaults are applied before the branch, so ismatchgraderank, matchstrategy, currency and
        // salbsed are already set when doSetGradeAndRank and the amount helpers read them.
        setDefaultData(adjBillObj, personDynams);
        logger.info("setDefaultData use time:{}", System.currentTimeMillis() - t0);

        // 按调薪原因的归属类型分别处理
        String salaryadjrsnType = adjBillObj.getString("salaryadjrsn.attributiontype");

        // For this attribution type, calculations run only on Excel import; other calls get just
        // the defaults set above.
        if (AdjAttributionType.ADJATTRTYPE.getCode().equals(salaryadjrsnType)) {
            if (StringUtils.isNotBlank(invokeType) && invokeType.equals("excelImport")) {

                // 组装查询薪酬标准金额和薪酬标准方案被调整人数信息的参数
                t0 = System.currentTimeMillis();
                // Collects the query parameters from all rows so that the standard amount service
                // is called once for the whole batch.
                Set<StdAmountQueryParam> salaryStdAmountParams = new HashSet<>(10);
                // Uses the entry type of the first row; the key set of the resulting property map
                // is passed to the helpers as the set of entry fields that exist.
                EntityType entityType =
                    (EntityType)personDynams[0].getDynamicObjectCollection("entryentity")
                        .getDynamicObjectType();
                Map<String, IDataEntityProperty> apprBillEntryPropertyMap =
                    DecAdjApprCreateGridHelper.getApprBillEntryPropertyMap(entityType);

                Set<String> entryPropertySet = apprBillEntryPropertyMap.keySet();
                List<DynamicObject> adjApprPersonList = Arrays.asList(personDynams);
                // Keyed by adjustment file id and then by standard item id, the same order
                // doSetGradeAndRank uses to look up a match.
                Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult =
                    DecAdjApprGridHelper.getMatchStdResult(adjApprPersonList);
                // One rate manager is shared by every amount conversion in this branch.
                BillExRateManager rateManager = new BillExRateManager();

                long tableCurrency = adjBillObj.getLong("currency.id");
                long exctableId = adjBillObj.getLong("exctable.id");
                Date rateDate = adjBillObj.getDate("exchangeratedate");

                // Groups standard item ids by adjustment file; rows for the same file merge, e.g.
                // file 7 with items {1,2} and {2,3} gives {7:{1,2,3}}.
                Map<Long, Set<Long>> fileItemSetMap = new HashMap<>(personDynams.length);
                for (DynamicObject personObj : personDynams) {
                    DynamicObjectCollection personEntryCollect = personObj.getDynamicObjectCollection("entryentity");
                    Set<Long> subSet = fileItemSetMap.computeIfAbsent(personObj.getLong("adjfile.id"),
                        key -> new HashSet<>(personEntryCollect.size()));
                    personEntryCollect.stream().forEach(obj -> subSet.add(obj.getLong("standarditem.id")));
                }
                // The result is keyed by file id and then by standard item id, which is how
                // setLastAdjInfo looks up each entry.
                Map<Long, Map<Long, DynamicObject>> lastAdjInfo = AdjBillEntryImpHelper.getLastAdjInfo(fileItemSetMap);

                for (DynamicObject personObj : personDynams) {
                    Long adjFileId = personObj.getLong("adjfile.id");
                    DynamicObjectCollection entryCollect = personObj.getDynamicObjectCollection("entryentity");
                    // Rows without entries are skipped in this first pass.
                    if (ObjectUtils.isEmpty(entryCollect)) {
                        continue;
                    }
                    Map<Long, DynamicObject> matMap = null;
                    // matMap stays null when no previous adjustment data exists, and the
                    // previous-info step is then skipped for every entry of the row.
                    if (!MapUtils.isEmpty(lastAdjInfo)) {
                        matMap = lastAdjInfo.get(adjFileId);
                    }
                    for (DynamicObject entryObj : entryCollect) {
                        String calcType = entryObj.getString("calctype");

                        // 上次调整信息
                        if (!MapUtils.isEmpty(matMap)) {
                            setLastAdjInfo(entryObj, matMap);
                        }

                        // 匹配等级和档次
                        if (CalcType.GRADE_RANK.getCode().equals(calcType)) {
                            doSetGradeAndRank(matchStdResult, adjFileId, entryObj);
                            Long standardItemId = entryObj.getLong("standarditem.id");
                            Object gradeObj = entryObj.get("grade");
                            // grade can be a Long, when doSetGradeAndRank has just set an id, or a
                            // DynamicObject when it was loaded; null becomes 0. The same handling
                            // applies to rank below.
                            Long gradeId =
                                gradeObj instanceof Long ? (Long)gradeObj : Objects.isNull(gradeObj) ? 0L
                                    : ((DynamicObject)gradeObj).getLong("id");
                            Object rankObj = entryObj.get("rank");
                            Long rankId =
                                rankObj instanceof Long ? (Long)rankObj : Objects.isNull(rankObj) ? 0L
                                    : ((DynamicObject)rankObj).getLong("id");

                            Long salaryStdId = entryObj.getLong("salarystd.id");

                            // An entry with no standard item, salary standard or grade gets no
                            // amount query; a rank of 0 is still allowed.
                            if (standardItemId == 0 || salaryStdId == 0 || gradeId == 0) {
                                continue;
                            }
                            // 组装查询薪酬标准金额和薪酬标准方案被调整人数信息的参数
                            String unionId = String.format("%s_%s_%s_%s", salaryStdId, standardItemId, gradeId, rankId);
                            StdAmountQueryParam stdAmountQueryParam = AdjPersonPackageHelper
                                .buildStdAmountQueryParam(gradeId, rankId, salaryStdId, standardItemId, unionId);
                            salaryStdAmountParams.add(stdAmountQueryParam);

                        } else {
                            // 计算调整金额
                            CalculateUtils.calAdjAmount(tableCurrency, exctableId, rateDate, entryObj, rateManager);
                        }
                    }
                }
                // 【获取】查询薪酬标准金额和薪酬标准方案被调整人数
                logger.info("getStdAmountQueryResult params is={}", JSON.toJSONString(salaryStdAmountParams));
                SalaryStdApplicationService salaryStdApplicationService =
                    DomainFactory.getInstance(SalaryStdApplicationService.class);
                List<StdAmountAndSalaryCountQueryResult> salaryStdAmountQueryResult =
                    salaryStdApplicationService.queryAmountAndSalaryCount(new ArrayList<>(salaryStdAmountParams));
                logger.info("getStdAmountQueryResult result is={}", JSON.toJSONString(salaryStdAmountQueryResult));
                // If two results share a unionId, toMap keeps the first one.
                Map<String, StdAmountAndSalaryCountQueryResult> salaryCountQueryResultMap =
                    salaryStdAmountQueryResult.stream().collect(
                        Collectors.toMap(StdAmountAndSalaryCountQueryResult::getUnionId, Function.identity(),
                            (key1, key2) -> key1));
                logger.info("setStdAmountRelationInfo salaryCountQueryResultMap result is={}",
                    JSON.toJSONString(salaryCountQueryResultMap));
                // Builds match results for entries that are not grade/rank; these are used in the
                // second pass by doSetAdjCalcFieldAfter.
                Map<String, SalaryCountAmountMatchResult> salaryCountAmountMatchResultMap =
                    CalculateUtils.getSalaryCountAmountMatchResultMap(exctableId, rateDate, adjApprPersonList,
                        rateManager);

                // The second pass runs after the batch query, because grade/rank entries need the
                // standard amounts and counts returned above.
                for (DynamicObject personObj : personDynams) {
                    Long adjFileId = personObj.getLong("adjfile.id");
                    DynamicObjectCollection adjApprPersonEntry =
                        personObj.getDynamicObjectCollection("entryentity");
                    for (DynamicObject entryObj : adjApprPersonEntry) {
                        String calcType = entryObj.getString("calctype");
                        if (CalcType.GRADE_RANK.getCode().equals(calcType)) {
                            BigDecimal amount = entryObj.getBigDecimal("amount");
                            // With no amount given, the amount is taken from the standard table
                            // query result; with an amount given, only the exchange rate is set
                            // and the amount is converted by calAmountLogic.
                            if (Objects.isNull(amount)) {
                                // 设置薪酬标准表查询金额及范围返回信息
                                AdjPersonPackageHelper.doSetStdAmountRelationInfo(entryPropertySet,
                                    salaryCountQueryResultMap, adjFileId, entryObj);
                                // 设置最终调薪金额
                                AdjPersonPackageHelper.doSetFinalAmountRelationInfo(entryPropertySet, exctableId, rateDate,
                                    rateManager, entryObj);
                            } else {
                                // 设置调薪汇率信息
                                AdjPersonPackageHelper.doSetExchangeRateInfo(entryPropertySet, exctableId, rateDate,
                                    rateManager, entryObj);
                                // 按汇率折算金额
                                calAmountLogic(entryObj, amount);
                            }
                            // 设置实际调薪金额或比例
                            AdjPersonPackageHelper.doSetActualAmountOrRatio(entryPropertySet, exctableId, rateDate,
                                entryObj);
                            // 设置调薪前后比例信息
                            AdjPersonPackageHelper.doSetSalaryPercentAndSeepRateInfo(entryPropertySet, exctableId,
                                rateDate, rateManager, salaryCountQueryResultMap, adjFileId, entryObj);
                        } else {
                            // Entries that are not grade/rank get their calculated fields from the
                            // match results prepared before this loop.
                            CalculateUtils.doSetAdjCalcFieldAfter(exctableId, rateDate, entryPropertySet, rateManager,
                                salaryCountAmountMatchResultMap, adjFileId, entryObj);
                        }
                    }
                }

                // 设置超标类型
                AdjPersonPackageHelper.setOverStandardType(adjApprPersonList, entryPropertySet, salaryadjrsnType,
                    exctableId, rateDate);
                // 指定对齐等级和档次
                AdjPersonPackageHelper.setGradeAndRankByStdScmMatchStrategy(matchStdResult, adjApprPersonList,
                    entryPropertySet, CalcSceneType.EXCEL_IMPORT_ADD);
            }
        } else if (StringUtils.isNotBlank(invokeType) && invokeType.equals("excelImport")) {
            // This branch covers other attribution types on import; it uses the bill's exchange
            // table and rate date, and dyncolname's column set instead of entity properties.
            long tableExctable = adjBillObj.getLong("exctable.id");
            Date tableRateDate = adjBillObj.getDate("exchangeratedate");
            // Collects the rows into a list, which each bulk helper below receives.
            List<DynamicObject> adjApprPersonList = Arrays.stream(personDynams).collect(Collectors.toList());
            // 查询薪酬标准和薪酬等级档次的关联关系（根据数据方案和标准项目）
            t0 = System.currentTimeMillis();
            // Computed before the other steps, and only used by the final grade and rank step.
            Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult =
                DecAdjApprGridHelper.getMatchStdResult(adjApprPersonList);
            logger.info("DecAdjApprGridHelper.getMatchStdResult use time:{}", System.currentTimeMillis() - t0);

            // 设置日汇率 和 汇率库表
            t0 = System.currentTimeMillis();
            // Steps run in this order: exchange rate, over-standard type, final amounts and
            // ratios, then grade and rank.
            AdjPersonPackageHelper.setExchangeRateInfo(adjApprPersonList, colNameSet, tableExctable, tableRateDate);
            logger.info("AdjPersonPackageHelper.setExchangeRateInfo use time:{}", System.currentTimeMillis() - t0);

            // 设置超标类型
            t0 = System.currentTimeMillis();
            AdjPersonPackageHelper.setOverStandardType(adjApprPersonList, colNameSet, salaryadjrsnType,
                tableExctable, tableRateDate);
            logger.info("AdjPersonPackageHelper.setOverStandardType use time:{}", System.currentTimeMillis() - t0);

            // 计算最终金额，实际调薪比例
            t0 = System.currentTimeMillis();
            CalculateUtils.setCalcFieldAfter(tableExctable, tableRateDate, colNameSet, adjApprPersonList);
            logger.info("AdjPersonPackageHelper.setCalcFieldAfter use time:{}", System.currentTimeMillis() - t0);

            // 设置等级和档次
            t0 = System.currentTimeMillis();
            CalculateUtils.setGradeAndRankByStdScmMatchStrategy(matchStdResult, adjApprPersonList, colNameSet);
            logger.info("AdjPersonPackageHelper.setGradeAndRankByStdScmMatchStrategy use time:{}",
                System.currentTimeMillis() - t0);
        }

    }

    /**
     * Fills grade and rank only when match results exist for the file, ismatchgraderank is not "1"
     * and a match strategy is set; it returns early if the entry's standard item has no match.
     */
    private void doSetGradeAndRank(Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult, Long adjFileId,
        DynamicObject entryObj) {
        String isMatchGradeRank = entryObj.getString("ismatchgraderank");
        String matchStrategy = entryObj.getString("matchstrategy");
        if (MapUtils.isNotEmpty(matchStdResult.get(adjFileId)) // 是否匹配到等级和档次
            && !"1".equals(isMatchGradeRank) // 是否已经保存过等级和档次
            && StringUtils.isNotEmpty(matchStrategy) // 是否存在策略
        ) {
            // 填充等级和档次
            Long standardItemId = entryObj.getLong("standarditem.id");
            SalaryStdMatchResultNew salaryStdMatchResult = matchStdResult.get(adjFileId).get(standardItemId);
            if (salaryStdMatchResult == null) {
                return;
            }
            Long gradeId = salaryStdMatchResult.getGradeId();
            Long rankId = salaryStdMatchResult.getRankId();
            // Stores plain Long ids instead of DynamicObjects, which is why the caller accepts
            // either type when it reads grade and rank back.
            entryObj.set("grade", gradeId);
            entryObj.set("rank", rankId);

        }
    }

    /**
     * Converts amount into amountlogic at the currency's precision; e.g. amount 100 and rate 7
     * give 700 when quotetype is true, and 100/7 = 14.29 at scale 2 when it is false. A null or
     * zero rate copies the amount unchanged, which also avoids dividing by zero.
     */
    private void calAmountLogic(DynamicObject entryObj, BigDecimal amount) {
        int currencyScale = entryObj.getInt("currency.amtprecision");
        BigDecimal exrateValue = entryObj.getBigDecimal("exratevalue");
        boolean quoteType = entryObj.getBoolean("quotetype");
        if (Objects.isNull(exrateValue) || exrateValue.compareTo(BigDecimal.ZERO) == 0) {
            entryObj.set("amountlogic", amount);
        } else if (quoteType) {
            BigDecimal logicAmount = amount.multiply(exrateValue).setScale(currencyScale, RoundingMode.HALF_UP);
            entryObj.set("amountlogic", logicAmount);
        } else {
            BigDecimal logicAmount = amount.divide(exrateValue, currencyScale, RoundingMode.HALF_UP);
            entryObj.set("amountlogic", logicAmount);
        }
    }

    /**
     * Looks up the previous adjustment by the entry's standard item and copies its standard,
     * grade, rank, currency, amount, frequency, percentages and range into the pre* fields;
     * nothing changes when there is no match.
     */
    public void setLastAdjInfo(DynamicObject entryObj, Map<Long, DynamicObject> matMap) {
        long stdItemId = entryObj.getLong("standarditem.id");
        DynamicObject lastInfo = matMap.get(stdItemId);
        if (ObjectUtils.isEmpty(lastInfo)) {
            return;
        } else {
            entryObj.set("presalarystd", lastInfo.getDynamicObject("salarystd"));
            entryObj.set("pregrade", lastInfo.getDynamicObject("grade"));
            entryObj.set("prerank", lastInfo.getDynamicObject("rank"));
            entryObj.set("precurrency", lastInfo.getDynamicObject("currency"));
            entryObj.set("presalary", lastInfo.getBigDecimal("amount"));
            entryObj.set("prefrequency", lastInfo.getDynamicObject("frequency"));
            entryObj.set("presalarypercent", lastInfo.getBigDecimal("salarypercent"));
            entryObj.set("presalaryseeprate", lastInfo.getBigDecimal("salaryseeprate"));
            entryObj.set("preamountstdrange", lastInfo.getString("amountstdrange"));
        }
    }

    /***
     * 补充默认字段值
     * 注意：该处注入的默认币别和生效日期取自调整单，不是 adjFile 中的信息
     */
    private void setDefaultData(DynamicObject adjBillObj, DynamicObject[] personDynams) {
        // A missing bill or an empty row array leaves everything unchanged.
        if (ObjectUtils.isEmpty(adjBillObj) || ArrayUtils.isEmpty(personDynams)) {
            return;
        }

        // 1.调整单信息
        DynamicObject tableCurrency = adjBillObj.getDynamicObject("currency");
        Date effectivedate = adjBillObj.getDate("effectivedate");

        // 2.构造参数映射：调薪档案id > 标准调薪方案id > 薪酬结构id集合
        Map<Long, Map<Long, Set<Long>>> paramMap = new HashMap<>(16);
        for (DynamicObject person : personDynams) {
            DynamicObject adjFile = person.getDynamicObject("adjfile");
            Long adjFileId = adjFile.getLong("id");
            // Takes the row's scheme id, or the file's scheme source version when the row has
            // none.
            Long stdScmVId = getStdScmVId(person, adjFile);
            Long salayStrucId = adjFile.getLong("salaystructure.id");
            Map<Long, Set<Long>> idStcIdMap = paramMap.computeIfAbsent(adjFileId, value -> Maps.newHashMap());
            Set<Long> salayStrucIdSet = idStcIdMap.computeIfAbsent(stdScmVId, value -> Sets.newHashSet());
            salayStrucIdSet.add(salayStrucId);
        }
        // The returned records are keyed below as "adjFileId_structureId_itemId"; if two records
        // had the same key, toMap without a merge function would throw IllegalStateException.
        List<AddFileReturnData> addFileReturnDataList = DecAdjApprGridHelper.getStdScmEntryDataByAdjFileData(paramMap);
        Map<String, AddFileReturnData> fileDataMap = addFileReturnDataList.stream().collect(
            Collectors.toMap(item -> item.getAdjFileId() + "_" + item.getSalayStructureId() + "_" + item.getStandardItemId(),
                item -> item));

        // 3.补充默认字段
        for (DynamicObject person : personDynams) {
            // The lookup key is built in the same "file_structure_item" format as the map keys.
            Long adjFileId = person.getLong("adjfile.id");
            Long salayStrucId = person.getLong("salarystructure.id");
            DynamicObjectCollection entryCollection = person.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryObj : entryCollection) {
                Long itemId = entryObj.getLong("standarditem.id");
                AddFileReturnData addFileReturnData = (fileDataMap == null) ? null
                    : fileDataMap.get(adjFileId + "_" + salayStrucId + "_" + itemId);
                // Entries with a matching record get excess control, the grade/rank-matched flag
                // and the match strategy, which doSetGradeAndRank later checks.
                if (Objects.nonNull(addFileReturnData)) {
                    entryObj.set("excesscontrol", addFileReturnData.getExcessControl());
                    entryObj.set("ismatchgraderank", addFileReturnData.getisMatchGradeRank());
                    entryObj.set("matchstrategy", addFileReturnData.getMatchStrategy());
                }
                // Currency and salbsed are filled from the bill only when empty, so values already
                // on the entry, for example imported ones, are kept.
                if (ObjectUtils.isEmpty(entryObj.get("currency"))) {
                    entryObj.set("currency", tableCurrency);
                }
                if (ObjectUtils.isEmpty(entryObj.get("salbsed"))) {
                    entryObj.set("salbsed", effectivedate);
                }

            }
        }
        return;
    }

    /**
     * 获取标准调薪方案id
     */
    private Long getStdScmVId(DynamicObject person, DynamicObject adjFile) {
        // 1.获取个人行的标准调薪方案id
        Long stdScmVId = person.getLong("stdscm.id");

        // 2.取不到值，从人员档案中获取
        boolean isNotFindStdScmVId =
            stdScmVId <= 0 && ObjectUtils.isNotEmpty(adjFile.get("stdscm")) && adjFile.getDynamicObject("stdscm")
                .getDataEntityType().getProperties().containsKey("sourcevid");
        // Falls back only when the row's id is not positive, the file has a scheme object, and
        // that object's type defines sourcevid; otherwise the row's value is returned as is.
        if (isNotFindStdScmVId) {
            stdScmVId = adjFile.getLong("stdscm.sourcevid");
        }
        return stdScmVId;
    }

}
