/*
 * Caches exchange rate lookups per ExRateKey within one manager instance, so repeated keys with
 * the same currencies, rate table and date call ExchangeRateHelper once.
 */
package kd.swc.hcdm.business.adjapprbill;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;
import kd.swc.hcdm.business.adjapprbill.entity.ExRateKey;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.business.exchangerate.helper.ExchangeRateHelper;

public class BillExRateManager {

    private static final Log logger = LogFactory.getLog(BillExRateManager.class);

    /**
     * Keys whose lookup found no rate map to null, so failed lookups are cached too.
     */
    private Map<ExRateKey, ExchangeRateInfo> exRateData;

    public BillExRateManager() {
        exRateData = new HashMap<>();
    }

    public ExchangeRateInfo getExRate(ExRateKey key){
        if (!exRateData.containsKey(key)){
            // The key keeps its date as a long, turned into a Date for the lookup.
            ExchangeRateInfo exchangeRateInfo = ExchangeRateHelper.getExchangeRateInfo(key.getOrgCurId(), key.getCurId(), key.getExRateTableId(), new Date(key.getExRateDate()));
            if (exchangeRateInfo == null || exchangeRateInfo.getExchangeRate() == null){
                exRateData.put(key, null);
            } else {
                exRateData.putIfAbsent(key, exchangeRateInfo);
            }
        }
        try {
            logger.info("exrate result is: {}", JSONUtils.toString(exRateData.get(key)));
        } catch (IOException e) {
            logger.error(e);
        }
        // Null means no rate exists for the key.
        return exRateData.get(key);
    }

}
