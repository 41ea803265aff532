/*
 * Carries special rank records for one standard type and use scene. The caller puts the records it
 * found into originalSpecialRankList, and a handler puts the list to use into specialRankList, so
 * the input survives next to the answer. No constructor is declared, so the arrays and type start
 * null and useScene starts at 0.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;

/**
 * 获取特殊档位事件
 */
public class OnGetSpecialRankEvent {

    private DynamicObject[] originalSpecialRankList;

    private SalaryStandardTypeEnum type;

    private int useScene;

    /**
     * Arrays are stored by reference, so writing into an array returned by a getter changes the
     * event's contents.
     */
    private DynamicObject[] specialRankList;

    public DynamicObject[] getOriginalSpecialRankList() {
        return originalSpecialRankList;
    }

    public void setOriginalSpecialRankList(DynamicObject[] originalSpecialRankList) {
        this.originalSpecialRankList = originalSpecialRankList;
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

    public DynamicObject[] getSpecialRankList() {
        return specialRankList;
    }

    public void setSpecialRankList(DynamicObject[] specialRankList) {
        this.specialRankList = specialRankList;
    }
}
