/*
 * Lists the reasons a file version match can fail. Each constant is paired with a localized
 * message built from a default Chinese text, a resource key and a resource project name.
 */
package kd.sdk.swc.hcdm.common.adjfile;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 按生效日期匹配不到定调薪档案版本的原因
 */
public enum AdjfileNotFoundErrorEnum {

    BSED_NOTMATCH_FILE(new SWCI18NParam("生效日期下没有生效的定调薪档案。", "AdjfileNotFoundErrorEnum_0", "swc-hcdm-common")),
    COVER_UNABLE_FILE(new SWCI18NParam("生效日期范围内存在失效的定调薪档案。", "AdjfileNotFoundErrorEnum_1", "swc-hcdm-common"));

    /**
     * Final and assigned once per constant, so every caller gets the same message object.
     */
    private final SWCI18NParam localeName;

    AdjfileNotFoundErrorEnum(SWCI18NParam localeName) {
        this.localeName = localeName;
    }

    public SWCI18NParam getLocaleName() {
        return localeName;
    }
}
