/*
 * Builds and saves revised or newly added records of the hcdm_salaryadjrecord entity, and offers
 * read-only lookups over files, persons, bills and salary standards. Both save entry points turn
 * each revision entry into a new related-person row plus a record. They copy entry fields ending
 * in _r onto the record and fields ending in _p onto the person, then hand both lists to
 * saveRevision. saveRevision opens a business event, then saves the event, persons, record time
 * versions and sync data in one new transaction; it ends the event only when that transaction
 * succeeded. The in-progress lookups key their results by organisation-person ID joined with
 * salary item ID.
 */
package kd.swc.hcdm.business.decadjrecordrevision;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncFacade;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.common.enums.EventTypeEnum;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * 定调薪数据修正（修正、新增）
 */
public class DecAdjRecordRevisionHelper {

    private static final Log LOGGER = LogFactory.getLog(DecAdjRecordRevisionHelper.class);

    private static final String RECORD_ENTITY = "hcdm_salaryadjrecord";
    private static final String RELPERSON_ENTITY = "hcdm_decadjrelperson";
    /**
     * Revision entries carry record fields under this suffix and person fields under
     * PERSON_SUFFIX; copySuffixFields strips the suffix to find the target field name.
     */
    private static final String RECORD_SUFFIX = "_r";
    private static final String PERSON_SUFFIX = "_p";

    private DecAdjRecordRevisionHelper() {
    }

    /**
     * 档案（版本或业务）ID对应的档案业务ID；查不到时返回传入的ID
     */
    public static Long getAdjFileBoId(Object adjFileId) {
        if (adjFileId == null) {
            return null;
        }
        // Accepts a numeric ID or its string form; a string that does not parse as a long throws
        // NumberFormatException instead of returning null.
        long fileId = adjFileId instanceof Number ? ((Number) adjFileId).longValue() : Long.parseLong(String.valueOf(adjFileId).trim());
        DynamicObject file = new SWCDataServiceHelper("hcdm_adjfileinfo").queryOne("id,boid",
            new QFilter[] {new QFilter("id", "=", fileId)});
        // A missing file, or one whose boid is 0, falls back to the given ID, so non-null input
        // never gives null. Example: id 501 with boid 500 returns 500, and an unknown id 999
        // returns 999.
        if (file == null || file.getLong("boid") == 0L) {
            return fileId;
        }
        return file.getLong("boid");
    }

    /**
     * 档案当前版本，键为档案业务ID
     */
    public static Map<Long, DynamicObject> getAdjFilesByBoIds(Set<Long> boIds) {
        if (CollectionUtils.isEmpty(boIds)) {
            return Maps.newHashMap();
        }
        QFilter filter = new QFilter("boid", "in", boIds);
        BaseDataHisHelper.addHisCurrFilter(filter);
        DynamicObject[] files = new SWCDataServiceHelper("hcdm_adjfileinfo").query("id,boid,number,status,enable,bsed,bsled",
            new QFilter[] {filter});
        // If several returned rows share a boid, the first is kept instead of toMap throwing on
        // the duplicate key.
        return Arrays.stream(files).collect(Collectors.toMap(file -> file.getLong("boid"), Function.identity(), (f1, f2) -> f1));
    }

    /**
     * 明细行的薪酬项目在其薪酬标准中是否启用薪档
     */
    public static boolean checkItemUseRank(DynamicObject entry, Map<Long, Map<Long, Boolean>> itemUseRankMap) {
        long stdId = idOf(entry, "salarystd");
        long itemId = idOf(entry, "standarditem");
        // A missing standard or item (ID 0) or a null map counts as not using rank.
        if (stdId <= 0 || itemId <= 0 || itemUseRankMap == null) {
            return false;
        }
        Map<Long, Boolean> flagMap = itemUseRankMap.get(stdId);
        // A missing standard, a missing item and a null flag all give false; only Boolean.TRUE
        // counts.
        return flagMap != null && Boolean.TRUE.equals(flagMap.get(itemId));
    }

