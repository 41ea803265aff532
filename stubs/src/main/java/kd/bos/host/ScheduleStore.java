// Part of the stand-in host: jobs, schedules and tasks of the schedule service, in memory (one per JVM).
package kd.bos.host;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;

public class ScheduleStore implements ScheduleManager {
    private static final ScheduleStore INSTANCE = new ScheduleStore();

    private final Map<String, TaskInfo> tasks = new ConcurrentHashMap<>();
    private final Set<String> disabledJobs = ConcurrentHashMap.newKeySet();
    private final Set<String> disabledSchedules = ConcurrentHashMap.newKeySet();

    public static ScheduleStore get() {
        return INSTANCE;
    }

    /** Records a task of the given job started by the given schedule. */
    public TaskInfo registerTask(String taskId, String jobId, String scheduleId) {
        TaskInfo info = new TaskInfo(jobId, scheduleId);
        tasks.put(taskId, info);
        return info;
    }

    public TaskInfo queryTask(String taskId) {
        return taskId == null ? null : tasks.get(taskId);
    }

    @Override
    public void disableSchedule(String scheduleId) {
        disabledSchedules.add(scheduleId);
    }

    @Override
    public void disableJob(String jobId) {
        disabledJobs.add(jobId);
    }

    public boolean isScheduleDisabled(String scheduleId) {
        return disabledSchedules.contains(scheduleId);
    }

    public boolean isJobDisabled(String jobId) {
        return disabledJobs.contains(jobId);
    }

    /** Forgets every task and every disabling (for tests). */
    public void clear() {
        tasks.clear();
        disabledJobs.clear();
        disabledSchedules.clear();
    }
}
