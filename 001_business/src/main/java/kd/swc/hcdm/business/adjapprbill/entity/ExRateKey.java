/*
 * Value key for exchange-rate lookups built from four Long fields. Two keys match only when all
 * four fields are equal, which lets it index a HashMap such as the one in ExRateContainer.
 */
package kd.swc.hcdm.business.adjapprbill.entity;

import java.util.Objects;

/**
 * 汇率信息键
 */
public class ExRateKey {
 
    //来源币别
    private Long curId;
    
    // 目标币别
    private Long orgCurId;
    
    //  生效日
    private Long exRateDate;
    
    // 汇率表
    private Long exRateTableId;
    
    
    public ExRateKey(Long curId, Long orgCurId, Long exRateDate, Long exRateTableId) {
    	this.curId = curId;
    	this.orgCurId = orgCurId;
    	this.exRateDate = exRateDate;
    	this.exRateTableId = exRateTableId;
    }
    
    /**
     * Leaves all four fields null; two keys built this way are equal, because Objects.equals
     * treats two nulls as equal.
     */
    public ExRateKey() {}

	public Long getCurId() {
		return curId;
	}

	public void setCurId(Long curId) {
		this.curId = curId;
	}

	public Long getOrgCurId() {
		return orgCurId;
	}

	public void setOrgCurId(Long orgCurId) {
		this.orgCurId = orgCurId;
	}

	public Long getExRateDate() {
		return exRateDate;
	}

	public void setExRateDate(Long exRateDate) {
		this.exRateDate = exRateDate;
	}

	public Long getExRateTableId() {
		return exRateTableId;
	}

	public void setExRateTableId(Long exRateTableId) {
		this.exRateTableId = exRateTableId;
	}
	
    /**
     * Compares field by field, so new ExRateKey(1L, 2L, 3L, 4L) equals any other key built from
     * the same four values, and changing any one of them makes the keys differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ExRateKey)) {
            return false;
        }
        ExRateKey exRateKey = (ExRateKey) obj;
        return Objects.equals(curId, exRateKey.curId)
                && Objects.equals(orgCurId, exRateKey.orgCurId)
                && Objects.equals(exRateDate, exRateKey.exRateDate)
                && Objects.equals(exRateTableId, exRateKey.exRateTableId);
    }

    /**
     * Hashes the same four fields that equals compares. Because the setters can change those
     * fields, a key altered after it goes into a map can no longer be found there.
     */
    @Override
    public int hashCode() {
        return Objects.hash(curId, orgCurId, exRateDate, exRateTableId);
    }

	
}
