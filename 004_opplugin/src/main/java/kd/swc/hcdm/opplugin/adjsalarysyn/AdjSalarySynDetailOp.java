/*
 * Operation plugin for salary-sync detail rows. It loads the person, status, batch and error
 * fields. It registers a data-scope check on each row's parent batch, followed by the detail
 * validator. After the transaction it passes every surviving row to SalaryAdjSyncFacade to push
 * the sync data.
 */
package kd.swc.hcdm.opplugin.adjsalarysyn;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncFacade;
import kd.swc.hcdm.opplugin.validator.CustomDataScopeValidator;
import kd.swc.hcdm.opplugin.validator.adjsalarysyn.AdjSalarySynDetailValidator;
import kd.swc.hsbp.opplugin.web.SWCCoreBaseBillOp;

/**
 * 批量定调薪同步明细单据OP
 */
public class AdjSalarySynDetailOp extends SWCCoreBaseBillOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Besides identity and status fields, it loads the error, sync-type, batch-number and
        // adjustment-record references so the pushed rows carry them into the facade.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("person");//人员
        fieldKeys.add("employee");//员工
        fieldKeys.add("status");//单据状态
        fieldKeys.add("synstatus"); //同步状态
        fieldKeys.add("adjsalsyn");
        fieldKeys.add("errormsg");
        fieldKeys.add("syntype");
        fieldKeys.add("salaryadjrecordboid");
        fieldKeys.add("salaryadjrecord.id");
        fieldKeys.add("errormessage");
        fieldKeys.add("batchnumber");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        //校验数据权限
        String msg = ResManager.loadKDString("你没有当前同步批次的数据权限，不可进行操作，请联系系统管理员。",
                "AdjSalarySynDetailOp_0", "swc-hcdm-opplugin", new Object[]{});
        // Each row is checked against its parent batch in hcdm_adjsalsyn through its adjsalsyn
        // value. When the check fails, the message callback throws a KDBizException with msg.
        args.addValidator(new CustomDataScopeValidator("0VO5EV13=I9W", "hcdm_adjsalsyn",
                "47150e89000000ac", "28")
                .ofIdGenFunc(data -> data.getDataEntity().getLong("adjsalsyn"))
                .ofMsgGenFunc(data -> {throw new KDBizException(msg);} ));
        args.addValidator(new AdjSalarySynDetailValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e)  {
        // 推送数据
        DynamicObject[] adjSalarySynDetials = e.getDataEntities();
        // Empty input returns early, so the facade is never called with an empty array.
        if (ArrayUtils.isEmpty(adjSalarySynDetials)) {
            return;
        }
        // Unlike the give-up operation, the whole array goes to the facade, so rows from several
        // batches can be pushed in one call.
        SalaryAdjSyncFacade.pushSyncDataByDetails(adjSalarySynDetials);
    }
}
