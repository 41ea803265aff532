/*
 * Reports each contrast row of a salary standard entry that has no grade/rank range set.
 * doValidate hands the row list from the context data to veriContrastDataSetGrade, which walks the
 * rows once and adds one message per row whose range list is null or empty.
 */
package kd.swc.hcdm.business.salarystandard.validator;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.impl.CompleteValidator;

import org.apache.commons.collections.CollectionUtils;

/**
 * 对应的薪等薪档
 */
public class StdContrastSetGradeRankValidator extends CompleteValidator<SalaryStandardEntryData> {
    public StdContrastSetGradeRankValidator(ValidateContext<SalaryStandardEntryData> context,
                                            ErrorLevel errorLevel) {
        super(context, errorLevel);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateContext<SalaryStandardEntryData> context = this.getContext();
        SalaryStandardEntryData data = context.getData();
        return this.veriContrastDataSetGrade(data.getContrastRowEntities());
    }

    public ValidateResult veriContrastDataSetGrade(List<ContrastRowDataEntity> contrastDataEntities) {
        // 校验：对照的数据是否都设置了薪等薪档
        ValidateResult result = new ValidateResult(this.getLevel());
        Iterator<ContrastRowDataEntity> rowIterator = contrastDataEntities.iterator();

        while(true) {
            List<GradeRankValue> rangeCode;
            int rowIndex;
            // The inner do-while skips rows that have ranges. It exits either by returning the
            // result once the iterator is exhausted, or by stopping on a row with no ranges, whose
            // number is then reported before the outer loop resumes.
            do {
                if (!rowIterator.hasNext()) {
                    return result;
                }

                ContrastRowDataEntity entry = rowIterator.next();
                rangeCode = entry.getRangeCode();
                // The reported number is the row's own index plus one, not its position in the
                // list, so a row with index 4 is named row 5.
                rowIndex = entry.getRowIndex() + 1;
            } while(CollectionUtils.isNotEmpty(rangeCode));

            String format = ResManager.loadKDString("设置对照关系第%d行的（薪等薪档）未填写。", "SalaryStandardVeriHelper_9", "swc-hcdm-business", new Object[0]);
            result.addErrorMsg(String.format(Locale.ROOT, format, new Object[]{rowIndex}));
        }
    }
}
