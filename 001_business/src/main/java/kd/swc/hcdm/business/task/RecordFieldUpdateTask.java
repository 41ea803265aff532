/*
 * A scheduled task that runs two data repairs and then disables its own job and schedule. First it
 * finds salary adjustment records (hcdm_salaryadjrecord) whose fixeditem is a single space or null
 * but that reference a standard item, and copies fixeditem from that standard item. Then it finds
 * related-person rows (hcdm_decadjrelperson) where an organisation or position reference is set
 * but its matching "bo" field is zero or null, and fills the bo field from the referenced object's
 * boid. Both passes query only ids, then work in batches of 500, each inside its own try, so a
 * failing batch is logged and skipped while later batches still run.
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
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 该任务用于修复调薪记录数据，将实体上的固薪项的值，可以从调薪项目中获取到值，赋给实体
 */
public class RecordFieldUpdateTask extends AbstractTask {
    private static Log logger = LogFactory.getLog(RecordFieldUpdateTask.class);

    private SWCDataServiceHelper recordService = new SWCDataServiceHelper("hcdm_salaryadjrecord");
    private SWCDataServiceHelper relPersonService = new SWCDataServiceHelper("hcdm_decadjrelperson");
    /**
     * Size of each id partition; for 1,201 ids, ListUtils.partition yields batches of 500, 500 and
     * 201.
     */
    private static int BATCH_SIZE = 500;
    private static final String HAOS_ADMINORGHR = "haos_adminorghr";
    private static final String HBPM_POSITIONHR = "hbpm_positionhr";
    private static final String HBPM_STPOSITION = "hbpm_stposition";
    private static final String HAOS_PROJECTTEAMHR = "haos_projectteamhr";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("RecordFieldUpdateTask begin");
        recordFixedItemUpdate();
        relPersonBoFieldUpdate();
        // Disabling both the job and the schedule after the two passes stops the task from running
        // again; taskId is not declared here, so it comes from AbstractTask.
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        service.disableJob(taskInfo.getJobId());
        service.disableSchedule(taskInfo.getScheduleId());
        logger.info("RecordFieldUpdateTask ended");


    }

    /**
     * A row is selected when any of the six pairs has a reference id above 0 while its bo field is
     * 0 or null; for example, a row with position.id 5 and positionbo null is selected even if
     * every other pair is already filled.
     */
    private void relPersonBoFieldUpdate() {
        QFilter company = new QFilter("company.id", ">", 0);
        company.and(new QFilter("companybo.id", "=", 0).or("companybo.id", "is null", null));
        QFilter adminorg = new QFilter("adminorg.id", ">", 0);
        adminorg.and(new QFilter("adminorgbo.id", "=", 0).or("adminorgbo.id", "is null", null));
        QFilter assoadminorg = new QFilter("assoadminorg.id", ">", 0);
        assoadminorg.and(new QFilter("assoadminorgbo.id", "=", 0).or("assoadminorgbo.id", "is null", null));
        QFilter position = new QFilter("position.id", ">", 0);
        position.and(new QFilter("positionbo.id", "=", 0).or("positionbo.id", "is null", null));
        QFilter stdposition = new QFilter("stdposition.id", ">", 0);
        stdposition.and(new QFilter("stdpositionbo.id", "=", 0).or("stdpositionbo.id", "is null", null));
        QFilter projectteam = new QFilter("projectteam.id", ">", 0);
        projectteam.and(new QFilter("projectteambo.id", "=", 0).or("projectteambo.id", "is null", null));
        // The six per-field conditions are joined with OR, so one stale pair is enough to pick the
        // row.
        QFilter qFilter = company.or(adminorg).or(assoadminorg).or(position).or(stdposition).or(projectteam);

        // Only ids are read here; boUpdate loads the full objects one batch at a time.
        DynamicObject[] data = relPersonService.query("id", new QFilter[]{qFilter});
        if(ArrayUtils.isEmpty(data)){
            return;
        }
        List<Long> ids = Arrays.stream(data).map(obj -> obj.getLong("id")).collect(Collectors.toList());
        ListUtils.partition(ids, BATCH_SIZE).forEach(ids1 -> this.boUpdate(ids1));
    }

    /**
     * Loads the full rows for one batch and, for every reference whose id is above 0, sets the bo
     * field to that reference's boid. This happens even when the bo field is already filled, so a
     * row picked for one stale pair has all of its set pairs rewritten. The whole batch is written
     * in one update call; any exception is logged and that batch's changes are not saved.
     */
    private void boUpdate(List<Long> ids) {
        try {
            if(CollectionUtils.isEmpty(ids)){
                return;
            }
            DynamicObject[] relPersonDys = relPersonService.loadDynamicObjectArray(ids.toArray());
            logger.info("RecordFieldUpdateTask boUpdate size:", relPersonDys.length);
            for (DynamicObject relPersonDyn : relPersonDys) {
                if(relPersonDyn.getLong("company.id") > 0){
                    relPersonDyn.set("companybo", relPersonDyn.get("company.boid"));
                }
                if(relPersonDyn.getLong("adminorg.id") > 0){
                    relPersonDyn.set("adminorgbo", relPersonDyn.get("adminorg.boid"));
                }
                if(relPersonDyn.getLong("assoadminorg.id") > 0){
                    relPersonDyn.set("assoadminorgbo", relPersonDyn.get("assoadminorg.boid"));
                }
                if(relPersonDyn.getLong("position.id") > 0){
                    relPersonDyn.set("positionbo", relPersonDyn.get("position.boid"));
                }
                if(relPersonDyn.getLong("stdposition.id") > 0){
                    relPersonDyn.set("stdpositionbo", relPersonDyn.get("stdposition.boid"));
                }
                if(relPersonDyn.getLong("projectteam.id") > 0){
                    relPersonDyn.set("projectteambo", relPersonDyn.get("projectteam.boid"));
                }
            }
            relPersonService.update(relPersonDys);
        } catch (Exception ex){
            logger.error("RecordFieldUpdateTask.boUpdate error: ", ex);
        }

    }

    /**
     * Selects records whose fixeditem equals a single space or is null and whose standarditem id
     * is above 0, then hands their ids to fixedItemUpdate in batches.
     */
    private void recordFixedItemUpdate(){
        QFilter filter = new QFilter("fixeditem", "=", " ").or("fixeditem", "is null", null);
        filter.and(new QFilter("standarditem.id", ">", 0));
        DynamicObject[] data = recordService.query("id", new QFilter[]{filter});
        if(ArrayUtils.isEmpty(data)){
            return;
        }
        logger.info(" RecordFieldUpdateTask data.size:", data.length);
        List<Long> ids = Arrays.stream(data).map(obj -> obj.getLong("id")).collect(Collectors.toList());
        ListUtils.partition(ids, BATCH_SIZE).forEach(ids1 -> this.fixedItemUpdate(ids1));
    }

    /**
     * Re-reads the batch's id, fixeditem and standarditem id and collects the distinct standard
     * item ids. It then gets a map from standard item id to that item's fixeditem, using
     * SalaryAdjFileServiceHelper. If the map is empty, the whole batch is skipped.
     */
    private void fixedItemUpdate(List<Long> ids){
        try {
            if(CollectionUtils.isEmpty(ids)){
                return;
            }
            QFilter filter = new QFilter("id", "in", ids);
            DynamicObject[] dbData = recordService.query("id,fixeditem,standarditem.id", new QFilter[]{filter});
            //将标准项ids取出，查找对应的动态对象，存入map<standitemId,DynamicObject>
            Set<Long> standarditemIds = Arrays.stream(dbData).map(obj -> obj.getLong("standarditem.id")).collect(Collectors.toSet());
            Map<Long, DynamicObject> standardItemMap = SalaryAdjFileServiceHelper.getStandardItemMap("id,fixeditem", standarditemIds);
            if(MapUtils.isEmpty(standardItemMap)){
                return;
            }
            List<DynamicObject> saveList = new ArrayList<>(10);
            //遍历dbData：从map中取出与之对应的对象，判断该对象是否为空，来给fixeditem赋值，并放入saveList中
            for (DynamicObject dbObj : dbData) {
                Long standarditemId = dbObj.getLong("standarditem.id");
                DynamicObject standarditemDy = standardItemMap.get(standarditemId);
                if( null != standarditemDy){
                    dbObj.set("fixeditem", standarditemDy.getString("fixeditem"));
                    saveList.add(dbObj);
                }
            }
            // The whole batch is saved in one call; an exception is caught below and logged, and
            // the batch is dropped.
            recordService.save(saveList.toArray(new DynamicObject[0]));
        } catch (Exception ex){
            logger.error("RecordFieldUpdateTask.fixedItemUpdate error: ", ex);
        }


    }
}
