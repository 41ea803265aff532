/*
 * Entry points that turn salary-adjustment record changes into sync records (hcdm_adjsalsyn) and
 * sync details (hcdm_adjsalsyndetail), push them, and recount their status. Each generate method
 * builds a BaseSalaryAdjSyncGenServiceImpl subclass and passes it to generateAndSave. That method
 * folds new records into an existing to-sync record of the same event, organization and country,
 * saves records and then details, and recounts each record. pushSyncDataByDetails regenerates the
 * selected details under new records per event, recounts the records they left, then pushes the
 * new records through pushSyncDataBySyncs.
 */
package kd.swc.hcdm.business.salaryadjsync;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.adjapprbill.enums.SynStatusEnum;
import kd.swc.hcdm.business.salaryadjsync.impl.BaseSalaryAdjSyncGenServiceImpl;
import kd.swc.hcdm.business.salaryadjsync.impl.SalaryAdjSyncGenBackAtPushServiceImpl;
import kd.swc.hcdm.business.salaryadjsync.impl.SalaryAdjSyncGenEventAndBoIdServiceImpl;
import kd.swc.hcdm.business.salaryadjsync.impl.SalaryAdjSyncPushBatchNumberServiceImpl;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.model.BaseResult;

import org.apache.commons.collections.CollectionUtils;

/**
 * 定调薪同步入口：由定调薪记录的变化生成同步数据，推送同步记录或明细，刷新同步记录状态
 */
public class SalaryAdjSyncFacade {

    private static final Log LOGGER = LogFactory.getLog(SalaryAdjSyncFacade.class);

    private SalaryAdjSyncFacade() {
    }

    /**
     * 定调薪记录保存（新增、修正、删除）后生成同步数据
     */
    public static void generateSyncDataFromRec(Long eventId, List<DynamicObject> adjSalaryRecs, List<DynamicObject> relPersons) {
        generateAndSave(SalaryAdjSyncGenEventAndBoIdServiceImpl.newInstance(eventId, adjSalaryRecs, relPersons));
    }

    /**
     * 档案废弃后，为废弃的定调薪记录生成删除同步数据
     */
    public static void generateSyncDataFromAbandonBoId(Long eventId, Set<Long> recordBoIds) {
        generateAndSave(new SalaryAdjSyncGenEventAndBoIdServiceImpl(eventId, Lists.newArrayList(recordBoIds)));
    }

    /**
     * 档案失效后，为失效的定调薪记录生成失效同步数据
     */
    public static void generateSyncDataFromExpireBoId(Long eventId, Set<Long> recordBoIds, Date expireDate) {
        SalaryAdjSyncGenEventAndBoIdServiceImpl service =
            new SalaryAdjSyncGenEventAndBoIdServiceImpl(eventId, Lists.newArrayList(recordBoIds));
        // The expire date must be set before generation; it becomes the end date of expire details
        // and of unpushed add details.
        service.setExpireDate(expireDate);
        generateAndSave(service);
    }

    /**
     * 推送整批同步记录
     */
    public static void pushSyncDataBySyncs(DynamicObject[] syncRecords) {
        List<Object> syncIds = Arrays.stream(syncRecords).map(rec -> (Object) rec.getLong("id")).collect(Collectors.toList());
        SalaryAdjSyncPushService pushService = SalaryAdjSyncPushBatchNumberServiceImpl.newInstance(syncIds);
        // A null service from the factory means there is nothing to push.
        if (pushService == null) {
            return;
        }
        // Validation runs before any push; a failure throws KDBizException with its message, so
        // nothing in the batch is pushed.
        BaseResult<List<String>> validateResult = pushService.validateBefore();
        if (!validateResult.isSuccess()) {
            throw new KDBizException(validateResult.getMessage());
        }
        pushService.pushSyncData();
    }

