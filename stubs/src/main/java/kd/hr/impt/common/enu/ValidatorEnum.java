// Stand-in for the platform enum kd.hr.impt.common.enu.ValidatorEnum: only the members this project calls.
package kd.hr.impt.common.enu;

public enum ValidatorEnum {
    CUSTOM_VALIDATOR,
    DATA_RULE_PERM_VALIDATOR
}
