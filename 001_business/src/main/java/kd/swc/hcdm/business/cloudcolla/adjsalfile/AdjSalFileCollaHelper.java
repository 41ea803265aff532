/*
 * Finds and prepares salary adjustment files (hcdm_adjfileinfo) for collaboration rules, reading
 * the execution context from the commonParams map under the key "executeInfo". An inbound task
 * leads to its single outbound task that shares the same orgmsgrecvcenter. From that task,
 * current-version files are queried by the assignment's boid and narrowed to one, and the file's
 * status then decides its fate. Files in statuses A or B are rejected, files in status D are
 * parked in the result map under "DO_NOTHING", and any other file is returned. Files are also
 * turned into parameter maps for save or lose-effect operations, and each map is tagged with a
 * random uniquecode that is also recorded in uniqueCodeObjectMap, so callers can tie results back
 * to the source object.
 */
package kd.swc.hcdm.business.cloudcolla.adjsalfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.cloudcolla.adjsalfile.handler.CollaAdjSalFileFlowOutHandler;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.vo.CollaRuleExecuteContext;

import org.apache.commons.lang3.StringUtils;

public class AdjSalFileCollaHelper {
    private static final Log log = LogFactory.getLog(CollaAdjSalFileFlowOutHandler.class);

    /**
     * 根据任职经历ID查询有效的定调薪档案
     *
     * @param depEmpId 任职经历ID
     * @return 查询结果
     */
    public static DynamicObject[] queryAdjSalFile(Long depEmpId) {
        // A zero id is rejected because depemp is the only criterion this overload passes on;
        // without it the query would return every current file in the valid statuses.
        if(depEmpId == 0) {
            throw new KDBizException(ResManager.loadKDString("组织人id为空，请联系管理员。","AdjSalFileCollaHelper_0","swc-hcdm-business"));
        }
        // The other criteria are passed as null, so only the current-version, status and depemp
        // clauses are applied.
        return queryAdjSalFile(depEmpId, null, null, null, null, null);
    }

