/*
 * Saves revised salary adjustment detail records inside the operation transaction. After
 * RevisionSaveValidator has run, the entities go to one of two DecAdjRecordRevisionHelper methods,
 * chosen by the option variable "type". The helper's result map, with its "success" flag and
 * "message", is copied into operationResult rather than thrown. A rollback forces the result to
 * failure, so a success set earlier does not survive an aborted transaction.
 */
package kd.swc.hcdm.opplugin.revision;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.decadjrecordrevision.DecAdjRecordRevisionHelper;
import kd.swc.hcdm.opplugin.revision.validator.RevisionSaveValidator;

/**
 * hcdm-薪酬云-定调薪明细表-保存，提交
 */
public class RevisionSaveOp extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(RevisionSaveOp.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new RevisionSaveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        // 打包数据
        DynamicObject[] dynamicObjects = args.getDataEntities();
        handleAndSaveData(dynamicObjects);
    }

    private void handleAndSaveData(DynamicObject[] dynamicObjects) {
        // Only the exact value "addnew" takes the new-data path. A missing option defaults to "",
        // and like any other value it goes to saveRevisionData.
        String type = operateOption.getVariableValue("type", "");
        Map<String, Object> result;
        if ("addnew".equals(type)) {
            result = DecAdjRecordRevisionHelper.saveAddNewRevisionData(dynamicObjects);
        } else {
            result = DecAdjRecordRevisionHelper.saveRevisionData(dynamicObjects);
        }
        // The helper's map must hold a Boolean under "success", or the unboxing here fails. On
        // failure the helper's message is embedded as {0} in the localized text.
        if (!(Boolean) result.get("success")) {
            operationResult.setSuccess(false);
            operationResult.setMessage(ResManager.loadKDString("保存失败。失败原因：{0}", "RevisionSaveOp_01", "swc-hcdm-opplugin", result.get("message")));
        } else {
            operationResult.setSuccess(true);
            operationResult.setMessage(ResManager.loadKDString("保存成功。","RevisionSaveOp_02", "swc-hcdm-opplugin", result.get("message")));
        }
    }

    @Override
    public void rollbackOperation(RollbackOperationArgs args) {
        super.rollbackOperation(args);
        operationResult.setSuccess(false);
    }

    @Override
    public void onReturnOperation(ReturnOperationArgs args) {
        super.onReturnOperation(args);
        // do nothing
    }
}
