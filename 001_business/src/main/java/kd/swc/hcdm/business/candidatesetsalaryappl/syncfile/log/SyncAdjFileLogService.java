/*
 * Copies a SyncAdjFileLogInfo into a new empty dynamic object created by the given
 * HRBaseServiceHelper, one property per field. uniqueCode is not copied. The object is returned
 * without being saved, so the caller must persist it.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.syncfile.log;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SyncAdjFileLogService {

    public static DynamicObject toDynamic(SyncAdjFileLogInfo logInfo, HRBaseServiceHelper logService) {
        // 申请单信息
        DynamicObject logInfoDyn = logService.generateEmptyDynamicObject();
        logInfoDyn.set("applybilltype", logInfo.getApplyBillType());
        logInfoDyn.set("applybillid", logInfo.getApplyBillId());
        logInfoDyn.set("applbillnum", logInfo.getApplBillNum());

        logInfoDyn.set("depemp", logInfo.getDepEmpId());
        logInfoDyn.set("adjfile", logInfo.getAdjFileId());
        logInfoDyn.set("operation", logInfo.getOperation());
        logInfoDyn.set("issuccess", logInfo.isSuccess());
        logInfoDyn.set("errorcode", logInfo.getErrorCode());
        logInfoDyn.set("errormsg", logInfo.getErrorMsg());
        return logInfoDyn;
    }

}
