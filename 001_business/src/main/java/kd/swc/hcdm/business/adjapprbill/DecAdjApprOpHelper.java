/*
 * Finds the adjustment persons whose stored exchange rate on any entry no longer matches the rate
 * looked up now from the bill's exchange rate table at the bill's rate date. Each person's
 * "entryentity" rows are walked in turn, and a source currency is picked for each row. The current
 * rate is fetched through DecAdjApprGridHelper with one BillExRateManager shared across all
 * lookups. A person is collected on the first mismatching row.
 */
package kd.swc.hcdm.business.adjapprbill;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hcdm.common.constants.DecAdjApprConstants;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;

/**
 * 定调薪申请单操作帮助类
 */
public class DecAdjApprOpHelper {

    private DecAdjApprOpHelper() {
    }

    /**
     * 已保存的汇率与汇率表中当前汇率不一致的调薪人员（任一分录不一致即算）。
     * 调薪类比较调前币别与调后币别的汇率；定薪类比较薪酬标准币别与定薪币别的汇率。
     */
    public static DynamicObjectCollection getExRateChangedRowFromDb(DynamicObject billEntity, String attributionType,
            DynamicObject[] adjApprPersonData) {
        DynamicObjectCollection changedRows = new DynamicObjectCollection();
        // A null or empty person array returns an empty collection without reading the bill.
        if (adjApprPersonData == null || adjApprPersonData.length == 0) {
            return changedRows;
        }
        long exctableId = billEntity.getLong("exctable.id");
        Date rateDate = billEntity.getDate(DecAdjApprConstants.KEY_EXCHANGERATEDATE);
        BillExRateManager rateManager = new BillExRateManager();
        boolean isAdj = AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType);
        for (DynamicObject person : adjApprPersonData) {
            for (DynamicObject entry : person.getDynamicObjectCollection("entryentity")) {
                long currencyId = entry.getLong("currency.id");
                // For the adjustment attribution type, the pre-adjustment currency is the source
                // when it is set. Otherwise, and for every other type, the salary standard's
                // currency is used.
                long fromCurrencyId = isAdj && entry.getLong("precurrency.id") > 0L ? entry.getLong("precurrency.id")
                        : entry.getLong("salarystd.currency.id");
                // Rows missing either currency, or converting a currency to itself, have no rate
                // to check and never mark a person as changed.
                if (fromCurrencyId <= 0L || currencyId <= 0L || fromCurrencyId == currencyId) {
                    continue;
                }
                ExchangeRateInfo rateInfo = DecAdjApprGridHelper.getExchangeRate(rateManager, fromCurrencyId, currencyId,
                        exctableId, rateDate);
                BigDecimal latestRate = rateInfo == null ? null : rateInfo.getExchangeRate();
                BigDecimal savedRate = entry.getBigDecimal(DecAdjApprConstants.KEY_EXRATEVALUE);
                if (!sameRate(savedRate, latestRate)) {
                    changedRows.add(person);
                    // Stopping at the first mismatch adds each person at most once.
                    break;
                }
            }
        }
        return changedRows;
    }

    /**
     * A null on both sides counts as equal and a null on one side as different. compareTo ignores
     * scale, so 6.50 and 6.5 are the same rate.
     */
    private static boolean sameRate(BigDecimal saved, BigDecimal latest) {
        if (saved == null || latest == null) {
            return saved == latest;
        }
        return saved.compareTo(latest) == 0;
    }
}
