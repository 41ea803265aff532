/*
 * Shows a read-only preview of one salary-adjustment confirmation and offers print, PDF preview
 * and download for the same person. The person's ID arrives as the string custom parameter
 * "adjconfirmpersonid". Before binding, beforeBindData fetches the display values from
 * AdjApprovalApplicationService and fills the labels, the gender icon, the confirmation rich text
 * and the status labels. Clicks on the three registered buttons are routed by key, and each action
 * re-reads the ID and passes it to the service as a one-element list. Printing takes two steps:
 * the first print opens the printer setting dialog, and when that dialog closes with "btnok" it
 * triggers print(true), which sends the PDF to the default printer.
 */
package kd.swc.hcdm.formplugin.adjapprbill.adjconfirm;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmFeedbackStatus;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapprbill.adjconfirm.AdjConfirmHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.formplugin.web.SWCLogServiceHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * 调薪确认-预览单据
 *
 */
public class AdjConfirmPreviewEdit extends AdjConfirmBaseEdit {
    private static final String SWC_HCDM_FORMPLUGIN = "swc-hcdm-formplugin";

    /**
     * Service obtained once per plugin instance through DomainFactory; every query, preview,
     * download and print call on this page goes through it.
     */
    private AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory
            .getInstance(AdjApprovalApplicationService.class);
    private static final String BTN_PRINT = "btnprint";
    private static final String BTN_PREVIEW = "btnpreview";

    private static final String BTN_DOWNLOAD = "download";

