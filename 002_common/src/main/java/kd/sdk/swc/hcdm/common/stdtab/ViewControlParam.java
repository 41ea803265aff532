/*
 * Holds one int page flag; a new instance starts at 0, not at the editable value 1.
 */
package kd.sdk.swc.hcdm.common.stdtab;

/**
 * 薪酬标准表页面的控制参数；canEdit 1 可编辑
 */
public class ViewControlParam {

    private int canEdit;

    public int getCanEdit() {
        return canEdit;
    }

    public void setCanEdit(int canEdit) {
        this.canEdit = canEdit;
    }
}
