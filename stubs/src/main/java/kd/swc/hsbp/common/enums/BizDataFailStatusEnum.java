// Stand-in for the platform enum kd.swc.hsbp.common.enums.BizDataFailStatusEnum: only the members this project calls.
package kd.swc.hsbp.common.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/** Failure codes of the payroll business-data service. */
public enum BizDataFailStatusEnum {
    FAILSTATUS_0("0", new SWCI18NParam("同步失败，请重试。", "BizDataFailStatusEnum_0", "swc-hsbp-common")),
    FAILSTATUS_1010("1010", new SWCI18NParam("业务数据识别号已存在。", "BizDataFailStatusEnum_1010", "swc-hsbp-common")),
    FAILSTATUS_1020("1020", new SWCI18NParam("业务数据识别号不存在。", "BizDataFailStatusEnum_1020", "swc-hsbp-common"));

    private final String code;
    private final SWCI18NParam desc;

    BizDataFailStatusEnum(String code, SWCI18NParam desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    /** The description of a code, or null for an unknown code. */
    public static String getDesc(String code) {
        for (BizDataFailStatusEnum value : values()) {
            if (value.code.equals(code)) {
                return value.desc.loadKDString();
            }
        }
        return null;
    }
}
