/*
 * Serves salary adjustment files and their adjustment records: it writes records as time versions
 * tied to an event, and answers batch lookups over the history-versioned file, record and
 * position-relation entities. On the write side, an event string comes from beginEvent and its row
 * from genEventDyn; the event row is saved before any record is saved against its primary key.
 * saveTimeVersionForBill also closes older records that the new ones overlap before saving them.
 * Most read methods first map file ids to business ids with getFileBoIdMap, then query through
 * queryValidRecords, and use Map.merge to keep the latest date per key. The domain service must be
 * injected through its setter before any method that reaches it through the getter.
 */
package kd.swc.hcdm.business.adjapplication.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.DecAdjSalaryEntity;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.SalaryAdjRecordRelPersonDynEntity;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileNotFoundErrorEnum;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.service.AdjFileDomainService;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.common.entity.adjfile.DecAdjSalaryEvent;
import kd.swc.hcdm.common.enums.EventTypeEnum;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * 定调薪档案应用服务
 */
@HrDomainEntity
public class AdjFileApplicationService {

    private static final Log logger = LogFactory.getLog(AdjFileApplicationService.class);

    /**
     * Entity numbers for files and records; the other queries name their entity at the call site
     * or take it as a parameter.
     */
    private static final String ADJFILE_ENTITY = "hcdm_adjfileinfo";
    private static final String RECORD_ENTITY = "hcdm_salaryadjrecord";

    /**
     * Null until setAdjFileDomainService runs; endEvent, genEventDyn, both save methods,
     * getAllDateVersion and getDecideAdjSalaryObj all reach it through the getter.
     */
    private AdjFileDomainService adjFileDomainService;

    public AdjFileDomainService getAdjFileDomainService() {
        return adjFileDomainService;
    }

    public void setAdjFileDomainService(AdjFileDomainService adjFileDomainService) {
        this.adjFileDomainService = adjFileDomainService;
    }

    /**
     * 开始一个定调薪事件，返回事件标识；事件数据由 genEventDyn 生成
     */
    public String beginEvent(String eventType) {
        // With a type code "T", this yields "T_" followed by the 32 hex characters left once the
        // four dashes are stripped from a random UUID, so two calls with the same type still give
        // distinct events.
        String event = eventType + "_" + UUID.randomUUID().toString().replace("-", "");
        logger.info("AdjFileApplicationService.beginEvent: {}", event);
        return event;
    }

    /**
     * 结束定调薪事件：事件状态置为已完成
     */
    public void endEvent(List<String> events) {
        if (CollectionUtils.isEmpty(events)) {
            return;
        }
        // Null entries are dropped first; a list holding only nulls still reaches
        // finishDecAdjEvent, as an empty list.
        List<String> eventList = events.stream().filter(ele -> ele != null).collect(Collectors.toList());
        getAdjFileDomainService().finishDecAdjEvent(eventList);
    }

    /**
     * 生成定调薪事件数据（未保存），加入 eventDynList，返回事件主键
     */
    public Long genEventDyn(String event, List<DynamicObject> eventDynList, String eventType) {
        // The key returned below is the id already present on this new, unsaved object; the caller
        // must save eventDynList before records are saved under that key.
        DynamicObject eventDyn = getAdjFileDomainService().newDecAdjEvent();
        eventDyn.set("event", event);
        eventDyn.set("eventtype", eventType);
        eventDyn.set("eventdate", new Date());
        eventDyn.set("eventstatus", "0");
        eventDynList.add(eventDyn);
        return eventDyn.getLong("id");
    }

    /**
     * 初始化批次数据落库：将批次中的定调薪记录按时间版本保存，返回本次事件标识；批次中没有数据时返回 null
     */
    public String saveTimeVersionForInit(Long batchId) {
        SWCDataServiceHelper recordHelper = new SWCDataServiceHelper(RECORD_ENTITY);
        // Only records of this batch whose initstatus is "0" or "1" are picked up; full objects
        // are loaded because each one is changed and written back below.
        QFilter batchFilter = new QFilter("initbatch", "=", batchId);
        QFilter statusFilter = new QFilter("initstatus", "in", new String[] {"0", "1"});
        DynamicObject[] records = recordHelper.loadDynamicObjectArray(new QFilter[] {batchFilter, statusFilter});
        if (records == null || records.length == 0) {
            logger.info("saveTimeVersionForInit: no record in batch {}", batchId);
            return null;
        }
        // The event row is saved before the loop, so eventPkId points to a stored event when
        // saveTimeVersion runs.
        String event = beginEvent(EventTypeEnum.INIT.getCode());
        List<DynamicObject> eventDynList = new ArrayList<>(1);
        Long eventPkId = genEventDyn(event, eventDynList, EventTypeEnum.INIT.getCode());
        getAdjFileDomainService().saveDecAdjEvent(eventDynList);
        // A date without time keeps dataStatusOf a pure day comparison, so a record starting later
        // today counts as starting today.
        Date today = SWCDateTimeUtils.getTodayDateWithoutTime();
        for (DynamicObject record : records) {
            record.set("status", "C");
            // Setting initstatus to "2" is what lets these records pass queryValidRecords and show
            // up in the read methods.
            record.set("initstatus", "2");
            record.set("enable", "1");
            record.set("datastatus", dataStatusOf(record.getDate("bsed"), record.getDate("bsled"), today));
        }
        BaseDataHisHelper.saveTimeVersion(records, false, eventPkId);
        return event;
    }