    /**
     * 各薪酬标准下各薪酬项目是否启用薪档
     */
    public static Map<Long, Map<Long, Boolean>> getItemUseRankFlag(List<DynamicObject> entries) {
        // Groups item IDs by standard ID; an item repeated on several entries is added once per
        // entry.
        Map<Long, List<Long>> stdItemMap = Maps.newHashMapWithExpectedSize(entries.size());
        for (DynamicObject entry : entries) {
            long stdId = idOf(entry, "salarystd");
            long itemId = idOf(entry, "standarditem");
            if (stdId <= 0 || itemId <= 0) {
                continue;
            }
            stdItemMap.computeIfAbsent(stdId, key -> Lists.newArrayList()).add(itemId);
        }
        // When no entry has both IDs, the service is not called and an empty map is returned.
        if (stdItemMap.isEmpty()) {
            return Maps.newHashMap();
        }
        SalaryStdApplicationService salaryStdApplicationService = DomainFactory.getInstance(SalaryStdApplicationService.class);
        return salaryStdApplicationService.getSalaryItemUseRankFlag(stdItemMap);
    }

    /**
     * 修正单明细的字段带 _r 后缀，其他明细不带
     */
    private static long idOf(DynamicObject entry, String field) {
        // Prefers field_r, then the plain field, else 0. An entry with salarystd_r pointing to
        // standard 8 gives 8 even if it also has salarystd. Callers treat 0 as missing.
        if (entry.containsProperty(field + RECORD_SUFFIX)) {
            return entry.getLong(field + RECORD_SUFFIX + ".id");
        }
        return entry.containsProperty(field) ? entry.getLong(field + ".id") : 0L;
    }

    /**
     * 定调薪记录的影响人员（行政组织信息），键为影响人员ID
     */
    public static Map<Long, DynamicObject> getDecAdjPersonInfoByRecord(List<DynamicObject> records) {
        // Records without a related person (relpersonid 0) are left out, and no query runs if none
        // remain.
        Set<Long> personIds = records.stream().map(record -> record.getLong("relpersonid")).filter(id -> id != 0L)
            .collect(Collectors.toSet());
        if (personIds.isEmpty()) {
            return Maps.newHashMap();
        }
        DynamicObject[] persons = new SWCDataServiceHelper(RELPERSON_ENTITY).query("id,assoadminorg.id,assoadminorg.name,adminorg.id",
            new QFilter[] {new QFilter("id", "in", personIds)});
        // Duplicate IDs keep the first row.
        return Arrays.stream(persons).collect(Collectors.toMap(person -> person.getLong("id"), Function.identity(), (p1, p2) -> p1));
    }

