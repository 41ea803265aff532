/*
 * Computes the amount fields of each entry under the adjustment persons of an approval bill.
 * calAdjAmount derives the adjustment amount or percentage from the converted pre-adjustment
 * salary and writes the resulting amount. getSalaryCountAmountMatchResultMap sends the entries
 * that are not in grade/rank mode to the range-matching service in one batch, keyed by
 * "adjFileId_itemId". doSetAdjCalcFieldAfter then looks up each entry under that key to write the
 * matched range JSON, the rank flag and the display name. setCalcFieldAfter queries standard
 * amounts once for the whole list, then fills the exchange-rate, standard, final, actual and
 * percent fields entry by entry, with AdjPersonPackageHelper doing most of the writes.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.swc.hcdm.business.adjapprbill.enums.CalcType;
import kd.swc.hcdm.common.constants.DecAdjApprConstants;
import kd.swc.hcdm.common.entity.adjapprbill.AmountStdRangeEntity;
import kd.swc.hcdm.common.entity.adjapprbill.GradeAndRankNameEntity;
import kd.swc.hcdm.common.enums.CalcSceneType;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;

/**
 * 调薪人员分录的金额计算：按比例/金额计算调薪金额、按金额匹配标准表范围、计算最终金额与比率
 */
public class CalculateUtils {

    private static final Log logger = LogFactory.getLog(CalculateUtils.class);

    /**
     * Name of the entry collection under each person, read by both batch methods.
     */
    private static final String ENTRY_ENTITY = "entryentity";

    /**
     * Turns a percentage into a factor, for example 5 / 100 = 0.05. Dividing by 100 always
     * terminates, so the unscaled divide cannot throw.
     */
    private static final BigDecimal HUNDRED = new BigDecimal("100");

    private CalculateUtils() {
    }

    /**
     * 按调薪方式计算调薪金额：比例时 调幅金额 = 调前薪酬 × 实际调幅（%），金额时按实际调幅（金额）；
     * 调前薪酬按汇率折为分录币别（分录未设币别时取申请单币别）
     */
    public static void calAdjAmount(long tableCurrency, long exctableId, Date rateDate, DynamicObject entryObj,
            BillExRateManager rateManager) {
        // The entry keeps its own currency, and the table currency is only a fallback when it is
        // positive. This runs first so the exchange-rate and conversion calls below see the
        // defaulted currency.
        if (entryObj.getDynamicObject(DecAdjApprConstants.KEY_CURRENCY) == null && tableCurrency > 0L) {
            entryObj.set(DecAdjApprConstants.KEY_CURRENCY, tableCurrency);
        }
        AdjPersonPackageHelper.doSetExchangeRateInfo(null, exctableId, rateDate, rateManager, entryObj);
        BigDecimal preConverted = AdjPersonPackageHelper.convertPreSalary(entryObj);
        String calcType = entryObj.getString(DecAdjApprConstants.KEY_CALCTYPE);
        // Without a convertible pre-adjustment salary the entry is left unchanged and calcType is
        // not used.
        if (preConverted == null) {
            logger.info("calAdjAmount: no convertible pre salary, item:{}", entryObj.getLong("standarditem.id"));
            return;
        }
        BigDecimal actualAmount = null;
        // Ratio mode, for example: pre 8000 and range 5 give 8000 × 5 / 100 = 400, rounded by the
        // entry's own scale.
        if (CalcType.RATIO.getCode().equals(calcType)) {
            BigDecimal actualRange = entryObj.getBigDecimal(DecAdjApprConstants.KEY_ACTUALRANGE);
            // A missing percentage leaves the amount fields untouched.
            if (actualRange == null) {
                return;
            }
            actualAmount = AdjPersonPackageHelper.scale(entryObj, preConverted.multiply(actualRange).divide(HUNDRED));
            entryObj.set(DecAdjApprConstants.KEY_ACTUALAMOUNT, actualAmount);
        } else if (CalcType.AMOUNT.getCode().equals(calcType)) {
            actualAmount = entryObj.getBigDecimal(DecAdjApprConstants.KEY_ACTUALAMOUNT);
            if (actualAmount == null) {
                return;
            }
            // Amount mode writes the range back with 2 decimals, HALF_UP, for example 400 × 100 /
            // 8000 = 5.00. When the pre salary is zero the range is left as it was, which avoids
            // division by zero.
            if (preConverted.compareTo(BigDecimal.ZERO) != 0) {
                entryObj.set(DecAdjApprConstants.KEY_ACTUALRANGE,
                        actualAmount.multiply(HUNDRED).divide(preConverted, 2, java.math.RoundingMode.HALF_UP));
            }
        }
        // actualAmount stays null only when calcType matches neither mode, and then nothing is
        // written. Otherwise the amount is pre plus adjustment, for example 8000 + 400 = 8400.
        if (actualAmount != null) {
            entryObj.set(DecAdjApprConstants.KEY_AMOUNT, AdjPersonPackageHelper.scale(entryObj, preConverted.add(actualAmount)));
            // 金额变化后刷新折算金额
            AdjPersonPackageHelper.doSetExchangeRateInfo(null, exctableId, rateDate, rateManager, entryObj);
        }
    }

