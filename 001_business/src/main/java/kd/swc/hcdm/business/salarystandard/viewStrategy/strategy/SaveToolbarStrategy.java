/*
 * Toolbar settings for a saved standard table. New, modify, delete, submit, unsubmit, comparison
 * query, refresh and close are shown. Check, disable, abandon, after-audit modify and history view
 * are hidden.
 */
package kd.swc.hcdm.business.salarystandard.viewStrategy.strategy;

import kd.bos.form.IFormView;

/**
 * @Description 保存后状态标准表单工具栏控制
 */
public class SaveToolbarStrategy extends AbstractToolbarStrategy {
    public SaveToolbarStrategy(IFormView view) {
        super(view);
    }

    @Override
    public String[] getVisibleBars() {
        return new String[] {"bar_addnew", "baritemap_modify","baritemap_delete","baritemap_submit","baritem_unsubmit",
        "bar_contrastquery","baritemap_refresh","bar_close"};
    }

    @Override
    public String[] getInVisibleBars() {
        return new String[] {"bar_check","bar_disable","bar_abandon","bar_modifyafteraudit","bar_viewhis"};
    }

    @Override
    public String[] getEnableBars() {
        // Submit is the one action enabled here; unsubmit stays visible but disabled.
        return new String[] {"baritemap_submit"};
    }

    @Override
    public String[] getDisableBars() {
        return new String[] {"baritem_unsubmit"};
    }
}