    /**
     * 单据生效时按时间版本保存定调薪记录及影响人员；返回保存失败的单据（业务ID -> 原因），全部成功时为空
     */
    public Map<String, String> saveTimeVersionForBill(List<DecAdjSalaryEntity> entities, DecAdjSalaryEvent event) {
        // Keys are business ids as strings; an empty map means every entity saved, or none was
        // given.
        Map<String, String> failMap = Maps.newHashMapWithExpectedSize(4);
        if (CollectionUtils.isEmpty(entities)) {
            return failMap;
        }
        // A stored event with the same string is reused, so repeated calls for one event share one
        // primary key; otherwise a DECADJ event is created and saved first.
        DynamicObject eventDyn = getAdjFileDomainService().queryByEvent(event.getEvent());
        Long eventPkId;
        if (eventDyn == null) {
            List<DynamicObject> eventDynList = new ArrayList<>(1);
            eventPkId = genEventDyn(event.getEvent(), eventDynList, EventTypeEnum.DECADJ.getCode());
            getAdjFileDomainService().saveDecAdjEvent(eventDynList);
        } else {
            eventPkId = eventDyn.getLong("id");
        }
        SWCDataServiceHelper recordHelper = new SWCDataServiceHelper(RECORD_ENTITY);
        Date today = SWCDateTimeUtils.getTodayDateWithoutTime();
        // Each entity runs inside its own try block: a failure is logged and recorded in failMap,
        // and the loop goes on to the next entity.
        for (DecAdjSalaryEntity entity : entities) {
            String bizKey = String.valueOf(entity.getBussinessId());
            try {
                List<DynamicObject> persons = Lists.newArrayListWithExpectedSize(4);
                List<DynamicObject> records = Lists.newArrayListWithExpectedSize(4);
                List<SalaryAdjRecordRelPersonDynEntity> relEntities = entity.getSalaryAdjRecordRelPersonDynEntities();
                // An entity with no relations is skipped without counting as a failure.
                if (CollectionUtils.isEmpty(relEntities)) {
                    continue;
                }
                for (SalaryAdjRecordRelPersonDynEntity relEntity : relEntities) {
                    DynamicObject person = relEntity.getRelpersonDyn();
                    DynamicObject record = relEntity.getSalaryAdjRecord();
                    // The record check comes first, so a relation without a record also leaves its
                    // person unsaved.
                    if (record == null) {
                        continue;
                    }
                    // Duplicate persons are filtered with List.contains, which relies on
                    // DynamicObject equality.
                    if (person != null && !persons.contains(person)) {
                        persons.add(person);
                    }
                    // Every record is stamped with its entity's business id and given the same
                    // status and enable values as the init path.
                    record.set("bussinessid", entity.getBussinessId());
                    record.set("status", "C");
                    record.set("enable", "1");
                    record.set("datastatus", dataStatusOf(record.getDate("bsed"), record.getDate("bsled"), today));
                    records.add(record);
                }
                // 新记录生效前一天，结束档案下被覆盖的记录
                List<DynamicObject> endedRecords = endCoveredRecords(entity, records, recordHelper);
                // endCoveredRecords ran above, before this entity's new records are saved, so its
                // query saw the file's old records only; the order below is persons, then the
                // shortened old records, then the new records, all under one event key.
                if (!persons.isEmpty()) {
                    getAdjFileDomainService().getRelPersonService().save(persons);
                }
                if (!endedRecords.isEmpty()) {
                    BaseDataHisHelper.saveTimeVersion(endedRecords.toArray(new DynamicObject[0]), true, eventPkId);
                }
                BaseDataHisHelper.saveTimeVersion(records.toArray(new DynamicObject[0]), false, eventPkId);
            } catch (Exception e) {
                logger.error("saveTimeVersionForBill error, bussinessId=" + bizKey, e);
                // The class name stands in for a null message, so no value in the map is ever
                // null.
                failMap.put(bizKey, e.getMessage() == null ? e.getClass().getName() : e.getMessage());
            }
        }
        return failMap;
    }