    /**
     * 非薪等薪档方式的分录按金额（折为标准表币别）匹配标准表范围
     *
     * @return 档案id_项目id -> 匹配结果
     */
    public static Map<String, SalaryCountAmountMatchResult> getSalaryCountAmountMatchResultMap(long exctableId,
            Date rateDate, List<DynamicObject> adjApprPersonList, BillExRateManager rateManager) {
        List<SalaryCountAmountMatchParam> params = new ArrayList<>(16);
        for (DynamicObject person : adjApprPersonList) {
            long adjFileId = person.getLong("adjfile.id");
            for (DynamicObject entryObj : person.getDynamicObjectCollection(ENTRY_ENTITY)) {
                // Grade/rank entries are skipped here and handled by the standard-amount path in
                // setCalcFieldAfter.
                if (AdjPersonPackageHelper.isGradeRankCalc(entryObj)) {
                    continue;
                }
                long stdTableId = entryObj.getLong("salarystd.id");
                long itemId = entryObj.getLong("standarditem.id");
                BigDecimal amount = entryObj.getBigDecimal(DecAdjApprConstants.KEY_AMOUNT);
                // Entries without a standard table, an item or an amount get no key in the result,
                // so doSetAdjCalcFieldAfter returns early for them.
                if (stdTableId <= 0L || itemId <= 0L || amount == null) {
                    continue;
                }
                long currencyId = entryObj.getLong("currency.id");
                long stdCurrencyId = entryObj.getLong("salarystd.currency.id");
                // The amount is converted from the entry currency to the standard table's
                // currency, because ranges are matched in the table's currency.
                ExchangeRateInfo rateInfo = DecAdjApprGridHelper.getExchangeRate(rateManager, currencyId, stdCurrencyId,
                        exctableId, rateDate);
                SalaryCountAmountMatchParam param = new SalaryCountAmountMatchParam();
                // Two entries of one person with the same item share this key.
                param.setUnionId(matchUnionId(adjFileId, itemId));
                param.setStdTableId(stdTableId);
                param.setItemId(itemId);
                param.setAmount(DecAdjApprGridHelper.convertAmountByExrate(rateInfo, amount, currencyId, stdCurrencyId));
                params.add(param);
            }
        }
        // Skips the service call when nothing qualifies and returns an empty map.
        if (params.isEmpty()) {
            return new HashMap<>(0);
        }
        List<SalaryCountAmountMatchResult> results = AdjPersonPackageHelper.getSalaryStdApplicationService()
                .matchTableRangeBySalaryCountOrAmount(params);
        // When union ids repeat, the first result is kept.
        return results.stream().collect(Collectors.toMap(SalaryCountAmountMatchResult::getUnionId, Function.identity(),
                (o1, o2) -> o1));
    }

    /**
     * For example, file 1001 and item 2002 give "1001_2002". This must match the key the service
     * returns.
     */
    private static String matchUnionId(Long adjFileId, long itemId) {
        return adjFileId + "_" + itemId;
    }

