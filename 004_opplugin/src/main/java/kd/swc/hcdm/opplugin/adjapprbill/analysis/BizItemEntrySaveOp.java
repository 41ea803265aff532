/*
 * Saves business item entries. initialize stores hcdm_bizitementtobd under ignorerefentityids, and
 * under enityrelationlink it stores the same JSON relation link as the category operation.
 * onPreparePropertys loads the data type, interval flag, length, entry values, category, area type
 * and country fields. BizItemEntrySaveValidator then checks the records using those fields.
 */
package kd.swc.hcdm.opplugin.adjapprbill.analysis;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.swc.hcdm.business.SalaryStandardSerializationUtils;
import kd.swc.hcdm.opplugin.validator.EntityRelationLink;
import kd.swc.hcdm.opplugin.validator.adjapprbill.analysis.BizItemEntrySaveValidator;

/**
 * @Description 业务项录入保存操作插件
 */
public class BizItemEntrySaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void initialize(InitOperationArgs args) {
        getOption().setVariableValue("ignorerefentityids", "hcdm_bizitementtobd");
        EntityRelationLink entityRelationLink = new EntityRelationLink();
        entityRelationLink.relate("hcdm_axisdataconfig","adjsalauxdcsncfg","hcdm_adjdecisioncfg");
        getOption().setVariableValue("enityrelationlink", SalaryStandardSerializationUtils.toJsonString(entityRelationLink));
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fields = args.getFieldKeys();
        fields.add("datatype");
        fields.add("isinterval");
        fields.add("datalength");
        // The entryentity collection and its value column are both listed, so each entry row
        // carries its value for the validator.
        fields.add("entryentity");
        fields.add("entryentity.value");
        fields.add("bizitemcategory");
        fields.add("areatype");
        fields.add("country");
    }


    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new BizItemEntrySaveValidator());
    }
}
