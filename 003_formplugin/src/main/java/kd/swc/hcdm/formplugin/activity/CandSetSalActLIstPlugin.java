/*
 * Backs the list of candidate salary-setting activities. setFilter limits rows to the activity
 * bases returned for the current user, and CandSetSalApplyProviderImpl adds the linked
 * application's bill status to each page of rows. Delete and stop each run in two passes:
 * beforeDoOperation cancels the first pass and shows a confirm box, confirmCallBack re-invokes the
 * operation with an option variable set, and the second pass goes through. afterDoOperation then
 * refreshes the list and shows the outcome. Clicking an application number opens that application
 * bill for editing once view and org permissions pass.
 */
package kd.swc.hcdm.formplugin.activity;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.swc.hcdm.business.activity.ActivityBaseDynHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.CandidateSetSalApplyHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.syncfile.CandSetSalApplySyncFileTask;
import kd.swc.hcdm.business.salaryadjfile.AdjFileCertCommonHelper;
import kd.swc.hcdm.common.enums.HCDMErrInfoEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCShowFormServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * <p>
 * Title:候选人定薪活动列表插件
 * </p>
 **/
public class CandSetSalActLIstPlugin extends AbstractListPlugin {
    /**
     * Entries are logged under the CandSetSalApplySyncFileTask logger name, not this class; the
     * nested data provider writes through this logger as well.
     */
    private static final Log log = LogFactory.getLog(CandSetSalApplySyncFileTask.class);

    /**
     * Callback id of the stop confirm box, matched in confirmCallBack.
     */
    private static final String CALLBACK_STOPCANDSETSALACT = "call_stopcandsetsalact";
    /**
     * Option variable read by beforeDoOperation: missing or "0" means not yet confirmed, and
     * confirmCallBack sets it to "1".
     */
    private static final String CONFIRM_STOPCANDSETSALACT = "confirm_stopcandsetsalact";

    @Override
    public void setFilter(SetFilterEvent event) {
        // Rows whose activitybase is not among the ids returned for the current user are hidden
        // from the list.
        event.addCustomQFilter(new QFilter("activitybase", "in", ActivityBaseDynHelper.queryIdByCurrUser()));
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Swaps in the provider that adds the candsetsalapplstatus value to each page of rows.
        args.setListDataProvider(new CandSetSalApplyProviderImpl());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            // 校验证书数量
            case "createappl":
                // Creation is cancelled when the certificate count check fails.
                if (!AdjFileCertCommonHelper.verifyCertCount(this.getView())) {
                    args.setCancel(true);
                }
                break;
            case "deleteappl":
                // Each selected primary key is turned into a Long through its string form, so a
                // key that is not numeric throws here.
                List<Long> pkIds = Arrays.stream(formOperate.getListSelectedData().getPrimaryKeyValues()).map(String::valueOf).map(Long::valueOf).collect(Collectors.toList());
                // 已确认删除时直接执行
                if (formOperate.getOption().tryGetVariableValue(operateKey, new RefObject<>())) {
                    return;
                }
                // With nothing selected no dialog is shown, but the operation is still cancelled
                // below.
                if (pkIds.size() > 0) {
                    this.getView().showConfirm(
                            HCDMErrInfoEnum.COMMON_LIST_DELETE_ENTITY_CONFIRM.getMsg(pkIds.size(), HCDMErrInfoEnum.COMMON_CAND_ADJ_APPR_BILL.getMsg()),
                            MessageBoxOptions.OKCancel,new ConfirmCallBackListener(operateKey));
                }
                // The first pass is always cancelled; the delete only runs once it is re-invoked
                // from the confirm callback.
                args.setCancel(true);
                break;
            case "stopcandsetsalact":
                // The default "0" covers the first call, where the option does not yet carry the
                // variable.
                String confirmResult = formOperate.getOption().getVariableValue(CONFIRM_STOPCANDSETSALACT, "0");
                if (StringUtils.equals(confirmResult, "0")) {
                    args.setCancel(true);
                    String msg = ResManager.loadKDString("当前操作会结束定薪协作，将不需要再新建申请单，确认继续？", "CandSetSalActLIstPlugin_3",
                            "swc-hcdm-formplugin", new Object[0]);
                    this.getView().showConfirm(MessageFormat.format(msg, 1),
                            MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CALLBACK_STOPCANDSETSALACT));
                }
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        // This is true once at least one key succeeded, even when others failed, so a partial
        // success still refreshes the list. The success notifications below also need isSuccess.
        boolean existsSuccsss =
                result != null && result.getSuccessPkIds() != null && result.getSuccessPkIds().size() > 0;

