/*
 * Tests the designer-page helpers that edit a stored standard through its form model. These cover
 * merging changed cells into per-item table data, adding items, replacing grades, deleting items,
 * and the per-page entry-data cache. setUp resets the host, builds the fixture standard and opens
 * hcdm_salarystandard on its pk. Each test therefore starts from stored item 31 with grades G1 and
 * G2 and two ranks. rows() reads chosen fields from each row of an entry as space-joined text, so
 * whole entries can be compared in one assertion.
 */
package kd.swc.hcdm.business.salarystandard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.swc.hcdm.business.Data;
import kd.swc.hcdm.business.sdkservice.StdTableFixture;
import kd.swc.hcdm.business.vo.salarystandard.SalaryStandardEntryEntity;

/** The designer page editing the fixture's stored table (item 31; G1: 100, 110 and G2: 200, 220). */
class SalaryStandardPageInteractionHelperTest {

    private StdTableFixture fx;
    private FormView page;
    private AbstractFormDataModel model;

    @BeforeEach
    void setUp() {
        Host.reset();
        fx = new StdTableFixture();
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("hcdm_salarystandard");
        parameter.setPkId(fx.stdId());
        page = FormView.show(parameter);
        model = (AbstractFormDataModel) page.getModel();
    }

    private List<String> rows(String entry, String... fields) {
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : model.getEntryEntity(entry)) {
            StringBuilder text = new StringBuilder();
            for (String field : fields) {
                // There is no separator before the first field. Fields are joined by single
                // spaces, and a null value appears as "null".
                text.append(text.length() == 0 ? "" : " ").append(row.get(field));
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /**
     * Builds a cell keyed by item, grade and rank, with only its min amount set.
     */
    private static SalaryStdDataEntity cell(long item, long grade, long rank, String min) {
        SalaryStdDataEntity cell = new SalaryStdDataEntity(item, grade, rank);
        cell.setMin(new BigDecimal(min));
        return cell;
    }

    @Test
    void changedCellsAreMergedIntoTheItemsTableData() {
        // The first cell changes grade 12 and rank 22 of item 31. The second cell is for item 32,
        // which has no data row yet.
        SalaryStandardPageInteractionHelper.updateSalaryStdDataEnt(page, List.of(cell(31L, 12L, 22L, "300"), cell(32L, 11L, 21L, "5")));

        // Item 31's cell for grade 12 and rank 22 sits under "2&2" and now holds 300. Item 32 gets
        // a new row holding only "1&1".
        assertEquals(List.of("31 {\"1&1\":{\"n\":\"100\"},\"1&2\":{\"n\":\"110\"},\"2&1\":{\"n\":\"200\"},\"2&2\":{\"n\":\"300\"}}",
                "32 {\"1&1\":{\"n\":\"5\"}}"), rows("salarystddata_a", "salarystditemid_a", "stddata"));
        // Only salarystddata_a is reported as updated.
        assertEquals(List.of("salarystddata_a"), page.getUpdatedKeys());
    }

    @Test
    void addedItemsFollowTheExistingOnesWithTheTablesRankSetting() {
        // Two new items are saved, and their pk values become the identities passed to the helper.
        long a = (Long) Data.saved("hsbs_standarditem", "name", "Bonus").getPkValue();
        long b = (Long) Data.saved("hsbs_standarditem", "name", "Meal").getPkValue();

        SalaryStandardPageInteractionHelper.batchAddNewSalaryStdItems(model, List.of(a, b));

        // The existing item keeps its null index while the new items are numbered 2 and 3 after
        // it. Both new items use ranks, as the next assertion checks.
        assertEquals(List.of("Base 31 null", "Bonus " + a + " 2", "Meal " + b + " 3"), rows("salarystditem", "salaryitem.name", "itemidentity", "itemindex"));
        assertEquals(List.of(true, true), model.getEntryEntity("salarystditem").stream().skip(1)
                .map(row -> row.getBoolean("itemisusesalaryrank")).toList());
    }

    @Test
    void removedGradeTakesItsCellsAndANewGradeIsNumberedAfterTheLast() {
        // The new grade has no identity yet (null) and index 2.
        List<SalaryStandardEntryEntity> added = new ArrayList<>(List.of(new SalaryStandardEntryEntity(null, 2, "G3")));

        // The kept map lists only grade 11, renamed First, so grade 12 is removed together with
        // its cells.
        SalaryStandardPageInteractionHelper.updateSalaryGradeToEnt(model, added, Map.of(11L, new SalaryStandardEntryEntity(11L, 1, "First")));

        assertEquals(List.of("First 1", "G3 2"), rows("salarygrade", "gradename", "gradeindex"));
        // Only the G1 cells "1&1" and "1&2" remain.
        assertEquals(List.of("{\"1&1\":{\"n\":\"100\"},\"1&2\":{\"n\":\"110\"}}"), rows("salarystddata_a", "stddata"));
        long newGrade = model.getEntryEntity("salarygrade").get(1).getLong("gradeidentity");
        Map<?, ?> gradeSeq = JSON.parseObject((String) model.getValue("graderankseqmap")).getJSONObject("grade");
        // The new grade gets sequence 3, after the two grades the table already had, although
        // grade 12 was removed.
        assertEquals(3, gradeSeq.get(String.valueOf(newGrade)));
    }

    @Test
    void gradesAddedOneAfterTheOtherGetTheirOwnIdentities() {
        // Each round keeps every current grade and adds one new grade, so ten rounds starting from
        // two grades give 12.
        for (int added = 0; added < 10; added++) {
            Map<Long, SalaryStandardEntryEntity> kept = new HashMap<>();
            for (DynamicObject row : model.getEntryEntity("salarygrade")) {
                kept.put(row.getLong("gradeidentity"), new SalaryStandardEntryEntity(row.getLong("gradeidentity"), row.getInt("gradeindex"), row.getString("gradename")));
            }
            SalaryStandardPageInteractionHelper.updateSalaryGradeToEnt(model, new ArrayList<>(List.of(new SalaryStandardEntryEntity(null, kept.size() + 1, "N" + added))), kept);
        }

        // All 12 identities are different, so no new grade repeated an earlier identity in the
        // same model.
        assertEquals(12, model.getEntryEntity("salarygrade").stream().map(row -> row.getLong("gradeidentity")).distinct().count());
    }

    @Test
    void deletedItemTakesItsRowAndItsTableData() {
        // The item row is labelled STANDARD before the delete.
        model.getEntryEntity("salarystditem").get(0).set("itemlabel", "STANDARD");

        SalaryStandardPageInteractionHelper.deleteItemEnt(model, List.of(fx.itemId()));

        assertEquals(List.of(), rows("salarystditem", "itemidentity"));
        // The item's table data row is removed along with the item row.
        assertEquals(List.of(), rows("salarystddata_a", "stddata"));
    }

    @Test
    void cachedTableOfAPageComesBackWithItsCellsUntilCleared() {
        SalaryStandardEntryData data = DesignerFixture.data(SalaryStandardTypeEnum.SALARYCOUNT, CalculationMethodEnum.GRADE_RANK);

        // The data is cached and read back under the page id "p1".
        SalaryStandardCacheHelper.putEntryData("p1", data);
        SalaryStandardEntryData cached = SalaryStandardCacheHelper.getEntryData("p1");

        // 4 cells, for 2 grades x 2 ranks, come back with the cached data.
        assertEquals(4, cached.getStdDataEntities().size());
        // The contrast rows come back with props equal to the data's contrast props.
        assertEquals(cached.getContrastPropEntities(), cached.getContrastRowEntities().get(0).getProps());
        SalaryStandardCacheHelper.clearCache("p1");
        // After clearCache the page id gives null.
        assertNull(SalaryStandardCacheHelper.getEntryData("p1"));
    }
}
