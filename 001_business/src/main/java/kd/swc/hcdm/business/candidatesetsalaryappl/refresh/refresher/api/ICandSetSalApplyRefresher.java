package kd.swc.hcdm.business.candidatesetsalaryappl.refresh.refresher.api;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.entity.RefreshResult;

/**
 * 候选人定薪异动申请刷新器定义
 */

public interface ICandSetSalApplyRefresher {
    /**
     *  刷新数据的入口
     * @return key:被刷新对象的id value:被刷新结果
     */
    Map<Long, RefreshResult> refresh(List<DynamicObject> relObjs);

    /**
     * 是否只刷新最后变化的数据
     */
    boolean isOnlyRefreshLastChangedData();
}
