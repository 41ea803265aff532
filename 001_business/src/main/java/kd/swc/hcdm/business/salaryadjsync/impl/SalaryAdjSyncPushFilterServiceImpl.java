/*
 * Pushes the sync records handed to the constructor, which subclasses pick by their own criteria.
 * validateBefore collects the subclass error, an error when there are no records, and one error
 * for each record already syncing; pushSyncData does not call it, so it is a separate step.
 * pushSyncData marks every record syncing. For each record, pushRecord holds back details whose
 * adjust file still has unfinished details in an older record, and hands the rest to one
 * SalaryAdjSyncPusher per sync type. Returned statuses are written onto freshly loaded detail
 * rows, shown to a registered extension and saved; each record's status is recomputed at the end
 * even if a push throws.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.IAdjSalSynExtService;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event.BeforeUpdateSyncDetailStatusEvent;
import kd.swc.hcdm.business.adjapprbill.enums.SynStatusEnum;
import kd.swc.hcdm.business.salaryadjsync.AdjSalSynExtService;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncConstants;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncFacade;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPushResult;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPusher;
import kd.swc.hcdm.common.enums.AdjSalSynStatusEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.model.BaseResult;
import kd.swc.hsbp.common.model.Message;

/**
 * 按条件（子类给出）选出的定调薪同步记录推送：校验后按同步类型把待同步、同步失败的明细交给对应的推送器，
 * 回写明细状态并刷新同步记录的统计
 */
public abstract class SalaryAdjSyncPushFilterServiceImpl extends BaseSalaryAdjSyncPushServiceImpl {

    private static final Log LOGGER = LogFactory.getLog(SalaryAdjSyncPushFilterServiceImpl.class);

    /**
     * Entity numbers of the sync record and its detail rows; every query and save in this class
     * uses one of them.
     */
    protected static final String SYNC_ENTITY = "hcdm_adjsalsyn";
    protected static final String SYNC_DETAIL_ENTITY = "hcdm_adjsalsyndetail";

    /**
     * Fields read from details by pushRecord and pushByType; saveDetailStatus reloads whole rows
     * by id before saving, since rows queried with this list hold only these fields.
     */
    private static final String DETAIL_PUSH_PROPS = "id,adjsalsyn,adjfile.id,employee.id,syntype,status,bizdatacode,errormsg";

    /**
     * Never null after construction; validateBefore reads each record's synstatus, and
     * pushSyncData overwrites and saves that status on these same objects.
     */
    protected final DynamicObject[] syncRecords;

    protected SalaryAdjSyncPushFilterServiceImpl(DynamicObject[] syncRecords) {
        // A null argument becomes an empty array, so later length checks and loops need no null
        // guard; validateBefore then reports that there is nothing to push, unless the subclass
        // check already failed.
        this.syncRecords = syncRecords == null ? new DynamicObject[0] : syncRecords;
    }

    /**
     * 把参数（单个值、数组或集合）展开到 paramList，返回值的类型；类型不一致或无值时返回 null，Integer 按 Long 处理
     */
    protected static Class<?> adapterParams(Object params, List<Object> paramList) {
        // paramList is appended to, not cleared, so entries the caller already put there also go
        // through the null removal, the Integer widening and the type check.
        if (params == null) {
            return null;
        }
        // Collections and Object arrays are flattened element by element, and a long[] is boxed
        // one value at a time; any other value, other primitive arrays included, is added as a
        // single element.
        if (params instanceof Collection) {
            paramList.addAll((Collection<?>) params);
        } else if (params instanceof Object[]) {
            paramList.addAll(Arrays.asList((Object[]) params));
        } else if (params instanceof long[]) {
            Arrays.stream((long[]) params).forEach(paramList::add);
        } else {
            paramList.add(params);
        }
        // Nulls are removed first, so a list holding only nulls ends empty and gives null, and a
        // null element cannot fail the type check below.
        paramList.removeIf(ele -> ele == null);
        // Integer values become Long, so a mix such as List.of(5, 6L) gives [5L, 6L] and
        // Long.class rather than a type mismatch.
        for (int i = 0; i < paramList.size(); i++) {
            if (paramList.get(i) instanceof Integer) {
                paramList.set(i, ((Integer) paramList.get(i)).longValue());
            }
        }
        if (paramList.isEmpty()) {
            return null;
        }
        // The exact class of the first element is the reference and subclasses count as different;
        // List.of("A", 5L) gives null because Long differs from String.
        Class<?> clazz = paramList.get(0).getClass();
        for (Object param : paramList) {
            if (param.getClass() != clazz) {
                return null;
            }
        }
        return clazz;
    }

