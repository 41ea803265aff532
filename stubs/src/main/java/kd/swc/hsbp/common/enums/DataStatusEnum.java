// Stand-in for the platform enum kd.swc.hsbp.common.enums.DataStatusEnum: only the members this project calls.
package kd.swc.hsbp.common.enums;

/** Status of a versioned record ("datastatus"). */
public enum DataStatusEnum {
    SCHEDULEEFFECT("2"),
    EFFECTING("1"),
    INVALID("0");

    private final String code;

    DataStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
