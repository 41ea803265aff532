/*
 * Sends salary-adjustment sync details to the downstream updateBlsed call. push loads the
 * requested detail rows, skipping those whose errormsg is one of six listed failure codes. It
 * builds the request with assembleAdjSalaryForExp and merges the reply into a
 * SalaryAdjSyncPushResult. The work runs in a new transaction that is committed after the merge
 * and rolled back on any exception.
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
import kd.swc.hcdm.business.salaryadjsync.AdjSalarySynHelper;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPushResult;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPusher;
import kd.swc.hcdm.common.enums.AdjSalSynStatusEnum;
import kd.swc.hcdm.common.utils.HCDMServiceUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.model.Message;

public class SalaryAdjSyncExpirePusher implements SalaryAdjSyncPusher {

    private static final Log LOGGER = LogFactory.getLog(SalaryAdjSyncExpirePusher.class);

    @Override
    public SalaryAdjSyncPushResult push(DynamicObject syncRecord, List<Long> syncDetailIds) {
        SWCDataServiceHelper adjSalarySynDetailHelper = new SWCDataServiceHelper("hcdm_adjsalsyndetail");
        QFilter msgCodeFilter = new QFilter("errormsg", "not in",
                new String[] {AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1000.getCode(), AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1001.getCode(),
                AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1005.getCode(), AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1006.getCode(),
                AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4206.getCode(), AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4207.getCode()});
        // Besides identifiers, status and errors, bsled is the only business field loaded for this
        // request.
        DynamicObject[] syncDetails = adjSalarySynDetailHelper.query("id,bizdatacode,bizitem.id,bsled,status,errormsg,errormessage",
                new QFilter[] {new QFilter("id", "in", syncDetailIds), msgCodeFilter});
        // Created from every requested id before the filtered rows are known, so ids that were
        // skipped remain in it.
        SalaryAdjSyncPushResult result = new SalaryAdjSyncPushResult(syncDetailIds, null);
        if (ArrayUtils.isEmpty(syncDetails)) {
            return result;
        }
        result.addSyncDetails(syncDetails);
        // A new transaction isolates this push from the caller's; commit happens only after the
        // reply is merged.
        TXHandle handle = TX.requiresNew();
        try {
            Map<String, Object> params = AdjSalarySynHelper.assembleAdjSalaryForExp(syncRecord, syncDetails);
            LOGGER.info("Trace by Devon SalaryAdjSyncExpirePusher request: {}", SerializationUtils.toJsonString(params));
            Map<String, Object> rpcRes = HCDMServiceUtils.updateBlsed(params);
            result.mergeRpcRes(rpcRes);
            LOGGER.info("Trace by Devon SalaryAdjSyncExpirePusher response: {}", SerializationUtils.toJsonString(rpcRes));
            handle.commit();
        } catch (Exception e) {
            // On any exception the transaction is rolled back and the result carries the 0000
            // failure code with 400 instead of a merged reply.
            LOGGER.error("HCDMServiceUtils.updateBlsed error", e);
            handle.markRollback();
            result.setMessage(new Message(AdjSalSynStatusEnum.HCDM_FAIL_STATUS_0000.getCode(), 400));
            return result;
        } finally {
            // Closed on both the normal path and the early return from the catch.
            handle.close();
        }
        return result;
    }
}
