// Stand-in for the platform interface kd.bos.schedule.api.ScheduleManager: only the members this project calls.
package kd.bos.schedule.api;

/** The schedule service; the stand-in's implementation is kd.bos.host.ScheduleStore. */
public interface ScheduleManager {
    void disableSchedule(String scheduleId);

    void disableJob(String jobId);
}
