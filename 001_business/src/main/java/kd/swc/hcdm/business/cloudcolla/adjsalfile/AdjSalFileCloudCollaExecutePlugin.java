/*
 * Carries out cloud-collaboration rules for salary adjustment files in two stages that share
 * instance state. afterAssembleData takes the first record for the triggering object and passes it
 * to a handler chosen by the flow type. It keeps the handler's output, grouped by action key,
 * along with the execution context, trigger id and task center id. execute then sends each group
 * to the file service: NEW and CHANGE groups are saved and DISABLE groups are disabled. It stops
 * at the first group that yields error messages; only when every group passes are the ids written
 * into the context result, one row per id and action.
 */
package kd.swc.hcdm.business.cloudcolla.adjsalfile;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.cloudcolla.adjsalfile.handler.CollaAdjSalFileHandlerFactory;
import kd.swc.hcdm.business.cloudcolla.adjsalfile.handler.ICollaAdjSalFileHandler;
import kd.swc.hcdm.business.salaryadjfile.AdjFileInfoServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.vo.AbstractCloudCollaExecutePlugin;
import kd.swc.hsbp.common.vo.CollaRuleExecuteContext;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 调薪档案云协作执行插件
 *
 */
public class AdjSalFileCloudCollaExecutePlugin implements AbstractCloudCollaExecutePlugin {

    private static final Log log = LogFactory.getLog(AdjSalFileCloudCollaExecutePlugin.class);

    /**
     * 存放被操作的数据
     */
    private Map<String, List<DynamicObject>> dataList;

    /**
     * Stays 0 until afterAssembleData reaches the handler step, and is passed to both the save and
     * the disable calls.
     */
    private Long taskCenterId = 0L;

    /**
     * Set by afterAssembleData; writeBackResult puts its rows into this context's result, so
     * execute relies on afterAssembleData having run first.
     */
    private CollaRuleExecuteContext executeInfo;

    /**
     * Id of the hsbs_triggercolla record that execute loads and passes to save calls; 0 when
     * commonParams has no currentTriggerId.
     */
    private Long currentTriggerId = 0L;

    @Override
    public List<String> afterAssembleData(Map<String, List<DynamicObject>> fieldMapResult,
                                          Map<String, Object> fieldRuleResult,
                                          Map<String, List<DynamicObject>> assembleSaveData, Map<String, Object> commonParams, Map<String, Object> ruleEngineData, String currentTriggerObjectName) {
        log.info("[colla]AdjSalFileCloudCollaExecutePlugin afterAssembleData start...");
        log.info("[colla]AdjSalFileCloudCollaExecutePlugin afterAssembleData ruleEngineData{}", ruleEngineData);
        // These two values are stored before the empty checks, so they are set even when the
        // method returns early and dataList stays unset.
        executeInfo = (CollaRuleExecuteContext) commonParams.get("executeInfo");
        currentTriggerId = MapUtils.getLong(commonParams, "currentTriggerId", 0L);
        if (CollectionUtils.isEmpty(fieldRuleResult)) {
            log.info("[colla]AdjSalFileCloudCollaExecutePlugin afterAssembleData fieldRuleResult is empty.");
            return null;
        }
        // A missing key yields an empty list, so the next check covers both an absent and an empty
        // entry.
        List<DynamicObject> datas = (List<DynamicObject>) fieldRuleResult.getOrDefault(currentTriggerObjectName, new ArrayList<>(0));
        if (CollectionUtils.isEmpty(datas)) {
            log.info("[colla]AdjSalFileCloudCollaExecutePlugin afterAssembleData datas is empty.");
            return null;
        }
        // Only the first record is used; any further records under the trigger object name are
        // ignored.
        DynamicObject file = datas.get(0);
        String flowType = (String) commonParams.get("flowType");
        ICollaAdjSalFileHandler handler = CollaAdjSalFileHandlerFactory.create(flowType);
        // The returned map is keyed by action type (DISABLE, CHANGE, NEW, DO_NOTHING), which is
        // the key execute and writeBackResult switch on.
        dataList = handler.assembleData(file, fieldMapResult, fieldRuleResult, assembleSaveData, commonParams, ruleEngineData);
        taskCenterId = AdjSalFileCollaHelper.getTaskCenterId(commonParams);
        log.info("[colla]AdjSalFileCloudCollaExecutePlugin afterAssembleData end...");
        return null;
    }


