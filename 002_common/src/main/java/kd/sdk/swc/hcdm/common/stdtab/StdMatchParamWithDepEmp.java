/*
 * Carries one request for SalaryStdQueryService.batchMatchStdTableWithDepEmp: a unionId, a
 * depEmpId, the standard item, a bsed date and scheme and salary structure ids. All fields are
 * object types and start as null, and nothing here checks them.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.util.Date;

/**
 * 按任岗人员匹配薪酬标准表的入参
 */
public class StdMatchParamWithDepEmp {

    private String unionId;

    private Long depEmpId;

    private Long stdItemId;

    private Date bsed;

    /**
     * Unlike StdAmountQueryParam, this class keeps null ids as null rather than turning them into
     * 0.
     */
    private Long stdScmId;

    private Long salaryStructureId;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getDepEmpId() {
        return depEmpId;
    }

    public void setDepEmpId(Long depEmpId) {
        this.depEmpId = depEmpId;
    }

    public Long getStdItemId() {
        return stdItemId;
    }

    public void setStdItemId(Long stdItemId) {
        this.stdItemId = stdItemId;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Long getStdScmId() {
        return stdScmId;
    }

    public void setStdScmId(Long stdScmId) {
        this.stdScmId = stdScmId;
    }

    public Long getSalaryStructureId() {
        return salaryStructureId;
    }

    public void setSalaryStructureId(Long salaryStructureId) {
        this.salaryStructureId = salaryStructureId;
    }
}
