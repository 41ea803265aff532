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
    /** Objects of the given type: values of properties the type does not hold (e.g. pruned entries) are not loaded. */
    public static DynamicObject[] load(Object[] ids, DynamicObjectType type) {
        List<DynamicObject> stored = MemoryStore.load(type.getName(), ids);
        DynamicObject[] objs = new DynamicObject[stored.size()];
        for (int i = 0; i < objs.length; i++) {
            objs[i] = new DynamicObject(type);
            for (Map.Entry<String, Object> value : stored.get(i).getValues().entrySet()) {
                if ("id".equals(value.getKey()) || type.getProperties().containsKey(value.getKey())) {
                    objs[i].getValues().put(value.getKey(), value.getValue());
                }
            }
            objs[i].getDataEntityState().setFromDatabase(true);
        }
        return objs;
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
