// Part of the stand-in host: replacement for hrcs IHRCSStrategyService, over the business-unit strategies (hrcs_bustrategy) in the ORM store.
package kd.bos.host.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * A strategy (entity hrcs_bustrategy) names, for an administrative organisation ("adminorg") and a
 * business type ("businesstype"), the HR business unit that serves it ("hrbu"). An organisation
 * without its own strategy is served by the nearest ancestor's.
 */
class StrategyService implements RemoteServices.Service {
    static final String ENTITY = "hrcs_bustrategy";

    @Override
    @SuppressWarnings("unchecked")
    public Object call(String method, Object[] args) {
        if (!"getHrBuByBusinessType".equals(method)) {
            throw RemoteServices.noMethod("IHRCSStrategyService", method);
        }
        Map<Long, Set<Long>> orgToTypes = (Map<Long, Set<Long>>) args[0];
        List<Map<String, Long>> result = new ArrayList<>();
        SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY);
        for (Map.Entry<Long, Set<Long>> entry : orgToTypes.entrySet()) {
            Long hrBu = null;
            for (Long orgId : OrgTree.selfAndAncestors(entry.getKey())) {
                DynamicObject[] strategies = helper.loadDynamicObjectArray(new QFilter[] {
                    new QFilter("adminorg.id", "=", orgId), new QFilter("businesstype.id", "in", entry.getValue())});
                if (strategies.length > 0) {
                    hrBu = strategies[0].getLong("hrbu.id");
                    break;
                }
            }
            if (hrBu != null) {
                Map<String, Long> row = new HashMap<>();
                row.put("adminOrgId", entry.getKey());
                row.put("hrBuId", hrBu);
                result.add(row);
            }
        }
        return result;
    }
}
