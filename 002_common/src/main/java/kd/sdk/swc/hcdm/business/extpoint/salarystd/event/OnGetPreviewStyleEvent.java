/*
 * Carries the form view to a handler that chooses how a salary standard table preview looks: one
 * default style and a set of styles to hide. The view is final and has no setter, so an event
 * always refers to the view it was built with. index, the default style and the hidden set start
 * as null.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import java.util.Set;

import kd.bos.form.IFormView;
import kd.sdk.swc.hcdm.common.stdtab.PreviewStyleEnum;

/**
 * 获取薪酬标准表预览样式事件
 */
public class OnGetPreviewStyleEvent {

    private final IFormView view;

    private String index;

    private PreviewStyleEnum defaultPrivewStyle;

    /**
     * The set object passed in is kept, not copied, so later changes to it show through
     * getNeedHiddenPrivewStyleSet.
     */
    private Set<PreviewStyleEnum> needHiddenPrivewStyleSet;

    public OnGetPreviewStyleEvent(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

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
