// Stand-in for the platform class kd.bos.servicehelper.schedule.ScheduleServiceHelper: only the members this project calls.
package kd.bos.servicehelper.schedule;

import kd.bos.host.ScheduleStore;
import kd.bos.schedule.api.TaskInfo;

public class ScheduleServiceHelper {
    /** The task a run registered under this id (ScheduleStore.registerTask), or null. */
    public static TaskInfo queryTask(String taskId) {
        return ScheduleStore.get().queryTask(taskId);
    }
}
