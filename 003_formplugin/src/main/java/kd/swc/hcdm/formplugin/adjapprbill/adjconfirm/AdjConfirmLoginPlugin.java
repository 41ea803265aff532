/*
 * Runs the salary-adjustment confirmation login page. preOpenForm resolves the person id, checks
 * whether the link has expired, and then swaps the form id. An expired link goes to an expiry
 * page. For the ADJCONFIRM password type, a person with no account goes to a password-setup page
 * and one with an account goes to the login page. createNewData labels the password field
 * according to the password type. click handles two actions: login verifies the password against a
 * failure counter held in an app cache and opens the notice form on success, and forgot-password
 * opens a phone-check form.
 */
package kd.swc.hcdm.formplugin.adjapprbill.adjconfirm;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.Locale;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmPasswordType;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapprbill.adjconfirm.AdjConfirmHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 调薪确认 登陆页面
 */
public class AdjConfirmLoginPlugin extends AbstractBasePlugIn {

    private static final Log logger = LogFactory.getLog(AdjConfirmLoginPlugin.class);

    /**
     * Every lookup in this class goes through this service instance: password type, account
     * existence, person record and password check.
     */
    private AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);

    private static final String LOGIN = "login";
    private static final String FORGOT_PASS = "forgotpass";

    /**
     * Key of the password field, read from the data entity when the login button is clicked.
     */
    private static final String SECRET_K = "password";
    /**
     * 保存密码错误频率的缓存key
     */
    public static final String LOGIN_SECRET_ERROR_KEY = "LOGIN_PASSWORD_ERROR";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        Button btLogin = getControl(LOGIN);
        btLogin.addClickListener(this);

        Label label = getControl(FORGOT_PASS);
        label.addClickListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        // 这个页面要按渠道区分，调用后要替换formId
        FormShowParameter showParameter = (FormShowParameter) args.getSource();
        // Resolves to "Mobile" when the model type contains "mobileform", otherwise to the request
        // client. AdjConfirmHelper uses this string to choose between the PC form id and the H5
        // form id.
        String client = StringUtils.contains(showParameter.getFormConfig().getModelType(), "mobileform") ? "Mobile" : RequestContext.get().getClient();
        logger.info("client is :{}", client);
        Long adjConfirmPersonId = this.getAdjConfirmPersonIdFromParam(showParameter);
        logger.info("adjConfirmPersonId is :{}", adjConfirmPersonId);
        // The expiry check runs first. An expired link never reaches the password-type lookup, and
        // the early return skips setting the caption.
        if (isLongLinkOverDate(adjConfirmPersonId)) {
            logger.info("url is expired");
            // 跳到链接过期页面
            showParameter.setFormId(AdjConfirmHelper.formShowFormIdBySource(client, "hcdm_uriexpiry", "hbss_safeuriexpiry"));
            // 表单元数据无法直接设置，由一个现有的表单元数据替代，克隆一份
            FormConfig formConfig = FormMetadataCache.getFormConfig(showParameter.getFormId());
            try {
                // BeanUtils.copyProperties takes the destination first, so the target form's
                // cached config is copied onto the current config. A failure is only logged and
                // the form still opens.
                BeanUtils.copyProperties(showParameter.getFormConfig(), formConfig);
            } catch (Exception e) {
                logger.error(e);
            }
            return;
        }
        showParameter.setCaption(ResManager.loadKDString("登录", "AdjConfirmInitLoginPlugin_0", "swc-hcdm-formplugin", new Object[0]));
        // 按确认函查询 还是 按工资条查询
        AdjConfirmPasswordType passwordType = adjApprovalApplicationService.getPasswordType(adjConfirmPersonId);
        // Only the ADJCONFIRM type changes the form. PAYSLIP or a null type keeps the form that
        // was requested.
        if (passwordType == AdjConfirmPasswordType.ADJCONFIRM) {
            // 如果没有调薪确认账号 跳转到密码设置页面
            boolean hasAdjConfirmAccount = adjApprovalApplicationService.isAdjConfirmAccount(adjConfirmPersonId);
            if (!hasAdjConfirmAccount) {
                showParameter.setFormId(AdjConfirmHelper.formShowFormIdBySource(client, "hcdm_adjpwdinit", "hcdm_h5adjpwdinit"));
            } else {
                showParameter.setFormId(AdjConfirmHelper.formShowFormIdBySource(client, "hcdm_pcadjlogin", "hcdm_h5adjlogin"));
            }
            // 表单元数据无法直接设置，由一个现有的表单元数据替代，克隆一份
            FormConfig formConfig = FormMetadataCache.getFormConfig(showParameter.getFormId());
            // 用目标表单的插件、标题和实体替换当前表单配置
            FormConfig parent = showParameter.getFormConfig();
            // Plugins, caption and entity type are set one by one before the bulk copy, so these
            // three carry over even if copyProperties throws.
            parent.setPlugins(formConfig.getPlugins());
            parent.setCaption(formConfig.getCaption());
            parent.setEntityTypeId(formConfig.getEntityTypeId());
            try {
                BeanUtils.copyProperties(showParameter.getFormConfig(), formConfig);
            } catch (Exception e) {
                logger.error(e);
            }
        }
        logger.info("final adjform is :{}", showParameter.getFormId());
    }

    /**
     * 链接是否过期
     *
     * @return 是否过期：true 过期
     */
    private boolean isLongLinkOverDate(Long adjConfirmPersonId) {
        // Looks up one person by a single-element list. When no record comes back, personDyObj is
        // null and the link counts as expired.
        Map<Long, DynamicObject> personMap = adjApprovalApplicationService.queryConfirmPerson(Lists.newArrayList(adjConfirmPersonId));
        DynamicObject personDyObj = personMap.get(adjConfirmPersonId);
        logger.info("personDyObj is:{}", personDyObj);

        // The link is valid only when the record exists and its expiry is not past. A null expiry
        // time never expires, because isOverDate returns false for it.
        if (personDyObj != null && !isOverDate(personDyObj.getDate("expirytime"))) {
            return false;
        }
        return true;
    }

    /**
     * 判断过期时间
     *
     * @param expiryTime 过期时间
     * @return 是否过期：true 过期
     */
    private boolean isOverDate(Date expiryTime) {
        logger.info("expiryTime is:{}", expiryTime);
        if (null == expiryTime) {
            return false;
        }
        // The comparison is strict. An expiry equal to the current instant is not yet expired.
        return expiryTime.before(new Date());
    }

    private Long getAdjConfirmPersonIdFromParam(FormShowParameter showParameter) {
        // The Long parameter wins; pkId, a String, is the fallback. If both are absent,
        // Long.valueOf receives null and throws NumberFormatException.
        Long adjConfirmPersonId = (Long) showParameter.getCustomParam("adjConfirmPersonId");
        if (adjConfirmPersonId == null) {
            adjConfirmPersonId = Long.valueOf(((String) showParameter.getCustomParam("pkId")));
        }
        return adjConfirmPersonId;
    }

    @Override
    public void createNewData(BizDataEventArgs args) {
        // 如果是调薪确认登录，增加【忘记密码？】按钮
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // 获取人员id
        Long adjConfirmPersonId = getAdjConfirmPersonIdFromParam(formShowParameter);
        // 判断是工资查询密码还是调薪确认密码
        AdjConfirmPasswordType passwordType = adjApprovalApplicationService.getPasswordType(adjConfirmPersonId);
        String lableText = "";
        // The label text stays empty when the type is neither PAYSLIP nor ADJCONFIRM, including a
        // null type.
        if (passwordType == AdjConfirmPasswordType.PAYSLIP) {
            // 隐藏【忘记密码？】按钮
            this.getView().setVisible(Boolean.FALSE, new String[]{"forgotpass"});
            // 设置 登录密码
            lableText = ResManager.loadKDString("工资条查询密码", "AdjConfirmInitLoginPlugin_3", "swc-hcdm-formplugin", new Object[0]);
        } else if (passwordType == AdjConfirmPasswordType.ADJCONFIRM) {
            lableText = ResManager.loadKDString("调薪确认查询密码", "AdjConfirmInitLoginPlugin_9", "swc-hcdm-formplugin", new Object[0]);
        }

        // The label may not be on the form, so its text is set only when the control exists.
        Label label = this.getControl("salaryquerylab");
        if (null != label) {
            label.setText(lableText);
        }

    }

    /**
     * 忘记密码跳转到校验手机号
     * 登录校验登录密码后跳转到调薪确认通知页面
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();

        FormShowParameter showParameter = this.getView().getFormShowParameter();
        showParameter.setAppId(showParameter.getServiceAppId());
        String client = StringUtils.contains(showParameter.getFormConfig().getModelType(), "mobileform") ? "Mobile" : RequestContext.get().getClient();
        Long adjConfirmPersonId = getAdjConfirmPersonIdFromParam(showParameter);
        IFormView formView = getView();

        if (StringUtils.equals(source.getKey(), (LOGIN))) {

            String opName = ResManager.loadKDString("登录", "AdjConfirmInitLoginPlugin_0", "swc-hcdm-formplugin", new Object[0]);
            String opDescription = ResManager.loadKDString("登录密码错误", "AdjConfirmLoginPlugin_2", "swc-hcdm-formplugin", new Object[0]);

            String password = this.getModel().getDataEntity().getString(SECRET_K);
            logger.info(" 登录页面的==》 adjConfirmPersonId : {}", adjConfirmPersonId + "");
            // 工资查询/调薪确认密码登录
            AdjConfirmPasswordType passwordType = adjApprovalApplicationService.getPasswordType(adjConfirmPersonId);

            // With no password type, the click does nothing: no log and no message.
            if (passwordType == null) {
                return;
            }

            // 获取错误次数，如果次数超限，记录操作日志，不再调用登录
            ISWCAppCache appCache = SWCAppCache.get(LOGIN_SECRET_ERROR_KEY);
            // 保存密码错误次数
            String cacheKey = LOGIN_SECRET_ERROR_KEY + passwordType.getCode() + adjConfirmPersonId;
            Integer errorNum = appCache.get(cacheKey, Integer.class);
            // The limit is checked before the password is verified. Once 5 failures are stored,
            // even a correct password is refused and logged as a failed login until the cache
            // entry expires.
            if (errorNum != null && errorNum >= 5) {
                AdjConfirmHelper.addLog(formView, adjConfirmPersonId, opName, opDescription);
                this.getView().showErrorNotification(ResManager.loadKDString("密码错误次数已达上限，请1小时后再试或重置密码。",
                        "AdjConfirmLoginPlugin_1", "swc-hcdm-formplugin", new Object[0]));
                return;
            }

            boolean isAuth;
            if (passwordType == AdjConfirmPasswordType.PAYSLIP) {
                // 工资查询密码登录
                isAuth = adjApprovalApplicationService.payslipLogin(password, adjConfirmPersonId);
            } else {
                // 调薪确认密码登录
                isAuth = adjApprovalApplicationService.adjConfirmQueryCountLogin(password, adjConfirmPersonId);
            }

            if (isAuth) {
                // 密码正确，移除错误记录
                appCache.remove(cacheKey);
                String formId = AdjConfirmHelper.formShowFormIdBySource(client, "hcdm_adjconfirmnotice", "hcdm_h5adjnotice");
                opDescription = MessageFormat.format(ResManager.loadKDString("{0}成功",
                        "AdjConfirmInitLoginPlugin_8", "swc-hcdm-formplugin", new Object[0]), opName);
                AdjConfirmHelper.addLog(formView, adjConfirmPersonId, opName, opDescription);
                // openFormShow adds the authtime parameter for the notice form, and the notice
                // plugin uses it to time the session.
                openFormShow(client, formId, adjConfirmPersonId);
            } else {
                // The first failure stores 1 and each later one stores the previous count plus 1.
                // Every write carries a timeout of 36000 seconds.
                int cacheValue = 1;
                if (errorNum != null) {
                    cacheValue = errorNum + 1;
                }
                // 保存36,000 秒 ==  十小时
                appCache.put(cacheKey, cacheValue, 3600 * 10);

                AdjConfirmHelper.addLog(formView, adjConfirmPersonId, opName, opDescription);
                // Remaining attempts equal 5 minus the new count. The third failure shows 2 and
                // the fifth shows 0; the click after that is stopped by the limit check.
                this.getView().showErrorNotification(
                        String.format(Locale.ROOT, ResManager.loadKDString("登录密码错误，还可尝试%s次",
                                "AdjConfirmLoginPlugin_0", "swc-hcdm-formplugin", new Object[0]),
                                String.valueOf(5 - cacheValue)));
            }
        } else if (StringUtils.equals(source.getKey(), FORGOT_PASS)) {

            String opName = ResManager.loadKDString("忘记密码", "AdjConfirmLoginPlugin_3", "swc-hcdm-formplugin", new Object[0]);
            String opDescription = MessageFormat.format(ResManager.loadKDString("{0}成功",
                    "AdjConfirmInitLoginPlugin_8", "swc-hcdm-formplugin", new Object[0]), opName);
            // The forgot-password action is logged as successful before the phone-check form
            // opens.
            AdjConfirmHelper.addLog(formView, adjConfirmPersonId, opName, opDescription);

            // 点击了忘记密码按钮
            // 区分pc h5
            String formId = AdjConfirmHelper.formShowFormIdBySource(client, "hcdm_adjphonecheck", "hcdm_h5phonecheck");
            openFormShow(client, formId, adjConfirmPersonId);
        }

    }

    /**
     * modelType receives the client string from click. PC opens a plain modal form; any other
     * client opens a floating MobileFormShowParameter. The person id and this page's id are passed
     * to the new form either way.
     */
    private void openFormShow(String modelType, String formId, Long adjConfirmPersonId) {
        FormShowParameter newSp = new FormShowParameter();
        ShowType showType = ShowType.Modal;
        if (!AdjConfirmHelper.isPcSource(modelType)) {
            newSp = new MobileFormShowParameter();
            showType = ShowType.Floating;
        }
        // 区分pc h5
        newSp.setFormId(formId);
        // 弹出页面
        newSp.getOpenStyle().setShowType(showType);
        // 传递人员id
        newSp.setCustomParam("adjConfirmPersonId", adjConfirmPersonId);
        // 父页面标识
        newSp.setParentPageId(this.getView().getFormShowParameter().getPageId());

        // Only the two notice forms get a session start time. AdjConfirmNotifyPlugin treats a
        // missing authtime as an expired session.
        if ("hcdm_adjconfirmnotice".equals(formId) || "hcdm_h5adjnotice".equals(formId)) {
            //  记录会话的开始时间
            newSp.setCustomParam("authtime", TimeServiceHelper.getTimeStamp());
        }

        this.getView().showForm(newSp);
    }

}
