/*
 * Fills the calculated fields of adjustment entries, the rows in each person object's entryentity
 * collection. Standard-table matching supplies the table, coefficient, range and grade/rank. The
 * grade's minimum, middle and maximum and the standard amount are read from the salary standard
 * service, and the standard amount, converted to the entry currency, becomes the amount. The later
 * steps read fields that earlier ones write. Exchange-rate fields, the actual change against
 * pre-adjustment pay, the compa and penetration ratios and the over-standard type all derive from
 * the amount. Field writes are gated by propertySet, and batch results are matched back to entries
 * through union id strings.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.swc.hcdm.business.adjapprbill.enums.CalcType;
import kd.swc.hcdm.business.calculate.SalaryStdCalculateHelper;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdAmountQueryResult;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryResult;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.common.constants.DecAdjApprConstants;
import kd.swc.hcdm.common.enums.CalcSceneType;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 调薪人员分录（hcdm_adjapprperson.entryentity）计算字段的组装：标准金额、汇率、实际调幅、薪酬比率与渗透率、超标类型、薪等薪档
 */
public class AdjPersonPackageHelper {

    private static final Log logger = LogFactory.getLog(AdjPersonPackageHelper.class);

    /**
     * Name of the entry collection on each person object; every batch method walks it per person.
     */
    private static final String ENTRY_ENTITY = "entryentity";

    private static final BigDecimal HUNDRED = new BigDecimal("100");

    /**
     * Scale used for amounts when the entry has no currency, and for the percentage change.
     */
    private static final int DEFAULT_SCALE = 2;

    private AdjPersonPackageHelper() {
    }

    /**
     * 按薪等薪档查询标准金额的参数
     */
    public static StdAmountQueryParam buildStdAmountQueryParam(Long gradeId, Long rankId, Long salaryStdId,
            Long standardItemId, String unionId) {
        StdAmountQueryParam param = new StdAmountQueryParam();
        // Missing ids become 0L rather than null, so the param always carries numeric ids; the
        // union id lets callers key batch results back to entries.
        param.setGradeId(gradeId == null ? 0L : gradeId);
        param.setRankId(rankId == null ? 0L : rankId);
        param.setStdTabId(salaryStdId == null ? 0L : salaryStdId);
        param.setItemId(standardItemId == null ? 0L : standardItemId);
        param.setUnionId(unionId);
        return param;
    }

    /**
     * 分录的标准金额查询唯一标识：标准表_项目_薪等_薪档
     */
    static String stdAmountUnionId(DynamicObject entryObj) {
        // Key shared by collectStdAmountParams and every lookup into queryResultMap; for example
        // table 101, item 202, grade 303 and no rank give "101_202_303_0", since refId returns 0
        // for an empty reference.
        return String.format("%s_%s_%s_%s", entryObj.getLong("salarystd.id"), entryObj.getLong("standarditem.id"),
                refId(entryObj, DecAdjApprConstants.KEY_GRADE), refId(entryObj, DecAdjApprConstants.KEY_RANK));
    }

    /**
     * 设置薪酬标准表查询到的标准金额、薪等最小值、中间值、最大值
     */
    public static void doSetStdAmountRelationInfo(Set<String> propertySet,
            Map<String, StdAmountAndSalaryCountQueryResult> queryResultMap, Long adjFileId, DynamicObject entryObj) {
        long stdTableId = entryObj.getLong("salarystd.id");
        long itemId = entryObj.getLong("standarditem.id");
        long gradeId = refId(entryObj, DecAdjApprConstants.KEY_GRADE);
        long rankId = refId(entryObj, DecAdjApprConstants.KEY_RANK);
        // Nothing can be looked up without a table, an item and a grade; rank may be 0.
        if (stdTableId <= 0L || itemId <= 0L || gradeId <= 0L) {
            return;
        }
        // Grade bounds come from the prebuilt batch result for this entry's key; with no result
        // the bounds keep their current values.
        StdAmountAndSalaryCountQueryResult queryResult = queryResultMap == null ? null : queryResultMap.get(stdAmountUnionId(entryObj));
        if (queryResult != null) {
            setIfExist(propertySet, entryObj, DecAdjApprConstants.KEY_INTERVALMIN, queryResult.getGradeMinAmount());
            setIfExist(propertySet, entryObj, DecAdjApprConstants.KEY_INTERVALMAX, queryResult.getGradeMaxAmount());
            setIfExist(propertySet, entryObj, DecAdjApprConstants.KEY_INTERVALMIDDLE, queryResult.getGradeMiddleAmount());
        }
        // The standard amount is fetched with a single-param service call per entry, and the
        // returned map is read with that same param object as key.
        StdAmountQueryParam param = buildStdAmountQueryParam(gradeId, rankId, stdTableId, itemId, stdAmountUnionId(entryObj));
        Map<StdAmountQueryParam, StdAmountQueryResult> amountMap = getSalaryStdApplicationService()
                .getSalaryStdAmount(Lists.newArrayList(param), false);
        StdAmountQueryResult amountResult = amountMap == null ? null : amountMap.get(param);
        // If the service returns no amount, the existing standard amount is kept.
        if (amountResult != null) {
            setIfExist(propertySet, entryObj, DecAdjApprConstants.KEY_STDAMOUNT, amountResult.getAmount());
        }
        logger.info("doSetStdAmountRelationInfo adjFileId:{}, item:{}, std amount:{}", adjFileId, itemId,
                amountResult == null ? null : amountResult.getAmount());
    }

