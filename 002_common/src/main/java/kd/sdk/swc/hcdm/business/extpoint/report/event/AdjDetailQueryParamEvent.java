/*
 * Both fields are final and set only in the constructor. An extension therefore adds filters with
 * getFilters().add(...) on the caller's own list, and the caller sees the added filters in that
 * list.
 */
package kd.sdk.swc.hcdm.business.extpoint.report.event;

import java.util.List;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;

/**
 * 薪酬调整明细表查询参数事件：查询参数和查询用的过滤条件（扩展可追加）
 */
public class AdjDetailQueryParamEvent {

    private final ReportQueryParam queryParam;

    private final List<QFilter> filters;

    public AdjDetailQueryParamEvent(ReportQueryParam queryParam, List<QFilter> filters) {
        this.queryParam = queryParam;
        this.filters = filters;
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public List<QFilter> getFilters() {
        return filters;
    }
}
