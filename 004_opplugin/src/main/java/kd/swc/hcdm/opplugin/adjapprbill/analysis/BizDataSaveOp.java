/*
 * Registers BizDataSaveValidator for saving business data. onPreparePropertys loads the value,
 * business item and entry, person, employee, admin org and data time fields, so they are present
 * on the entities that the validator checks.
 */
package kd.swc.hcdm.opplugin.adjapprbill.analysis;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.opplugin.validator.adjapprbill.analysis.BizDataSaveValidator;

/**
 * @Description 业务数据保存操作插件
 */
public class BizDataSaveOp extends AbstractOperationServicePlugIn {
    private static Log logger = LogFactory.getLog(BizDataSaveOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fields = args.getFieldKeys();
        fields.add("value");
        fields.add("bizitement");
        fields.add("bizitem");
        fields.add("person");
        fields.add("employee");
        fields.add("adminorg");
        fields.add("bizdatatime");
    }



    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new BizDataSaveValidator());
    }


}
