/*
 * Pairs one salary adjustment record with its related person's data object. Both references are
 * stored as given and start null, so a getter returns the very object that was set.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjfile;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 定调薪记录和它的定调薪人员
 */
public class SalaryAdjRecordRelPersonDynEntity {

    private DynamicObject salaryAdjRecord;

    private DynamicObject relpersonDyn;

    public DynamicObject getSalaryAdjRecord() {
        return salaryAdjRecord;
    }

    public void setSalaryAdjRecord(DynamicObject salaryAdjRecord) {
        this.salaryAdjRecord = salaryAdjRecord;
    }

    public DynamicObject getRelpersonDyn() {
        return relpersonDyn;
    }

    public void setRelpersonDyn(DynamicObject relpersonDyn) {
        this.relpersonDyn = relpersonDyn;
    }
}
