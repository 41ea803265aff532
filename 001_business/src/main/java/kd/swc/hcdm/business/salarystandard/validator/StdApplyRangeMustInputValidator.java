/*
 * Checks the applied-range rows of a salary standard entry: a row whose range type is filled must
 * also list at least one range id, otherwise an error naming that row is added to the result.
 * doValidate takes the entry from the validation context and hands its range list to
 * checkInputRangeDataWhenHasType, which builds the result at the validator's error level.
 */
package kd.swc.hcdm.business.salarystandard.validator;

import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.common.stdtab.AppliedRangeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.impl.MustInputValidator;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * 薪酬标准，“应用范围”必录校验
 */
public class StdApplyRangeMustInputValidator extends MustInputValidator<SalaryStandardEntryData> {
    public StdApplyRangeMustInputValidator(ValidateContext<SalaryStandardEntryData> context, ErrorLevel errorLevel) {
        super(context, errorLevel);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateContext<SalaryStandardEntryData> context = this.getContext();
        SalaryStandardEntryData data = context.getData();
        return this.checkInputRangeDataWhenHasType(data.getAppliedRangeEntities());
    }

    private ValidateResult checkInputRangeDataWhenHasType(List<AppliedRangeEntity> appliedRangeEntities) {
        ValidateResult result = new ValidateResult(this.getLevel());
        // A null or empty range list yields a result with no messages, so a standard without
        // applied ranges passes.
        if (appliedRangeEntities != null && !appliedRangeEntities.isEmpty()) {
            String msgPattern = ResManager.loadKDString("请填写“应用范围”第%s行：“应用范围”。", "StdApplyRangeMustInputValidator_0", "swc-hcdm-business", new Object[0]);
            for(int i = 0; i < appliedRangeEntities.size(); ++i) {
                AppliedRangeEntity rangeEntity = appliedRangeEntities.get(i);
                if (SWCStringUtils.isNotEmpty(rangeEntity.getRangeType()) &&
                        CollectionUtils.isEmpty(rangeEntity.getRangeIds())) {
                    // Row numbers are 1-based list positions: if the second entity has its type
                    // filled but no range ids, i is 1 and the message names row 2; a row with an
                    // empty type is never flagged, whatever its ids.
                    result.addErrorMsg(String.format(Locale.ROOT, msgPattern, new Object[]{i + 1}));
                }
            }
            return result;
        } else {
            return result;
        }
    }

    private String checkNeedInputRangeDataWhenHasType(List<AppliedRangeEntity> appliedRangeEntities) {
        return null;
    }
}
