/*
 * Removes axis data configurations together with the decision configurations they belong to.
 * initialize stores hcdm_axisdataconfig under the ignorerefentityids option. When a delete
 * transaction ends, every hcdm_axisdataconfig row whose adjsalauxdcsncfg matches one of the
 * deleted records' primary keys is deleted.
 */
package kd.swc.hcdm.opplugin.adjapprbill.analysis;

import com.google.common.collect.Sets;

import java.util.HashSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * @Description 决策配置操作插件，删除时同时删除关联的轴数据配置
 */
public class AdjDecisionConfigOp extends AbstractOperationServicePlugIn {

    @Override
    public void initialize(InitOperationArgs args) {
        getOption().setVariableValue("ignorerefentityids", "hcdm_axisdataconfig");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        // Only the delete key triggers the cascade; any other operation key passes through with
        // nothing removed.
        if (args.getOperationKey().equals("delete")) {
            DynamicObject[] dataEntities = args.getDataEntities();
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_axisdataconfig");
            HashSet<Object> pks = Sets.newHashSetWithExpectedSize(dataEntities.length);
            for (DynamicObject entity : dataEntities) {
                Object pkValue = entity.getPkValue();
                pks.add(pkValue);
            }
            QFilter qFilter = new QFilter("adjsalauxdcsncfg", "in", pks);
            serviceHelper.deleteByFilter(new QFilter[] {qFilter});
        }
    }
}
