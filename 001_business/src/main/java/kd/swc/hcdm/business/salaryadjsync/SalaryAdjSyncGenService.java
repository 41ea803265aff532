/*
 * Contract for generating salary-adjustment sync data as one SalaryAdjSyncGenResult.
 */
package kd.swc.hcdm.business.salaryadjsync;

/**
 * 生成调薪同步数据
 */
public interface SalaryAdjSyncGenService {
    SalaryAdjSyncGenResult generateSyncData();
}
