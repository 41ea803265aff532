/*
 * Collects error messages for one validator run, plus a success flag that starts true and can only
 * be cleared, never set back.
 */
package kd.swc.hcdm.business.validator.bean;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import kd.bos.entity.validate.ErrorLevel;
import kd.swc.hsbp.common.util.SWCStringUtils;

/*
* 校验完成后的结果类
* */
public class ValidateResult implements Serializable {

	private static final long serialVersionUID = 7241770250792791631L;

	private boolean isSuccess = true;

	/**
	 * getErrorList hands out this live list, so messages added through it directly do not clear
	 * the success flag.
	 */
	private List<String> errorList = Lists.newArrayListWithExpectedSize(10);
	
	private ErrorLevel level;

	public ValidateResult(ErrorLevel level) {
		this.level = level;
	}

	public ErrorLevel getLevel() {
		return level;
	}

	public void setLevel(ErrorLevel level) {
		this.level = level;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	private void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public void failed() {
		this.setSuccess(false);
	}

	public List<String> getErrorList() {
		return errorList;
	}

	public void setErrorList(List<String> errorList) {
		this.errorList = errorList;
	}

	/**
	 * Only a message passing isNotEmpty is recorded and marks the result failed; otherwise nothing
	 * changes.
	 */
	public void addErrorMsg(String errorMsg) {
		if (SWCStringUtils.isNotEmpty(errorMsg)) {
			getErrorList().add(errorMsg);
			this.setSuccess(false);
		}
	}

	public void addErrorMsgs(Collection<String> errorList) {
		// A null or empty collection is a no-op; otherwise every entry is added as is and the
		// result fails.
		if (errorList == null || errorList.isEmpty()) {
			return;
		}

		getErrorList().addAll(errorList);
		this.setSuccess(false);
	}
}
