/*
 * Names the two axes, X and Y, with the string codes "1" and "2". getByCode turns a stored code
 * back into its constant and returns null when no code matches.
 */
package kd.swc.hcdm.business.adjapprbill.enums;

import org.apache.commons.lang3.StringUtils;

public enum AxisTypeEnum {
    /**
     * X轴
     */
    XAXIS("1"),
    /**
     * Y轴
     */
    YAXIS("2");
    private String code;

    private AxisTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * StringUtils.equals is null-safe, so a null or unknown code returns null instead of throwing.
     */
    public static AxisTypeEnum getByCode(String code) {
        AxisTypeEnum[] type = AxisTypeEnum.values();
        for (AxisTypeEnum enums : type) {
            if (StringUtils.equals(enums.code, code)) {
                return enums;
            }
        }
        return null;
    }
}