    /**
     * values 中在实体 entityNumber 的字段 field 上找不到的值
     */
    protected static Collection<Object> notExistBaseData(String entityNumber, String field, List<Object> values) {
        // Null or empty input returns an empty list without querying.
        if (values == null || values.isEmpty()) {
            return Lists.newArrayList();
        }
        DynamicObject[] exists = new SWCDataServiceHelper(entityNumber).query(field,
            new QFilter[] {new QFilter(field, "in", values)});
        // Both sides are compared as strings, so a stored Long 5 matches a requested "5" or 5L;
        // values ["A","B"] with only "A" stored returns ["B"], keeping the order and duplicates of
        // values.
        Set<String> existValues = Arrays.stream(exists).map(obj -> String.valueOf(obj.get(field))).collect(Collectors.toSet());
        return values.stream().filter(value -> !existValues.contains(String.valueOf(value))).collect(Collectors.toList());
    }

    /**
     * Loads every sync record that matches the single filter, with no field list given.
     */
    protected static DynamicObject[] querySynRecord(QFilter filter) {
        return new SWCDataServiceHelper(SYNC_ENTITY).loadDynamicObjectArray(new QFilter[] {filter});
    }

    /**
     * 子类的校验，返回错误信息；通过时返回 null
     */
    protected abstract String subValidate();

    /**
     * Success carries an empty list only when no error was collected; otherwise one message joins
     * all errors with the full-width semicolon and carries code 400.
     */
    @Override
    public BaseResult<List<String>> validateBefore() {
        List<String> errors = Lists.newArrayListWithExpectedSize(4);
        String subError = subValidate();
        if (subError != null) {
            errors.add(subError);
        }
        // The "nothing to push" error is added only when the subclass check passed, so a subclass
        // error is not followed by a second, generic one.
        if (syncRecords.length == 0 && subError == null) {
            errors.add(ResManager.loadKDString("没有需要推送的定调薪同步记录。", "SalaryAdjSyncPushFilterServiceImpl_0",
                "swc-hcdm-business", new Object[0]));
        }
        // Any record already syncing fails the whole validation, with one message per such record
        // naming its batch number.
        for (DynamicObject syncRecord : syncRecords) {
            if (SalaryAdjSyncConstants.SYNC_STATUS_SYNCING.equals(syncRecord.getString("synstatus"))) {
                errors.add(MessageFormat.format(ResManager.loadKDString("定调薪同步记录【{0}】正在同步中。",
                    "SalaryAdjSyncPushFilterServiceImpl_1", "swc-hcdm-business", new Object[0]),
                    syncRecord.getString("batchnumber")));
            }
        }
        if (errors.isEmpty()) {
            return BaseResult.success(errors);
        }
        return BaseResult.message(String.join("；", errors), 400);
    }

    @Override
    public SalaryAdjSyncPushResult pushSyncData() {
        // With no records the result holds an empty detail id list, and nothing is saved or
        // queried.
        List<Long> syncIds = Arrays.stream(syncRecords).map(rec -> rec.getLong("id")).collect(Collectors.toList());
        SalaryAdjSyncPushResult result = new SalaryAdjSyncPushResult(Lists.newArrayList(), null);
        if (syncIds.isEmpty()) {
            return result;
        }
        SWCDataServiceHelper syncHelper = new SWCDataServiceHelper(SYNC_ENTITY);
        // Records are saved as syncing before any detail is pushed, so a validateBefore run on
        // freshly queried records in the meantime reports them as syncing and stops.
        for (DynamicObject syncRecord : syncRecords) {
            syncRecord.set("synstatus", SalaryAdjSyncConstants.SYNC_STATUS_SYNCING);
        }
        syncHelper.save(syncRecords);
        SWCDataServiceHelper detailHelper = new SWCDataServiceHelper(SYNC_DETAIL_ENTITY);
        try {
            for (DynamicObject syncRecord : syncRecords) {
                // Only to-sync and failed details are pushed; details in any other status, synced
                // or syncing, are left alone, so a rerun retries just the failures.
                DynamicObject[] details = detailHelper.query(DETAIL_PUSH_PROPS, new QFilter[] {
                    new QFilter("adjsalsyn", "=", syncRecord.getLong("id")),
                    new QFilter("status", "in", new String[] {SynStatusEnum.TO_SYNC.getCode(), SynStatusEnum.FAILED.getCode()})});
                SalaryAdjSyncPushResult recordResult = pushRecord(syncRecord, details);
                List<DynamicObject> detailsWithStatus = recordResult.detailsWithStatus();
                // Statuses are saved per record right after its push, so records finished before
                // an exception keep their saved detail statuses.
                if (detailsWithStatus != null && !detailsWithStatus.isEmpty()) {
                    saveDetailStatus(detailHelper, detailsWithStatus);
                }
                // result accumulates the outcome of every record in push order.
                result.merge(recordResult);
            }
        } finally {
            // Runs even when a push or save throws, so every record set to syncing above is passed
            // to updateSyncRecStatus for its status and counts.
            syncIds.forEach(SalaryAdjSyncFacade::updateSyncRecStatus);
        }
        return result;
    }

