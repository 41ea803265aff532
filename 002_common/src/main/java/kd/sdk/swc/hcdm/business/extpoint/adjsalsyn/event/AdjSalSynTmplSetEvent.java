/*
 * Holds the filter list an IAdjSalSynTmplSetExtService implementation supplies for the business
 * item F7; it is null until setqFilters is called.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 薪酬调整数据同步配置事件：业务项目F7的过滤条件
 */
public class AdjSalSynTmplSetEvent {

    private List<QFilter> qFilters;

    public List<QFilter> getqFilters() {
        return qFilters;
    }

    public void setqFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }
}
