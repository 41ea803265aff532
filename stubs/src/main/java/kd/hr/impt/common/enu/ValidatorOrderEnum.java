// Stand-in for the platform enum kd.hr.impt.common.enu.ValidatorOrderEnum: only the members this project calls.
package kd.hr.impt.common.enu;

public enum ValidatorOrderEnum {
    IGNORE
}
