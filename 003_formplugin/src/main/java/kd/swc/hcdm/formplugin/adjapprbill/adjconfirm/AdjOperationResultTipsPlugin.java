/*
 * Shows the outcome of a confirmation operation and leads back to login. Before binding, the
 * operation name passed in custom parameter "tipsContent" is inserted into a localized success
 * sentence. A click on tologinbutton opens the PC or H5 login form for the same person and passes
 * the ID on as a Long.
 */
package kd.swc.hcdm.formplugin.adjapprbill.adjconfirm;

import java.util.EventObject;
import java.util.Locale;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.swc.hcdm.business.adjapprbill.adjconfirm.AdjConfirmHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 确认操作结果提示
 *
 */
public class AdjOperationResultTipsPlugin extends AbstractBasePlugIn {
    /**
     * Control keys; not final, but only read in this class.
     */
    private static String TIPS_CONTENT = "tipscontent";

    private static String TO_LOGIN_BUTTON = "tologinbutton";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        Button btLogin = this.getControl(TO_LOGIN_BUTTON);
        btLogin.addClickListener(this);

    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        FormShowParameter showParameter = (FormShowParameter) args.getSource();
        showParameter.setCaption(
                ResManager.loadKDString("确认通知", "AdjOperationResultTipsPlugin_0", "swc-hcdm-formplugin", new Object[0]));
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);

        FormShowParameter showParameter = this.getView().getFormShowParameter();

        String tipsContent = (String) showParameter.getCustomParam("tipsContent");
        // The operation name replaces %s, e.g. with the default text, 密码修改 yields 恭喜您密码修改成功; a
        // missing parameter shows the literal null.
        String formatContent = String.format(Locale.ROOT, ResManager.loadKDString("恭喜您%s成功", "AdjOperationResultTipsPlugin_1", "swc-hcdm-formplugin", new Object[0]), tipsContent);
        Label label = this.getControl(TIPS_CONTENT);
        label.setText(formatContent);
    }

    @Override
    public void click(EventObject evt) {
        // Only tologinbutton is registered, so the Button cast holds; any other key is ignored.
        Button source = (Button) evt.getSource();
        // 登录
        if (StringUtils.equals(source.getKey(), TO_LOGIN_BUTTON)) {
            FormShowParameter showParameter = this.getView().getFormShowParameter();
            // 获取调薪确认人员ID
            Long adjConfirmPersonId = (Long) showParameter.getCustomParam("adjConfirmPersonId");

            // H5 : PC
            String client = StringUtils.contains(showParameter.getFormConfig().getModelType(), "mobileform") ? "Mobile" : RequestContext.get().getClient();
            String formId = AdjConfirmHelper.formShowFormIdBySource(client, "hcdm_pcadjlogin", "hcdm_h5adjlogin");
            FormShowParameter openParam = new FormShowParameter();
            ShowType showType = ShowType.Modal;
            // Non-PC clients open the H5 login as a floating mobile form, while PC opens the PC
            // login modally; both are parented to this page.
            if (!AdjConfirmHelper.isPcSource(client)) {
                openParam = new MobileFormShowParameter();
                showType = ShowType.Floating;
            }
            openParam.setFormId(formId);
            openParam.getOpenStyle().setShowType(showType);
            openParam.setCustomParam("adjConfirmPersonId", adjConfirmPersonId);
            openParam.setParentPageId(this.getView().getFormShowParameter().getPageId());
            this.getView().showForm(openParam);
        }
    }
}
