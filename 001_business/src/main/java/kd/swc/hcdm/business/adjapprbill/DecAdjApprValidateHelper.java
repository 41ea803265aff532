/*
 * Validates the salary decision or adjustment detail rows of an approval bill and returns
 * localized error messages. validateDecAdjEntryRow sorts the rows by seq and runs the checks in
 * stages: required fields and standard-to-grade/rank matching first, then missing grade or rank,
 * then missing exchange rates. It returns as soon as a stage yields messages. Each stage reads the
 * attribution type from the bill model through DecAdjApprGridHelper, and that type decides whether
 * rows are treated as decisions (DECATTRTYPE) or adjustments (ADJATTRTYPE) and which fields they
 * need. The exchange-rate stage pairs getExRateNotSet, which finds rows whose currency pair has no
 * rate, with getCurrencyMap, which turns currency ids into names for the messages.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hcdm.business.adjapprbill.entity.ExRateKey;
import kd.swc.hcdm.business.adjapprbill.enums.CalcType;
import kd.swc.hcdm.business.helper.DynamicObjectValueHelper;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 定调薪申请单明细分录校验
 */
public class DecAdjApprValidateHelper {
    /**
     * 从entry中校验数据合理性
     *
     * @return 报错信息
     */
    public static List<String> validateDecAdjEntryRow(DynamicObjectCollection entryEntityDyObjs, IDataModel billModel) {
        // Sorting by seq makes every stage report rows in display order; the stream builds a new
        // list, so the caller's collection keeps its own order.
        List<DynamicObject> entryEntityDyObjList = entryEntityDyObjs.stream().sorted(Comparator.comparingInt(item -> item.getInt("seq"))).collect(Collectors.toList());
        List<String> errorMessageList = new ArrayList<>(10);
        // The required-field and matching checks are merged so that one pass shows both kinds of
        // problem together.
        List<String> mustInputErrorMessageList = validateEntryRowMustInput(entryEntityDyObjList, billModel);
        errorMessageList.addAll(mustInputErrorMessageList);
        List<String> matchRelErrorMessageList = validateGradeAndRankIsExist(entryEntityDyObjList);
        errorMessageList.addAll(matchRelErrorMessageList);
        if (CollectionUtils.isNotEmpty(errorMessageList)) {
            return errorMessageList;
        }
        // Grade and rank emptiness is checked only once required fields and matching pass, and
        // exchange rates only once grade and rank are complete; each later stage replaces the list
        // instead of appending to it.
        errorMessageList = validateGradeAndRankIsEmpty(entryEntityDyObjList, billModel);
        if (CollectionUtils.isNotEmpty(errorMessageList)) {
            return errorMessageList;
        }
        errorMessageList = checkExRateDataNotSet(entryEntityDyObjList, billModel);
        if (CollectionUtils.isNotEmpty(errorMessageList)) {
            return errorMessageList;
        }
        // No stage reported anything, so an empty list means the rows passed.
        return new ArrayList<>();
    }

    /**
     * 检测分录行所需的汇率是否存在
     */
    private static List<String> checkExRateDataNotSet(List<DynamicObject> entryEntityDyObjList, IDataModel billModel) {
        // One message is built per row that lacks a rate, while the currency names come from a
        // single batch lookup over all rows, not only the failing ones.
        List<String> errorMessageList = new ArrayList<>(entryEntityDyObjList.size());
        String attributionType = DecAdjApprGridHelper.getAttributionType(billModel);
        Map<Long, String> currencyMap = getCurrencyMap(entryEntityDyObjList, attributionType);
        Map<Integer, String> exRateNotSetRow = getExRateNotSet(entryEntityDyObjList, billModel, attributionType);
        if (!exRateNotSetRow.isEmpty()) {
            // Messages follow the HashMap iteration order of the seq keys, which is not guaranteed
            // to match row order.
            for (Map.Entry<Integer, String> row : exRateNotSetRow.entrySet()) {
                Integer seq = row.getKey();
                // 汇率缺失的币别id，格式：preCurrency&currency
                String exRateMsg = row.getValue();
                // Both parts come from String.valueOf of long ids in getExRateNotSet, so the
                // Long.parseLong calls below get plain numbers.
                String[] currencyIds = SWCStringUtils.split(exRateMsg, "&");
                // Each value is "preCurrency&currency" as built by getExRateNotSet, so index 0 is
                // the current (source) currency and index 1 is the adjusted (target) currency. The
                // message reads "current->adjusted". A currency id missing from currencyMap prints
                // as "null" in the message instead of failing.
                String currentCurrency = currencyMap.get(Long.parseLong(currencyIds[0]));
                String adjCurrency = currencyMap.get(Long.parseLong(currencyIds[1]));
                String msg = String.join("->", currentCurrency, adjCurrency);
                // Example: for seq 3 with currency names A and B, the text reads that row 3 has no
                // rate for A->B.
                String finalMsg = String.format(Locale.ROOT, ResManager.loadKDString(
                        "分录第%1$s行：汇率表中未找到%2$s的汇率，请前往基础资料-公共数据-汇率进行设置。", "DecAdjApprValidateHelper_9",
                        "swc-hcdm-business", new Object[0]), seq.toString(), msg);
                errorMessageList.add(finalMsg);
            }
        }
        return errorMessageList;
    }

