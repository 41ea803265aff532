// Stand-in for the platform class kd.bos.entity.report.ReportQueryParam: only the members this project calls.
package kd.bos.entity.report;

import java.util.LinkedHashMap;
import java.util.Map;

/** One query of a report: its filter, custom parameters and batch. */
public class ReportQueryParam {
    private FilterInfo filter = new FilterInfo();
    private final Map<String, Object> customParam = new LinkedHashMap<>();
    private final ByBatchInfo byBatchInfo = new ByBatchInfo();

    public FilterInfo getFilter() {
        return filter;
    }

    public void setFilter(FilterInfo filter) {
        this.filter = filter;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    public ByBatchInfo byBatchInfo() {
        return byBatchInfo;
    }
}
