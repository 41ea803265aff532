/*
 * Lists the feedback states of a salary-adjustment confirmation, not confirmed ("0"), confirmed
 * ("1") and refused ("2"), each with its stored code and a localizable name; getByCode maps a
 * stored code back to its state.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 *     调薪确认反馈枚举
 * </p>
 */
public enum AdjConfirmFeedbackStatus {
    /**
     * 未确认 0
     */
    NOT_CONFIRM("0", new SWCI18NParam("未确认", "AdjConfirmFeedbackStatus_0", "swc-hcdm-business")),

    /**
     * 已确认 1
     */
    CONFIRMED("1", new SWCI18NParam("已确认", "AdjConfirmFeedbackStatus_1", "swc-hcdm-business")),


    /**
     * 已放弃 2
     */
    REFUSED("2", new SWCI18NParam("已放弃", "AdjConfirmFeedbackStatus_2", "swc-hcdm-business"));


    private String code;

    private SWCI18NParam nameParam;

    AdjConfirmFeedbackStatus(String code, SWCI18NParam nameParam) {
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
     * Linear search over the three constants by exact code match; a null or unmatched code, for
     * example "3", returns null, so callers must handle the absent case.
     */
    public static AdjConfirmFeedbackStatus getByCode(String code) {
        for (AdjConfirmFeedbackStatus value : AdjConfirmFeedbackStatus.values()) {
            if (StringUtils.equals(value.getCode(), code)) {
                return value;
            }
        }
        return null;
    }
}
