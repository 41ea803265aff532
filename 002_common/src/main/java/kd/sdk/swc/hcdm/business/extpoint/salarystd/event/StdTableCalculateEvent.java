/*
 * Holds two separate entry data objects for a table calculation, filled through independent
 * setters. Either one is null if its setter is never called, so code that reads lastData must
 * allow for null.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;

/**
 * 薪酬标准表计算事件：本次数据和上次计算结果
 */
public class StdTableCalculateEvent {

    private SalaryStandardEntryData currentData;

    private SalaryStandardEntryData lastData;

    public SalaryStandardEntryData getCurrentData() {
        return currentData;
    }

    public void setCurrentData(SalaryStandardEntryData currentData) {
        this.currentData = currentData;
    }

    public SalaryStandardEntryData getLastData() {
        return lastData;
    }

    public void setLastData(SalaryStandardEntryData lastData) {
        this.lastData = lastData;
    }
}