    @Override
    public List<String> execute(List<DynamicObject> executeData, Map<String, Object> ruleEngineData) {
        // An unset or empty dataList, for example after an early return in afterAssembleData,
        // means no service call is made and nothing is written back.
        if (CollectionUtils.isEmpty(dataList)) {
            log.info("[colla]AdjSalFileCloudCollaExecutePlugin execute saveType is empty.");
            return null;
        }
        SWCDataServiceHelper triggerHelper = new SWCDataServiceHelper("hsbs_triggercolla");
        DynamicObject trigger = triggerHelper.queryOne(currentTriggerId);
        List<String> msg = null;
        // msg is replaced for each group, and the loop returns on the first non-empty list. Later
        // groups are then not run and writeBackResult is skipped.
        for (Map.Entry<String, List<DynamicObject>> entry : dataList.entrySet()) {
            String type = entry.getKey();
            List<DynamicObject> files = entry.getValue();
            if (CollectionUtils.isEmpty(files)) {
                continue;
            }
            switch (type) {
                case "DISABLE":
                    // 失效档案
                    log.info("[colla]AdjSalFileCloudCollaExecutePlugin execute loseEffectFile...");
                    msg = loseEffectFile(files, taskCenterId);
                    break;
                // CHANGE falls through to NEW, so both go through the same save call.
                case "CHANGE":
                case "NEW":
                    log.info("[colla]AdjSalFileCloudCollaExecutePlugin execute saveFile...");
                    msg = saveFile(files, ruleEngineData, taskCenterId, trigger);
                    break;
                // DO_NOTHING groups make no service call but still appear in the written-back
                // result.
                case "DO_NOTHING":
                default:
                    break;
            }
            if (!CollectionUtils.isEmpty(msg)) {
                return msg;
            }
        }
        // Runs after all saves, so ids that parseResult filled into newly created records are the
        // ones collected here.
        writeBackResult(dataList);
        return msg;
    }

    /**
     * 回写执行结果
     *
     * @param dataList 被操作的数据
     */
    private void writeBackResult(Map<String, List<DynamicObject>> dataList) {
        List<Map<String, Object>> tempList = new ArrayList<>(10);
        dataList.forEach((type, list) -> {
            // Collecting into a set merges equal ids; two records with id 5 give a single result
            // row.
            Set<Long> set = list.stream().map(item -> item.getLong("id"))
                    .collect(Collectors.toSet());

            // Keys outside the four known actions add no rows.
            switch (type) {
                case "DISABLE":
                    tempList.addAll(processTempMap(set, "DISABLE"));
                    break;
                case "NEW":
                    tempList.addAll(processTempMap(set, "NEW"));
                    break;
                case "DO_NOTHING":
                    tempList.addAll(processTempMap(set, "DO_NOTHING"));
                    break;
                case "CHANGE":
                    tempList.addAll(processTempMap(set, "CHANGE"));
                    break;
                default:
                    break;
            }
        });
        // Map put replaces any earlier hcdm_adjfileinfo entry in the context result with this
        // list.
        executeInfo.getResult().put("hcdm_adjfileinfo", tempList);
    }

    private List<Map<String, Object>> processTempMap(Set<Long> datas, String type) {
        if (CollectionUtils.isEmpty(datas)) {
            return Collections.emptyList();
        }
        // Each id becomes one immutable row; ids {5, 7} with type NEW give two rows, each holding
        // entityNumber hcdm_adjfileinfo, type NEW and its dataId.
        return datas.stream().map(item -> {
            Map<String, Object> temp = ImmutableMap.of(
                    "entityNumber", "hcdm_adjfileinfo",
                    "type", type,
                    "dataId", item);
            return temp;
        }).collect(Collectors.toList());
    }

    private List<String> saveFile(List<DynamicObject> files, Map<String, Object> ruleEngineData, Long taskCenterId, DynamicObject trigger) {
        Map<String, DynamicObject> uniqueCodeObjectMap = new HashMap<>(16);
        // The helper also fills uniqueCodeObjectMap by unique code, which parseResult uses to find
        // the records that need the returned file id.
        List<Map<String, Object>> para = AdjSalFileCollaHelper.transToSaveParaMap(files, ruleEngineData, taskCenterId, trigger, uniqueCodeObjectMap);
        Map<String, Object> result = null;
        try {
            log.info("[colla]AdjSalFileCloudCollaExecutePlugin saveFile para{}", para);
            AdjFileInfoServiceHelper helper = new AdjFileInfoServiceHelper();
            result = helper.saveAdjFile(para);
        } catch (Exception e) {
            log.error("[colla]AdjSalFileCloudCollaExecutePlugin saveFile error : ", e);
            result = Maps.newLinkedHashMapWithExpectedSize(2);
            result.put("success", Boolean.FALSE);
            result.put("message", e.toString());
        }
        log.info("[colla]AdjSalFileCloudCollaExecutePlugin saveFile result{}", result);
        return parseResult(para, result, true, uniqueCodeObjectMap);
    }


