package kd.swc.hcdm.formplugin.adjapprbill.adjconfirm;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * 调薪确认-单据插件基类
 * Base of the adjustment-confirm plug-ins that print the confirm person (hcdm_adjconfirmperson).
 */
public abstract class AdjConfirmBaseEdit extends AbstractBasePlugIn {
    /**
     * 打印的单据：打印设置按它保存（用户设置 hcdm_adjconfirmperson_printsetting，见 AdjConfirmHelper）
     */
    protected static final String PRINT_FORM = "hcdm_adjconfirmperson";

    /**
     * 打印设置页面
     */
    protected static final String PRINT_SETTING_FORM = "hcdm_printsetting";

    /**
     * 打开打印设置：弹出打印设置页面，为打印的单据选择打印机。
     * The dialog keeps the chosen printer as the current user's setting of the print form
     * ("printerid" in the setting "hcdm_adjconfirmperson_printsetting") and, when the user
     * confirms, closes with the return data "btnok"; the call-back names the plug-in and action
     * that then get closedCallBack.
     *
     * @param closeCallBack 关闭回调
     */
    protected void openPrintSetting(CloseCallBack closeCallBack) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(PRINT_SETTING_FORM);
        // Modal, so the user must close the setting before printing continues.
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // Names the form whose printer setting the dialog keeps.
        showParameter.setCustomParam("printFormId", PRINT_FORM);
        // This page becomes the parent, so the modal opens over it and the close call-back returns
        // here.
        showParameter.setParentPageId(this.getView().getFormShowParameter().getPageId());
        // The caller supplies the call-back, so each subclass picks its own action key for
        // closedCallBack.
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }
}
