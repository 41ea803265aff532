/*
 * Drives the verification page that comes before the confirmation person sets a password: the user
 * proves a phone number with an image code and an SMS code. beforeBindData and the "choose" label
 * create a fresh image code, and closing the page deletes it. The "getcheckcode" label first
 * checks the typed image code and that the phone belongs to the person. It then applies a
 * 60-second limit and a daily limit before sending the SMS and starting a 60-second countdown.
 * "next" validates phone, image code and SMS code together, deletes both codes, and opens the
 * password-setting form. The person id arrives as the custom parameter "adjConfirmPersonId".
 */
package kd.swc.hcdm.formplugin.adjapprbill.adjconfirm;

import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.form.control.CountDown;
import kd.bos.ext.form.control.events.CountDownEvent;
import kd.bos.ext.form.control.events.CountDownListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.interfaces.dto.VerifyCodeDto;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapprbill.adjconfirm.AdjConfirmHelper;
import kd.swc.hcdm.business.adjapprbill.adjconfirm.LoginVerifyCodeHelper;
import kd.swc.hcdm.business.adjapprbill.adjconfirm.LoginVerifyCodeProcessor;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * @Title HCDM-人员调薪确认登录插件
 */
public class AdjConfirmCheckPlugin extends AbstractBasePlugIn {

    /**
     * Used only to log how many SMS codes the person has been sent today.
     */
    private static final Log logger = LogFactory.getLog(AdjConfirmCheckPlugin.class);

