/*
 * Lists where a salary adjustment file's data came from; each constant pairs a stored string code
 * ("1" to "3") with a localizable display name read through getSwci18NParam.
 */
package kd.swc.hcdm.common.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 定调薪档案数据来源
 */

public enum AdjFileDataSourceEnum
{
    MANUAL("1",new SWCI18NParam("手工新增", "AdjFileDataSourceEnum_0", "swc-hcdm-common")),
    BATCH("2", new SWCI18NParam("批量引入", "AdjFileDataSourceEnum_1", "swc-hcdm-common")),
    CANDIDATE_BILL("3", new SWCI18NParam("候选人定薪单", "AdjFileDataSourceEnum_2", "swc-hcdm-common"));

    private String code;
    private SWCI18NParam swci18NParam;

    AdjFileDataSourceEnum(String code, SWCI18NParam swci18NParam)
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
