package kd.sdk.swc.hcdm.business.extpoint.adjsalsyn;

import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event.BeforeSalaryAdjSyncDeleteEvent;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event.BeforeUpdateSyncDetailStatusEvent;

/**
 * 薪酬调整数据同步扩展点
 */
public interface IAdjSalSynExtService {

    /**
     * 取消同步记录（删除业务数据）前
     */
    void beforeSalaryAdjSyncDelete(BeforeSalaryAdjSyncDeleteEvent event);

    /**
     * 更新同步明细状态前
     */
    void beforeUpdateSyncDetailStatus(BeforeUpdateSyncDetailStatusEvent event);
}
