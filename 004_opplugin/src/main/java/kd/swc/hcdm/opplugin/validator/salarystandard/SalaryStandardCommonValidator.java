/*
 * Runs the common salary-standard checks on each entity of the operation. The base checks run
 * first. Then each entity's model is converted into entry data, and a validator tree for the
 * common operation is built around a fresh context. The errors of every failed result are added as
 * messages on that entity, at that result's level.
 */
package kd.swc.hcdm.opplugin.validator.salarystandard;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.salarystandard.EntityConverter;
import kd.swc.hcdm.business.salarystandard.StdValidatorHelper;
import kd.swc.hcdm.business.validator.ValidatorAdapter;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.bean.ValidatorTree;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

/**
 * 通用校验器
 */
public class SalaryStandardCommonValidator extends SWCDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // The model is converted with the false flag, and each entity gets its own context, so
            // results from one entity are never reported on another.
            SalaryStandardEntryData entryData = EntityConverter.fetchEntityFromModel(dataEntity, false);
            ValidateContext<SalaryStandardEntryData> validateContext = new ValidateContext<>(entryData);
            ValidatorTree validators = StdValidatorHelper.getValidatorTreeForCommonOp(validateContext, entryData);
            ValidatorAdapter adpter = ValidatorAdapter.build(validateContext, validators);
            adpter.validate();
            showResult(extendedDataEntity,validateContext.getResults());
        }
    }

    private void showResult(ExtendedDataEntity extendedDataEntity,List<ValidateResult> results) {
        for (ValidateResult result : results) {
            // Successful results add nothing; a failed result may add several messages, all at the
            // same level.
            if (!result.isSuccess()){
                result.getErrorList().forEach(error -> addMessage(extendedDataEntity,error,result.getLevel()));
            }
        }
    }
}
