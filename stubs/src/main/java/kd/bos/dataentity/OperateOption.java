// Stand-in for the platform class kd.bos.dataentity.OperateOption: only the members this project calls.
package kd.bos.dataentity;

import java.util.LinkedHashMap;
import java.util.Map;

/** The named string variables that travel with one operation, shared by its plug-ins and validators. */
public class OperateOption {

    private final Map<String, String> variables = new LinkedHashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    /** The value of the variable, or null when it is not set. */
    public String getVariableValue(String name) {
        return variables.get(name);
    }

    public String getVariableValue(String name, String defaultValue) {
        return variables.containsKey(name) ? variables.get(name) : defaultValue;
    }

    /** Gives the value through {@code value} and tells whether the variable is set. */
    public boolean tryGetVariableValue(String name, RefObject<String> value) {
        if (!variables.containsKey(name)) {
            return false;
        }
        value.setValue(variables.get(name));
        return true;
    }

    /** The live variable map. */
    public Map<String, String> getVariables() {
        return variables;
    }

    @Override
    public String toString() {
        return "OperateOption" + variables;
    }
}
