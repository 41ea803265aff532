/*
 * Shows a person's salary-adjustment confirmation notice and records the agree or refuse answer.
 * beforeBindData resolves the person id and hides all four buttons. It then checks the session
 * start time passed in as authtime against a 30-minute limit and reopens the login form when the
 * limit is passed. Otherwise it loads the notice text, the template's button codes and the current
 * status. The visible button keys are kept in the page cache under "selectList", which is the
 * state shared with click. click rechecks the session, calls the refuse or agree service, logs the
 * action, and redraws the buttons with the new status.
 */
package kd.swc.hcdm.formplugin.adjapprbill.adjconfirm;

import com.alibaba.fastjson.JSON;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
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
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmFeedbackStatus;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmTplShow;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapprbill.adjconfirm.AdjConfirmHelper;

/**
 * 待确认人员 调薪确认通知单
 */
public class AdjConfirmNotifyPlugin extends AbstractBasePlugIn implements ClickListener {

    private AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);

    private static final String REFUSE = "refuse";
    private static final String CONFIRM = "confirm";
    private static final String REFUSE_ALREADY = "refusealready";
    private static final String CONFIRM_ALREADY = "confirmalready";
    private static final String CONFIRM_TEXT = "confirmtext";
    private static final String ADJCONFIRMPERSONID = "adjConfirmPersonId";
    /**
     * 会话时长限制：60 * 30 * 1000 毫秒，单位 毫秒
     */
    private static final int SESSION_TIME_LIMIT = 60 * 30 * 1000;

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        // Only refuse and confirm get listeners. The two "already" buttons are display-only.
        Button refuse = getControl(REFUSE);
        Button confirm = getControl(CONFIRM);
        refuse.addClickListener(this);
        confirm.addClickListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        // 动态设置卡片标题
        FormShowParameter showParameter = (FormShowParameter) args.getSource();
        showParameter.setCaption(ResManager.loadKDString("调薪确认通知单",
                "AdjConfirmNotifyPlugin_0", "swc-hcdm-formplugin", new Object[0]));
    }

    private String getFormClient(FormShowParameter showParameter) {
        // Uses the same client rule as the login plugin: a mobileform model type means "Mobile",
        // otherwise the request client.
        return StringUtils.contains(showParameter.getFormConfig().getModelType(), "mobileform") ? "Mobile" : RequestContext.get().getClient();
    }

    /**
     * 待确认人员 查询 调薪确认通知单
     * 需要检查session是否过期
     */
    @Override
    public void beforeBindData(EventObject eventObject) {

        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Long adjConfirmPersonId = (Long) showParameter.getCustomParam(ADJCONFIRMPERSONID);
        // Falls back to the pkId string. With neither parameter, an error is shown and nothing
        // else runs, so no content loads and no buttons change.
        if (adjConfirmPersonId == null) {
            Object pkId = showParameter.getCustomParam("pkId");
            if (null == pkId) {
                this.getView().showErrorNotification(ResManager.loadKDString("无效的链接。",
                        "AdjConfirmNotifyPlugin_3", "swc-hcdm-formplugin", new Object[0]));
                return;
            } else {
                adjConfirmPersonId = Long.parseLong(((String) showParameter.getCustomParam("pkId")));
            }
        }
        // 默认先隐藏按钮
        this.getView().setVisible(Boolean.FALSE, new String[]{REFUSE, CONFIRM, REFUSE_ALREADY, CONFIRM_ALREADY});
        // 获取会话开始时间，判断会话是否超时
        Long authtime = (Long) showParameter.getCustomParam("authtime");

        String client = this.getFormClient(showParameter);
        // A missing authtime counts as expired, so a notice opened without a login timestamp
        // redirects to the login form.
        if (checkSessionLimit(authtime)) {
            // 会话时间超限，打开登录页面
            openAdjConfirmLoginForm(adjConfirmPersonId, client);
        } else {
            // 查询HTML文档在线编辑文本内容放入页面
            Map<Long, Map<String, Object>> adjConfirmNotify = adjApprovalApplicationService.queryAdjConfirmNotify(adjConfirmPersonId);
            // Requires the result to hold an entry for this id that carries an adjConfirmTemplate
            // object.
            Map<String, Object> contentMap = adjConfirmNotify.get(adjConfirmPersonId);
            // 获取确认模板
            DynamicObject adjConfirmTemplate = (DynamicObject) contentMap.get("adjConfirmTemplate");
            String buttonselect = adjConfirmTemplate.getString("buttonselect");
            boolean pcSource = AdjConfirmHelper.isPcSource(client);
            // PC 端 给在线编辑器赋值
            if (pcSource) {
                // PC fills a rich text editor, while H5 fills an Html control under the same key.
                RichTextEditor richTextEditor = getView().getControl(CONFIRM_TEXT);
                richTextEditor.setText((String) contentMap.get("htmlText"));
            } else {
                // H5 端 使用html控件
                Html html = getControl(CONFIRM_TEXT);
                html.setConent((String) contentMap.get("htmlText"));
            }
            // 处理动态下拉按钮
            String[] selects = buttonselect.split(",");
            List<String> selectList = new ArrayList<>(selects.length);
            for (String select : selects) {
                if (StringUtils.isNotBlank(select)) {
                    selectList.add(select);
                }
            }
            String confirmStatus = (String) contentMap.get("confirmstatus");
            List<String> keys = AdjConfirmTplShow.getKeysByCode(selectList);
            // The keys go into the page cache as JSON because click runs later and needs the same
            // list.
            this.getView().getPageCache().put("selectList", JSON.toJSONString(keys));
            setButtonVisible(keys, confirmStatus);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // Resolves the id like beforeBindData but has no guard for a missing pkId.
        Long adjConfirmPersonId = (Long) showParameter.getCustomParam(ADJCONFIRMPERSONID);
        if (adjConfirmPersonId == null) {
            adjConfirmPersonId = Long.valueOf(((String) showParameter.getCustomParam("pkId")));
        }
        // 获取会话开始时间
        Long authtime = (Long) showParameter.getCustomParam("authtime");

        String client = this.getFormClient(showParameter);
        //  获取按钮数组
        String selectListJson = this.getView().getPageCache().get("selectList");
        List<String> keys = JSON.parseArray(selectListJson, String.class);

        AdjConfirmFeedbackStatus adjConfirmFeedbackStatus = null;

        Control source = (Control) evt.getSource();
        if (StringUtils.equals(source.getKey(), REFUSE)) {
            // The session is rechecked on each click. Once the limit is passed, the service is not
            // called and the login form opens instead.
            if (checkSessionLimit(authtime)) {
                // 会话时间超限，打开登录页面
                openAdjConfirmLoginForm(adjConfirmPersonId, client);
                return;
            }
            adjApprovalApplicationService.onLineConfirmRefuse(adjConfirmPersonId);

            // 处理按钮
            this.getView().setVisible(Boolean.FALSE, new String[]{REFUSE, CONFIRM});
            adjConfirmFeedbackStatus = AdjConfirmFeedbackStatus.REFUSED;
            // 记录操作日志
            String refuseBtName = ResManager.loadKDString("放弃", "AdjConfirmNotifyPlugin_1", "swc-hcdm-formplugin", new Object[0]);
            addLog(adjConfirmPersonId, refuseBtName);

        } else if (StringUtils.equals(source.getKey(), CONFIRM)) {
            if (checkSessionLimit(authtime)) {
                // 会话时间超限，打开登录页面
                openAdjConfirmLoginForm(adjConfirmPersonId, client);
                return;
            }
            adjApprovalApplicationService.onLineConfirmAgree(adjConfirmPersonId);
            // 处理按钮
            this.getView().setVisible(Boolean.FALSE, new String[]{REFUSE, CONFIRM});
            adjConfirmFeedbackStatus = AdjConfirmFeedbackStatus.CONFIRMED;
            // 记录操作日志
            String confirmBtName = ResManager.loadKDString("确认", "AdjConfirmNotifyPlugin_2", "swc-hcdm-formplugin", new Object[0]);
            addLog(adjConfirmPersonId, confirmBtName);

        }
        // Clicks on any other control leave the status null, so the buttons stay as they are.
        if (adjConfirmFeedbackStatus != null) {
            setButtonVisible(keys, adjConfirmFeedbackStatus.getCode());
        }

    }

    private boolean checkSessionLimit(Long authtime) {
        // Example: with authtime at t, a click at exactly t plus 1,800,000 ms is still in time,
        // and one millisecond later it is expired.
        return null == authtime || (System.currentTimeMillis() - authtime) > SESSION_TIME_LIMIT;
    }

    /**
     * 通用方法：打开调薪确认登录页面
     */
    private void openAdjConfirmLoginForm(Long adjConfirmPersonId, String client) {
        // The id is passed both as the Long and as the pkId string, so the login plugin's resolver
        // finds it either way.
        String formId = AdjConfirmHelper.formShowFormIdBySource(client, "hcdm_pcadjlogin", "hcdm_h5adjlogin");
        FormShowParameter newSp = new FormShowParameter();
        ShowType showType = ShowType.Modal;
        if (!AdjConfirmHelper.isPcSource(client)) {
            newSp = new MobileFormShowParameter();
            showType = ShowType.Floating;
        }
        // 区分pc h5
        newSp.setFormId(formId);
        // 弹出页面
        newSp.getOpenStyle().setShowType(showType);
        // 传递人员id
        newSp.setCustomParam(ADJCONFIRMPERSONID, adjConfirmPersonId);
        // 父页面标识
        newSp.setParentPageId(this.getView().getFormShowParameter().getPageId());
        // 同时以 pkId 传递人员id
        newSp.setCustomParam("pkId", String.valueOf(adjConfirmPersonId));

        this.getView().showForm(newSp);
    }

    /**
     * @param keys        按钮可见key数组
     * @param confirmstatus 确认状态 用已确认/已放弃进行动态替换
     */
    private void setButtonVisible(List<String> keys, String confirmstatus) {
        // A blank status shows nothing, which leaves every button hidden.
        if (StringUtils.isBlank(confirmstatus)) {
            return;
        }
        boolean isEnable = false;

        // CONFIRMED swaps confirm for confirmalready, and REFUSED swaps refuse for refusealready.
        // Either swap disables every shown key, so [refuse, confirm] with REFUSED becomes
        // [refusealready, confirm], both visible and disabled. Any other status shows the keys
        // enabled.
        if (!AdjConfirmFeedbackStatus.CONFIRMED.getCode().equals(confirmstatus)) {
            if (AdjConfirmFeedbackStatus.REFUSED.getCode().equals(confirmstatus)) {
                // replaceAll changes the passed list in place.
                Collections.replaceAll(keys, REFUSE, REFUSE_ALREADY);
                isEnable = true;
            }

        } else {
            Collections.replaceAll(keys, CONFIRM, CONFIRM_ALREADY);
            isEnable = true;
        }
        for (String key : keys) {
            // 显示按钮
            this.getView().setVisible(Boolean.TRUE, new String[]{key});
            if (isEnable) {
                // 已确认/已放弃时禁用按钮
                this.getView().setEnable(Boolean.FALSE, new String[]{key});
            }
        }

    }

    /**
     * 添加操作日志
     */
    private void addLog(Long adjConfirmPersonId, String opName) {
        // The description is the "{0}成功" resource with the operation name filled in.
        String opDescription = MessageFormat.format(ResManager.loadKDString("{0}成功",
                "AdjConfirmInitLoginPlugin_8", "swc-hcdm-formplugin", new Object[0]), opName);
        AdjConfirmHelper.addLog(this.getView(), adjConfirmPersonId, opName, opDescription);
    }

}
