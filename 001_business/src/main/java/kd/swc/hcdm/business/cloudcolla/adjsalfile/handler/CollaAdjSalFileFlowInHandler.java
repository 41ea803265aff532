/*
 * Builds the save data for a salary-adjustment file that flows in through a collaboration task.
 * assembleData first fills the file from the task-center record, then looks up existing files by
 * the file's depemp id. If one is found, updateFileInfo copies its id, org, country and stdscm
 * onto the incoming file, which is returned under CHANGE. If none is found, dealSameEmployeeFile
 * searches by employee, org, country, stdscm and file type, and a rule-engine flag decides between
 * CHANGE on the found file or NEW plus an optional DISABLE of the source file. The handler keeps
 * no mutable state, so one shared instance serves every call.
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
import org.apache.commons.lang3.StringUtils;

/**
 * 流入定调薪档案处理。
 */
public class CollaAdjSalFileFlowInHandler implements ICollaAdjSalFileHandler{

    private static final Log log = LogFactory.getLog(CollaAdjSalFileFlowOutHandler.class);

    /**
     * Holder class: the instance is built on the first getInstance call, and JVM class
     * initialisation makes that creation thread-safe.
     */
    private static class Load {
        private static final CollaAdjSalFileFlowInHandler INSTANCE = new CollaAdjSalFileFlowInHandler();
    }

    public static final CollaAdjSalFileFlowInHandler getInstance() {
        return Load.INSTANCE;
    }


    /**
     * 组装流入定调薪档案。
     * 1.用协作任务中心数据填充档案。
     * 2.按任职查询已有档案，存在多条时先过滤，取第一条更新后组装为CHANGE类型数据。
     * 3.按任职查询不到档案时，按相同员工档案处理。
     * 4.已有档案状态为A或B时无法进行协作。
     * @param adjSalFile 将要保存的定调薪档案
     * @param fieldMapResult 字段映射结果（流出定调薪档案）
     * @param fieldRuleResult 字段规则结果
     * @param assembleSaveData 默认组装好的要保存的数据
     * @param commonParams 公共参数
     * @param ruleEngineData 规则引擎执行结果
     * @return 按处理类型分组的档案
     */
    @Override
    public Map<String, List<DynamicObject>> assembleData(DynamicObject adjSalFile, Map<String, List<DynamicObject>> fieldMapResult,
                                                         Map<String, Object> fieldRuleResult, Map<String, List<DynamicObject>> assembleSaveData, Map<String, Object> commonParams, Map<String, Object> ruleEngineData) {
        // Without the task-center record there is nothing to fill the file from, so the whole
        // collaboration stops here.
        DynamicObject taskCenterDyn = AdjSalFileCollaHelper.getTaskCenterDyn(commonParams);
        if (taskCenterDyn == null) {
            throw new KDBizException(ResManager.loadKDString("协作任务中心不存在，请联系管理员。", "CollaAdjSalFileFlowInHandler_0", "swc-hcdm-business"));
        }
        // Runs before any lookup, so the depemp and other ids read below are taken from the file
        // as filled.
        AdjSalFileCollaHelper.fillAdjSalFile(adjSalFile, taskCenterDyn);
        String personName = taskCenterDyn.getString("person.name");
        String personNumber = taskCenterDyn.getString("person.number");
        DynamicObject[] existAdjSalFiles = AdjSalFileCollaHelper.queryAdjSalFile(adjSalFile.getLong("depemp.id"));
        // A null and an empty array are treated alike and fall back to the employee-level lookup.
        if (existAdjSalFiles == null || existAdjSalFiles.length == 0) {
            // 按任职查询不到档案，则按相同员工档案处理
            return dealSameEmployeeFile(adjSalFile, ruleEngineData, taskCenterDyn);
        }
        // Filtering applies only when several files match; a single match is used as is, and after
        // filtering the first entry is taken.
        if (existAdjSalFiles.length > 1) {
            // 存在多条时过滤失效档案
            existAdjSalFiles = AdjSalFileCollaHelper.filterLoseEffectFile(existAdjSalFiles, taskCenterDyn);
        }
        // Throws if the matched file is in status A or B; otherwise the incoming file takes that
        // file's id.
        updateFileInfo(adjSalFile, existAdjSalFiles[0], personName, personNumber);

        // A match by depemp yields a map with the single key CHANGE holding just the incoming
        // file.
        Map<String, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(1);
        List<DynamicObject> dynamicObjects = result.computeIfAbsent("CHANGE", item -> new ArrayList<>(10));
        dynamicObjects.add(adjSalFile);
        return result;
    }

