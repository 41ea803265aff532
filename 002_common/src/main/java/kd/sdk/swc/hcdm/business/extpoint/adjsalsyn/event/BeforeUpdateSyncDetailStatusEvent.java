/*
 * Carries the sync detail rows, already holding their new statuses, to an extension just before
 * they are saved.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 更新同步明细状态前事件：即将保存状态的同步明细
 */
public class BeforeUpdateSyncDetailStatusEvent {

    private DynamicObject[] syncDetails;

    public DynamicObject[] getSyncDetails() {
        return syncDetails;
    }

    public void setSyncDetails(DynamicObject[] syncDetails) {
        this.syncDetails = syncDetails;
    }
}
