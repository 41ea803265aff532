/*
 * Carries the inputs for loading the amounts of one approval bill's entry rows: the bill id, the
 * set of entry ids, and a permission condition string.
 */
package kd.swc.hcdm.business.adjapprbill.entity;

import java.util.Set;

/**
 * 调薪审批单分录行金额信息的查询参数
 * 
 */
public class AmountQueryParam{
	/**
	 * 调薪审批单ID
	 */
    private long adjApprBillId;
    /**
     * 调薪审批单分录ID集合
     */
    private Set<Long> adjPersonEntryIdSet;
    private String sqlPermQueryCondition;

	
	/**
	 * The bill id is a primitive long, so an unset parameter reads as 0 rather than null.
	 */
	public long getAdjApprBillId() {
		return adjApprBillId;
	}
	public void setAdjApprBillId(long adjApprBillId) {
		this.adjApprBillId = adjApprBillId;
	}
	
	
	public Set<Long> getAdjPersonEntryIdSet() {
		return adjPersonEntryIdSet;
	}
	public void setAdjPersonEntryIdSet(Set<Long> adjPersonEntryIdSet) {
		this.adjPersonEntryIdSet = adjPersonEntryIdSet;
	}
	public String getSqlPermQueryCondition() {
		return sqlPermQueryCondition;
	}
	public void setSqlPermQueryCondition(String sqlPermQueryCondition) {
		this.sqlPermQueryCondition = sqlPermQueryCondition;
	}
}
