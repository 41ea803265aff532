/*
 * Holds the outcome of refreshing one bill: its id, a success flag with error text, and the
 * changed fields. Results from several refresh steps are folded in with add, which keeps a failure
 * once set and joins the error texts. Only successful results add field changes, and getChangedMsg
 * turns the merged list into display text.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.refresh.entity;

import java.util.List;

import kd.bos.orm.util.CollectionUtils;

/**
 * @Description 单据刷新结果
 */
public class RefreshResult {

	/**
	 * 单据id
	 */
	private Long id;
	/**
	 * 是否成功
	 */
	private boolean isSuccess = true;
	private String errorMsg;
	private List<FieldChangeInfo> changeInfos;

	/**
	 * Leaves isSuccess at its default of true, so this result counts as successful until a failure
	 * is set or merged in.
	 */
	public RefreshResult(Long id) {
		this.id = id;
	}

	public RefreshResult(Long id, boolean isSuccess, String errorMsg) {
		this.id = id;
		this.isSuccess = isSuccess;
		this.errorMsg = errorMsg;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean success) {
		isSuccess = success;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * True only when the refresh succeeded and at least one field change is held; a failed result
	 * reports no change even if it holds change infos.
	 */
	public boolean isChange() {
		return this.isSuccess && !CollectionUtils.isEmpty(this.changeInfos);
	}

	public List<FieldChangeInfo> getChangeInfos() {
		return changeInfos;
	}

	public void setChangeInfos(List<FieldChangeInfo> changeInfos) {
		this.changeInfos = changeInfos;
	}

	/**
	 * A null or empty list is ignored. When nothing is held yet, the given list object itself is
	 * adopted, so later merges append into that same list.
	 */
	public void addChangeInfos(List<FieldChangeInfo> newChangeInfos) {
		if (CollectionUtils.isEmpty(newChangeInfos)) {
			return;
		}
		if (CollectionUtils.isEmpty(this.changeInfos)) {
			this.changeInfos = newChangeInfos;
		} else {
			this.changeInfos.addAll(newChangeInfos);
		}
	}

	/**
	 * A null is ignored. A success only adds its change infos. A failure marks this result failed
	 * and its change infos are dropped. Error texts join with no separator, e.g. "A" then "B"
	 * gives "AB", and add never sets success back to true.
	 */
	public void add(RefreshResult result) {
		if (result == null) {
			return;
		}
		boolean success = result.isSuccess();
		if (success) {
			addChangeInfos(result.getChangeInfos());
		} else {
			this.isSuccess = success;
			setErrorMsg(this.errorMsg == null ? result.errorMsg : this.errorMsg + result.errorMsg);
		}
	}

	/**
	 * Joins field names in list order with '、', e.g. grade and rank give "grade、rank"; a null or
	 * empty list gives "".
	 */
	public String getChangedMsg() {
		List<FieldChangeInfo> changeInfos = this.getChangeInfos();
		if (CollectionUtils.isEmpty(changeInfos)) {
			return "";
		}
		StringBuilder msgBuilder = new StringBuilder();
		char split = '、';
		for (int i = 0; i < changeInfos.size(); i++) {
			FieldChangeInfo changeInfo = changeInfos.get(i);
			msgBuilder = msgBuilder.append(changeInfo.getFieldName());
			if (i != changeInfos.size() - 1) {
				msgBuilder = msgBuilder.append(split);
			}
		}
		return msgBuilder.toString();
	}

	@Override
	public String toString() {
		return "RefreshResult{" +
				"id=" + id +
				", isSuccess=" + isSuccess +
				", errorMsg='" + errorMsg + '\'' +
				", changeInfos=" + changeInfos +
				'}';
	}
}
