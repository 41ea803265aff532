/*
 * Carries one request for the tip text of a salary standard item. The standard is fixed at
 * construction, the item is set afterwards, and a handler answers by calling setTips.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;

/**
 * 获取薪酬标准项目提示事件
 */
public class OnGetItemTipsEvent {

    private SalaryStandardBaseEntity stdBaseEntity;

    private SalaryStdItemEntity itemEntity;

    /**
     * Output text. Like itemEntity, it is null until its setter runs.
     */
    private String tips;

    public OnGetItemTipsEvent(SalaryStandardBaseEntity stdBaseEntity) {
        this.stdBaseEntity = stdBaseEntity;
    }

    public SalaryStandardBaseEntity getStdBaseEntity() {
        return stdBaseEntity;
    }

    public void setStdBaseEntity(SalaryStandardBaseEntity stdBaseEntity) {
        this.stdBaseEntity = stdBaseEntity;
    }

    public SalaryStdItemEntity getItemEntity() {
        return itemEntity;
    }

    public void setItemEntity(SalaryStdItemEntity itemEntity) {
        this.itemEntity = itemEntity;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
