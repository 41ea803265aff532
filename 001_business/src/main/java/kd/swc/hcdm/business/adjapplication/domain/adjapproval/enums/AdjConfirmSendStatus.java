/*
 * Tracks whether a confirmation has been sent, with code "0" for not sent and "1" for sent, plus a
 * localizable name for each; getByCode converts a stored code back into its constant.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 *     调薪确认发送状态
 * </p>
 */
public enum AdjConfirmSendStatus {


    /**
     * 未发送 0
     */
    NOT_SENT( "0", new SWCI18NParam("未发送", "AdjConfirmSendStatus_0", "swc-hcdm-business")),

    /**
     * 已发送 1
     */
    HAS_SENT( "1", new SWCI18NParam("已发送", "AdjConfirmSendStatus_1", "swc-hcdm-business"));

    // 名称
    private SWCI18NParam nameParam;

    // 编码
    private String code;

    AdjConfirmSendStatus( String code, SWCI18NParam nameParam) {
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
     * Compares the argument with each constant's code in declaration order; null or any code other
     * than "0" and "1" returns null.
     */
    public static AdjConfirmSendStatus getByCode(String code) {
        for (AdjConfirmSendStatus value : AdjConfirmSendStatus.values()) {
            if (StringUtils.equals(value.getCode(), code)) {
                return value;
            }
        }
        return null;
    }
}
