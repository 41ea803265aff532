/*
 * Blocks a draft save of an approval bill when the adjfile field is empty, after the base
 * validation has run. writeErrorLog loops over the detail entries without acting on them.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 定调薪申请单暂存校验器
 */
public class DecAdjSaveDraftValidator extends SWCDataBaseValidator {
    private static Log logger = LogFactory.getLog(DecAdjSaveDraftValidator.class);

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        String adjfileNotExist = ResManager.loadKDString("定调薪档案不存在","DecAdjSaveDraftValidator_1", "swc-hcdm-opplugin");
        for (ExtendedDataEntity person : dataEntities){
            Object adjfile = person.getDataEntity().get("adjfile");
            // ObjectUtils.isEmpty treats null and empty strings or collections as empty.
            if (ObjectUtils.isEmpty(adjfile)){
                this.addErrorMessage(person,adjfileNotExist);
            }
        }
    }

    @Override
    public ValidateResult getValidateResult() {
        // Returns the base class result unchanged.
        return super.getValidateResult();
    }


    /**
     * 遍历申请明细分录，当前不做任何处理
     * @param personDataEntity
     * @param errorMsg
     */
    private void writeErrorLog(ExtendedDataEntity personDataEntity, String errorMsg){
        DynamicObjectCollection entryCollect = personDataEntity.getDataEntity().getDynamicObjectCollection("adjapprdetailentry");
        for (DynamicObject object : entryCollect) {
        }
    }

}
