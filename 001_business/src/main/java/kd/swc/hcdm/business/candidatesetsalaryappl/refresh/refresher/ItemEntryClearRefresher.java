/*
 * Supplies the refresh hooks for the five item entry fields in CLEAR_MAP, each mapped to the same
 * name. No source data is queried, so these fields get no source value to be filled from.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.refresh.refresher;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.entity.RefreshResult;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.refresher.api.DynamicObjectBaseRefresher;

public class ItemEntryClearRefresher extends DynamicObjectBaseRefresher {

    public static final Map<String, String> CLEAR_MAP = Maps.newHashMapWithExpectedSize(16);

    static {
        // 字段清空
        CLEAR_MAP.put("grade", "grade");
        CLEAR_MAP.put("rank", "rank");
        CLEAR_MAP.put("overstandardtype", "overstandardtype");
        CLEAR_MAP.put("salarypercent", "salarypercent");
        CLEAR_MAP.put("salaryseeprate", "salaryseeprate");
    }

    @Override
    protected Long getRelId(DynamicObject dynamicObject) {
        return dynamicObject.getLong("id");
    }

    @Override
    protected Map<String, String> getFieldRelMap() {
        return CLEAR_MAP;
    }

    /**
     * Returns null for any id set, so no entry gets a source record.
     */
    @Override
    protected Map<Long, DynamicObject> doQuerySourceData(Set<Long> personIds) {
        return null;
    }

    @Override
    protected boolean sourceDataIsNull(DynamicObject targetDyn, RefreshResult refreshResult) {
        return true;
    }
}
