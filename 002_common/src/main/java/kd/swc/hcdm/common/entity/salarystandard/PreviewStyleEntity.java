/*
 * Mutable holder of a salary standard table's preview styles: the style shown by default and the
 * set of styles to hide.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import java.util.Set;

import kd.sdk.swc.hcdm.common.stdtab.PreviewStyleEnum;

/**
 * 薪酬标准表预览样式：默认样式和要隐藏的样式
 */
public class PreviewStyleEntity {

    private PreviewStyleEnum defaultPrivewStyle;

    /**
     * Has no initializer, so it stays null until the setter is called; readers cannot count on an
     * empty set.
     */
    private Set<PreviewStyleEnum> needHiddenPrivewStyleSet;

    public PreviewStyleEnum getDefaultPrivewStyle() {
        return defaultPrivewStyle;
    }

    public void setDefaultPrivewStyle(PreviewStyleEnum defaultPrivewStyle) {
        this.defaultPrivewStyle = defaultPrivewStyle;
    }

    public Set<PreviewStyleEnum> getNeedHiddenPrivewStyleSet() {
        return needHiddenPrivewStyleSet;
    }

    public void setNeedHiddenPrivewStyleSet(Set<PreviewStyleEnum> needHiddenPrivewStyleSet) {
        this.needHiddenPrivewStyleSet = needHiddenPrivewStyleSet;
    }
}