    /**
     * 定薪时结束档案下所有项目、调薪时结束同一项目在新生效日期仍有效的记录（失效日期置为新生效日期前一天）
     */
    private List<DynamicObject> endCoveredRecords(DecAdjSalaryEntity entity, List<DynamicObject> newRecords,
        SWCDataServiceHelper recordHelper) {
        // An empty input, or new records that all lack bsed, ends nothing.
        List<DynamicObject> endedRecords = Lists.newArrayListWithExpectedSize(4);
        if (newRecords.isEmpty()) {
            return endedRecords;
        }
        // itemMinBsed keeps the earliest new start date per item, and minBsed keeps the earliest
        // over all items. Example: new records for item A on day 10 and day 30 and for item B on
        // day 20 give A→10, B→20, and minBsed 10.
        Map<Long, Date> itemMinBsed = Maps.newHashMapWithExpectedSize(newRecords.size());
        Date minBsed = null;
        for (DynamicObject record : newRecords) {
            Date bsed = record.getDate("bsed");
            if (bsed == null) {
                continue;
            }
            itemMinBsed.merge(record.getLong("standarditem.id"), bsed, (d1, d2) -> d1.before(d2) ? d1 : d2);
            minBsed = (minBsed == null || bsed.before(minBsed)) ? bsed : minBsed;
        }
        if (minBsed == null) {
            return endedRecords;
        }
        // For the DECATTRTYPE bill type every old record is cut at the overall earliest date; for
        // other types each item is cut at its own date, and old items with no new record are left
        // alone (the cutDate null check below).
        boolean isDecType = entity.getBillType() == AdjAttributionType.DECATTRTYPE;
        // Only current versions of the file's records that are enabled, have status "C" and have a
        // valid data status are candidates.
        QFilter filter = new QFilter("salaryadjfile.id", "=", entity.getSalaryadjfileId());
        BaseDataHisHelper.addHisCurrFilter(filter);
        QFilter validFilter = new QFilter("datastatus", "in", CommonHcdmBizHelper.VALIDATE_DATA_STATUS);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter statusFilter = new QFilter("status", "=", "C");
        DynamicObject[] oldRecords = recordHelper.loadDynamicObjectArray(
            new QFilter[] {filter, validFilter, enableFilter, statusFilter});
        // In the example above, under a non-DECATTRTYPE bill, item A's old records are cut at day
        // 10 and item B's at day 20.
        for (DynamicObject oldRecord : oldRecords) {
            Date cutDate = isDecType ? minBsed : itemMinBsed.get(oldRecord.getLong("standarditem.id"));
            if (cutDate == null) {
                continue;
            }
            Date oldBsed = oldRecord.getDate("bsed");
            Date oldBsled = oldRecord.getDate("bsled");
            // A record is shortened only if it starts strictly before the cut and is open-ended or
            // ends on or after the cut. With a cut on day 10: a record from day 5 to day 20 is
            // kept for cutting; one starting on day 10, or one ending on day 8, is skipped.
            if (oldBsed == null || !oldBsed.before(cutDate) || (oldBsled != null && oldBsled.before(cutDate))) {
                continue;
            }
            // The new end is the cut minus 24 hours in milliseconds, so the day-5-to-20 record now
            // ends on day 9.
            oldRecord.set("bsled", new Date(cutDate.getTime() - 24L * 3600 * 1000));
            endedRecords.add(oldRecord);
        }
        return endedRecords;
    }

    /**
     * 按档案业务ID与日期范围匹配生效的档案版本，结果以 unionId 为键
     */
    public Map<String, AdjfileMatchResult> batchMatchEffectiveAdjfileVersion(List<AdjFileMatchParam> params) {
        // Results are keyed by unionId; when two params share a unionId, the later one overwrites
        // the earlier.
        Map<String, AdjfileMatchResult> resultMap = Maps.newHashMapWithExpectedSize(params == null ? 0 : params.size());
        if (CollectionUtils.isEmpty(params)) {
            return resultMap;
        }
        // All business ids are loaded in one query and then matched per param in memory.
        Set<Long> boIds = params.stream().map(AdjFileMatchParam::getAdjFileBoId).collect(Collectors.toSet());
        Map<Long, List<DynamicObject>> versionsOfBoId = queryFileVersions(boIds);
        for (AdjFileMatchParam param : params) {
            AdjfileMatchResult result = new AdjfileMatchResult();
            // A business id with no stored versions gets an empty list, which ends in
            // BSED_NOTMATCH_FILE.
            List<DynamicObject> versions = versionsOfBoId.getOrDefault(param.getAdjFileBoId(), Collections.emptyList());
            matchVersion(param, versions, result);
            resultMap.put(param.getUnionId(), result);
        }
        return resultMap;
    }

