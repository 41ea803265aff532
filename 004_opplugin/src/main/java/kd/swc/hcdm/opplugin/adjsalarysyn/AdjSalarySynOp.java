/*
 * Operation plugin for the salary-sync batch document itself. It loads the batch's header, status
 * and count fields. It checks data scope on each batch by its own id and then runs the batch
 * validator. After the transaction it hands the batches to SalaryAdjSyncFacade to push their data.
 */
package kd.swc.hcdm.opplugin.adjsalarysyn;

import java.text.MessageFormat;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncFacade;
import kd.swc.hcdm.opplugin.validator.CustomDataScopeValidator;
import kd.swc.hcdm.opplugin.validator.adjsalarysyn.AdjSalarySynValidator;
import kd.swc.hsbp.opplugin.web.SWCCoreBaseBillOp;

/**
 * 批量定调薪同步单据OP
 */
public class AdjSalarySynOp extends SWCCoreBaseBillOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // org and country must stay loaded, because the scope-check message reads org.name and
        // country.name from them.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("org");//组织
        fieldKeys.add("country");//国家
        fieldKeys.add("salaryadjevent");//定调薪事件
        fieldKeys.add("batchnumber");//批次号
        fieldKeys.add("syntypes");//同步类型
        fieldKeys.add("synstatus");//同步状态
        fieldKeys.add("syntime");//同步时间
        fieldKeys.add("modifier");//操作人
        fieldKeys.add("adjsalarysynset"); //同步设置
        fieldKeys.add("totalnum");//总数
        fieldKeys.add("failnum");//失败数
        fieldKeys.add("successnum");//成功数
        fieldKeys.add("errormsg");//错误信息
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        //校验数据权限
        String msg = ResManager.loadKDString("你没有{0}-{1}定调薪同步数据的操作权限。",
                "AdjSalarySynOp_0", "swc-hcdm-opplugin", new Object[]{});
        // Here the id checked is the batch's own id, not a parent reference. The message fills {0}
        // with the organisation name and {1} with the country name, for example
        // "你没有OrgA-CN定调薪同步数据的操作权限。".
        args.addValidator(new CustomDataScopeValidator("0VO5EV13=I9W", "hcdm_adjsalsyn",
                "47150e89000000ac", "28")
                .ofIdGenFunc(data -> data.getDataEntity().getLong("id"))
                .ofMsgGenFunc(data -> MessageFormat.format(msg, data.getDataEntity().getString("org.name"),
                        data.getDataEntity().getString("country.name"))));
        args.addValidator(new AdjSalarySynValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e)  {
        // 推送数据
        DynamicObject[] syns = e.getDataEntities();
        // When there are no batches, the push is skipped.
        if (ArrayUtils.isEmpty(syns)) {
            return;
        }
        // All batches in the call go to the facade together.
        SalaryAdjSyncFacade.pushSyncDataBySyncs(syns);
    }
}
