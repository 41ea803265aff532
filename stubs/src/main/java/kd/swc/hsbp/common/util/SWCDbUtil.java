// Stand-in for the platform class kd.swc.hsbp.common.util.SWCDbUtil: only the members this project calls.
package kd.swc.hsbp.common.util;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.DBRoute;
import kd.bos.host.SqlStore;

public class SWCDbUtil {
    /** Runs the statement once per parameter row; an empty list runs nothing. */
    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return SqlStore.executeBatch(sql, paramsList);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return SqlStore.queryDataSet(sql, params);
    }
}
