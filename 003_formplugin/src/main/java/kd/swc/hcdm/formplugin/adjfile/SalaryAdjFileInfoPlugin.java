/*
 * Drives a list of salary adjustment entries embedded under a parent page that carries the
 * adjustment file id. It hides toolbar buttons the current user may not use, and turns add,
 * revise, delete and view-revision-records clicks into permission checks, file status checks and
 * the opening of child forms or a confirmation. Every action reads the file id from the parent
 * page's "key_custom_param_fileid" parameter, and stops when that id is missing or the file status
 * is "E". Add, revise and both delete paths first take a "modify" lock on the file's bo id through
 * addMutex, and record this page id in the page cache. releaseMutex frees the lock only from that
 * page; confirmCallBack calls it when it handles a delete answer, and pageRelease calls it when
 * the page is released.
 */
package kd.swc.hcdm.formplugin.adjfile;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.decadjrecordrevision.DecAdjRecordRevisionHelper;
import kd.swc.hcdm.business.salaryadjfile.SalaryAdjFileDelHelper;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.util.MutexServiceHelper;
import kd.swc.hsbp.common.model.MutexLockInfo;
import kd.swc.hsbp.common.util.BaseResult;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCLogServiceHelper;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 定调薪档案信息页面插件
 */
public class SalaryAdjFileInfoPlugin extends AbstractFormPlugin {

    private static final Log logger = LogFactory.getLog(SalaryAdjFileInfoPlugin.class);

    /**
     * Custom parameter key under which openRevisionRecordPage passes a one-element list holding
     * the file id to the revision record list.
     */
    public static final String ADJFILEIDLIST_KEY = "adjFileIdList";

    public static final String DELETE = "delete";

    public static final String REVISIONRECORD = "revisionrecordview";

    /**
     * Form opened modally by the delete button when the parent page is not flagged isRelatedInfo;
     * showForm gives it the first selected id and isDelete=true.
     */
    public static final String HCDM_ADJFILEINFODEL = "hcdm_adjfileinfodel";

    /**
     * Callback id shared by delConfirm and confirmCallBack; the callback acts only on a close
     * event that carries this id.
     */
    public static final String DELETE_SALARY_ADJ = "deleteSalaryAdj";
    /**
     * Same value as REVISIONRECORD; used both as the toolbar item key to hide and as the itemClick
     * case label.
     */
    public static final String REVISIONRECORDVIEW = "revisionrecordview";

    /**
     * Permission ids checked through isHasPerm: add, revise and delete on
     * hcdm_salaryadjrecordquery, revision records on hcdm_adjfileinfo, both when hiding buttons
     * and when handling clicks.
     */
    private static final String PERMISSION_ADDNEW = "47156aff000000ac";
    private static final String PERMISSION_REVISE = "3V778K/YZX/I";
    private static final String PERMISSION_DELETE = "4715e1f1000000ac";
    private static final String PERMISSION_REVISIONRECORD = "3V77=9Q718L7";

