// Stand-in for the platform class kd.bos.servicehelper.BusinessDataServiceHelper: only the members this project calls.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;

/** Loads whole objects from the store. */
public class BusinessDataServiceHelper {
    public static DynamicObject[] load(Object[] ids, DynamicObjectType type) {
        return MemoryStore.load(type.getName(), ids).toArray(new DynamicObject[0]);
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] ids, String entity) {
        return byId(MemoryStore.load(entity, ids));
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String select, QFilter[] filters) {
        return byId(MemoryStore.load(entity, filters, null, -1));
    }

    private static Map<Object, DynamicObject> byId(List<DynamicObject> objs) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        objs.forEach(obj -> map.put(obj.getPkValue(), obj));
        return map;
    }
}
