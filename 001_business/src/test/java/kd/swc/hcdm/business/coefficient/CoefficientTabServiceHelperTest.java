/*
 * Saves coefficient tables in memory and checks the lookup and navigation helpers around them. The
 * tests cover which tables of a dimension are listed and in what order, and the tree-list form
 * opened for a table. They also cover the status message shown before jumping to a table, grouping
 * coefficients by table id, and converting a coefficient row to a CoefficientEntity.
 */
package kd.swc.hcdm.business.coefficient;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.common.entity.coefficient.CoefficientEntity;
import kd.swc.hcdm.common.enums.DimensionEnum;

class CoefficientTabServiceHelperTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * The name doubles as the number. Status, enable, createtime and org are the fields the
     * selection is tested against.
     */
    private static DynamicObject table(String name, String status, String enable, long created, long org) {
        return saved("hcdm_coefficienttab", "name", name, "number", name, "dimension", "1", "status", status, "enable", enable,
                "createtime", new Date(created), "org", org);
    }

    @Test
    void usableTablesOfADimensionAreListedNewestFirstAndOpenInTheTreeList() {
        // Only Old and New qualify: Draft has status A, Off has enable 0, and Other is in org 20
        // while the filter asks for org 10.
        DynamicObject old = table("Old", "C", "1", 1, 10);
        DynamicObject newer = table("New", "C", "1", 2, 10);
        table("Draft", "A", "1", 3, 10);
        table("Off", "C", "0", 4, 10);
        table("Other", "C", "1", 5, 20);

        DynamicObject[] found = CoefficientTabServiceHelper.getDataByDimension("1", new QFilter("org", "=", 10L));

        // Tables are listed newest createtime first, so New (2) comes before Old (1).
        assertEquals(List.of("New", "Old"), Arrays.stream(found).map(t -> t.getString("name")).collect(Collectors.toList()));
        // The table id becomes the params_defaulttable parameter of a tree list opened in a new
        // main tab. An empty id sets no parameter.
        FormShowParameter list = CoeffShowFormHelper.getCoefficientList(String.valueOf(id(newer)));
        assertEquals("hcdm_coefficienttreelist", list.getFormId());
        assertEquals("hcdm_coefficient", ((ListShowParameter) list).getBillFormId());
        assertEquals(ShowType.MainNewTabPage, list.getOpenStyle().getShowType());
        assertEquals(String.valueOf(id(newer)), list.getCustomParam("params_defaulttable"));
        assertNull(CoeffShowFormHelper.getCoefficientList("").getCustomParam("params_defaulttable"));
        // A table with status C and enable 1 gives an empty message. A draft gets the message that
        // only audited, enabled tables can be opened.
        assertEquals("", CoefficientTabServiceHelper.getStatusErrorMsgByPkId(String.valueOf(id(old))));
        assertEquals("只可对【薪酬标准系数表】数据状态为已审核且使用状态为启用的数据进行跳转。",
                CoefficientTabServiceHelper.getStatusErrorMsgByPkId(String.valueOf(id(table("Draft2", "A", "1", 6, 10)))));
    }

    @Test
    void coefficientsAreGroupedByTableAndConverted() {
        DynamicObject tab = table("T", "C", "1", 1, 10);
        DynamicObject coefficient = saved("hcdm_coefficient", "coefficienttab", tab, "number", "C1", "coefficientvalue",
                new BigDecimal("1.2"), "admindivision", saved("bd_admindivision", "number", "AD", "name", "North"));

        // Results are keyed by table id. A set of ids with no coefficients gives null, not an
        // empty map.
        assertEquals(Set.of(id(tab)), CoefficientTabServiceHelper.queryCoefficientByTabId(Set.of(id(tab))).keySet());
        assertNull(CoefficientTabServiceHelper.queryCoefficientByTabId(Set.of(5L)));
        CoefficientEntity entity = CoeffEntityConverter.dynamicObjToCoefficientEntity(coefficient);
        assertEquals("North", entity.getAdmindivisionName());
        assertEquals(new BigDecimal("1.2"), entity.getCoefficientValue());
        // Dimension '1' of the table comes back as DimensionEnum.ADMINDIVISION. The admin division
        // name is taken from the linked row.
        assertEquals(DimensionEnum.ADMINDIVISION, entity.getCoefficientTab().getDimension());
        assertEquals("T", entity.getCoefficientTab().getBaseData().getName());
    }
}
