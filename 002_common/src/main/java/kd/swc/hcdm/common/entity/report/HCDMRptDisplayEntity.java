/*
 * Extends the shared report column setting with a default-display flag, a freeze flag, and sort
 * index and sort type strings, all set through plain setters.
 */
package kd.swc.hcdm.common.entity.report;

import kd.swc.hsbp.common.entity.RptDisplayColumnEntity;

/**
 * 定调薪报表一列的显示设置，另有是否默认显示、是否冻结和排序
 */
public class HCDMRptDisplayEntity extends RptDisplayColumnEntity {

    private boolean isDefault;

    private boolean freeze;

    private String sortIndex;

    private String sortType;

    /**
     * The default flag is read through getIsDefault, while freeze uses isFreeze; both booleans
     * start false.
     */
    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isFreeze() {
        return freeze;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    public String getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(String sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }
}
