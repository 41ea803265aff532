// Stand-in for the platform class kd.hr.hbp.common.init.InitOutParam: only the members this project calls.
package kd.hr.hbp.common.init;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What an initialisation run reports, per intermediate row id: "success" ("true"/"false"), the
 * business id it became ("bizid") and a message ("msg").
 */
public class InitOutParam {
    private final Map<Long, Map<String, String>> data = new LinkedHashMap<>();

    public void addSuccessMsg(Long midId, String bizId, String msg) {
        put(midId, "true", bizId, msg);
    }

    public void addFailMsg(Long midId, String msg) {
        put(midId, "false", null, msg);
    }

    private void put(Long midId, String success, String bizId, String msg) {
        Map<String, String> row = new HashMap<>();
        row.put("success", success);
        row.put("bizid", bizId);
        row.put("msg", msg);
        data.put(midId, row);
    }

    public Map<Long, Map<String, String>> getData() {
        return data;
    }
}
