/*
 * Starts an asynchronous sync of the given applications by submitting two tasks, prepareData and
 * syncData, to a shared thread pool. Both tasks carry the caller's request context and the same
 * config instance.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.syncfile;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;

/**
 * 候选人定薪申请同步文件服务
 */
public class CandSetSalApplySynFileService {

    private final static Log logger = LogFactory.getLog(CandSetSalApplySynFileService.class);

    /**
     * 通过异步线程池方式同步
     */
    public static void synCandSetSalApply(List<Long> applyIds, String syncOperation) {
        // Any exception raised while submitting is logged and not rethrown, so the caller gets no
        // signal that the sync did not start.
        try {
            CandSetSalApplySyncConfig syncConfig = new CandSetSalApplySyncConfig(applyIds, syncOperation);

            // 准备数据
            SWCThreadPoolFactory.getAsyncPushThreadpool().execute(new CandSetSalApplySyncFileTask(
                    RequestContext.get(),syncConfig, "prepareData"));

            // 数据同步
            SWCThreadPoolFactory.getAsyncPushThreadpool().execute(new CandSetSalApplySyncFileTask(
                    RequestContext.get(),syncConfig, "syncData"));
        } catch (Exception e) {
            logger.info("CandSetSalApplySynFileService synCandSetSalApply error：{}", e);
        }
    }
}
