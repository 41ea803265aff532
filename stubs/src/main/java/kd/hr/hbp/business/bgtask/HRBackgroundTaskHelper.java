// Stand-in for the platform class kd.hr.hbp.business.bgtask.HRBackgroundTaskHelper: only the members this project calls.
package kd.hr.hbp.business.bgtask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.host.PlugInRegistry;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

/**
 * Background tasks run in-process when created. The task number names the task class through a line
 * {@code bgtask.<number>=<class>} of the registration file kd-plugins.properties; the class is an
 * AbstractTask, executed with the current RequestContext and the given parameters.
 */
public class HRBackgroundTaskHelper {
    private static final HRBackgroundTaskHelper INSTANCE = new HRBackgroundTaskHelper();
    private static final Log LOG = LogFactory.getLog(HRBackgroundTaskHelper.class);
    private static final AtomicLong SEQ = new AtomicLong();

    public static HRBackgroundTaskHelper getInstance() {
        return INSTANCE;
    }

    public String createBaskgroundTask(String taskNumber, String name, boolean inMainPage, String rootPageId,
            String pageId, Map<String, Object> params) {
        String taskId = String.valueOf(SEQ.incrementAndGet());
        List<String> classes = PlugInRegistry.backgroundTasks(taskNumber);
        if (classes.isEmpty()) {
            LOG.warn("background task " + taskNumber + ": no task class registered");
            return taskId;
        }
        try {
            AbstractTask worker = (AbstractTask) TypesContainer.createInstance(classes.get(0));
            worker.setTaskId(taskId);
            worker.execute(RequestContext.get(), params);
        } catch (Exception e) {
            LOG.error("background task " + taskNumber + " failed", e);
        }
        return taskId;
    }

    /** The task has already run when it was created: there is no progress window to show. */
    public void showBaskgroundTask(String taskId) {
    }
}
