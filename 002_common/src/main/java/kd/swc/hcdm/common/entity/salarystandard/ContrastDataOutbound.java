package kd.swc.hcdm.common.entity.salarystandard;

/**
 * 对照表网格数据（缓存）
 */
public class ContrastDataOutbound {
}
