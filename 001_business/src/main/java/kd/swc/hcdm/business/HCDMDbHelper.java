/*
 * Runs parameterized SQL against the hcdm database route and builds IN placeholder lists. A caller
 * pairs getFidHolder(n) with an n-element params array so the count of "?" matches the values
 * passed to queryDataSet.
 */
package kd.swc.hcdm.business;

import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.db.DBRoute;
import kd.swc.hsbp.common.util.SWCDbUtil;

/**
 * 定调薪数据库访问帮助类：在 hcdm 库上执行带参数的 SQL 查询
 */
public class HCDMDbHelper {

    private static final DBRoute ROUTE_HCDM = new DBRoute("hcdm");

    /**
     * Key passed to SWCDbUtil with every query made through this helper.
     */
    private static final String ALGO_KEY = "kd.swc.hcdm.business.HCDMDbHelper.queryDataSet";

    private HCDMDbHelper() {
    }

    /**
     * 在 hcdm 库上执行查询，参数按 SQL 中 ? 的顺序传入；调用方负责关闭返回的 DataSet
     */
    public static DataSet queryDataSet(String sql, Object[] params) {
        return SWCDbUtil.queryDataSet(ALGO_KEY, ROUTE_HCDM, sql, params);
    }

    /**
     * 生成 IN 条件的参数占位符，如 size = 3 时返回 "(?,?,?)"
     */
    public static String getFidHolder(int size) {
        // For a size of 0 or less the loop never runs and the joiner yields "()", an empty IN
        // list.
        StringJoiner joiner = new StringJoiner(",", "(", ")");
        for (int i = 0; i < size; i++) {
            joiner.add("?");
        }
        return joiner.toString();
    }
}
