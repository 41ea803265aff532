/*
 * Drives the progress dialog for an import task that runs elsewhere and publishes its progress as
 * JSON in an application cache, keyed by the task id the dialog was opened with. On creation the
 * dialog hides every result panel, shows the list name, saves a new import-log record and keeps
 * its primary key in the page cache, then starts the progress bar. Each progress tick reads the
 * cached counts, updates the labels and, at 100 percent, shows either the success or the failure
 * panel, writes an operation log and refreshes the parent form. The buttons download the error
 * file, run an operation on the parent, open the saved import-log record, or switch to the suspend
 * panel.
 */
package kd.swc.hcdm.formplugin.adjapprbill.entryimport;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.url.UrlService;
import kd.swc.hcdm.common.constants.DecAdjBillEntryConstants;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.formplugin.imports.ImportProcessPlugin;
import kd.swc.hsbp.formplugin.imports.ProgressHandler;

import org.apache.commons.lang.StringUtils;

/**
 * Registers itself as the progress bar's listener, so the bar calls onProgress repeatedly once it
 * is started; progress values come only from the cache, never from fields on this instance.
 */
public class AdjImportProcessPlugin extends AbstractFormPlugin implements ProgresssListener {

    private static Log log = LogFactory.getLog(ImportProcessPlugin.class);
    /**
     * Page-cache key for the import-log primary key; it is written in afterCreateNewData and read
     * when btnresult is clicked.
     */
    private static final String IMPORT_PROGRESS_ID = "IMPORT_PROGRESS_ID";
    private static final String BTN_OK = "btnok";
    private static final String PROGRESSBARAP = "progressbarap";
    private static final String SUCCESSPANEL = "successpanel";
    private static final String BTNSUSPEND = "btnsuspend";
    private static final String FAILPANEL = "failpanel";
    private static final String BTNCLOSE = "buttonap";
    private static final String BOS_IMPORTLOG = "bos_importlog";
    private static final String SUSPENDPANEL = "suspendpanel";
    private static final String SWC_HCDM_FORMPLUGIN = "swc-hcdm-formplugin";

