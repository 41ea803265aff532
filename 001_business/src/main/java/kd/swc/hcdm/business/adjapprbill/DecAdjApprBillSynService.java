/*
 * Hands bill records and an operation code to a DecAdjApprBillTask on the async push thread pool,
 * passing the caller's RequestContext along.
 */
package kd.swc.hcdm.business.adjapprbill;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;

/**
 * 异步同步定调薪审批单人员数据
 */
public class DecAdjApprBillSynService {

    private static final Log logger = LogFactory.getLog(DecAdjApprBillSynService.class);

    public void asynDecAdjApprBillPersonDatas(DynamicObject[] dataEntities, String operationCode) {
        try{
            // Only submission errors are caught and logged; the task runs later on a pool thread.
            SWCThreadPoolFactory.getAsyncPushThreadpool().execute(new DecAdjApprBillTask(dataEntities,operationCode, RequestContext.get()));
        }catch (Exception e){
            logger.error("decAdjApprBill syn failed",e);
        }
    }

}
