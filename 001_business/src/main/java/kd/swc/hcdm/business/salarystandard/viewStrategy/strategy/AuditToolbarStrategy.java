/*
 * Toolbar settings for an audited standard table. Modify, delete, submit and unsubmit are hidden.
 * Check, disable, enable, abandon, after-audit modify and history view are shown.
 */
package kd.swc.hcdm.business.salarystandard.viewStrategy.strategy;

import kd.bos.form.IFormView;

/**
 * @Description 审核后状态标准表单工具栏控制
 */
public class AuditToolbarStrategy extends AbstractToolbarStrategy {
    public AuditToolbarStrategy(IFormView view) {
        super(view);
    }


    @Override
    public String[] getVisibleBars() {
        return new String[] {"bar_addnew", "bar_check","bar_disable","bar_enable","bar_contrastquery",
                "baritemap_refresh","bar_close","bar_abandon","bar_modifyafteraudit","bar_viewhis"};
    }

    @Override
    public String[] getInVisibleBars() {
        return new String[] {"baritemap_modify","baritemap_delete","baritemap_submit","baritem_unsubmit"};
    }

    @Override
    public String[] getEnableBars() {
        return new String[] {"bar_addnew","bar_disable","bar_enable","bar_contrastquery",
                "baritemap_refresh","bar_close"};
    }

    @Override
    public String[] getDisableBars() {
        // Check stays visible but cannot be used. Submit and unsubmit are disabled as well as
        // hidden.
        return new String[] {"baritemap_submit","baritem_unsubmit","bar_check"};
    }
}
