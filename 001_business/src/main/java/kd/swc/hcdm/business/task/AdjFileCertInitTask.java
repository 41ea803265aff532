/*
 * Scheduled task that logs its start, calls AdjFileCertCommonHelper.initCertData and logs its end;
 * it ignores params and, unlike the other tasks here, does not disable its own schedule or job.
 */
package kd.swc.hcdm.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.swc.hcdm.business.salaryadjfile.AdjFileCertCommonHelper;

/**
 * 证件数据初始化
 */
public class AdjFileCertInitTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(AdjFileCertInitTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        LOGGER.info("AdjFileCertInitTask start");
        AdjFileCertCommonHelper.initCertData();
        LOGGER.info("AdjFileCertInitTask end");
    }

}
