/*
 * Carries a standard type, set at construction, and a use scene to a handler that returns change
 * or prediction item records in varPredictItemList. The array is held by reference and stays null
 * until setVarPredictItemList runs.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;

/**
 * 获取变动/预测项目事件
 */
public class OnGetVarPredictItemEvent {

    private SalaryStandardTypeEnum type;

    /**
     * Plain int that reads 0 until set; no range is checked here.
     */
    private int useScene;

    private DynamicObject[] varPredictItemList;

    public OnGetVarPredictItemEvent(SalaryStandardTypeEnum type) {
        this.type = type;
    }

    public SalaryStandardTypeEnum getType() {
        return type;
    }

    public void setType(SalaryStandardTypeEnum type) {
        this.type = type;
    }

    public int getUseScene() {
        return useScene;
    }

    public void setUseScene(int useScene) {
        this.useScene = useScene;
    }

    public DynamicObject[] getVarPredictItemList() {
        return varPredictItemList;
    }

    public void setVarPredictItemList(DynamicObject[] varPredictItemList) {
        this.varPredictItemList = varPredictItemList;
    }
}
