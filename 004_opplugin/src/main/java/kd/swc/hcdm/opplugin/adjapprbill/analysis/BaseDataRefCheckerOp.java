/*
 * Registers BaseDataRefValidator on the deletion of base data documents, so that validator checks
 * the records the operation receives.
 */
package kd.swc.hcdm.opplugin.adjapprbill.analysis;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.swc.hcdm.opplugin.validator.BaseDataRefValidator;

/**
 * @Description 基础数据单据删除 引用检查插件
 */
public class BaseDataRefCheckerOp extends AbstractOperationServicePlugIn {


    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new BaseDataRefValidator());
    }
}
