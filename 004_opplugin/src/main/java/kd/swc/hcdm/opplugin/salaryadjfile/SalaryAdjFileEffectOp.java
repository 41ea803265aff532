/*
 * Finishes the effect operation, and also the audit operation, on salary adjustment files. After
 * the transaction it resyncs file persons by file id and recalculates the certificates of each
 * file's person. It then builds the result message. It extends AbstractOperationServicePlugIn
 * directly and registers only the common and certificate validators.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.swc.hcdm.business.salaryadjfile.AdjFileCertCommonHelper;
import kd.swc.hcdm.business.salaryadjfile.AdjFilePersonHelper;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileCertValidator;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileCommonValidator;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * the operation plugin for salaryadjfile effect.
 */
public class SalaryAdjFileEffectOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // Adds the date, status, person and standard-scheme fields read by the validators and by
        // endOperationTransaction, so they are loaded with the entities.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("bsled");
        fieldKeys.add("status");
        fieldKeys.add("person");
        fieldKeys.add("person.id");
        fieldKeys.add("empposorgrel");
        fieldKeys.add("empposorgrel.id");
        fieldKeys.add("number");
        fieldKeys.add("stdscm.id");
        fieldKeys.add("stdscm.firstbsed");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AdjFileCommonValidator());
        args.addValidator(new AdjFileCertValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // Row ids, collected into a set so that repeated ids are synced once.
        Set<Long> idSet = Arrays.asList(dataEntities)
                .stream()
                .map(object -> object
                        .getLong("id"))
                        .collect(Collectors.toSet());
        AdjFilePersonHelper.syncAdjFilePerson(idSet);
        // person.id is loaded through onPreparePropertys. The list keeps duplicates, one entry per
        // entity.
        List<Long> pIds = Arrays.stream(args.getDataEntities()).map(dy -> dy
                        .getLong("person.id"))
                        .collect(Collectors.toList());
        AdjFileCertCommonHelper.calPersonCertByPersonId(pIds);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        String showWarningTip = this.getOption().getVariableValue("showWarningTip", null);
        String preMsg = ResManager.loadKDString("生效成功。", "SalaryAdjFileEffectOp_1",
                "swc-hcdm-opplugin", new Object[0]);
        // The same plugin also serves the audit key, which changes only the message prefix.
        if (SWCStringUtils.equals(args.getOperationKey(), "audit")) {
            preMsg = ResManager.loadKDString("审核成功。", "SalaryAdjFileEffectOp_2",
                    "swc-hcdm-opplugin", new Object[0]);
        }
        DynamicObject[] dataEntities = args.getDataEntities();
        if (showWarningTip != null) {
            // With a warning tip, the message is the prefix, then the tip, then the literal text
            // adjfilecertwarn, for any batch size.
            this.getOperationResult().setMessage(preMsg + showWarningTip + "adjfilecertwarn");
        } else {
            // 仅单条数据时设置提示信息
            if (dataEntities.length == 1) {
                this.getOperationResult().setMessage(preMsg);
            }
        }
        // This is set even when no message was set for a batch of more than one row.
        this.getOperationResult().setShowMessage(true);
    }

}
