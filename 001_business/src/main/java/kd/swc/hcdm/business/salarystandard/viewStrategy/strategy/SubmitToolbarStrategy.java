/*
 * Toolbar settings for a submitted standard table. Modify, delete, abandon, after-audit modify and
 * history view are hidden, while check and disable are shown.
 */
package kd.swc.hcdm.business.salarystandard.viewStrategy.strategy;

import kd.bos.form.IFormView;

/**
 * @Description 提交后状态标准表单工具栏控制
 */
public class SubmitToolbarStrategy extends AbstractToolbarStrategy {
    public SubmitToolbarStrategy(IFormView view) {
        super(view);
    }

    @Override
    public String[] getVisibleBars() {
        return new String[] {"bar_addnew","baritemap_submit","baritem_unsubmit","bar_check","bar_disable",
        "bar_contrastquery","baritemap_refresh","bar_close"};
    }

    @Override
    public String[] getInVisibleBars() {
        return new String[] {"baritemap_modify","baritemap_delete","bar_abandon","bar_modifyafteraudit",
        "bar_viewhis"};
    }

    @Override
    public String[] getEnableBars() {
        // Unsubmit and check are usable in this state; submit stays visible but disabled.
        return new String[] {"baritem_unsubmit","bar_check"};
    }

    @Override
    public String[] getDisableBars() {
        return new String[] {"baritemap_submit"};
    }
}
