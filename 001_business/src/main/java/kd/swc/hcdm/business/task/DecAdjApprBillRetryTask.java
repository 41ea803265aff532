/*
 * Retries pushing confirmed salary adjustment approval persons whose sync is pending or failed.
 * Each run reads up to 1000 such persons, groups them by approval bill and loads the bills. For
 * each bill it opens a decision-adjustment event and syncs that bill's persons as a timer-task
 * operation. It then recounts the bill's persons that still need syncing, closes the event only
 * when none are left, and otherwise leaves the remainder to a later run.
 */
package kd.swc.hcdm.business.task;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprBillSynServiceHelper;
import kd.swc.hcdm.common.enums.ConfirmStatusEnum;
import kd.swc.hcdm.business.adjapprbill.enums.SynStatusEnum;
import kd.swc.hcdm.common.enums.EventTypeEnum;
import kd.swc.hcdm.common.enums.SynOperationEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;

public class DecAdjApprBillRetryTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(DecAdjApprBillRetryTask.class);

    //每次任务获取的调薪审批人员数量上限
    private static final int BATCH_SIZE = 1000;

    private AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);


    /**
     * The person entity's property list is built once when the class loads and is reused for every
     * query.
     */
    private static final String adjApprPerSelectProperties = SWCHisBaseDataHelper.getSelectProperties("hcdm_adjapprperson");

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("DecAdjApprBillRetryTask.execute: begin.");

        // Persons waiting to sync and persons whose earlier sync failed are both retried, but only
        // when already confirmed.
        QFilter synStatusQFilter = new QFilter("synstatus", "in", Lists.newArrayList(SynStatusEnum.TO_SYNC.getCode(),
                SynStatusEnum.FAILED.getCode()));

        QFilter confirmStatusQFilter = new QFilter("confirmstatus", "in", Lists.newArrayList(ConfirmStatusEnum.HAS_CONFIRM.getCode()));
        SWCDataServiceHelper adjApprPersonHelper = new SWCDataServiceHelper("hcdm_adjapprperson");

        QFilter[] qFilters = new QFilter[]{synStatusQFilter, confirmStatusQFilter};
        // Sorting by bill keeps each bill's persons contiguous, so the 1000-row cap can leave at
        // most the last bill only partly loaded.
        DynamicObject[] adjApprPersonArray = adjApprPersonHelper.query(adjApprPerSelectProperties, qFilters,
                "adjapprbill desc", BATCH_SIZE);
        // An empty batch ends the run without touching any bill or event.
        if (adjApprPersonArray.length == 0) {
            return;
        }

        // Groups the batch by bill id, giving one sync call and one event per bill.
        Map<Long, List<DynamicObject>> adjApprPersonGroupMap = Arrays.stream(adjApprPersonArray)
                .collect(Collectors.groupingBy(item -> item.getLong("adjapprbill")));

        Set<Long> adjApprBillSet = adjApprPersonGroupMap.keySet();

        SWCDataServiceHelper adjApprBillHelper = new SWCDataServiceHelper("hcdm_adjapprbill");

        DynamicObject[] adjApprBillObjArray = adjApprBillHelper.query(adjApprBillSet.toArray());

        // Maps each loaded bill by its id, so each group below can find its bill.
        Map<Long, DynamicObject> adjApprBillMap = Arrays.stream(adjApprBillObjArray)
                .collect(Collectors.toMap(item -> item.getLong("id"), Function.identity()));

        for (Map.Entry<Long, List<DynamicObject>> adjApprPersonGroupMapEntry : adjApprPersonGroupMap.entrySet()) {

            Long adjApprBillId = adjApprPersonGroupMapEntry.getKey();

            DynamicObject adjApprBillDyObj = adjApprBillMap.get(adjApprBillId);

            // A fresh event is opened for each bill and passed to the sync, so each bill's event
            // is closed or left open separately.
            String event = adjFileApplicationService.beginEvent(EventTypeEnum.DECADJ.getCode());

            List<DynamicObject> adjApprPersonList = adjApprPersonGroupMap.get(adjApprBillId);

            DynamicObject[] adjApprPersonObjArray = adjApprPersonList
                    .toArray(new DynamicObject[adjApprPersonList.size()]);

            DecAdjApprBillSynServiceHelper.asynDataToRelPerson(event, adjApprBillDyObj, SynOperationEnum.TIMER_TASK.getCode(),
                    adjApprPersonObjArray);

            QFilter adjApprBillQFilter = new QFilter("adjapprbill", "in", adjApprBillId);

            // Recounts this bill's persons that are still pending or failed after the sync. Zero
            // closes the event; otherwise the event stays open and an error is logged, and a later
            // run picks up the rest, including persons beyond the batch cap.
            Integer count = adjApprPersonHelper.count(new QFilter[]{adjApprBillQFilter, synStatusQFilter, confirmStatusQFilter});

            if (count == 0) {
                adjFileApplicationService
                        .endEvent(Lists.newArrayList(event));
            } else {
                logger.error("apprbillid = {} timer task syn data finished, left data to be deal, need timer task todo again.",
                        adjApprBillId);
            }


        }

        logger.info("DecAdjApprBillRetryTask.execute: end.");

    }
}
