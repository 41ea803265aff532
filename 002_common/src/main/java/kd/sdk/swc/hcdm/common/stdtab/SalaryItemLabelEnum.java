/*
 * Three item labels, each paired with an SWCI18NParam whose second argument follows the pattern
 * SalaryItemLabelEnum_n and whose third is the same for all three.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 薪酬标准项目的标签（按名字存库）
 */
public enum SalaryItemLabelEnum {

    STANDARD(new SWCI18NParam("标准项目", "SalaryItemLabelEnum_0", "swc-hcdm-common")),
    SPECIAL(new SWCI18NParam("特殊项目", "SalaryItemLabelEnum_1", "swc-hcdm-common")),
    FIXEDSALARYSCALE(new SWCI18NParam("固薪占比(%)", "SalaryItemLabelEnum_2", "swc-hcdm-common"));

    private final SWCI18NParam i18nName;

    SalaryItemLabelEnum(SWCI18NParam i18nName) {
        this.i18nName = i18nName;
    }

    public SWCI18NParam getI18nName() {
        return i18nName;
    }
}
