/*
 * Maps the attribution code stored on an adjustment reason to one of two constants, each with a
 * localized display name.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjfile;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 定调薪归属类型：定薪类、调薪类（定调薪原因的 attributiontype 存的是 code）
 */
public enum AdjAttributionType {

    DECATTRTYPE("1", new SWCI18NParam("定薪", "AdjAttributionType_0", "swc-hcdm-common")),
    ADJATTRTYPE("2", new SWCI18NParam("调薪", "AdjAttributionType_1", "swc-hcdm-common"));

    private final String code;

    private final SWCI18NParam displayName;

    AdjAttributionType(String code, SWCI18NParam displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    public String getCode() {
        return code;
    }

    /**
     * Resolves the localized text through loadKDString on each call.
     */
    public String getDisplayName() {
        return displayName.loadKDString();
    }

    /**
     * null for an unknown or null code.
     */
    public static AdjAttributionType getByCode(String code) {
        // Compares type.code.equals(code), so a null code matches no constant and falls through to
        // null without throwing.
        for (AdjAttributionType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