    @Override
    public void initialize() {

        // Buttons send click events only after they are registered; btnok matches BTN_OK and is
        // handled in click under that constant.
        addClickListeners("btnok", "btndetails", "btnresult", BTNSUSPEND);
        ProgressBar progressbar = (ProgressBar) this.getControl(PROGRESSBARAP);
        // Without this registration the bar would never call onProgress, and the dialog would not
        // move past its first state.
        progressbar.addProgressListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {

        IFormView view = this.getView();
        // The outcome panels, the close button and the OK button stay hidden until progress
        // reaches 100 or the suspend button is pressed.
        view.setVisible(Boolean.FALSE, FAILPANEL, SUCCESSPANEL, BTNCLOSE, BTN_OK, SUSPENDPANEL);
        FormShowParameter params = this.getView().getFormShowParameter();

        String listName = (String) params.getCustomParam("ListName");
        Label title = (Label) this.getControl("title");
        title.setText(listName);

        // Runs once per dialog creation, so each opening saves its own import-log record.
        Object logId = createImportLog(listName);
        this.getPageCache().put(IMPORT_PROGRESS_ID, logId.toString());

        ProgressHandler handler = getProgressCachedData();
        // If the task has not yet written progress, the handler is null and the row count shows
        // "0" until the first tick updates it.
        String total = handler == null ? "0" : String.valueOf(handler.getTotal());
        Label progressTotal = (Label) this.getControl("rowcount");
        progressTotal.setText(total);

        ProgressBar progress = (ProgressBar) this.getControl(PROGRESSBARAP);
        // Starting the bar begins the periodic onProgress callbacks.
        progress.start();
    }

    @Override
    public void onProgress(ProgressEvent evt) {
        // Stays 0 when nothing is cached yet, so the bar reports no progress and keeps polling.
        int importProgress = 0;
        // 获取进度缓存
        ProgressHandler handler = getProgressCachedData();
        IFormView view = this.getView();

        if (handler != null) {
            Label currRow = (Label) this.getControl("currentrow");
            Label rowCount = (Label) this.getControl("rowcount");
            Label handlecount = (Label) this.getControl("handlecount");

            // Both the current-row and the handled-count labels show the same handled value.
            currRow.setText(handler.getHandled() + "");
            handlecount.setText(handler.getHandled() + "");
            importProgress = handler.getProgress();

            int total = handler.getTotal();
            rowCount.setText(total + "");

            // 导入完成
            if (importProgress >= 100) {

                // Only reached once progress is at least 100. It also clears the loading mask that
                // the suspend button may have put up.
                view.hideLoading();

                // 隐藏 进度条、按钮
                view.setVisible(Boolean.FALSE, "importpanel", "btncancel", BTNSUSPEND, SUSPENDPANEL);
                // 显示关闭按钮
                view.setVisible(Boolean.TRUE, BTNCLOSE);

                // Success is derived as total minus failed; for example, total 50 and failed 3
                // show 47 succeeded and 3 failed.
                int failed = handler.getFailedRow();
                if (failed > 0) {
                    Label success = (Label) this.getControl("success");
                    Label fail = (Label) this.getControl("failed");
                    success.setText((total - failed) + "");
                    fail.setText(failed + "");
                    // 显示失败详情面板
                    view.setVisible(Boolean.TRUE, FAILPANEL);

                    String operateKey = (String)view.getFormShowParameter().getCustomParam("OperateKey");
                    // OK is offered only when the opener passed an OperateKey, because clicking it
                    // runs that operation on the parent.
                    if (StringUtils.isNotBlank(operateKey)){
                        view.setVisible(Boolean.TRUE, BTN_OK);
                    }
                    // 更新面板的控件元数据
                    Map<String, Object> notHidden = new HashMap<>();
                    notHidden.put("gr", 1);
                    // The same one-entry metadata update is applied to whichever result panel is
                    // made visible.
                    view.updateControlMetadata(FAILPANEL, notHidden);

                    // 增加操作记录
                    LogServiceHelper.addLog(getView(),ResManager.loadKDString("引入失败","AdjImportProcessPlugin_0",SWC_HCDM_FORMPLUGIN,new Object[0]),
                        String.format(Locale.ROOT,ResManager.loadKDString("引入成功的数据0条，引入失败的数据%s条","AdjImportProcessPlugin_1",SWC_HCDM_FORMPLUGIN,new Object[0]),total));
                } else {
                    Label success = (Label) this.getControl("successall");
                    success.setText(total + "");
                    view.setVisible(Boolean.TRUE, SUCCESSPANEL);
                    // 更新面板的控件元数据
                    Map<String, Object> notHidden = new HashMap<>();
                    notHidden.put("gr", 1);
                    view.updateControlMetadata(SUCCESSPANEL, notHidden);

                    // 增加操作记录
                    LogServiceHelper.addLog(getView(),ResManager.loadKDString("引入成功","AdjImportProcessPlugin_2",SWC_HCDM_FORMPLUGIN,new Object[0]),
                        String.format(Locale.ROOT,ResManager.loadKDString("成功引入%s条数据","AdjImportProcessPlugin_3",SWC_HCDM_FORMPLUGIN,new Object[0]),total));
                }
                // Removes the page-cache entry stored under the empty key; the task's progress
                // read by getProgressCachedData is left in place, so later reads still see the
                // finished counts.
                view.getPageCache().remove("");

                // 引入完成之后更新父视图的页面
                IFormView parentView = view.getParentView();
                // Refreshes the parent's model cache and view so the imported rows appear there,
                // then sends the parent's queued actions during this dialog's request.
                parentView.getModel().updateCache();
                parentView.updateView();
                view.sendFormAction(parentView);
            }
        }

        // Reports the value back to the bar: the cached percentage, or 0 when no progress is
        // cached.
        evt.setProgress(importProgress);
    }

    /**
     * Deserializes a fresh copy on every call, so each tick and each button press sees the latest
     * counts the task has written.
     */
    private ProgressHandler getProgressCachedData() {

        // Progress is read as JSON from the import task's cache under the task id this form was
        // opened with; if the entry is empty or missing, null is returned and callers treat that as no progress yet.
        final String cacheLogStr = SWCAppCache.get(DecAdjBillEntryConstants.BIG_TASK_NUMBER)
            .get((String) this.getView().getFormShowParameter().getCustomParam("taskId"), String.class);
        // isEmpty is true for both a missing entry (null) and an empty string.
        if (StringUtils.isEmpty(cacheLogStr)) {
            return null;
        }
        return SerializationUtils.fromJsonString(cacheLogStr, ProgressHandler.class);
    }

    @Override
    public void click(EventObject evt) {

        String controlKey = ((Control) evt.getSource()).getKey();
        if ("btndetails".equals(controlKey)) {
            ProgressHandler handler = getProgressCachedData();
            // The download needs both cached progress and an error-log file path; if either is
            // absent, only a notification is shown.
            if (handler == null || StringUtils.isBlank(handler.getErrorLogFile())) {
                this.getView().showErrorNotification(ResManager.loadKDString("日志数据不存在","AdjImportProcessPlugin_4",SWC_HCDM_FORMPLUGIN,new Object[0]));
                return;
            }

            this.getView().download(UrlService.getAttachmentFullUrl(handler.getErrorLogFile()));
            // Sends this view's queued download action to the client straight away.
            this.getView().sendFormAction(this.getView());
        } else if (BTN_OK.equals(controlKey)) {
            // 确定

            IFormView view = this.getView();

            // 在父页面执行指定操作
            FormShowParameter parameter = view.getFormShowParameter();
            // Looks up the parent by page id without its plugins and runs the OperateKey operation
            // on it. The button is visible only when that key is non-blank.
            IFormView parentView = view.getViewNoPlugin(parameter.getParentPageId());
            String operateKey = (String)parameter.getCustomParam("OperateKey");
            parentView.invokeOperation(operateKey);

            // This dialog closes first, then the parent's queued actions are sent so the
            // operation's result reaches the client.
            view.close();
            view.sendFormAction(parentView);
        } else if ("btnresult".equals(controlKey)) {

            IFormView view = this.getView();

            IFormView parentView = view.getParentView();
            // 查询引入结果
            String pkId = this.getPageCache().get(IMPORT_PROGRESS_ID);// 主键ID
            BillShowParameter parameter = new BillShowParameter();
            parameter.setFormId(BOS_IMPORTLOG);
            parameter.setParentFormId(view.getFormShowParameter().getParentFormId());
            parameter.setParentPageId(view.getFormShowParameter().getParentPageId());
            parameter.setPkId(pkId);
            parameter.setStatus(OperationStatus.VIEW);
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parentView.showForm(parameter);

            // The dialog closes only after the parent has been asked to show the import-log form.
            view.close();

        } else if (BTNSUSPEND.equals(controlKey)) {

            // The loading mask shown here is cleared only by hideLoading in onProgress, once
            // progress reaches 100.
            IFormView view = this.getView();

            // 显示loading
            this.getView().showLoading(
                new LocaleString(ResManager.loadKDString("正在中止引入数据，请稍等。","AdjImportProcessPlugin_5",SWC_HCDM_FORMPLUGIN,new Object[0])));

            // 完成结果回显
            Label fullOrPartialSuccessText = (Label) this.getControl("labelap10");

            // 隐藏进度面板，显示中止面板
            view.setVisible(Boolean.FALSE, "importpanel");
            view.setVisible(Boolean.TRUE, SUSPENDPANEL);

            // 更新面板的控件元数据
            Map<String, Object> notHidden = new HashMap<>();
            notHidden.put("gr", 1);
            view.updateControlMetadata(SUSPENDPANEL, notHidden);

            // 设置中止完成
            fullOrPartialSuccessText.setText(ResManager.loadKDString("中止完成，引入成功","AdjImportProcessPlugin_6",SWC_HCDM_FORMPLUGIN,new Object[0]));

        }
    }

    /**
     * Builds a bos_importlog entity with the given name, fixed status codes and the current time,
     * and gives it a number from the code-rule service before saving. It returns the primary key
     * of the saved object.
     */
    private Object createImportLog(String name) {
        DynamicObjectType objType = EntityMetadataCache.getDataEntityType(BOS_IMPORTLOG);
        DynamicObject dyn = (DynamicObject) objType.createInstance();
        dyn.set("name", name);
        dyn.set("billstatus", "C");
        dyn.set("importstatus", "0");
        dyn.set("createtime", new TimeService().now());
        ICodeRuleService coderule =  ServiceFactory.getService(ICodeRuleService.class);
        // The number is generated from the populated object before saving, so the rule can read
        // the fields already set.
        String billno= coderule.getNumber(BOS_IMPORTLOG,dyn,null);
        dyn.set("billno", billno);
        // Save returns an array of the saved objects; index 0 is the single object passed in, and
        // it now carries its primary key.
        DynamicObject log = (DynamicObject) BusinessDataWriter.save(objType, new Object[] {dyn})[0];
        return log.getPkValue();
    }
}
