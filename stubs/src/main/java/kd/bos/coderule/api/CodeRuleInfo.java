// Stand-in for the platform class kd.bos.coderule.api.CodeRuleInfo: only the members this project calls.
package kd.bos.coderule.api;

public class CodeRuleInfo {
    private final String entityNumber;

    public CodeRuleInfo(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }
}
