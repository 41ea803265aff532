/*
 * Classifies a value against a standard as above the upper limit ("1"), within the range ("2") or
 * below the lower limit ("3"). Each constant carries an SWCI18NParam label. getByCode resolves a
 * stored code, returning null when none matches.
 */
package kd.swc.hcdm.business.adjapprbill.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

import org.apache.commons.lang3.StringUtils;

public enum OverStandardTypeEnum {
    /**
     * 高于上限
     */
    UPPER_LIMIT("1", new SWCI18NParam("高于上限", "OverStandardTypeEnum_0", "swc-hcdm-business")),
    /**
     * 区间范围
     */
    WITHIN_LIMIT("2", new SWCI18NParam("区间范围", "OverStandardTypeEnum_1", "swc-hcdm-business")),
    /**
     * 低于下限
     */
    BELOW_LIMIT("3", new SWCI18NParam("低于下限", "OverStandardTypeEnum_2", "swc-hcdm-business"));

    private String code;
    private SWCI18NParam nameParam;

    private OverStandardTypeEnum(String code, SWCI18NParam nameParam) {
        this.code = code;
        this.nameParam = nameParam;
    }

    public String getCode() {
        return code;
    }

    public SWCI18NParam getNameParam() {
        return nameParam;
    }

    /**
     * For example, "2" returns WITHIN_LIMIT. Null, an empty string or "4" returns null, since
     * StringUtils.equals matches only identical strings.
     */
    public static OverStandardTypeEnum getByCode(String code) {
        OverStandardTypeEnum[] type = OverStandardTypeEnum.values();
        for (OverStandardTypeEnum enums : type) {
            if (StringUtils.equals(enums.code, code)) {
                return enums;
            }
        }
        return null;
    }
}
