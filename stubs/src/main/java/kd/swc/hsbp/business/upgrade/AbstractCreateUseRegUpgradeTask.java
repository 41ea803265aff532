// Stand-in for the platform class kd.swc.hsbp.business.upgrade.AbstractCreateUseRegUpgradeTask: the upgrade base its one subclass relies on.
package kd.swc.hsbp.business.upgrade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.swc.hsbp.common.util.SWCDbUtil;

/**
 * Fills the create/use registration of base data rows: every row of each table named by
 * {@link #originalTableNames()} that has no row in its registration table {@code <table>_U} yet gets one,
 * registering the row's create org (FCREATEORGID) as its use org (FUSEORGID).
 */
public abstract class AbstractCreateUseRegUpgradeTask extends AbstractTask {
    protected abstract String[] originalTableNames();

    protected String dbRouteKey() {
        return "basedata";
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        DBRoute route = DBRoute.of(dbRouteKey());
        for (String table : originalTableNames()) {
            String sql = "SELECT A.FID, A.FCREATEORGID FROM " + table + " A WHERE NOT EXISTS (SELECT 1 FROM " + table
                    + "_U B WHERE B.FDATAID = A.FID)";
            List<Object[]> regs = new ArrayList<>();
            try (DataSet rows = DB.queryDataSet("createUseReg", route, sql)) {
                for (Row row : rows) {
                    regs.add(new Object[] {row.getLong(0), row.getLong(1)});
                }
            }
            SWCDbUtil.executeBatch(route, "INSERT INTO " + table + "_U (FDATAID, FUSEORGID) VALUES (?, ?)", regs);
        }
    }
}
