// Stand-in for the platform class kd.bos.entity.operate.interaction.InteractionConfirmResult: only the members this project calls.
package kd.bos.entity.operate.interaction;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The caller's answers to the questions of an operation, keyed by sponsor ("true" = confirmed).
 * It travels as JSON in the option variable "interactionconfirmresult".
 */
public class InteractionConfirmResult {

    private final Map<String, String> results = new LinkedHashMap<>();

    /** Reads the answers from JSON such as {"sponsor":"true"}; an empty text gives no answers. */
    public static InteractionConfirmResult fromJsonString(String json) {
        InteractionConfirmResult result = new InteractionConfirmResult();
        if (json == null || json.trim().isEmpty()) {
            return result;
        }
        JSONObject object = JSON.parseObject(json);
        for (Map.Entry<String, Object> entry : object.entrySet()) {
            result.results.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
        }
        return result;
    }

    /** The live answer map, sponsor to answer. */
    public Map<String, String> getResults() {
        return results;
    }
}
