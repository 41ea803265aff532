/*
 * Prepares the submit operation for salary adjustment file records. It asks the platform to load
 * the fields listed below, then registers AdjFileCommonValidator, which checks the loaded entities
 * on the server before they are submitted.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileCommonValidator;

/**
 * 薪酬变动档案提交操作插件
 */
public class SalaryAdjFileSubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Keys added to this list are loaded onto the entities that the validator receives. Both
        // the person and empposorgrel references and their ids are requested, along with the
        // firstbsed value of the referenced stdscm.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("bsled");
        fieldKeys.add("boid");
        fieldKeys.add("bsed");
        fieldKeys.add("status");
        fieldKeys.add("person.id");
        fieldKeys.add("person");
        fieldKeys.add("number");
        fieldKeys.add("empposorgrel");
        fieldKeys.add("empposorgrel.id");
        fieldKeys.add("stdscm.id");
        fieldKeys.add("stdscm.firstbsed");
    }

    /**
     * 添加服务端校验器
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // 服务端校验
        args.addValidator(new AdjFileCommonValidator());
    }
}
