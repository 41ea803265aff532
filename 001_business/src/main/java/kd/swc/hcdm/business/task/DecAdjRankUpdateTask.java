/*
 * Clears the rank on salary adjustment records whose standard item does not use ranks under its
 * salary standard. execute first loads the ids of current history records with a non-zero boid.
 * Those ids are matched in batches of BATCH_SIZE against the boid column. Each batch runs in its
 * own new transaction. Records that fail the rank check get rank 0 and are updated. Finally the
 * task disables its schedule.
 */
package kd.swc.hcdm.business.task;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.swc.hcdm.business.salaryadjfile.AdjFileFormHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCMultithreadedQueryService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.ListUtils;

public class DecAdjRankUpdateTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(DecAdjRankUpdateTask.class);

    private static int BATCH_SIZE = 500;

    /**
     * 定调薪记录历史数据更新
     */
    private SWCDataServiceHelper recordService = new SWCDataServiceHelper("hcdm_salaryadjrecord");

    /**
     * Only the fields needed for the rank check; AdjFileFormHelper.itemUseRankFlag receives these
     * records and returns flags keyed by record id.
     */
    private String SELECT_FIELD = "id,salarystd.id,standarditem.id,rank.id";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // Restricts the initial query to current history versions; boid != 0 further drops rows
        // without a business object id.
        QFilter hisCurrFilter = BaseDataHisHelper.getHisCurrFilter();
        hisCurrFilter.and("boid", "!=", 0);

        long startTime = System.currentTimeMillis();
        logger.info("全量查询所有定调薪信息boid 开始，{}", new Date(startTime));
        DynamicObject[] allRecordBoIdDys = new SWCDataServiceHelper("hcdm_salaryadjrecord").queryOriginalArray("id", new QFilter[] {hisCurrFilter});
        long endTime = System.currentTimeMillis();
        logger.info("全量查询所有定调薪信息boid 结束，耗时 {} 秒", (endTime - startTime) / 1000);

        if (allRecordBoIdDys.length <= 0) {
            return;
        }

        // Collecting into a Set removes duplicate ids before partitioning.
        Set<Long> boIdSet = Arrays.stream(allRecordBoIdDys).map(boRecord -> (boRecord.getLong("id"))).collect(Collectors.toSet());
        logger.info("query total record boid is:{}", boIdSet.size());
        updateDecAdjData(boIdSet);

        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        // Only the schedule is disabled here, not the job.
        service.disableSchedule(taskInfo.getScheduleId());
        long endTime1 = System.currentTimeMillis();
        logger.info("DecAdjRankUpdateTask execute end...endTime = {}, costTime = {} second", new Date(endTime1), (endTime1 - startTime) / 1000);
    }

    /**
     * 更新定调薪数据
     */
    private void updateDecAdjData(Set<Long> boIdSet) {
        SWCMultithreadedQueryService service = SWCMultithreadedQueryService.getInstance();
        List<Long> adjfileList = new ArrayList<>(boIdSet);
        // Each slice of up to BATCH_SIZE ids is handled independently, so a failing slice rolls
        // back only its own transaction.
        ListUtils.partition(adjfileList, BATCH_SIZE).forEach(list -> batchHandleData(list, service));
    }

    private void batchHandleData(List<Long> list, SWCMultithreadedQueryService service) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // requiresNew isolates each batch from any surrounding transaction.
        TXHandle tx = TX.requiresNew();
        try {
            QFilter boFilter = new QFilter("boid", "in", list);
            DynamicObject[] recordDyns = service.getData("hcdm_salaryadjrecord", SELECT_FIELD,
                new QFilter[] {boFilter}, "", BATCH_SIZE);

            if (recordDyns == null || recordDyns.length <= 0) {
                // Returning inside try still passes through finally, which closes the transaction
                // without a commit.
                return;
            }
            logger.info("DecAdjRankUpdateTask recordDyns size:{}", recordDyns.length);
            Map<Long, Boolean> recordAndRanKMap = AdjFileFormHelper.itemUseRankFlag(new ArrayList<>
                (Arrays.asList(recordDyns)));
            List<DynamicObject> needUpdateList = Lists.newArrayListWithCapacity(recordDyns.length);
            for (DynamicObject recordDy : recordDyns) {
                // 记录id
                Long pkId = recordDy.getLong("id");
                // 薪资标准标识
                Long stdId = recordDy.getLong("salarystd.id");
                Long standarditemId = recordDy.getLong("standarditem.id");
                Long rankId = recordDy.getLong("rank.id");
                // Records lacking a standard, item or rank have nothing to clear and are skipped.
                if (stdId == 0 || standarditemId == 0 || rankId == 0) {
                    continue;
                }
                // An empty flag map makes every record skip, so no rank is cleared in this batch.
                if (recordAndRanKMap.isEmpty()) {
                    continue;
                }
                Boolean status = recordAndRanKMap.get(pkId);
                // A missing flag is treated like false, so a record absent from the map also has
                // its rank cleared.
                if (null == status || !status) {
                    recordDy.set("rank", 0);
                    needUpdateList.add(recordDy);
                }
            }
            // The update runs even when no record changed, passing an empty array.
            recordService.update(needUpdateList.toArray(new DynamicObject[0]));
            tx.commit();
        } catch (Exception ex) {
            tx.markRollback();
            logger.error("DecAdjRankUpdateTask error: ", ex);
        } finally {
            tx.close();
        }
    }
}
