/*
 * Encodes whether an amount may exceed its limit. Each constant pairs a string code with an
 * SWCI18NParam holding its label, key and module. getByCode maps a stored code back to a constant,
 * or to null when nothing matches.
 */
package kd.swc.hcdm.business.adjapprbill.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

import org.apache.commons.lang3.StringUtils;

public enum ExcessControlEnum {

    /**
     * 不允许超额
     */
    CANNOT_EXCCONTROL("1", new SWCI18NParam("不允许超额", "ExcessControlEnum_0", "swc-hcdm-business")),
    /**
     * 允许超额
     */
    CAN_EXCCONTROL("0", new SWCI18NParam("允许超额", "ExcessControlEnum_1", "swc-hcdm-business"));

    private String code;
    private SWCI18NParam nameParam;

    private ExcessControlEnum(String code, SWCI18NParam nameParam) {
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
     * A null or unmatched code yields null, so callers must handle a missing constant.
     */
    public static ExcessControlEnum getByCode(String code) {
        ExcessControlEnum[] type = ExcessControlEnum.values();
        for (ExcessControlEnum enums : type) {
            if (StringUtils.equals(enums.code, code)) {
                return enums;
            }
        }
        return null;
    }
}
