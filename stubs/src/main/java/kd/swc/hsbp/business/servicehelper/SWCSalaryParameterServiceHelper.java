// Stand-in for the platform class kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper: only the members this project calls.
package kd.swc.hsbp.business.servicehelper;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Salary parameters: stored "hsbs_salaryparam" objects, each with a "number" (the parameter
 * group, e.g. "adjsalsyn") and "params" (JSON object of parameter key -> value).
 */
public class SWCSalaryParameterServiceHelper {
    static final String ENTITY = "hsbs_salaryparam";

    private static Map<String, Object> params(DynamicObject cfg) {
        String json = cfg == null ? null : cfg.getString("params");
        Map<String, Object> map = new HashMap<>();
        if (json != null && !json.isEmpty()) {
            map.putAll(JSON.parseObject(json));
        }
        return map;
    }

    /** The parameters of the configuration with this id; empty when there is none. */
    public static Map<String, Object> getSalaryParam(Long paramCfgId) {
        DynamicObject[] cfgs = new SWCDataServiceHelper(ENTITY).query("id,params",
                new QFilter[] {new QFilter("id", "=", paramCfgId)});
        return params(cfgs.length == 0 ? null : cfgs[0]);
    }

    /** One parameter of a parameter group; null when not set. */
    public static Object getSalaryParam(String group, String key) {
        DynamicObject[] cfgs = new SWCDataServiceHelper(ENTITY).query("id,params",
                new QFilter[] {new QFilter("number", "=", group)});
        return params(cfgs.length == 0 ? null : cfgs[0]).get(key);
    }
}
