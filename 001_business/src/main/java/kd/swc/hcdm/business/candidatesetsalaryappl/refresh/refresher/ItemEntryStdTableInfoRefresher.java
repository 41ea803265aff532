/*
 * Fills currency and frequency on item entries from the salary standard table each entry
 * references. The tables are loaded in one batch by id through CandidateSetSalApplyHelper.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.refresh.refresher;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.candidatesetsalaryappl.CandidateSetSalApplyHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.entity.RefreshResult;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.refresher.api.DynamicObjectBaseRefresher;

public class ItemEntryStdTableInfoRefresher extends DynamicObjectBaseRefresher {

    private static final Log LOGGER = LogFactory.getLog(ItemEntryStdTableInfoRefresher.class);

    public static final Map<String, String> STDTABLE_MAP = Maps.newHashMapWithExpectedSize(16);

    static {
        STDTABLE_MAP.put("currency", "currency");
        STDTABLE_MAP.put("frequency", "frequency");
    }

    /**
     * 需要记录上次匹配的salarystd结果，币别周期的变更根据salarystd的变更判断
     * @return true
     */
    @Override
    public boolean isOnlyRefreshLastChangedData() {
        return true;
    }

    @Override
    protected Long getRelId(DynamicObject itemEntryDy) {
        return itemEntryDy.getLong("salarystd.id");
    }

    @Override
    protected Map<String, String> getFieldRelMap() {
        return STDTABLE_MAP;
    }

    @Override
    protected boolean sourceDataIsNull(DynamicObject targetDyn, RefreshResult refreshResult) {
        return true;
    }

    @Override
    protected Map<Long, DynamicObject> doQuerySourceData(Set<Long> relIds) {
        return CandidateSetSalApplyHelper.getSalaryStdMap(relIds);
    }
}
