// Stand-in for the platform class kd.bos.workflow.engine.impl.util.DynamicObjectJsonSerializer: only the members this project calls.
package kd.bos.workflow.engine.impl.util;

import java.util.Date;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.host.MemoryStore;

/** Writes a data object (with its references and entries) as JSON and reads it back. */
public class DynamicObjectJsonSerializer {
    public static String convertDynamicObjectToJson(DynamicObject obj) {
        return toJson(obj).toJSONString();
    }

    public static DynamicObject parseDynamicObjectJson(String json, String entityNumber) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        return fromJson(JSONObject.parseObject(json), MemoryStore.type(entityNumber));
    }

    private static JSONObject toJson(DynamicObject obj) {
        JSONObject json = new JSONObject(true);
        for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
            Object value = e.getValue();
            if (value instanceof DynamicObject) {
                value = toJson((DynamicObject) value);
            } else if (value instanceof DynamicObjectCollection) {
                JSONArray rows = new JSONArray();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(toJson(row)));
                value = rows;
            } else if (value instanceof Date) {
                value = ((Date) value).getTime();
            } else if (value instanceof ILocaleString) {
                value = LocaleString.fromMap((ILocaleString) value).getLocaleValue();
            }
            json.put(e.getKey(), value);
        }
        return json;
    }

    private static DynamicObject fromJson(JSONObject json, DynamicObjectType type) {
        DynamicObject obj = new DynamicObject(type);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            Object value = e.getValue();
            if (value instanceof JSONObject) {
                IDataEntityProperty prop = type.getProperty(e.getKey());
                DynamicObjectType refType = prop instanceof BasedataProp ? ((BasedataProp) prop).getComplexType() : null;
                value = fromJson((JSONObject) value, refType == null ? new DynamicObjectType(null) : refType);
            } else if (value instanceof JSONArray) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(e.getKey());
                for (Object row : (JSONArray) value) {
                    rows.add(fromJson((JSONObject) row, rows.getDynamicObjectType()));
                }
                continue;
            } else if (value instanceof Number && "id".equals(e.getKey())) {
                value = ((Number) value).longValue();
            }
            obj.set(e.getKey(), value);
        }
        return obj;
    }
}
