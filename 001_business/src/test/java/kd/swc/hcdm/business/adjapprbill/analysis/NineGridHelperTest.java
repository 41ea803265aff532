/*
 * Exercises the nine-grid helpers of adjustment approval. They build comparison entries keyed by
 * employee, adjustment file and standard item, group detail rows by employee for one item, and
 * find which axis range holds a value. They also map a scheme's X and Y axis types to each other
 * and to decision configs. The second test stores decision configs and axis data in memory. It
 * then checks which config is chosen as the newest and how axis rows are grouped by config id.
 */
package kd.swc.hcdm.business.adjapprbill.analysis;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.obj;
import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Host;
import kd.swc.hcdm.business.adjapprbill.entity.NineGridCompareEntity;
import kd.swc.hcdm.common.enums.DataTypeEnum;

class NineGridHelperTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * Builds one bill detail row. The adjustment file id is 90 plus the employee id, so employee 1
     * gets file 91. Previous salary 1000 and percentage 0.5 are fixed, while the actual and final
     * amounts vary per call.
     */
    private static DynamicObject row(DynamicObject employee, DynamicObject item, String actual, String amount) {
        return obj("hcdm_adjapprbill", "dy_employee", employee, "dy_adjfile", obj("hcdm_adjfileinfo", "id", 90L + employee.getLong("id")),
                "dy_standarditem", item, "dy_presalary", new BigDecimal("1000"), "dy_salarypercent", new BigDecimal("0.5"),
                "dy_actualamount", new BigDecimal(actual), "dy_amount", amount, "dy_calctype", "1");
    }

    @Test
    void thePersonsWithBusinessDataAreComparedAndPlacedOnTheAxis() {
        DynamicObject zhang = obj("hrpi_employee", "id", 1L);
        DynamicObject li = obj("hrpi_employee", "id", 2L);
        DynamicObject item = obj("hsbs_standarditem", "id", 5L);
        DynamicObjectCollection detail = new DynamicObjectCollection();
        detail.add(row(zhang, item, "100", "1100"));
        detail.add(row(li, item, "200", "1200"));

        // Only employee 1 is in the set, so only Zhang's row is compared. The key joins employee,
        // file and item ids with underscores, giving 1_91_5.
        Map<String, NineGridCompareEntity> compared = NineGridHelper.getNineGridCompareEntityMap(detail, Set.of(1L));

        NineGridCompareEntity entity = compared.get("1_91_5");
        assertEquals(Set.of("1_91_5"), compared.keySet());
        assertEquals(new BigDecimal("1000"), entity.getCurrentSalary());
        assertEquals(new BigDecimal("100"), entity.getActualAmount());
        assertEquals("1100", entity.getFinalAmount());
        // The after percentage is the row's dy_salarypercent as text. The before percentage comes
        // back as an empty string, not null.
        assertEquals("0.5", entity.getAfterSalaryPercent());
        assertEquals("", entity.getPreSalaryPercent());
        // Grouping by item 5 keeps both employees. Item 6, which no row has, gives an empty map
        // rather than null.
        assertEquals(Set.of(1L, 2L), NineGridHelper.groupByEmployeeId(detail, 5L).keySet());
        assertEquals(Map.of(), NineGridHelper.groupByEmployeeId(detail, 6L));

        // Each inner list is one axis position, named as 'low-high' ranges, and index 1 holds two
        // cells. 200 sits on the inclusive top of 100-200, so it is found at index 1, while 201
        // lies past every range and gives -1.
        List<List<DynamicObject>> axis = List.of(List.of(obj("a", "name", "0-99")), List.of(obj("a", "name", "100-"),
                obj("a", "name", "100-200")));
        assertEquals(1, NineGridHelper.findIndex("200", axis, DataTypeEnum.NUMBER));
        // 0 is the inclusive lower bound of 0-99, and this also holds for percentages.
        assertEquals(0, NineGridHelper.findIndex("0", axis, DataTypeEnum.PERCENT));
        assertEquals(-1, NineGridHelper.findIndex("201", axis, DataTypeEnum.NUMBER));
        // Text values get -1 even though 5 lies inside 0-99.
        assertEquals(-1, NineGridHelper.findIndex("5", axis, DataTypeEnum.TEXT));
        // For dates the range is given in milliseconds. 86400000 sits on the upper bound and
        // matches, while 172800000 is beyond it.
        List<List<DynamicObject>> days = List.of(List.of(obj("a", "name", "0-86400000")));
        assertEquals(0, NineGridHelper.findIndex("86400000", days, DataTypeEnum.DATE));
        assertEquals(-1, NineGridHelper.findIndex("172800000", days, DataTypeEnum.DATE));
    }

    @Test
    void theSchemeMapsEachAxisToItsPartnerAndTheNewestNineGridConfigWins() {
        DynamicObject scm = obj("hcdm_salaryadjscm");
        DynamicObject cfg = obj("hcdm_adjdecisioncfg", "id", 5L);
        DynamicObject row = scm.getDynamicObjectCollection("ninegrid").addNew();
        row.set("adjdecisioncfg", cfg);
        row.set("xtypeid", obj("hcdm_bizitemcategory", "id", 12L, "name", "X"));
        row.set("ytypeid", obj("hcdm_bizitemcategory", "id", 30L, "name", "Y"));

        // An axis key joins decision config id and category id with '&'. X category 12 under
        // config 5 becomes 5&12, and Y category 30 becomes 5&30. The X mapping lists each X key
        // under its Y partner.
        assertEquals(List.of("5&12"), NineGridHelper.getAxisTypeMapping(scm).get(NineGridHelper.X_TYPE).get("5&30"));
        // The config mapping key joins the X key and the Y key with '_' and lists config id 5
        // under it.
        assertEquals(List.of(5L), NineGridHelper.getDecisionCfgIdAxisTypeMapping(scm).get("5&12_5&30"));

        // All three configs have enable 1 and status C. The two of chart type 1 differ in
        // createtime, and the chart type 2 config is newest of all. The expected pick therefore
        // shows that only chart type 1 counts and that the latest createtime wins.
        saved("hcdm_adjdecisioncfg", "enable", "1", "status", "C", "charttype", "1", "name", "old", "createtime", new java.util.Date(1));
        DynamicObject newest = saved("hcdm_adjdecisioncfg", "enable", "1", "status", "C", "charttype", "1", "createtime", new java.util.Date(9));
        saved("hcdm_adjdecisioncfg", "enable", "1", "status", "C", "charttype", "2", "createtime", new java.util.Date(20));
        assertEquals(id(newest), AxisDataConfigHelper.queryNineGridAdjDecisionCfg(null).getLong("id"));
        // Two axis rows under the chosen config come back grouped by config id and then keyed by
        // their axis values 1 and 2.
        saved("hcdm_axisdataconfig", "adjsalauxdcsncfg", newest, "axis", "1");
        saved("hcdm_axisdataconfig", "adjsalauxdcsncfg", newest, "axis", "2");
        assertEquals(Set.of("1", "2"), AxisDataConfigHelper.queryAxisDataByCfgIds(List.of(id(newest))).get(id(newest)).keySet());
    }
}
