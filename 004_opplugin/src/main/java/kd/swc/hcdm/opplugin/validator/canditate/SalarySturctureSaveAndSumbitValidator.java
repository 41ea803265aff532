/*
 * Validator whose validate is empty, so it never adds a message.
 */
package kd.swc.hcdm.opplugin.validator.canditate;

import kd.bos.entity.validate.AbstractValidator;

public class SalarySturctureSaveAndSumbitValidator extends AbstractValidator
{

    @Override
    public void validate() {
    }
}
