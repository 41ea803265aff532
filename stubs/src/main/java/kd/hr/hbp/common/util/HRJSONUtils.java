// Stand-in for the platform class kd.hr.hbp.common.util.HRJSONUtils: only the members this project calls.
package kd.hr.hbp.common.util;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class HRJSONUtils {
    /** A map of the message: a map as it is, JSON text (or any other bean) parsed into one. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> convertJSONObjectToMap(Object o) {
        if (o == null) {
            return new JSONObject();
        }
        if (o instanceof Map) {
            return (Map<String, Object>) o;
        }
        return o instanceof String ? JSON.parseObject((String) o) : (JSONObject) JSON.toJSON(o);
    }

    /** A custom parameter as a Long (number or numeric text; null stays null). */
    public static Long getLongValOfCustomParam(Object o) {
        if (o == null) {
            return null;
        }
        return o instanceof Number ? ((Number) o).longValue() : Long.valueOf(o.toString().trim());
    }
}
