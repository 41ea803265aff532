/*
 * One-shot scheduled task that runs six grade and rank data update routines in a fixed sequence.
 * Each routine's batchHandleData runs to completion before the next one starts. After all six, it
 * disables its own job and schedule so it does not fire again. Start and end are logged.
 */
package kd.swc.hcdm.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public class DecAdjGradeRankUpdateTask extends AbstractTask {

    private static final Log logger = LogFactory.getLog(DecAdjGradeRankUpdateTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("DecAdjGradeRankUpdateTask execute ");
        // The routines run on the calling thread in this order.
        new DecAdjApprEntryGradeRankRelUpdateTask().batchHandleData();
        new DecAdjApprGradeRankRangeUpdateTask().batchHandleData();
        new CandGradeRankUpdateTask().batchHandleData();
        new SalaryAdjRecordGradeRankRelUpdateTask().batchHandleData();
        new DecRelPersonStdScmUpdateTask().batchHandleData();
        new CandEscrowStaffUpdateTask().batchHandleData();
        // Reached only after every routine returns; an exception escaping a routine leaves the
        // schedule enabled.
        disableTask();
        logger.info("DecAdjGradeRankUpdateTask end ");
    }

    private void disableTask() {
        ScheduleManager serviceManager = ServiceFactory.getService(ScheduleManager.class);
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        serviceManager.disableJob(taskInfo.getJobId());
        serviceManager.disableSchedule(taskInfo.getScheduleId());
    }
}