    /**
     * 以标准金额（按汇率折算为分录币别）作为最终调薪金额，并写汇率信息
     */
    public static void doSetFinalAmountRelationInfo(Set<String> propertySet, long exctableId, Date rateDate,
            BillExRateManager rateManager, DynamicObject entryObj) {
        // Nothing happens until a standard amount exists, which doSetStdAmountRelationInfo writes.
        BigDecimal stdAmount = entryObj.getBigDecimal(DecAdjApprConstants.KEY_STDAMOUNT);
        if (stdAmount == null) {
            return;
        }
        long currencyId = entryObj.getLong("currency.id");
        long stdCurrencyId = entryObj.getLong("salarystd.currency.id");
        // The rate runs from the standard table's currency to the entry currency, and the
        // converted amount is then rounded to the entry currency's precision by scale.
        ExchangeRateInfo stdRate = DecAdjApprGridHelper.getExchangeRate(rateManager, stdCurrencyId, currencyId,
                exctableId, rateDate);
        BigDecimal amount = DecAdjApprGridHelper.convertAmountByExrate(stdRate, stdAmount, stdCurrencyId, currencyId);
        setIfExist(propertySet, entryObj, DecAdjApprConstants.KEY_AMOUNT, scale(entryObj, amount));
        // Rate fields are refreshed afterwards so they match the entry's current currencies.
        doSetExchangeRateInfo(propertySet, exctableId, rateDate, rateManager, entryObj);
    }

    /**
     * 写分录汇率信息：调前币别（无则薪酬标准币别）到分录币别的汇率，并刷新折算金额
     */
    public static void doSetExchangeRateInfo(Set<String> propertySet, long exctableId, Date rateDate,
            BillExRateManager rateManager, DynamicObject entryObj) {
        // setExRateFields runs only when the rate value field is in the allowed set; an empty set
        // allows it.
        if (!hasField(propertySet, DecAdjApprConstants.KEY_EXRATEVALUE)) {
            return;
        }
        long currencyId = entryObj.getLong("currency.id");
        // The source currency is the pre-adjustment currency when set, otherwise the standard
        // table's currency, so entries without prior pay still get a rate.
        long fromCurrencyId = entryObj.getLong("precurrency.id") > 0L ? entryObj.getLong("precurrency.id")
                : entryObj.getLong("salarystd.currency.id");
        ExchangeRateInfo rateInfo = DecAdjApprGridHelper.getExchangeRate(rateManager, fromCurrencyId, currencyId,
                exctableId, rateDate);
        DecAdjApprGridHelper.setExRateFields(entryObj, rateInfo);
    }

    /**
     * 批量写汇率信息
     */
    public static void setExchangeRateInfo(List<DynamicObject> adjApprPersonList, Set<String> propertySet,
            long exctableId, Date rateDate) {
        // One rate manager is created for the batch and passed to every entry's rate lookup.
        BillExRateManager rateManager = new BillExRateManager();
        for (DynamicObject person : adjApprPersonList) {
            for (DynamicObject entryObj : person.getDynamicObjectCollection(ENTRY_ENTITY)) {
                doSetExchangeRateInfo(propertySet, exctableId, rateDate, rateManager, entryObj);
            }
        }
    }

