/*
 * Builds the save data for the side a salary-adjustment file flows out from. assembleData reads
 * the task-center record, finds the outgoing file through the task, and puts it under DISABLE,
 * with bsled set to the rule-engine flow-out date, or under DO_NOTHING, depending on the change
 * event id. The result map is handed to the lookup helper before this method adds any entry.
 */
package kd.swc.hcdm.business.cloudcolla.adjsalfile.handler;

import com.google.common.collect.Maps;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.cloudcolla.adjsalfile.AdjSalFileCollaHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * 流出定调薪档案处理。
 */
public class CollaAdjSalFileFlowOutHandler implements ICollaAdjSalFileHandler{

    private static final Log log = LogFactory.getLog(CollaAdjSalFileFlowOutHandler.class);

    private static class Load {
        private static final CollaAdjSalFileFlowOutHandler INSTANCE = new CollaAdjSalFileFlowOutHandler();
    }

    public static CollaAdjSalFileFlowOutHandler getInstance() {
        return Load.INSTANCE;
    }

    /**
     * 组装流出定调薪档案。
     * 1.根据协作任务查询流出定调薪档案，查询不到则直接返回。
     * 2.变动事件为1030或1070时，设置失效日期并停用原档案，否则不做处理。
     * @param adjSalFile 将要保存的定调薪档案
     * @param fieldMapResult 字段映射结果（流出定调薪档案）
     * @param fieldRuleResult 字段规则结果
     * @param assembleSaveData 默认组装好的要保存的数据
     * @param commonParams 公共参数
     * @param ruleEngineData 规则引擎执行结果
     * @return 按处理类型分组的档案
     */
    @Override
    public Map<String, List<DynamicObject>> assembleData(DynamicObject adjSalFile, Map<String, List<DynamicObject>> fieldMapResult, Map<String, Object> fieldRuleResult, Map<String, List<DynamicObject>> assembleSaveData, Map<String, Object> commonParams, Map<String, Object> ruleEngineData) {
        log.info("[colla]CollaAdjSalFileFlowOutHandler assembleData start...");
        DynamicObject taskCenterDyn = AdjSalFileCollaHelper.getTaskCenterDyn(commonParams);
        if (taskCenterDyn == null) {
            throw new KDBizException(ResManager.loadKDString("协作任务中心不存在，请联系管理员。", "CollaAdjSalFileFlowOutHandler_0", "swc-hcdm-business"));
        }
        Map<String, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(16);
        // 根据协作任务查询流出定调薪档案
        DynamicObject existAdjSalFile = AdjSalFileCollaHelper.getFileByOutTask(taskCenterDyn, commonParams,true,result);
        if (existAdjSalFile == null) {
            log.info("[colla]CollaAdjSalFileFlowOutHandler assembleData existAdjSalFile is null...");
            return result;
        }
        Long chgEventId = AdjSalFileCollaHelper.getChgEvent(commonParams);
        String flowOutBsledString = MapUtils.getString(ruleEngineData, "hcdm_adjfileinfo_flowoutbsled");
        Date flowOutBled = null;
        // The date is parsed for every event, so a malformed string fails the call even when the
        // event would lead to DO_NOTHING.
        if (!SWCStringUtils.isEmpty(flowOutBsledString)) {
            try {
                flowOutBled = SWCDateTimeUtils.parseDate(flowOutBsledString);
            } catch (ParseException ex) {
                log.info("[colla] parse date error, date = {}", flowOutBsledString);
                throw new KDBizException(ex, new ErrorCode("dealSameEmployeeFile", ex.getMessage()));
            }
        }
        // 变动事件为1030或1070时，需停用原定调薪档案。
        if (chgEventId == 1030L || chgEventId == 1070L) {
            // 流出时档案失效日期
            if (flowOutBled == null) {
                throw new KDBizException(ResManager.loadKDString("协作规则未维护【流出时档案失效日期】，无法进行协作。", "CollaAdjSalFileFlowOutHandler_1", "swc-hcdm-business"));
            }
            // Only events 1030 and 1070 reach here, and only once the date is known to be present,
            // so the file is never changed without a date.
            existAdjSalFile.set("bsled", flowOutBled);
            List<DynamicObject> dynamicObjects = result.computeIfAbsent("DISABLE", item -> new ArrayList<>(10));
            dynamicObjects.add(existAdjSalFile);
            log.info("[colla]CollaAdjSalFileFlowOutHandler assembleData chgEventId{}", chgEventId);
        } else {
            // Any other event still returns the file, under DO_NOTHING, with bsled left as it was.
            List<DynamicObject> dynamicObjects = result.computeIfAbsent("DO_NOTHING", item -> new ArrayList<>(10));
            dynamicObjects.add(existAdjSalFile);
        }
        log.info("[colla]CollaAdjSalFileFlowOutHandler assembleData end...");
        return result;
    }

}