    /**
     * 推送一条同步记录的明细：档案在更早的批次中还有未完成数据的明细不推送，其余按同步类型交给推送器
     */
    protected SalaryAdjSyncPushResult pushRecord(DynamicObject syncRecord, DynamicObject[] details) {
        // The result starts with every queried detail id, whether the detail ends up blocked,
        // pushed or without a pusher; an empty array returns at once without the blocking query.
        List<Long> detailIds = Arrays.stream(details).map(detail -> detail.getLong("id")).collect(Collectors.toList());
        SalaryAdjSyncPushResult recordResult = new SalaryAdjSyncPushResult(detailIds, null);
        if (details.length == 0) {
            return recordResult;
        }
        // Keyed by adjust file id; each value is the comma-joined batch numbers of older records
        // that still hold unfinished details of that file.
        Map<Long, String> blockedBatchOfFile = pendingBatchesOfOtherRecords(syncRecord, details);
        List<DynamicObject> blocked = Lists.newArrayList();
        Map<String, List<Long>> detailIdsOfType = Maps.newLinkedHashMap();
        for (DynamicObject detail : details) {
            // A detail is blocked when its file appears in any older unfinished record, whatever
            // its own sync type; blocked details are never handed to a pusher.
            if (blockedBatchOfFile.containsKey(detail.getLong("adjfile.id"))) {
                blocked.add(detail);
                continue;
            }
            // Grouped by sync type, so each pusher gets all ids of its type in one call.
            detailIdsOfType.computeIfAbsent(detail.getString("syntype"), key -> Lists.newArrayList()).add(detail.getLong("id"));
        }
        if (!blocked.isEmpty()) {
            Map<Long, String> errorOfEmployee = Maps.newHashMapWithExpectedSize(blocked.size());
            // The description of fail status 1007 is a MessageFormat template filled with the
            // batch list; without a description, the batch list alone becomes the error text.
            String tpl = AdjSalSynStatusEnum.getDesc(AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1007.getCode());
            for (DynamicObject detail : blocked) {
                String batches = blockedBatchOfFile.get(detail.getLong("adjfile.id"));
                // Keyed by employee id, so when one employee has several blocked details only the
                // last message is kept; all blocked details are passed with the message code of
                // fail status 1002.
                errorOfEmployee.put(detail.getLong("employee.id"), tpl == null ? batches : MessageFormat.format(tpl, batches));
            }
            recordResult.addSyncDetailsWith(blocked.toArray(new DynamicObject[0]),
                new Message(AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1002.getCode(), 400), errorOfEmployee);
        }
        // 删除、失效先于新增推送
        for (String syncType : new String[] {SalaryAdjSyncConstants.SYNC_TYPE_DELETE, SalaryAdjSyncConstants.SYNC_TYPE_EXPIRE,
            SalaryAdjSyncConstants.SYNC_TYPE_ADD}) {
            // Removing the entry leaves only types outside this fixed order for the loop below;
            // types {add, delete, other} are pushed as delete, add, other.
            List<Long> typeDetailIds = detailIdsOfType.remove(syncType);
            if (typeDetailIds != null) {
                recordResult.merge(pushByType(syncRecord, syncType, typeDetailIds));
            }
        }
        // The remaining types follow their first appearance among the details, kept by the linked
        // map.
        for (Map.Entry<String, List<Long>> entry : detailIdsOfType.entrySet()) {
            recordResult.merge(pushByType(syncRecord, entry.getKey(), entry.getValue()));
        }
        return recordResult;
    }

    /**
     * With no pusher for the type, the details are requeried by id and returned under fail status
     * 0000 instead of being skipped.
     */
    private SalaryAdjSyncPushResult pushByType(DynamicObject syncRecord, String syncType, List<Long> detailIds) {
        SalaryAdjSyncPusher pusher = SalaryAdjSyncPusher.bySyncType(syncType);
        if (pusher == null) {
            LOGGER.error("SalaryAdjSyncPushFilterServiceImpl: no pusher for sync type {}", syncType);
            SalaryAdjSyncPushResult result = new SalaryAdjSyncPushResult(detailIds, null);
            DynamicObject[] details = new SWCDataServiceHelper(SYNC_DETAIL_ENTITY).query(DETAIL_PUSH_PROPS,
                new QFilter[] {new QFilter("id", "in", detailIds)});
            result.addSyncDetails(details, new Message(AdjSalSynStatusEnum.HCDM_FAIL_STATUS_0000.getCode(), 400));
            return result;
        }
        return pusher.push(syncRecord, detailIds);
    }

