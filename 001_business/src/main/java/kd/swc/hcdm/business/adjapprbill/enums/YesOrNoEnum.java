/*
 * Represents a yes/no flag stored as "1" for YES and "0" for NO. Each constant carries an
 * SWCI18NParam label.
 */
package kd.swc.hcdm.business.adjapprbill.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

import org.apache.commons.lang3.StringUtils;

public enum YesOrNoEnum {

    /**
     * 是
     */
    YES("1", new SWCI18NParam("是", "YesOrNoEnum_0", "swc-hcdm-business")),
    /**
     * 否
     */
    NO("0", new SWCI18NParam("否", "YesOrNoEnum_1", "swc-hcdm-business"));
    private String code;
    private SWCI18NParam nameParam;

    private YesOrNoEnum(String code, SWCI18NParam nameParam) {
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
     * Converts a stored flag back to a constant. Any value other than "1" or "0", including null,
     * returns null rather than NO.
     */
    public static YesOrNoEnum getByCode(String code) {
        YesOrNoEnum[] type = YesOrNoEnum.values();
        for (YesOrNoEnum enums : type) {
            if (StringUtils.equals(enums.code, code)) {
                return enums;
            }
        }
        return null;
    }
}
