/*
 * Fills in a missing base work location on salary adjustment approval persons and on salary
 * adjustment records, then disables its own schedule and job. For each entity, rows whose
 * baselocation id is 0 or null are collected, and their ids are split into batches of 500. Each
 * batch is reloaded with the employee reference it needs. The employees' permanent work places
 * come from DecAdjApprGridHelper.getPermanentWorkPlace as a map keyed by employee id, and the
 * "location" value of each hit is copied into baselocation before the batch is saved. Approval
 * persons read the employee directly; records read it through their salary adjustment file.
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
import kd.swc.hcdm.business.adjapprbill.DecAdjApprGridHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;

public class AdjBaseLocationUpdateTask extends AbstractTask {

    /**
     * 日志
     */
    private static Log logger = LogFactory.getLog(AdjBaseLocationUpdateTask.class);

    SWCDataServiceHelper personService = new SWCDataServiceHelper("hcdm_adjapprperson");


    SWCDataServiceHelper recordService = new SWCDataServiceHelper("hcdm_salaryadjrecord");

    /**
     * Batch size for the id lists; 1200 candidate rows are handled as 500, 500 and 200.
     */
    private static int BATCH_SIZE = 500;


    /**
     * 定时任务用于补全调薪审批人员及调薪记录中缺失的基准工作地点
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        logger.info("AdjBaseLocationUpdateTask begin");

        //补全基准工作地点
        adjapprPersonLocationUpdate();
        // Persons are handled before records; each batch catches its own exceptions, so a failing
        // batch only skips its own rows.
        adjSalaryaRecordLocationUpdate();

        // Both the schedule and the job of this task, found via the inherited taskId, are disabled
        // so the fill does not run again.
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        service.disableSchedule(taskInfo.getScheduleId());
        service.disableJob(taskInfo.getJobId());
        logger.info("AdjBaseLocationUpdateTask ended");
    }


    private void adjapprPersonLocationUpdate( ){
        // A row counts as missing a location when the reference id is 0 or absent, hence the or
        // with "is null".
        QFilter filter = new QFilter("baselocation.id", "=", 0);
        filter=filter.or("baselocation.id", "is null", null);
        // Only the ids are used from this first query; adjPersonUpdate reloads each batch with the
        // fields it needs.
        DynamicObject[] data=personService.query(new QFilter[]{filter});
        if(ArrayUtils.isEmpty(data)){
            return;
        }
        logger.info(" adjapprPersonLocationUpdate data.size:",data.length);
        List<Long> ids=Arrays.stream(data).map(obj->obj.getLong("id")).collect(Collectors.toList());
        ListUtils.partition(ids,BATCH_SIZE).forEach(list ->{
            adjPersonUpdate(list);
        });
    }

    private void adjPersonUpdate(List<Long > ids) {
        try {
            if (CollectionUtils.isEmpty(ids)) {
                return;
            }
            QFilter filter = new QFilter("id", "in", ids);
            DynamicObject[] dbData = personService.query("id,baselocation,baselocation.id,employee,employee.id" ,new QFilter[]{filter});
            // Only rows with a non-empty employee whose id is above 0 contribute; the set drops
            // duplicates, so an employee shared by several rows is looked up once.
            Set<Long> employeeIds = Arrays.stream(dbData).filter(obj -> ObjectUtils.isNotEmpty(obj.get("employee"))&&  obj.getLong("employee.id")>0).map(obj -> obj.getLong("employee.id")).collect(Collectors.toSet());
            Map<Long, DynamicObject>  locationMap=DecAdjApprGridHelper.getPermanentWorkPlace(new ArrayList<>(employeeIds));
            // When no location is found for any employee, the batch saves nothing.
            if (MapUtils.isEmpty(locationMap)) {
                return;
            }
            List<DynamicObject> saveList = new ArrayList<>(10);
            for (DynamicObject dbObj : dbData) {
                Long employeeId=dbObj.getLong("employee.id");
                DynamicObject baseLocationc=locationMap.get(employeeId);
                /*保留已有的基准工作地点*/
                if((ObjectUtils.isEmpty(dbObj.get("baselocation"))|| dbObj.getLong("baselocation.id")<=0)&&ObjectUtils.isNotEmpty(baseLocationc)){
                    dbObj.set("baselocation",baseLocationc.get("location"));
                    saveList.add(dbObj);
                }
            }
            // Errors from the lookup or the save are logged and swallowed, so the next batch still
            // runs.
            personService.save(saveList.toArray(new DynamicObject[0]));
        }catch (Exception ex){
            logger.error("AdjBaseLocationUpdateTask.adjPersonUpdate error: ",ex);
        }
    }

    private void adjSalaryaRecordLocationUpdate( ){
        QFilter filter = new QFilter("baselocation.id", "=", 0);
        filter=filter.or("baselocation.id", "is null", null);
        DynamicObject[] data=recordService.query(new QFilter[]{filter});
        if(ArrayUtils.isEmpty(data)){
            return;
        }
        List<Long> ids=Arrays.stream(data).map(obj->obj.getLong("id")).collect(Collectors.toList());
        ListUtils.partition(ids,BATCH_SIZE).forEach(list ->{
            recordUpdate(list);
        });
    }

    private void recordUpdate(List<Long > ids) {
        try {
            if (CollectionUtils.isEmpty(ids)) {
                return;
            }
            QFilter filter = new QFilter("id", "in", ids);
            DynamicObject[] reData = recordService.query("id,baselocation,baselocation.id,relpersonid,salaryadjfile,salaryadjfile.employee,salaryadjfile.employee.id" ,new QFilter[]{filter});
            Set<Long> employeeIds = Arrays.stream(reData).filter(obj -> ObjectUtils.isNotEmpty(obj.get("salaryadjfile.employee"))&&  obj.getLong("salaryadjfile.employee.id")>0).map(obj -> obj.getLong("salaryadjfile.employee.id")).collect(Collectors.toSet());
            // Unlike the person path, a batch with no usable employee returns before the location
            // helper is called.
            if(CollectionUtils.isEmpty(employeeIds)) {return;}
            Map<Long, DynamicObject>  locationMap=DecAdjApprGridHelper.getPermanentWorkPlace(new ArrayList<>(employeeIds));
            if (MapUtils.isEmpty(locationMap)) {
                return;
            }
            List<DynamicObject> saveList = new ArrayList<>(10);
            for (DynamicObject dbObj : reData) {
                // A record whose file has no employee gets 0 here, a value never put into
                // employeeIds, so its lookup is keyed on an id that was not requested.
                Long employeeId=ObjectUtils.isEmpty(dbObj.get("salaryadjfile.employee"))?0:dbObj.getLong("salaryadjfile.employee.id");
                DynamicObject baseLocationc=locationMap.get(employeeId);
                /*保留已有的基准工作地点*/
                if((ObjectUtils.isEmpty(dbObj.get("baselocation"))|| dbObj.getLong("baselocation.id")<=0)&&ObjectUtils.isNotEmpty(baseLocationc)){
                    dbObj.set("baselocation",baseLocationc.get("location"));
                    saveList.add(dbObj);
                }
            }
            recordService.save(saveList.toArray(new DynamicObject[0]));
        }catch (Exception ex){
            logger.error("AdjBaseLocationUpdateTask.recordUpdate error:",ex);
        }
    }




}
