package kd.swc.hcdm.business.policy.salarystandard;

import java.util.List;

/**
 * 生成宽表列代号预数据策略类接口
 *
 */
@FunctionalInterface
public interface IPreDataPolicy {
    /**
     * 生成预数据
     *生成长度为count的数组，从start开始，每个数据以前缀和后缀连接形成统一格式
     * @param start 开始序号
     * @param count 总长度
     * @param prefix 前缀 如：C_
     * @param suffix 后缀 如：_01
     */
    List<String> createPreData(int start, int count, String prefix, String suffix);
}
