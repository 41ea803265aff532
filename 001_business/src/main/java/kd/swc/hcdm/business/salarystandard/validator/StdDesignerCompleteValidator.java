/*
 * Checks that a salary standard which uses salary ranks or salary points has at least one
 * standard-labelled adjustment item enabled for each one in use. doValidate reads the base entity
 * and item list from the context data and runs both checks on one shared result, so both messages
 * can appear together. Each check is skipped when its flag on the base entity is zero or below.
 */
package kd.swc.hcdm.business.salarystandard.validator;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.impl.CompleteValidator;

/**
 * 薪酬标准定调薪项目完整性校验
 */
public class StdDesignerCompleteValidator extends CompleteValidator<SalaryStandardEntryData> {
    public StdDesignerCompleteValidator(ValidateContext<SalaryStandardEntryData> context,
                                        ErrorLevel errorLevel) {
        super(context, errorLevel);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateContext<SalaryStandardEntryData> context = this.getContext();
        SalaryStandardEntryData data = context.getData();
        ValidateResult result = new ValidateResult(this.getLevel());
        SalaryStandardBaseEntity stdBaseEntity = data.getStdBaseEntity();
        List<SalaryStdItemEntity> itemEntities = data.getItemEntities();
        this.veriAtLeastOneItemSetRank(stdBaseEntity, itemEntities, result);
        this.veriAtLeastOneItemSetCount(stdBaseEntity, itemEntities, result);
        return result;
    }

    // 校验至少有一个应用项目设置了薪档
    private void veriAtLeastOneItemSetRank(SalaryStandardBaseEntity salaryStandardBaseEntity,
                                           List<SalaryStdItemEntity> itemEntities,
                                           ValidateResult result) {
        int isUseSalaryRank = salaryStandardBaseEntity.getIsUseSalaryRank();
        // Only items labelled STANDARD with their own rank flag above zero count; for example, a
        // standard using ranks whose items are all non-STANDARD, or whose STANDARD items have rank
        // flag 0, gets the rank message.
        if (isUseSalaryRank > 0) {
            // Reassigning the parameter to the filtered list leaves the caller's item list
            // untouched, so the point check that follows still sees every item.
            itemEntities = itemEntities.stream().filter((entity) -> SalaryItemLabelEnum.STANDARD == entity.getItemLabel() && entity.getItemIsUseSalaryRank() > 0).collect(Collectors.toList());
            if (itemEntities == null || itemEntities.isEmpty()) {
                result.addErrorMsg(ResManager.loadKDString("使用薪档需设置应用定调薪项目。", "SalaryStandardVeriHelper_3", "swc-hcdm-business", new Object[0]));
            }
        }
    }

    // 校验至少有一个应用项目设置了薪点
    private void veriAtLeastOneItemSetCount(SalaryStandardBaseEntity salaryStandardBaseEntity,
                                            List<SalaryStdItemEntity> itemEntities,
                                            ValidateResult result) {
        int isUseSalaryCount = salaryStandardBaseEntity.getIsUseSalaryCount();
        // Mirrors the rank check, but tests the base entity's point flag and each item's own point
        // flag.
        if (isUseSalaryCount > 0) {
            itemEntities = itemEntities.stream().filter((entity) -> SalaryItemLabelEnum.STANDARD == entity.getItemLabel() && entity.getItemIsUseSalaryCount() > 0).collect(Collectors.toList());
            if (itemEntities == null || itemEntities.isEmpty()) {
                result.addErrorMsg(ResManager.loadKDString("使用薪点需设置应用定调薪项目。", "SalaryStandardVeriHelper_5", "swc-hcdm-business", new Object[0]));
            }
        }
    }
}
