/*
 * Registers the validator for the salary-sync settings operation. It loads the area type, country
 * and sync strategy properties that the validator checks.
 */
package kd.swc.hcdm.opplugin.adjsalarysyn;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.swc.hcdm.opplugin.validator.adjsalarysyn.AdjSalarySynSetValidator;
import kd.swc.hsbp.opplugin.web.SWCCoreBaseBillOp;

/**
 * 批量定调薪同步设置OP
 */
public class AdjSalarySynSetOp extends SWCCoreBaseBillOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Only these three keys are added to the loaded data, so a validator rule on any other
        // field needs its key added here as well.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("areatype");//区域类型
        fieldKeys.add("country");//国家/地区
        fieldKeys.add("syncstrategy");//同步策略
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AdjSalarySynSetValidator());
    }
}
