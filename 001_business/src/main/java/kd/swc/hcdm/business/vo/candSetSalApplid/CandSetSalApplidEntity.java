/*
 * Mutable holder pairing two Long identifiers, a Date and a bill-number String, filled through the
 * four-argument constructor or the no-argument one followed by setters; nothing is checked, so any
 * field may be null.
 */
package kd.swc.hcdm.business.vo.candSetSalApplid;

import java.util.Date;

public class CandSetSalApplidEntity {

    /**
     * 定调薪档案ID
     */
    private Long adjFileId;
    /**
     * 定调薪项目ID
     */
    private Long salItemId;

    /**
     * 定调薪项目生效日期
     */
    private Date salItemBsed;

    /**
     * 单据编号
     */
    private String billNo;

    public CandSetSalApplidEntity() {
    }

    public CandSetSalApplidEntity(Long adjFileId, Long salItemId, Date salItemBsed, String billNo) {
        this.adjFileId = adjFileId;
        this.salItemId = salItemId;
        this.salItemBsed = salItemBsed;
        this.billNo = billNo;
    }

    public Long getAdjFileId() {
        return adjFileId;
    }

    public void setAdjFileId(Long adjFileId) {
        this.adjFileId = adjFileId;
    }

    public Long getSalItemId() {
        return salItemId;
    }

    public void setSalItemId(Long salItemId) {
        this.salItemId = salItemId;
    }

    /**
     * Returns the stored Date object itself, so a caller changing it changes this entity too; the
     * setter likewise keeps the caller's instance.
     */
    public Date getSalItemBsed() {
        return salItemBsed;
    }

    public void setSalItemBsed(Date salItemBsed) {
        this.salItemBsed = salItemBsed;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }
}
