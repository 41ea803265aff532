/*
 * Carries the standard data a processor works on, plus the previous calculation result. Processors
 * read currentData again at each step and change it in place. The post step passes
 * lastCalcResultData into the ratio calculation.
 */
package kd.swc.hcdm.business.calculate;

import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;

/**
 <b>薪酬结构计算上下文</b>
 *
 */
public class SalaryStdCalcContext {
    /**
     * 当前数据
     */
    private SalaryStandardEntryData currentData;
    /**
     * 计算结果上一期数据
     */
    private SalaryStandardEntryData lastCalcResultData;

    public SalaryStdCalcContext(SalaryStandardEntryData currentData, SalaryStandardEntryData lastCalcResultData) {
        this.currentData = currentData;
        this.lastCalcResultData = lastCalcResultData;
    }

    /**
     * 当前数据
     *
     * @return SalaryStandardEntryData
     */
    public SalaryStandardEntryData getCurrentData() {
        return currentData;
    }

    /**
     * 当前数据
     *
     * @param currentData 当前数据
     */
    public void setCurrentData(SalaryStandardEntryData currentData) {
        // Because each step fetches currentData from the context again, replacing it mid-run makes
        // the later steps work on the new object.
        this.currentData = currentData;
    }

    /**
     * 计算结果上一期数据
     *
     * @return SalaryStandardEntryData
     */
    public SalaryStandardEntryData getLastCalcResultData() {
        return lastCalcResultData;
    }

    /**
     * 计算结果上一期数据
     *
     * @param lastCalcResultData 计算结果上一期数据
     */
    public void setLastCalcResultData(SalaryStandardEntryData lastCalcResultData) {
        this.lastCalcResultData = lastCalcResultData;
    }
}
