/*
 * Finds the salary-adjustment sync pusher extension registered for a sync type and declares the
 * push call that returns a SalaryAdjSyncPushResult.
 */
package kd.swc.hcdm.business.salaryadjsync;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extension.ExtensionFactory;

/**
 * 调薪同步推送
 */
public interface SalaryAdjSyncPusher {
    ExtensionFactory<SalaryAdjSyncPusher> PUSHER_FACTORY =
            ExtensionFactory.getExtensionFacotry(SalaryAdjSyncPusher.class);

    /**
     * The extension is named "salaryAdjSyncPusher_" plus syncType. Any exception during the lookup
     * yields null, so callers must check for it.
     */
    static SalaryAdjSyncPusher bySyncType(String syncType) {
        try {
            return PUSHER_FACTORY.getExtension("salaryAdjSyncPusher_" + syncType);
        } catch (Exception e) {
            return null;
        }
    }

    // 调薪同步数据推送, 调薪同步与调薪同步明细的id
    SalaryAdjSyncPushResult push(DynamicObject syncParam, List<Long> detailIds);
}
