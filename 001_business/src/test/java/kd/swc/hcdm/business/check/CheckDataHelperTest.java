/*
 * Checks how checkPoint formats the result line of one data check. checkPoint runs an
 * ICheckService with a route and a SQL text, then turns the BaseResult it returns into a line of
 * text. On failure the line also lists the ids that were found, so the tests cover success,
 * failure with ids, no service and a null result.
 */
package kd.swc.hcdm.business.check;

import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.Host;
import kd.swc.hsbp.common.util.BaseResult;

class CheckDataHelperTest {

    /** The caller's check: the ids the check SQL finds are the faulty ones. */
    private static final ICheckService BY_SQL = (route, sql) -> {
        Set<Object> found = DB.query(route, sql, rs -> {
            Set<Object> ids = new LinkedHashSet<>();
            while (rs.next()) {
                ids.add(rs.getLong(1));
            }
            return ids;
        });
        return found.isEmpty() ? BaseResult.success(found) : new BaseResult<>(false, found, null);
    };

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    @Test
    void theLineTellsSuccessOrTheItemsTheCheckFound() {
        DBRoute route = DBRoute.of("hcdm");
        String sql = "select fid from t_hcdm_adjfileinfo where fpersonid = 0";
        // No file rows exist yet, so the query finds nothing and the line reports success.
        assertEquals("files have persons 成功。\n", CheckDataHelper.checkPoint(BY_SQL, "files have persons", route, sql));

        saved("hcdm_adjfileinfo", "id", 7L);
        saved("hcdm_adjfileinfo", "id", 8L);
        // After an indented heading line, the ids follow on one indented line, each followed by a
        // comma.
        assertEquals("files have persons 失败。\n    数据列表：\n    7,8,\n",
                CheckDataHelper.checkPoint(BY_SQL, "files have persons", route, sql));
        // A null service gives a failure line saying no check method exists, with two spaces after
        // the name.
        assertEquals("x  失败。没有实现该场景的检查方法。\n", CheckDataHelper.checkPoint(null, "x", route, sql));
        // A service that returns null counts as a failure, with no data list.
        assertEquals("x 失败。\n", CheckDataHelper.checkPoint((r, s) -> null, "x", route, sql));
    }
}
