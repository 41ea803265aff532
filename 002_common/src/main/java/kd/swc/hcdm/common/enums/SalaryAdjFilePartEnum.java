/*
 * Parts of a salary adjustment file, each mapped to the entity number that stores it and a
 * localized name.
 */
package kd.swc.hcdm.common.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 定调薪档案的组成部分和各自的实体
 */
public enum SalaryAdjFilePartEnum {

    /**
     * Constant names are lowerCamelCase, so valueOf needs that exact casing, such as "baseInfo".
     */
    baseInfo("hcdm_adjfileinfo", new SWCI18NParam("档案基本信息", "SalaryAdjFilePartEnum_0", "swc-hcdm-common")),
    decideSalaryInfo("hcdm_salaryadjrecord", new SWCI18NParam("定调薪信息", "SalaryAdjFilePartEnum_1", "swc-hcdm-common"));

    private final String entityId;

    private final SWCI18NParam nameParam;

    SalaryAdjFilePartEnum(String entityId, SWCI18NParam nameParam) {
        this.entityId = entityId;
        this.nameParam = nameParam;
    }

    public String getEntityId() {
        return entityId;
    }

    public SWCI18NParam getNameParam() {
        return nameParam;
    }
}
