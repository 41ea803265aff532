// Stand-in for the platform class kd.bos.schedule.api.TaskInfo: only the members this project calls.
package kd.bos.schedule.api;

/** One task run of a job, started by a schedule. */
public class TaskInfo {
    private final String jobId;
    private final String scheduleId;

    public TaskInfo(String jobId, String scheduleId) {
        this.jobId = jobId;
        this.scheduleId = scheduleId;
    }

    public String getJobId() {
        return jobId;
    }

    public String getScheduleId() {
        return scheduleId;
    }
}
