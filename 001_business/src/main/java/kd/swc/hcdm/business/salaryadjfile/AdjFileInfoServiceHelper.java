/*
 * Serves calls from other applications that create or overwrite, disable or abandon
 * salary-adjustment files, and that look up the latest record dates under files. Each write path
 * loops over the input rows and turns each one into a file object. It runs one platform operation
 * per row through runOperation and appends a result row via addRow, so a failed row turns the
 * overall success flag false but does not stop later rows. After the rows, the event named by uuid
 * is ended when endOperate asks for it. DecAdjInfoServiceHelper shares the static result helpers
 * and also uses buildKey and the grouped lookup to find existing files.
 */
package kd.swc.hcdm.business.salaryadjfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * 定调薪档案服务（供其他应用调用）：新增或覆盖、失效、废弃档案，查询档案下定调薪记录的最新日期。
 * <p>
 * 入参每行一个档案，以 uniquecode 标识；返回 success（全部成功）、message（整体失败原因）与
 * data（每行的 uniquecode、success、errormsg、salaryfileid）。
 */
public class AdjFileInfoServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(AdjFileInfoServiceHelper.class);

    private static final String ADJFILE_ENTITY = "hcdm_adjfileinfo";

    /**
     * Operation codes passed to the platform operation service for the file entity.
     */
    private static final String OP_SAVE = "save";
    private static final String OP_UNABLE = "unable";
    private static final String OP_ABANDON = "abandon";

    /**
     * 入参中不是档案字段的键
     */
    private static final Set<String> CONTROL_KEYS = Arrays.stream(new String[] {"uuid", "endOperate", "uniquecode",
        "operationcode", "adjfileinfo", "id", "boid"}).collect(Collectors.toSet());

    /**
     * 档案的匹配键：组织人员_薪酬管理组织_薪酬管理属地_薪酬体系
     */
    public static String buildKey(long depEmpId, long orgId, long countryId, long stdScmId) {
        // Joins the four IDs with underscores, for example 1, 2, 3, 4 gives "1_2_3_4"; lookups
        // into the grouped map must build keys in the same order.
        return depEmpId + "_" + orgId + "_" + countryId + "_" + stdScmId;
    }

    /**
     * 有效的定调薪档案（当前版本，未废弃），按匹配键分组
     */
    public static Map<String, List<DynamicObject>> getAdjFileInfoGroupByKeyword(Set<Long> depEmpIds, Set<Long> orgIds,
        Set<Long> countryIds, Set<Long> stdScmIds) {
        // Without people there is nothing to scope the query, so an empty map is returned; the
        // other ID sets are optional, and an empty one adds no condition.
        if (CollectionUtils.isEmpty(depEmpIds)) {
            return Maps.newHashMap();
        }
        QFilter filter = new QFilter("depemp.id", "in", depEmpIds);
        // The history helper adds its current-version condition onto the person filter before the
        // filters are combined; rows with status E are excluded.
        BaseDataHisHelper.addHisCurrFilter(filter);
        List<QFilter> filters = Lists.newArrayList(filter, new QFilter("status", "!=", "E"));
        if (!CollectionUtils.isEmpty(orgIds)) {
            filters.add(new QFilter("org.id", "in", orgIds));
        }
        if (!CollectionUtils.isEmpty(countryIds)) {
            filters.add(new QFilter("country.id", "in", countryIds));
        }
        if (!CollectionUtils.isEmpty(stdScmIds)) {
            filters.add(new QFilter("stdscm.id", "in", stdScmIds));
        }
        DynamicObject[] files = new SWCDataServiceHelper(ADJFILE_ENTITY).query(
            "id,boid,number,status,depemp.id,org.id,country.id,stdscm.id,bsed,bsled", filters.toArray(new QFilter[0]));
        // Several files can share one key, hence a list per key, kept in the order the query
        // returns them.
        return Arrays.stream(files).collect(Collectors.groupingBy(file -> buildKey(file.getLong("depemp.id"), file.getLong("org.id"),
            file.getLong("country.id"), file.getLong("stdscm.id"))));
    }

    /**
     * 新增或覆盖档案，每行按自己的 uuid、endOperate 处理
     */
    public Map<String, Object> saveAdjFile(List<Map<String, Object>> paramsList) {
        if (CollectionUtils.isEmpty(paramsList)) {
            return emptyResult();
        }
        // Groups rows by uuid in first-seen order; rows without a uuid form one group under the
        // empty string, and that group never ends an event.
        Map<String, List<Map<String, Object>>> paramsOfUuid = paramsList.stream()
            .collect(Collectors.groupingBy(param -> MapUtils.getString(param, "uuid", ""), LinkedHashMap::new, Collectors.toList()));
        Map<String, Object> result = emptyResult();
        for (Map.Entry<String, List<Map<String, Object>>> entry : paramsOfUuid.entrySet()) {
            // The first row of each group decides endOperate for the whole group, with true as the
            // default.
            boolean endOperate = MapUtils.getBooleanValue(entry.getValue().get(0), "endOperate", true);
            mergeResult(result, saveAdjFile(entry.getKey(), endOperate, entry.getValue()));
        }
        return result;
    }

    /**
     * 新增或覆盖档案：有 adjfileinfo 的行覆盖该档案，其余新增；经档案的保存操作以已审核状态保存
     */
    public Map<String, Object> saveAdjFile(String uuid, boolean endOperate, List<Map<String, Object>> paramsList) {
        Map<String, Object> result = emptyResult();
        if (CollectionUtils.isEmpty(paramsList)) {
            return result;
        }
        SWCDataServiceHelper fileHelper = new SWCDataServiceHelper(ADJFILE_ENTITY);
        Set<Long> fileIds = paramsList.stream().map(param -> MapUtils.getLong(param, "adjfileinfo", 0L)).filter(id -> id != 0L)
            .collect(Collectors.toSet());
        // Overwrite targets are loaded in one batch, and duplicate IDs keep the first object.
        Map<Long, DynamicObject> fileMap = fileIds.isEmpty() ? Maps.newHashMap()
            : Arrays.stream(fileHelper.loadDynamicObjectArray(fileIds.toArray()))
            .collect(Collectors.toMap(file -> file.getLong("id"), Function.identity(), (f1, f2) -> f1));
        for (Map<String, Object> param : paramsList) {
            String uniqueCode = MapUtils.getString(param, "uniquecode");
            long fileId = MapUtils.getLong(param, "adjfileinfo", 0L);
            DynamicObject file;
            if (fileId != 0L) {
                file = fileMap.get(fileId);
                // A missing target fails only this row.
                if (file == null) {
                    addRow(result, uniqueCode, false, "adjfileinfo " + fileId + " not found", null);
                    continue;
                }
            } else {
                // A new file gets one generated ID as both id and boid, so its returned
                // salaryfileid is also its business ID, and it starts as the current, enabled
                // version.
                file = fileHelper.generateEmptyDynamicObject();
                long newId = DB.genLongId(ADJFILE_ENTITY);
                file.set("id", newId);
                file.set("boid", newId);
                file.set("iscurrentversion", Boolean.TRUE);
                file.set("enable", "1");
                file.set("datastatus", "1");
            }
            // Input fields are copied before status is set, so status is always C whatever the
            // caller sent; bsled falls back to the maximum end date only when neither the file nor
            // the input gave one.
            copyFields(param, file);
            file.set("status", "C");
            if (file.getDate("bsled") == null) {
                file.set("bsled", SWCDateTimeUtils.getMaxBsled());
            }
            // The variables tell the save operation that the call comes from the API service and
            // that the target status is C.
            OperateOption option = OperateOption.create();
            option.setVariableValue("isfromapiservice", "true");
            option.setVariableValue("status", "C");
            runOperation(result, OP_SAVE, file, uniqueCode, option);
        }
        // Runs after all rows, whatever their results.
        endEventIfNeeded(uuid, endOperate);
        return result;
    }

    /**
     * 失效档案：每行的 adjfileinfo 在 bsled 失效，经档案的失效操作处理，事件为 uuid
     */
    public Map<String, Object> unableAdjFile(String uuid, boolean endOperate, List<Map<String, Object>> paramsList) {
        return changeFiles(uuid, endOperate, paramsList, OP_UNABLE, "unableEventId");
    }

    /**
     * 废弃档案：每行的 adjfileinfo 经档案的废弃操作处理，事件为 uuid
     */
    public Map<String, Object> abandonAdjFile(String uuid, boolean endOperate, List<Map<String, Object>> paramsList) {
        return changeFiles(uuid, endOperate, paramsList, OP_ABANDON, "abandonEventId");
    }

    /**
     * Shared body of disable and abandon: each row's file is loaded by its own query, the event ID
     * goes into the operation variable named for that operation, and a missing or zero adjfileinfo
     * fails only that row.
     */
    private Map<String, Object> changeFiles(String uuid, boolean endOperate, List<Map<String, Object>> paramsList,
        String operation, String eventVariable) {
        Map<String, Object> result = emptyResult();
        if (CollectionUtils.isEmpty(paramsList)) {
            return result;
        }
        SWCDataServiceHelper fileHelper = new SWCDataServiceHelper(ADJFILE_ENTITY);
        for (Map<String, Object> param : paramsList) {
            String uniqueCode = MapUtils.getString(param, "uniquecode");
            long fileId = MapUtils.getLong(param, "adjfileinfo", 0L);
            DynamicObject file = fileId == 0L ? null : fileHelper.queryOne(fileId);
            if (file == null) {
                addRow(result, uniqueCode, false, "adjfileinfo " + fileId + " not found", null);
                continue;
            }
            OperateOption option = OperateOption.create();
            // With no uuid, the operation runs without an event variable.
            if (uuid != null) {
                option.setVariableValue(eventVariable, uuid);
            }
            Object bsled = param.get("bsled");
            // Only disable takes an end date: a Date is formatted with the yyyy-MM-dd pattern, and
            // any other value is passed as its string form.
            if (OP_UNABLE.equals(operation) && bsled != null) {
                option.setVariableValue("var_bsled",
                    bsled instanceof Date ? SWCDateTimeUtils.format((Date) bsled, "yyyy-MM-dd") : String.valueOf(bsled));
            }
            runOperation(result, operation, file, uniqueCode, option);
        }
        endEventIfNeeded(uuid, endOperate);
        return result;
    }

    /**
     * Runs one operation on a single file and records the outcome, so one file's failure or
     * exception never blocks the others; the file ID is reported either way.
     */
    private void runOperation(Map<String, Object> result, String operation, DynamicObject file, String uniqueCode,
        OperateOption option) {
        try {
            OperationResult opResult = OperationServiceHelper.executeOperate(operation, ADJFILE_ENTITY, new DynamicObject[] {file}, option);
            // A null result counts as a failure, with an empty message.
            if (opResult != null && opResult.isSuccess()) {
                addRow(result, uniqueCode, true, null, file.getLong("id"));
            } else {
                addRow(result, uniqueCode, false, errorOf(opResult), file.getLong("id"));
            }
        } catch (Exception e) {
            LOGGER.error("AdjFileInfoServiceHelper " + operation + " error", e);
            addRow(result, uniqueCode, false, e.getMessage(), file.getLong("id"));
        }
    }

    /**
     * Prefers the error and validation messages joined by semicolons, and falls back to the
     * result's own message.
     */
    private static String errorOf(OperationResult opResult) {
        if (opResult == null) {
            return "";
        }
        List<IOperateInfo> infos = opResult.getAllErrorOrValidateInfo();
        if (CollectionUtils.isNotEmpty(infos)) {
            return infos.stream().map(IOperateInfo::getMessage).collect(Collectors.joining(";"));
        }
        return opResult.getMessage();
    }

    private static void endEventIfNeeded(String uuid, boolean endOperate) {
        // A null or empty uuid, or endOperate false, leaves the event open.
        if (endOperate && uuid != null && !uuid.isEmpty()) {
            AdjFileApplicationService service = DomainFactory.getInstance(AdjFileApplicationService.class);
            service.endEvent(Lists.newArrayList(uuid));
        }
    }

    /**
     * 入参中的字段值复制到档案（同名字段），基础资料字段按ID赋值；不是档案字段的参数跳过
     */
    private static void copyFields(Map<String, Object> param, DynamicObject file) {
        // Unlike the copy in the record helper, this one does not skip map or list values; a key
        // the file entity rejects throws, is logged at info level and is skipped.
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            String key = entry.getKey();
            if (CONTROL_KEYS.contains(key) || entry.getValue() == null) {
                continue;
            }
            try {
                file.set(key, entry.getValue());
            } catch (RuntimeException e) {
                // 不是档案字段的参数不复制
                LOGGER.info("AdjFileInfoServiceHelper skip param {}", key);
            }
        }
    }

    /**
     * 档案下定调薪记录最新的生效日期：值为 [最晚生效日期, 该记录的失效日期]，键为档案业务ID
     */
    public Map<Long, List<Object>> getMaxDateByFileBOId(Set<Long> fileBOIds) {
        Map<Long, List<Object>> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(fileBOIds)) {
            return result;
        }
        // Keeps one record per file and replaces it through later whenever a record with a later
        // bsed appears.
        Map<Long, DynamicObject> latestOfFile = Maps.newHashMap();
        for (DynamicObject record : queryValidRecords(fileBOIds, null)) {
            latestOfFile.merge(record.getLong("salaryadjfile.id"), record, AdjFileInfoServiceHelper::later);
        }
        // Files with no valid record get no entry; each value is the two-element list [bsed,
        // bsled] of that one record.
        latestOfFile.forEach((fileId, record) -> result.put(fileId, Lists.newArrayList(record.getDate("bsed"), record.getDate("bsled"))));
        return result;
    }

    /**
     * 档案下各定调薪项目最新的生效日期：值为 [最晚生效日期, 该记录的失效日期]，键为档案业务ID与项目ID
     */
    public Map<Long, Map<Long, List<Object>>> getMaxDateByFileAndItemId(Map<Long, Set<Long>> fileItemIdMap) {
        Map<Long, Map<Long, List<Object>>> result = Maps.newHashMap();
        if (MapUtils.isEmpty(fileItemIdMap)) {
            return result;
        }
        // Null item sets are ignored, and the item IDs of all files are combined so that one query
        // serves every file.
        Set<Long> itemIds = fileItemIdMap.values().stream().filter(set -> set != null).flatMap(Collection::stream)
            .collect(Collectors.toSet());
        Map<Long, Map<Long, DynamicObject>> latest = Maps.newHashMap();
        for (DynamicObject record : queryValidRecords(fileItemIdMap.keySet(), itemIds)) {
            long fileId = record.getLong("salaryadjfile.id");
            long itemId = record.getLong("standarditem.id");
            Set<Long> fileItems = fileItemIdMap.get(fileId);
            // The combined query can return items that another file asked for: file A asks for
            // item 1, file B for item 2, and A's record for item 2 comes back; this check drops
            // it.
            if (fileItems != null && fileItems.contains(itemId)) {
                latest.computeIfAbsent(fileId, key -> Maps.newHashMap()).merge(itemId, record, AdjFileInfoServiceHelper::later);
            }
        }
        latest.forEach((fileId, itemMap) -> {
            Map<Long, List<Object>> itemResult = Maps.newHashMap();
            itemMap.forEach((itemId, record) -> itemResult.put(itemId, Lists.newArrayList(record.getDate("bsed"), record.getDate("bsled"))));
            result.put(fileId, itemResult);
        });
        return result;
    }

    /**
     * Returns the record with the later bsed: a null first date yields r2, a null second date
     * yields r1, and equal dates keep r1, the record seen first.
     */
    private static DynamicObject later(DynamicObject r1, DynamicObject r2) {
        Date d1 = r1.getDate("bsed");
        Date d2 = r2.getDate("bsed");
        return (d1 == null || (d2 != null && d2.after(d1))) ? r2 : r1;
    }

    /**
     * Valid means status C, enabled, and data status 0, 1 or 2, with the history helper's version
     * condition added onto the file filter; a null itemIds adds no item condition.
     */
    private static DynamicObject[] queryValidRecords(Collection<Long> fileBoIds, Collection<Long> itemIds) {
        QFilter fileFilter = new QFilter("salaryadjfile.id", "in", fileBoIds);
        BaseDataHisHelper.addHisVerFilter(fileFilter);
        List<QFilter> filters = Lists.newArrayList(fileFilter, new QFilter("status", "=", "C"), new QFilter("enable", "=", "1"),
            new QFilter("datastatus", "in", new String[] {"0", "1", "2"}));
        if (itemIds != null) {
            filters.add(new QFilter("standarditem.id", "in", itemIds));
        }
        return new SWCDataServiceHelper("hcdm_salaryadjrecord").query("id,salaryadjfile.id,standarditem.id,bsed,bsled",
            filters.toArray(new QFilter[0]));
    }

    /**
     * Starts as success with an empty message and no rows; addRow and mergeResult only ever set
     * success to false, so it stays true only while every row succeeds.
     */
    static Map<String, Object> emptyResult() {
        Map<String, Object> result = Maps.newLinkedHashMapWithExpectedSize(3);
        result.put("success", Boolean.TRUE);
        result.put("message", "");
        result.put("data", Lists.newArrayList());
        return result;
    }

    /**
     * Appends one row whose errormsg is never null; salaryfileid is null when no file was found or
     * created.
     */
    @SuppressWarnings("unchecked")
    static void addRow(Map<String, Object> result, String uniqueCode, boolean success, String errorMsg, Long fileId) {
        Map<String, Object> row = Maps.newLinkedHashMapWithExpectedSize(4);
        row.put("uniquecode", uniqueCode);
        row.put("success", success);
        row.put("errormsg", errorMsg == null ? "" : errorMsg);
        row.put("salaryfileid", fileId);
        ((List<Map<String, Object>>) result.get("data")).add(row);
        if (!success) {
            result.put("success", Boolean.FALSE);
        }
    }

    /**
     * Appends the other result's rows and carries over its failure; an other result without a
     * success flag counts as failed.
     */
    @SuppressWarnings("unchecked")
    static void mergeResult(Map<String, Object> result, Map<String, Object> other) {
        ((List<Map<String, Object>>) result.get("data")).addAll((List<Map<String, Object>>) other.get("data"));
        if (!MapUtils.getBooleanValue(other, "success", false)) {
            result.put("success", Boolean.FALSE);
        }
    }
}
