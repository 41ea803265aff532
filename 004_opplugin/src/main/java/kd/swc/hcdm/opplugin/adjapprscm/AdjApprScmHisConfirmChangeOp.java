/*
 * Hooks a validator into the confirm operation of the SCM adjustment approval history-confirmation
 * form. It also makes the operation load the coefficient table id that the check relies on.
 */
package kd.swc.hcdm.opplugin.adjapprscm;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.swc.hcdm.opplugin.validator.adjapprscm.AdjApprScmHisConfirmChangeValidator;

/**
 * SCM定调薪审批-历史信息确认 change 确认操作后使用该校验器
 */
public class AdjApprScmHisConfirmChangeOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Only the id of the referenced coefficient table is requested rather than the whole
        // record, which is enough for the validator to tell whether one is set.
        fieldKeys.add("coefficienttab.id"); //check历史信息确认
    }
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AdjApprScmHisConfirmChangeValidator());
    }
}
