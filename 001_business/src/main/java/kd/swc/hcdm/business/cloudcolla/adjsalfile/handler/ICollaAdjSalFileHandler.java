/*
 * Contract for sorting one collaborated salary-adjustment file into lists keyed by handling type,
 * such as NEW, CHANGE, DISABLE or DO_NOTHING.
 */
package kd.swc.hcdm.business.cloudcolla.adjsalfile.handler;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 协同定调薪档案处理接口
 */
public interface ICollaAdjSalFileHandler {

    /**
     * Both shown implementations throw KDBizException to stop the collaboration instead of
     * returning a map.
     */
    Map<String, List<DynamicObject>> assembleData(DynamicObject adjSalFile, Map<String, List<DynamicObject>> fieldMapResult, Map<String, Object> fieldRuleResult,
                                                  Map<String, List<DynamicObject>> assembleSaveData, Map<String, Object> commonParams, Map<String, Object> ruleEngineData);

}
