/*
 * Runnable that copies a request context onto its thread and runs one of two actions chosen by the
 * action string. prepareData produces parameter maps and syncData consumes them. They communicate
 * only through the shared CandSetSalApplySyncConfig: its data queue, page size and query-complete
 * flag. The consumer keeps running until the flag is set and the queue is empty, or until it sees
 * six empty polls in a row. For that reason the producer sets the flag when it finishes, and also
 * when it fails.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.syncfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.CandidateSetSalApplyService;
import kd.swc.hcdm.business.candidatesetsalaryappl.syncfile.log.SyncAdjFileLogInfo;
import kd.swc.hcdm.business.candidatesetsalaryappl.syncfile.log.SyncAdjFileLogService;
import kd.swc.hcdm.business.salaryadjfile.DecAdjInfoServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * Description: 候选人定薪申请单同步定调薪档案任务：prepareData 查询需要同步的人员并组装参数放入队列，
 * syncData 从队列取出参数保存定调薪数据，回写人员的同步档案状态并记录同步日志
 */
public class CandSetSalApplySyncFileTask implements Runnable {

    protected static final Log logger = LogFactory.getLog(CandSetSalApplySyncFileTask.class);
    public static final String ACTION_PREPAREDATA = "prepareData";
    public static final String ACTION_SYNCDATA = "syncData";

    private static final String APPL_ENTITY = "hcdm_candsetsalappl";
    private static final String LOG_ENTITY = "hcdm_syncadjfilelog";
    /**
     * Key in each parameter map that holds the application id. writeBack groups the batch by this
     * key.
     */
    private static final String KEY_APPLY_ID = "bussinessid";
    /**
     * Key in each result row that holds the person row id, used to match results back to persons.
     */
    private static final String KEY_PERSON_ID = "uniquecode";

    /**
     * Captured on the submitting thread and installed on the worker thread in run.
     */
    private final RequestContext reqContext;
    private final CandSetSalApplySyncConfig conf;
    private final String action;

    public CandSetSalApplySyncFileTask(RequestContext reqContext, CandSetSalApplySyncConfig conf, String action) {
        this.reqContext = reqContext;
        this.conf = conf;
        this.action = action;
    }

    @Override
    public void run() {
        try {
            // Platform calls made by either action then run under the submitting request's
            // context.
            RequestContext.copyAndSet(this.reqContext);
            // An unknown action does nothing.
            switch (this.action) {
                case ACTION_PREPAREDATA: {
                    logger.info("CandSetSalApplySyncFileTask run prepareData start...");
                    this.prepareData();
                    logger.info("CandSetSalApplySyncFileTask run prepareData end...");
                    break;
                }
                case ACTION_SYNCDATA: {
                    logger.info("CandSetSalApplySyncFileTask run syncData start...");
                    this.syncData();
                    logger.info("CandSetSalApplySyncFileTask run syncData end...");
                    break;
                }
                default: {
                    // noop
                }
            }
        } catch (final Exception e) {
            logger.error("CandSetSalApplySyncFileTask run error + {} ; msg: {}", action, e);
            if (ACTION_PREPAREDATA.equals(action)) {
                // 准备数据失败时也要结束，否则同步数据的任务会一直等待
                this.conf.setQueryComplete(true);
            }
        } finally {
            // Clears the context so the thread does not keep it after the task.
            RequestContext.set(null);
        }
    }

    /**
     * 分批查询申请单，审批通过且已确认入职、未同步档案的人员组装同步参数后放入队列
     */
    protected void prepareData() throws InterruptedException {
        List<Long> applyIds = this.conf.getApplyIds();
        try {
            if (CollectionUtils.isEmpty(applyIds)) {
                return;
            }
            LinkedBlockingQueue<Map<String, Object>> dataQueue = this.conf.getDataQueue();
            // Applications are queried one page at a time. Guava's partition requires a positive
            // page size.
            for (List<Long> ids : Lists.partition(applyIds, this.conf.getPageSize())) {
                DynamicObject[] applies = CandidateSetSalApplyService.queryApplById(new HashSet<>(ids));
                if (applies == null) {
                    continue;
                }
                for (DynamicObject apply : applies) {
                    for (DynamicObject person : apply.getDynamicObjectCollection("candsetsalperson")) {
                        // Persons that are not eligible for file sync, or already synced with
                        // status "1", are skipped. Failed ones with status "2" are queued again.
                        if (!CandidateSetSalApplyService.isSyncFile(apply, person) || "1".equals(person.getString("syncfilestatus"))) {
                            continue;
                        }
                        Map<String, Object> data = CandSetSalApplySyncParaMapper.transformToMap(apply, person);
                        if (this.conf.getCustomParas() != null) {
                            // putIfAbsent lets custom parameters only fill keys the mapper left
                            // unset.
                            this.conf.getCustomParas().forEach(data::putIfAbsent);
                        }
                        // put blocks while the queue is at capacity, so a slow consumer throttles
                        // this producer.
                        dataQueue.put(data);
                    }
                }
            }
        } finally {
            // 标记"数据准备"结束，syncData 中的循环据此判断是否退出
            this.conf.setQueryComplete(true);
        }
    }

