// Stand-in for the platform class kd.hr.hbp.business.bgtask.HRBackgroundTaskHelper: only the members this project calls.
package kd.hr.hbp.business.bgtask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.context.RequestContext;
import kd.bos.host.PlugInRegistry;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

/**
 * Background tasks run in-process when created. The task number names the task class through a line
 * {@code bgtask.<number>=<class>} of the registration file kd-plugins.properties (or {@link #register});
 * the class is an AbstractTask, executed with the current RequestContext and the given parameters.
 */
public class HRBackgroundTaskHelper {
    private static final HRBackgroundTaskHelper INSTANCE = new HRBackgroundTaskHelper();
    private static final Log LOG = LogFactory.getLog(HRBackgroundTaskHelper.class);
    private static final AtomicLong SEQ = new AtomicLong();

    private final Map<String, String> classes = new ConcurrentHashMap<>();
    private final Map<String, BgTask> tasks = new ConcurrentHashMap<>();

    public static HRBackgroundTaskHelper getInstance() {
        return INSTANCE;
    }

    /** One created background task and how its run ended. */
    public static class BgTask {
        public String id;
        public String number;
        public String name;
        public String rootPageId;
        public String pageId;
        public Map<String, Object> params;
        public String status;
        public Throwable error;
        public boolean shown;
    }

    public void register(String taskNumber, String className) {
        classes.put(taskNumber, className);
    }

    public String createBaskgroundTask(String taskNumber, String name, boolean inMainPage, String rootPageId,
            String pageId, Map<String, Object> params) {
        BgTask task = new BgTask();
        task.id = String.valueOf(SEQ.incrementAndGet());
        task.number = taskNumber;
        task.name = name;
        task.rootPageId = rootPageId;
        task.pageId = pageId;
        task.params = params;
        tasks.put(task.id, task);
        String className = classes.getOrDefault(taskNumber, registeredClass(taskNumber));
        if (className == null) {
            task.status = "noclass";
            LOG.warn("background task " + taskNumber + ": no task class registered");
            return task.id;
        }
        try {
            AbstractTask worker = (AbstractTask) Class.forName(className).getDeclaredConstructor().newInstance();
            worker.setTaskId(task.id);
            worker.execute(RequestContext.get(), params);
            task.status = "done";
        } catch (Exception e) {
            task.status = "failed";
            task.error = e;
            LOG.error("background task " + taskNumber + " failed", e);
        }
        return task.id;
    }

    public void showBaskgroundTask(String taskId) {
        BgTask task = tasks.get(taskId);
        if (task != null) {
            task.shown = true;
        }
    }

    public BgTask getTask(String taskId) {
        return tasks.get(taskId);
    }

    private static String registeredClass(String taskNumber) {
        List<String> classes = PlugInRegistry.backgroundTasks(taskNumber);
        return classes.isEmpty() ? null : classes.get(0);
    }
}