    /**
     * 获取汇率缺失的行
     * @return 缺失的行 key:seq value: preCurrency&currency
     */
    public static Map<Integer, String> getExRateNotSet(List<DynamicObject> entryEntityDyObjList, IDataModel billModel, String attributionType)
    {
        // Maps seq to "preCurrency&currency"; if two rows shared a seq, only the last missing pair
        // would be kept.
        Map<Integer, String> result = Maps.newHashMapWithExpectedSize(entryEntityDyObjList.size());
        Set<Long> exrateIds = Sets.newHashSetWithExpectedSize(entryEntityDyObjList.size());
        // A single BillExRateManager serves every row looked up in this call.
        BillExRateManager rateManager = new BillExRateManager();
        // The rate date and rate table come from the bill header, so all rows are looked up
        // against the same date and table.
        Date rateDate =  billModel.getDataEntity().getDate("exchangeratedate");
        long excTableId = billModel.getDataEntity().getLong("exctable.id");
        long preCurrency = 0L, currency = 0L;
        for (DynamicObject row : entryEntityDyObjList) {
            int seq = row.getInt("seq");
            // For adjustments, a row is skipped when its calc type is ratio with no actual range,
            // or amount with no actual amount; the required-field stage flags those values
            // separately.
            if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType)) {
                String calcType = DynamicObjectValueHelper.dyObjGetValueIfExist(row, "dy_calctype", null);
                BigDecimal actualRange = DynamicObjectValueHelper.dyObjGetValueIfExist(row, "dy_actualrange", null);
                BigDecimal actualAmount = DynamicObjectValueHelper.dyObjGetValueIfExist(row, "dy_actualamount", null);
                if ((actualRange == null && CalcType.RATIO.getCode().equals(calcType))
                    || (actualAmount == null && CalcType.AMOUNT.getCode().equals(calcType))) {
                    continue;
                }
            }
            // Without a salary standard there is no source currency to convert from, so the row is
            // skipped.
            DynamicObject salaryStdDyObj = DynamicObjectValueHelper.dyObjGetValueIfExist(row, "dy_salarystd", null);
            if(salaryStdDyObj == null){
                continue;
            }
            // Decision rows convert from the standard's currency; adjustment rows prefer the prior
            // currency on the row and fall back to the standard's currency.
            if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
                preCurrency = salaryStdDyObj.getLong("currency.id");
                currency = DynamicObjectValueHelper.dyObjGetValueIfExist(row, "dy_currency.id", "dy_currency");
            } else {
                DynamicObject preCurrencyDyObj = DynamicObjectValueHelper.dyObjGetValueIfExist(row, "dy_precurrency", null);
                if (preCurrencyDyObj != null) {
                    preCurrency = preCurrencyDyObj.getLong("id");
                } else {
                    preCurrency = salaryStdDyObj.getLong("currency.id");
                }
                currency = DynamicObjectValueHelper.dyObjGetValueIfExist(row, "dy_currency.id", "dy_currency");
            }
            // No lookup is done when either id is unset (0 or less), the two currencies are equal,
            // or the bill has no rate table; for example, ids 1 and 1 are skipped, and 1 and 2 go
            // on to the lookup.
            if(preCurrency <= 0L || currency <= 0L || preCurrency == currency || excTableId == 0L)
            {
                continue;
            }
            // The key passes the row currency before the source currency, then the rate date in
            // milliseconds and the table id; a null result counts as a missing rate.
            ExchangeRateInfo exrateBd = rateManager.getExRate(new ExRateKey(currency, preCurrency, rateDate.getTime(), excTableId));
            if (exrateBd == null)
            {
                exrateIds.add(preCurrency);
                exrateIds.add(currency);
                // Source id first, target id second, matching the split in checkExRateDataNotSet;
                // for example, ids 1 and 2 give "1&2".
                String exRateMsg = String.join("&", String.valueOf(preCurrency), String.valueOf(currency));
                result.put(seq, exRateMsg);
            }
        }
        
        return result;
        
    }
    /**
     * 获取币别id与名字的映射
     */
    private static Map<Long,String> getCurrencyMap(List<DynamicObject> entryEntityDyObjList,String attributionType) {
        // Gathers every currency id a message might name; the set keeps each id once, so it is
        // queried only once.
        Set<Long> currencyIdSet = Sets.newLinkedHashSetWithExpectedSize(16);
        Set<Long> preCurrencySet = null,currencySet = null,stdCurrencySet = null;
        // Decision rows have no prior currency, so only standard and row currencies are gathered;
        // rows without a standard are filtered out before their standard's currency is read.
        if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)){
            stdCurrencySet = entryEntityDyObjList.stream().filter(item -> DynamicObjectValueHelper.dyObjGetValueIfExist(item, "dy_salarystd", null)!=null).map(item ->  (Long)DynamicObjectValueHelper.dyObjGetValueIfExist(item, "dy_salarystd.currency.id", "dy_salarystd")).collect(Collectors.toSet());
            currencySet = entryEntityDyObjList.stream().map(item -> (Long)DynamicObjectValueHelper.dyObjGetValueIfExist(item, "dy_currency.id", "dy_currency")).collect(Collectors.toSet());
        }else{
            preCurrencySet =  entryEntityDyObjList.stream().filter(item -> DynamicObjectValueHelper.dyObjGetValueIfExist(item, "dy_precurrency", null)!=null).map(item -> (Long)DynamicObjectValueHelper.dyObjGetValueIfExist(item, "dy_precurrency.id", "dy_precurrency")).collect(Collectors.toSet());
            stdCurrencySet = entryEntityDyObjList.stream().filter(item -> DynamicObjectValueHelper.dyObjGetValueIfExist(item, "dy_salarystd", null)!=null).map(item -> (Long)DynamicObjectValueHelper.dyObjGetValueIfExist(item, "dy_salarystd.currency.id", "dy_salarystd")).collect(Collectors.toSet());
            currencySet = entryEntityDyObjList.stream().map(item -> (Long)DynamicObjectValueHelper.dyObjGetValueIfExist(item, "dy_currency.id", "dy_currency")).collect(Collectors.toSet());
        }
        // The null-safe checks matter because preCurrencySet stays null for decision bills.
        if (CollectionUtils.isNotEmpty(preCurrencySet)) {
            currencyIdSet.addAll(preCurrencySet);
        }
        if (CollectionUtils.isNotEmpty(stdCurrencySet)) {
            currencyIdSet.addAll(stdCurrencySet);
        }
        if (CollectionUtils.isNotEmpty(currencySet)) {
            currencyIdSet.addAll(currencySet);
        }
        DynamicObject[] currencyDys = AdjApprovalGridHelper.queryCurrency(currencyIdSet);
        //币别id->币别名称
        Map<Long, String> currencyMap = Arrays.stream(currencyDys).collect(Collectors.toMap(o1 -> o1.getLong("id"), o1 -> o1.getString("name")));
        return currencyMap;
    }

    /**
     * 验证entry必填项校验
     */
    public static List<String> validateEntryRowMustInput(List<DynamicObject> entryEntityDyObjList, IDataModel billModel) {
        List<String> errorMessageList = new ArrayList<>(entryEntityDyObjList.size());
        String attributionType = DecAdjApprGridHelper.getAttributionType(billModel);
        // Required columns are derived from the detail entry's property metadata, indexed by
        // property name.
        DataEntityPropertyCollection dataEntityProperties = billModel.getEntryEntity("adjapprdetailentry").getDynamicObjectType().getProperties();
        Map<String, IDataEntityProperty> propertyMap = dataEntityProperties.stream().collect(Collectors.toMap(IMetadata::getName, Function.identity()));
        List<String> mustInputColumnList = DecAdjApprGridHelper.collectMustInputFieldList(propertyMap);
        AdjAttributionType adjAttributionType = AdjAttributionType.getByCode(attributionType);
        String attributionTypeName = adjAttributionType.getDisplayName();
        // Columns form the outer loop, so messages are grouped by field and then by row seq.
        for (String columnKey : mustInputColumnList) {
            for (DynamicObject adjPersonDyObj : entryEntityDyObjList) {
                buildMustInputMessageList(errorMessageList, dataEntityProperties, attributionTypeName, columnKey, adjPersonDyObj);
            }
        }
        // Adjustment rows whose calc type is not grade/rank must have both actual range and actual
        // amount; both fields are checked for every such row, whichever one its calc type uses.
        if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType)) {
            List<String> specialMustInputColumnList = Lists.newArrayList("dy_actualrange", "dy_actualamount");
            for (String columnKey : specialMustInputColumnList) {
                for (DynamicObject adjPersonDyObj : entryEntityDyObjList) {
                    String calcType = adjPersonDyObj.getString("dy_calctype");
                    if (!CalcType.GRADE_RANK.getCode().equals(calcType)) {
                        buildMustInputMessageList(errorMessageList, dataEntityProperties, attributionTypeName, columnKey, adjPersonDyObj);
                    }
                }
            }
        }
        return errorMessageList;
    }

    /**
     * Appends one message when the row's value for columnKey is empty by ObjectUtils.isEmpty
     * (null, empty string, empty collection, map or array); a numeric zero counts as filled and
     * passes. The column label is the localized display name from the entry metadata, and the
     * message combines the attribution type name, the row seq and that label, e.g. type name, row
     * 2 and the column's label.
     */
    private static void buildMustInputMessageList(List<String> errorMessageList, DataEntityPropertyCollection dataEntityProperties, String attributionTypeName, String columnKey, DynamicObject adjPersonDyObj) {
        Integer seq = adjPersonDyObj.getInt("seq");
        IDataEntityProperty iDataEntityProperty = dataEntityProperties.get(columnKey);
        Object columnDyObj = adjPersonDyObj.get(columnKey);
        //请填写“%1$s明细信息”第%2$s行：%3$s。
        String errorMessage = ResManager.loadKDString("请填写“%1$s明细信息”第%2$s行：%3$s。", "DecAdjApprValidateHelper_1", "swc-hcdm-business", new Object[0]);
        if (ObjectUtils.isEmpty(columnDyObj)) {
            String columnName = iDataEntityProperty.getDisplayName().getLocaleValue();
            errorMessageList.add(String.format(Locale.ROOT, errorMessage, attributionTypeName, seq, columnName));
        }
    }

    /**
     * 校验已选薪酬标准表和标准项目的行是否匹配到薪等薪档关系
     */
    private static List<String> validateGradeAndRankIsExist(List<DynamicObject> entryEntityDyObjList) {
        List<String> errorMessageList = new ArrayList<>(entryEntityDyObjList.size());
        for (DynamicObject adjPersonDyObj : entryEntityDyObjList) {
            DynamicObject salaryStdDyObj = adjPersonDyObj.getDynamicObject("dy_salarystd");
            DynamicObject stdItemDyObj = adjPersonDyObj.getDynamicObject("dy_standarditem");
            String salaryToGradeAndRankRel = adjPersonDyObj.getString("dy_salargrel");
            String adjFileNumber = adjPersonDyObj.getString("dy_adjfile.number");
            String personName = adjPersonDyObj.getString("dy_name");
            String empNumber = adjPersonDyObj.getString("dy_number");
            // %1$s：%2$s（%3$s）未匹配到符合条件的薪酬标准表，请核实后再添加。
            String stdTableErrorMsg = String.format(Locale.ROOT,
                    ResManager.loadKDString("%1$s：%2$s（%3$s）未匹配到符合条件的薪酬标准表，请核实后再添加。", "DecAdjApprValidateHelper_2", "swc-hcdm-business", new Object[0]),
                    adjFileNumber, personName, empNumber);
            // Only rows with both a standard table and a standard item are checked; an empty
            // relation string on such a row counts as no matching standard.
            if (stdItemDyObj != null && salaryStdDyObj != null && StringUtils.isEmpty(salaryToGradeAndRankRel)) {
                errorMessageList.add(stdTableErrorMsg);
            }
        }
        // 相同的提示信息仅提示一次
        errorMessageList = errorMessageList.stream().distinct().collect(Collectors.toList());
        return errorMessageList;
    }

    /**
     * 校验需匹配薪等薪档的行是否填写了薪等、薪档
     */
    private static List<String> validateGradeAndRankIsEmpty(List<DynamicObject> entryEntityDyObjList, IDataModel billModel) {
        String attributionType = DecAdjApprGridHelper.getAttributionType(billModel);
        List<String> errorMessageList = new ArrayList<>();
        // Rank-usage flags are read once for all rows and then consulted for each row through
        // checkItemUseRank.
        Map<Long, Map<Long, Boolean>> itemUseRankFlag = DecAdjApprGridHelper.getItemUseRankFlag(entryEntityDyObjList);
        // The check runs only when the detail entry has a grade column, tested on the first row;
        // an empty list or an entry without grade yields no errors.
        if (!entryEntityDyObjList.isEmpty() && entryEntityDyObjList.get(0).containsProperty("dy_grade")) {
            for (DynamicObject adjPersonDyObj : entryEntityDyObjList) {
                DynamicObject salaryStdDyObj = adjPersonDyObj.getDynamicObject("dy_salarystd");
                if (Objects.isNull(salaryStdDyObj)) {
                    continue;
                }
                Integer seq = adjPersonDyObj.getInt("seq");
                String isMatchGradeRank = adjPersonDyObj.getString("dy_ismatchgraderank");
                // Only rows flagged "1" for grade/rank matching need grade and rank filled.
                if (SWCStringUtils.equals("1", isMatchGradeRank)) {
                    DynamicObject gradeDyObj = adjPersonDyObj.getDynamicObject("dy_grade");
                    DynamicObject rankDyObj = adjPersonDyObj.getDynamicObject("dy_rank");
                    Boolean isUseRank = DecAdjApprGridHelper.checkItemUseRank(adjPersonDyObj, itemUseRankFlag);
                    String gradeMustInputTips = null;
                    if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
                        //请填写“定薪明细信息”第%1$s行：“薪等”。
                        gradeMustInputTips = ResManager.loadKDString("请填写“定薪明细信息”第%1$s行：“薪等”。", "DecAdjApprValidateHelper_4", "swc-hcdm-business", new Object[0]);
                    } else {
                        //请填写“调薪明细信息”第%1$s行：“薪等”。
                        gradeMustInputTips = ResManager.loadKDString("请填写“调薪明细信息”第%1$s行：“薪等”。", "DecAdjApprValidateHelper_6", "swc-hcdm-business", new Object[0]);
                    }
                    String gradeErrorMsg = String.format(Locale.ROOT, gradeMustInputTips, seq.toString());
                    String rankMustInputTips = null;
                    if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
                        //请填写“定薪明细信息”第%1$s行：“薪档”。
                        rankMustInputTips = ResManager.loadKDString("请填写“定薪明细信息”第%1$s行：“薪档”。", "DecAdjApprValidateHelper_5", "swc-hcdm-business", new Object[0]);
                    } else {
                        //请填写“调薪明细信息”第%1$s行：“薪档”。
                        rankMustInputTips = ResManager.loadKDString("请填写“调薪明细信息”第%1$s行：“薪档”。", "DecAdjApprValidateHelper_7", "swc-hcdm-business", new Object[0]);
                    }
                    String rankErrorMsg = String.format(Locale.ROOT, rankMustInputTips, seq.toString());
                    // Decision rows always need a grade, and need a rank only when the item uses
                    // ranks; for example, a rank-using item with neither filled adds two messages.
                    if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
                        if (gradeDyObj == null) {
                            errorMessageList.add(gradeErrorMsg);
                        }
                        if (rankDyObj == null && isUseRank) {
                            errorMessageList.add(rankErrorMsg);
                        }
                    }
                    // Adjustment rows apply the same rule only when their calc type is grade/rank;
                    // ratio or amount rows skip it.
                    if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType)) {
                        String calcType = adjPersonDyObj.getString("dy_calctype");
                        if (CalcType.GRADE_RANK.getCode().equals(calcType)) {
                            if (gradeDyObj == null) {
                                errorMessageList.add(gradeErrorMsg);
                            }
                            if (rankDyObj == null && isUseRank) {
                                errorMessageList.add(rankErrorMsg);
                            }
                        }
                    }
                }
            }
            // 相同的提示信息仅提示一次
            errorMessageList = errorMessageList.stream().distinct().collect(Collectors.toList());
        } else {
            return new ArrayList<>();
        }
        return errorMessageList;
    }
}
