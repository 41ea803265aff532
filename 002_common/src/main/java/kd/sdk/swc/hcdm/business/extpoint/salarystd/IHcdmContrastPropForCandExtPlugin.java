package kd.sdk.swc.hcdm.business.extpoint.salarystd;

import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.CandContrastPropLoadEvent;

/**
 * 候选人对照属性扩展点
 */
public interface IHcdmContrastPropForCandExtPlugin {

    /**
     * 加载候选人的对照属性值：event.setPropValues(候选人id -> 对照属性id -> 值)
     */
    void loadContrastPropValueForCand(CandContrastPropLoadEvent event);
}
