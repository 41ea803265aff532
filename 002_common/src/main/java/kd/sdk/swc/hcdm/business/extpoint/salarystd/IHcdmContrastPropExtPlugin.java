package kd.sdk.swc.hcdm.business.extpoint.salarystd;

import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.ContrastPropLoadEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetCustomerQFilterEvent;

/**
 * 薪酬标准表对照属性扩展点
 */
public interface IHcdmContrastPropExtPlugin {

    /**
     * 加载对照属性值：event.setPropValues(档案/任岗人员id -> 对照属性id -> 值)
     */
    void loadContrastPropValue(ContrastPropLoadEvent event);

    /**
     * 标准表预览时对照属性的过滤条件：向 event.getCustomerQFilter() 添加
     */
    default void onGetCustomerQFilterForStdPreview(OnGetCustomerQFilterEvent event) {
    }
}
