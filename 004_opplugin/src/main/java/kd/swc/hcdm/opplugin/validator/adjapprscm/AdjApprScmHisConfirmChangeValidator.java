/*
 * Blocks the operation for every bill unless the operation option variable flagConfirmChange
 * parses as true, which matches "true" regardless of case. Otherwise each bill gets a fatal error
 * naming this validator class.
 */
package kd.swc.hcdm.opplugin.validator.adjapprscm;

import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class AdjApprScmHisConfirmChangeValidator extends AbstractValidator {
	@Override
	public void validate() {
        Map<String, String> variables = getOption().getVariables();
        String flag = variables.get("flagConfirmChange");
        // A missing variable, an empty one or any other text falls through to the error.
        if (SWCStringUtils.isNotEmpty(flag) && Boolean.parseBoolean(flag)) {
			return;
		}
		String content = "error in " + AdjApprScmHisConfirmChangeValidator.class.getCanonicalName();
		ExtendedDataEntity[] dataEntities = getDataEntities();
		for (ExtendedDataEntity dataEntity : dataEntities) {
			this.addFatalErrorMessage(dataEntity, content);
		}
	}
}
