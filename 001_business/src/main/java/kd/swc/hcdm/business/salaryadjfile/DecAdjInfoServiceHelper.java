/*
 * Serves calls from other applications that save salary-adjustment records, either with a file
 * found or created per person or against a given file, and that page through saved records. Rows
 * are grouped by uuid, and each group runs inside one event. The event is begun here when no uuid
 * was given, and it is ended when endOperate asks for it or when it was begun here. For each row
 * the file's business ID is resolved, and the items become record and affected-person objects
 * grouped by the adjustment reason's attribution type. The application service saves these as time
 * versions, then sync data is generated for the event. Results use the row format shared with
 * AdjFileInfoServiceHelper.
 */
package kd.swc.hcdm.business.salaryadjfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.DecAdjSalaryEntity;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.SalaryAdjRecordRelPersonDynEntity;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncFacade;
import kd.swc.hcdm.common.entity.adjfile.DecAdjSalaryEvent;
import kd.swc.hcdm.common.enums.EventTypeEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * 定调薪数据服务（供其他应用调用）：保存定调薪数据（没有档案时先建档案）与定调薪记录，查询定调薪记录。
 * <p>
 * 定调薪数据每行一个人员：档案信息、adjfileinfo（可选）与 decadj_data（定调薪明细，每条带 relperson_data 影响人员）；
 * 定调薪记录每行一条明细，须带 adjfileinfo。返回格式同 AdjFileInfoServiceHelper。
 */