    /**
     * 实际调幅：金额减去调前薪酬（按汇率折为分录币别）为实际调幅（金额），除以调前薪酬为实际调幅（%）
     */
    public static void doSetActualAmountOrRatio(Set<String> propertySet, long exctableId, Date rateDate,
            DynamicObject entryObj) {
        // Needs both the new amount and a convertible pre-adjustment salary; otherwise the
        // actual-change fields keep their values.
        BigDecimal amount = entryObj.getBigDecimal(DecAdjApprConstants.KEY_AMOUNT);
        BigDecimal preConverted = convertPreSalary(entryObj);
        if (amount == null || preConverted == null) {
            return;
        }
        BigDecimal actualAmount = scale(entryObj, amount.subtract(preConverted));
        setIfExist(propertySet, entryObj, DecAdjApprConstants.KEY_ACTUALAMOUNT, actualAmount);
        // A zero pre-adjustment salary still writes the amount change but skips the percentage,
        // avoiding division by zero.
        if (preConverted.compareTo(BigDecimal.ZERO) != 0) {
            // For example, amount 11000 and converted pre-salary 10000 give an actual amount of
            // 1000.00 and a range of 1000 × 100 / 10000 = 10.00, rounded half-up to two places.
            BigDecimal actualRange = actualAmount.multiply(HUNDRED).divide(preConverted, DEFAULT_SCALE, RoundingMode.HALF_UP);
            setIfExist(propertySet, entryObj, DecAdjApprConstants.KEY_ACTUALRANGE, actualRange);
        }
        logger.info("doSetActualAmountOrRatio exctable:{}, rateDate:{}, actual amount:{}", exctableId, rateDate, actualAmount);
    }

    /**
     * 调前薪酬按分录上的汇率折为分录币别；币别不同又没有汇率时无法折算
     */
    static BigDecimal convertPreSalary(DynamicObject entryObj) {
        BigDecimal preSalary = entryObj.getBigDecimal(DecAdjApprConstants.KEY_PRESALARY);
        if (preSalary == null) {
            return null;
        }
        long preCurrencyId = entryObj.getLong("precurrency.id");
        long currencyId = entryObj.getLong("currency.id");
        // No pre-adjustment currency, or the same currency as the entry, means the salary is used
        // unconverted.
        if (preCurrencyId <= 0L || preCurrencyId == currencyId) {
            return preSalary;
        }
        // Uses the rate value stored on the entry, the field that gates doSetExchangeRateInfo. A
        // missing or zero rate returns null, which makes doSetActualAmountOrRatio skip. For
        // example, 1000 at rate 7.2 gives 7200.
        BigDecimal rate = entryObj.getBigDecimal(DecAdjApprConstants.KEY_EXRATEVALUE);
        if (rate == null || rate.compareTo(BigDecimal.ZERO) == 0) {
            return null;
        }
        return preSalary.multiply(rate);
    }

