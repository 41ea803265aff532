/*
 * Save plugin for salary adjustment files. Three validators check the batch. After the
 * transaction, certificates are recalculated for each file's person. After the operation, file
 * persons are resynced, but only when the variables mark the save as coming from the API with
 * status parameter "C".
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.swc.hcdm.business.salaryadjfile.AdjFileCertCommonHelper;
import kd.swc.hcdm.business.salaryadjfile.AdjFilePersonHelper;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileCertValidator;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileCommonValidator;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileSaveOpValidator;

/**
 * the operation plugin for salaryadjfile save.
 */
public class SalaryAdjFileSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // Adds the date, status, structure, person, position and standard-scheme fields used by
        // the validators and by the certificate step, so they are loaded with the entities.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("bsled");
        fieldKeys.add("boid");
        fieldKeys.add("bsed");
        fieldKeys.add("status");
        fieldKeys.add("salaystructure.id");
        fieldKeys.add("person.id");
        fieldKeys.add("depemp.id");
        fieldKeys.add("person");
        fieldKeys.add("number");
        fieldKeys.add("empposorgrel");
        fieldKeys.add("empposorgrel.id");
        fieldKeys.add("stdscm.id");
        fieldKeys.add("stdscm.firstbsed");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AdjFileCommonValidator());
        args.addValidator(new AdjFileSaveOpValidator());
        args.addValidator(new AdjFileCertValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        // Runs the base handler first, then recalculates certificates for the person id of each
        // entity.
        super.endOperationTransaction(args);
        List<Long> pIds = Arrays.stream(args.getDataEntities()).map(dy -> dy
                .getLong("person.id"))
                .collect(Collectors.toList());
        AdjFileCertCommonHelper.calPersonCertByPersonId(pIds);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        // Both flags are compared as exact strings. A missing variable is null and fails the
        // check, so the resync below is skipped.
        Map<String, String> variablesMap = getOption().getVariables();
        String isFromApiService = variablesMap.get("isfromapiservice");
        String statusParam = variablesMap.get("status");
        Set<Long> idSet = Arrays.stream(args.getDataEntities())
                .map(dy -> dy.getLong("id"))
                .collect(Collectors.toSet());
        if ("true".equals(isFromApiService) && "C".equals(statusParam)) {
            AdjFilePersonHelper.syncAdjFilePerson(idSet);
        }
    }
}
