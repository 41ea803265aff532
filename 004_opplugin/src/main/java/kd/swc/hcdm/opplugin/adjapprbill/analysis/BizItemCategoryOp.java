/*
 * Sets two option variables when the operation starts. hcdm_bizdata goes under ignorerefentityids.
 * A JSON form of an EntityRelationLink built with relate(hcdm_axisdataconfig, adjsalauxdcsncfg,
 * hcdm_adjdecisioncfg) goes under enityrelationlink.
 */
package kd.swc.hcdm.opplugin.adjapprbill.analysis;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.swc.hcdm.business.SalaryStandardSerializationUtils;
import kd.swc.hcdm.opplugin.validator.EntityRelationLink;

/**
 * @Description 业务项分类配置单操作插件
 */
public class BizItemCategoryOp extends AbstractOperationServicePlugIn {
    @Override
    public void initialize(InitOperationArgs args) {
        getOption().setVariableValue("ignorerefentityids", "hcdm_bizdata");
        EntityRelationLink entityRelationLink = new EntityRelationLink();
        entityRelationLink.relate("hcdm_axisdataconfig","adjsalauxdcsncfg","hcdm_adjdecisioncfg");
        getOption().setVariableValue("enityrelationlink", SalaryStandardSerializationUtils.toJsonString(entityRelationLink));
    }
}
