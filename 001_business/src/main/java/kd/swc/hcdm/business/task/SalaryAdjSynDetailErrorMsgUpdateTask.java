/*
 * Fills the empty error description of adjustment sync detail records, deriving it from each
 * record's error code. execute collects the ids of records with a code but no description,
 * processes them in chunks of BATCH_SIZE, and then disables the schedule of its own task. Because
 * the schedule is disabled after one pass, the task runs once per enable.
 */
package kd.swc.hcdm.business.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.swc.hcdm.business.salaryadjsync.AdjSalarySynHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.ListUtils;

public class SalaryAdjSynDetailErrorMsgUpdateTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(SalaryAdjSynDetailErrorMsgUpdateTask.class);

    private static int BATCH_SIZE = 500;
    private SWCDataServiceHelper synDetailService;

    public SalaryAdjSynDetailErrorMsgUpdateTask() {
        synDetailService = new SWCDataServiceHelper("hcdm_adjsalsyndetail");
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.debug("SalaryAdjSynDetailErrorMsgUpdateTask begin");
        doUpdateErrorMessage();
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        // taskId identifies the running task; its schedule is looked up and disabled so that later
        // triggers do not repeat the work.
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        service.disableSchedule(taskInfo.getScheduleId());
        logger.debug("SalaryAdjSynDetailErrorMsgUpdateTask ended");

    }
    private void doUpdateErrorMessage(){
        Set<Long> synDetailIds = getNeedUpdateSynDetailID();
        if (org.apache.commons.collections.CollectionUtils.isNotEmpty(synDetailIds)) {
            logger.info("query total syndetail number is:{}", synDetailIds.size());
            List<Long> adjfileList = new ArrayList<>(synDetailIds);
            // Chunks the ids so that each query's "in" filter holds at most BATCH_SIZE values. For
            // example, 1200 ids give chunks of 500, 500 and 200.
            List<List<Long>> partitionList = ListUtils.partition(adjfileList, BATCH_SIZE);
            for (List<Long> list : partitionList) {
                batchHandleData(list);
            }
        }
    }

    private void batchHandleData(List<Long> synDetailList){
        if(org.apache.commons.collections.CollectionUtils.isEmpty(synDetailList)){
            return;
        }
        // Loads only the code and description fields, overwrites the description with the text
        // that AdjSalarySynHelper maps from the code, then saves the whole chunk in one update.
        DynamicObject[] synDetails = synDetailService.query("errormessage,errormsg", new QFilter[]{new QFilter("id", "in", synDetailList)});
        for(DynamicObject synDetail : synDetails){
            synDetail.set("errormessage",AdjSalarySynHelper.getErrorDescByCode(synDetail.getString("errormsg")));
        }
        synDetailService.update(synDetails);

    }

    private Set<Long> getNeedUpdateSynDetailID(){
        // A blank field is stored as a single space here. The filter selects records whose code is
        // set but whose description is still blank.
        QFilter filter = new QFilter("errormsg", "!=", " ");
        filter.and(new QFilter("errormessage", "=", " "));
        DynamicObject[] query = synDetailService.query("id", new QFilter[]{filter});
        return Arrays.stream(query).map(o -> o.getLong("id")).collect(Collectors.toSet());
    }
}
