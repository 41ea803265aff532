package kd.sdk.swc.hcdm.business.extpoint.report;

import kd.sdk.swc.hcdm.business.extpoint.report.event.AdjDetailQueryParamEvent;

/**
 * 薪酬调整明细表查询扩展点
 */
public interface IAdjDetailRptExtService {

    /**
     * 追加查询过滤条件：向 event.getFilters() 添加
     */
    default void addExtFilter(AdjDetailQueryParamEvent event) {
    }
}
