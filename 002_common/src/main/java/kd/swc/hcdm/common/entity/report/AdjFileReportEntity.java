/*
 * Carries the report's four conditions as plain strings: org, scheme, start date and end date. The
 * dates are not parsed or compared here, so their format and order are left to the code that fills
 * and reads them.
 */
package kd.swc.hcdm.common.entity.report;

/**
 * 定调薪档案报表的查询条件
 */
public class AdjFileReportEntity {

    private String org;

    private String scheme;

    private String startDate;

    private String endDate;

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
