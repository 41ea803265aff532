/*
 * Picks the toolbar strategy for the standard table form from a document status code. "A" and "-5"
 * get the save-state strategy, "B" gets the submit-state strategy, and "C" or any other code gets
 * the audit-state strategy. Each call returns a new instance bound to the given view.
 */
package kd.swc.hcdm.business.salarystandard.viewStrategy.factory;

import kd.bos.form.IFormView;
import kd.swc.hcdm.business.salarystandard.viewStrategy.strategy.AbstractToolbarStrategy;
import kd.swc.hcdm.business.salarystandard.viewStrategy.strategy.AuditToolbarStrategy;
import kd.swc.hcdm.business.salarystandard.viewStrategy.strategy.SaveToolbarStrategy;
import kd.swc.hcdm.business.salarystandard.viewStrategy.strategy.SubmitToolbarStrategy;

/**
 * @Description 标准表工具栏策略工厂
 */
public class ToolBarStrategyFactory {

    private ToolBarStrategyFactory(){
    }

    public static AbstractToolbarStrategy getInstance(IFormView view, String status){
        return getStrategyByStatus(view,status);
    }

    /**
     * 根据单据状态返回工具栏策略
     */
    private static AbstractToolbarStrategy getStrategyByStatus(IFormView view, String status){
        AbstractToolbarStrategy strategy;
        // A switch on a String throws NullPointerException when status is null, so callers must
        // pass a code.
        switch (status) {

            case "A":
            case "-5":
                strategy = new SaveToolbarStrategy(view);
                break;
            case "B":
                strategy = new SubmitToolbarStrategy(view);
                break;
            case "C":
                strategy = new AuditToolbarStrategy(view);
                break;
            default:
                // 其他状态按审核后状态设置
                strategy = new AuditToolbarStrategy(view);
        }
        return strategy;


    }
}
