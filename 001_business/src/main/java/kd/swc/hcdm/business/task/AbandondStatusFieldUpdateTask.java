/*
 * Marks the current version of adjustment file rows and salary adjustment record rows whose
 * datastatus is -1 as abandoned, then disables its own scheduled job. For each entity, the ids of
 * the matching current-version rows are collected and split into batches of 500. Each batch is
 * then used as boid values to load every version row and set its status to E. Both entities go
 * through the same pair of private methods, which differ only in the data service passed in.
 */
package kd.swc.hcdm.business.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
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
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 将 hcdm_adjfileinfo、hcdm_salaryadjrecord 中 datastatus 为 -1 的当前版本数据状态更新为废弃(E)
 **/
public class AbandondStatusFieldUpdateTask extends AbstractTask {

    /**
     * 日志
     */
    private static Log logger = LogFactory.getLog(AbandondStatusFieldUpdateTask.class);

    private SWCDataServiceHelper fileService = new SWCDataServiceHelper("hcdm_adjfileinfo");

    private SWCDataServiceHelper recordService = new SWCDataServiceHelper("hcdm_salaryadjrecord");

    /**
     * Upper bound on ids per "in" query and save; 1200 ids, for example, become batches of 500,
     * 500 and 200.
     */
    private static int BATCH_SIZE = 500;


    /**
     * 定时任务用于更新薪酬调整历史记录和薪酬调整档案最新版本为“废弃”
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        logger.info("AbandondStatusFieldUpdateTask begin");

        //定时任务执行 -1 数据更新为E 后 自动禁用
        updateStatusToAbandon(fileService);
        // The two entities are processed one after the other and independently; a failing batch of
        // the first does not stop the second, since batch errors are caught inside statusUpdate.
        updateStatusToAbandon(recordService);



        // The job is looked up through the inherited taskId and disabled after both updates, so
        // the next trigger does not repeat the work; the schedule itself is left enabled.
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
                TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
                service.disableJob(taskInfo.getJobId());


        logger.info("AbandondStatusFieldUpdateTask end");
    }


    /**
     * Loads all rows whose boid is among the given values, sets status to E on each and saves them
     * in one call; any exception is logged and swallowed, so the caller moves on to the next
     * batch.
     */
    private void statusUpdate(List<Long> boids,SWCDataServiceHelper serviceHelper) {
        try {
            // An empty batch returns before querying, so no "in" filter is built without values.
            if (CollectionUtils.isEmpty(boids)) {
                return;
            }
            QFilter filter = new QFilter("boid", "in", boids);
            //查询对应业务数据的全部版本
            DynamicObject[] dbVersionData = serviceHelper.query("id,status",new QFilter[]{filter});
            List<DynamicObject> saveList=new ArrayList<>(10);
            for (DynamicObject versionDy : dbVersionData) {
                versionDy.set("status", "E");
                saveList.add(versionDy);
            }
            serviceHelper.save(saveList.toArray(new DynamicObject[0]));
        }catch (Exception ex){
            logger.error("AbandondStatusFieldUpdateTask.statusUpdate error: ",ex);
        }
    }
    //查询当前版本且 datastatus 为 -1 的数据,将其状态更新为废弃
    private void updateStatusToAbandon(SWCDataServiceHelper serviceHelper ){
        // Only the current version with datastatus -1 is selected; the ids found here drive the
        // wider boid lookup in statusUpdate.
        QFilter filter = new QFilter("iscurrentversion", "=", "1");
        filter.and(new QFilter("datastatus", "=", "-1"));
        DynamicObject[] data=serviceHelper.query("id",new QFilter[]{filter});
        if(ArrayUtils.isEmpty(data)){
            return;
        }
        logger.info(" AbandondStatusFieldUpdateTask adjfileStatusUpdate.data.size:",data.length);
        List<Long> boids=Arrays.stream(data).map(obj->obj.getLong("id")).collect(Collectors.toList());
        ListUtils.partition(boids,BATCH_SIZE).forEach(list ->{
            statusUpdate(list,serviceHelper);
        });
    }

}
