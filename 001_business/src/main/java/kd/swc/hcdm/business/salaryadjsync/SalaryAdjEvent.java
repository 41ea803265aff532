/*
 * Event holder for a salary adjustment, keeping an id and key, optional source bill details and an
 * optional backing record. When a record is given, init copies the id and key from its "id" and
 * "event" fields. The type checks and generic getters read directly from that record, returning
 * false or null when none is set.
 */
package kd.swc.hcdm.business.salaryadjsync;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 业务事件对象
 */
public class SalaryAdjEvent {

	/**
	 * 事件ID
	 */
	private long eventId;

	/**
	 * 事件标识
	 */
	private String eventKey;

	/**
	 * 来源单据ID
	 */
	private Long srcBillId;

	/**
	 * 来源单据描述
	 */
	private String srcBillDesc;

	/**
	 * 来源数据
	 */
	private String dataSource;

	/**
	 * Backing record; setSrcEntity replaces it without refreshing eventId or eventKey, unlike
	 * init.
	 */
	private DynamicObject srcEntity;

	public SalaryAdjEvent(String eventKey) {
		this.eventKey = eventKey;
	}

	public SalaryAdjEvent(long eventId) {
		this.eventId = eventId;
	}

	public SalaryAdjEvent(DynamicObject srcEntity) {
		init(srcEntity);
	}

	/**
	 * Declared final, so the constructor's call cannot reach an override; passing null clears the
	 * record but keeps any earlier id and key.
	 */
	public final void init(DynamicObject srcEntity) {

		this.srcEntity = srcEntity;
		if (srcEntity != null) {
			eventKey = srcEntity.getString("event");
			eventId = srcEntity.getLong("id");
		}
	}

	/**
	 * True only when a record is set and its eventtype is exactly "11"; isExpire does the same
	 * with "10".
	 */
	public boolean isAbandon() {

		return srcEntity != null && "11".equals(srcEntity.getString("eventtype"));
	}

	public boolean isExpire() {

		return srcEntity != null && "10".equals(srcEntity.getString("eventtype"));
	}

	/**
	 * Returns null only when no record is set; otherwise the record's own getLong result is boxed.
	 */
	public Long getLong(String propName) {

		return srcEntity == null ? null : srcEntity.getLong(propName);
	}

	public String getString(String propName) {

		return srcEntity == null ? null : srcEntity.getString(propName);
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public long getEventId() {
		return eventId;
	}

	public String getEventKey() {
		return eventKey;
	}

	public void setEventKey(String eventKey) {
		this.eventKey = eventKey;
	}

	public Long getSrcBillId() {
		return srcBillId;
	}

	public void setSrcBillId(Long srcBillId) {
		this.srcBillId = srcBillId;
	}

	public String getSrcBillDesc() {
		return srcBillDesc;
	}

	public void setSrcBillDesc(String srcBillDesc) {
		this.srcBillDesc = srcBillDesc;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public void setSrcEntity(DynamicObject srcEntity) {
		this.srcEntity = srcEntity;
	}

	public DynamicObject getSrcEntity() {
		return srcEntity;
	}
}