    /**
     * 通用的查询定调薪档案
     *
     * @param depEmpId   任职经历
     * @param employeeId 人员
     * @param orgId      工作组织
     * @param countryId  国家/地区
     * @param stdscmId   标准薪酬方案
     * @param type       类型
     * @return 查询结果
     */
    public static DynamicObject[] queryAdjSalFile(Long depEmpId, Long employeeId, Long orgId, Long countryId, Long stdscmId, String type) {
        // Each argument that is neither null nor 0 (for type, not empty) adds one AND clause, so
        // null and 0 both mean that no criterion is applied; for example depEmpId=5 and type "1"
        // give iscurrentversion=1 AND status in VALIDATE_STATUS AND depemp=5 AND type=1.
        QFilter filter = new QFilter("iscurrentversion", "=", "1");
        filter.and("status", "in", CommonHcdmBizHelper.VALIDATE_STATUS);
        if (depEmpId != null && depEmpId != 0L) {
            filter.and("depemp", "=", depEmpId);
        }
        if (employeeId != null && employeeId != 0L) {
            filter.and("employee", "=", employeeId);
        }
        if (orgId != null && orgId != 0L) {
            filter.and("org", "=", orgId);
        }
        if (countryId != null && countryId != 0L) {
            filter.and("country", "=", countryId);
        }
        if (stdscmId != null && stdscmId != 0L) {
            filter.and("stdscm", "=", stdscmId);
        }
        if (!StringUtils.isEmpty(type)) {
            filter.and("type", "=", type);
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_adjfileinfo");
        // Results are sorted by bsed descending, so callers that take element 0 get the file with
        // the latest start date.
        return serviceHelper.query(SWCHisBaseDataHelper.getSelectProperties("hcdm_adjfileinfo"),
                new QFilter[]{filter}, "bsed desc");
    }

    /**
     * The chgCategory on the message entity is reloaded by its id to read chgevent.id; any
     * failure, such as a missing executeInfo, a missing category or a failed cast, is logged and
     * rethrown as a KDBizException that carries the cause.
     */
    public static Long getChgEvent(Map<String, Object> commonParams) {
        try {
            CollaRuleExecuteContext executeInfo = (CollaRuleExecuteContext) commonParams.get("executeInfo");
            DynamicObject chgCategory = (DynamicObject) executeInfo.getMsgEntity().get("chgCategory");
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hpfs_chgcategory");
            chgCategory = serviceHelper.loadSingle(chgCategory.getLong("id"));
            return chgCategory.getLong("chgevent.id");
        } catch (Exception e) {
            log.info("[colla]AdjSalFileCollaHelper getChgEvent error:", e);
            throw new KDBizException(ResManager.loadKDString("获取变动大类异常，请联系管理员: {0}", "AdjSalFileCollaHelper_6", "swc-hcdm-business", e));
        }
    }

    /**
     * taskCenterClass is used as the entity name, so the same lookup works for any task center
     * entity type.
     */
    public static DynamicObject queryTaskCenterDyn(String taskCenterClass, Long taskCenterId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(taskCenterClass);
        return serviceHelper.loadDynamicObject(new QFilter("id", "=", taskCenterId));
    }

    /**
     * Returns null when the map has no executeInfo; a present context is used as is, without
     * checking its class or id.
     */
    public static DynamicObject getTaskCenterDyn(Map<String, Object> commonParams) {
        CollaRuleExecuteContext executeInfo = (CollaRuleExecuteContext)commonParams.get("executeInfo");
        if(executeInfo == null){
            return null;
        }
        String taskCenterClass = executeInfo.getTaskCenterClass();
        Long taskCenterId = executeInfo.getTaskCenterId();
        return queryTaskCenterDyn(taskCenterClass, taskCenterId);
    }

    public static Long getTaskCenterId(Map<String, Object> commonParams) {
        CollaRuleExecuteContext executeInfo = (CollaRuleExecuteContext)commonParams.get("executeInfo");
        if(executeInfo == null){
            return null;
        }
        return executeInfo.getTaskCenterId();
    }

    /**
     * The query runs against the same entity type as the input record and keeps only rows linked
     * to the same orgmsgrecvcenter.
     */
    public static DynamicObject[] queryOutTaskCenterDyn(DynamicObject inputTaskCenterDyn) {
        long orgMsgRecvCenterId = inputTaskCenterDyn.getLong("orgmsgrecvcenter.id");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(inputTaskCenterDyn.getDataEntityType().getName());
        QFilter filter = new QFilter("orgmsgrecvcenter", "=", orgMsgRecvCenterId);
        // 流出任务
        filter.and("flowtype", "=", "2");
        // Rows whose enable value is "0" are excluded, so only enabled outbound tasks count.
        filter.and("enable","!=", "0");
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * depemp and employee become id-only objects built from the task's boid values, while position
     * and adminorg are copied whole from dutyworkrole and orgteam.
     */
    public static void fillAdjSalFile(DynamicObject adjSalFile, DynamicObject taskCenterDyn) {
        adjSalFile.set("depemp", generateEmptyDynamicObject("hrpi_depemp", taskCenterDyn.getLong("depemp.boid")));
        adjSalFile.set("employee", generateEmptyDynamicObject("hrpi_employee", taskCenterDyn.getLong("employee.boid")));
        adjSalFile.set("position", taskCenterDyn.get("dutyworkrole"));
        adjSalFile.set("adminorg", taskCenterDyn.get("orgteam"));
        log.info("[colla]AdjSalFileCollaHelper fillAdjSalFile depemp is{}", taskCenterDyn.getLong("depemp.boid"));
    }

    /**
     * Returns null when id is null or 0, so the field it is assigned to ends up empty rather than
     * pointing at a record with id 0.
     */
    public static DynamicObject generateEmptyDynamicObject(String entityCode, Long id) {
        if (id != null && id != 0L) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityCode);
            DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
            dynamicObject.set("id", id);
            return dynamicObject;
        }
        return null;
    }