    private List<String> loseEffectFile(List<DynamicObject> files, Long taskCenterId) {
        Map<String, DynamicObject> uniqueCodeObjectMap = new HashMap<>(16);
        List<Map<String, Object>> fileList = AdjSalFileCollaHelper.transToLoseEffectParaMap(files, uniqueCodeObjectMap);
        Map<String, Object> result = null;
        try {
            log.info("[colla]AdjSalFileCloudCollaExecutePlugin loseEffectFile files{}", files);
            AdjFileInfoServiceHelper helper = new AdjFileInfoServiceHelper();
            // The first argument joins the fixed prefix with the task center id, for example 8&12
            // for id 12.
            result = helper.unableAdjFile("8&" + taskCenterId, true, fileList);
        } catch (Exception e) {
            log.error("[colla]AdjSalFileCloudCollaExecutePlugin loseEffectFile error : ", e);
            result = Maps.newLinkedHashMapWithExpectedSize(2);
            result.put("success", Boolean.FALSE);
            result.put("message", e.toString());
        }
        log.info("[colla]AdjSalFileCloudCollaExecutePlugin loseEffectFile result{}", result);
        // isSave is false here, so per-file entries missing from the response are only logged, not
        // reported.
        return parseResult(fileList, result, false, uniqueCodeObjectMap);
    }

    protected List<String> parseResult(List<Map<String, Object>> dataList, Map<String, Object> result,
                                       boolean isSave, Map<String, DynamicObject> uniqueCodeObjectMap) {
        // With no request rows there is nothing to check, so no errors are returned whatever the
        // result says.
        if (CollectionUtils.isEmpty(dataList)) {
            return Collections.emptyList();
        }
        String nullMsg = isSave ? ResManager
                .loadKDString("更新档案接口返回信息为空。", "AdjSalFileCloudCollaExecutePlugin_0", "swc-hcdm-business", new Object[0])
                : ResManager.loadKDString("失效档案接口返回信息为空。", "AdjSalFileCloudCollaExecutePlugin_1", "swc-hcdm-business", new Object[0]);

        // A null or empty response becomes one error using the save or disable wording.
        if (CollectionUtils.isEmpty(result)) {
            return Lists.newArrayList(nullMsg);
        }
        boolean success = MapUtils.getBoolean(result, "success");
        List<Map<String, Object>> fileMsgMap = (List<Map<String, Object>>) MapUtils.getObject(result, "data", Collections.emptyList());
        // Collectors.toMap throws IllegalStateException if two response entries share the same
        // uniquecode.
        Map<String, Map<String, Object>> fileResultMap = fileMsgMap.stream().collect(
                Collectors.toMap(obj -> MapUtils.getString(obj, "uniquecode"), Function.identity()));
        // On overall success no errors are returned. Records that still have id 0 take
        // salaryfileid from their matching response entry; for example, a new record with
        // uniquecode A and response salaryfileid 900 gets id 900.
        if (success) {
            for (Map<String, Object> data : dataList) {
                String uniqueCode = MapUtils.getString(data, "uniquecode");
                DynamicObject dynamicObject = uniqueCodeObjectMap.get(uniqueCode);
                Map<String, Object> fileMsg = fileResultMap.get(uniqueCode);
                // 新增的档案回填接口返回的档案id
                if (dynamicObject != null && dynamicObject.getLong("id") == 0L) {
                    dynamicObject.set("id", MapUtils.getLong(fileMsg, "salaryfileid"));
                }
            }
            return Collections.emptyList();
        }
        // 总体失败
        String errorMsg = MapUtils.getString(result, "message");
        if (!StringUtils.isEmpty(errorMsg)) {
            return Lists.newArrayList(errorMsg);
        }
        List<String> errorMsgList = Lists.newArrayListWithCapacity(dataList.size());
        for (Map<String, Object> data : dataList) {
            String uniqueCode = MapUtils.getString(data, "uniquecode");
            Map<String, Object> fileMsg = fileResultMap.get(uniqueCode);
            // A request row with no response entry counts as an error only for saves.
            if (CollectionUtils.isEmpty(fileMsg)) {
                if (!isSave) {
                    log.info("[colla]AdjSalFileCloudCollaExecutePlugin loseEffectFile parseResult uniqueCode {} fileMsg is null...", uniqueCode);
                } else {
                    errorMsgList.add(nullMsg);
                }
            } else {
                Boolean fileIsSuccess = MapUtils.getBoolean(fileMsg, "success");
                // A missing success flag is treated as failure, and an empty errormsg falls back
                // to the null-response wording.
                if (fileIsSuccess == null || !fileIsSuccess) {
                    String fileErrorMsg = MapUtils.getString(fileMsg, "errormsg");
                    fileErrorMsg = StringUtils.isEmpty(fileErrorMsg) ? nullMsg : fileErrorMsg;
                    errorMsgList.add(fileErrorMsg);
                }
            }
        }
        // Can be empty if every per-file entry succeeded despite the overall failure flag, in
        // which case execute moves on to the next group.
        return errorMsgList;
    }

}
