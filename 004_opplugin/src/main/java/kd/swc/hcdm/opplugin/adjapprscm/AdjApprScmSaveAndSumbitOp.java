/*
 * Registers the validator for saving and submitting an SCM salary adjustment approval. It also
 * asks the operation to load the nine-grid, decision-flag, area-type and country properties that
 * the validator reads.
 */
package kd.swc.hcdm.opplugin.adjapprscm;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.swc.hcdm.opplugin.validator.adjapprscm.AdjApprScmSaveAndSumbitValidator;

/**
 * SCM定调薪审批提交
 */
public class AdjApprScmSaveAndSumbitOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // If the validator starts reading another field, add its key here as well, because these
        // keys add it to the data the operation loads.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("ninegrid"); //9宫格
        fieldKeys.add("isadjdecision");
        fieldKeys.add("areatype"); //区域类型
        fieldKeys.add("country"); //国家/地区
    }
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AdjApprScmSaveAndSumbitValidator());
    }
}