    /**
     * Returns null for a null or empty list, otherwise one map per file in input order, and
     * records each generated uniquecode against its file in uniqueCodeObjectMap.
     */
    public static List<Map<String, Object>> transToSaveParaMap(List<DynamicObject> files, Map<String,Object> ruleEngineData, Long taskCenterId, DynamicObject trigger, Map<String, DynamicObject> uniqueCodeObjectMap) {
        if(CollectionUtils.isEmpty(files)) {
            return null;
        }
        List<Map<String, Object>> fileList = Lists.newArrayListWithCapacity(files.size());
        for(DynamicObject file : files) {
            long depempId = file.getLong("depemp.id");
            Map<String, Object> fileFieldMap = dynamicObjectToMap(file, ruleEngineData, trigger);
            // Every map built in one call gets the same uuid, for example "8&1001" when
            // taskCenterId is 1001.
            fileFieldMap.put("uuid", "8&" + taskCenterId);
            fileFieldMap.put("endOperate", Boolean.TRUE);
            String uniqueCode = UUID.randomUUID().toString();
            uniqueCodeObjectMap.put(uniqueCode, file);
            fileFieldMap.put("uniquecode", uniqueCode);
            fileFieldMap.put("operationcode", "C");
            fileFieldMap.put("datasource", "8");
            // These reference ids are written after the trigger fields, so they overwrite any
            // trigger field with the same key.
            fileFieldMap.put("depemp", depempId);
            fileFieldMap.put("employee", file.getLong("employee.id"));
            fileFieldMap.put("position", file.getLong("position.id"));
            fileFieldMap.put("adminorg", file.getLong("adminorg.id"));
            //定调薪档案ID赋给有效期载体，标识需要覆盖的档案
            long fileId = file.getLong("id");
            // A file that has not been saved yet has id 0 and gets no adjfileinfo key, so only an
            // existing file is marked as the one to overwrite.
            if(fileId != 0){
                fileFieldMap.put("adjfileinfo", fileId);
            }
            fileList.add(fileFieldMap);
        }
        return fileList;
    }

    /**
     * An empty map is returned when dyn is null, ruleEngineData is empty, trigger is null or its
     * paramentryentity is empty; ruleEngineData only gates the copy and its values are never read.
     * Only fieldkey entries that exist on dyn's type are copied.
     */
    public static Map<String, Object> dynamicObjectToMap(DynamicObject dyn, Map<String, Object> ruleEngineData,  DynamicObject trigger) {
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        if(dyn != null && !CollectionUtils.isEmpty(ruleEngineData)) {
            DataEntityPropertyCollection properties = dyn.getDataEntityType().getProperties();
            //规则引擎将所有字段全部返回，map很大，实际只使用trigger中的字段
           if(trigger == null){
               return map;
           }
            DynamicObjectCollection entry = trigger.getDynamicObjectCollection("paramentryentity");
            if(CollectionUtils.isEmpty(entry)){
                return map;
            }
            for(DynamicObject dynamicObject : entry){
                String fieldCode  = dynamicObject.getString("fieldkey");
                IDataEntityProperty property = properties.get(fieldCode);
                if(property == null) {
                    continue;
                }
                Object value = dyn.get(fieldCode);
                // Single references are reduced to their id and collections to a list of element
                // ids, for example three elements with ids 1, 2 and 3 give [1, 2, 3]; any other
                // value is stored as is.
                if(value instanceof DynamicObject) {
                    map.put(fieldCode, ((DynamicObject)value).getLong("id"));
                } else if(value instanceof DynamicObjectCollection) {
                    List<Long> ids = ((DynamicObjectCollection)value).stream().map(obj -> obj.getLong("id")).collect(Collectors.toList());
                    map.put(fieldCode, ids);
                } else {
                    map.put(fieldCode, value);
                }
            }
        }
        return map;
    }

