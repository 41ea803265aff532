// Stand-in for the platform class kd.swc.hsbp.business.exchangerate.helper.ExchangeRateHelper: only the members this project calls.
package kd.swc.hsbp.business.exchangerate.helper;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * Exchange rates are stored "bd_exrate" objects: rate table "exctable", source currency "orgcur",
 * target currency "cur", rate "excval", valid from "effectdate" to "expirydate" (open when empty).
 */
public class ExchangeRateHelper {
    public static ExchangeRateInfo getExchangeRateInfo(Long srcCurrencyId, Long targetCurrencyId, Long exRateTableId,
            Date date) {
        if (srcCurrencyId != null && srcCurrencyId.equals(targetCurrencyId)) {
            return new ExchangeRateInfo(BigDecimal.ONE, date);
        }
        DynamicObject[] rates = new SWCDataServiceHelper("bd_exrate").query("id,excval,effectdate,expirydate",
                new QFilter[] {new QFilter("exctable.id", "=", exRateTableId), new QFilter("orgcur.id", "=", srcCurrencyId),
                    new QFilter("cur.id", "=", targetCurrencyId)});
        DynamicObject best = null;
        for (DynamicObject rate : rates) {
            Date from = rate.getDate("effectdate");
            Date to = rate.getDate("expirydate");
            boolean valid = (from == null || !from.after(date)) && (to == null || !to.before(date));
            if (valid && (best == null || (from != null && (best.getDate("effectdate") == null
                    || from.after(best.getDate("effectdate")))))) {
                best = rate;
            }
        }
        return best == null ? null : new ExchangeRateInfo(best.getBigDecimal("excval"), best.getDate("effectdate"));
    }
}
