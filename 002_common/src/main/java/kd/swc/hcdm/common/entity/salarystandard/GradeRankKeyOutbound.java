package kd.swc.hcdm.common.entity.salarystandard;

/**
 * 对照表的薪等薪档键数据（缓存）
 */
public class GradeRankKeyOutbound {
}