    /**
     * Each map holds the file id, its bsled end date and a fresh uniquecode; the code is added
     * after the map is in the list, which still works because the list holds the same map
     * instance.
     */
    public static List<Map<String, Object>> transToLoseEffectParaMap(List<DynamicObject> files, Map<String, DynamicObject> uniqueCodeObjectMap) {
        if(CollectionUtils.isEmpty(files)) {
            return null;
        }
        List<Map<String, Object>> fileList = Lists.newArrayListWithCapacity(files.size());
        for(DynamicObject file : files) {
            Map<String, Object> para = Maps.newHashMapWithExpectedSize(16);
            para.put("adjfileinfo", file.getLong("id"));
            para.put("bsled", file.getDate("bsled"));
            fileList.add(para);
            String uuid = UUID.randomUUID().toString();
            para.put("uniquecode", uuid);
            uniqueCodeObjectMap.put(uuid, file);
        }
        return fileList;
    }

    /**
     * With no outbound task the result is null, with more than one an exception is thrown, and
     * with exactly one the file lookup continues from that task.
     */
    public static DynamicObject getFileByInputTask(DynamicObject taskCenterDyn, Map<String, List<DynamicObject>> result) {
        //通过关联成功的流入任务,获取关联业务档案
        DynamicObject[] outTaskCenterDyns = queryOutTaskCenterDyn(taskCenterDyn);
        if (outTaskCenterDyns == null || outTaskCenterDyns.length == 0) {
            log.info("[colla]CollaAdjSalFileFlowInHandler getInputOutFile outTaskCenterDyn == null.");
            return null;
        } else if (outTaskCenterDyns.length > 1) {
            log.info("[colla]CollaAdjSalFileFlowInHandler getInputOutFile outTaskCenterDyn == null.");
            throw new KDBizException(ResManager.loadKDString("同业务事件日志存在多个流出任务，请联系管理员。","AdjSalFileCollaHelper_1","swc-hcdm-business"));
        }
        return AdjSalFileCollaHelper.getFileByOutTask(outTaskCenterDyns[0], result);
    }

    /**
     * @param taskCenterDyn 任务中心数据
     * @param result 存放数据的合集
     * @return 档案数据
     */
    public static DynamicObject getFileByOutTask(DynamicObject taskCenterDyn, Map<String, List<DynamicObject>> result) {
        // No warnings are raised here, and commonParams is null because it is only read when
        // isNeedWarn is true.
        return getFileByOutTask(taskCenterDyn, null, false, result);
    }

    /**
     * @param taskCenterDyn 任务中心数据
     * @param commonParams 公共参数
     * @param isNeedWarn 是否预警
     * @param result 结果集中数据
     * @return 档案数据
     */
    public static DynamicObject getFileByOutTask(DynamicObject taskCenterDyn, Map<String, Object> commonParams,  boolean isNeedWarn, Map<String, List<DynamicObject>> result) {
        log.info("[colla]AdjSalFileCollaHelper getFileByOutTask start...");
         Long depEmpId = taskCenterDyn.getLong("depemp.boid");
        String personName = taskCenterDyn.getString("person.name");
        String personNumber = taskCenterDyn.getString("person.number");
        String depEmpNum = taskCenterDyn.getString("depemp.number");
        log.info("[colla]AdjSalFileCollaHelper getFileByOutTask depEmpId{}", depEmpId);
        // The assignment boid is the only query criterion, and a boid of 0 makes queryAdjSalFile
        // throw.
        DynamicObject[] existAdjSalFiles = queryAdjSalFile(depEmpId);
        if (existAdjSalFiles == null || existAdjSalFiles.length == 0) {
            // A missing file is an error only when warnings are requested; otherwise the caller
            // gets null.
            if(isNeedWarn){
                throw new KDBizException(ResManager.loadKDString("{0}({1})的岗位({2})不存在定调薪档案，无法进行协作。", "AdjSalFileCollaHelper_2", "swc-hcdm-business", personName, personNumber, depEmpNum));
            }
            return null;
        }
        // With several files, filterLoseEffectFile either reduces them to a single element or
        // throws, so index 0 below always exists.
        if(existAdjSalFiles.length > 1){
            existAdjSalFiles = filterLoseEffectFile(existAdjSalFiles ,taskCenterDyn);
        }
        DynamicObject existAdjSalFile = existAdjSalFiles[0];
        String status = existAdjSalFile.getString("status");
        // Files in status A or B are treated as not yet audited and stop the collaboration.
        if (StringUtils.equals(status, "A") ||
                StringUtils.equals(status, "B")) {
            throw new KDBizException(ResManager.loadKDString("{0}({1})的定调薪档案({2})不是已审核，无法进行协作。", "AdjSalFileCollaHelper_4", "swc-hcdm-business", personName, personNumber, existAdjSalFile.getString("number")));
        }
        // A file in status D adds a warning when requested, is collected under "DO_NOTHING" in
        // result, and yields null so the caller skips it.
        if (StringUtils.equals(existAdjSalFile.getString("status"), "D")) {
            if(isNeedWarn) {
                CollaRuleExecuteContext executeInfo = (CollaRuleExecuteContext)commonParams.get("executeInfo");
                executeInfo.getWarnMsgs().add(ResManager.loadKDString("{0}({1})的岗位({2})所在的档案{3}已失效。", "AdjSalFileCollaHelper_5", "swc-hcdm-business", personName, personNumber, depEmpNum, existAdjSalFile.getString("number")));
            }
            List<DynamicObject> dynamicObjects = result.computeIfAbsent("DO_NOTHING", item -> new ArrayList<>(10));
            dynamicObjects.add(existAdjSalFile);
            log.info("[colla]AdjSalFileCollaHelper getFileByOutTask end return null...");
            return null;
        }
        log.info("[colla]AdjSalFileCollaHelper getFileByOutTask end return existAdjSalFile...");
        return existAdjSalFile;
    }

