// Part of the stand-in host: replacement for hbpm IStandardPositionQueryService, over the standard positions (hbpm_stposition) in the ORM store.
package kd.bos.host.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * A standard position lists the administrative organisations it applies to in its entry
 * "entryentity": each row an "adminorg" and "iscontainssub" (true: the organisation's
 * sub-organisations too, false: that organisation only).
 */
class StandardPositionQueryService implements RemoteServices.Service {
    static final String ENTITY = "hbpm_stposition";

    @Override
    @SuppressWarnings("unchecked")
    public Object call(String method, Object[] args) {
        List<Long> ids = new ArrayList<>((java.util.Collection<Long>) args[0]);
        List<Map<String, Object>> data = new ArrayList<>();
        SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY);
        switch (method) {
            case "queryStandardPosition":
                for (DynamicObject pos : helper.loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", ids)})) {
                    Map<Long, Boolean> orgs = new LinkedHashMap<>();
                    for (DynamicObject row : pos.getDynamicObjectCollection("entryentity")) {
                        orgs.put(row.getLong("adminorg.id"), row.getBoolean("iscontainssub"));
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", pos.getLong("id"));
                    map.put("number", pos.getString("number"));
                    map.put("name", pos.getString("name"));
                    map.put("entryentity", orgs);
                    data.add(map);
                }
                break;
            case "queryStandardPositionByOrg": {
                DynamicObject[] all = helper.loadDynamicObjectArray(new QFilter[0]);
                for (Long orgId : ids) {
                    List<Long> chain = OrgTree.selfAndAncestors(orgId);
                    List<DynamicObject> positions = new ArrayList<>();
                    for (DynamicObject pos : all) {
                        for (DynamicObject row : pos.getDynamicObjectCollection("entryentity")) {
                            long rowOrg = row.getLong("adminorg.id");
                            if (rowOrg == orgId || (row.getBoolean("iscontainssub") && chain.contains(rowOrg))) {
                                positions.add(pos);
                                break;
                            }
                        }
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("orgId", orgId);
                    map.put("standardPositions", positions);
                    data.add(map);
                }
                break;
            }
            default:
                throw RemoteServices.noMethod("IStandardPositionQueryService", method);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }
}
