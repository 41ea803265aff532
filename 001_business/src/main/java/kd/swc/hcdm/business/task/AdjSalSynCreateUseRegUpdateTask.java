/*
 * Gives the base create/use-registration upgrade task the table T_HCDM_ADJSALSYNTMPLSET and the
 * database route key "hcdm".
 */
package kd.swc.hcdm.business.task;

import kd.swc.hsbp.business.upgrade.AbstractCreateUseRegUpgradeTask;

/**
 * @Description 应用注册填充
 */
public class AdjSalSynCreateUseRegUpdateTask extends AbstractCreateUseRegUpgradeTask {
    @Override
    protected String[] originalTableNames() {
        return new String[]{"T_HCDM_ADJSALSYNTMPLSET"};
    }

    protected String dbRouteKey() {
        return "hcdm";
    }
}
