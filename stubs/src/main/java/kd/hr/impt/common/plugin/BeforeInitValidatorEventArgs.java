// Stand-in for the platform class kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs: only the members this project calls.
package kd.hr.impt.common.plugin;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

public class BeforeInitValidatorEventArgs {
    private final ConcurrentHashMap<String, Object> customParams;
    private final Map<ValidatorEnum, AbstractValidateHandler> validators = new EnumMap<>(ValidatorEnum.class);

    public BeforeInitValidatorEventArgs(ConcurrentHashMap<String, Object> customParams) {
        this.customParams = customParams;
    }

    public ConcurrentHashMap<String, Object> getCustomParams() {
        return customParams;
    }

    public void setValidator(ValidatorEnum type, AbstractValidateHandler handler) {
        validators.put(type, handler);
    }

    public Map<ValidatorEnum, AbstractValidateHandler> getValidators() {
        return validators;
    }
}
