/*
 * Mutable holder for the inputs of a standard-table match for a candidate: candidate id,
 * stdItemId, stdScmId, salary structure id, the candidate bill object and the bsed date. It has no
 * equals or hashCode, so two instances with the same values still count as different keys in sets
 * and maps.
 */
package kd.swc.hcdm.business.matchprop.entity;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class MatchStdTableForCandidateParam {
    /**
     * candidateId, stdItemId, candidateBillObj and bsed are package-private, so classes in this
     * package can read and write them without the accessors.
     */
    Long candidateId;
    Long stdItemId;
    private Long stdScmId;
    private Long salaryStructureId;

    DynamicObject candidateBillObj;

    Date bsed;

    public Long getCandidateId() {
        return candidateId;
    }

    public void setCandidateId(Long candidateId) {
        this.candidateId = candidateId;
    }

    public Long getStdItemId() {
        return stdItemId;
    }

    public void setStdItemId(Long stdItemId) {
        this.stdItemId = stdItemId;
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

    public DynamicObject getCandidateBillObj() {
        return candidateBillObj;
    }

    public void setCandidateBillObj(DynamicObject candidateBillObj) {
        this.candidateBillObj = candidateBillObj;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }
}
