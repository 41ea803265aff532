/*
 * Names the two sources that can trigger a calculation: getCode returns the stored string,
 * "import" or "propertyChange", and getSwci18NParam returns the localizable label.
 */
package kd.swc.hcdm.common.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 计算来源
 */
public enum CalcDataSourceEnum
{
    DATA_IMPORT("import", new SWCI18NParam("引入", "CalcDataSourceEnum_0", "swc-hcdm-common")),
    DATA_CHANGE("propertyChange", new SWCI18NParam("值改变", "CalcDataSourceEnum_1", "swc-hcdm-common"));

    private String code;
    private SWCI18NParam swci18NParam;

    CalcDataSourceEnum(String code, SWCI18NParam swci18NParam)
    {
        this.swci18NParam = swci18NParam;
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }

    public SWCI18NParam getSwci18NParam() { return swci18NParam; }

}