public class DecAdjInfoServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(DecAdjInfoServiceHelper.class);

    private static final String RECORD_ENTITY = "hcdm_salaryadjrecord";
    private static final String RELPERSON_ENTITY = "hcdm_decadjrelperson";

    /**
     * Each row is a person with decadj_data; a file is looked up, or created, when the row gives
     * no adjfileinfo.
     */
    public Map<String, Object> saveDecAdjData(List<Map<String, Object>> paramsList) {
        return saveGroupByUuid(paramsList, true);
    }

    public Map<String, Object> saveBatchDecAdjData(String uuid, boolean endOperate, List<Map<String, Object>> paramsList) {
        return save(uuid, endOperate, paramsList, true);
    }

    /**
     * Each row is one record and must name its file through adjfileinfo.
     */
    public Map<String, Object> saveDecAdjRecord(List<Map<String, Object>> paramsList) {
        return saveGroupByUuid(paramsList, false);
    }

    public Map<String, Object> saveBatchDecAdjRecord(String uuid, boolean endOperate, List<Map<String, Object>> paramsList) {
        return save(uuid, endOperate, paramsList, false);
    }

    /**
     * 分页查询定调薪记录
     */
    public DynamicObjectCollection getDecAdjInfos(List<String> selectProperties, QFilter[] qFilters, String orderBys,
        int start, int limit) {
        // With no properties only id is selected; all matching rows are loaded and the page is cut
        // in memory.
        String props = CollectionUtils.isEmpty(selectProperties) ? "id" : String.join(",", selectProperties);
        DynamicObjectCollection all = new SWCDataServiceHelper(RECORD_ENTITY).queryColl(props, qFilters, orderBys);
        DynamicObjectCollection page = new DynamicObjectCollection();
        // Example: 30 rows with start 10 and limit 5 give rows 10 to 14; a limit of 0 or less
        // returns everything from start, a negative start counts as 0, and a start past the end
        // gives an empty page.
        int from = Math.max(start, 0);
        int to = limit <= 0 ? all.size() : Math.min(all.size(), from + limit);
        for (int i = from; i < to; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private Map<String, Object> saveGroupByUuid(List<Map<String, Object>> paramsList, boolean withFile) {
        Map<String, Object> result = AdjFileInfoServiceHelper.emptyResult();
        if (CollectionUtils.isEmpty(paramsList)) {
            return result;
        }
        Map<String, List<Map<String, Object>>> paramsOfUuid = paramsList.stream().collect(Collectors.groupingBy(
            param -> MapUtils.getString(param, "uuid", ""), LinkedHashMap::new, Collectors.toList()));
        // An empty uuid becomes null, so save begins and ends its own event for that group;
        // endOperate comes from the group's first row, with true as the default.
        paramsOfUuid.forEach((uuid, params) -> AdjFileInfoServiceHelper.mergeResult(result,
            save(uuid.isEmpty() ? null : uuid, MapUtils.getBooleanValue(params.get(0), "endOperate", true), params, withFile)));
        return result;
    }

    private Map<String, Object> save(String uuid, boolean endOperate, List<Map<String, Object>> paramsList, boolean withFile) {
        Map<String, Object> result = AdjFileInfoServiceHelper.emptyResult();
        if (CollectionUtils.isEmpty(paramsList)) {
            return result;
        }
        AdjFileApplicationService applicationService = DomainFactory.getInstance(AdjFileApplicationService.class);
        // The event ID is either the caller's uuid or a newly begun decision-adjustment event.
        String event = uuid == null ? applicationService.beginEvent(EventTypeEnum.DECADJ.getCode()) : uuid;
        for (Map<String, Object> param : paramsList) {
            String uniqueCode = MapUtils.getString(param, "uniquecode");
            // Each row runs in its own try, so an exception fails only that row and is recorded
            // without a file ID.
            try {
                Long fileBoId = withFile ? ensureAdjFile(event, param) : fileBoIdOf(MapUtils.getLong(param, "adjfileinfo", 0L));
                if (fileBoId == null || fileBoId == 0L) {
                    AdjFileInfoServiceHelper.addRow(result, uniqueCode, false, "adjfileinfo not found", null);
                    continue;
                }
                // In record mode the row itself is the single item.
                List<Map<String, Object>> items = withFile ? itemsOf(param) : Lists.newArrayList(param);
                String error = saveRecords(applicationService, event, fileBoId, param, items);
                AdjFileInfoServiceHelper.addRow(result, uniqueCode, error == null, error, fileBoId);
            } catch (Exception e) {
                LOGGER.error("DecAdjInfoServiceHelper save error", e);
                AdjFileInfoServiceHelper.addRow(result, uniqueCode, false, e.getMessage(), null);
            }
        }
        // An event begun here is always ended, even when endOperate is false.
        if (endOperate || uuid == null) {
            applicationService.endEvent(Lists.newArrayList(event));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> itemsOf(Map<String, Object> param) {
        // Anything other than a list under decadj_data gives no items, and saveRecords then
        // reports success without saving.
        Object items = param.get("decadj_data");
        return items instanceof List ? (List<Map<String, Object>>) items : new ArrayList<>(0);
    }

    /**
     * 定调薪数据的档案：有 adjfileinfo 时用它，否则用同组织人员、组织、属地、薪酬体系的有效档案，没有时新建档案
     */
    private static Long ensureAdjFile(String event, Map<String, Object> param) {
        // A given adjfileinfo takes precedence even if it does not exist; fileBoIdOf then returns
        // null and the row fails.
        long fileId = MapUtils.getLong(param, "adjfileinfo", 0L);
        if (fileId != 0L) {
            return fileBoIdOf(fileId);
        }
        long depEmpId = MapUtils.getLong(param, "depemp", 0L);
        long orgId = MapUtils.getLong(param, "org", 0L);
        long countryId = MapUtils.getLong(param, "country", 0L);
        long stdScmId = MapUtils.getLong(param, "stdscm", 0L);
        // Each dimension is passed as one ID, so an absent value of 0 is still used as a filter
        // condition.
        Map<String, List<DynamicObject>> exists = AdjFileInfoServiceHelper.getAdjFileInfoGroupByKeyword(
            java.util.Collections.singleton(depEmpId), java.util.Collections.singleton(orgId),
            java.util.Collections.singleton(countryId), java.util.Collections.singleton(stdScmId));
        List<DynamicObject> files = exists.get(AdjFileInfoServiceHelper.buildKey(depEmpId, orgId, countryId, stdScmId));
        if (!CollectionUtils.isEmpty(files)) {
            // The first current file under the key is used, falling back to its id when boid is 0.
            return files.get(0).getLong("boid") == 0L ? files.get(0).getLong("id") : files.get(0).getLong("boid");
        }
        // Copies the row without the detail list and with a fresh uniquecode; endOperate false
        // keeps the shared event open for the records saved next.
        Map<String, Object> fileParam = Maps.newHashMap(param);
        fileParam.remove("decadj_data");
        fileParam.put("uniquecode", UUID.randomUUID().toString());
        Map<String, Object> fileResult = new AdjFileInfoServiceHelper().saveAdjFile(event, false, Lists.newArrayList(fileParam));
        if (!MapUtils.getBooleanValue(fileResult, "success", false)) {
            return null;
        }
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> rows = (List<Map<String, Object>>) fileResult.get("data");
        // The salaryfileid of a newly created file equals its boid, since saveAdjFile sets both to
        // the same generated ID.
        return rows.isEmpty() ? null : MapUtils.getLong(rows.get(0), "salaryfileid");
    }

    private static Long fileBoIdOf(long fileId) {
        if (fileId == 0L) {
            return null;
        }
        DynamicObject file = new SWCDataServiceHelper("hcdm_adjfileinfo").queryOne("id,boid", new QFilter[] {new QFilter("id", "=", fileId)});
        if (file == null) {
            return null;
        }
        // Falls back to id when boid is 0.
        return file.getLong("boid") == 0L ? file.getLong("id") : file.getLong("boid");
    }

    /**
     * 按明细生成定调薪记录与影响人员，按时间版本保存，并生成同步数据；返回失败原因，成功时为 null
     */
    private static String saveRecords(AdjFileApplicationService applicationService, String event, long fileBoId,
        Map<String, Object> param, List<Map<String, Object>> items) {
        if (items.isEmpty()) {
            return null;
        }
        SWCDataServiceHelper recordHelper = new SWCDataServiceHelper(RECORD_ENTITY);
        SWCDataServiceHelper personHelper = new SWCDataServiceHelper(RELPERSON_ENTITY);
        // Reason IDs, including 0 for items without one, are loaded in one query to find each
        // item's attribution type.
        Set<Long> rsnIds = items.stream().map(item -> MapUtils.getLong(item, "salaryadjrsn", 0L)).collect(Collectors.toSet());
        Map<Long, DynamicObject> rsnMap = Arrays.stream(new SWCDataServiceHelper("hsbs_salaryadjustrsn").query("id,attributiontype",
                new QFilter[] {new QFilter("id", "in", rsnIds)}))
            .collect(Collectors.toMap(rsn -> rsn.getLong("id"), Function.identity(), (r1, r2) -> r1));
        Map<AdjAttributionType, List<SalaryAdjRecordRelPersonDynEntity>> relOfType = Maps.newLinkedHashMap();
        List<DynamicObject> records = new ArrayList<>(items.size());
        List<DynamicObject> persons = new ArrayList<>(items.size());
        // bussinessid comes from the row, else from the first item, else 0.
        long bussinessId = MapUtils.getLong(param, "bussinessid", MapUtils.getLong(items.get(0), "bussinessid", 0L));
        for (Map<String, Object> item : items) {
            // Every item gets a new affected-person object with its own ID, linked back through
            // relpersonid.
            DynamicObject person = personHelper.generateEmptyDynamicObject();
            person.set("id", DB.genLongId(RELPERSON_ENTITY));
            Object relPersonData = item.get("relperson_data");
            if (relPersonData instanceof Map) {
                copyFields((Map<?, ?>) relPersonData, person);
            }
            DynamicObject record = recordHelper.generateEmptyDynamicObject();
            // Fields are copied first and the file, person link and initstatus are set afterwards,
            // so input cannot override them; bsled falls back to the maximum end date.
            copyFields(item, record);
            record.set("salaryadjfile", fileBoId);
            record.set("relpersonid", person.getLong("id"));
            record.set("initstatus", " ");
            if (record.getDate("bsled") == null) {
                record.set("bsled", SWCDateTimeUtils.getMaxBsled());
            }
            DynamicObject rsn = rsnMap.get(MapUtils.getLong(item, "salaryadjrsn", 0L));
            // Items without a known reason are looked up with a null code.
            AdjAttributionType type = AdjAttributionType.getByCode(rsn == null ? null : rsn.getString("attributiontype"));
            SalaryAdjRecordRelPersonDynEntity relEntity = new SalaryAdjRecordRelPersonDynEntity();
            relEntity.setRelpersonDyn(person);
            relEntity.setSalaryAdjRecord(record);
            // Items that share an attribution type go into the same bill entity, in order of first
            // appearance.
            relOfType.computeIfAbsent(type, key -> Lists.newArrayList()).add(relEntity);
            records.add(record);
            persons.add(person);
        }
        // One bill entity per attribution type, with the file business ID used for both the file
        // ID and the file-version ID.
        List<DecAdjSalaryEntity> entities = new ArrayList<>(relOfType.size());
        for (Map.Entry<AdjAttributionType, List<SalaryAdjRecordRelPersonDynEntity>> entry : relOfType.entrySet()) {
            DecAdjSalaryEntity entity = new DecAdjSalaryEntity();
            entity.setSalaryadjfileId(fileBoId);
            entity.setSalaryAdjFileVId(fileBoId);
            entity.setBillType(entry.getKey());
            entity.setBussinessId(bussinessId);
            entity.setSalaryAdjRecordRelPersonDynEntities(entry.getValue());
            entities.add(entity);
        }
        // Any failure returns the joined messages and skips sync data for every item of this row.
        Map<String, String> failMap = applicationService.saveTimeVersionForBill(entities, new DecAdjSalaryEvent(event));
        if (MapUtils.isNotEmpty(failMap)) {
            return String.join(";", failMap.values());
        }
        // Sync data is generated only if the event record can be found.
        DynamicObject eventDyn = applicationService.getAdjFileDomainService().queryByEvent(event);
        if (eventDyn != null) {
            SalaryAdjSyncFacade.generateSyncDataFromRec(eventDyn.getLong("id"), records, persons);
        }
        return null;
    }

    /**
     * 入参中的字段值复制到目标实体（同名字段），基础资料字段按ID赋值；不是该实体字段的参数跳过
     */
    private static void copyFields(Map<?, ?> values, DynamicObject target) {
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            // Nested maps and lists such as relperson_data and decadj_data are not copied, and id
            // is skipped so that generated IDs are kept.
            if (value == null || value instanceof Map || value instanceof List || "id".equals(key)) {
                continue;
            }
            try {
                target.set(key, value);
            } catch (RuntimeException e) {
                // 不是该实体字段的参数不复制
                LOGGER.info("DecAdjInfoServiceHelper skip param {}", key);
            }
        }
    }
}
