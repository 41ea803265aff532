// Stand-in for the platform interface kd.swc.hsbp.common.vo.AbstractCloudCollaExecutePlugin: only the members this project calls.
package kd.swc.hsbp.common.vo;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface AbstractCloudCollaExecutePlugin {
    List<String> afterAssembleData(Map<String, List<DynamicObject>> fieldMapResult, Map<String, Object> fieldRuleResult,
            Map<String, List<DynamicObject>> assembleSaveData, Map<String, Object> commonParams,
            Map<String, Object> ruleEngineData, String currentTriggerObjectName);

    List<String> execute(List<DynamicObject> executeData, Map<String, Object> ruleEngineData);

    /**
     * The collaboration template, as the collaboration engine runs one plug-in for one trigger:
     * assemble first; when assembling reports messages they are the result, otherwise execute runs.
     */
    default List<String> runColla(Map<String, List<DynamicObject>> fieldMapResult, Map<String, Object> fieldRuleResult,
            Map<String, List<DynamicObject>> assembleSaveData, Map<String, Object> commonParams,
            Map<String, Object> ruleEngineData, String currentTriggerObjectName, List<DynamicObject> executeData) {
        List<String> msgs = afterAssembleData(fieldMapResult, fieldRuleResult, assembleSaveData, commonParams,
                ruleEngineData, currentTriggerObjectName);
        if (msgs != null && !msgs.isEmpty()) {
            return msgs;
        }
        return execute(executeData, ruleEngineData);
    }
}
