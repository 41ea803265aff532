/*
 * Pushes a set of salary-adjustment sync details to the downstream service as new data. push loads
 * the requested detail rows and drops those whose errormsg is one of six listed failure codes. It
 * builds the request with AdjSalarySynHelper.assembleAdjSalaryForAdd, sends it with
 * HCDMServiceUtils.synBizData and merges the reply into a SalaryAdjSyncPushResult. The call runs
 * in its own new transaction, which is committed on success and rolled back on any exception.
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

public class SalaryAdjSyncAddPusher implements SalaryAdjSyncPusher {

    private static final Log LOGGER = LogFactory.getLog(SalaryAdjSyncAddPusher.class);

    @Override
    public SalaryAdjSyncPushResult push(DynamicObject syncRecord, List<Long> syncDetailIds) {
        SWCDataServiceHelper adjSalarySynDetailHelper = new SWCDataServiceHelper("hcdm_adjsalsyndetail");
        // Details already marked with any of these six failure codes are excluded, so they are
        // neither pushed nor added to the result's details.
        QFilter msgCodeFilter = new QFilter("errormsg", "not in",
                new String[] {AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1000.getCode(), AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1001.getCode(),
                AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1005.getCode(), AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1006.getCode(),
                AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4206.getCode(), AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4207.getCode()});
        // Loads the full field set the add request is assembled from, including currency
        // precision, dates, amount, employee, frequency and structure fields.
        DynamicObject[] syncDetails = adjSalarySynDetailHelper.query(
                "id,bizdatacode,bizitem.id,batchnumber,currency.id,currency.amtprecision,bsed,bsled,amount,fieldmappingvalue,depemp.id,"
                        + "depemp.employee.id,frequency.id,salaryadjrecord,remark,issend,adjfile,salaystructure.name,status,errormsg,errormessage",
                new QFilter[] {new QFilter("id", "in", syncDetailIds), msgCodeFilter});
        // The result is created from all requested ids, not only the rows found; the second
        // argument is left null.
        SalaryAdjSyncPushResult result = new SalaryAdjSyncPushResult(syncDetailIds, null);
        // If no row survives the filter, the result is returned with no details added and no RPC
        // call made.
        if (ArrayUtils.isEmpty(syncDetails)) {
            return result;
        }
        result.addSyncDetails(syncDetails);
        // requiresNew opens a transaction separate from the caller's, so this push commits or
        // rolls back on its own.
        TXHandle handle = TX.requiresNew();
        try {
            Map<String, Object> params = AdjSalarySynHelper.assembleAdjSalaryForAdd(syncRecord, syncDetails);
            LOGGER.info("Trace by Devon SalaryAdjSyncAddPusher request: {}", SerializationUtils.toJsonString(params));
            Map<String, Object> rpcRes = HCDMServiceUtils.synBizData(params);
            // The reply is merged before commit, so an exception from assembly, the call or the
            // merge all lands in the catch.
            result.mergeRpcRes(rpcRes);
            LOGGER.info("Trace by Devon SalaryAdjSyncAddPusher response: {}", SerializationUtils.toJsonString(rpcRes));
            handle.commit();
        } catch (Exception e) {
            LOGGER.error("HCDMServiceUtils.synBizData error", e);
            // On failure the transaction is rolled back and the result gets the 0000 failure code
            // with 400; the details added above stay in it.
            handle.markRollback();
            result.setMessage(new Message(AdjSalSynStatusEnum.HCDM_FAIL_STATUS_0000.getCode(), 400));
            return result;
        } finally {
            // The handle is closed on every path, including the early return from the catch.
            handle.close();
        }
        return result;
    }
}
