/*
 * Deletes salary adjustment records during the transaction of the donothing_del operation. The ids
 * arrive Base64-serialized in the operation option "idList"; they are deserialized into a list and
 * passed to SalaryAdjFileDelHelper. Any other operation key passes through the transaction
 * untouched. A failure at any step is logged, marks the operation result as failed with a
 * localized message, and is rethrown as a KDBizException.
 */
package kd.swc.hcdm.opplugin.revision;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.salaryadjfile.SalaryAdjFileDelHelper;
import kd.swc.hcdm.opplugin.revision.validator.RevisionDelValidator;

/**
 * hcdm-薪酬云-定调薪明细表-删除
 */
public class RevisionDelOp extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(RevisionDelOp.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // This validator runs before the transaction hook below; its validate body is empty.
        e.addValidator(new RevisionDelValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        String operationKey = args.getOperationKey();
        if ("donothing_del".equals(operationKey)) {
            try {
                // 反序列化待删除的 id 列表
                String idListStr = this.getOption().getVariableValue("idList", "");
                List<Object> idList = (List<Object>) SerializationUtils.deSerializeFromBase64(idListStr);
                SalaryAdjFileDelHelper.delSalaryAdjInfo(idList);
            } catch (Exception exception) {
                logger.error("RevisionDelOp beginOperationTransaction exception happened when packaging data is", exception);
                operationResult.setSuccess(false);
                operationResult.setMessage(ResManager.loadKDString("删除失败。", "RevisionDelOp_01", "swc-hcdm-opplugin", new Object[0]));
                // Rethrowing after setting operationResult lets the caller read the localized
                // message while the exception stops the operation.
                throw new KDBizException(operationResult.getMessage());
            }
        }
    }
}
