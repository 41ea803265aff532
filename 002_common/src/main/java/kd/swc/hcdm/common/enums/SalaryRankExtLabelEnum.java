/*
 * Localized labels for the extra minimum and maximum positions shown for broadband ranks.
 */
package kd.swc.hcdm.common.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 宽带薪档展示时的扩展档位名称
 */
public enum SalaryRankExtLabelEnum {

    MIN(new SWCI18NParam("最小值", "SalaryRankExtLabelEnum_0", "swc-hcdm-common")),
    MAX(new SWCI18NParam("最大值", "SalaryRankExtLabelEnum_1", "swc-hcdm-common"));

    /**
     * Exposed as the parameter object; callers load the text themselves.
     */
    private final SWCI18NParam i18nName;

    SalaryRankExtLabelEnum(SWCI18NParam i18nName) {
        this.i18nName = i18nName;
    }

    public SWCI18NParam getI18nName() {
        return i18nName;
    }
}
