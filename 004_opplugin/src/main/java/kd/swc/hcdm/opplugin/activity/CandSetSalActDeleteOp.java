/*
 * Deletes candidate salary-setting activity records one at a time. A validator checks each record
 * first. Inside the transaction, the single salary-setting application ids held on the records are
 * gathered, the matching rows in hcdm_singlecandsetsalappl are deleted, and then the linked
 * applications are updated from the same records. onPreparePropertys loads the status, application
 * id and number, activity and candidate fields that the validator and the helper read.
 */
package kd.swc.hcdm.opplugin.activity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.candidatesetsalaryappl.CandSetSalApplidHelper;
import kd.swc.hcdm.opplugin.validator.activity.CandSetSalActDeleteValidator;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * @description 人选单条删除
 *
 */
public class CandSetSalActDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("billstatus");
        fieldKeys.add("candsetsalapplid");
        fieldKeys.add("candsetsalapplnum");
        fieldKeys.add("activitybase.id");
        fieldKeys.add("activitybase.number");
        fieldKeys.add("candidate.number");
        fieldKeys.add("candidate.name");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new CandSetSalActDeleteValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntityArr = args.getDataEntities();
        // With no records there is nothing to delete, so no empty in-filter is sent.
        if (ArrayUtils.isEmpty(dataEntityArr)) {
            return;
        }
        // 从单条记录中获取单条定薪申请
        Set<Long> singleCandSetSalApplIds = new HashSet<>(dataEntityArr.length);
        for (DynamicObject dataEntity : dataEntityArr) {
            singleCandSetSalApplIds.add(dataEntity.getLong("candsetsalapplid"));
        }
        // 删除单条定薪申请
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_singlecandsetsalappl");
        // The applications are deleted before the linked applications are updated, and the update
        // reads the same data entities.
        helper.deleteByFilter(new QFilter("id", "in", singleCandSetSalApplIds).toArray());
        // 更新关联的定薪申请单
        CandSetSalApplidHelper.updateCandSetSalApplid(dataEntityArr);
    }
}
