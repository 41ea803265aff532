// Stand-in for the platform class kd.swc.hsbp.common.util.DynamicTransformUtil: only the members this project calls.
package kd.swc.hsbp.common.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Flattens a data object into a map: plain values by name (a dotted query column a.b as a_b), a
 * reference as name_id plus name_field for its plain values; entries are left out. Ignored keys are dropped and, when
 * needKeys is given, only those keys are kept.
 */
public class DynamicTransformUtil {
    public static Map<String, Object> dynamicObjectToMap(DynamicObject obj, Set<String> ignoreKeys, List<String> needKeys) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
            Object value = e.getValue();
            if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                map.put(e.getKey() + "_id", ref.getPkValue());
                for (Map.Entry<String, Object> r : ref.getValues().entrySet()) {
                    if (!(r.getValue() instanceof DynamicObject || r.getValue() instanceof DynamicObjectCollection)) {
                        map.putIfAbsent(e.getKey() + "_" + r.getKey(), r.getValue());
                    }
                }
            } else if (!(value instanceof DynamicObjectCollection)) {
                map.put(e.getKey().replace('.', '_'), value);
            }
        }
        if (ignoreKeys != null) {
            map.keySet().removeAll(ignoreKeys);
        }
        if (needKeys != null) {
            map.keySet().retainAll(needKeys);
        }
        return map;
    }
}
