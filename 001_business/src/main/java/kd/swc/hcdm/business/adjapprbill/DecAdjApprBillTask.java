/*
 * Runs on a worker thread after a pay adjustment bill is approved. For each bill, it turns the
 * persons that are confirmed and still to sync, or that failed to sync, into adjustment records
 * under one DECADJ event per bill. run installs the caller's RequestContext and reloads the bills
 * by id. Then, for each bill, it queries pending persons through getPendingPersonFilters, begins
 * an event, passes the bill and persons to DecAdjApprBillSynServiceHelper, and re-counts pending
 * persons with the same filter. The event is ended only when that recount is zero; otherwise it is
 * logged and left for the retry task. Failures are caught per bill, so one bad bill does not stop
 * the rest.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.google.common.collect.Lists;

import java.util.Arrays;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.enums.SynStatusEnum;
import kd.swc.hcdm.common.constants.DecAdjApprConstants;
import kd.swc.hcdm.common.enums.ConfirmStatusEnum;
import kd.swc.hcdm.common.enums.EventTypeEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 异步任务：审批通过（或提交生效）后，把申请单中已确认、待同步或同步失败的调薪人员同步为定调薪记录，
 * 每张申请单一个定调薪事件
 */
public class DecAdjApprBillTask implements Runnable {

    private static final Log logger = LogFactory.getLog(DecAdjApprBillTask.class);

    private final DynamicObject[] dataEntities;

    private final String operationCode;

    private final RequestContext requestContext;

    public DecAdjApprBillTask(DynamicObject[] dataEntities, String operationCode, RequestContext requestContext) {
        this.dataEntities = dataEntities;
        this.operationCode = operationCode;
        this.requestContext = requestContext;
    }

    @Override
    public void run() {
        // The caller's context is copied onto this thread so that the platform calls below run
        // under it, not under the pool thread's own context; a null context leaves the thread as
        // it is.
        if (requestContext != null) {
            RequestContext.copyAndSet(requestContext);
        }
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        logger.info("DecAdjApprBillTask begin, bills:{}, operation:{}", dataEntities.length, operationCode);
        AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);
        SWCDataServiceHelper billHelper = new SWCDataServiceHelper("hcdm_adjapprbill");
        SWCDataServiceHelper personHelper = new SWCDataServiceHelper(DecAdjApprConstants.HCDM_ADJAPPRPERSON);
        // Only the ids of the passed entities are used, and the bills are reloaded so the sync
        // works on their full stored data.
        Object[] billIds = Arrays.stream(dataEntities).map(obj -> obj.getLong("id")).toArray();
        DynamicObject[] bills = billHelper.loadDynamicObjectArray(billIds);
        for (DynamicObject bill : bills) {
            long billId = bill.getLong("id");
            try {
                QFilter[] filters = getPendingPersonFilters(billId);
                // Only the id, bill and status fields are read, which is enough to identify the
                // persons and check their status.
                DynamicObject[] persons = personHelper.query("id,adjapprbill,synstatus,confirmstatus", filters);
                // A bill with no pending persons gets no event at all.
                if (persons.length == 0) {
                    continue;
                }
                String event = adjFileApplicationService.beginEvent(EventTypeEnum.DECADJ.getCode());
                DecAdjApprBillSynServiceHelper.asynDataToRelPerson(event, bill, operationCode, persons);
                // 事件在申请单没有待同步人员时结束，否则留给定时任务重试
                if (personHelper.count(getPendingPersonFilters(billId)) == 0) {
                    adjFileApplicationService.endEvent(Lists.newArrayList(event));
                } else {
                    logger.error("DecAdjApprBillTask bill:{} has persons left to sync, retry task will sync them.", billId);
                }
            } catch (Exception e) {
                // The exception is logged with the bill id and the loop moves on to the next bill.
                logger.error("DecAdjApprBillTask bill:" + billId + " sync failed", e);
            }
        }
        logger.info("DecAdjApprBillTask end.");
    }

    private static QFilter[] getPendingPersonFilters(long billId) {
        // Pending means: belongs to the bill, sync status TO_SYNC or FAILED, and confirm status
        // HAS_CONFIRM. A fresh array is built on each call so run can use it both for the query
        // and for the recount after syncing.
        return new QFilter[]{new QFilter(DecAdjApprConstants.KEY_ADJAPPRBILL, "=", billId),
                new QFilter(DecAdjApprConstants.KEY_SYNSTATUS, "in",
                        Lists.newArrayList(SynStatusEnum.TO_SYNC.getCode(), SynStatusEnum.FAILED.getCode())),
                new QFilter(DecAdjApprConstants.KEY_CONFIRMSTATUS, "in",
                        Lists.newArrayList(ConfirmStatusEnum.HAS_CONFIRM.getCode()))};
    }
}
