/*
 * Grade and rank dimensions of a salary standard, each holding its localizable display name.
 */
package kd.swc.hcdm.business.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * @Description : 维度枚举
 */
public enum StdDimensionsType {
    /**
     * 等
     */
    GRADE(new SWCI18NParam("等", "SalaryStandardNameDesignerEdit_6", "swc-hcdm-formplugin")),
    /**
     * 档
     */
    RANK(new SWCI18NParam("档", "SalaryStandardNameDesignerEdit_5", "swc-hcdm-formplugin")),
    ;
    private SWCI18NParam nameParam;

    StdDimensionsType(SWCI18NParam nameParam) {
        this.nameParam = nameParam;
    }

    public SWCI18NParam getNameParam() {
        return nameParam;
    }

}
