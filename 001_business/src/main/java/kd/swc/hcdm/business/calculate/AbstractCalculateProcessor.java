/*
 * Base class for calculation processors, built as a template. doCalc runs the optional
 * prevCalculate hook, then the subclass's calculate, then a fixed post step that recomputes totals
 * and ratios. Each step reads the context's current data again and changes it in place, so every
 * step sees what the earlier ones produced.
 */
package kd.swc.hcdm.business.calculate;

import kd.swc.hcdm.common.constants.SalaryStandardConstants;

/**
 <b>计算处理器抽象类</b>
 *
 */
public abstract class AbstractCalculateProcessor implements CalculateProcessor {
    /**
     * 首先进行前置计算
     *
     * @param calcContext 计算上下文
     */
    protected void prevCalculate(final SalaryStdCalcContext calcContext) {
    }

    /**
     * 进行后置计算
     *
     * @param calcContext 计算上下文
     */
    protected void afterCalculate(final SalaryStdCalcContext calcContext) {
        // The fixed and unfixed totals are recomputed first, so the ratio step that follows works
        // on refreshed totals.
        SalaryStdCalculateHelper.calcSalaryItemTotal(calcContext.getCurrentData(), SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL);
        SalaryStdCalculateHelper.calcSalaryItemTotal(calcContext.getCurrentData(), SalaryStandardConstants.S_ITEM_UNFIXEDSALARYTOTAL);
        // The ratio step is the only step here that also reads the previous calculation result
        // held by the context.
        SalaryStdCalculateHelper.calcTotalOrFixRatio(calcContext.getCurrentData(), calcContext.getLastCalcResultData());
    }

    /**
     * 根据上下文计算
     *
     * @param calcContext 计算上下文
     * @see CalculateProcessor#calculate(SalaryStdCalcContext)
     */
    public final void doCalc(final SalaryStdCalcContext calcContext) {
        // doCalc is final, so the pre, main and post order cannot be changed. Subclasses can only
        // override the three steps.
        prevCalculate(calcContext);
        calculate(calcContext);
        afterCalculate(calcContext);
    }
}
