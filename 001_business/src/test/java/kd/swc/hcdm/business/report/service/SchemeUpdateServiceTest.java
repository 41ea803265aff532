/*
 * Tests displayUpdate, which rewrites the field names inside saved filter schemes stored as JSON
 * in t_bas_filterscheme. The scheme helper writes a row whose fscheme nests the filter rows as a
 * JSON string under commfilters.filtergridap. fieldNames parses the same nesting back out to
 * compare the names after the update.
 */
package kd.swc.hcdm.business.report.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.Host;

class SchemeUpdateServiceTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * Each FieldName becomes a filter row with one dummy value, and the rows are joined with
     * commas into a JSON array.
     */
    private static void scheme(long id, String formId, String... fieldNames) {
        StringBuilder rows = new StringBuilder();
        for (String name : fieldNames) {
            rows.append(rows.length() == 0 ? "" : ",").append("{\"FieldName\":\"").append(name).append("\",\"Value\":[\"x\"]}");
        }
        String grid = JSON.toJSONString(Map.of("FilterRow", JSON.parse("[" + rows + "]")));
        // filtergridap is stored as a JSON string inside the outer JSON, so reading it back takes
        // a second parse.
        String scheme = JSON.toJSONString(Map.of("custfilters", "{\"a\":1}", "commfilters", Map.of("filtergridap", grid)));
        DB.execute(DBRoute.basedata, "insert into t_bas_filterscheme (fschemeid, fformid, fscheme) values (?, ?, ?)",
                new Object[] {id, formId, scheme});
    }

    private static List<Object> fieldNames(long id) {
        String scheme = DB.query(DBRoute.basedata, "select fscheme from t_bas_filterscheme where fschemeid = ?",
                new Object[] {id}, rs -> rs.next() ? rs.getString(1) : null);
        JSONObject comm = JSON.parseObject(scheme).getJSONObject("commfilters");
        return JSON.parseObject(comm.getString("filtergridap")).getJSONArray("FilterRow").stream()
                .map(row -> ((JSONObject) row).get("FieldName")).collect(java.util.stream.Collectors.toList());
    }

    @Test
    void savedReportFiltersMoveToTheNewFieldKeys() {
        // Of the six keys, four are renamed, fixedsalary.stdscmhis.name is dropped and name stays
        // as it is, leaving five names.
        scheme(1, "hcdm_adjdetailreport", "adjfile.number", "hcdm_adjfileinfo.org.name", "adjsalary.adjbsed",
                "fixedsalary.stdscmhis.name", "adjfile.country.name", "name");
        // A scheme of another form keeps its old key, so only hcdm_adjdetailreport schemes are
        // rewritten.
        scheme(2, "hcdm_other", "adjfile.number");

        SchemeUpdateService.displayUpdate();

        assertEquals(List.of("hcdm_adjfileinfo.number", "hcdm_decadjrelperson.org.name", "bsed",
                "hcdm_decadjrelperson.country.name", "name"), fieldNames(1));
        assertEquals(List.of("adjfile.number"), fieldNames(2));
        // a key reaches its final name in one run, so the next run changes nothing
        SchemeUpdateService.displayUpdate();
        assertEquals("hcdm_decadjrelperson.country.name", fieldNames(1).get(3));
    }
}