        switch (operateKey) {
            case "stopcandsetsalact":
                if (existsSuccsss) {
                    this.getView().invokeOperation("refresh");
                }
                if (result != null && result.isSuccess()) {
                    this.getView().showSuccessNotification(
                            ResManager.loadKDString("结束成功。", "CandSetSalActLIstPlugin_5",
                                    "swc-hcdm-formplugin",new Object[0]));
                }
                break;
            case "createappl":
                // createappl leaves its messages to showOpResult; the other two operations notify
                // here.
                this.showOpResult(args);
                break;
            case "deleteappl":
                if (existsSuccsss) {
                    this.getView().invokeOperation("refresh");
                }
                if (result != null && result.isSuccess()) {
                    this.getView().showSuccessNotification(HCDMErrInfoEnum.COMMON_DELETE_SUCCESSFULLY.getMsg());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        MessageBoxResult result = event.getResult();

        switch (callBackId) {
            // The delete confirm box was registered with the operation key itself as its callback
            // id.
            case "deleteappl":
                // 确认删除
                if (MessageBoxResult.Yes == result) {
                    // 检查数据和功能权限
                    if (SWCPermissionServiceHelper.checkCancelDataAndFunctionRight(this.getView(), true)) {
                        return;
                    }
                    OperateOption option = OperateOption.create();
                    // Stores "true" under the key "deleteappl", which beforeDoOperation detects so
                    // that it skips the confirm box.
                    option.setVariableValue(callBackId, Boolean.TRUE.toString());
                    this.getView().invokeOperation(callBackId, option);
                }
                break;
            case CALLBACK_STOPCANDSETSALACT:
                if (MessageBoxResult.Yes.equals(result)) {
                    OperateOption operateOption = OperateOption.create();
                    // Setting "1" lets the re-invoked stop pass the check in beforeDoOperation.
                    operateOption.setVariableValue(CONFIRM_STOPCANDSETSALACT, "1");
                    this.getView().invokeOperation("stopcandsetsalact", operateOption);
                }
            // The stop case falls through to this default, which only breaks.
            default:
                break;
        }
    }

    /**
     * 展示单据生成操作结果
     */
    private void showOpResult(AfterDoOperationEventArgs e) {
        OperationResult operationResult = e.getOperationResult();
        if (operationResult == null) {
            return;
        }
        // Turns off the platform's own result message so the notifications and dialog built here
        // are the only feedback.
        operationResult.setShowMessage(false); // 控制生成下级单据时，不默认弹出提示

        // Example: with 3 records selected and 3 successes, a success notification is shown and
        // the list refreshes. With exactly 1 record that succeeded, the new bill is also opened
        // first.
        int total = operationResult.getBillCount();
        int success = operationResult.getSuccessPkIds().size();
        if (total == success) { // 全部生成成功
            if (total == 1) { // 只生成一张，直接打开该单据
                showCandidateSetSalAppl(operationResult);
            }

            this.getView().showSuccessNotification(
                    ResManager.loadKDString("创建候选人定薪申请单成功。", "CandSetSalActLIstPlugin_0",
                            "swc-hcdm-formplugin", new Object[0]));

            // 刷新列表
            this.getView().invokeOperation("refresh");
            return;
        }

        // 获取生成失败的信息列表
        List<IOperateInfo> operateInfoList = operationResult.getAllErrorOrValidateInfo();
        List<String> errorMsgList = new ArrayList<>(operateInfoList.size());
        for (IOperateInfo iOperateInfo : operateInfoList) {
            String message = iOperateInfo.getMessage();
            message = message.replace(ResManager.loadKDString("保存校验失败", "CandSetSalActLIstPlugin_4",
                    "swc-hcdm-formplugin", new Object[0]), "");
            message = message.replace("：\r\n", "");
            message = message.replace("  \r\n。", "");
            errorMsgList.add(message);
        }

        // 只生成一张，且失败，直接提示错误信息
        if (total == 1 && errorMsgList.size() == 1) {
            this.getView().showErrorNotification(errorMsgList.get(0));
            return;
        }

        // 生成多张，显示单页弹出框，包含错误信息
        int fail = total - success;
        String message = ResManager.loadKDString("共选择{0}条记录，{1}条成功，{2}条失败。", "CandSetSalActLIstPlugin_1",
                "swc-hcdm-formplugin", new Object[]{total, success, fail,});
        FormShowParameter parameters =
                SWCShowFormServiceHelper.getOperationResultParameter(
                        ResManager.loadKDString("创建候选人定薪申请单", "CandSetSalActLIstPlugin_2",
                                "swc-hcdm-formplugin", new Object[0]), message, errorMsgList);
        this.getView().showForm(parameters);

        // 刷新列表
        if (success > 0) {
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 候选人定薪申请单编号超链接，跳转到候选人定薪申请单编辑页面
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        //取消跳转，手动跳转
        args.setCancel(true);
        //超链接字段
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if (SWCStringUtils.isEmpty(fieldName)) {
            return;
        }
        IListView listView = (IListView) this.getView();
        // Reads the focused row's primary key as a Long through its string form. It is used as the
        // activity id and loaded in full below.
        Long pkId = Long.valueOf(String.valueOf(listView.getFocusRowPkId()));
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_candsetsalact");
        DynamicObject candSetSalActDy = helper.loadSingle(pkId);
        DynamicObject onbrdDyObj=null;
        try {
            switch (fieldName) {
                case "candsetsalapplnum":
                        // The same helper is pointed at the application entity and then queried by
                        // the id stored on the activity.
                        long candSetSalApplId = candSetSalActDy.getLong("candsetsalapplid");
                        helper.setEntityName("hcdm_singlecandsetsalappl");
                        DynamicObject candSetSalApplDy = helper.queryOne(candSetSalApplId);
                        // When the linked application no longer exists, a tip is shown and break
                        // leaves the switch.
                        if (HRObjectUtils.isEmpty(candSetSalApplDy)) {
                            listView.showTipNotification(HCDMErrInfoEnum.CANDIDATE_SET_SALARY_APPL_BILL_NO_NOT_EXISTS.getMsg());
                            break;
                        }

                        //判断人员有【候选人定薪申请单列表】的浏览权限
                        boolean hasViewPermssion =
                                SWCPermissionServiceHelper.hasPerm("0VO5EV13=I9W", "hcdm_singlecandsetsalappl", "47150e89000000ac");
                        if (!hasViewPermssion) {
                            String entityDescName = EntityMetadataCache.getDataEntityType("hcdm_singlecandsetsalappl").getDisplayName().getLocaleValue();
                            listView.showErrorNotification(HCDMErrInfoEnum.COMMON_WITHOUT_VIEW_PERMISSION.getMsg(entityDescName));
                            return;
                        }

                        // The caption combines the entity display name with the candidate name
                        // from the activity entry that matches the selected row.
                        String candidateName = getSelectInfo(candSetSalActDy, "candidate.name");
                        String caption = EntityMetadataCache.getDataEntityType("hcdm_singlecandsetsalappl").getDisplayName().getLocaleValue() + "-" + candidateName;
                        BaseShowParameter baseShowParameter = new BaseShowParameter();
                        baseShowParameter.setPkId(candSetSalApplId);
                        baseShowParameter.setCaption(caption);

                        //判断是否有该申请单所属组织的修改权限
                        long orgId = candSetSalApplDy.getLong("org.id");
                        HasPermOrgResult permOrgs = SWCPermissionServiceHelper.getPermOrgs("0VO5EV13=I9W", "hcdm_singlecandsetsalappl", "4715a0df000000ac");
                        if (!permOrgs.hasAllOrgPerm()) {
                            Set<Long> hasPermOrgs = Sets.newHashSet(permOrgs.getHasPermOrgs());
                            if (CollectionUtils.isEmpty(hasPermOrgs) || orgId == 0L || !hasPermOrgs.contains(orgId)) {
                                String message = ResManager.loadKDString("无“候选人定薪申请单”的“修改”权限，请联系管理员。",
                                        "CandSetSalActLIstPlugin_6", "swc-hcdm-formplugin", new Object[0]);
                                this.getView().showTipNotification(message);
                                break;
                            }
                        }
                        // setHasRight(true) is applied only when the helper reports the bill as a
                        // draft with some value missing.
                        if (CandidateSetSalApplyHelper.isDraftAndSomeValueIsNull(candSetSalApplId)) {
                            baseShowParameter.setHasRight(true);
                        }
                        String appId = this.getView().getFormShowParameter().getCheckRightAppId();
                        // The page id joins the session id, app id, form id and bill id, so the
                        // same bill opened in the same session and app gets the same page id.
                        baseShowParameter.setPageId(RequestContext.getOrCreate().getGlobalSessionId() + appId + "hcdm_singlecandsetsalappl" + candSetSalApplId);
                        baseShowParameter.setFormId("hcdm_singlecandsetsalappl");
                        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                        baseShowParameter.setStatus(OperationStatus.EDIT);
                        this.getView().showForm(baseShowParameter);
                    break;
                default:
                    break;
            }
        } catch (Exception exception) {
            log.error("CandSetSalActLIstPlugin.billListHyperLinkClick error:", exception);
        }
    }

    /**
     * Opens the application created for the first successful activity. Success keys are treated as
     * activity ids and mapped to their application through CandidateSetSalApplyHelper.
     */
    private void showCandidateSetSalAppl(OperationResult operationResult) {
        // 成功的单据id
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        if (CollectionUtils.isEmpty(successPkIds)) {
            return;
        }
        // 候选人定薪申请单MAP
        Object pkId = successPkIds.get(0);
        // Only Long keys are handled; a key of any other type means no bill is opened.
        if (pkId instanceof Long) {
            Long actId = Long.valueOf(String.valueOf(pkId));
            Map<Long, DynamicObject> actIdToCandidateSetSalApplMap =
                    CandidateSetSalApplyHelper.getActIdToCandidateSetSalApplMapByActId(Sets.newHashSet(actId));

            if (CollectionUtils.isEmpty(actIdToCandidateSetSalApplMap)) {
                return;
            }

            // 候选人定薪申请单
            DynamicObject candidateSetSalAppl = actIdToCandidateSetSalApplMap.get(actId);
            // If no application is mapped to the activity, nothing opens, but the caller still
            // shows its success notification.
            if (Objects.nonNull(candidateSetSalAppl)) {
                long id = candidateSetSalAppl.getLong("id");
                BillShowParameter billShowParameter = new BillShowParameter();
                billShowParameter.setFormId("hcdm_singlecandsetsalappl");
                billShowParameter.setPkId(id);
                billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                billShowParameter.setStatus(OperationStatus.EDIT);
                this.getView().showForm(billShowParameter);
            }
        }
    }

    /**
     * List data provider that fills a candsetsalapplstatus value on each activity row from the
     * current billstatus of the application with the same bill number.
     */
    public static class CandSetSalApplyProviderImpl extends ListDataProvider {
        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            // An empty page is returned unchanged, before the extra property is added or any query
            // runs.
            DynamicObjectCollection actDyns = super.getData(start, limit);
            if (CollectionUtils.isEmpty(actDyns)) {
                return actDyns;
            }

            // 增加单据状态属性
            this.addProps(actDyns.getDynamicObjectType());

            // 候选人定薪申请单MAP
            Set<String> candSedSalApplyNums = actDyns.stream()
                    .filter(p -> !StringUtils.isEmpty(p.getString("candsetsalapplnum")))
                    .map(p -> p.getString("candsetsalapplnum")).collect(Collectors.toSet());
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
            DynamicObject[] applyDyns =
                    serviceHelper.query("id,billno,billstatus", new QFilter[]{new QFilter("billno", "in", candSedSalApplyNums)});

            if (applyDyns == null || applyDyns.length == 0) {
                return actDyns;
            }

            // Keyed by billno; if two applications share a number, the later one in the result
            // wins.
            Map<String, DynamicObject> applyIdMap = Maps.newHashMapWithExpectedSize(applyDyns.length);
            for (DynamicObject applyDyn : applyDyns) {
                applyIdMap.put(applyDyn.getString("billno"), applyDyn);
            }

            for (DynamicObject actDyn : actDyns) {
                // 候选人定薪申请单编号
                String applyNum = actDyn.getString("candsetsalapplnum");
                if (StringUtils.isEmpty(applyNum)) {
                    continue;
                }

                // 候选人定薪申请单
                DynamicObject applyDyn = applyIdMap.get(applyNum);
                // A number with no matching application is logged, and that row's status stays
                // unset.
                if (applyDyn == null) {
                    CandSetSalActLIstPlugin.log.info("CandSetSalActLIstPlugin CandSetSalApplyProviderImpl applyDyn is null applyNum=" + applyNum);
                    continue;
                }
                actDyn.set("candsetsalapplstatus", applyDyn.get("billstatus"));
            }

            return actDyns;
        }

        /**
         * Registers candsetsalapplstatus as a bill-status property on the given type, so the
         * copied billstatus value has a matching field.
         */
        private void addProps(DynamicObjectType mainType) {
            BillStatusProp prop = new BillStatusProp();
            prop.setName("candsetsalapplstatus");
            mainType.addProperty(prop);
        }
    }

    /**
     * Scans the activity's "entryentity" rows for the one whose key equals the selected row's
     * entry key and reads selectKey from it. With several matches the last one wins, and with no
     * match it returns null.
     */
    private String getSelectInfo(DynamicObject candSetSalActDy, String selectKey) {
        IListView listView = (IListView) this.getView();
        ListSelectedRow currentSelectedRowInfo = listView.getCurrentSelectedRowInfo();
        DynamicObjectCollection entryEntity = candSetSalActDy.getDynamicObjectCollection("entryentity");
        String value = null;
        for (DynamicObject entry : entryEntity) {
            if (entry.getPkValue().equals(currentSelectedRowInfo.getEntryPrimaryKeyValue())) {
                value = entry.getString(selectKey);
            }
        }
        return value;
    }
}
