/*
 * Passed to IAdjSalSynExtService.beforeSalaryAdjSyncDelete. The map and the array are stored as
 * given, not copied, so an extension that changes their contents changes what the caller holds.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 取消同步记录前事件：发给薪资核算的参数、同步记录和同步明细
 */
public class BeforeSalaryAdjSyncDeleteEvent {

    private Map<String, Object> params;

    private DynamicObject syncRecord;

    /**
     * Null until set; an empty array and null are different cases for a reader.
     */
    private DynamicObject[] syncDetails;

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public DynamicObject getSyncRecord() {
        return syncRecord;
    }

    public void setSyncRecord(DynamicObject syncRecord) {
        this.syncRecord = syncRecord;
    }

    public DynamicObject[] getSyncDetails() {
        return syncDetails;
    }

    public void setSyncDetails(DynamicObject[] syncDetails) {
        this.syncDetails = syncDetails;
    }
}
