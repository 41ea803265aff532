/*
 * Generates salary-setting applications from candidate activities and reports the outcome for each
 * record. Before the operation transaction, it maps each onboarding info id to its activity id and
 * to its activity number. It pushes the onboarding ids to create applications, updates activity
 * status from the result, and saves the activities and their activity bases together. Both maps
 * and the push result are kept as Base64 option variables. onReturnOperation reads them back under
 * the same keys to rebuild the operation result, so it depends on the earlier step having stored
 * them.
 */
package kd.swc.hcdm.opplugin.activity;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.activity.candsetsal.CandSetSalActHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.OnBrdInfoPushToCandSetSalApplService;
import kd.swc.hcdm.opplugin.validator.activity.CandidateActValidator;

/**
 * @description 生成定薪申请单
 *
 */
public class CreateApplOp extends AbstractOperationServicePlugIn {

    private static final Log LOGGER = LogFactory.getLog(CreateApplOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("onbrdinfoid");
        fieldKeys.add("activitybase.activitystatus");
        fieldKeys.add("candsetsalapplid");
        fieldKeys.add("candsetsalapplnum");
        fieldKeys.add("iscandsetsal");
        fieldKeys.add("activitybase.number");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new CandidateActValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // With no entities nothing is pushed or stored, so "result" stays unset and
        // onReturnOperation returns early.
        if (ArrayUtils.isEmpty(dataEntities)) {
            return;
        }
        // 制作入职信息id和人选活动id的映射
        Map<Long, Long> onBrdInfoIdToActIdMap = Arrays.stream(dataEntities).collect(
            Collectors.toMap(dy -> dy.getLong("onbrdinfoid"), dy -> dy.getLong("id"), (o1, o2) -> o2));
        // 序列化为Base64后保存
        getOption().setVariableValue("onBrdInfoIdToActIdMap",
            SerializationUtils.serializeToBase64(onBrdInfoIdToActIdMap));
        // 制作入职信息id和人选活动编号的映射
        Map<Long, String> onBrdInfoIdToActNumMap = Arrays.stream(dataEntities).collect(
            Collectors.toMap(dy -> dy.getLong("onbrdinfoid"), dy -> dy.getString("activitybase.number"), (o1, o2) -> o2));
        // 序列化为Base64后保存
        getOption().setVariableValue("onBrdInfoIdToActNumMap",
            SerializationUtils.serializeToBase64(onBrdInfoIdToActNumMap));
        // 推送生成定薪申请
        List<Map<String, Object>> result = null;
        // Any exception from the push, the status update or the save is logged and rethrown, so
        // the operation stops and the user is told that it failed.
        try {
            // The maps are keyed by onboarding info id, and the merge keeps the later entry. For
            // example, if activities 11 and 12 both carry info 7, the map holds 7→12, and activity
            // 11 gets no entry in either map.
            result = OnBrdInfoPushToCandSetSalApplService.pushToCandSetSalAppl(onBrdInfoIdToActIdMap);
            // 将结果序列化，然后保存
            getOption().setVariableValue("result", SerializationUtils.serializeToBase64(result));
            // 更新人选活动状态
            CandSetSalActHelper.updateActStatus(Lists.newArrayList(dataEntities), result);
            // 保存人选活动
            HRBaseServiceHelper CANDSETSALACT_HELPER = new HRBaseServiceHelper("hcdm_candsetsalact");
            HRBaseServiceHelper ACTIVITYBASE_HELPER = new HRBaseServiceHelper("hcdm_activitybase");
            // Both saves share one transaction scope. If either save fails, markRollback undoes
            // both, and close in finally always ends the scope. That failure is rethrown to
            // the outer catch.
            TXHandle required = TX.required();
            try {
                // Each activity's activitybase reference is gathered into its own array, so the
                // bases are saved through the hcdm_activitybase helper, apart from the activities.
                DynamicObject[] actBaseDys =
                    Arrays.stream(dataEntities).map(dy -> dy.getDynamicObject("activitybase")).toArray(DynamicObject[]::new);

                CANDSETSALACT_HELPER.save(dataEntities);
                ACTIVITYBASE_HELPER.save(actBaseDys);
            } catch (Exception exception) {
                LOGGER.error("save CANDSETSALACT and ACTIVITYBASE throw exception is", exception);
                required.markRollback();
                throw exception;
            } finally {
                required.close();
            }
        } catch (Exception exception) {
            // The underlying exception's message is put into the localized failure text, so the
            // user sees the cause.
            LOGGER.error("CreateApplOp beforeExecuteOperationTransaction throw exception is", exception);
            throw new KDBizException(ResManager.loadKDString("生成定薪申请单失败：{0}", "CreateApplOp_1",
                "swc-hcdm-opplugin", exception.getMessage()));
        }

    }

