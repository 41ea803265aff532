package kd.swc.hcdm.common.entity.salarystandard;

/**
 * 薪酬标准表网格数据（缓存）
 */
public class SalaryStdGridOutbound {
}
