/*
 * Abstract Validator subtype with no logic of its own: it passes context and error level upward
 * and leaves doValidate abstract for concrete checks.
 */
package kd.swc.hcdm.business.validator.impl;

import kd.bos.entity.validate.ErrorLevel;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;

/*
* LegalValidator 是对于数据合法性的校验器，Validator简单继承即可
*
* */

public abstract class LegalValidator<T> extends Validator<T> {

    public LegalValidator(ValidateContext<T> context, ErrorLevel level) {

        super(context, level);
    }

    @Override
    protected abstract ValidateResult doValidate();

}
