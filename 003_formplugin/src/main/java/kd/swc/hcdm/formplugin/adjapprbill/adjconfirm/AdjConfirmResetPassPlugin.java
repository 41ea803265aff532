/*
 * Handles the finish button on the password-change page for a salary-adjustment confirmation
 * person whose Long ID arrives as custom parameter "adjConfirmPersonId". The new password is
 * checked locally by AdjConfirmHelper.checkPassword and then sent to
 * AdjApprovalApplicationService.resetPassword. On success, the person's cached login-error entry
 * is removed, the change is logged, and a result tip form opens for PC or mobile. On failure, an
 * error is shown and logged.
 */
package kd.swc.hcdm.formplugin.adjapprbill.adjconfirm;

import java.text.MessageFormat;
import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmPasswordType;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapprbill.adjconfirm.AdjConfirmHelper;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

/**
 * 修改密码页面
 */
public class AdjConfirmResetPassPlugin extends AbstractBasePlugIn {

    private static final String SWC_HCDM_FORMPLUGIN = "swc-hcdm-formplugin";

    private AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory
            .getInstance(AdjApprovalApplicationService.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        // 添加按钮监听
        Button butFinish = this.getControl("finish");
        butFinish.addClickListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        // Sets the window caption from a localized resource before the form opens.
        FormShowParameter showParameter = (FormShowParameter) args.getSource();
        showParameter
                .setCaption(ResManager.loadKDString("登录", "AdjConfirmInitLoginPlugin_0", SWC_HCDM_FORMPLUGIN, new Object[0]));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        IFormView formView = this.getView();

        Control sControl = (Control) evt.getSource();
        if (StringUtils.equals("finish", sControl.getKey())) {
            String tipsContent = ResManager.loadKDString("密码修改", "AdjConfirmResetPassPlugin_1",
                    SWC_HCDM_FORMPLUGIN, new Object[]{});
            FormShowParameter showParameter = this.getView().getFormShowParameter();
            // 获取调薪确认人员ID
            Long adjConfirmPersonId = (Long) showParameter.getCustomParam("adjConfirmPersonId");
            // 获取新密码
            String newpassword = (String) this.getModel().getValue("newpassword");
            //密码校验
            if (!AdjConfirmHelper.checkPassword(newpassword)) {
                this.getView().showErrorNotification(ResManager.loadKDString("密码长度8~20个字符，必须包含大写字母、小写字母、数字、特殊字符中的3种组合。",
                        "AdjConfirmInitLoginPlugin_1", SWC_HCDM_FORMPLUGIN, new Object[0]));
                return;
            }
            // 访问服务端，修改密码
            ValidateResult validateResult = adjApprovalApplicationService.resetPassword(newpassword, adjConfirmPersonId);
            if (validateResult.isSuccess()) {
                // Without a password type no cache key can be built, so the cached login-error
                // entry is left in place.
                AdjConfirmPasswordType passwordType = adjApprovalApplicationService.getPasswordType(adjConfirmPersonId);
                if (passwordType != null) {
                    ISWCAppCache appCache = SWCAppCache.get("LOGIN_PASSWORD_ERROR");
                    // The key joins the cache name, the type code and the person ID with no
                    // separator, e.g. code 1 and ID 1001 give LOGIN_PASSWORD_ERROR11001.
                    String cacheKey = "LOGIN_PASSWORD_ERROR" + passwordType.getCode() + adjConfirmPersonId;
                    appCache.remove(cacheKey);
                }
                // The pattern's {0} is filled with the operation name, which gives the log text
                // for a successful password change.
                String msg = ResManager.loadKDString("{0}成功", "AdjConfirmInitLoginPlugin_8", SWC_HCDM_FORMPLUGIN, new Object[0]);
                AdjConfirmHelper.addLog(formView, adjConfirmPersonId, tipsContent, MessageFormat.format(msg, tipsContent));
                // H5 : PC
                String client = StringUtils.contains(showParameter.getFormConfig().getModelType(), "mobileform") ? "Mobile" : RequestContext.get().getClient();
                String formId = AdjConfirmHelper.formShowFormIdBySource(client, "hcdm_adjopresulttip", "hcdm_h5adjopresulttip");
                FormShowParameter openParam = new FormShowParameter();
                ShowType showType = ShowType.Modal;
                // Non-PC clients get a mobile show parameter opened as floating, while PC keeps a
                // modal FormShowParameter; the tip form receives the person ID and operation name
                // and is parented to this page.
                if (!AdjConfirmHelper.isPcSource(client)) {
                    openParam = new MobileFormShowParameter();
                    showType = ShowType.Floating;
                }
                openParam.setFormId(formId);
                openParam.getOpenStyle().setShowType(showType);
                openParam.setCustomParam("adjConfirmPersonId", adjConfirmPersonId);
                openParam.setCustomParam("tipsContent", tipsContent);
                openParam.setParentPageId(this.getView().getFormShowParameter().getPageId());
                this.getView().showForm(openParam);
            } else {
                // Every unsuccessful result is shown and logged with the same-as-old-password
                // message.
                String msg = ResManager.loadKDString("新密码不能与旧密码相同", "AdjConfirmResetPassPlugin_0",
                        SWC_HCDM_FORMPLUGIN, new Object[0]);
                this.getView().showErrorNotification(ResManager.loadKDString("新密码不能与旧密码相同", "AdjConfirmResetPassPlugin_0",
                        SWC_HCDM_FORMPLUGIN, new Object[0]));
                // 添加操作日志
                AdjConfirmHelper.addLog(formView, adjConfirmPersonId, tipsContent, msg);
            }
        }
    }
}
