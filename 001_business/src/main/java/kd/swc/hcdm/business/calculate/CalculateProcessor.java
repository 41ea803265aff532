package kd.swc.hcdm.business.calculate;

/**
 <b>计算处理器</b>
 *
 */
public interface CalculateProcessor {
    /**
     * 根据上下文计算
     *
     * @param calcContext 计算上下文
     */
    void calculate(SalaryStdCalcContext calcContext);
}
