/*
 * A scheduled task that sets the calctype of salary adjustment records from the approval-person
 * entries they came from, then disables its own schedule. It selects records with the ADJATTRTYPE
 * attribution type and the DECADJ data source, keeping each record's id and bussinessid (the
 * approval bill id), and splits them into batches of 500. Each batch loads the approval-person
 * rows of its bills and builds three lookup maps. Each record is then matched first by file
 * version, then by the after-adjustment file version, then by file id. The batch is updated inside
 * one transaction. Records with no match keep their calctype, and their ids are logged.
 */
package kd.swc.hcdm.business.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hcdm.common.enums.EventTypeEnum;

import org.apache.commons.collections4.ListUtils;

/**
 * @Description 修复薪酬调整事务调薪记录的计算方式
 */
public class SalaryAdjRecordFieldUpdateTask extends AbstractTask {

    private static final Log logger = LogFactory.getLog(SalaryAdjRecordFieldUpdateTask.class);
    private static final int BATCH_SIZE = 500;
    private final HRBaseServiceHelper recordService = new HRBaseServiceHelper("hcdm_salaryadjrecord");

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("SalaryAdjRecordFieldUpdateTask begin");
        doUpdateCalcType();
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        // Only the schedule is disabled here; the job itself is left enabled.
        service.disableSchedule(taskInfo.getScheduleId());
        logger.debug("SalaryAdjRecordFieldUpdateTask finish");
    }

    /**
     * @Description 执行修复逻辑
     */
    private void doUpdateCalcType() {
        List<Map<String, Long>> recordIdInfoList = getNeedUpdateRecordIdInfoMap();
        if (!CollectionUtils.isEmpty(recordIdInfoList)) {
            logger.info("SalaryAdjRecordFieldUpdateTask recordIdInfoList size is:{}", recordIdInfoList.size());
            // Each 500-entry slice runs in its own transaction, so a failed batch rolls back alone
            // and the later batches still run.
            ListUtils.partition(recordIdInfoList, BATCH_SIZE).forEach(list -> batchHandleData(list));
        }
    }

    /**
     * @Description 批量精准修复调薪数据
     * @param recordIdInfoList
     * @return void
     */
    private void batchHandleData(List<Map<String, Long>> recordIdInfoList) {
        if (CollectionUtils.isEmpty(recordIdInfoList)) {
            return;
        }
        // A record's bussinessid is matched against the person rows' adjapprbill; collecting into
        // sets means each bill is queried only once, even when it has several records.
        Set<Long> decAdjBillIdSet = recordIdInfoList.stream().map(map -> map.get("bussinessid")).collect(Collectors.toSet());
        Set<Long> recordInfoIdSet = recordIdInfoList.stream().map(map -> map.get("id")).collect(Collectors.toSet());
        List<QFilter> personFilters = Lists.newArrayList();
        personFilters.add(new QFilter("adjapprbill", "in", decAdjBillIdSet));
        // Because entryentity fields are selected, each returned row pairs one person with one
        // entry's standard item and calctype.
        DynamicObjectCollection queryResult = QueryServiceHelper.query("hcdm_adjapprperson",
                "adjapprbill,afteradjfilevid.id,adjfile.id,adjfilevid.id,entryentity.standarditem.id,entryentity.calctype",
                personFilters.toArray(new QFilter[0]));
        // 调薪审批单-员工  ----> 调薪档案id + 标准项
        Map<String, DynamicObject> personByFileVid = queryResult.stream().collect(Collectors.toMap(dy -> String.valueOf(
                dy.getLong("adjapprbill")) + String.valueOf(dy.getLong("adjfilevid.id") + String.valueOf(dy.getLong("entryentity.standarditem.id"))), dy -> dy, (k1, k2) -> k1));
        // Same key form, but using the after-adjustment file version, so a record that points at
        // the new version still finds its person row.
        Map<String, DynamicObject> personByAfterFileVid = queryResult.stream().collect(Collectors.toMap(dy -> String.valueOf(
                dy.getLong("adjapprbill")) + String.valueOf(dy.getLong("afteradjfilevid.id") + String.valueOf(dy.getLong("entryentity.standarditem.id"))), dy -> dy, (k1, k2) -> k1));
        // Key uses the file id instead of a version id; it is the last fallback in
        // dealRecordCaclType.
        Map<String, DynamicObject> personByFileId = queryResult.stream().collect(Collectors.toMap(dy -> String.valueOf(
                dy.getLong("adjapprbill")) + String.valueOf(dy.getLong("adjfile.id") + String.valueOf(dy.getLong("entryentity.standarditem.id"))), dy -> dy, (k1, k2) -> k1));
        Set<Long> unmatchedRecordIds = Sets.newHashSet();
        // TX.required gives a transaction for this batch; markRollback in the catch undoes the
        // update on any exception, and close in finally always ends the transaction.
        TXHandle tx = TX.required();
        try {
            QFilter idFilter = new QFilter("id", "in", recordInfoIdSet);
            logger.info("SalaryAdjRecordFieldUpdateTask recordInfoIdSet is [{}]:", recordInfoIdSet);
            DynamicObject[] recordDys = recordService.query(
                    "id,standarditem,bussinessid,salaryadjfile,salaryadjfilevid,calctype", new QFilter[]{idFilter});
            logger.info("SalaryAdjRecordFieldUpdateTask recordDys size: [{}]:", recordDys.length);
            dealRecordCaclType(personByFileVid, personByAfterFileVid, personByFileId, unmatchedRecordIds, recordDys);
            if (!CollectionUtils.isEmpty(unmatchedRecordIds)) {
                logger.info("SalaryAdjRecordFieldUpdateTask unmatchedRecordIds is [{}]:", unmatchedRecordIds);
            }
           // All loaded records are written back, including unmatched ones, whose calctype is
           // unchanged.
           recordService.update(recordDys);
        } catch (Exception ex) {
            tx.markRollback();
            logger.error("SalaryAdjRecordFieldUpdateTask error: ", ex);
        } finally {
            tx.close();
        }
    }

    /**
     * @Description 处理调薪记录的计算方式
     * @param personByFileVid:按调薪档案版本匹配
     * @param personByAfterFileVid:按调整后调薪档案版本匹配
     * @param personByFileId:按调薪档案匹配
     * @param unmatchedRecordIds:未匹配到调薪审批人员的记录ID
     * @param recordDys:需要处理的批量调薪记录
     * @return void
     */
    private void dealRecordCaclType(Map<String, DynamicObject> personByFileVid, Map<String, DynamicObject> personByAfterFileVid,
                                    Map<String, DynamicObject> personByFileId, Set<Long> unmatchedRecordIds,
                                    DynamicObject[] recordDys) {
        // For each record the lookup goes in this order: version key in personByFileVid, then the
        // same key in personByAfterFileVid, then a file-id key in personByFileId. For example,
        // with bussinessid 100, file version 200, file 50 and standard item 300, it tries
        // "100200300" twice and then "10050300". The first hit copies entryentity.calctype; if
        // none hits, the record id is added to unmatchedRecordIds.
        for (DynamicObject recordDy : recordDys) {
            long businessId = recordDy.getLong("bussinessid");
            long standardItemId = recordDy.getLong("standarditem.id");
            long salaryAdjFileVid = recordDy.getLong("salaryadjfilevid.id");
            long salaryAdjFileId = recordDy.getLong("salaryadjfile.id");
            String key = String.valueOf(businessId) + String.valueOf(salaryAdjFileVid) + String.valueOf(standardItemId);
            DynamicObject personDy = personByFileVid.get(key);
            if (personDy != null) {
                recordDy.set("calctype", personDy.getString("entryentity.calctype"));
            } else {
                personDy = personByAfterFileVid.get(key);
                if (personDy != null) {
                    recordDy.set("calctype", personDy.getString("entryentity.calctype"));
                } else {
                    // The key is rebuilt with the file id, since neither version key matched.
                    key = String.valueOf(businessId) + String.valueOf(salaryAdjFileId) + String.valueOf(standardItemId);
                    personDy = personByFileId.get(key);
                    if (personDy != null) {
                        recordDy.set("calctype", personDy.getString("entryentity.calctype"));
                    } else {
                        unmatchedRecordIds.add(recordDy.getLong("id"));
                    }
                }
            }
        }
    }

    /**
     * @Description 获取需要更新的调薪记录信息，每条包含记录ID(id)和调薪审批单ID(bussinessid)
     * @return List<Map < String, Long>>
     */
    private List<Map<String, Long>> getNeedUpdateRecordIdInfoMap() {
        // The two filters are combined with AND, so only records with the ADJATTRTYPE attribution
        // code and the DECADJ data source are returned.
        List<QFilter> qFilters = Lists.newArrayList();
        qFilters.add(new QFilter("salaryadjrsn.attributiontype", "=", AdjAttributionType.ADJATTRTYPE.getCode()));
        qFilters.add(new QFilter("datasource", "=", EventTypeEnum.DECADJ.getCode()));
        List<Map<String, Long>> result = Lists.newArrayList();
        // The DataSet is closed by try-with-resources, so each row is copied into its own map
        // while the DataSet is being read.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(SalaryAdjRecordFieldUpdateTask.class.getName(), "hcdm_salaryadjrecord",
                "id,bussinessid", qFilters.toArray(new QFilter[0]), null)) {
            for (Row row : dataSet) {
                Map<String, Long> infoMap = Maps.newHashMap();
                infoMap.put("id", row.getLong("id"));
                infoMap.put("bussinessid", row.getLong("bussinessid"));
                result.add(infoMap);
            }
        }
        logger.info("SalaryAdjRecordFieldUpdateTask getNeedUpdateRecordIdInfoMap is [{}]:", result);
        return result;
    }
}
