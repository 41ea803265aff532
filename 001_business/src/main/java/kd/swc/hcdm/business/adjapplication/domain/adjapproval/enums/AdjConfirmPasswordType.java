/*
 * Names the two password kinds used for confirmation, the adjustment-confirmation password (code
 * "1") and the payslip password (code "2"), each with a localizable name; getByCode resolves a
 * stored code back to its constant.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 *     调薪确认密码类型
 * </p>
 */
public enum AdjConfirmPasswordType {
    /**
     * 调薪确认密码 1
     */
    ADJCONFIRM( "1", new SWCI18NParam("调薪确认密码", "AdjConfirmPasswordType_0", "swc-hcdm-business")),
    /**
     * 工资条密码 2
     */
    PAYSLIP( "2", new SWCI18NParam("工资条密码", "AdjConfirmPasswordType_1", "swc-hcdm-business"));


    // 名称
    private SWCI18NParam nameParam;

    // 编码
    private String code;

    AdjConfirmPasswordType( String code, SWCI18NParam nameParam) {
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
     * Returns the constant whose code matches exactly; "0", null or any other value gives null,
     * because no constant carries such a code.
     */
    public static AdjConfirmPasswordType getByCode(String code) {
        for (AdjConfirmPasswordType value : AdjConfirmPasswordType.values()) {
            if (StringUtils.equals(value.getCode(), code)) {
                return value;
            }
        }
        return null;
    }


}
