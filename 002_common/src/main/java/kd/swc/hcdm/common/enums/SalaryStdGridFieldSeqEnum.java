/*
 * Interval columns under one item, with localized headers and column positions given by codes 0 to
 * 3.
 */
package kd.swc.hcdm.common.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 薪酬标准表一个项目（档位）下的区间列：薪点数、最小值、中间值、最大值；code 是列序号
 */
public enum SalaryStdGridFieldSeqEnum {

    /**
     * Positions come from the code, not the declaration order. Code 2, for example, is the third
     * column, the middle value.
     */
    SALARY_COUNT_SEQ(0, new SWCI18NParam("薪点数", "SalaryStdGridFieldSeqEnum_0", "swc-hcdm-common")),
    MIN_SEQ(1, new SWCI18NParam("最小值", "SalaryStdGridFieldSeqEnum_1", "swc-hcdm-common")),
    MIDDLE_SEQ(2, new SWCI18NParam("中间值", "SalaryStdGridFieldSeqEnum_2", "swc-hcdm-common")),
    /**
     * MIN_SEQ and MAX_SEQ show the same header text as the rank extension labels, but they use
     * their own resource keys.
     */
    MAX_SEQ(3, new SWCI18NParam("最大值", "SalaryStdGridFieldSeqEnum_3", "swc-hcdm-common"));

    private final int code;

    private final SWCI18NParam i18nName;

    SalaryStdGridFieldSeqEnum(int code, SWCI18NParam i18nName) {
        this.code = code;
        this.i18nName = i18nName;
    }

    public int getCode() {
        return code;
    }

    public SWCI18NParam getI18nName() {
        return i18nName;
    }
}
