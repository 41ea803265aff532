// Stand-in for the platform enum kd.swc.hsbp.common.enums.BizDataSrcSystemEnum: only the members this project calls.
package kd.swc.hsbp.common.enums;

/** The system a business data item comes from. */
public enum BizDataSrcSystemEnum {
    HCDM("hcdm");

    private final String code;

    BizDataSrcSystemEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
