/*
 * Holds one adjustment file's records of a single attribution type: the ids of the file and its
 * version, the type, a business id, and each record paired with its person data. Every field
 * starts null and changes only through its setter. The list setter stores the list it is given, so
 * later changes to that list show through the getter.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjfile;

import java.util.List;

/**
 * 一个定调薪档案下按归属类型切割版本的定调薪记录
 */
public class DecAdjSalaryEntity {

    private Long salaryadjfileId;

    private Long salaryAdjFileVId;

    /**
     * Either of the two attribution types, or null when unset.
     */
    private AdjAttributionType billType;

    private Long bussinessId;

    private List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities;

    public Long getSalaryadjfileId() {
        return salaryadjfileId;
    }

    public void setSalaryadjfileId(Long salaryadjfileId) {
        this.salaryadjfileId = salaryadjfileId;
    }

    public Long getSalaryAdjFileVId() {
        return salaryAdjFileVId;
    }

    public void setSalaryAdjFileVId(Long salaryAdjFileVId) {
        this.salaryAdjFileVId = salaryAdjFileVId;
    }

    public AdjAttributionType getBillType() {
        return billType;
    }

    public void setBillType(AdjAttributionType billType) {
        this.billType = billType;
    }

    public Long getBussinessId() {
        return bussinessId;
    }

    public void setBussinessId(Long bussinessId) {
        this.bussinessId = bussinessId;
    }

    public List<SalaryAdjRecordRelPersonDynEntity> getSalaryAdjRecordRelPersonDynEntities() {
        return salaryAdjRecordRelPersonDynEntities;
    }

    public void setSalaryAdjRecordRelPersonDynEntities(
            List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities) {
        this.salaryAdjRecordRelPersonDynEntities = salaryAdjRecordRelPersonDynEntities;
    }
}
