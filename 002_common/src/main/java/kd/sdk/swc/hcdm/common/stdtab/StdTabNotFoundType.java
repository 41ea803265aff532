/*
 * Lists the ways a salary standard table match can fail, each with a string code and a localized
 * message from the swc-hcdm-common resource. getNameByCode turns a stored code back into that
 * message.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 匹配薪酬标准表失败的原因
 */
public enum StdTabNotFoundType {

    NOSTDSCM_INBSED("1", new SWCI18NParam("生效日期下没有可用的薪酬体系", "StdTabNotFoundType_0", "swc-hcdm-common")),
    ITEM_NOTEXIST_INSCM("2", new SWCI18NParam("定调薪项目在薪酬体系或薪酬结构中不可用", "StdTabNotFoundType_1", "swc-hcdm-common")),
    ITEM_NOTSETSTD_INSCM("3", new SWCI18NParam("定调薪项目未配置标准", "StdTabNotFoundType_2", "swc-hcdm-common")),
    STD_UNUSEABLE("4", new SWCI18NParam("生效日期下没有可用的薪酬标准表", "StdTabNotFoundType_3", "swc-hcdm-common")),
    ITEM_NOTEXIST_INSTD("5", new SWCI18NParam("定调薪项目不存在所属的标准表", "StdTabNotFoundType_4", "swc-hcdm-common"));

    private final String code;

    private final SWCI18NParam localeName;

    StdTabNotFoundType(String code, SWCI18NParam localeName) {
        this.code = code;
        this.localeName = localeName;
    }

    public String getCode() {
        return code;
    }

    /**
     * Resolves the text through loadKDString on every call instead of caching it.
     */
    public String getLocaleName() {
        return localeName.loadKDString();
    }

    /**
     * null for an unknown code.
     */
    public static String getNameByCode(String code) {
        for (StdTabNotFoundType type : values()) {
            // The codes "1" to "5" are distinct, so the first hit is the only one. A null argument
            // never equals a constant's code, so it also yields null.
            if (type.code.equals(code)) {
                return type.getLocaleName();
            }
        }
        return null;
    }
}
