package kd.sdk.swc.hcdm.business.extpoint.adjsalsyn;

import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event.AdjSalSynTmplSetEvent;

/**
 * 薪酬调整数据同步配置扩展点
 */
public interface IAdjSalSynTmplSetExtService {

    /**
     * 同步配置中业务项目F7的过滤条件
     */
    void getF7BizItemFilter(AdjSalSynTmplSetEvent event);
}
