/*
 * Lists the two ways a salary-adjustment confirmation can be made, online (code "0") or offline
 * (code "1"), each pairing its stored string code with a localizable display name; getByCode turns
 * a stored code back into its constant.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 *     调薪确认方式
 * </p>
 */
public enum AdjConfirmConfirmType {

    /**
     * 线上确认 0
     */
    ON_LINE( "0", new SWCI18NParam("线上确认", "AdjConfirmConfirmType_0", "swc-hcdm-business")),
    /**
     * 线下确认 1
     */
    OFF_LINE( "1", new SWCI18NParam("线下确认", "AdjConfirmConfirmType_1", "swc-hcdm-business"));


    // 名称
    private SWCI18NParam nameParam;

    // 编码
    private String code;

    AdjConfirmConfirmType(String code, SWCI18NParam nameParam) {
        this.code = code;
        this.nameParam = nameParam;
    }

    /**
     * 获取名称
     * @return 返回枚举名称
     */
    public SWCI18NParam getNameParam() {
        return nameParam;
    }

    /**
     * 获取编码
     * @return 返回枚举编码
     */
    public String getCode() {
        return code;
    }


    /**
     * Scans the constants in declaration order and returns the first whose code equals the
     * argument; StringUtils.equals is null-safe, so a null or unknown code such as "2" yields null
     * instead of throwing, and callers must check for it.
     */
    public static AdjConfirmConfirmType getByCode(String code) {
        for (AdjConfirmConfirmType value : AdjConfirmConfirmType.values()) {
            if (StringUtils.equals(value.getCode(), code)) {
                return value;
            }
        }
        return null;
    }
}
