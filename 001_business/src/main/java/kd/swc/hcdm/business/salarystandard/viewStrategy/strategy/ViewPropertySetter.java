package kd.swc.hcdm.business.salarystandard.viewStrategy.strategy;

/**
 * @Description 页面属性设置
 */
public interface ViewPropertySetter {

    /**
     * 设置页面属性
     */
    void setViewProperty();
}
