/*
 * A scheduled task fills in the employee on hcdm_bizdata records whose employee is 0 or null.
 * execute collects those record ids, sends them through handleData in batches of 500, and then
 * disables its own schedule and job. handleData reloads each batch and looks up department-person
 * records by person number and admin org. It then loads the referenced employees, lets
 * CommonHcdmBizHelper.matchEmployee pick one by the record's business time, and saves only the
 * records that got a match. deleteData is separate: it sets the employee id back to 0 on rows
 * created before a fixed cutoff, using direct SQL.
 */
package kd.swc.hcdm.business.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 补全业务数据员工信息的调度任务
 */
public class HcdmBizDataUpdateTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(HcdmBizDataUpdateTask.class);

    /**
     * Shared by execute, handleData and getBizData to query and save the bizdata entity.
     */
    SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_bizdata");

    /**
     * 数据批次大小
     */
    private static int BATCH_SIZE = 500;

    @Override
    public void execute(RequestContext requestInfo, Map<String, Object> paramInfo) throws KDException {
        logger.info("HcdmBizDataUpdateTask start");

        // 员工为0或为空
        QFilter filter = new QFilter("employee", QCP.equals, 0)
                .or("employee", QCP.is_null, null);

        // Only the ids are taken from this query; getBizData reloads each batch with the fields
        // that handleData needs.
        DynamicObject[] data = serviceHelper.query(new QFilter[]{filter});
        if (ArrayUtils.isEmpty(data)) {
            return;
        }
        // ListUtils.partition splits the ids into consecutive sublists of at most BATCH_SIZE; for
        // example, 1200 ids give 500, 500 and 200.
        List<Long> ids = Arrays.stream(data).map(obj -> obj.getLong("id")).collect(Collectors.toList());

        // 分批处理
        ListUtils.partition(ids, BATCH_SIZE).forEach(list -> this.handleData(list));

        // 停用任务
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        // Disabling happens only after every batch finishes without an exception; an exception, or
        // the early return when nothing matched, leaves the schedule and job active.
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        service.disableSchedule(taskInfo.getScheduleId());
        service.disableJob(taskInfo.getJobId());

        logger.info("HcdmBizDataUpdateTask ended");
    }

    /**
     * 处理数据
     * @param ids 业务数据id
     */
    private void handleData(List<Long> ids) {

        // 取人员编号、组织
        Set<String> personNumber = new HashSet<>(16);
        Set<Long> adminorgIds = new HashSet<>(16);
        Set<Long> employeeIds = new HashSet<>(16);
        List<DynamicObject> saveList = new ArrayList<>(10);

        // Only records that have both a person and an admin org add to the lookup sets.
        DynamicObject[] bizData = this.getBizData(ids);
        Arrays.stream(bizData)
                .filter(obj -> ObjectUtils.isNotEmpty(obj.get("person")) && ObjectUtils.isNotEmpty(obj.get("adminorg")))
                .forEach(obj -> {
                    personNumber.add(obj.getString("person.number"));
                    adminorgIds.add(obj.getLong("adminorg.id"));
                });

        DynamicObject[] depempDyn = CommonHcdmBizHelper.queryEmployeeFromHrpi(personNumber, adminorgIds);
        // If no department-person record is found, the whole batch returns without saving
        // anything.
        if (ArrayUtils.isEmpty(depempDyn)) {
            logger.info(" depempDyn is empty ");
            return;
        }

        // 部门人员
        Map<String, List<DynamicObject>> depempMap = Arrays.stream(depempDyn).collect(Collectors.groupingBy(
                obj -> obj.getString("person.number")
                        + "_" + obj.getLong("adminorg.id")));

        // 员工
        Arrays.stream(depempDyn).forEach(obj -> {
            employeeIds.add(obj.getLong("employee.id"));
        });
        DynamicObject[] employeeDyn = CommonHcdmBizHelper.queryEmployeeByIds(employeeIds);
        Map<Long, DynamicObject> idToEmployeeMap = new HashMap<>(16);
        if (ArrayUtils.isNotEmpty(employeeDyn)) {
            // Duplicate employee ids keep the first object; if no employees are loaded, the map
            // stays empty.
            idToEmployeeMap = Arrays.stream(employeeDyn).collect(
                    Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (dy1, dy2) -> dy1));
        }

        for (DynamicObject bizObj : bizData) {
            // The key must match the grouping above, person number and admin org id joined by an
            // underscore (for example P001_42); a record with no group passes a null list to
            // matchEmployee.
            String key = bizObj.getString("person.number")
                    + "_" + bizObj.getLong("adminorg.id");
            List<DynamicObject> depempList = depempMap.get(key);

            DynamicObject matchObj = CommonHcdmBizHelper.matchEmployee(bizObj.getDate("bizdatatime"), depempList, idToEmployeeMap);

            // Only matched records are saved; unmatched ones keep their 0 or null employee.
            if (matchObj != null) {
                bizObj.set("employee", matchObj);
                saveList.add(bizObj);
            }
        }

        serviceHelper.save(saveList.toArray(new DynamicObject[0]));
    }

    /**
     * 获取业务数据
     *
     * @return 业务数据
     */
    private DynamicObject[] getBizData(List<Long> ids) {
        // Loads the person number and admin org id along with the records, so handleData can build
        // its keys without further queries.
        QFilter filter = new QFilter("id", QCP.in, ids);
        return serviceHelper.query("id,person,person.id,person.number,"
                        + "adminorg,adminorg.id,bizdatatime,employee,employee.id",
                new QFilter[]{filter});
    }

    /**
     * 将2023-12-12之前创建的业务数据的员工置为0
     */
    public void deleteData() {
        // Setting femployeeid to 0 makes these rows match the employee = 0 filter that execute
        // selects.
        String sql = " update t_hcdm_bizdata set femployeeid = 0 where fcreatetime < date('2023-12-12 00:00:00') ";

        // Failures are logged and not rethrown, so a caller cannot tell whether the update ran.
        try {
            DBRoute dbRoute = new DBRoute("hcdm");
            DB.execute(dbRoute, sql);
        } catch (Exception ex) {
            logger.error(ex);
        }
    }
}