    /**
     * Null or empty input is returned unchanged. If all files are in status D, the first one is
     * returned, which is the latest by bsed. Exactly one file not in D is returned on its own, and
     * two or more throw. For example, statuses [D, C] give [C], [D, D] give the first D, and [C,
     * C] throw.
     */
    public static DynamicObject[] filterLoseEffectFile(DynamicObject[] existAdjSalFiles, DynamicObject taskCenterDyn) {
        if (existAdjSalFiles == null || existAdjSalFiles.length == 0) {
            return existAdjSalFiles;
        }
        List<DynamicObject> collect =  Arrays.stream(existAdjSalFiles)
                .filter(obj-> !StringUtils.equals(obj.getString("status"), "D"))
                .collect(Collectors.toList());
        if(collect == null || collect.size() == 0){
            return new DynamicObject[]{existAdjSalFiles[0]};
        }
        if(collect.size() == 1) {
            return collect.toArray(new DynamicObject[0]);
        }
        String typeName = getTypeName(taskCenterDyn);
        // The error message lists the numbers of every file passed in, including those in status
        // D.
        List<String> numberList =  Arrays.stream(existAdjSalFiles)
                .map(obj-> obj.getString("number"))
                .collect(Collectors.toList());
        String numberMsg = StringUtils.join(numberList, ",");
        throw new KDBizException(ResManager.loadKDString("查询到多份档案类型为{0}的定调薪档案（{1}），请手工调整定调薪档案。", "CollaAdjSalFileFlowInHandler_3", "swc-hcdm-business",typeName, numberMsg));
    }

    /**
     * Resolves the display name of the file type from the type combo field of hcdm_adjfileinfo, or
     * returns "" when no type can be derived.
     */
    private static String getTypeName(DynamicObject taskCenterDyn) {
        String type = getFileType(taskCenterDyn);
        if(StringUtils.isEmpty(type)){
            return "";
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("hcdm_adjfileinfo");
        ComboProp property = (ComboProp)mainEntityType.getProperties().get("type");
        return property.getItemByName(type);
    }

    /**
     * 获取档案类型 0主任职、1兼任职
     * @param taskCenterDyn 任务中心数据
     * @return 档案类型
     */
     public static String getFileType(DynamicObject taskCenterDyn) {
        if(taskCenterDyn == null) {
            return null;
        }
        Boolean isPrimary = taskCenterDyn.getBoolean("depemp.isprimary");
        log.info("[colla] AdjSalFileCollaHelper getFileType isPrimary{}", isPrimary);
        return isPrimary ? "0" : "1";
    }
}