    /**
     * 从队列取出同步参数，保存定调薪数据，回写人员同步档案状态与档案，并记录同步日志
     */
    protected void syncData() throws InterruptedException {
        LinkedBlockingQueue<Map<String, Object>> dataQueue = this.conf.getDataQueue();
        // Counts consecutive empty polls and is reset whenever data arrives.
        int timeout = 0;
        DecAdjInfoServiceHelper decAdjInfoServiceHelper = new DecAdjInfoServiceHelper();
        while (!this.conf.isQueryComplete() || !dataQueue.isEmpty()) {
            // 连续多次读取不到数据，直接退出
            if (timeout > 5) {
                logger.info("CandSetSalApplySyncFileTask syncData time out");
                break;
            }
            Map<String, Object> data = dataQueue.poll(5, TimeUnit.SECONDS);
            if (data == null || data.isEmpty()) {
                timeout++;
                continue;
            }
            timeout = 0;
            List<Map<String, Object>> dataList = Lists.newArrayListWithExpectedSize(this.conf.getPageSize());
            dataList.add(data);
            // Drains up to a page more on top of the polled map, so one batch can hold pageSize
            // plus one maps. With a page size of 100, that is 101.
            dataQueue.drainTo(dataList, this.conf.getPageSize());
            Map<String, Object> result = decAdjInfoServiceHelper.saveDecAdjData(dataList);
            this.conf.setSyncDatas(dataList);
            writeBack(dataList, result);
        }
    }

    /**
     * 回写人员的同步档案状态（1 成功，2 失败）与档案，并为每个人员记录一条同步日志
     */
    @SuppressWarnings("unchecked")
    private void writeBack(List<Map<String, Object>> dataList, Map<String, Object> result) {
        // A null result or a missing "data" entry gives no rows, so no person is updated and no
        // log is written.
        List<Map<String, Object>> rows = result == null ? Lists.newArrayList()
            : (List<Map<String, Object>>) MapUtils.getObject(result, "data", Lists.newArrayList());
        Map<String, Map<String, Object>> rowOfPerson = Maps.newHashMapWithExpectedSize(rows.size());
        // Rows are keyed by person id as a string, matching person.getString("id") below.
        rows.forEach(row -> rowOfPerson.put(MapUtils.getString(row, KEY_PERSON_ID), row));
        Map<Long, List<Map<String, Object>>> dataOfApply = Maps.newHashMap();
        // Maps without an application id are grouped under 0.
        dataList.forEach(data -> dataOfApply.computeIfAbsent(MapUtils.getLong(data, KEY_APPLY_ID, 0L), key -> Lists.newArrayList()).add(data));
        // Applications are re-queried so the write-back goes to current objects.
        DynamicObject[] applies = CandidateSetSalApplyService.queryApplById(dataOfApply.keySet());
        if (applies == null) {
            return;
        }
        HRBaseServiceHelper logHelper = new HRBaseServiceHelper(LOG_ENTITY);
        List<DynamicObject> logs = Lists.newArrayListWithExpectedSize(dataList.size());
        for (DynamicObject apply : applies) {
            for (DynamicObject person : apply.getDynamicObjectCollection("candsetsalperson")) {
                Map<String, Object> row = rowOfPerson.get(person.getString("id"));
                // Persons of these applications that have no result row in this batch are left
                // unchanged.
                if (row == null) {
                    continue;
                }
                boolean success = MapUtils.getBooleanValue(row, "success", false);
                person.set("syncfilestatus", success ? "1" : "2");
                Long fileId = MapUtils.getLong(row, "salaryfileid");
                // The file reference is written only on success with a non-zero file id. A failed
                // person keeps any earlier file reference.
                if (success && fileId != null && fileId != 0L) {
                    person.set("salaryadjfile", fileId);
                }
                SyncAdjFileLogInfo logInfo = new SyncAdjFileLogInfo();
                logInfo.setUniqueCode(person.getString("id"));
                logInfo.setApplyBillType(APPL_ENTITY);
                logInfo.setApplyBillId(apply.getLong("id"));
                logInfo.setApplBillNum(apply.getString("billno"));
                logInfo.setDepEmpId(person.getLong("depemp.id"));
                // A missing file id is logged as 0.
                logInfo.setAdjFileId(fileId == null ? 0L : fileId);
                logInfo.setOperation(this.conf.getSyncOperation());
                logInfo.setSuccess(success);
                logInfo.setErrorMsg(MapUtils.getString(row, "errormsg"));
                logs.add(SyncAdjFileLogService.toDynamic(logInfo, logHelper));
            }
        }
        // All applications are updated in one call before the logs are saved as one batch.
        new HRBaseServiceHelper(APPL_ENTITY).update(applies);
        if (!logs.isEmpty()) {
            logHelper.save(logs.toArray(new DynamicObject[0]));
        }
    }
}
