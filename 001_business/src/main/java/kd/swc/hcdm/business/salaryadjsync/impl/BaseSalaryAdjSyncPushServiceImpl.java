/*
 * Empty abstract base that leaves every SalaryAdjSyncPushService method to its subclasses.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPushService;

public abstract class BaseSalaryAdjSyncPushServiceImpl implements SalaryAdjSyncPushService {
}
