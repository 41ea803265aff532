// Stand-in for the platform class kd.bos.servicehelper.coderule.CodeRuleServiceHelper: only the members this project calls.
package kd.bos.servicehelper.coderule;

import java.util.List;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.CodeRules;

public class CodeRuleServiceHelper {
    /** Every entity has one rule (see CodeRules). */
    public static CodeRuleInfo getCodeRule(String entityNumber, DynamicObject dataEntity, String orgId) {
        return new CodeRuleInfo();
    }

    /** Gives each object without a number the next number of its entity's rule (bills in "billno", else "number"). */
    public static void injectNumbers(String entityNumber, List<DynamicObject> dataEntities) {
        for (DynamicObject obj : dataEntities) {
            String field = obj.containsProperty("billno") ? "billno" : "number";
            String current = obj.getString(field);
            if (current == null || current.isEmpty()) {
                obj.set(field, CodeRules.get().getNumber(entityNumber, obj, null));
            }
        }
    }
}
