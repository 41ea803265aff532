/*
 * Scheduled task entry point whose execute method performs no action with the request context or
 * the parameter map.
 */
package kd.swc.hcdm.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

public class DecideAdjustSalaryInfoMergeTableTask extends AbstractTask {
    private static Log logger = LogFactory.getLog(DecideAdjustSalaryInfoMergeTableTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
    }
}
