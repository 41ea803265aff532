/*
 * Holds one row of a pay-adjustment ranking list: who was adjusted, for which standard item, how
 * far the pay moved as a ratio and as an amount, the figures after adjustment, and the value and
 * sequence number on each of two dimensions. It is a mutable bean. The two constructors fill
 * different sets of fields, and setters can change any field afterwards. equals and hashCode
 * compare content over every field except employeeId. Do not change a field while an instance sits
 * in a hash-based set or map, because its hash depends on those fields.
 */
package kd.swc.hcdm.business.adjapprbill.entity;

import java.math.BigDecimal;
import java.util.Objects;

public class RankingListEntity {
    /**
     * Only the first constructor or setEmployeeId fills this field. equals and hashCode leave it
     * out, so two rows that differ only here are equal.
     */
    private Long employeeId;// 人员雇佣关系Id
    private Long personId;// 员工Id
    private Long fileId;// 调薪档案Id
    private String personNumber;// 员工工号
    private String personName;// 员工名称
    private Long standardItemId;// 标准项Id
    private String standardItemName;// 标准项名称
    private BigDecimal actualRange;// 实际调动幅度(百分比)
    private BigDecimal actualAmount;// 实际调动幅度(金额)
    /**
     * Stored and compared like the other identifiers, and filled by both constructors.
     */
    private Long depempId;
    private Long jobId;// 岗位Id（职务）
    /**
     * This field and the three name fields below are filled only by the second constructor. The
     * first constructor leaves them null.
     */
    private String departmentName;// 行政组织名称
    private String jobName;// 岗位名称
    private String joblevelName;// 职级名称
    private String jobgradeName;// 职等名称
    /**
     * This sequence number and jobgradeSeq below come only from the second constructor and stay
     * null otherwise.
     */
    private Integer joblevelSeq;// 职级序号
    private Integer jobgradeSeq;// 职等序号
    private BigDecimal finalamount;// 调整后金额
    private Long adjCurrencyId;// 币种Id
    private BigDecimal aftersalaryseeprate;// 调薪后渗透率
    private BigDecimal aftersalarypercent;// 调薪后百分比
    /**
     * The two dimension values and their sequence numbers are filled by both constructors and take
     * part in equality.
     */
    private String xaixsBizDataVal;// 维度1的bizDataVal
    private String yaixsBizDataVal;// 维度2的bizDataVal
    private Integer xaixsBizDataValSeq;// 维度1的bizDataVal的序号
    private Integer yaixsBizDataValSeq;// 维度2的bizDataVal的序号
    
    /**
     * The parameters start with personId and then employeeId, which is the reverse of the field
     * order. Because many neighbouring parameters share the types Long, String or BigDecimal,
     * swapped arguments still compile. Department, job, level and grade names and the level and
     * grade sequences are left null here.
     */
    public RankingListEntity(Long personId, Long employeeId, Long fileId, String personNumber, String personName,
        Long standardItemId, String standardItemName, BigDecimal actualRange, BigDecimal actualAmount,
        Long depempId, Long jobId, BigDecimal finalamount, Long adjCurrencyId, BigDecimal aftersalaryseeprate,
        BigDecimal aftersalarypercent, String xaixsBizDataVal, String yaixsBizDataVal, Integer xaixsBizDataValSeq,
        Integer yaixsBizDataValSeq) {
        super();
        this.employeeId = employeeId;
        this.personId = personId;
        this.fileId = fileId;
        this.personNumber = personNumber;
        this.personName = personName;
        this.standardItemId = standardItemId;
        this.standardItemName = standardItemName;
        this.actualRange = actualRange;
        this.actualAmount = actualAmount;
        this.depempId = depempId;
        this.jobId = jobId;
        this.finalamount = finalamount;
        this.adjCurrencyId = adjCurrencyId;
        this.aftersalaryseeprate = aftersalaryseeprate;
        this.aftersalarypercent = aftersalarypercent;
        this.xaixsBizDataVal = xaixsBizDataVal;
        this.yaixsBizDataVal = yaixsBizDataVal;
        this.xaixsBizDataValSeq = xaixsBizDataValSeq;
        this.yaixsBizDataValSeq = yaixsBizDataValSeq;
    }
    
