// Stand-in for the platform interface kd.bos.coderule.api.ICodeRuleService: only the members this project calls.
package kd.bos.coderule.api;

import kd.bos.dataentity.entity.DynamicObject;

public interface ICodeRuleService {
    String getNumber(String entityNumber, DynamicObject dataEntity, String orgId);
}
