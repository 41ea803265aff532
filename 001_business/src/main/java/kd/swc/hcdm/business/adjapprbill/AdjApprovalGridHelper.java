/*
 * Formats amounts for display on the adjustment bill. queryCurrency loads currency records with
 * their sign and amount precision. The formatters round an amount to that precision and append the
 * sign. The two-argument formatter takes the precision from the currency and hands off to the
 * three-argument one.
 */
package kd.swc.hcdm.business.adjapprbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 调薪申请单金额展示帮助类：币别查询与按币别精度、符号格式化金额
 */
public class AdjApprovalGridHelper {

    private static final int DEFAULT_PRECISION = 2;

    private AdjApprovalGridHelper() {
    }

    /**
     * 查询币别（名称、编码、符号、金额精度）
     */
    public static DynamicObject[] queryCurrency(Set<Long> currencyIds) {
        // Null or empty id sets return an empty array without running a query.
        if (CollectionUtils.isEmpty(currencyIds)) {
            return new DynamicObject[0];
        }
        return new SWCDataServiceHelper("bd_currency").query("id,name,number,sign,amtprecision",
                new QFilter[]{new QFilter("id", "in", currencyIds)});
    }

    /**
     * 按币别的金额精度格式化金额并带上币别符号，例如 6794.79元
     */
    public static String formatAmountValue(BigDecimal amount, DynamicObject currency) {
        Integer precision = currency == null ? null : currency.getInt("amtprecision");
        return formatAmountValue(amount, currency, precision);
    }

    /**
     * 按指定精度格式化金额并带上币别符号；精度为空时保留两位小数
     */
    public static String formatAmountValue(BigDecimal amount, DynamicObject currency, Integer precision) {
        // A null or negative precision falls back to two places, so a missing currency also gets
        // two; for example 6794.785 at precision 2 rounds half-up to 6794.79.
        int scale = precision == null || precision < 0 ? DEFAULT_PRECISION : precision;
        BigDecimal value = amount == null ? BigDecimal.ZERO : amount;
        String text = value.setScale(scale, RoundingMode.HALF_UP).toPlainString();
        String sign = currency == null ? null : currency.getString("sign");
        // A missing currency or a blank sign leaves the bare number; for example a null amount
        // with no currency yields 0.00.
        return StringUtils.isBlank(sign) ? text : text + sign;
    }
}
