/*
 * Maps the adjustment file status codes A, B and C to localized display names.
 */
package kd.swc.hcdm.common.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 定调薪档案的数据状态（status）
 */
public enum AdjFileStatusEnum {

    TEMPSTORE("A", new SWCI18NParam("暂存", "AdjFileStatusEnum_0", "swc-hcdm-common")),
    SUBMIT("B", new SWCI18NParam("已提交", "AdjFileStatusEnum_1", "swc-hcdm-common")),
    AUDIT("C", new SWCI18NParam("已审核", "AdjFileStatusEnum_2", "swc-hcdm-common"));

    private final String code;

    private final SWCI18NParam displayName;

    AdjFileStatusEnum(String code, SWCI18NParam displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    public String getCode() {
        return code;
    }

    /**
     * null for an unknown code.
     */
    public static String getDisplayNameByCode(String code) {
        for (AdjFileStatusEnum status : values()) {
            // Calling equals on the constant's code means a null argument matches nothing and
            // yields null instead of throwing. Codes compare case-sensitively, so "a" is unknown.
            if (status.code.equals(code)) {
                return status.displayName.loadKDString();
            }
        }
        return null;
    }
}
