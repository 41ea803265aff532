/*
 * Checks that the grade/rank ranges declared across all contrast rows together cover every cell of
 * the salary grid. doValidate passes the rows, base entity, grades and ranks from the context data
 * to veriContrastDataOverrideAll. The grid is counted as grades times the standard ranks chosen by
 * GradeRankHelper.fetchStandardRank, and its cells are treated as one code span from 0 to the last
 * index. Row ranges are pooled, merged by GradeRankHelper.unionRangeByCode, and tested against
 * that span with checkRangeContainsByCode; a miss adds one error.
 */
package kd.swc.hcdm.business.salarystandard.validator;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.impl.LegalValidator;

import org.apache.commons.collections.CollectionUtils;

/**
 * 对照关系覆盖校验
 */
public class StdContrastPropOverrideValidator extends LegalValidator<SalaryStandardEntryData> {
    public StdContrastPropOverrideValidator(ValidateContext<SalaryStandardEntryData> context,
                                            ErrorLevel errorLevel) {
        super(context, errorLevel);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateContext<SalaryStandardEntryData> context = this.getContext();
        SalaryStandardEntryData data = context.getData();
        return this.veriContrastDataOverrideAll(data.getContrastRowEntities(),
                data.getStdBaseEntity(), data.getGradeEntities(), data.getRankEntities());
    }

    public ValidateResult veriContrastDataOverrideAll(List<ContrastRowDataEntity> contrastDataEntities,
                                                      SalaryStandardBaseEntity salaryStdEntity,
                                                      List<SalaryGradeEntity> gradeEntities,
                                                      List<SalaryRankEntity> allRankEntities) {
        // 校验：对照的数据，薪等，薪档是否全部覆盖
        ValidateResult result = new ValidateResult(this.getLevel());
        // Any value above zero counts as using ranks; this flag only picks the wording of the
        // error, not the range that is checked.
        boolean isUseRank = salaryStdEntity.getIsUseSalaryRank() > 0;

        // 获取所有标准薪档
        List<SalaryRankEntity> rankEntities = GradeRankHelper.fetchStandardRank(allRankEntities);
        // 最大索引 =（薪档个数 * 薪等个数）-1
        int maxCount = gradeEntities.size() * rankEntities.size() - 1;
        // 0 到 maxCount 是应该覆盖的区域
        GradeRankValue maxRange = new GradeRankValue(0, maxCount);
        List<GradeRankValue> allRange = Lists.newArrayListWithExpectedSize(10);

        for (ContrastRowDataEntity rowDataEntity : contrastDataEntities) {
            List<GradeRankValue> rangeCode = rowDataEntity.getRangeCode();
            // Rows with a null or empty range list add nothing to the pool, so they cannot help
            // cover the grid.
            if (CollectionUtils.isNotEmpty(rangeCode)) {
                allRange.addAll(rangeCode);
            }
        }

        List<GradeRankValue> unionAllRange = GradeRankHelper.unionRangeByCode(allRange);
        boolean coverAll = GradeRankHelper.checkRangeContainsByCode(unionAllRange, Lists.newArrayList(new GradeRankValue[]{maxRange}));
        if (!coverAll) {
            String errorMsg;
            // Both messages report the same uncovered case, one mentioning grades and ranks, the
            // other only grades.
            if (isUseRank) {
                errorMsg = ResManager.loadKDString("对照关系未覆盖所有薪等薪档。", "SalaryStandardVeriHelper_10", "swc-hcdm-business", new Object[0]);
            } else {
                errorMsg = ResManager.loadKDString("对照关系未覆盖所有薪等。", "SalaryStandardVeriHelper_11", "swc-hcdm-business", new Object[0]);
            }

            result.addErrorMsg(errorMsg);
        }

        return result;
    }
}