    /**
     * Fallback when no file matches the depemp: it validates the key fields, looks for a file of
     * the same employee, and chooses CHANGE, NEW, or NEW plus DISABLE.
     */
    private Map<String, List<DynamicObject>> dealSameEmployeeFile(DynamicObject adjSalFile, Map<String, Object> ruleEngineData, DynamicObject taskCenterDyn) {
        log.info("[colla]CollaAdjSalFileFlowInHandler dealSameEmployeeFile start...");
        Long employeeId = adjSalFile.getLong("employee.id");
        Long orgId = adjSalFile.getLong("org.id");
        Long countryId = adjSalFile.getLong("country.id");
        Long stdscmId = adjSalFile.getLong("stdscm.id");
        String type = AdjSalFileCollaHelper.getFileType(taskCenterDyn);
        // 校验字段存在空值则协作失败
        if (employeeId == 0 || orgId == 0 || countryId == 0 || stdscmId == 0 || StringUtils.isEmpty(type)) {
            throw new KDBizException(ResManager.loadKDString("“企业人({0})、薪酬管理组织({1})、薪酬管理属地({2})、薪酬体系({3})、档案类型({4})”存在为空的值，请联系管理员。",
                    "CollaAdjSalFileFlowInHandler_2",
                    "swc-hcdm-business", employeeId, orgId, countryId,
                    stdscmId, type));
        }
        // 查询相同员工的档案
        Map<String, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(16);
        // Passes null as the first argument and matches on employee, org, country, stdscm and
        // type.
        DynamicObject[] sameEmpFiles = AdjSalFileCollaHelper.queryAdjSalFile(null,employeeId,orgId,countryId,stdscmId,type);
        // No file exists for this employee, so the incoming file is returned as NEW and the
        // rule-engine data is never read.
        if (sameEmpFiles == null || sameEmpFiles.length == 0
        ) {
            List<DynamicObject> dynamicObjects = result.computeIfAbsent("NEW", item -> new ArrayList<>(10));
            dynamicObjects.add(adjSalFile);
            return result;
        }
        if (sameEmpFiles.length > 1) {
            // 存在多条时过滤失效档案
            sameEmpFiles = AdjSalFileCollaHelper.filterLoseEffectFile(sameEmpFiles, taskCenterDyn);
        }
        // 是否流入新档案及流出时档案失效日期
        String isInputNewFile = MapUtils.getString(ruleEngineData, "hcdm_adjfileinfo_isinputnewfile", "false");
        // The date is parsed whenever it is present, even on the update path that does not use it,
        // so a malformed string fails the whole call.
        String flowOutBsledString = MapUtils.getString(ruleEngineData, "hcdm_adjfileinfo_flowoutbsled");
        Date flowOutBled = null;
        if (!SWCStringUtils.isEmpty(flowOutBsledString)) {
            try {
                flowOutBled = SWCDateTimeUtils.parseDate(flowOutBsledString);
            } catch (ParseException ex) {
                log.info("[colla] parse date error, date = {}", flowOutBsledString);
                throw new KDBizException(ex, new ErrorCode("dealSameEmployeeFile", ex.getMessage()));
            }
        }
        // isInputNewFile defaults to "false", so a missing key or any value other than "true" in
        // any letter case takes the update path; for example "TRUE" gives a new file and "yes"
        // gives an update.
        if (!Boolean.parseBoolean(isInputNewFile)) {
            // 不流入新档案，则更新已有档案
            updateFileInfo(adjSalFile, sameEmpFiles[0], taskCenterDyn.getString("person.name"), taskCenterDyn.getString("person.number"));
            List<DynamicObject> dynamicObjects = result.computeIfAbsent("CHANGE", item -> new ArrayList<>(10));
            dynamicObjects.add(adjSalFile);
        } else { // 流入新档案，停用源任务原档案，新增当前档案
            // The source file comes from the task, not from sameEmpFiles; the result map is handed
            // to the helper as well.
            DynamicObject outFile = AdjSalFileCollaHelper.getFileByInputTask(taskCenterDyn, result);
            if (outFile != null) {
                // The flow-out date is required only when there is a source file to disable.
                if (flowOutBled == null) {
                    throw new KDBizException(ResManager.loadKDString("协作规则未维护【流出时档案失效日期】，无法进行协作。", "CollaAdjSalFileFlowInHandler_5", "swc-hcdm-business"));
                }
                // The source file's bsled is set to the flow-out date before it is listed under
                // DISABLE.
                outFile.set("bsled", flowOutBled);
                List<DynamicObject> dynamicObjects = result.computeIfAbsent("DISABLE", item -> new ArrayList<>(10));
                dynamicObjects.add(outFile);
            }
            // NEW is added whether or not a source file was found.
            List<DynamicObject> dynamicObjects = result.computeIfAbsent("NEW", item -> new ArrayList<>(10));
            dynamicObjects.add(adjSalFile);
        }
        log.info("[colla]CollaAdjSalFileFlowInHandler dealSameEmployeeFile end...");
        return result;

    }

    /**
     * Shared by both lookup paths; it changes adjSalFile in place and returns nothing.
     */
    private void updateFileInfo(DynamicObject adjSalFile, DynamicObject existAdjSalFile, String personName, String personNumber) {
        String status = existAdjSalFile.getString("status");
        // StringUtils.equals accepts a null status, which passes this check.
        if (StringUtils.equals(status, "A") || StringUtils.equals(status, "B")) {
            // 已有档案未审核（状态A或B）则无法协作
            throw new KDBizException(ResManager.loadKDString("{0}({1})的定调薪档案({2})不是已审核，无法进行协作。",
                    "CollaAdjSalFileFlowInHandler_4", "swc-hcdm-business", personName, personNumber, existAdjSalFile.getString("number")));
        }
        // Copying id, org, country and stdscm gives the incoming file the existing file's identity
        // and scope, while other fields keep the values set by the task fill.
        adjSalFile.set("id", existAdjSalFile.getLong("id"));
        adjSalFile.set("org", existAdjSalFile.get("org"));
        adjSalFile.set("country", existAdjSalFile.get("country"));
        adjSalFile.set("stdscm", existAdjSalFile.get("stdscm"));
    }

}