    /**
     * 非薪等薪档方式：写入按金额匹配到的薪等薪档范围、范围名称及是否使用薪档
     */
    public static void doSetAdjCalcFieldAfter(long exctableId, Date rateDate, Set<String> entryPropertySet,
            BillExRateManager rateManager, Map<String, SalaryCountAmountMatchResult> matchResultMap, Long adjFileId,
            DynamicObject entryObj) {
        AdjPersonPackageHelper.doSetExchangeRateInfo(entryPropertySet, exctableId, rateDate, rateManager, entryObj);
        // A null map is accepted and treated as having no match.
        SalaryCountAmountMatchResult matchResult = matchResultMap == null ? null
                : matchResultMap.get(matchUnionId(adjFileId, entryObj.getLong("standarditem.id")));
        if (matchResult == null) {
            return;
        }
        // Null position parts are replaced with empty containers, so the serialized JSON carries
        // empty values instead of nulls.
        AmountStdRangeEntity rangeEntity = new AmountStdRangeEntity(
                matchResult.getPositionInfo() == null ? new HashMap<>(0) : matchResult.getPositionInfo(),
                matchResult.getPositionInfoOfNotUseRank() == null ? new ArrayList<>(0) : matchResult.getPositionInfoOfNotUseRank());
        String amountStdRange = JSON.toJSONString(rangeEntity);
        AdjPersonPackageHelper.setIfExist(entryPropertySet, entryObj, DecAdjApprConstants.KEY_AMOUNTSTDRANGE, amountStdRange);
        AdjPersonPackageHelper.setIfExist(entryPropertySet, entryObj, DecAdjApprConstants.KEY_ISUSERANK, matchResult.isItemUseRank());
        // The display text is only built when the entry has that field. It is parsed back from the
        // same JSON string that was just stored.
        if (AdjPersonPackageHelper.hasField(entryPropertySet, DecAdjApprConstants.KEY_AMOUNTSTDRANGEDISPALY)) {
            GradeAndRankNameEntity nameEntity = GradeAndRankNameHelper
                    .getGradeAndRankNameFromAmountStdRange(Lists.newArrayList(amountStdRange));
            entryObj.set(DecAdjApprConstants.KEY_AMOUNTSTDRANGEDISPALY,
                    GradeAndRankNameHelper.formatGradeAndRankRangeName(amountStdRange, nameEntity));
        }
    }

    /**
     * 定薪：按汇率、标准金额计算最终金额，并计算实际调幅与薪酬比率、渗透率
     */
    public static void setCalcFieldAfter(long exctableId, Date rateDate, Set<String> colNameSet,
            List<DynamicObject> adjApprPersonList) {
        // One rate manager is shared by every entry of this call.
        BillExRateManager rateManager = new BillExRateManager();
        List<StdAmountQueryParam> params = AdjPersonPackageHelper.collectStdAmountParams(adjApprPersonList);
        Map<String, StdAmountAndSalaryCountQueryResult> queryResultMap = new HashMap<>(params.size());
        if (!params.isEmpty()) {
            List<StdAmountAndSalaryCountQueryResult> results = AdjPersonPackageHelper.getSalaryStdApplicationService()
                    .queryAmountAndSalaryCount(params);
            for (StdAmountAndSalaryCountQueryResult result : results) {
                // Only the first result for each union id is kept.
                queryResultMap.putIfAbsent(result.getUnionId(), result);
            }
        }
        for (DynamicObject person : adjApprPersonList) {
            Long adjFileId = person.getLong("adjfile.id");
            for (DynamicObject entryObj : person.getDynamicObjectCollection(ENTRY_ENTITY)) {
                AdjPersonPackageHelper.doSetExchangeRateInfo(colNameSet, exctableId, rateDate, rateManager, entryObj);
                // The standard amount and the final amount are filled only when the entry has no
                // amount yet and a grade is set. Entries that already have an amount keep it.
                if (entryObj.getBigDecimal(DecAdjApprConstants.KEY_AMOUNT) == null
                        && AdjPersonPackageHelper.refId(entryObj, DecAdjApprConstants.KEY_GRADE) > 0L) {
                    AdjPersonPackageHelper.doSetStdAmountRelationInfo(colNameSet, queryResultMap, adjFileId, entryObj);
                    AdjPersonPackageHelper.doSetFinalAmountRelationInfo(colNameSet, exctableId, rateDate, rateManager, entryObj);
                }
                // Runs for every entry, whether or not the standard amount was filled above.
                AdjPersonPackageHelper.doSetActualAmountOrRatio(colNameSet, exctableId, rateDate, entryObj);
                AdjPersonPackageHelper.doSetSalaryPercentAndSeepRateInfo(colNameSet, exctableId, rateDate, rateManager,
                        queryResultMap, adjFileId, entryObj);
            }
        }
    }

    /**
     * 引入新增时按匹配策略设置薪等薪档
     */
    public static void setGradeAndRankByStdScmMatchStrategy(Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult,
            List<DynamicObject> adjApprPersonList, Set<String> colNameSet) {
        // Always uses the Excel-import-add scene.
        AdjPersonPackageHelper.setGradeAndRankByStdScmMatchStrategy(matchStdResult, adjApprPersonList, colNameSet,
                CalcSceneType.EXCEL_IMPORT_ADD);
    }
}
