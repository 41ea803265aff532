// Stand-in for the platform class kd.bos.entity.report.DecimalReportColumn: only the members this project calls.
package kd.bos.entity.report;

public class DecimalReportColumn extends ReportColumn {
}
