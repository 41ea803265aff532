/*
 * Validator for revision deletion whose validate body is empty, so it never adds an error.
 */
package kd.swc.hcdm.opplugin.revision.validator;

import kd.bos.entity.validate.AbstractValidator;

/**
 * hcdm-薪酬云-定调薪明细记录-修订-删除校验器
 */
public class RevisionDelValidator extends AbstractValidator {

    @Override
    public void validate() {
        // do nothing
    }
}
