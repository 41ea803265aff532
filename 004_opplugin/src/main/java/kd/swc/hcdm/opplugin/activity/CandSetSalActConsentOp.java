/*
 * Registers a consent validator for the operation that sets whether one candidate takes part in
 * salary setting, and loads the fields that validator and the operation read: the activity base
 * with its status, instance, modifier, time, right flag and error fields, plus the candidate flag
 * and the application id.
 */
package kd.swc.hcdm.opplugin.activity;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.swc.hcdm.opplugin.validator.activity.CandSetSalActConsentValidator;

/**
 * @description 修改单个人选是否参与定薪
 *
 */
public class CandSetSalActConsentOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new CandSetSalActConsentValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();

        // The activity base reference is listed along with each of its sub-fields, so its status,
        // error type and error message are filled in on the loaded reference.
        fieldKeys.add("activitybase");
        fieldKeys.add("activitybase.activityins");
        fieldKeys.add("activitybase.activitystatus");
        fieldKeys.add("activitybase.modifier");
        fieldKeys.add("activitybase.modifytime");
        fieldKeys.add("activitybase.isactright");
        fieldKeys.add("activitybase.errortype");
        fieldKeys.add("activitybase.errormsg");
        fieldKeys.add("iscandsetsal");
        fieldKeys.add("candsetsalapplid");
    }
}
