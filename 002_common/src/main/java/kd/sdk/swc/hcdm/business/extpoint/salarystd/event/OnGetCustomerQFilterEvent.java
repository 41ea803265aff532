/*
 * The view is fixed at construction. The filter map is created empty here and never replaced, so
 * an extension adds entries to getCustomerQFilter() instead of supplying a map of its own. The
 * caller sets scene and the property configs.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;

/**
 * 获取对照属性自定义过滤条件事件：扩展按场景向 customerQFilter（对照属性id -> 过滤条件）添加
 */
public class OnGetCustomerQFilterEvent {

    private final IFormView view;

    private String scene;

    private List<ContrastPropConfigEntity> propCfgList;

    /**
     * Final and with no setter, so every caller and extension shares this one map. A capacity of
     * 16 only sizes the table; the map still starts empty.
     */
    private final Map<Long, List<QFilter>> customerQFilter = new HashMap<>(16);

    public OnGetCustomerQFilterEvent(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public List<ContrastPropConfigEntity> getPropCfgList() {
        return propCfgList;
    }

    public void setPropCfgList(List<ContrastPropConfigEntity> propCfgList) {
        this.propCfgList = propCfgList;
    }

    public Map<Long, List<QFilter>> getCustomerQFilter() {
        return customerQFilter;
    }
}
