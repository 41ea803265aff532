// Stand-in for the platform class kd.bos.db.DB: only the members this project calls; runs on the stand-in H2 database.
package kd.bos.db;

import kd.bos.algo.DataSet;
import kd.bos.host.SqlStore;
import kd.bos.id.ID;

public class DB {
    public static boolean execute(DBRoute route, String sql) {
        return SqlStore.execute(sql, null);
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return SqlStore.execute(sql, params);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return SqlStore.queryDataSet(sql, null);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return SqlStore.queryDataSet(sql, params);
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return SqlStore.query(sql, null, handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return SqlStore.query(sql, params, handler);
    }

    /** New ids for rows of the named table or entity; unique in the JVM (shared with the ORM's ids). */
    public static long[] genLongIds(String tableOrEntity, int count) {
        return ID.genLongIds(count);
    }

    public static long genLongId(String tableOrEntity) {
        return ID.genLongIds(1)[0];
    }
}
