/*
 * Three groups of salary standard items, fixed, unfixed and special, each with its localized
 * display name.
 */
package kd.swc.hcdm.common.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 薪酬标准项目的分组：固定、非固定、特殊
 */
public enum ItemGroupTypeEnum {

    FIXED(new SWCI18NParam("固定薪酬", "ItemGroupTypeEnum_0", "swc-hcdm-common")),
    UNFIXED(new SWCI18NParam("非固定薪酬", "ItemGroupTypeEnum_1", "swc-hcdm-common")),
    /**
     * SPECIAL is displayed with a generic "other" label rather than a "special" one.
     */
    SPECIAL(new SWCI18NParam("其他", "ItemGroupTypeEnum_2", "swc-hcdm-common"));

    private final SWCI18NParam i18nName;

    ItemGroupTypeEnum(SWCI18NParam i18nName) {
        this.i18nName = i18nName;
    }

    public SWCI18NParam getI18nName() {
        return i18nName;
    }
}
