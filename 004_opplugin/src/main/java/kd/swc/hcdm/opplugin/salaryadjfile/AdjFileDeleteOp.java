/*
 * Deletes the dependent part records of the salary adjustment files being deleted, inside the
 * operation transaction, and then syncs person data for those files. The preparation step loads
 * status and number, and the validator is registered before the transaction runs. In
 * beginOperationTransaction the ids of all files in the batch go into one "in" filter, and that
 * filter is reused for each part entity listed in SalaryAdjFilePartEnum except baseInfo. Each part
 * entity is deleted through its own SWCDataServiceHelper. The same ids are then passed to
 * AdjFilePersonHelper.syncAdjFilePerson.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.salaryadjfile.AdjFilePersonHelper;
import kd.swc.hcdm.common.enums.SalaryAdjFilePartEnum;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileDeleteValidator;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class AdjFileDeleteOp extends AbstractOperationServicePlugIn {
    private static Log logger = LogFactory.getLog(AdjFileDeleteOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // Adds status and number to the loaded fields so they are present on the entities this
        // operation receives.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("status");
        fieldKeys.add("number");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AdjFileDeleteValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // A set, so a file that appears twice in the batch gives only one id in the filter.
        Set<Long> idSet = new HashSet<>(16);
        for (DynamicObject dataEntity : dataEntities) {
            long id = dataEntity.getLong("id");
            idSet.add(id);
        }
        SalaryAdjFilePartEnum[] values = SalaryAdjFilePartEnum.values();
        // The filter is built once and reused for every part entity; it matches part rows whose
        // salaryadjfile reference is one of the deleted file ids.
        QFilter[] filters = {new QFilter("salaryadjfile.id", "in", idSet)};
        logger.info("SalaryAdjFile is ready to delete all parts");
        for (SalaryAdjFilePartEnum value : values) {
            // baseInfo is left out of this cascade, so only the other parts are deleted here.
            if (value == SalaryAdjFilePartEnum.baseInfo) {
                continue;
            }
            logger.info("{} begin to delete", value.getNameParam().loadKDString());
            String entityId = value.getEntityId();
            SWCDataServiceHelper helper = new SWCDataServiceHelper(entityId);
            // deleteByFilter returns the number of removed rows, which is logged for each part.
            int delNum = helper.deleteByFilter(filters);
            logger.info("{} is deleted,count is {}", value.getNameParam().loadKDString(), delNum);
        }
        // Runs after every part deletion, still within this transaction step, using the same batch
        // of entities.
        syncAdjFilePerson(args.getDataEntities());
    }

    private void syncAdjFilePerson(DynamicObject[] dataEntities) {
        Set<Long> adjFileIdSet = Arrays.stream(dataEntities)
                .map(obj -> obj.getLong("id"))
                .collect(Collectors.toSet());
        AdjFilePersonHelper.syncAdjFilePerson(adjFileIdSet);
    }
}
