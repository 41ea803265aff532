/*
 * Runs the give-up operation on salary-sync detail rows. Before the transaction, two validators
 * run in order: a data-scope check on each row's parent sync batch, then the give-up rules. Inside
 * the transaction the rows are saved to hcdm_adjsalsyndetail. After the transaction, the status of
 * the sync record for the batch referenced by the first row is updated.
 */
package kd.swc.hcdm.opplugin.adjsalarysyn;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncFacade;
import kd.swc.hcdm.opplugin.validator.CustomDataScopeValidator;
import kd.swc.hcdm.opplugin.validator.adjsalarysyn.AdjSalarySynDetailGiveUpValidator;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.opplugin.web.SWCCoreBaseBillOp;

/**
 * 放弃操作，明细分录OP
 */
public class AdjSalarySynDetailGiveUpOp extends SWCCoreBaseBillOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("person.name");//人员
        fieldKeys.add("employee.empnumber");//工号
        fieldKeys.add("status");//单据状态
        fieldKeys.add("synstatus"); //同步状态
        fieldKeys.add("adjsalsyn");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        //校验数据权限
        String msg = ResManager.loadKDString("你没有当前同步批次的数据权限，不可进行操作，请联系系统管理员。",
                "AdjSalarySynDetailGiveUpOp_0", "swc-hcdm-opplugin", new Object[]{});
        // The scope check targets the batch entity hcdm_adjsalsyn and takes the id from each
        // detail's adjsalsyn field, so permission is judged on the parent batch, not on the detail
        // row. The message callback throws a KDBizException carrying msg instead of returning
        // text.
        args.addValidator(new CustomDataScopeValidator("0VO5EV13=I9W", "hcdm_adjsalsyn",
                "47150e89000000ac", "28")
                .ofIdGenFunc(data -> data.getDataEntity().getLong("adjsalsyn"))
                .ofMsgGenFunc(data -> {throw new KDBizException(msg);} ));
        // It is added after the scope check, so the give-up rules are registered to follow the
        // permission check.
        args.addValidator(new AdjSalarySynDetailGiveUpValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        //保存数据
        new SWCDataServiceHelper("hcdm_adjsalsyndetail").save(e.getDataEntities());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e)  {
        //根据批次更新同步记录
        DynamicObject[] adjSalarySynDetials = e.getDataEntities();
        // With no entities there is no batch id to read, so the status update is skipped.
        if (ArrayUtils.isEmpty(adjSalarySynDetials)) {
            return;
        }
        // Only the first row's adjsalsyn is read. Rows in one call are therefore expected to share
        // a batch, and a row from another batch would not get its record status updated.
        DynamicObject adjSalarySynDetial = adjSalarySynDetials[0];
        long adjsalsyn = adjSalarySynDetial.getLong("adjsalsyn");
        //更新同步记录状态
        SalaryAdjSyncFacade.updateSyncRecStatus(adjsalsyn);
    }
}
