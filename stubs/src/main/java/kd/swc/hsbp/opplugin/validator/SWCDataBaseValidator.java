// Stand-in for the platform class kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator: only the members this project calls.
package kd.swc.hsbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

/** The salary cloud's base validator: the plain validator with an empty default check. */
public class SWCDataBaseValidator extends AbstractValidator {

    @Override
    public void validate() {
    }
}
