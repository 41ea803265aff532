/*
 * Runs the first-login page where a confirmation person sets an initial password. beforeBindData
 * reads the string parameter "pkId" as the person id, loads the adjustment file info, shows the
 * person's name and caches the HR person id in the page cache. Clicking "confirm" checks that both
 * password fields are filled, pass AdjConfirmHelper.checkPassword and match. It refuses if an
 * account already exists, then logs, saves the password under the cached HR person id and opens
 * the result tip form. The click depends on beforeBindData having cached "hrpersonidkey" first.
 */
package kd.swc.hcdm.formplugin.adjapprbill.adjconfirm;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapprbill.adjconfirm.AdjConfirmHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * @Title: 人员调薪确认-初始登录插件
 */
public class AdjConfirmInitLoginPlugin extends AbstractBasePlugIn {

    /**
     * Used for the person lookup, the existing-account check and saving the password.
     */
    private AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Only "confirm" gets a listener, which is why click can cast its source to Button.
        Button btLogin = (Button) this.getControl("confirm");
        btLogin.addClickListener(this);
    }

@Override
    public void preOpenForm(PreOpenFormEventArgs args) {
    // Same caption key as the verification page.
    FormShowParameter showParameter = (FormShowParameter) args.getSource();
    showParameter.setCaption(ResManager.loadKDString("登录", "AdjConfirmInitLoginPlugin_0",
            "swc-hcdm-formplugin", new Object[0]));
    }


    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // 获取调薪确认人员id
        Long adjConfirmPersonId = Long.valueOf((String) showParameter.getCustomParam("pkId"));
        // 设置页面显示人员信息
        Map<Long, DynamicObject> personAdjFileInfo = adjApprovalApplicationService.queryAdjFileInfo(adjConfirmPersonId);
        // When no info is returned, the name label stays empty and no HR person id is cached.
        if (personAdjFileInfo == null) {
            return;
        }
        DynamicObject personAdjFileInfoDyObj = personAdjFileInfo.get(adjConfirmPersonId);
        String personName = personAdjFileInfoDyObj.getString("person.name");
        // 设置hrpersonid
        this.getPageCache().put("hrpersonidkey", String.valueOf(personAdjFileInfoDyObj.getLong("person.id")));
        Label label = (Label) this.getControl("namelab");
        label.setText(personName);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button source = (Button) evt.getSource();
        if (StringUtils.equals(source.getKey(), "confirm")) {
            String newpassword = (String) this.getModel().getValue("newpassword");
            String newpasswordagain = (String) this.getModel().getValue("newpasswordagain");
            // Only the second field is checked for emptiness here; an empty value is reported as a
            // wrong login password.
            if (SWCStringUtils.isEmpty(newpasswordagain)) {
                this.getView().showErrorNotification(ResManager.loadKDString("登录密码错误，请重新输入。",
                        "AdjConfirmInitLoginPlugin_4", "swc-hcdm-formplugin",  new Object[0]));
                return;
            }
            // Both entries must pass checkPassword; the message gives the rule of 8 to 20
            // characters using three of four character kinds.
            if (!AdjConfirmHelper.checkPassword(newpassword) || !AdjConfirmHelper.checkPassword(newpasswordagain)) {
                this.getView().showErrorNotification(ResManager.loadKDString(
                        "密码长度8~20个字符，必须包含大写字母、小写字母、数字、特殊字符中的3种组合。",
                        "AdjConfirmInitLoginPlugin_1", "swc-hcdm-formplugin",  new Object[0]));
                return;
            }
            // The two entries must be exactly equal.
            if (!newpassword.equals(newpasswordagain)) {
                this.getView().showErrorNotification(ResManager.loadKDString("两次密码不一致，请重新输入。",
                        "AdjConfirmInitLoginPlugin_2", "swc-hcdm-formplugin",  new Object[0]));
            } else {
                FormShowParameter showParameter = this.getView().getFormShowParameter();
                // The app id is switched to the service app id before the account check and the
                // save.
                showParameter.setAppId(showParameter.getServiceAppId());
                // 保存密码
                // 获取调薪确认人员id
                Long adjConfirmPersonId = Long.valueOf((String) showParameter.getCustomParam("pkId"));
                // 校验用户是否设置过密码
                String hrPersonId = this.getPageCache().get("hrpersonidkey");
                // Setting the password a second time is refused once the person already has an
                // account.
                boolean adjConfirmAccount = adjApprovalApplicationService.isAdjConfirmAccount(adjConfirmPersonId);
                if (adjConfirmAccount) {
                    this.getView().showErrorNotification(ResManager.loadKDString("已完成密码初始化，请勿重复操作。",
                            "AdjConfirmInitLoginPlugin_5", "swc-hcdm-formplugin",  new Object[0]));
                    return;
                }
                // 密码初始化完成日志
                addLog(adjConfirmPersonId);
                // The password is stored under the HR person id cached in beforeBindData.
                adjApprovalApplicationService.saveAdjConfirmAccount(newpassword, Long.parseLong(hrPersonId));
                // 跳转到密码设置成功页面并提示密码设置
                String client = (StringUtils.contains(
                        showParameter.getFormConfig().getModelType(), "mobileform")) ? "Mobile"
                        : RequestContext.get().getClient();
                // The same client rule as the verification page decides between the PC and H5
                // result form and between modal and floating.
                String formId = AdjConfirmHelper.formShowFormIdBySource(client, "hcdm_adjopresulttip", "hcdm_h5adjopresulttip");
                FormShowParameter formShowParameter = new FormShowParameter();
                ShowType showType = ShowType.Modal;
                if (!AdjConfirmHelper.isPcSource(client)) {
                    formShowParameter = new MobileFormShowParameter();
                    showType = ShowType.Floating;
                }
                formShowParameter.setFormId(formId);
                formShowParameter.getOpenStyle().setShowType(showType);
                formShowParameter.setCustomParam("adjConfirmPersonId", adjConfirmPersonId);
                // The result page receives "tipsContent" so it can name the operation that
                // finished.
                String tipsContent = ResManager.loadKDString("密码设置", "AdjConfirmInitLoginPlugin_6", "swc-hcdm-formplugin",  new Object[0]);
                formShowParameter.setCustomParam("tipsContent", tipsContent);
                formShowParameter.setParentPageId(this.getView().getFormShowParameter().getPageId());
                this.getView().showForm(formShowParameter);
            }

        }
    }

    /**
     * 新增操作日志
     */
    private void addLog(Long adjConfirmPersonId) {
        String opName = ResManager.loadKDString("密码初始化",
                "AdjConfirmInitLoginPlugin_7", "swc-hcdm-formplugin",  new Object[0]);
        // The operation name fills the {0} placeholder, so the description reads as that operation
        // followed by the success wording.
        String opDescription = MessageFormat.format(ResManager.loadKDString("{0}成功",
                "AdjConfirmInitLoginPlugin_8", "swc-hcdm-formplugin",  new Object[0]), opName);
        AdjConfirmHelper.addLog(this.getView(), adjConfirmPersonId, opName, opDescription);
    }


}
