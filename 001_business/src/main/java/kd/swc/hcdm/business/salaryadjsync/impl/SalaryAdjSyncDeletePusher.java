/*
 * Pushes a deletion of salary-adjustment sync details to the downstream service. push loads the
 * requested detail rows, minus those carrying one of six listed failure codes, and builds the
 * delete request with assembleAdjSalaryForDel. It hands that request to the
 * beforeSalaryAdjSyncDelete extension point inside a BeforeSalaryAdjSyncDeleteEvent, then sends
 * the event's params with HCDMServiceUtils.delBizData. The reply is merged into a
 * SalaryAdjSyncPushResult, and the whole step runs in its own new transaction.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.IAdjSalSynExtService;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event.BeforeSalaryAdjSyncDeleteEvent;
import kd.swc.hcdm.business.salaryadjsync.AdjSalSynExtService;
import kd.swc.hcdm.business.salaryadjsync.AdjSalarySynHelper;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPushResult;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPusher;
import kd.swc.hcdm.common.enums.AdjSalSynStatusEnum;
import kd.swc.hcdm.common.utils.HCDMServiceUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.model.Message;

public class SalaryAdjSyncDeletePusher implements SalaryAdjSyncPusher {

    private static final Log LOGGER = LogFactory.getLog(SalaryAdjSyncDeletePusher.class);

    @Override
    public SalaryAdjSyncPushResult push(DynamicObject syncRecord, List<Long> syncDetailIds) {
        SWCDataServiceHelper adjSalarySynDetailHelper = new SWCDataServiceHelper("hcdm_adjsalsyndetail");
        QFilter msgCodeFilter = new QFilter("errormsg", "not in",
                new String[] {AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1000.getCode(), AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1001.getCode(),
                AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1005.getCode(), AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1006.getCode(),
                AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4206.getCode(), AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4207.getCode()});
        // Only ids, code, item, status and error fields are loaded; this is the set
        // assembleAdjSalaryForDel receives here.
        DynamicObject[] syncDetails = adjSalarySynDetailHelper.query("id,bizdatacode,bizitem.id,status,errormsg,errormessage",
                new QFilter[] {new QFilter("id", "in", syncDetailIds), msgCodeFilter});
        SalaryAdjSyncPushResult result = new SalaryAdjSyncPushResult(syncDetailIds, null);
        // With nothing left after filtering, no extension is invoked and no delete call is made.
        if (ArrayUtils.isEmpty(syncDetails)) {
            return result;
        }
        result.addSyncDetails(syncDetails);
        TXHandle handle = TX.requiresNew();
        try {
            Map<String, Object> params = AdjSalarySynHelper.assembleAdjSalaryForDel(syncRecord, syncDetails);
            // The event carries the assembled params together with the record and details, so an
            // extension can inspect or change the request.
            BeforeSalaryAdjSyncDeleteEvent event = new BeforeSalaryAdjSyncDeleteEvent();
            event.setParams(params);
            event.setSyncRecord(syncRecord);
            event.setSyncDetails(syncDetails);
            // AdjSalSynExtService is passed as the default implementation of the extension point;
            // the lambda returns null because only the event's side effects are used.
            HRPlugInProxyFactory.create(new AdjSalSynExtService(), IAdjSalSynExtService.class,
                    "kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.IAdjSalSynExtService#beforeSalaryAdjSyncDelete", null)
                    .callReplaceIfPresent((IAdjSalSynExtService ext) -> {
                        ext.beforeSalaryAdjSyncDelete(event);
                        return null;
                    });
            // Params are read back from the event, so a map replaced by the extension is what gets
            // sent, not the one assembled above.
            params = event.getParams();
            LOGGER.info("Trace by Devon SalaryAdjSyncDeletePusher request: {}", SerializationUtils.toJsonString(params));
            Map<String, Object> rpcRes = HCDMServiceUtils.delBizData(params);
            result.mergeRpcRes(rpcRes);
            LOGGER.info("Trace by Devon SalaryAdjSyncDeletePusher response: {}", SerializationUtils.toJsonString(rpcRes));
            handle.commit();
        } catch (Exception e) {
            LOGGER.error("HCDMServiceUtils.delBizData error", e);
            // Any failure, including one thrown by an extension, rolls back the transaction and
            // tags the result with the 0000 code and 400.
            handle.markRollback();
            result.setMessage(new Message(AdjSalSynStatusEnum.HCDM_FAIL_STATUS_0000.getCode(), 400));
            return result;
        } finally {
            handle.close();
        }
        return result;
    }
}