    /**
     * 本记录明细涉及的档案在其他更早创建、未完成（未同步、同步中、同步失败）的同步记录中的批次号，键为档案ID
     */
    private Map<Long, String> pendingBatchesOfOtherRecords(DynamicObject syncRecord, DynamicObject[] details) {
        // Unlike the push query, syncing details count here too, so a file being synced in another
        // record also blocks.
        Set<Long> fileIds = Arrays.stream(details).map(detail -> detail.getLong("adjfile.id")).collect(Collectors.toSet());
        DynamicObject[] others = new SWCDataServiceHelper(SYNC_DETAIL_ENTITY).query("id,adjfile.id,adjsalsyn.id,batchnumber",
            new QFilter[] {new QFilter("adjfile.id", "in", fileIds),
                new QFilter("status", "in", new String[] {SynStatusEnum.TO_SYNC.getCode(), SynStatusEnum.SYNCHING.getCode(),
                    SynStatusEnum.FAILED.getCode()})});
        long syncRecordId = syncRecord.getLong("id");
        Map<Long, Set<String>> batchesOfFile = Maps.newHashMap();
        for (DynamicObject other : others) {
            // 只看更早生成的同步记录
            long otherSyncId = other.getLong("adjsalsyn.id");
            // Older means a smaller sync record id; the record's own details (equal id) and
            // details with no sync record (id 0) are ignored. Pushing record 20 while file 7 has a
            // failed detail in record 12 (batch B12) blocks file 7 with "B12".
            if (otherSyncId == 0L || otherSyncId >= syncRecordId) {
                continue;
            }
            // The TreeSet sorts and deduplicates batch numbers, so details in B2, B1 and B1 give
            // "B1,B2".
            batchesOfFile.computeIfAbsent(other.getLong("adjfile.id"), key -> Sets.newTreeSet()).add(other.getString("batchnumber"));
        }
        Map<Long, String> result = Maps.newHashMapWithExpectedSize(batchesOfFile.size());
        batchesOfFile.forEach((fileId, batches) -> result.put(fileId, String.join(",", batches)));
        return result;
    }

    /**
     * 按推送结果回写明细的状态与错误信息（明细为推送时查询的部分字段，按ID加载后回写）
     */
    private static void saveDetailStatus(SWCDataServiceHelper detailHelper, List<DynamicObject> detailsWithStatus) {
        // When ids repeat, the last status object wins.
        Map<Long, DynamicObject> statusOfId = Maps.newHashMapWithExpectedSize(detailsWithStatus.size());
        detailsWithStatus.forEach(detail -> statusOfId.put(detail.getLong("id"), detail));
        // Whole rows are loaded by id, because the pushed details carry only the selected fields.
        DynamicObject[] fullDetails = detailHelper.loadDynamicObjectArray(statusOfId.keySet().toArray());
        for (DynamicObject fullDetail : fullDetails) {
            DynamicObject status = statusOfId.get(fullDetail.getLong("id"));
            fullDetail.set("status", status.get("status"));
            fullDetail.set("errormsg", status.get("errormsg"));
            fullDetail.set("errormessage", status.get("errormessage"));
            // issend is set only on success; any other status leaves the loaded flag as it was.
            if (SynStatusEnum.SUCCESS.getCode().equals(status.getString("status"))) {
                fullDetail.set("issend", "1");
            }
        }
        // The extension runs only when one is registered, before the statuses are saved.
        HRPlugInProxyFactory.create(new AdjSalSynExtService(), IAdjSalSynExtService.class,
                "kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.IAdjSalSynExtService#beforeUpdateSyncDetailStatus", null)
                .callReplaceIfPresent((IAdjSalSynExtService ext) -> {
                    // The extension gets the same loaded rows that are saved next, with the new
                    // statuses already set, so changes it makes to them are saved too.
                    BeforeUpdateSyncDetailStatusEvent event = new BeforeUpdateSyncDetailStatusEvent();
                    event.setSyncDetails(fullDetails);
                    ext.beforeUpdateSyncDetailStatus(event);
                    return null;
                });
        // A single save covers all changed details of the record.
        detailHelper.save(fullDetails);
    }
}