    /**
     * 薪酬比率（CR）与薪酬渗透率（PR）：金额折为标准表币别后与薪等中间值、最小值、最大值比较
     */
    public static void doSetSalaryPercentAndSeepRateInfo(Set<String> propertySet, long exctableId, Date rateDate,
            BillExRateManager rateManager, Map<String, StdAmountAndSalaryCountQueryResult> queryResultMap, Long adjFileId,
            DynamicObject entryObj) {
        // Needs both an amount and the grade interval result for this entry's key.
        BigDecimal amount = entryObj.getBigDecimal(DecAdjApprConstants.KEY_AMOUNT);
        StdAmountAndSalaryCountQueryResult queryResult = queryResultMap == null ? null
                : queryResultMap.get(stdAmountUnionId(entryObj));
        if (amount == null || queryResult == null) {
            return;
        }
        long currencyId = entryObj.getLong("currency.id");
        long stdCurrencyId = entryObj.getLong("salarystd.currency.id");
        // Conversion runs the other way here, from the entry currency to the standard table
        // currency, so the amount is compared with the grade bounds in their own currency.
        ExchangeRateInfo rateInfo = DecAdjApprGridHelper.getExchangeRate(rateManager, currencyId, stdCurrencyId,
                exctableId, rateDate);
        BigDecimal amountOfStd = DecAdjApprGridHelper.convertAmountByExrate(rateInfo, amount, currencyId, stdCurrencyId);
        // Null when the entry has no coefficient; the value is passed into both ratio
        // calculations.
        BigDecimal coefficient = getCoefficientValue(entryObj);
        // The bounds are written again here so the stored interval is the one used by the ratios.
        setIfExist(propertySet, entryObj, DecAdjApprConstants.KEY_INTERVALMIN, queryResult.getGradeMinAmount());
        setIfExist(propertySet, entryObj, DecAdjApprConstants.KEY_INTERVALMAX, queryResult.getGradeMaxAmount());
        setIfExist(propertySet, entryObj, DecAdjApprConstants.KEY_INTERVALMIDDLE, queryResult.getGradeMiddleAmount());
        // The compa ratio needs the middle value and penetration needs both min and max, so each
        // is written only when its inputs exist.
        if (queryResult.getGradeMiddleAmount() != null) {
            setIfExist(propertySet, entryObj, DecAdjApprConstants.KEY_SALARYPERCENT,
                    SalaryStdCalculateHelper.calcSalaryRatioNew(amountOfStd, queryResult.getGradeMiddleAmount(), coefficient));
        }
        if (queryResult.getGradeMinAmount() != null && queryResult.getGradeMaxAmount() != null) {
            setIfExist(propertySet, entryObj, DecAdjApprConstants.KEY_SALARYSEEPRATE,
                    SalaryStdCalculateHelper.calcSalaryPermeability(amountOfStd, queryResult.getGradeMinAmount(),
                            queryResult.getGradeMaxAmount(), coefficient));
        }
        logger.info("doSetSalaryPercentAndSeepRateInfo adjFileId:{}, item:{}", adjFileId, entryObj.getLong("standarditem.id"));
    }

    private static BigDecimal getCoefficientValue(DynamicObject entryObj) {
        // Returns null without a coefficient; otherwise looks up the single id in the service's
        // id-to-value map.
        long coefficientId = entryObj.getLong("coefficient.id");
        if (coefficientId <= 0L) {
            return null;
        }
        return getSalaryStdApplicationService().queryCoefficientValueByIds(Lists.newArrayList(coefficientId))
                .get(coefficientId);
    }

    /**
     * 按人员的薪等薪档范围与金额（折为标准表币别）查询超标类型
     */
    public static void setOverStandardType(List<DynamicObject> adjApprPersonList, Set<String> propertySet,
            String attributionType, long exctableId, Date rateDate) {
        // The whole batch is skipped unless the over-standard type field is writable.
        if (!hasField(propertySet, DecAdjApprConstants.KEY_OVERSTANDARDTYPE)) {
            return;
        }
        BillExRateManager rateManager = new BillExRateManager();
        List<StdOverStandardQueryParam> params = new ArrayList<>(16);
        Map<String, DynamicObject> entryByUnionId = new HashMap<>(16);
        for (DynamicObject person : adjApprPersonList) {
            for (DynamicObject entryObj : person.getDynamicObjectCollection(ENTRY_ENTITY)) {
                long stdTableId = entryObj.getLong("salarystd.id");
                BigDecimal amount = entryObj.getBigDecimal(DecAdjApprConstants.KEY_AMOUNT);
                String salaryRel = entryObj.getString(DecAdjApprConstants.KEY_SALARGREL);
                // Entries lacking a table, an amount or the grade/rank range JSON are left out of
                // the query.
                if (stdTableId <= 0L || amount == null || StringUtils.isBlank(salaryRel)) {
                    continue;
                }
                // An unparseable or empty range also leaves the entry out, since parseRange
                // returns an empty map on failure.
                Map<Long, List<Long>> personRange = parseRange(salaryRel);
                if (MapUtils.isEmpty(personRange)) {
                    continue;
                }
                long currencyId = entryObj.getLong("currency.id");
                long stdCurrencyId = entryObj.getLong("salarystd.currency.id");
                ExchangeRateInfo rateInfo = DecAdjApprGridHelper.getExchangeRate(rateManager, currencyId, stdCurrencyId,
                        exctableId, rateDate);
                StdOverStandardQueryParam param = new StdOverStandardQueryParam();
                // The union id is the param's position in the list ("0", "1", ...), so it is
                // unique within this call and maps each result back to its entry.
                String unionId = String.valueOf(params.size());
                param.setUnionId(unionId);
                param.setTabId(stdTableId);
                param.setItemId(entryObj.getLong("standarditem.id"));
                param.setPersonRange(personRange);
                // The amount is sent in the standard table's currency so it is comparable with the
                // table's bounds.
                param.setAmount(DecAdjApprGridHelper.convertAmountByExrate(rateInfo, amount, currencyId, stdCurrencyId));
                long coefficientId = entryObj.getLong("coefficient.id");
                if (coefficientId > 0L) {
                    param.setCoefficientId(coefficientId);
                }
                params.add(param);
                entryByUnionId.put(unionId, entryObj);
            }
        }
        // No service call is made when no entry qualifies.
        if (params.isEmpty()) {
            return;
        }
        List<StdOverStandardQueryResult> results = getSalaryStdApplicationService().getOverStandardType(params);
        for (StdOverStandardQueryResult result : results) {
            DynamicObject entryObj = entryByUnionId.get(result.getUnionId());
            // Results with no matching entry or no type are ignored, and the entry keeps its
            // previous type.
            if (entryObj != null && result.getOverStandardTypeEnum() != null) {
                entryObj.set(DecAdjApprConstants.KEY_OVERSTANDARDTYPE, result.getOverStandardTypeEnum().getCode());
            }
        }
        logger.info("setOverStandardType attributionType:{}, entries:{}", attributionType, params.size());
    }

