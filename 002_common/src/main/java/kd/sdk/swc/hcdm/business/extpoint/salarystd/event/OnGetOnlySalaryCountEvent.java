/*
 * Carries the standard type, fixed at construction, to a handler that reports two int settings:
 * whether salary counts are used, and whether only the count is shown. Both outputs read 0 until
 * they are set.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;

/**
 * 获取“仅显示薪点数”设置事件
 */
public class OnGetOnlySalaryCountEvent {

    private SalaryStandardTypeEnum type;

    /**
     * Any int is accepted, and no range check is made.
     */
    private int isUseSalaryCount;

    private int displayOnlySalaryCount;

    public OnGetOnlySalaryCountEvent(SalaryStandardTypeEnum type) {
        this.type = type;
    }

    public SalaryStandardTypeEnum getType() {
        return type;
    }

    public void setType(SalaryStandardTypeEnum type) {
        this.type = type;
    }

    public int getIsUseSalaryCount() {
        return isUseSalaryCount;
    }

    public void setIsUseSalaryCount(int isUseSalaryCount) {
        this.isUseSalaryCount = isUseSalaryCount;
    }

    public int getDisplayOnlySalaryCount() {
        return displayOnlySalaryCount;
    }

    public void setDisplayOnlySalaryCount(int displayOnlySalaryCount) {
        this.displayOnlySalaryCount = displayOnlySalaryCount;
    }
}
