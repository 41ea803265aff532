/*
 * Checks that a salary standard table has its required settings and returns every missing one as
 * an error message in a single ValidateResult. The table must have at least one item labelled
 * STANDARD and at least one grade. A broadband table needs a user-set rank, and any other table
 * that turns ranks on needs one as well. A table that turns on salary points needs a non-zero
 * point amount. Each check runs on its own, so one call can report several problems.
 */
package kd.swc.hcdm.business.salarystandard.validator;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.impl.MustInputValidator;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * description: 标准薪酬表必填校验器
 *
 */
public class StdDesignerMustInputValidator extends MustInputValidator<SalaryStandardEntryData> {

    /**
     * The error level is kept by the superclass, and doValidate uses it as the level of the result
     * it builds.
     */
    public StdDesignerMustInputValidator(ValidateContext<SalaryStandardEntryData> context,
                                         ErrorLevel level) {
        super(context, level);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateContext<SalaryStandardEntryData> context = getContext();
        SalaryStandardEntryData data = context.getData();
        ValidateResult result = new ValidateResult(getLevel());

        // 标准薪酬表 必填校验：至少包含一个定调薪项目、至少一个薪等、宽带时至少设置一个薪档、使用薪档时需设置薪档、使用薪点时需设置薪点
        String atLeastOneSalaryItemMsg = veriAtLeastOneSalaryItem(data.getItemEntities());
        // Each helper returns null when its rule holds, and isNotEmpty treats both null and an
        // empty string as no error.
        if (StringUtils.isNotEmpty(atLeastOneSalaryItemMsg)) {
            result.addErrorMsg(atLeastOneSalaryItemMsg);
        }

        String atLeastOneSalaryGradeMsg = veriAtLeastOneSalaryGrade(data.getGradeEntities());
        if (StringUtils.isNotEmpty(atLeastOneSalaryGradeMsg)) {
            result.addErrorMsg(atLeastOneSalaryGradeMsg);
        }

        // 当前表为宽带时，校验是否设置了薪档
        if (SalaryStandardTypeEnum.BROADBAND == data.getStdBaseEntity().getType()) {
            String atLeastOneSalaryRankMsg = veriAtLeastOneSalaryRank(GradeRankHelper.fetchStandardRank(data.getRankEntities()));
            if (StringUtils.isNotEmpty(atLeastOneSalaryRankMsg)) {
                result.addErrorMsg(atLeastOneSalaryRankMsg);
            }
        }

        // 使用了薪档就要设置薪档
        veriAlreadySetRank(data.getStdBaseEntity(), data.getRankEntities(), result);

        // 使用了薪点就要设置薪点
        veriAlreadySetCount(data.getStdBaseEntity(), result);
        return result;
    }

    /**
     * Broadband tables return early because doValidate already checks their ranks, which avoids a
     * second message for the same gap. For other tables, rankEntities must be non-null whenever
     * the flag is positive, and only ranks with rankIsUserSet above zero count as set.
     */
    private void veriAlreadySetRank(SalaryStandardBaseEntity stdBaseEntity, final List<SalaryRankEntity> rankEntities,
                                    ValidateResult result) {
        SalaryStandardTypeEnum type = stdBaseEntity.getType();
        if (SalaryStandardTypeEnum.BROADBAND == type) {
            return;
        }

        int isUseSalaryRank = stdBaseEntity.getIsUseSalaryRank();
        // A flag of zero or below means ranks are not used, so there is nothing to require.
        if (isUseSalaryRank <= 0) {
            return;
        }

        List<SalaryRankEntity> rankEntitiesNew = rankEntities.stream().filter(entity -> entity.getRankIsUserSet() > 0)
                .collect(Collectors.toList());
        if (rankEntitiesNew == null || rankEntitiesNew.isEmpty()) {

            result.addErrorMsg(ResManager.loadKDString("使用薪档需设置薪档。",
                    "SalaryStandardVeriHelper_2", "swc-hcdm-business", new Object[0]));
        }
    }

    /**
     * The amount is compared with compareTo, which ignores scale, so 0.00 fails just as 0 does. A
     * null amount also fails, while a negative amount passes.
     */
    private void veriAlreadySetCount(SalaryStandardBaseEntity stdBaseEntity, ValidateResult result) {
        int isUseSalaryCount = stdBaseEntity.getIsUseSalaryCount();
        if (isUseSalaryCount <= 0) {
            return;
        }

        BigDecimal salaryCountAmount = stdBaseEntity.getSalaryCountAmount();
        if (salaryCountAmount == null || salaryCountAmount.compareTo(BigDecimal.ZERO) == 0) {
            result.addErrorMsg(ResManager.loadKDString("使用薪点需设置薪点。",
                    "SalaryStandardVeriHelper_15", "swc-hcdm-business", new Object[0]));
        }
    }

    /**
     * Items with any label other than STANDARD are ignored, so a list that holds only such items
     * still produces the message.
     */
    private String veriAtLeastOneSalaryItem(List<SalaryStdItemEntity> itemEntities) {
        itemEntities = itemEntities.stream().filter(entity -> SalaryItemLabelEnum.STANDARD ==
                entity.getItemLabel()).collect(Collectors.toList());
        if (itemEntities == null || itemEntities.isEmpty()) {
            return ResManager.loadKDString("未添加定调薪项目。", "SalaryStandardVeriHelper_0",
                "swc-hcdm-business", new Object[0]);
        }
        return null;
    }

    /**
     * A null list and an empty list are both reported as no grades set.
     */
    private String veriAtLeastOneSalaryGrade(List<SalaryGradeEntity> gradeEntities) {
        if (gradeEntities == null || gradeEntities.isEmpty()) {
            return ResManager.loadKDString("未设置薪等。", "SalaryStandardVeriHelper_1",
                "swc-hcdm-business", new Object[0]);
        }
        return null;
    }

    /**
     * Receives the ranks that fetchStandardRank returns in doValidate, and counts only those with
     * rankIsUserSet above zero.
     */
    private static String veriAtLeastOneSalaryRank(List<SalaryRankEntity> rankEntities) {

        List<SalaryRankEntity> setRankEntities = rankEntities.stream().filter(entity -> entity.getRankIsUserSet() > 0)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(setRankEntities)) {
            return ResManager.loadKDString("未设置薪档",
                    "SalaryStandardVeriHelper_18", "swc-hcdm-business", new Object[0]);
        }
        return null;
    }

}