    /**
     * 按体系项目的匹配策略写入匹配到的标准表、系数、薪等薪档范围与薪等薪档。
     * 引入新增场景下已有薪等的行保持引入的值。
     */
    public static void setGradeAndRankByStdScmMatchStrategy(Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult,
            List<DynamicObject> adjApprPersonList, Set<String> propertySet, CalcSceneType calcSceneType) {
        // matchStdResult is keyed first by adjustment file id, then by standard item id.
        if (MapUtils.isEmpty(matchStdResult)) {
            return;
        }
        for (DynamicObject person : adjApprPersonList) {
            Map<Long, SalaryStdMatchResultNew> itemResults = matchStdResult.get(person.getLong("adjfile.id"));
            if (MapUtils.isEmpty(itemResults)) {
                continue;
            }
            for (DynamicObject entryObj : person.getDynamicObjectCollection(ENTRY_ENTITY)) {
                SalaryStdMatchResultNew matchResult = itemResults.get(entryObj.getLong("standarditem.id"));
                // Entries without a matched table version are skipped entirely, including range
                // and grade.
                if (matchResult == null || matchResult.getStdTableVid() == null || matchResult.getStdTableVid() <= 0L) {
                    continue;
                }
                // Table and coefficient are filled only when the entry has none, so an existing
                // choice is kept.
                if (entryObj.getLong("salarystd.id") <= 0L) {
                    setIfExist(propertySet, entryObj, DecAdjApprConstants.KEY_SALARYSTD, matchResult.getStdTableVid());
                }
                if (entryObj.getLong("coefficient.id") <= 0L && matchResult.getCoefficientVid() != null
                        && matchResult.getCoefficientVid() > 0L) {
                    setIfExist(propertySet, entryObj, DecAdjApprConstants.KEY_COEFFICIENT, matchResult.getCoefficientVid());
                }
                if (MapUtils.isNotEmpty(matchResult.getRangeData())) {
                    // The range map is stored as JSON text, the same form that parseRange reads
                    // back in setOverStandardType.
                    setIfExist(propertySet, entryObj, DecAdjApprConstants.KEY_SALARGREL, JSON.toJSONString(matchResult.getRangeData()));
                }
                // Excel import-add keeps an imported grade; otherwise grade and rank are written
                // only when the match flag is "1", a match strategy is set and a positive grade id
                // was matched.
                boolean keepImported = calcSceneType == CalcSceneType.EXCEL_IMPORT_ADD
                        && refId(entryObj, DecAdjApprConstants.KEY_GRADE) > 0L;
                boolean matchGradeRank = StringUtils.equals("1", entryObj.getString(DecAdjApprConstants.KEY_ISMATCHGRADERANK))
                        && StringUtils.isNotEmpty(entryObj.getString(DecAdjApprConstants.KEY_MATCHSTRATEGY));
                if (keepImported || !matchGradeRank || matchResult.getGradeId() == null || matchResult.getGradeId() <= 0L) {
                    continue;
                }
                setIfExist(propertySet, entryObj, DecAdjApprConstants.KEY_GRADE, matchResult.getGradeId());
                // Rank is written only when a positive one was matched; otherwise the entry keeps
                // its previous rank even though the grade changed.
                if (matchResult.getRankId() != null && matchResult.getRankId() > 0L) {
                    setIfExist(propertySet, entryObj, DecAdjApprConstants.KEY_RANK, matchResult.getRankId());
                }
            }
        }
    }