    /**
     * One service instance per plugin, used for image code generation and lookup, the phone
     * ownership check, sending the SMS and the final validation.
     */
    private AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);

    /**
     * Daily SMS cap per confirmation person, checked against the counter kept by
     * LoginVerifyCodeProcessor under the person id and day.
     */
    private static final int SMS_LIMIT = 20;


    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Only "choose" is null-checked; the other three controls are used without a check, so the
        // layout must contain them.
        Label choose = getControl("choose");
        if (null != choose) {
            choose.addClickListener(this);
        }
        Label checkcode = this.getControl("getcheckcode");
        checkcode.addClickListener(this);
        Button butNext = (Button) this.getControl("next");
        butNext.addClickListener(this);

        CountDown countDown = (CountDown) this.getControl("countdownap");
        // When the countdown ends, the state that beforeBindData sets is restored, so the user can
        // ask for another code.
        countDown.addCountDownListener(new CountDownListener() {
            @Override
            public void onCountDownEnd(CountDownEvent evt) {
                // 倒计时结束
                AdjConfirmCheckPlugin.this.getView().setVisible(Boolean.FALSE, "flexpanelap11");
                AdjConfirmCheckPlugin.this.getView().setVisible(Boolean.TRUE, "getcheckcode");
            }
        });
    }


    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        // The caption comes from resource key AdjConfirmInitLoginPlugin_0, the same key the
        // initial login plugin uses.
        FormShowParameter showParameter = (FormShowParameter) args.getSource();
        showParameter.setCaption(ResManager.loadKDString("登录", "AdjConfirmInitLoginPlugin_0",
                "swc-hcdm-formplugin", new Object[0]));
    }


    @Override
    public void beforeBindData(EventObject object) {
        super.beforeBindData(object);
        // 倒计时面板默认隐藏
        this.getView().setVisible(Boolean.FALSE, "flexpanelap11");
        this.getView().setVisible(Boolean.TRUE, "getcheckcode");
        createVerifyCodeImage();

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control sControl = (Control) evt.getSource();
        IFormView formView = getView();
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        //  人员调薪确认记录id
        Long adjConfirmPersonId = (Long) showParameter.getCustomParam("adjConfirmPersonId");
        // Every log entry written from this click uses this operation name, including those from
        // the get-code branch.
        String opName = ResManager.loadKDString("下一步", "SalaryStandardGeneralInfoEdit_1",
                "swc-hcdm-formplugin", new Object[0]);
        if (StringUtils.equals("choose", sControl.getKey())) {
            // 更换按钮
            createVerifyCodeImage();

        } else if (StringUtils.equals("getcheckcode", sControl.getKey())) {
            // 获取验证码
            // 看图片验证码
            VerifyCodeDto imgVerifyCodeDto = adjApprovalApplicationService.queryLastImageCode();
            // With no stored image code the expected value is "", so any typed code is compared
            // against an empty string.
            String randCodeImg = imgVerifyCodeDto == null ? "" : imgVerifyCodeDto.getCode();
            String imgCode = (String) this.getModel().getValue("randomcode");
            // The typed code must match the stored code exactly, including case.
            if (!imgCode.equals(randCodeImg)) {
                String msg = ResManager.loadKDString("随机验证码错误，请重新输入",
                        "AdjConfirmCheckPlugin_3", "swc-hcdm-formplugin",  new Object[0]);
                AdjConfirmHelper.addLog(formView, adjConfirmPersonId, opName, msg);
                this.getView().showErrorNotification(msg);
                return;
            }
            String phone = (String) this.getModel().getValue("phone");
            // The service decides whether this phone belongs to the person behind
            // adjConfirmPersonId.
            boolean isSuccess = adjApprovalApplicationService.isUserPhoneLegal(phone, adjConfirmPersonId);
            if (!isSuccess) {
                String msg = ResManager.loadKDString("手机号不为当前用户手机号，请重新输入",
                        "AdjConfirmCheckPlugin_2", "swc-hcdm-formplugin",  new Object[0]);
                AdjConfirmHelper.addLog(formView, adjConfirmPersonId, opName, msg);
                this.getView().showErrorNotification(msg);
                return;
            }
            // 手机号验证
            if (StringUtils.isBlank(phone)) {
                String msg = ResManager.loadKDString("电话号码不能为空",
                        "AdjConfirmCheckPlugin_1", "swc-hcdm-formplugin",  new Object[0]);
                AdjConfirmHelper.addLog(formView, adjConfirmPersonId, opName, msg);
                this.getView().showErrorNotification(msg);
                return;
            }
            // 防止过快获取验证码
            VerifyCodeDto smsVerifyCodeDto = adjApprovalApplicationService.queryLastSMS();
            if (smsVerifyCodeDto != null) {
                // getCodeValidTime is compared with the current epoch milliseconds; if the last
                // SMS was at t and the click comes at t+45000, then 45000 < 60000 and the request
                // is refused. This rejection and the daily-cap rejection write no log entry.
                if (System.currentTimeMillis() - smsVerifyCodeDto.getCodeValidTime() < 1000 * 60) {
                    this.getView().showErrorNotification(ResManager.loadKDString(
                            "60秒内仅能获取一次验证码，请稍后重试", "AdjConfirmCheckPlugin_0",
                            "swc-hcdm-formplugin", new Object[0]));
                    return;
                }
            }
            // 判断短信数量
            int sendSmsNum = LoginVerifyCodeProcessor.getSendSmsNum(String.valueOf(adjConfirmPersonId),
                    SWCDateTimeUtils.getDayDate(new Date()));
            logger.info("adjConfirmPersonId is:{},  sms has send:{}",String.valueOf(adjConfirmPersonId), sendSmsNum);
            // For example, with 19 sent the request goes ahead and 20 is stored; the next request
            // sees 20 >= 20 and is refused.
            if (sendSmsNum >= SMS_LIMIT) {
                this.getView().showErrorNotification(ResManager.loadKDString(
                        "已超过当日发送信息次数上限{0}次，请明日再试。",
                        "AdjConfirmCheckPlugin_7", "swc-hcdm-formplugin", SMS_LIMIT));
                return;
            }
            boolean result = adjApprovalApplicationService.sendSMSVerifyCodeByTpl(phone, adjConfirmPersonId);
            String msg = "";
            if (result) {
                msg = ResManager.loadKDString("发送成功",
                        "AdjConfirmCheckPlugin_4", "swc-hcdm-formplugin",  new Object[0]);
                // 发送数量+1
                LoginVerifyCodeProcessor.putSendSmsNum(String.valueOf(adjConfirmPersonId),
                        SWCDateTimeUtils.getDayDate(new Date()), sendSmsNum + 1, 86400);
            } else {
                msg = ResManager.loadKDString("发送失败",
                        "AdjConfirmCheckPlugin_5", "swc-hcdm-formplugin",  new Object[0]);
            }
            // The log and the countdown below run whether or not the send succeeded.
            AdjConfirmHelper.addLog(formView, adjConfirmPersonId, opName, msg);
            // 启动倒计时，显示倒计时面板并隐藏获取验证码按钮
            CountDown countdown = (CountDown) this.getView().getControl("countdownap");
            // The 60-second countdown matches the 60-second limit checked above.
            countdown.setDuration(60);
            this.getView().setVisible(Boolean.TRUE, "flexpanelap11");
            this.getView().setVisible(Boolean.FALSE, "getcheckcode");
        } else if (StringUtils.equals("next", sControl.getKey())) {
            // 下一步
            String phone = (String) this.getModel().getValue("phone");
            String imgCode = (String) this.getModel().getValue("randomcode");
            String smsCode = (String) this.getModel().getValue("checkcode");
            // 验证输入的手机号、图片验证码、短信验证码
            ValidateResult validateResult = adjApprovalApplicationService.validateUserPhone(phone, imgCode, smsCode, adjConfirmPersonId);
            if (validateResult.isSuccess()) {
                // 验证成功 删除图片验证码和短信验证码
                LoginVerifyCodeHelper.deleteVerifyCodeSms();
                LoginVerifyCodeHelper.deleteVerifyCodeImage();
                String msg = ResManager.loadKDString("验证成功",
                        "AdjConfirmCheckPlugin_6", "swc-hcdm-formplugin",  new Object[0]);
                AdjConfirmHelper.addLog(formView, adjConfirmPersonId, opName, msg);
                // 跳转到设置密码页面
                String client = (StringUtils.contains(
                        showParameter.getFormConfig().getModelType(), "mobileform")) ? "Mobile"
                        : RequestContext.get().getClient();
                FormShowParameter formShowParameter = new FormShowParameter();
                ShowType showType = ShowType.Modal;
                // Non-PC clients get a MobileFormShowParameter opened floating; PC clients get a
                // modal form. The form id is picked from the two ids by the same client value.
                if (!AdjConfirmHelper.isPcSource(client)) {
                    formShowParameter = new MobileFormShowParameter();
                    showType = ShowType.Floating;
                }
                formShowParameter
                        .setFormId(AdjConfirmHelper.formShowFormIdBySource(client, "hcdm_adjnewpassword", "hcdm_h5setnewpassword"));
                formShowParameter.getOpenStyle().setShowType(showType);
                formShowParameter.setCustomParam("adjConfirmPersonId", adjConfirmPersonId);
                // Linking the parent page id ties the password form to this page.
                formShowParameter.setParentPageId(this.getView().getFormShowParameter().getPageId());
                this.getView().showForm(formShowParameter);
            } else {
                // A failed attempt replaces the image code, so the user must read a new one before
                // retrying.
                createVerifyCodeImage();
                List<String> errorList = validateResult.getErrorList();
                // All validation errors appear in one notification, separated by commas.
                String errorMsg = String.join(",", errorList);
                this.getView().showErrorNotification(errorMsg);
            }

        }
    }

    /**
     * 生产图片验证码
     */
    private void createVerifyCodeImage() {
        // 删除图片验证码
        LoginVerifyCodeHelper.deleteVerifyCodeImage();
        // 生产图片验证码, 并重新存储图片验证码
        VerifyCodeDto verifyCodeImage = adjApprovalApplicationService.generateRandomImageCode();
        // 更换图片验证码
        String url = verifyCodeImage.getUrl();
        // The old image code has been deleted and the service has generated and stored a new one;
        // its URL goes into the image control, and updateView sends the change to the client.
        Image imgVerifyCode = (Image) this.getControl("imgverifycode");
        imgVerifyCode.setUrl(url);
        this.getView().updateView("imgverifycode");
    }


    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        // Closing the page deletes the stored image code so it does not outlive the page.
        super.beforeClosed(event);
        // 删除图片验证码
        LoginVerifyCodeHelper.deleteVerifyCodeImage();
    }


}