    /**
     * 页面缓存中记录加锁页面的key
     */
    private static final String MUTEX_PAGE = "mutex_page";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering here routes clicks on the "advcontoolbarap" toolbar to itemClick below.
        Toolbar toolbar = this.getView().getControl("advcontoolbarap");
        toolbar.addItemClickListener(this);

    }

    /**
     * 控制按钮权限
     * 
     * @param e
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // Buttons are hidden only when the platform switch for hiding buttons without permission
        // is on; otherwise they stay visible and itemClick rejects the click with an error
        // notification instead.
        if (PermCommonUtil.isEnableNoPermBtnHide()) {
            // 无“新增”权限隐藏“新增”按钮
            if (!this.isHasPerm("hcdm_salaryadjrecordquery", PERMISSION_ADDNEW)) {
                this.getView().setVisible(Boolean.FALSE, "addnew");
            }
            // 无“修正”权限隐藏“修正”按钮
            if (!this.isHasPerm("hcdm_salaryadjrecordquery", PERMISSION_REVISE)) {
                this.getView().setVisible(Boolean.FALSE, "revise");
            }
            // 无“删除”权限隐藏“删除”按钮
            if (!this.isHasPerm("hcdm_salaryadjrecordquery", PERMISSION_DELETE)) {
                this.getView().setVisible(Boolean.FALSE, "delete");
            }
            // 无“查看修正记录”权限隐藏“查看修正记录”按钮
            if (!this.isHasPerm("hcdm_adjfileinfo", PERMISSION_REVISIONRECORD)) {
                this.getView().setVisible(Boolean.FALSE, REVISIONRECORDVIEW);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // showForm puts isDelete=true into the parameters of the form it opens; a page opened with
        // that flag hides "flexpanelap", while a missing or false value leaves the panel shown.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object isDelete = customParams.get("isDelete");
        if (isDelete != null) {
            if ((Boolean) isDelete) {
                this.getView().setVisible(false, "flexpanelap");
            }
        }
    }

    /**
     * 工具栏按钮点击处理
     *
     * @param evt
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Each case overwrites opName with the localized operation name used in its notifications
        // and operation logs; unknown item keys fall to default and do nothing.
        String opName = "";

        switch (itemKey) {
            case "addnew": // 新增
                opName = ResManager.loadKDString("新增", "SalaryAdjFileInfoPlugin_12", "swc-hcdm-formplugin", new Object[0]);
                // 判断是否有“新增”权限
                if (!this.isHasPerm("hcdm_salaryadjrecordquery", PERMISSION_ADDNEW)) {
                    String msg = ResManager.loadKDString("无“定调薪信息”的“新增”权限，请联系管理员。", "SalaryAdjFileInfoPlugin_07",
                        "swc-hcdm-formplugin", new Object[0]);
                    this.getView().showErrorNotification(msg);
                    SWCLogServiceHelper.addLog(getView(), opName, msg);
                    return;
                }

                // 档案状态废弃不可进行编辑操作
                if (this.isFileStatusAbandoned()) {
                    return;
                }

                // Permission and status checks must pass first; openRevisionPage then takes the
                // edit lock and opens the modal form.
                openRevisionPage(itemKey, opName);
                break;
            case "revise": // 修正
                opName = ResManager.loadKDString("修正", "SalaryAdjFileInfoPlugin_13", "swc-hcdm-formplugin", new Object[0]);
                // 判断是否有“修正”权限
                if (!this.isHasPerm("hcdm_salaryadjrecordquery", PERMISSION_REVISE)) {
                    String msg = ResManager.loadKDString("无“定调薪信息”的“修正”权限，请联系管理员。", "SalaryAdjFileInfoPlugin_08",
                        "swc-hcdm-formplugin", new Object[0]);
                    this.getView().showErrorNotification(msg);
                    SWCLogServiceHelper.addLog(getView(), opName, msg);
                    return;
                }

                // 档案状态废弃不可进行编辑操作
                if (this.isFileStatusAbandoned()) {
                    return;
                }

                openRevisionPage(itemKey, opName);
                break;
            case "delete": // 删除
                opName = ResManager.loadKDString("删除", "SalaryAdjFileInfoPlugin_14", "swc-hcdm-formplugin", new Object[0]);
                // 判断是否有“删除”权限
                if (!this.isHasPerm("hcdm_salaryadjrecordquery", PERMISSION_DELETE)) {
                    String msg = ResManager.loadKDString("无“定调薪信息”的“删除”权限，请联系管理员。", "SalaryAdjFileInfoPlugin_09",
                        "swc-hcdm-formplugin", new Object[0]);
                    this.getView().showErrorNotification(msg);
                    SWCLogServiceHelper.addLog(getView(), opName, msg);
                    return;
                }

                // 档案状态废弃不可进行编辑操作
                if (this.isFileStatusAbandoned()) {
                    return;
                }

                // Returns null after notifying the user when nothing is selected.
                ListSelectedRowCollection selectedRows = this.checkSelectRows(opName);
                if (selectedRows == null) {
                    return;
                }
                // The parent page's isRelatedInfo flag picks the path: when true, the selected
                // records' data statuses are checked and a confirmation is shown here; otherwise
                // the separate delete form HCDM_ADJFILEINFODEL is opened.
                IFormView parentView = this.getView().getParentView();
                FormShowParameter formShowParameter = parentView.getFormShowParameter();
                Object isRelatedInfo = formShowParameter.getCustomParam("isRelatedInfo");
                Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
                List<Object> idList = Arrays.asList(primaryKeyValues);
                // Any selected record whose datastatus is "-1" or "-2" blocks the whole delete;
                // rows with statuses "1", "1" and "-2" give the set {"1", "-2"} and the error
                // message.
                if (!SWCObjectUtils.isEmpty(isRelatedInfo) && (Boolean)isRelatedInfo) {
                    Set<Object> dataStatusSet = this.getObjects(idList);
                    if (dataStatusSet.contains("-1") || dataStatusSet
                        .contains("-2")) {
                        String msg = ResManager.loadKDString("只能删除数据版本状态为生效中、待生效、已失效的数据。",
                            "SalaryAdjFileInfoPlugin_03", "swc-hcdm-formplugin", new Object[0]);
                        this.getView().showErrorNotification(msg);
                        SWCLogServiceHelper.addLog(getView(), opName, msg);
                        return;
                    } else {
                        // delConfirm takes the lock and asks for confirmation; the deletion itself
                        // runs in confirmCallBack.
                        delConfirm(selectedRows.size());
                    }
                } else {
                    // Only the first id of idList reaches the delete form through showForm.
                    this.showForm(HCDM_ADJFILEINFODEL, idList);
                }

                break;
            // Viewing revision records checks the permission here as well, since beforeBindData
            // hides the button only when the platform setting is on.
            case REVISIONRECORDVIEW: // 查看修正记录
                // 判断是否有“查看修正记录”权限
                if (!this.isHasPerm("hcdm_adjfileinfo", PERMISSION_REVISIONRECORD)) {
                    String msg = ResManager.loadKDString("无“定调薪档案”的“查看修正记录”权限，请联系管理员。", "SalaryAdjFileInfoPlugin_15",
                        "swc-hcdm-formplugin", new Object[0]);
                    this.getView().showErrorNotification(msg);
                    return;
                }
                // 档案状态废弃不可进行编辑操作
                if (this.isFileStatusAbandoned()) {
                    return;
                }
                // Opening the revision record list takes no lock, unlike add, revise and delete.
                openRevisionRecordPage();
                break;
            default:
                break;
        }
    }

    /**
     * 判断档案状态是否可编辑 - 废弃不可编辑还需要刷新父界面
     * 
     * @return true 废弃或无档案ID，false 非废弃
     */
    private boolean isFileStatusAbandoned() {
        // A missing file id counts as not editable, so callers stop without any message.
        String fileId = getFileId();
        if (fileId == null) {
            return true;
        }

        // 档案状态废弃不可进行编辑操作
        String adjFileStatus = SalaryAdjFileServiceHelper.getAdjFileStatuByFileId(fileId);
        // For status "E" the parent page is refreshed through its "donothing_refresh" operation,
        // and sendFormAction pushes that action to the client; true is returned only when a parent
        // view exists to refresh.
        if (adjFileStatus.equals("E")) {
            IFormView parentView = getView().getParentView();
            if (null != parentView) {
                parentView.invokeOperation("donothing_refresh");
                getView().sendFormAction(parentView);
                return true;
            }
        }
        return false;
    }

    @Override
    public void pageRelease(EventObject e) {
        // releaseMutex does nothing if this page never stored its id under MUTEX_PAGE.
        super.pageRelease(e);
        // 释放分布式锁
        this.releaseMutex();
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        if (SWCStringUtils.equals(DELETE_SALARY_ADJ, callBackId)) {
            // When this check returns true, the callback stops before the answer is read.
            if (SWCPermissionServiceHelper.checkCancelDataAndFunctionRight(this.getView(), false)) {
                return;
            }
            // Any other answer releases the lock taken in delConfirm without deleting.
            if (MessageBoxResult.Yes.equals(result)) {
                // The ids are read again from the list's current selection when the answer
                // arrives, not kept from the rows counted in the confirmation.
                ListSelectedRowCollection selectedRows = ((BillList)this.getControl("billlistap")).getSelectedRows();
                Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
                List<Object> idList = Arrays.asList(primaryKeyValues);
                IFormView parentView = this.getView().getParentView();
                String opName = ResManager.loadKDString("删除", "SalaryAdjFileInfoPlugin_14", "swc-hcdm-formplugin", new Object[0]);
                // Without a parent view there is no page to notify or refresh, so the lock is
                // released and a failure log is written.
                if (parentView == null) {
                    releaseMutex();
                    // 数据删除失败
                    SWCLogServiceHelper.addErrorMsg(getView(), opName);
                    return;
                }
                // An exception from the delete helper is caught and treated like a false result,
                // so the user sees the failure message rather than an error.
                boolean flag = true;
                try {
                    flag = SalaryAdjFileDelHelper.delSalaryAdjInfo(idList);
                } catch (Exception e) {
                    flag = false;
                } finally {
                    // The finally block runs on success and on failure: the lock is released, the
                    // parent view shows and logs the result, and the parent is refreshed and the
                    // action sent to the client.
                    this.releaseMutex();
                    String msg = "";
                    if (flag) {
                        msg = ResManager.loadKDString("删除成功。", "SalaryAdjFileInfoPlugin_04", "swc-hcdm-formplugin", new Object[0]);
                        parentView.showSuccessNotification(msg);
                        // 删除成功日志
                        SWCLogServiceHelper.addLog(getView(), opName, msg);
                    } else {
                        msg = ResManager.loadKDString("删除失败。", "SalaryAdjFileInfoPlugin_10", "swc-hcdm-formplugin", new Object[0]);
                        parentView.showErrorNotification(msg);
                        // 删除失败日志
                        SWCLogServiceHelper.addLog(getView(), opName, msg);
                    }
                    parentView.invokeOperation("refresh");
                    this.getView().sendFormAction(parentView);
                }
            } else {
                this.releaseMutex();
            }
        }
    }

    /**
     * 上分布式锁
     */
    private void addMutex() {
        // The lock is keyed on the file's bo id from DecAdjRecordRevisionHelper, not on the file
        // id itself, under the "modify" operation of hcdm_adjfileinfo.
        String entityId = "hcdm_adjfileinfo";
        // groupId is used only to look up the lock holder's user name when locking fails.
        String groupId = MutexHelper.getMutexGroupId(entityId, "modify");
        Object keyCustomParamFileid = getFileId();
        if (keyCustomParamFileid == null) {
            return;
        }

        Long boid = DecAdjRecordRevisionHelper.getAdjFileBoId(keyCustomParamFileid);

        BaseResult<MutexLockInfo> require = MutexServiceHelper.require(entityId, String.valueOf(boid), "modify");
        // When the lock cannot be taken, the KDBizException names the holding user and aborts the
        // calling action before any form or dialog opens.
        if (!require.isSuccess()) {
            String userName = DecAdjRecordRevisionHelper.getUserNameWhenRequireMutexFail(entityId, String.valueOf(boid), groupId, "modify");
            throw new KDBizException(
                ResManager.loadKDString("{0}正在编辑该记录，当前无法进行修改。", "SalaryAdjFileInfoPlugin_11", "swc-hcdm-formplugin", new Object[] {userName}));
        }
        // Storing this page id marks the page as lock owner, which releaseMutex checks before
        // releasing.
        this.getView().getPageCache().put(MUTEX_PAGE, getView().getPageId());
    }

    /**
     * 解锁分布式锁
     */
    private void releaseMutex() {
        String entityId = "hcdm_adjfileinfo";
        Object keyCustomParamFileid = getFileId();
        if (keyCustomParamFileid == null) {
            return;
        }

        // The bo id is looked up again from the current file id, so it matches the lock key only
        // while the parent still carries the same file id.
        Long boid = DecAdjRecordRevisionHelper.getAdjFileBoId(keyCustomParamFileid);
        String key = getView().getPageId();
        // releaseForce is called only when the cached owner page equals this page, so a page that
        // never took the lock does not release it.
        if (StringUtils.equals(key, getView().getPageCache().get(MUTEX_PAGE))) {
            MutexServiceHelper.releaseForce(entityId, String.valueOf(boid), "modify");
        }
    }

    /**
     * 打开修正记录页面
     *
     */
    private void openRevisionRecordPage() {
        String fileId = getFileId();
        if (fileId == null) {
            return;
        }

        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId("hcdm_revisionrecord");
        // Opened as a bos_list over hcdm_revisionrecord in a new main tab rather than as a modal.
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setFormId("bos_list");

        List<Long> selectIds = Lists.newArrayListWithExpectedSize(1);
        // parseLong throws NumberFormatException if the file id is not a decimal number; fileId
        // "123" gives the list [123L].
        selectIds.add(Long.parseLong(fileId));
        showParameter.setCustomParam(ADJFILEIDLIST_KEY, selectIds);
        getView().showForm(showParameter);
    }

    /**
     * 打开定调薪修正页面
     *
     * @param itemKey
     * @param opName
     */
    private void openRevisionPage(String itemKey, String opName) {
        // Only "revise" and "addnew" are handled; any other key does nothing.
        if ("revise".equals(itemKey)) {
            ListSelectedRowCollection selectedRows = this.checkSelectRows(opName);
            if (selectedRows == null) {
                return;
            }
            Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
            IFormView parentView = this.getView().getParentView();
            FormShowParameter formShowParameter = parentView.getFormShowParameter();
            Object isRelatedInfo = formShowParameter.getCustomParam("isRelatedInfo");
            List<Object> idList = Arrays.asList(primaryKeyValues);
            // Same status rule as delete: with isRelatedInfo true, any selected record with
            // datastatus "-1" or "-2" blocks the revision.
            if (!SWCObjectUtils.isEmpty(isRelatedInfo) && (Boolean)isRelatedInfo) {
                Set<Object> dataStatusSet = this.getObjects(idList);
                if (dataStatusSet.contains("-1") || dataStatusSet
                    .contains("-2")) {
                    String msg = ResManager.loadKDString("只能修正数据版本状态为生效中、待生效、已失效的数据。",
                        "SalaryAdjFileInfoPlugin_02", "swc-hcdm-formplugin", new Object[0]);
                    this.getView().showErrorNotification(msg);
                    SWCLogServiceHelper.addLog(getView(), opName, msg);
                    return;
                }
            }

            // The success log is written after showAdjRevisionForm returns; an exception thrown
            // while locking skips it.
            showAdjRevisionForm(Arrays.asList(primaryKeyValues), "revise");
            SWCLogServiceHelper.addSuccessMsg(getView(), opName);
        } else if ("addnew".equals(itemKey)) {
            // Add new collects every row currently listed rather than the selection, and an empty
            // list leaves idList null; showAdjRevisionForm passes ids on only for revise.
            ListSelectedRowCollection rows = ((BillList)this.getControl("billlistap")).getCurrentListAllRowCollection();
            Object[] primaryKeyValues = rows.getPrimaryKeyValues();
            List<Object> idList = null;
            if (ObjectUtils.isNotEmpty(primaryKeyValues)) {
                idList = Arrays.asList(primaryKeyValues);
            }
            showAdjRevisionForm(idList, "addnew");
            SWCLogServiceHelper.addSuccessMsg(getView(), opName);
        }
    }

    /**
     * 展示定调薪修正或新增页面
     *
     * @param idList
     * @param type
     */
    private void showAdjRevisionForm(List<Object> idList, String type) {
        // 主子页面存在修改状态 页面下所有数据均需要控制
        this.addMutex();
        // addMutex runs before this check but also returns without locking when the file id is
        // null, so a null id opens nothing.
        String fileId = getFileId();
        if (fileId == null) {
            return;
        }

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCustomParam("type", type);
        showParameter.setCustomParam("key_custom_param_fileid", fileId);
        // revise opens the form in edit status with the selected ids under "ids"; addnew opens in
        // add-new status with its own caption and no ids; any other type sets neither.
        if ("revise".equals(type)) {
            showParameter.setStatus(OperationStatus.EDIT);
            showParameter.setCustomParam("ids", idList);
        } else if ("addnew".equals(type)) {
            showParameter.setCaption(ResManager.loadKDString("新增定调薪数据", "SalaryAdjFileInfoPlugin_01", "swc-hcdm-formplugin", new Object[0]));
            showParameter.setStatus(OperationStatus.ADDNEW);
        }

        // 设置提示语
        getTipInfo(showParameter);

        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The hcdm_revision form opens modally on top of this page.
        showParameter.setFormId("hcdm_revision");
        this.getView().showForm(showParameter);
    }

    /**
     * 设置修正界面提示语
     * 
     * @param showParameter
     */
    private static void getTipInfo(FormShowParameter showParameter) {
        String type = (String)showParameter.getCustomParam("type");
        Map<Long, String> promptMap = new HashMap<>(16);
        boolean tipsvisible = false;
        String tipscontent;
        String tipsno;
        // The prompt lookup uses control "hintap" for revise and "hintap1" for addnew, passing an
        // empty hcdm_revision object; any other type keeps the empty map, which sets tipsvisible
        // to false.
        if ("revise".equals(type)) {
            promptMap = (Map)SWCMServiceUtils.invokeHRMPService("hrcs", "IHRCSService", "queryPromptIdAndContent",
                new Object[] {"hcdm_revision", "hintap", new HRBaseServiceHelper("hcdm_revision").generateEmptyDynamicObject()});
        } else if ("addnew".equals(type)) {
            promptMap = (Map)SWCMServiceUtils.invokeHRMPService("hrcs", "IHRCSService", "queryPromptIdAndContent",
                new Object[] {"hcdm_revision", "hintap1", new HRBaseServiceHelper("hcdm_revision").generateEmptyDynamicObject()});
        }
        // A null answer from the service leaves all tip parameters unset.
        if (promptMap == null) {
            return;
        }
        // tipsvisible follows map emptiness alone, so it is true even if every entry is later
        // skipped for a null key or value.
        tipsvisible = !promptMap.isEmpty();
        showParameter.setCustomParam("tipsvisible", tipsvisible);

        // Only the first entry with both key and value is used, in the map's iteration order: {7:
        // "text"} sets tipscontent "text", then getPrompts([7]) supplies tipsno from the first
        // prompt's "number" when any prompt comes back.
        for (Map.Entry<Long, String> entry : promptMap.entrySet()) {
            Long id = entry.getKey();
            String str = entry.getValue();
            if (id == null || str == null) {
                continue;
            }
            tipscontent = str;
            showParameter.setCustomParam("tipscontent", tipscontent);
            DynamicObject[] prompts = (DynamicObject[])SWCMServiceUtils.invokeBizService("hrmp", "hrcs", "IHRCSService",
                "getPrompts", new Object[] {Collections.singletonList(id)});
            if (prompts.length > 0) {
                tipsno = prompts[0].getString("number");
                showParameter.setCustomParam("tipsno", tipsno);
            }
            break;
        }
    }

    /**
     * 以模态方式打开指定表单，传入首条选中记录
     *
     * @param formId
     * @param idList
     */
    public void showForm(String formId, List<Object> idList) {

        // 主子页面存在修改状态 页面下所有数据均需要控制
        this.addMutex();
        String fileId = getFileId();
        if (fileId == null) {
            return;
        }

        FormShowParameter showParameter = new FormShowParameter();

        // 传参数
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            Map<String, Object> customParams1 = parentView.getFormShowParameter().getCustomParams();
            if (ObjectUtils.isNotEmpty(customParams1.get("isHistoryPage"))) {
                customParams.put("isHistoryPage", customParams1.get("isHistoryPage"));
            }
        }

        // Only the first id is passed, so a multi-row selection reaches the form as its first row;
        // idList must not be empty, which checkSelectRows ensures for the delete button.
        customParams.put("id", idList.get(0));
        customParams.put("key_custom_param_fileid", fileId);
        customParams.put("isDelete", Boolean.TRUE);

        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId(formId);
        showParameter.setCustomParams(customParams);
        this.getView().showForm(showParameter);
    }

    /**
     * 获取当前档案ID
     * 
     * @return
     */
    private String getFileId() {
        String fileId = null;
        // Returns null when there is no view, no parent view or no parent show parameter; the
        // stored value is cast to String, so the parent must keep the id as a String.
        if (getView() == null || getView().getParentView() == null
            || getView().getParentView().getFormShowParameter() == null) {
            return fileId;
        }
        IFormView parentView = getView().getParentView();
        FormShowParameter parentFormShowParameter = parentView.getFormShowParameter();
        fileId = (String)parentFormShowParameter.getCustomParam("key_custom_param_fileid");
        return fileId;
    }

    /**
     * 删除确认提示
     * 
     * @param size
     */
    private void delConfirm(int size) {

        // 主子页面存在修改状态 页面下所有数据均需要控制
        this.addMutex();

        // The localized text holds a %s placeholder filled with the row count, so size 2 puts 2 in
        // its place; Locale.ROOT keeps that formatting independent of the user locale.
        String msg = ResManager.loadKDString("删除选中的%s条记录后将无法恢复，确认要删除该记录吗？", "SalaryAdjFileInfoPlugin_06", "swc-hcdm-formplugin", new Object[0]);
        // The OKCancel dialog reports back to confirmCallBack with the DELETE_SALARY_ADJ id, where
        // the lock taken above is released.
        this.getView().showConfirm(String.format(Locale.ROOT, msg, size), MessageBoxOptions.OKCancel,
            new ConfirmCallBackListener(SalaryAdjFileInfoPlugin.DELETE_SALARY_ADJ));
    }

    /**
     * 检验选中行
     *
     * @param opName
     * @return
     */
    private ListSelectedRowCollection checkSelectRows(String opName) {
        BillList billListControl = (BillList)this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billListControl.getSelectedRows();
        // Callers treat a null return as a stop; the tip and the log are written here so callers
        // need not repeat them.
        if (selectedRows.size() == 0) {
            String msg = ResManager.loadKDString("请选择要执行的数据。", "SalaryAdjFileInfoPlugin_05", "swc-hcdm-formplugin", new Object[0]);
            this.getView().showTipNotification(msg);
            SWCLogServiceHelper.addLog(this.getView(), opName, msg);
            return null;
        }
        return selectedRows;
    }

    private Set<Object> getObjects(List<Object> idList) {
        // The returned set holds each distinct "datastatus" value of the loaded records; callers
        // test it for the strings "-1" and "-2".
        DynamicObject[] dynamicObjects = SalaryAdjFileDelHelper.getSalaryAdjRecord(idList);
        Set<Object> dataStatusSet = new HashSet<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            dataStatusSet.add(dynamicObject.get("datastatus"));
        }
        return dataStatusSet;
    }

    private boolean isHasPerm(String entityName, String permissionId) {
        // Checks the current user's permission for the given entity and permission id under a
        // fixed application id; used both to hide buttons and to gate clicks.
        return SWCPermissionServiceHelper.hasPerm(RequestContext.get().getCurrUserId(),
            "0VO5EV13=I9W", entityName, permissionId);
    }
}