    /**
     * This constructor has no employeeId parameter, so that field stays null until setEmployeeId
     * is called. joblevelSeq and jobgradeSeq come after yaixsBizDataVal and before the two
     * dimension sequences, so positional mistakes among the four Integer parameters are not caught
     * by the compiler.
     */
    public RankingListEntity(Long personId, Long fileId, String personNumber, String personName, Long standardItemId,
        String standardItemName, BigDecimal actualRange, BigDecimal actualAmount, Long depempId, Long jobId,
        String departmentName, String jobName, String joblevelName, String jobgradeName, BigDecimal finalamount,
        Long adjCurrencyId, BigDecimal aftersalaryseeprate, BigDecimal aftersalarypercent, String xaixsBizDataVal,
        String yaixsBizDataVal, Integer joblevelSeq, Integer jobgradeSeq, Integer xaixsBizDataValSeq, Integer yaixsBizDataValSeq) {
        super();
        this.personId = personId;
        this.fileId = fileId;
        this.personNumber = personNumber;
        this.personName = personName;
        this.standardItemId = standardItemId;
        this.standardItemName = standardItemName;
        this.actualRange = actualRange;
        this.actualAmount = actualAmount;
        this.depempId = depempId;
        this.jobId = jobId;
        this.departmentName = departmentName;
        this.jobName = jobName;
        this.joblevelName = joblevelName;
        this.jobgradeName = jobgradeName;
        this.finalamount = finalamount;
        this.adjCurrencyId = adjCurrencyId;
        this.aftersalaryseeprate = aftersalaryseeprate;
        this.aftersalarypercent = aftersalarypercent;
        this.xaixsBizDataVal = xaixsBizDataVal;
        this.yaixsBizDataVal = yaixsBizDataVal;
        this.joblevelSeq = joblevelSeq;
        this.jobgradeSeq = jobgradeSeq;
        this.xaixsBizDataValSeq = xaixsBizDataValSeq;
        this.yaixsBizDataValSeq = yaixsBizDataValSeq;
        
    }
    
    public Long getPersonId() {
        return personId;
    }
    
    public void setPersonId(Long personId) {
        this.personId = personId;
    }
    
