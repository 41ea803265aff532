/*
 * Built with the standard's base data. displayParam starts null and holds whatever default display
 * setting an extension provides through onGetDisplayParam.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import kd.sdk.swc.hcdm.common.stdtab.DisplayParamNew;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;

/**
 * 获取薪酬标准表默认显示设置事件
 */
public class OnGetDefaultDisplayParamEvent {

    private SalaryStandardBaseEntity standardBaseEntity;

    /**
     * Null unless an extension sets it, so a reader can tell "no setting supplied" apart from a
     * supplied setting.
     */
    private DisplayParamNew displayParam;

    public OnGetDefaultDisplayParamEvent(SalaryStandardBaseEntity standardBaseEntity) {
        this.standardBaseEntity = standardBaseEntity;
    }

    public SalaryStandardBaseEntity getStandardBaseEntity() {
        return standardBaseEntity;
    }

    public void setStandardBaseEntity(SalaryStandardBaseEntity standardBaseEntity) {
        this.standardBaseEntity = standardBaseEntity;
    }

    public DisplayParamNew getDisplayParam() {
        return displayParam;
    }

    public void setDisplayParam(DisplayParamNew displayParam) {
        this.displayParam = displayParam;
    }
}
