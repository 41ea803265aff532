/*
 * Requires a salary standard entry to have at least one contrast property. doValidate reads the
 * property list from the context data. veriAtLeastOneContrastProp returns null when the list is
 * non-null and non-empty, and the "no contrast property added" text otherwise.
 * validateMustInputInContrastProp copies a non-empty text into a result at the validator's level.
 */
package kd.swc.hcdm.business.salarystandard.validator;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.impl.MustInputValidator;

/**
 * 薪酬标准对照属性必录校验
 */
public class StdContrastPropMustInputValidator extends MustInputValidator<SalaryStandardEntryData> {
    public StdContrastPropMustInputValidator(ValidateContext<SalaryStandardEntryData> context,
                                             ErrorLevel errorLevel) {
        super(context, errorLevel);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateContext<SalaryStandardEntryData> context = this.getContext();
        SalaryStandardEntryData data = context.getData();
        return this.validateMustInputInContrastProp(data.getContrastPropEntities());
    }

    private ValidateResult validateMustInputInContrastProp(List<ContrastPropEntity> contrastPropEntities) {
        ValidateResult result = new ValidateResult(this.getLevel());
        // Only the presence of the list is checked here; per-row values of each property are
        // checked by StdContrastPropCompleteValidator.
        String atLeastOneContrastPropMsg = this.veriAtLeastOneContrastProp(contrastPropEntities);
        if (StringUtils.isNotEmpty(atLeastOneContrastPropMsg)) {
            result.addErrorMsg(atLeastOneContrastPropMsg);
        }

        return result;
    }

    private String veriAtLeastOneContrastProp(List<ContrastPropEntity> contrastPropEntities) {
        // A null list and an empty list both produce the message.
        return contrastPropEntities != null && !contrastPropEntities.isEmpty() ? null : ResManager.loadKDString("未添加对照属性。", "SalaryStandardVeriHelper_6", "swc-hcdm-business", new Object[0]);
    }
}