    @Override
    public void onReturnOperation(ReturnOperationArgs args) {
        // 获取并反序列化操作结果
        String resultStr = getOption().getVariableValue("result", "");
        // An empty value means no push result was stored, so the operation result is left as the
        // platform built it.
        if (Strings.isNullOrEmpty(resultStr)) {
            return;
        }
        // The stored value is read back as a list of maps, each carrying success and onbrdinfoid,
        // and message when the push failed.
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> result = (List<Map<String, Object>>)SerializationUtils.deSerializeFromBase64(resultStr);
        // 获取入职信息id和人选活动id的映射
        String onBrdInfoIdToActIdMapStr = getOption().getVariableValue("onBrdInfoIdToActIdMap");
        @SuppressWarnings("unchecked")
        Map<Long, Long> onBrdInfoIdToActIdMap =
            (Map<Long, Long>)SerializationUtils.deSerializeFromBase64(onBrdInfoIdToActIdMapStr);
        // 获取入职信息id和人选活动编号的映射
        String onBrdInfoIdToActNumMapStr = getOption().getVariableValue("onBrdInfoIdToActNumMap");
        @SuppressWarnings("unchecked")
        Map<Long, String> onBrdInfoIdToActNumMap =
            (Map<Long, String>)SerializationUtils.deSerializeFromBase64(onBrdInfoIdToActNumMapStr);
        // 获取操作结果
        OperationResult operationResult = args.getOperationResult();
        // 默认操作失败，发现有成功记录才改为true
        operationResult.setSuccess(false);
        // 成功操作的数据ID集合
        List<Object> successPKIds = Lists.newArrayListWithExpectedSize(result.size());
        // Success is first set false, and any one successful map turns it true. For example,
        // results [fail, ok, fail] give success true with one success id. That id is the activity
        // id found from the entry's onboarding id in the stored map.
        for (Map<String, Object> map : result) {
            Boolean success = (Boolean)map.get("success");
            // 该场景只要有一条成功就返回成功
            if (success) {
                operationResult.setSuccess(true);
                // 获取人选活动ID，并收集到successPKIds中
                Long onBrdInfoId = (Long)map.get("onbrdinfoid");
                successPKIds.add(onBrdInfoIdToActIdMap.get(onBrdInfoId));
            }
        }
        // 获取校验错误的数据ID
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        // Validator failures are counted by distinct pk value, since one record can carry several
        // messages. The bill count is the result entries plus these ids, so 3 pushed results and 2
        // rejected records give 5.
        Set<Object> errorPkValues =
            allErrorOrValidateInfo.stream().map(IOperateInfo::getPkValue).collect(Collectors.toSet());
        // 设定操作的数据量
        operationResult.setBillCount(result.size() + errorPkValues.size());
        // 设置操作成功的数据ID
        operationResult.setSuccessPkIds(successPKIds);
        // 对失败的记录逐条报错
        operationResult.setShowMessage(true);
        // Each failed result becomes a FatalError entry. Its message puts the activity number,
        // looked up by onboarding id, before the returned message, so number A01 with message X
        // reads "A01：X。".
        if (!CollectionUtils.isEmpty(result)) {
            for (Map<String, Object> map : result) {
                Boolean mapSuccess = (Boolean)map.get("success");
                if (!mapSuccess) {
                    Long onBrdInfoId = (Long)map.get("onbrdinfoid");
                    // 获取对应人选活动编号
                    String actNum = onBrdInfoIdToActNumMap.get(onBrdInfoId);
                    String errMsg = ResManager.loadKDString("{0}：{1}。", "CreateApplOp_0", "swc-hcdm-opplugin",
                        actNum, map.get("message"));
                    OperateErrorInfo operateErrorInfo = new OperateErrorInfo();
                    operateErrorInfo.setMessage(errMsg);
                    operateErrorInfo.setErrorLevel("FatalError");
                    operationResult.addErrorInfo(operateErrorInfo);
                }
            }
        }
    }
}
