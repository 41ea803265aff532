/*
 * Caches exchange-rate info in a HashMap keyed by ExRateKey, so lookups depend on that key's
 * value-based equals and hashCode.
 */
package kd.swc.hcdm.business.adjapprbill.entity;

import java.util.HashMap;
import java.util.Map;

import kd.swc.hsbp.common.vo.SWCExrateInfo;

/**
 * 汇率信息容器
 */
public class ExRateContainer {
    
    //key为：来源币别、目标币别、生效日、汇率表
    
    private Map<ExRateKey,SWCExrateInfo> exRateInfoMap = new HashMap<ExRateKey, SWCExrateInfo>();

    
	public Map<ExRateKey, SWCExrateInfo> getExRateInfoMap() {
		return exRateInfoMap;
	}

	/**
	 * Replaces the map wholesale; a null passed here is what the getter then returns.
	 */
	public void setExRateInfoMap(Map<ExRateKey, SWCExrateInfo> exRateInfoMap) {
		this.exRateInfoMap = exRateInfoMap;
	}
    
}