    /**
     * 推送选中的同步明细：明细按事件转入新的同步记录后推送，原同步记录刷新统计
     */
    public static void pushSyncDataByDetails(DynamicObject[] syncDetails) {
        Set<Long> detailIds = Arrays.stream(syncDetails).map(detail -> detail.getLong("id")).collect(Collectors.toSet());
        SWCDataServiceHelper detailHelper = new SWCDataServiceHelper("hcdm_adjsalsyndetail");
        // Of the selected details, only to-sync and failed ones are reloaded; if none qualify, the
        // method returns without changes.
        DynamicObject[] details = detailHelper.query("id,adjsalsyn,adjsalsyn.salaryadjevent.id,salaryadjrecord.id,status",
            new QFilter[] {new QFilter("id", "in", detailIds),
                new QFilter("status", "in", new String[] {SynStatusEnum.TO_SYNC.getCode(), SynStatusEnum.FAILED.getCode()})});
        if (details.length == 0) {
            return;
        }
        Set<Long> oldSyncIds = Arrays.stream(details).map(detail -> detail.getLong("adjsalsyn")).collect(Collectors.toSet());
        // Details are grouped by the event of their current sync record, because each new sync
        // record belongs to one event.
        Map<Long, List<DynamicObject>> detailsOfEvent = Arrays.stream(details)
            .collect(Collectors.groupingBy(detail -> detail.getLong("adjsalsyn.salaryadjevent.id")));
        SWCDataServiceHelper eventHelper = new SWCDataServiceHelper("hcdm_salaryadjevent");
        List<DynamicObject> newSyncRecords = new ArrayList<>(4);
        for (Map.Entry<Long, List<DynamicObject>> entry : detailsOfEvent.entrySet()) {
            DynamicObject eventDyn = eventHelper.queryOne("id,event,eventtype,eventdate,comment,eventstatus",
                new QFilter[] {new QFilter("id", "=", entry.getKey())});
            // When an event is missing, it is logged and its details stay on their old sync
            // record.
            if (eventDyn == null) {
                LOGGER.info("SalaryAdjSyncFacade.pushSyncDataByDetails: event {} not found", entry.getKey());
                continue;
            }
            Map<Long, Long> failDetailIdRecIds = Maps.newHashMapWithExpectedSize(entry.getValue().size());
            entry.getValue().forEach(detail -> failDetailIdRecIds.put(detail.getLong("id"), detail.getLong("salaryadjrecord.id")));
            // Passes detail id → record version id for this event to the push-time service, which
            // rebuilds those details under new or reused sync records and saves them.
            newSyncRecords.addAll(generateAndSave(new SalaryAdjSyncGenBackAtPushServiceImpl(eventDyn, failDetailIdRecIds)));
        }
        // Old records are recounted only after their details were moved, so their totals drop by
        // the moved details.
        oldSyncIds.forEach(SalaryAdjSyncFacade::updateSyncRecStatus);
        if (!newSyncRecords.isEmpty()) {
            pushSyncDataBySyncs(newSyncRecords.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 按明细状态刷新同步记录的总数、成功数、失败数与同步状态
     */
    public static void updateSyncRecStatus(long syncRecordId) {
        SWCDataServiceHelper syncHelper = new SWCDataServiceHelper("hcdm_adjsalsyn");
        DynamicObject syncRecord = syncHelper.loadSingle(syncRecordId);
        if (syncRecord == null) {
            return;
        }
        DynamicObject[] details = new SWCDataServiceHelper("hcdm_adjsalsyndetail").query("id,status",
            new QFilter[] {new QFilter("adjsalsyn", "=", syncRecordId)});
        int success = 0;
        int fail = 0;
        int pending = 0;
        int syncing = 0;
        // Details in any other status count only toward totalnum.
        for (DynamicObject detail : details) {
            String status = detail.getString("status");
            if (SynStatusEnum.SUCCESS.getCode().equals(status)) {
                success++;
            } else if (SynStatusEnum.FAILED.getCode().equals(status)) {
                fail++;
            } else if (SynStatusEnum.SYNCHING.getCode().equals(status)) {
                syncing++;
            } else if (SynStatusEnum.TO_SYNC.getCode().equals(status)) {
                pending++;
            }
        }
        syncRecord.set("totalnum", details.length);
        syncRecord.set("successnum", success);
        syncRecord.set("failnum", fail);
        String synStatus;
        // Any syncing detail makes the record syncing; otherwise any to-sync detail keeps it
        // to-sync; otherwise it is complete, failures included. Example: 3 succeeded and 1 failed
        // give total 4, success 3, fail 1, complete, with syntime stamped.
        if (syncing > 0) {
            synStatus = SalaryAdjSyncConstants.SYNC_STATUS_SYNCING;
        } else if (pending > 0) {
            synStatus = SalaryAdjSyncConstants.SYNC_STATUS_TO_SYNC;
        } else {
            synStatus = SalaryAdjSyncConstants.SYNC_STATUS_COMPLETE;
        }
        syncRecord.set("synstatus", synStatus);
        // syntime is stamped only when the record is not left in to-sync status.
        if (!SalaryAdjSyncConstants.SYNC_STATUS_TO_SYNC.equals(synStatus)) {
            syncRecord.set("syntime", new Date());
        }
        syncHelper.saveOne(syncRecord);
    }

    /**
     * 生成同步数据并保存：同一事件、组织与国家/地区已有未同步的同步记录时沿用该记录；返回保存的同步记录
     */
    private static List<DynamicObject> generateAndSave(BaseSalaryAdjSyncGenServiceImpl genService) {
        SalaryAdjSyncGenResult result = genService.generateSyncData();
        List<DynamicObject> syncRecords = result.allAdjSalarySyn();
        if (CollectionUtils.isEmpty(syncRecords)) {
            return syncRecords;
        }
        SWCDataServiceHelper syncHelper = new SWCDataServiceHelper("hcdm_adjsalsyn");
        for (DynamicObject newSyncRec : syncRecords) {
            // Looks for a to-sync record already saved for the same event, organization and
            // country; if one exists, it is reused instead of creating a second record.
            DynamicObject oldSyncRec = syncHelper.queryOne("id", new QFilter[] {
                new QFilter("salaryadjevent", "=", newSyncRec.getLong("salaryadjevent")),
                new QFilter("org", "=", newSyncRec.getLong("org")),
                new QFilter("country", "=", newSyncRec.getLong("country")),
                new QFilter("synstatus", "=", SalaryAdjSyncConstants.SYNC_STATUS_TO_SYNC)});
            if (oldSyncRec != null) {
                DynamicObject oldFull = syncHelper.loadSingle(oldSyncRec.getLong("id"));
                // The existing record is loaded in full and gets the new record's sync types
                // merged in before it replaces the new record in the result.
                mergeSyncTypes(oldFull, newSyncRec.getString("syntypes"));
                result.replaceSync(newSyncRec, oldFull);
            }
        }
        // Re-read because replaceSync may have changed the records in the result.
        syncRecords = result.allAdjSalarySyn();
        List<DynamicObject> allDetails = Lists.newArrayList();
        for (DynamicObject syncRec : syncRecords) {
            List<DynamicObject> details = result.adjSalarySynDetailsOf(syncRec);
            if (details == null) {
                continue;
            }
            for (DynamicObject detail : details) {
                // Details are pointed at the final record and take its batch number, which for a
                // reused record is the old batch number.
                detail.set("adjsalsyn", syncRec);
                detail.set("batchnumber", syncRec.getString("batchnumber"));
                allDetails.add(detail);
            }
        }
        // Records are saved before details, and counts are refreshed only after both saves, since
        // updateSyncRecStatus counts saved details.
        syncHelper.save(syncRecords.toArray(new DynamicObject[0]));
        if (!allDetails.isEmpty()) {
            new SWCDataServiceHelper("hcdm_adjsalsyndetail").save(allDetails.toArray(new DynamicObject[0]));
        }
        syncRecords.forEach(syncRec -> updateSyncRecStatus(syncRec.getLong("id")));
        LOGGER.info("SalaryAdjSyncFacade: {} sync records, {} details generated", syncRecords.size(), allDetails.size());
        return syncRecords;
    }

    /**
     * Merges two comma-separated type lists: values are trimmed, blanks and repeats dropped, and
     * the rest sorted as strings; "1,3" merged with "2,1" gives "1,2,3".
     */
    private static void mergeSyncTypes(DynamicObject syncRec, String newTypes) {
        List<String> types = Lists.newArrayList();
        for (String value : new String[] {syncRec.getString("syntypes"), newTypes}) {
            if (value == null) {
                continue;
            }
            Arrays.stream(value.split(",")).map(String::trim).filter(type -> !type.isEmpty() && !types.contains(type))
                .forEach(types::add);
        }
        types.sort(String::compareTo);
        syncRec.set("syntypes", String.join(",", types));
    }
}