    /**
     * Returns null for rows built by the second constructor unless the setter has been called.
     */
    public Long getEmployeeId() {
        return employeeId;
    }
    
    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public String getPersonNumber() {
        return personNumber;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public Long getStandardItemId() {
        return standardItemId;
    }

    public void setStandardItemId(Long standardItemId) {
        this.standardItemId = standardItemId;
    }

    public void setPersonNumber(String personNumber) {
        this.personNumber = personNumber;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getStandardItemName() {
        return standardItemName;
    }

    public void setStandardItemName(String standardItemName) {
        this.standardItemName = standardItemName;
    }

    public BigDecimal getActualRange() {
        return actualRange;
    }

    public void setActualRange(BigDecimal actualRange) {
        this.actualRange = actualRange;
    }

    public BigDecimal getActualAmount() {
        return actualAmount;
    }

    public void setActualAmount(BigDecimal actualAmount) {
        this.actualAmount = actualAmount;
    }

    /**
     * Null for rows built by the first constructor unless set afterwards.
     */
    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getJoblevelName() {
        return joblevelName;
    }

    public void setJoblevelName(String joblevelName) {
        this.joblevelName = joblevelName;
    }

    public String getJobgradeName() {
        return jobgradeName;
    }

    public void setJobgradeName(String jobgradeName) {
        this.jobgradeName = jobgradeName;
    }

    public Long getDepempId() {
        return depempId;
    }

    public void setDepempId(Long depempId) {
        this.depempId = depempId;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }
    
    public BigDecimal getFinalamount() {
        return finalamount;
    }
    
    public void setFinalamount(BigDecimal finalamount) {
        this.finalamount = finalamount;
    }
    
    public Long getAdjCurrencyId() {
        return adjCurrencyId;
    }
    
    public void setAdjCurrencyId(Long adjCurrencyId) {
        this.adjCurrencyId = adjCurrencyId;
    }
    
    public BigDecimal getAftersalaryseeprate() {
        return aftersalaryseeprate;
    }
    
    public void setAftersalaryseeprate(BigDecimal aftersalaryseeprate) {
        this.aftersalaryseeprate = aftersalaryseeprate;
    }
    
    public BigDecimal getAftersalarypercent() {
        return aftersalarypercent;
    }
    
    public void setAftersalarypercent(BigDecimal aftersalarypercent) {
        this.aftersalarypercent = aftersalarypercent;
    }

    public String getXaixsBizDataVal() {
        return xaixsBizDataVal;
    }

    public void setXaixsBizDataVal(String xaixsBizDataVal) {
        this.xaixsBizDataVal = xaixsBizDataVal;
    }

    public String getYaixsBizDataVal() {
        return yaixsBizDataVal;
    }

    public void setYaixsBizDataVal(String yaixsBizDataVal) {
        this.yaixsBizDataVal = yaixsBizDataVal;
    }

    /**
     * Null unless the row came from the second constructor or the setter was used.
     */
    public Integer getJoblevelSeq() {
        return joblevelSeq;
    }

    public void setJoblevelSeq(Integer joblevelSeq) {
        this.joblevelSeq = joblevelSeq;
    }

    public Integer getJobgradeSeq() {
        return jobgradeSeq;
    }

    public void setJobgradeSeq(Integer jobgradeSeq) {
        this.jobgradeSeq = jobgradeSeq;
    }

    public Integer getXaixsBizDataValSeq() {
        return xaixsBizDataValSeq;
    }

    public void setXaixsBizDataValSeq(Integer xaixsBizDataValSeq) {
        this.xaixsBizDataValSeq = xaixsBizDataValSeq;
    }
    
    public Integer getYaixsBizDataValSeq() {
        return yaixsBizDataValSeq;
    }

    public void setYaixsBizDataValSeq(Integer yaixsBizDataValSeq) {
        this.yaixsBizDataValSeq = yaixsBizDataValSeq;
    }

    /**
     * The getClass comparison means an instance of a subclass is never equal to a plain
     * RankingListEntity, even with identical fields. A null argument returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        RankingListEntity that = (RankingListEntity) obj;
        // Objects.equals treats two nulls as equal. For BigDecimal fields it uses
        // BigDecimal.equals, which also compares scale: an actualRange of 5.0 against 5.00 makes
        // the rows unequal.
        return Objects.equals(personId, that.personId) &&
                Objects.equals(fileId, that.fileId) &&
                Objects.equals(personNumber, that.personNumber) &&
                Objects.equals(personName, that.personName) &&
                Objects.equals(standardItemId, that.standardItemId) &&
                Objects.equals(standardItemName, that.standardItemName) &&
                Objects.equals(actualRange, that.actualRange) &&
                Objects.equals(actualAmount, that.actualAmount) &&
                Objects.equals(depempId, that.depempId) &&
                Objects.equals(jobId, that.jobId) &&
                Objects.equals(departmentName, that.departmentName) &&
                Objects.equals(jobName, that.jobName) &&
                Objects.equals(joblevelName, that.joblevelName) &&
                Objects.equals(jobgradeName, that.jobgradeName) &&
                Objects.equals(joblevelSeq, that.joblevelSeq) &&
                Objects.equals(jobgradeSeq, that.jobgradeSeq) &&
                Objects.equals(finalamount, that.finalamount) &&
                Objects.equals(adjCurrencyId, that.adjCurrencyId) &&
                Objects.equals(aftersalaryseeprate, that.aftersalaryseeprate) &&
                Objects.equals(aftersalarypercent, that.aftersalarypercent) &&
                Objects.equals(xaixsBizDataVal, that.xaixsBizDataVal) &&
                Objects.equals(yaixsBizDataVal, that.yaixsBizDataVal)&&
                Objects.equals(xaixsBizDataValSeq, that.xaixsBizDataValSeq)&&
                Objects.equals(yaixsBizDataValSeq, that.yaixsBizDataValSeq);
    }
    
    /**
     * This must hash exactly the 24 fields that equals compares, so adding a field to one means
     * adding it to the other. Null fields contribute a fixed value, and BigDecimal hashes also
     * depend on scale, which keeps this consistent with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(personId,fileId, personNumber, personName, standardItemId, standardItemName,
                actualRange,actualAmount, depempId, jobId, departmentName, jobName,
                joblevelName, jobgradeName, joblevelSeq, jobgradeSeq, finalamount,
                adjCurrencyId, aftersalaryseeprate, aftersalarypercent, xaixsBizDataVal, yaixsBizDataVal,
                xaixsBizDataValSeq,yaixsBizDataValSeq);
    }
    
    
}
