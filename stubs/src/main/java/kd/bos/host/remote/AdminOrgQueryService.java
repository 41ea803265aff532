// Part of the stand-in host: replacement for haos IHAOSBatchAdminOrgInfoQueryService, over the administrative organisations (haos_adminorghr) in the ORM store.
package kd.bos.host.remote;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

class AdminOrgQueryService implements RemoteServices.Service {
    @Override
    @SuppressWarnings("unchecked")
    public Object call(String method, Object[] args) {
        if (!"adminOrgInfoQuery".equals(method)) {
            throw RemoteServices.noMethod("IHAOSBatchAdminOrgInfoQueryService", method);
        }
        List<Long> orgIds = (List<Long>) args[0];
        Date date = args.length > 1 && args[1] != null ? (Date) args[1] : new Date();
        Map<String, Map<String, Object>> result = new HashMap<>();
        for (Long orgId : orgIds) {
            DynamicObject org = OrgTree.find(orgId, date);
            if (org != null) {
                result.put(Long.toString(orgId), toMap(org));
            }
        }
        return result;
    }

    /** The organisation's values by property name; a referenced object is given by its id. */
    static Map<String, Object> toMap(DynamicObject obj) {
        Map<String, Object> map = new HashMap<>();
        for (IDataEntityProperty prop : obj.getDataEntityType().getProperties()) {
            Object value = obj.get(prop.getName());
            map.put(prop.getName(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        }
        return map;
    }
}