    /**
     * 进行中的员工定调薪申请单编号，键为组织人员ID与薪酬项目ID拼接
     */
    public static Map<String, List<String>> getInvalidAdjApprBillMapByDepEmpId(Set<Long> depEmpIds) {
        Map<String, List<String>> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(depEmpIds)) {
            return result;
        }
        // Queries flattened bill-person rows with their salary items, limited to bills whose
        // status is in IN_TRANSIT_BILL_STATUS.
        DynamicObject[] rows = new SWCDataServiceHelper("hcdm_adjapprperson").query(
            "id,adjapprbill.billno,adjfile.depemp.id,entryentity.standarditem.id",
            new QFilter[] {new QFilter("adjfile.depemp.id", "in", depEmpIds),
                new QFilter("adjapprbill.billstatus", "in", CommonHcdmBizHelper.IN_TRANSIT_BILL_STATUS)});
        for (DynamicObject row : rows) {
            // The key is the two IDs concatenated with no separator: organisation person 12 and
            // item 34 give "1234". Callers must build lookup keys the same way.
            addDistinct(result, String.valueOf(row.getLong("adjfile.depemp.id")) + row.getLong("entryentity.standarditem.id"),
                row.getString("adjapprbill.billno"));
        }
        return result;
    }

    /**
     * 进行中的初始化定调薪记录（初始化批次），键为组织人员ID与薪酬项目ID拼接
     */
    public static Map<String, List<String>> getInvalidAdjRecordMapByDepEmpId(Set<Long> depEmpIds) {
        Map<String, List<String>> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(depEmpIds)) {
            return result;
        }
        // Records reach organisation persons only through related-person rows, so those rows are
        // fetched first to map related-person ID to organisation-person ID.
        DynamicObject[] persons = new SWCDataServiceHelper(RELPERSON_ENTITY).query("id,depemp.id",
            new QFilter[] {new QFilter("depemp.id", "in", depEmpIds)});
        if (persons.length == 0) {
            return result;
        }
        Map<Long, Long> depEmpOfPerson = Arrays.stream(persons)
            .collect(Collectors.toMap(person -> person.getLong("id"), person -> person.getLong("depemp.id"), (p1, p2) -> p1));
        // Only records with initstatus 0 or 1 are read, and the value stored per key is the
        // record's initbatch rather than a bill number.
        DynamicObject[] records = new SWCDataServiceHelper(RECORD_ENTITY).query("id,relpersonid,standarditem.id,initbatch",
            new QFilter[] {new QFilter("relpersonid", "in", depEmpOfPerson.keySet()),
                new QFilter("initstatus", "in", new String[] {"0", "1"})});
        for (DynamicObject record : records) {
            Long depEmpId = depEmpOfPerson.get(record.getLong("relpersonid"));
            if (depEmpId != null) {
                addDistinct(result, String.valueOf(depEmpId) + record.getLong("standarditem.id"), record.getString("initbatch"));
            }
        }
        return result;
    }

    /**
     * 进行中的候选人定薪申请单编号，键为组织人员ID与薪酬项目ID拼接
     */
    public static Map<String, List<String>> getInvalidCandSetSalApplMapByDepEmpId(Set<Long> depEmpIds) {
        Map<String, List<String>> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(depEmpIds)) {
            return result;
        }
        // Whole bills are loaded rather than flattened rows because each bill's person entries and
        // their persetsalrec rows are walked below.
        DynamicObject[] bills = new SWCDataServiceHelper("hcdm_candsetsalappl").loadDynamicObjectArray(new QFilter[] {
            new QFilter("candsetsalperson.depemp.id", "in", depEmpIds),
            new QFilter("billstatus", "in", CommonHcdmBizHelper.IN_TRANSIT_BILL_STATUS)});
        for (DynamicObject bill : bills) {
            for (DynamicObject person : bill.getDynamicObjectCollection("candsetsalperson")) {
                long depEmpId = person.getLong("depemp.id");
                // A bill found through one listed person may also hold persons outside the set;
                // those are skipped.
                if (!depEmpIds.contains(depEmpId)) {
                    continue;
                }
                for (DynamicObject rec : person.getDynamicObjectCollection("persetsalrec")) {
                    addDistinct(result, String.valueOf(depEmpId) + rec.getLong("standarditem.id"), bill.getString("billno"));
                }
            }
        }
        return result;
    }

    /**
     * Keeps values per key without duplicates, in insertion order. A null value still creates the
     * key with an empty list, so a present key does not prove a value exists.
     */
    private static void addDistinct(Map<String, List<String>> map, String key, String value) {
        List<String> values = map.computeIfAbsent(key, k -> Lists.newArrayList());
        if (value != null && !values.contains(value)) {
            values.add(value);
        }
    }

    /**
     * 薪酬体系版本，键为版本ID
     */
    public static Map<Long, DynamicObject> getStdScmMapByVidSet(Set<Long> stdScmVids) {
        if (CollectionUtils.isEmpty(stdScmVids)) {
            return Maps.newHashMap();
        }
        // Loads full objects by primary key; IDs that are not found yield no entry.
        DynamicObject[] stdScms = new SWCDataServiceHelper("hcdm_stdscm").loadDynamicObjectArray(stdScmVids.toArray());
        return Arrays.stream(stdScms).collect(Collectors.toMap(scm -> scm.getLong("id"), Function.identity(), (s1, s2) -> s1));
    }

    /**
     * 网络互斥锁被占用时，占用者的用户名
     */
    public static String getUserNameWhenRequireMutexFail(String entityNumber, String dataId, String groupId, String operationKey) {
        DataMutex dataMutex = DataMutex.create();
        try {
            // No lock info or a blank userid gives an empty string.
            Map<String, String> lockInfo = dataMutex.getLockInfo(dataId, groupId, entityNumber);
            if (lockInfo == null || lockInfo.isEmpty()) {
                return "";
            }
            String userId = lockInfo.get("userid");
            if (userId == null || userId.trim().isEmpty()) {
                return "";
            }
            DynamicObject user = new SWCDataServiceHelper("bos_user").queryOne("id,name",
                new QFilter[] {new QFilter("id", "=", Long.parseLong(userId.trim()))});
            // If the user row is missing, the raw user ID string is returned instead of a name.
            return user == null ? userId : user.getString("name");
        } catch (Exception e) {
            // Any failure, including a non-numeric user ID, is logged with the operation key and
            // becomes an empty string, so callers never get an exception from here.
            LOGGER.error("getUserNameWhenRequireMutexFail error, operation " + operationKey, e);
            return "";
        } finally {
            // The mutex is closed on every path; a close error is only logged.
            try {
                dataMutex.close();
            } catch (IOException e) {
                LOGGER.error("close dataMutex error", e);
            }
        }
    }

    /**
     * 新增定调薪数据：按修正单明细新建定调薪记录与影响人员，作为时间版本保存，并生成同步数据
     */
    public static Map<String, Object> saveAddNewRevisionData(DynamicObject[] revisions) {
        List<DynamicObject> records = new ArrayList<>(10);
        List<DynamicObject> persons = new ArrayList<>(10);
        SWCDataServiceHelper recordHelper = new SWCDataServiceHelper(RECORD_ENTITY);
        SWCDataServiceHelper personHelper = new SWCDataServiceHelper(RELPERSON_ENTITY);
        for (DynamicObject revision : revisions) {
            for (DynamicObject entry : revision.getDynamicObjectCollection("revisionentry")) {
                // Each entry gets its own new related-person row with a generated ID, and the
                // record points to it through relpersonid.
                DynamicObject person = personHelper.generateEmptyDynamicObject();
                person.set("id", DB.genLongId(RELPERSON_ENTITY));
                copySuffixFields(entry, PERSON_SUFFIX, person);
                DynamicObject record = recordHelper.generateEmptyDynamicObject();
                copySuffixFields(entry, RECORD_SUFFIX, record);
                // Set after the suffix copy so it overrides what salaryadjfile_r copied; the
                // record stores the chosen file's boid, not its version ID.
                record.set("salaryadjfile", entry.getLong("salaryadjfile_r.boid"));
                record.set("relpersonid", person.getLong("id"));
                record.set("datasource", EventTypeEnum.SALARYADJRECORD_REVISION_ADDNEW.getCode());
                // A single space keeps the new record out of the initstatus 0/1 filters that
                // select in-progress initialisation data.
                record.set("initstatus", " ");
                // An open end is replaced by the maximum end date from SWCDateTimeUtils, so
                // dataStatusOf and later end-date checks always see a date.
                if (record.getDate("bsled") == null) {
                    record.set("bsled", SWCDateTimeUtils.getMaxBsled());
                }
                persons.add(person);
                records.add(record);
            }
        }
        return saveRevision(records, persons, EventTypeEnum.SALARYADJRECORD_REVISION_ADDNEW.getCode());
    }

    /**
     * 修正定调薪数据：以被修正的记录为底生成新的记录版本与影响人员，作为时间版本保存，并生成同步数据
     */
    public static Map<String, Object> saveRevisionData(DynamicObject[] revisions) {
        List<DynamicObject> records = new ArrayList<>(10);
        List<DynamicObject> persons = new ArrayList<>(10);
        SWCDataServiceHelper recordHelper = new SWCDataServiceHelper(RECORD_ENTITY);
        SWCDataServiceHelper personHelper = new SWCDataServiceHelper(RELPERSON_ENTITY);
        // One CloneUtils instance is reused for every person and record clone below.
        CloneUtils cloneUtils = new CloneUtils(false, true);
        for (DynamicObject revision : revisions) {
            DynamicObjectCollection entries = revision.getDynamicObjectCollection("revisionentry");
            // Only entries pointing at a record (thisrecord) take part, and IDs of 0 are dropped
            // before the batch load.
            Set<Long> recordIds = entries.stream().map(entry -> entry.getLong("thisrecord.id")).filter(id -> id != 0L)
                .collect(Collectors.toSet());
            Map<Long, DynamicObject> oldRecordMap = recordIds.isEmpty() ? Maps.newHashMap()
                : Arrays.stream(recordHelper.loadDynamicObjectArray(recordIds.toArray()))
                .collect(Collectors.toMap(rec -> rec.getLong("id"), Function.identity(), (r1, r2) -> r1));
            // Related persons of all found records are loaded in one batch per revision.
            Set<Long> personIds = oldRecordMap.values().stream().map(rec -> rec.getLong("relpersonid")).collect(Collectors.toSet());
            Map<Long, DynamicObject> oldPersonMap = personIds.isEmpty() ? Maps.newHashMap()
                : Arrays.stream(personHelper.loadDynamicObjectArray(personIds.toArray()))
                .collect(Collectors.toMap(per -> per.getLong("id"), Function.identity(), (p1, p2) -> p1));
            for (DynamicObject entry : entries) {
                DynamicObject oldRecord = oldRecordMap.get(entry.getLong("thisrecord.id"));
                // Entries whose target record does not load are skipped without error. If every
                // entry is skipped, saveRevision reports "no record".
                if (oldRecord == null) {
                    continue;
                }
                DynamicObject oldPerson = oldPersonMap.get(oldRecord.getLong("relpersonid"));
                // The new person starts as a copy of the old one when it exists, so fields the
                // entry lacks under _p keep their old values; otherwise it starts empty.
                DynamicObject person = oldPerson == null ? personHelper.generateEmptyDynamicObject()
                    : (DynamicObject) cloneUtils.clone(oldPerson);
                // A new ID is assigned every time, so the old person row is not changed and the
                // new record version gets its own person snapshot.
                person.set("id", DB.genLongId(RELPERSON_ENTITY));
                copySuffixFields(entry, PERSON_SUFFIX, person);
                DynamicObject record = (DynamicObject) cloneUtils.clone(oldRecord);
                // Keeping the old boid makes the saved record another time version of the same
                // business record.
                record.set("boid", oldRecord.getLong("boid"));
                copySuffixFields(entry, RECORD_SUFFIX, record);
                // Restores the old record's file after the suffix copy, so an entry cannot move
                // the record to another file.
                record.set("salaryadjfile", oldRecord.getLong("salaryadjfile.id"));
                record.set("relpersonid", person.getLong("id"));
                record.set("datasource", EventTypeEnum.SALARYADJRECORD_REVISION.getCode());
                if (record.getDate("bsled") == null) {
                    record.set("bsled", SWCDateTimeUtils.getMaxBsled());
                }
                persons.add(person);
                records.add(record);
            }
        }
        return saveRevision(records, persons, EventTypeEnum.SALARYADJRECORD_REVISION.getCode());
    }

    private static Map<String, Object> saveRevision(List<DynamicObject> records, List<DynamicObject> persons, String eventType) {
        // The result holds two keys: success as a Boolean, and message, which is empty on success
        // and otherwise "no record" or the exception message.
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(2);
        if (records.isEmpty()) {
            result.put("success", Boolean.FALSE);
            result.put("message", "no record");
            return result;
        }
        AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);
        // The event is begun before the transaction and its row is built into eventDynList;
        // eventPkId ties the saved time versions and sync data to that event.
        String event = adjFileApplicationService.beginEvent(eventType);
        List<DynamicObject> eventDynList = new ArrayList<>(1);
        Long eventPkId = adjFileApplicationService.genEventDyn(event, eventDynList, eventType);
        // Every record is saved with status C and enable 1, and its datastatus is derived from its
        // own dates against today.
        for (DynamicObject record : records) {
            record.set("status", "C");
            record.set("enable", "1");
            record.set("datastatus", dataStatusOf(record));
        }
        // requiresNew runs the four saves in their own transaction, so an exception in any of them
        // rolls back the event row, persons, records and sync data together.
        TXHandle txHandle = TX.requiresNew();
        try {
            adjFileApplicationService.getAdjFileDomainService().saveDecAdjEvent(eventDynList);
            adjFileApplicationService.getAdjFileDomainService().getRelPersonService().save(persons);
            BaseDataHisHelper.saveTimeVersion(records.toArray(new DynamicObject[0]), true, eventPkId);
            // Sync data is built from the same in-memory records and persons, after they are saved
            // and within the same transaction.
            SalaryAdjSyncFacade.generateSyncDataFromRec(eventPkId, records, persons);
        } catch (Exception e) {
            LOGGER.error("DecAdjRecordRevisionHelper save revision error", e);
            // On failure the error goes back in the result map rather than being thrown, and
            // endEvent is not called.
            txHandle.markRollback();
            result.put("success", Boolean.FALSE);
            result.put("message", e.getMessage());
            return result;
        } finally {
            txHandle.close();
        }
        // Reached only after the transaction closed without an exception.
        adjFileApplicationService.endEvent(Lists.newArrayList(event));
        result.put("success", Boolean.TRUE);
        result.put("message", "");
        return result;
    }

    /**
     * A future start is checked before a past end. With today as the 10th: bsed on the 12th gives
     * "2"; bsed on the 1st with bsled on the 5th gives "0"; bsed on the 1st with bsled on the 20th
     * or null gives "1". A null bsed counts as already started.
     */
    private static String dataStatusOf(DynamicObject record) {
        java.util.Date today = SWCDateTimeUtils.getTodayDateWithoutTime();
        java.util.Date bsed = record.getDate("bsed");
        java.util.Date bsled = record.getDate("bsled");
        if (bsed != null && bsed.after(today)) {
            return "2";
        }
        if (bsled != null && bsled.before(today)) {
            return "0";
        }
        return "1";
    }

    /**
     * 把修正单明细中带后缀的字段（如 bsed_r）复制到目标实体的同名字段（bsed）；目标实体没有的字段跳过
     */
    private static void copySuffixFields(DynamicObject entry, String suffix, DynamicObject target) {
        // Walks every property of the entry's type, so a newly added suffixed field on the entry
        // is copied without changes here.
        for (IDataEntityProperty property : entry.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            // With suffix _r a field salaryadjfile_r yields salaryadjfile; fields carrying the
            // other suffix are ignored in this pass.
            if (name == null || !name.endsWith(suffix)) {
                continue;
            }
            String field = name.substring(0, name.length() - suffix.length());
            try {
                target.set(field, entry.get(name));
            } catch (RuntimeException e) {
                // A target that lacks the field or rejects the value throws in set; the field name
                // is logged at info level and copying goes on with the next property.
                LOGGER.info("DecAdjRecordRevisionHelper skip field {}", field);
            }
        }
    }
}
