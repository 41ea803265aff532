/*
 * Base toolbar strategy: subclasses override up to four arrays of toolbar keys, and
 * setViewProperty applies them to the held form view. Each default is an empty array, so a list
 * that is not overridden changes nothing.
 */
package kd.swc.hcdm.business.salarystandard.viewStrategy.strategy;

import kd.bos.form.IFormView;

/**
 * @Description 标准表工具栏基类
 */
public abstract class  AbstractToolbarStrategy extends AbstractViewStrategy{

    public AbstractToolbarStrategy(IFormView view) {
        super(view);
    }

    /**
     * 可见
     */
    protected String[] getVisibleBars() {
        return new String[] {};
    }

    /**
     * 不可见
     */
    protected String[] getInVisibleBars() {
        return new String[] {};
    }

    /**
     * 可用
     */
    protected String[] getEnableBars() {
        return new String[] {};
    }

    /**
     * 不可用
     */
    protected String[] getDisableBars() {
        return new String[] {};
    }

    /**
     * 改变工具栏
     */
    private void setToolBarVisibility() {
        // Calls run in a fixed order, so if a key appeared in both lists of a pair, hiding would
        // override showing and disabling would override enabling.
        view.setVisible(Boolean.TRUE, getVisibleBars());
        view.setVisible(Boolean.FALSE, getInVisibleBars());
        view.setEnable(Boolean.TRUE, getEnableBars());
        view.setEnable(Boolean.FALSE, getDisableBars());
    }


    @Override
    public void setViewProperty(){
        setToolBarVisibility();

    }
}
