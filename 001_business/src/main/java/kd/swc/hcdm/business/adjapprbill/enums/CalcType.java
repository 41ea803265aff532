/*
 * Lists the three ways an adjustment can be calculated: by ratio ("1"), by amount ("2"), or by
 * salary grade and rank ("3"). Each constant carries an SWCI18NParam built from its Chinese label,
 * a key of the form CalcType_n and a module string.
 */
package kd.swc.hcdm.business.adjapprbill.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

import org.apache.commons.lang3.StringUtils;

public enum CalcType {
    /**
     * 比例
     */
    RATIO("1", new SWCI18NParam("比例", "CalcType_0", "swc-hcdm-business")),
    /**
     * 金额
     */
    AMOUNT("2", new SWCI18NParam("金额", "CalcType_1", "swc-hcdm-business")),
    /**
     * 薪等、薪档
     */
    GRADE_RANK("3", new SWCI18NParam("薪等、薪档", "CalcType_2", "swc-hcdm-business"));

    private String code;
    private SWCI18NParam nameParam;

    private CalcType(String code, SWCI18NParam nameParam) {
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
     * Scans the constants in declaration order and returns the first whose code matches. Because
     * the codes are distinct, at most one can match. Null is returned for null or unrecognised
     * input.
     */
    public static CalcType getByCode(String code) {
        CalcType[] type = CalcType.values();
        for (CalcType enums : type) {
            if (StringUtils.equals(enums.code, code)) {
                return enums;
            }
        }
        return null;
    }
}
