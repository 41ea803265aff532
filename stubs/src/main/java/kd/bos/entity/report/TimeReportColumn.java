// Stand-in for the platform class kd.bos.entity.report.TimeReportColumn: only the members this project calls.
package kd.bos.entity.report;

public class TimeReportColumn extends ReportColumn {
}
