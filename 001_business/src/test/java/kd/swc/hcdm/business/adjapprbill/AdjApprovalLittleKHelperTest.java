/*
 * Tests AdjApprovalLittleKHelper's summary-card text for an approval bill.
 * queryLittleKTplParamValue gathers the requested fields' values into loopResult and simpleResult.
 * It reads them from the bill view's detail grid and, when given, a nine-grid view.
 * generateLittleKCardText fills a template from those values, repeating the bracketed part once
 * per value combination. getDescarteComposes builds those combinations and trims their count.
 */
package kd.swc.hcdm.business.adjapprbill;

import static kd.swc.hcdm.business.Data.obj;
import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;

class AdjApprovalLittleKHelperTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * Adds one detail row whose saved adjustment file points through its position relation to the
     * department. The row also has a fixed standard item, a ¥ currency with two-decimal precision,
     * frequency 月 and the given amount.
     */
    private static void detail(DynamicObject bill, String number, DynamicObject dept, String amount) {
        DynamicObject rel = saved("hrpi_empposorgrel", "adminorg", dept);
        DynamicObject row = bill.getDynamicObjectCollection("adjapprdetailentry").addNew();
        row.set("dy_adjfile", saved("hcdm_adjfileinfo", "number", number, "empposorgrel", rel));
        row.set("dy_adminorg", dept);
        row.set("dy_standarditem", obj("hsbs_standarditem", "id", 5L, "name", "Base"));
        row.set("dy_currency", obj("bd_currency", "id", 1L, "sign", "¥", "amtprecision", 2));
        row.set("dy_frequency", obj("hsbs_calfrequency", "id", 2L, "name", "月"));
        row.set("dy_actualamount", new BigDecimal(amount));
    }

    @Test
    void theCardCountsThePersonsOfEachDepartmentOfTheBill() {
        DynamicObject dev = saved("haos_adminorghr", "name", "Dev");
        DynamicObject bill = obj("hcdm_adjapprbill", "totalperson", 3);
        detail(bill, "F1", dev, "100");
        detail(bill, "F2", saved("haos_adminorghr", "name", "Ops"), "50");
        detail(bill, "F3", dev, "20.5");
        // The view gets the bill as its data entity and a grid control keyed adjapprdetailentry,
        // the entry the rows live in.
        FormView billView = new FormView();
        ((FormDataModel) billView.getModel()).setDataEntity(bill);
        EntryGrid grid = new EntryGrid();
        grid.setKey("adjapprdetailentry");
        billView.createControlIndex(List.of(grid));

        Map<String, Map<String, List<String>>> params = AdjApprovalLittleKHelper.queryLittleKTplParamValue(billView, null,
                Set.of("dy_adminorg", "dy_standarditem", "totalperson", "totalamount"));

        // loopResult lists each distinct department once in no fixed order; simpleResult holds
        // only Dev, the first row's department.
        assertEquals(Set.of("Dev", "Ops"), Set.copyOf(params.get("loopResult").get("dy_adminorg")));
        assertEquals(List.of("Dev"), params.get("simpleResult").get("dy_adminorg"));
        // Outside the brackets, {totalamount} is the passed 170.50 and {totalperson} the bill's 3.
        // Inside, each department's rows are counted and summed: Dev has 2 rows, 100 + 20.5 =
        // 120.50. The amount is shown to two decimals with the sign and /frequency.
        String text = AdjApprovalLittleKHelper.generateLittleKCardText("170.50", "{dy_standarditem}共{totalperson}人，{totalamount}："
                + "[{dy_adminorg}{totalperson}人{totalamount};]", params);
        assertTrue(text.startsWith("Base共3人，170.50："), text);
        assertTrue(text.contains("Dev2人120.50¥/月;<br/>"), text);
        assertTrue(text.contains("Ops1人50.00¥/月;<br/>"), text);
    }

    @Test
    void totalsOfDetailsOnTheNineGridTakeTheGridPosition() {
        DynamicObject dev = saved("haos_adminorghr", "name", "Dev");
        DynamicObject bill = obj("hcdm_adjapprbill");
        detail(bill, "F1", dev, "100");
        detail(bill, "F2", dev, "20.5");
        // This second view stands for the nine-grid: each row ties a person and standard item to
        // position A1. The bill's files get the same persons, so each detail row finds its grid
        // cell.
        FormView grid = new FormView();
        DynamicObject gridData = obj("hcdm_adjapprbill");
        for (DynamicObject row : bill.getDynamicObjectCollection("adjapprdetailentry")) {
            DynamicObject person = saved("hrpi_person", "name", row.getString("dy_adjfile.number"));
            row.getDynamicObject("dy_adjfile").set("person", person);
            DynamicObject cell = gridData.getDynamicObjectCollection("entryentity").addNew();
            cell.set("person", person);
            cell.set("stdItem", row.getDynamicObject("dy_standarditem"));
            cell.set("position", "A1");
        }
        ((FormDataModel) grid.getModel()).setDataEntity(gridData);
        FormView billView = new FormView();
        ((FormDataModel) billView.getModel()).setDataEntity(bill);
        EntryGrid entryGrid = new EntryGrid();
        entryGrid.setKey("adjapprdetailentry");
        billView.createControlIndex(List.of(entryGrid));

        Map<String, Map<String, List<String>>> params = AdjApprovalLittleKHelper.queryLittleKTplParamValue(billView, grid,
                Set.of("dy_adminorg", "position", "totalamount"));

        // Both Dev rows sit at A1, so one line carries the position with their sum, 120.50.
        String text = AdjApprovalLittleKHelper.generateLittleKCardText("120.50", "[{position}{dy_adminorg}{totalamount};]", params);
        assertTrue(text.contains("A1Dev120.50¥/月;<br/>"), text);
    }

    @Test
    void combinationsAreTrimmedRoundByRoundTo1024AtMost() {
        Map<String, List<String>> params = new HashMap<>();
        List<String> many = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            many.add("v" + i);
        }
        params.put("dy_adminorg", many);
        params.put("dy_job", new ArrayList<>(many.subList(0, 30)));
        // The empty list is skipped rather than making the product 0. 40 x 30 = 1200 is over 1024,
        // so trimming goes 39 x 29 = 1131 and 38 x 28 = 1064 before stopping at 37 x 27 = 999.
        params.put("dy_company", new ArrayList<>());

        // 40 x 30 values lose one value a round from the last list on: 37 x 27
        assertEquals(999, AdjApprovalLittleKHelper.getDescarteComposes(params).size());
    }
}
