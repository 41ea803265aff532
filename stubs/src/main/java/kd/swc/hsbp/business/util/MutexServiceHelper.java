// Stand-in for the platform class kd.swc.hsbp.business.util.MutexServiceHelper: only the members this project calls.
package kd.swc.hsbp.business.util;

import kd.bos.form.operate.MutexHelper;
import kd.bos.host.MutexTable;
import kd.swc.hsbp.common.model.MutexLockInfo;
import kd.swc.hsbp.common.util.BaseResult;

public class MutexServiceHelper {
    /** Locks the object for the operation; fails, naming the holder, when it is locked already. */
    public static BaseResult<MutexLockInfo> require(String entityKey, String dataObjId, String operationKey) {
        String group = MutexHelper.getMutexGroupId(entityKey, operationKey);
        boolean ok = MutexTable.require(entityKey, dataObjId, group, operationKey);
        MutexLockInfo holder = new MutexLockInfo(MutexTable.info(entityKey, dataObjId, group));
        return new BaseResult<>(ok, holder, ok ? null : "locked");
    }

    public static void releaseForce(String entityKey, String dataObjId, String operationKey) {
        MutexTable.release(entityKey, dataObjId, operationKey);
    }
}