    private void matchVersion(AdjFileMatchParam param, List<DynamicObject> versions, AdjfileMatchResult result) {
        Date bsed = param.getBsed();
        // An open end date becomes the maximum end date so that the overlap test below works on a
        // closed range.
        Date bsled = param.getBsled() == null ? SWCDateTimeUtils.getMaxBsled() : param.getBsled();
        DynamicObject matched = null;
        DynamicObject first = null;
        // One pass tracks the earliest version and the covering version; if several versions cover
        // bsed, the last one in list order wins.
        for (DynamicObject version : versions) {
            if (first == null || version.getDate("bsed").before(first.getDate("bsed"))) {
                first = version;
            }
            if (SWCDateTimeUtils.isCover(bsed, version.getDate("bsed"), version.getDate("bsled"))) {
                matched = version;
            }
        }
        // 生效日期早于档案最早版本时，按参数决定是否取最早版本
        if (matched == null && first != null && param.isBeforeAdjFileMinBsed() && bsed != null
            && bsed.before(first.getDate("bsed"))) {
            // The fallback applies only when nothing covers bsed, the param allows it and bsed is
            // strictly earlier than the earliest version.
            matched = first;
        }
        // A matched version that is not enabled is reported the same way as no match.
        if (matched == null || !"1".equals(matched.getString("enable"))) {
            result.setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum.BSED_NOTMATCH_FILE);
            return;
        }
        // 日期范围内存在失效（不可用）的档案版本
        for (DynamicObject version : versions) {
            // Even after a match, any disabled version overlapping the requested range (for
            // example, a disabled version in the middle of an open-ended request) fails the param
            // with COVER_UNABLE_FILE.
            if ("1".equals(version.getString("enable"))) {
                continue;
            }
            if (SWCDateTimeUtils.isDateRangeOverlap(bsed, bsled, version.getDate("bsed"), version.getDate("bsled"))) {
                result.setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE);
                return;
            }
        }
        // Only this path sets the version; both error paths leave it unset and set only the error
        // enum.
        result.setAdjfileVersion(matched);
    }

    /**
     * 档案各版本（历史版本，数据状态有效），按档案业务ID分组
     */
    private Map<Long, List<DynamicObject>> queryFileVersions(Collection<Long> boIds) {
        SWCDataServiceHelper fileHelper = new SWCDataServiceHelper(ADJFILE_ENTITY);
        // Versions come from the history-version filter restricted to valid data statuses, one
        // query for all business ids.
        QFilter filter = new QFilter("boid", "in", boIds);
        BaseDataHisHelper.addHisVerFilter(filter);
        QFilter dataStatusFilter = new QFilter("datastatus", "in", CommonHcdmBizHelper.VALIDATE_DATA_STATUS);
        DynamicObject[] versions = fileHelper.query(
            "id,boid,number,bsed,bsled,enable,status,datastatus,depemp.id,person.id,employee.id,org.id,country.id,stdscm.id",
            new QFilter[] {filter, dataStatusFilter});
        // Versions without bsed are dropped here, which is why matchVersion can compare bsed
        // values without null checks.
        return Arrays.stream(versions).filter(ver -> ver.getDate("bsed") != null)
            .collect(Collectors.groupingBy(ver -> ver.getLong("boid")));
    }

    /**
     * 定薪类：各档案下最近一次定调薪记录的生效日期，键为传入的档案ID
     */
    public Map<Long, Date> getMaxBsedOfRecordForDecType(Collection<Long> fileIds) {
        // Files with no dated valid record are absent from the result rather than mapped to null.
        Map<Long, Date> result = Maps.newHashMapWithExpectedSize(fileIds == null ? 0 : fileIds.size());
        if (CollectionUtils.isEmpty(fileIds)) {
            return result;
        }
        // Caller ids may be version ids or business ids; records refer to the file by its business
        // id, so the query uses the mapped values.
        Map<Long, Long> idToBoId = getFileBoIdMap(fileIds);
        Map<Long, Date> maxOfBoId = Maps.newHashMapWithExpectedSize(idToBoId.size());
        // Passing null for the item ids means records of every item are counted.
        for (DynamicObject record : queryValidRecords("salaryadjfile.id,standarditem.id,bsed",
            Sets.newHashSet(idToBoId.values()), null)) {
            Date bsed = record.getDate("bsed");
            if (bsed != null) {
                // Merging keeps the later of two dates, so each business id ends up with its
                // maximum bsed.
                maxOfBoId.merge(record.getLong("salaryadjfile.id"), bsed, (d1, d2) -> d1.after(d2) ? d1 : d2);
            }
        }
        // Results are keyed back by the caller's ids; two caller ids that map to one business id
        // both receive the same date.
        idToBoId.forEach((id, boId) -> {
            Date maxDate = maxOfBoId.get(boId);
            if (maxDate != null) {
                result.put(id, maxDate);
            }
        });
        return result;
    }

    /**
     * 调薪类：各档案下各项目最近一次定调薪记录的生效日期，键为传入的档案ID与项目ID
     */
    public Map<Long, Map<Long, Date>> getMaxBsedOfRecordForAdjType(Map<Long, Set<Long>> fileIdToItemIds) {
        Map<Long, Map<Long, Date>> result = Maps.newHashMapWithExpectedSize(fileIdToItemIds == null ? 0 : fileIdToItemIds.size());
        if (MapUtils.isEmpty(fileIdToItemIds)) {
            return result;
        }
        Map<Long, Long> idToBoId = getFileBoIdMap(fileIdToItemIds.keySet());
        // A single query covers the union of all requested items; the per-file item sets are
        // applied further down.
        Set<Long> itemIds = fileIdToItemIds.values().stream().filter(set -> set != null)
            .flatMap(Collection::stream).collect(Collectors.toSet());
        Map<Long, Map<Long, Date>> maxOfBoId = Maps.newHashMapWithExpectedSize(idToBoId.size());
        for (DynamicObject record : queryValidRecords("salaryadjfile.id,standarditem.id,bsed",
            Sets.newHashSet(idToBoId.values()), itemIds)) {
            Date bsed = record.getDate("bsed");
            if (bsed != null) {
                maxOfBoId.computeIfAbsent(record.getLong("salaryadjfile.id"), key -> Maps.newHashMap())
                    .merge(record.getLong("standarditem.id"), bsed, (d1, d2) -> d1.after(d2) ? d1 : d2);
            }
        }
        fileIdToItemIds.forEach((fileId, items) -> {
            Map<Long, Date> itemMaxDate = maxOfBoId.get(idToBoId.get(fileId));
            // A file whose item set is null, or that has no valid records, is omitted from the
            // result. A file with records but none for its requested items still gets an empty
            // inner map.
            if (itemMaxDate == null || items == null) {
                return;
            }
            Map<Long, Date> fileResult = Maps.newHashMapWithExpectedSize(items.size());
            items.forEach(itemId -> {
                Date date = itemMaxDate.get(itemId);
                if (date != null) {
                    fileResult.put(itemId, date);
                }
            });
            result.put(fileId, fileResult);
        });
        return result;
    }

    /**
     * 档案关联的任职经历是否可用（未废弃），键为传入的档案ID
     */
    public Map<Long, Boolean> checkEmpposorgrelAvailable(Collection<Long> adjFileIds) {
        Map<Long, Boolean> result = Maps.newHashMapWithExpectedSize(adjFileIds == null ? 0 : adjFileIds.size());
        if (CollectionUtils.isEmpty(adjFileIds)) {
            return result;
        }
        SWCDataServiceHelper fileHelper = new SWCDataServiceHelper(ADJFILE_ENTITY);
        DynamicObject[] files = fileHelper.query("id,empposorgrel.id", new QFilter[] {new QFilter("id", "in", adjFileIds)});
        // Files without a relation read as id 0, which is excluded here; so they never enter the
        // abandoned set and are reported as true.
        Set<Long> relIds = Arrays.stream(files).map(file -> file.getLong("empposorgrel.id"))
            .filter(relId -> relId != 0L).collect(Collectors.toSet());
        // The abandoned-id lookup is skipped when no file has a relation.
        Set<Long> abandonRelIds = relIds.isEmpty() ? Collections.emptySet()
            : SalaryAdjFileServiceHelper.getAbandonIds("hrpi_empposorgrel", relIds);
        for (DynamicObject file : files) {
            // Ids that match no file row do not appear in the result at all.
            result.put(file.getLong("id"), !abandonRelIds.contains(file.getLong("empposorgrel.id")));
        }
        return result;
    }

    /**
     * 档案下所有定调薪记录的业务ID
     */
    public Set<Long> getAllItemBOId(Collection<Long> fileIds) {
        if (CollectionUtils.isEmpty(fileIds)) {
            return Sets.newHashSet();
        }
        // Records refer to files by business id, so the given ids are mapped first; only
        // current-version records are read, and a business id of 0 is dropped.
        Set<Long> boIds = Sets.newHashSet(getFileBoIdMap(fileIds).values());
        QFilter filter = new QFilter("salaryadjfile.id", "in", boIds);
        BaseDataHisHelper.addHisCurrFilter(filter);
        DynamicObject[] records = new SWCDataServiceHelper(RECORD_ENTITY).query("id,boid", new QFilter[] {filter});
        return Arrays.stream(records).map(record -> record.getLong("boid")).filter(boId -> boId != 0L)
            .collect(Collectors.toSet());
    }

    /**
     * 各业务数据最近一次失效（不可用）的版本，键为业务ID
     */
    public Map<Long, DynamicObject> getMaxDisableDate(String entityNumber, Collection<Long> boIds) {
        // entityNumber is chosen by the caller, so this works on any entity that has boid, bsed,
        // bsled and enable fields.
        Map<Long, DynamicObject> result = Maps.newHashMapWithExpectedSize(boIds == null ? 0 : boIds.size());
        if (CollectionUtils.isEmpty(boIds)) {
            return result;
        }
        QFilter filter = new QFilter("boid", "in", boIds);
        BaseDataHisHelper.addHisVerFilter(filter);
        QFilter enableFilter = new QFilter("enable", "=", "0");
        DynamicObject[] versions = new SWCDataServiceHelper(entityNumber).query("id,boid,bsed,bsled,enable",
            new QFilter[] {filter, enableFilter});
        for (DynamicObject version : versions) {
            if (version.getDate("bsed") == null) {
                continue;
            }
            // Among disabled versions with a start date, the one starting latest wins; on equal
            // dates the one later in the array is kept, since after() is false for a tie.
            result.merge(version.getLong("boid"), version,
                (v1, v2) -> v1.getDate("bsed").after(v2.getDate("bsed")) ? v1 : v2);
        }
        return result;
    }

    /**
     * 档案的定调薪记录按生效日期分组：每个生效日期一组，组内为该日有效的记录，日期由近及远
     */
    public List<Map<Date, List<DynamicObject>>> getAllDateVersion(Long fileId, boolean isShowLogicdelete, Object isHistoryPage) {
        DynamicObject[] records = getAdjFileDomainService().getDecideAdjSalaryService()
            .queryAllHisVerision(fileId, isShowLogicdelete, isHistoryPage);
        List<Map<Date, List<DynamicObject>>> result = new ArrayList<>(10);
        if (records == null || records.length == 0) {
            return result;
        }
        // Distinct start dates sorted newest first; each becomes one single-entry map in the
        // result list, in that order.
        TreeSet<Date> dates = new TreeSet<>(Comparator.reverseOrder());
        for (DynamicObject record : records) {
            if (record.getDate("bsed") != null) {
                dates.add(record.getDate("bsed"));
            }
        }
        for (Date date : dates) {
            // A record lands in every group whose date its own range covers, so a long-running
            // record repeats across several groups.
            List<DynamicObject> dateRecords = Arrays.stream(records)
                .filter(record -> record.getDate("bsed") != null
                    && SWCDateTimeUtils.isCover(date, record.getDate("bsed"), record.getDate("bsled")))
                .collect(Collectors.toList());
            Map<Date, List<DynamicObject>> dateMap = Maps.newHashMapWithExpectedSize(1);
            dateMap.put(date, dateRecords);
            result.add(dateMap);
        }
        return result;
    }

    /**
     * 档案下已审核的定调薪记录，按档案ID分组
     */
    public Map<Long, List<DynamicObject>> getDecideAdjSalaryObj(Collection<Long> fileIds, boolean withCurrentVersion) {
        if (CollectionUtils.isEmpty(fileIds)) {
            return Maps.newHashMap();
        }
        // Groups are keyed by each record's salaryadjfile.id as stored, not mapped back to the ids
        // passed in, and files with no records get no key.
        DynamicObject[] records = getAdjFileDomainService().getDecideAdjSalaryService()
            .queryAllPropertyByFile(fileIds, withCurrentVersion);
        return Arrays.stream(records).collect(Collectors.groupingBy(record -> record.getLong("salaryadjfile.id")));
    }

    /**
     * 修正单影响的历史定调薪记录（同档案同项目、与修正日期范围有交集的有效记录），键为档案业务ID与项目ID拼接
     */
    public Map<String, List<DynamicObject>> getInfluencedHisDataByFileBoidAndItemId(List<DynamicObject> revisions) {
        Map<String, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(16);
        if (CollectionUtils.isEmpty(revisions)) {
            return result;
        }
        // Entries of all revisions are flattened, so revisions that touch the same file and item
        // add to one key.
        List<DynamicObject> entries = revisions.stream()
            .flatMap(revision -> revision.getDynamicObjectCollection("revisionentry").stream())
            .collect(Collectors.toList());
        Set<Long> fileBoIds = entries.stream().map(entry -> entry.getLong("salaryadjfile_r.boid")).collect(Collectors.toSet());
        Set<Long> itemIds = entries.stream().map(entry -> entry.getLong("standarditem_r.id")).collect(Collectors.toSet());
        if (fileBoIds.isEmpty() || itemIds.isEmpty()) {
            return result;
        }
        // One query fetches every file and item pair; the pairs a revision does not name are
        // dropped later by the key lookup.
        DynamicObject[] records = queryValidRecords("id,boid,relpersonid,salaryadjfile.id,standarditem.id,bsed,bsled",
            fileBoIds, itemIds);
        // The key is the file business id's digits followed by the item id's digits, for example
        // file 12 and item 34 give "1234"; the entry side builds its key the same way.
        Map<String, List<DynamicObject>> recordsOfKey = Arrays.stream(records).collect(Collectors.groupingBy(
            record -> String.valueOf(record.getLong("salaryadjfile.id")) + record.getLong("standarditem.id")));
        for (DynamicObject entry : entries) {
            String key = String.valueOf(entry.getLong("salaryadjfile_r.boid")) + entry.getLong("standarditem_r.id");
            List<DynamicObject> keyRecords = recordsOfKey.get(key);
            Date bsed = entry.getDate("bsed_r");
            // An entry without a revision start date, or with no valid records under its key, adds
            // nothing.
            if (keyRecords == null || bsed == null) {
                continue;
            }
            Date bsled = entry.getDate("bsled_r") == null ? SWCDateTimeUtils.getMaxBsled() : entry.getDate("bsled_r");
            // 修正的记录本身不计入受影响的记录
            long selfBoId = entry.getLong("salaryadjrecord_r.boid");
            // A linked record's own boid is excluded from the results; when the entry links no
            // record (boid 0), nothing is excluded.
            List<DynamicObject> influenced = keyRecords.stream()
                .filter(record -> record.getLong("boid") != selfBoId || selfBoId == 0L)
                .filter(record -> SWCDateTimeUtils.isDateRangeOverlap(bsed, bsled, record.getDate("bsed"),
                    record.getDate("bsled") == null ? SWCDateTimeUtils.getMaxBsled() : record.getDate("bsled")))
                .collect(Collectors.toList());
            if (!influenced.isEmpty()) {
                List<DynamicObject> keyList = result.computeIfAbsent(key, k -> Lists.newArrayList());
                // Records already listed for the key through an earlier entry are not added twice.
                influenced.stream().filter(record -> !keyList.contains(record)).forEach(keyList::add);
            }
        }
        return result;
    }

    /**
     * 各档案各项目现行（生效日期最晚）的定调薪记录
     */
    public Map<Long, Map<Long, DynamicObject>> getLatestDecAdjSalary(String selectProperties,
        Map<Long, Set<Long>> fileBoIdToItemIds) {
        Map<Long, Map<Long, DynamicObject>> result = Maps.newHashMapWithExpectedSize(16);
        if (MapUtils.isEmpty(fileBoIdToItemIds)) {
            return result;
        }
        Set<Long> itemIds = fileBoIdToItemIds.values().stream().filter(set -> set != null)
            .flatMap(Collection::stream).collect(Collectors.toSet());
        // The fields needed for filtering and merging are appended if missing; "id,bsed" becomes
        // "id,bsed,salaryadjfile.id,standarditem.id".
        String props = withProps(selectProperties, "salaryadjfile.id", "standarditem.id", "bsed");
        for (DynamicObject record : queryValidRecords(props, fileBoIdToItemIds.keySet(), itemIds)) {
            long fileId = record.getLong("salaryadjfile.id");
            long itemId = record.getLong("standarditem.id");
            // The query pairs every file with every requested item, so records whose item was not
            // asked for under this file are dropped here.
            Set<Long> fileItems = fileBoIdToItemIds.get(fileId);
            if (fileItems == null || !fileItems.contains(itemId) || record.getDate("bsed") == null) {
                continue;
            }
            // On equal start dates the record already in the map is replaced by the incoming one,
            // since after() is false for a tie.
            result.computeIfAbsent(fileId, key -> Maps.newHashMap()).merge(itemId, record,
                (r1, r2) -> r1.getDate("bsed").after(r2.getDate("bsed")) ? r1 : r2);
        }
        return result;
    }

    /**
     * 各任岗人员最新的（未废弃）任职经历，键为任岗人员ID
     */
    public Map<Long, DynamicObject> queryLatestEmpPosOrgRelByDepEmpId(Collection<Long> depEmpIds) {
        Map<Long, DynamicObject> result = Maps.newHashMapWithExpectedSize(depEmpIds == null ? 0 : depEmpIds.size());
        if (CollectionUtils.isEmpty(depEmpIds)) {
            return result;
        }
        QFilter filter = new QFilter("depemp.id", "in", depEmpIds);
        BaseDataHisHelper.addHisCurrFilter(filter);
        // Relations with data status "-1" are left out, and only current versions are read.
        QFilter statusFilter = new QFilter("datastatus", "!=", "-1");
        DynamicObject[] rels = new SWCDataServiceHelper("hrpi_empposorgrel").query(
            "id,depemp.id,person.id,employee.id,job.id,position.id,stdposition.id,adminorg.id,company.id,startdate",
            new QFilter[] {filter, statusFilter});
        for (DynamicObject rel : rels) {
            // One relation is kept per position person, chosen by laterOfStartDate.
            result.merge(rel.getLong("depemp.id"), rel, AdjFileApplicationService::laterOfStartDate);
        }
        return result;
    }

    /**
     * A missing date on the first relation always loses; a missing date on the second keeps the
     * first; on equal dates the first is kept. Example: a relation from day 3 against one from day
     * 8 keeps the day-8 one.
     */
    private static DynamicObject laterOfStartDate(DynamicObject rel1, DynamicObject rel2) {
        Date date1 = rel1.getDate("startdate");
        Date date2 = rel2.getDate("startdate");
        if (date1 == null) {
            return rel2;
        }
        return (date2 != null && date2.after(date1)) ? rel2 : rel1;
    }

    /**
     * 各任岗人员最新（生效日期最晚）的有效定调薪档案，键为任岗人员ID
     */
    public Map<Long, DynamicObject> queryLatestFileByDepempId(String selectProperties, Collection<Long> depEmpIds) {
        Map<Long, DynamicObject> result = Maps.newHashMapWithExpectedSize(depEmpIds == null ? 0 : depEmpIds.size());
        if (CollectionUtils.isEmpty(depEmpIds)) {
            return result;
        }
        QFilter filter = new QFilter("depemp.id", "in", depEmpIds);
        BaseDataHisHelper.addHisCurrFilter(filter);
        QFilter statusFilter = new QFilter("status", "in", CommonHcdmBizHelper.VALIDATE_STATUS);
        // Only current versions whose status is in the valid set are read, with depemp.id and bsed
        // added to the caller's fields when missing.
        DynamicObject[] files = new SWCDataServiceHelper(ADJFILE_ENTITY).query(
            withProps(selectProperties, "depemp.id", "bsed"), new QFilter[] {filter, statusFilter});
        for (DynamicObject file : files) {
            result.merge(file.getLong("depemp.id"), file, (f1, f2) -> {
                Date date1 = f1.getDate("bsed");
                Date date2 = f2.getDate("bsed");
                // A null first bsed yields the second file even when its bsed is also null; on
                // equal dates the first is kept.
                return (date1 == null || (date2 != null && date2.after(date1))) ? f2 : f1;
            });
        }
        return result;
    }

    /**
     * 有效的定调薪记录（已审核、启用、数据状态有效、非初始化中的历史版本）
     */
    private DynamicObject[] queryValidRecords(String props, Collection<Long> fileBoIds, Collection<Long> itemIds) {
        // Unlike the current-version reads elsewhere, this uses the history-version filter, so
        // every stored version that passes the conditions below is returned.
        QFilter fileFilter = new QFilter("salaryadjfile.id", "in", fileBoIds);
        BaseDataHisHelper.addHisVerFilter(fileFilter);
        // Only records with initstatus "2" or a single space are returned, which includes records
        // finished by saveTimeVersionForInit.
        List<QFilter> filters = Lists.newArrayList(fileFilter,
            new QFilter("status", "=", "C"),
            new QFilter("enable", "=", "1"),
            new QFilter("datastatus", "in", CommonHcdmBizHelper.VALIDATE_DATA_STATUS),
            new QFilter("initstatus", "in", new String[] {"2", " "}));
        // Null item ids leave the item condition off and return all items; an empty collection is
        // still added as an "in" condition.
        if (itemIds != null) {
            filters.add(new QFilter("standarditem.id", "in", itemIds));
        }
        return new SWCDataServiceHelper(RECORD_ENTITY).query(props, filters.toArray(new QFilter[0]));
    }

    /**
     * 档案ID（版本ID或业务ID）到档案业务ID；查不到的ID视为业务ID
     */
    private Map<Long, Long> getFileBoIdMap(Collection<Long> fileIds) {
        Map<Long, Long> idToBoId = Maps.newHashMapWithExpectedSize(fileIds.size());
        // Found rows map to their boid, or to their own id when boid is 0; ids that match no row
        // are then mapped to themselves. Example: passing 501 (a row with boid 500) and 900 (no
        // row) gives 501→500 and 900→900.
        DynamicObject[] files = new SWCDataServiceHelper(ADJFILE_ENTITY).query("id,boid",
            new QFilter[] {new QFilter("id", "in", fileIds)});
        for (DynamicObject file : files) {
            long boId = file.getLong("boid");
            idToBoId.put(file.getLong("id"), boId == 0L ? file.getLong("id") : boId);
        }
        for (Long fileId : fileIds) {
            idToBoId.putIfAbsent(fileId, fileId);
        }
        return idToBoId;
    }

    private static String withProps(String selectProperties, String... props) {
        // Existing names are trimmed only for the membership test, and the caller's string is kept
        // as is, spaces included.
        Set<String> existProps = Arrays.stream(selectProperties.split(",")).map(String::trim).collect(Collectors.toSet());
        StringBuilder builder = new StringBuilder(selectProperties);
        for (String prop : props) {
            if (!existProps.contains(prop)) {
                builder.append(',').append(prop);
            }
        }
        return builder.toString();
    }

    /**
     * 数据状态：未到生效日期为待生效(2)，已过失效日期为已失效(0)，否则为生效中(1)
     */
    private static String dataStatusOf(Date bsed, Date bsled, Date today) {
        // A future start is checked before a past end, so a record starting in three days is "2"
        // whatever its end date. A record that ended yesterday is "0". A record starting today, or
        // with both dates null, is "1".
        if (bsed != null && bsed.after(today)) {
            return "2";
        }
        if (bsled != null && bsled.before(today)) {
            return "0";
        }
        return "1";
    }
}
