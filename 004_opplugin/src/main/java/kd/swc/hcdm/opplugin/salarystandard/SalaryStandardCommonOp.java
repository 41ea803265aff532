/*
 * Configures the common salary standard operation. It requests the standard's detail, item, grade,
 * rank, contrast-value, contrast-property, standard-data and applied-range fields so they are
 * loaded for the operation. It also registers SalaryStandardCommonValidator to check them.
 */
package kd.swc.hcdm.opplugin.salarystandard;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.swc.hcdm.opplugin.validator.salarystandard.SalaryStandardCommonValidator;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;

/**
 *薪酬标准通用操作插件
 */
public class SalaryStandardCommonOp extends SWCDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The groups follow the standard's entry structure. Any field that the validator reads
        // depends on being requested here.
        List<String> fieldKeys = e.getFieldKeys();
        //明细字段
        fieldKeys.add("isusesalaryrank");
        fieldKeys.add("isusesalarycount");
        fieldKeys.add("salarycountamount");
        fieldKeys.add("jobscm");
        fieldKeys.add("calcmethod");
        fieldKeys.add("salarystditem");
        //薪酬项目
        fieldKeys.add("itemidentity");
        fieldKeys.add("salaryitem");
        fieldKeys.add("itemindex");
        fieldKeys.add("salarystdtype");
        fieldKeys.add("itemlabel");
        fieldKeys.add("itemisusesalaryrank");
        fieldKeys.add("itemisusesalarycount");
        //薪酬等级
        fieldKeys.add("salarygrade");
        fieldKeys.add("gradeidentity");
        fieldKeys.add("gradeindex");
        fieldKeys.add("gradename");
        fieldKeys.add("gradenumber");
        //薪酬职级
        fieldKeys.add("salaryrank");
        fieldKeys.add("rankidentity");
        fieldKeys.add("rankindex");
        fieldKeys.add("rankname");
        fieldKeys.add("ranknumber");
        fieldKeys.add("ranklabel");
        fieldKeys.add("rankisuserset");
        fieldKeys.add("rankissyspreset");
        fieldKeys.add("intervalps");
        //对比值
        fieldKeys.add("contrastps");
        fieldKeys.add("pscontrastpropconf");
        fieldKeys.add("pspropindex");
        fieldKeys.add("contrastsumdata");
        fieldKeys.add("contrastidentity");
        fieldKeys.add("contrastparentidentity");
        //对比属性
        fieldKeys.add("contrastpropconf");
        fieldKeys.add("contrastpropvalue");
        fieldKeys.add("rowindex");
        fieldKeys.add("subindex");
        fieldKeys.add("contrastproplabel");
        fieldKeys.add("salarystddata_a");
        fieldKeys.add("salarystditemid_a");

        //标准数据
        fieldKeys.add("stddata");
        //应用范围
        fieldKeys.add("appliedrange");
        fieldKeys.add("rangeid");
        fieldKeys.add("rangetype");
        fieldKeys.add("rangename");


    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // super.onAddValidators is not called here, unlike in SalaryAdjFileUnableOp, so this hook
        // adds only this validator.
        args.addValidator(new SalaryStandardCommonValidator());
    }

    /**
     * This override has an empty body, so the inherited beginOperationTransaction logic does not
     * run for this operation. The operation only loads fields and validates them in its own hooks.
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
    }
}
