// Stand-in for the platform class kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory: only the members this project calls.
package kd.swc.hsbp.business.threadpool;

import java.util.concurrent.ExecutorService;

import com.google.common.util.concurrent.MoreExecutors;

/** The pools run submitted work in-process, in the submitting thread, so a run sees its effect on return. */
public class SWCThreadPoolFactory {
    private static final ExecutorService DIRECT = MoreExecutors.newDirectExecutorService();

    public static ExecutorService getAsyncPushThreadpool() {
        return DIRECT;
    }

    public static ExecutorService getExportPrepareThreadPool() {
        return DIRECT;
    }

    public static ExecutorService getExportHanddataThreadPool() {
        return DIRECT;
    }
}
