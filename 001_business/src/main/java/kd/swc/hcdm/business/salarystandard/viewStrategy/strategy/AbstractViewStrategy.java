/*
 * Holds the form view that a strategy changes; subclasses supply setViewProperty.
 */
package kd.swc.hcdm.business.salarystandard.viewStrategy.strategy;

import kd.bos.form.IFormView;

/**
 * @Description 页面状态设置策略抽象类
 */
public abstract class AbstractViewStrategy implements ViewPropertySetter {

    protected final IFormView view;

    public AbstractViewStrategy(IFormView view) {
        this.view = view;
    }
}