    /**
     * Without this plugin registered on each button, click would never be called for the print,
     * preview or download keys.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Button print = this.getControl(BTN_PRINT);
        Button preview = this.getControl(BTN_PREVIEW);
        Button download = this.getControl(BTN_DOWNLOAD);
        print.addClickListener(this);
        preview.addClickListener(this);
        download.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // The custom parameter must be a numeric string; Long.parseLong throws
        // NumberFormatException when it is absent or not a number.
        Long adjConfirmPersonId = Long.parseLong((String) this.getView().getFormShowParameter().getCustomParam("adjconfirmpersonid"));
        // 查询调薪人员核对文件所需参数
        Map<Long, Map<String, Object>> previewParam = this.adjApprovalApplicationService
                .queryAdjConfirmPreviewParam(Collections.singletonList(adjConfirmPersonId));

        // The service was queried for a single ID, so the map is read back with that same key; the
        // lines below dereference param directly and assume an entry exists.
        Map<String, Object> param = previewParam.get(adjConfirmPersonId);

        // 赋值调薪人员核对文件所需参数
        Label personname = this.getControl("personname");
        Label personnumber = this.getControl("personnumber");
        Label company = this.getControl("company");
        Label depempadminorg = this.getControl("depempadminorg");
        Label job = this.getControl("job");
        Label phone = this.getControl("phone");
        Label peremail = this.getControl("peremail");
        RichTextEditor richTextEditor = this.getControl("confirmtext");

        personname.setText((String) param.get("personname"));
        personnumber.setText((String) param.get("personnumber"));
        company.setText((String) param.get("company"));
        depempadminorg.setText((String) param.get("depempadminorg"));
        job.setText((String) param.get("job"));
        this.setGender((String) param.get("gender"), "gender");
        phone.setText((String) param.get("phone"));
        peremail.setText((String) param.get("peremail"));
        // Formatting with %s turns a missing confirmtext into the literal text null instead of
        // passing null to the editor.
        richTextEditor.setText(String.format(Locale.ROOT, "%s", (String) param.get("confirmtext")));
        // 设置预览页面的标签信息
        this.setLableVisibleByStatus((String) param.get("feedbackstatus"));

        IFormView view = this.getView();
        // Each vectorap control is hidden when its paired value (company, department organization
        // or job) is blank, so it does not appear next to an empty label.
        if (StringUtils.isBlank((String) param.get("company"))) {
            view.setVisible(Boolean.FALSE, new String[]{"vectorap"});
        }

        if (StringUtils.isBlank((String) param.get("depempadminorg"))) {
            view.setVisible(Boolean.FALSE, new String[]{"vectorap1"});
        }

        if (StringUtils.isBlank((String) param.get("job"))) {
            view.setVisible(Boolean.FALSE, new String[]{"vectorap2"});
        }
    }

    /**
     * 设置预览页面的标签信息
     *
     * @param status 反馈状态
     */
    private void setLableVisibleByStatus(String status) {
        // Hides the two labels that do not match, e.g. CONFIRMED hides notconfirm and refused; a
        // null or unknown code hides nothing.
        if (AdjConfirmFeedbackStatus.CONFIRMED.getCode().equals(status)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"notconfirm", "refused"});
        } else if (AdjConfirmFeedbackStatus.NOT_CONFIRM.getCode().equals(status)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"confirmed", "refused"});
        } else if (AdjConfirmFeedbackStatus.REFUSED.getCode().equals(status)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"notconfirm", "confirmed"});
        }
    }

    @Override
    public void click(EventObject evt) {
        // Only Buttons are registered, so the cast holds; keys other than the three constants fall
        // through to default and do nothing.
        Button item = (Button) evt.getSource();
        switch (item.getKey()) {
            case BTN_PRINT:
                // The permission item is checked for the current user before the printer settings
                // open; print then checks a second permission through hasPerm, so both must pass.
                boolean hasPermByPermItemNum = SWCPermissionServiceHelper.hasPermByPermItemNum(RequestContext.get().getCurrUserId(),"0VO5EV13=I9W","hcdm_adjapprbill","QXX0014");
                if(hasPermByPermItemNum){
                    print(false);
                }else {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString(
                                    "无“调薪确认”的“打印”权限，请联系管理员。",
                                    "AdjConfirmPreviewEdit_0",
                                    SWC_HCDM_FORMPLUGIN, new Object[0]));
                }
                break;
            case BTN_PREVIEW:
                preview();
                break;
            case BTN_DOWNLOAD:
                download();
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // This action ID belongs to the printer setting dialog opened by print(false); any return
        // value other than the string btnok, including null, prints nothing.
        if (StringUtils.equals(closedCallBackEvent.getActionId(), "print_setting_close")) {
            // 选择打印机返回事件
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData instanceof String && StringUtils.equals((String) returnData, "btnok")) {
                // 请求直接打印
                print(true);
            }
        }
    }

    private void preview() {
        // Preview is gated by the same permission item as the print button and reuses its error
        // message.
        boolean hasPermByPermItemNum = SWCPermissionServiceHelper.hasPermByPermItemNum(RequestContext.get().getCurrUserId(),"0VO5EV13=I9W","hcdm_adjapprbill","QXX0014");
        if(!hasPermByPermItemNum){
            this.getView().showErrorNotification(
                    ResManager.loadKDString(
                            "无“调薪确认”的“打印”权限，请联系管理员。",
                            "AdjConfirmPreviewEdit_0",
                            SWC_HCDM_FORMPLUGIN, new Object[0]));
            return;
        }
        Long adjConfirmPersonId = Long.parseLong((String) this.getView().getFormShowParameter().getCustomParam("adjconfirmpersonid"));

        // The service may return several URLs for the one ID; each opens in turn, and an empty
        // list opens nothing and shows no message.
        List<String> strings = this.adjApprovalApplicationService.previewAdjConfirmPDF(Collections.singletonList(adjConfirmPersonId));
        for(String url : strings){
            this.getView().openUrl(url);
        }
    }

    private void download(){
        String opName = ResManager.loadKDString("下载", "AdjConfirmPreviewEdit_2", SWC_HCDM_FORMPLUGIN, new Object[0]);

        // Download uses a different permission item than print, and a denial is written to the
        // operation log as a failure before returning.
        if(!SWCPermissionServiceHelper.hasPerm("0VO5EV13=I9W","hcdm_adjapprbill","4730fc9f000007ae")){
            this.getView().showErrorNotification(ResManager.loadKDString("无“调薪确认”的“下载”权限，请联系管理员。",
                    "AdjConfirmPreviewEdit_3", SWC_HCDM_FORMPLUGIN, new Object[0]));
            SWCLogServiceHelper.addErrorMsg(getView(), opName);
            return;
        }

        Long adjConfirmPersonId = Long.parseLong((String) this.getView().getFormShowParameter().getCustomParam("adjconfirmpersonid"));

        List<String> fileUrls = this.adjApprovalApplicationService.downloadAdjConfirmPDF(Collections.singletonList(adjConfirmPersonId));
        // Files go to the browser first; the log then records failure when no URL came back and
        // success otherwise, so an empty result is logged but not shown to the user.
        for(String fileUrl: fileUrls){
            this.getView().download(fileUrl);
        }

        if (CollectionUtils.isEmpty(fileUrls)){
            SWCLogServiceHelper.addErrorMsg(getView(), opName);
        } else {
            SWCLogServiceHelper.addSuccessMsg(getView(), opName);
        }
    }

    /**
     * 单据打印
     *
     * @param direct <code>true</code> 直接打印， <code>false</code> 打印设置.
     */
    private void print(boolean direct) {
        String opName = ResManager.loadKDString("打印", "AdjConfirmPreviewEdit_1", SWC_HCDM_FORMPLUGIN, new Object[0]);
        // Checked on both paths, so a direct print coming from the settings callback is verified
        // again; a denial is logged before the message appears.
        if (! SWCPermissionServiceHelper.hasPerm("0VO5EV13=I9W", "hcdm_adjapprbill", "4730fc9e000000ac")) {
            SWCLogServiceHelper.addErrorMsg(getView(), opName);
            this.getView().showErrorNotification(ResManager.loadKDString("无“员工定调薪申请单”的“打印”权限，请联系管理员。",
                    "AdjConfirmEdit_15", SWC_HCDM_FORMPLUGIN, new Object[0]));
            return;
        }

        if (direct) {
            // 打印
            Long printerId = AdjConfirmHelper.getDefaultPrinter();
            if (printerId != null) {
                // 打印文件
                Long adjConfirmPersonId = Long.parseLong((String) this.getView().getFormShowParameter().getCustomParam("adjconfirmpersonid"));
                // The printer ID is passed as its decimal string, e.g. 123 becomes "123"; success
                // is logged and shown right after this call returns, with no result checked.
                this.adjApprovalApplicationService.doPrintAdjConfirmPDF(Collections.singletonList(adjConfirmPersonId), String.valueOf(printerId));
                SWCLogServiceHelper.addSuccessMsg(getView(), opName);
                this.getView().showSuccessNotification(
                        ResManager.loadKDString("打印成功，请去打印机查看", "AdjConfirmEdit_4", SWC_HCDM_FORMPLUGIN,
                                new Object[0]));
            } else {
                SWCLogServiceHelper.addErrorMsg(getView(), opName);
                this.getView().showTipNotification(
                        ResManager.loadKDString("请先设置打印机", "AdjConfirmEdit_6", SWC_HCDM_FORMPLUGIN, new Object[0]));
            }

        } else {
            // Opens the printer setting dialog from the base class; its close event comes back to
            // closedCallBack under action ID print_setting_close.
            this.openPrintSetting(new CloseCallBack(this, "print_setting_close"));
        }
    }

    /**
     * 根据性别值设置界面显示的图标
     *
     * @param gender    性别编码
     * @param genderKey 性别控件key
     */
    private void setGender(String gender, String genderKey) {
        // 左侧姓名下面性别图标
        Image genderImg = this.getControl(genderKey);
        // Code 1 shows the male icon and 2 the female one; null or any other code hides the gender
        // control instead.
        if (null != gender) {
            switch (gender) {
                case "1":
                    genderImg.setUrl("/icons/pc/label/male.png");
                    break;
                case "2":
                    genderImg.setUrl("/icons/pc/label/female_16_16.png");
                    break;
                default:
                    this.getView().setVisible(Boolean.FALSE, new String[]{genderKey});
                    break;
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{genderKey});
        }
    }
}
