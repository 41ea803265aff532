// Stand-in for the platform class kd.bos.entity.report.ReportColumnGroup: only the members this project calls.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

/** A header over several columns. */
public class ReportColumnGroup extends AbstractReportColumn {
    private final List<AbstractReportColumn> children = new ArrayList<>();

    public List<AbstractReportColumn> getChildren() {
        return children;
    }
}
