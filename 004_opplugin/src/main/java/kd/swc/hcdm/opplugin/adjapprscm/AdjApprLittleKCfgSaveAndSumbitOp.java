/*
 * Wires the save and submit operation for the little-K approval configuration. It names the
 * properties the operation must load and registers one validator that checks them before the
 * operation goes ahead.
 */
package kd.swc.hcdm.opplugin.adjapprscm;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.swc.hcdm.opplugin.validator.adjapprscm.AdjApprLittleKCfgSaveAndSumbitValidator;

/**
 * @Description 提交保存小K业务校验
 */
public class AdjApprLittleKCfgSaveAndSumbitOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // These keys add the little-K entry rows and the enable flag to the loaded data, so the
        // validator registered below can read both; dropping one leaves that property unavailable
        // to it.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("littlekentryentity"); //小K审批流配置分录
        fieldKeys.add("islittlek"); //是否启用小K审批
    }
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AdjApprLittleKCfgSaveAndSumbitValidator());
    }
}