    /**
     * Parses the range JSON into grade id to rank ids; for example {"11":[21,22]} gives
     * {11=[21,22]}, and a null rank list becomes an empty list.
     */
    static Map<Long, List<Long>> parseRange(String salaryRel) {
        try {
            Map<String, List<Long>> parsed = JSON.parseObject(salaryRel,
                    new com.alibaba.fastjson.TypeReference<Map<String, List<Long>>>() {});
            Map<Long, List<Long>> result = new HashMap<>(parsed == null ? 0 : parsed.size());
            if (parsed != null) {
                parsed.forEach((key, value) -> result.put(Long.valueOf(key), value == null ? Collections.emptyList() : value));
            }
            return result;
        } catch (RuntimeException e) {
            logger.error("parse salary rel error: {}", salaryRel, e);
            return Collections.emptyMap();
        }
    }

    /**
     * 标准金额与计薪人数的批量查询参数（有标准表、项目、薪等的分录）
     */
    static List<StdAmountQueryParam> collectStdAmountParams(List<DynamicObject> adjApprPersonList) {
        // Entries sharing a key produce one param, because unionIds.add returns false for a
        // repeated key.
        Set<String> unionIds = Sets.newHashSet();
        List<StdAmountQueryParam> params = new ArrayList<>(16);
        for (DynamicObject person : adjApprPersonList) {
            for (DynamicObject entryObj : person.getDynamicObjectCollection(ENTRY_ENTITY)) {
                long stdTableId = entryObj.getLong("salarystd.id");
                long itemId = entryObj.getLong("standarditem.id");
                long gradeId = refId(entryObj, DecAdjApprConstants.KEY_GRADE);
                String unionId = stdAmountUnionId(entryObj);
                if (stdTableId <= 0L || itemId <= 0L || gradeId <= 0L || !unionIds.add(unionId)) {
                    continue;
                }
                params.add(buildStdAmountQueryParam(gradeId, refId(entryObj, DecAdjApprConstants.KEY_RANK), stdTableId,
                        itemId, unionId));
            }
        }
        return params;
    }

    /**
     * True only when the calc type code equals the grade-rank code; a null calc type gives false.
     */
    static boolean isGradeRankCalc(DynamicObject entryObj) {
        return CalcType.GRADE_RANK.getCode().equals(entryObj.getString(DecAdjApprConstants.KEY_CALCTYPE));
    }

    /**
     * 基础资料字段的id：字段值可能是对象，也可能是 id
     */
    static long refId(DynamicObject obj, String key) {
        // A reference field may hold the loaded object or just its id; anything else, including
        // null, counts as 0.
        Object value = obj.get(key);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return 0L;
    }

    static BigDecimal scale(DynamicObject entryObj, BigDecimal amount) {
        if (amount == null) {
            return null;
        }
        // Rounds to the entry currency's amount precision, or to two places without a currency;
        // for example 1234.565 at precision 2 gives 1234.57.
        int scale = entryObj.getDynamicObject(DecAdjApprConstants.KEY_CURRENCY) == null ? DEFAULT_SCALE
                : entryObj.getInt("currency.amtprecision");
        return amount.setScale(scale, RoundingMode.HALF_UP);
    }

    /**
     * 属性集合为空时不限制；否则只写集合中存在的字段
     */
    static boolean hasField(Set<String> propertySet, String field) {
        return CollectionUtils.isEmpty(propertySet) || propertySet.contains(field);
    }

    /**
     * Fields outside the allowed set are skipped without error.
     */
    static void setIfExist(Set<String> propertySet, DynamicObject entryObj, String field, Object value) {
        if (hasField(propertySet, field)) {
            entryObj.set(field, value);
        }
    }

    /**
     * The service instance is obtained from DomainFactory on every call.
     */
    static SalaryStdApplicationService getSalaryStdApplicationService() {
        return DomainFactory.getInstance(SalaryStdApplicationService.class);
    }
}
