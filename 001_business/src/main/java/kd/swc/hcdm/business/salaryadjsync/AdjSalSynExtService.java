/*
 * Default implementation of the salary adjustment sync extension point, called before sync records
 * are deleted and before detail statuses are updated. Each hook only writes an info log line and
 * never reads or changes its event. The sync flow therefore carries on as if no extension were
 * present unless another implementation supplies logic.
 */
package kd.swc.hcdm.business.salaryadjsync;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.IAdjSalSynExtService;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event.BeforeSalaryAdjSyncDeleteEvent;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event.BeforeUpdateSyncDetailStatusEvent;

/** <p> 薪酬福利管理云 - 薪酬调整核定 - 薪酬调整数据同步 业务扩展点</p>
 * 接口及事件封装在扩展服务SDK kd.sdk.swc.hcdm.business.extpoint.adjsalsyn工程
 *
 * @Description 薪酬调整数据同步扩展服务
 */
public class AdjSalSynExtService implements IAdjSalSynExtService {
    private static final Log LOGGER = LogFactory.getLog(AdjSalSynTmplSetExtService.class);

    /**
     * 薪酬调整数据同步取消同步记录前扩展服务，提供业务开发人员注入自定义的逻辑
     *
     * @param beforeSalaryAdjSyncDeleteEvent 同步记录删除前事件
     */
    @Override
    public void beforeSalaryAdjSyncDelete(BeforeSalaryAdjSyncDeleteEvent beforeSalaryAdjSyncDeleteEvent) {
        // The event argument is left untouched here.
        LOGGER.info("method beforeSalaryAdjSyncDelete called");
    }

    /**
     * 薪酬调整数据同步更新同步记录详情状态前扩展服务，提供业务开发人员注入自定义的逻辑
     *
     * @param beforeUpdateSyncDetailStatusEvent 更新同步明细上下文
     */
    @Override
    public void beforeUpdateSyncDetailStatus(BeforeUpdateSyncDetailStatusEvent beforeUpdateSyncDetailStatusEvent) {
        LOGGER.info("method beforeUpdateSyncDetailStatus called");
    }

}
