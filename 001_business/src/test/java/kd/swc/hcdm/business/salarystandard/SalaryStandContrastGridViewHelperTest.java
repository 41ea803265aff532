/*
 * Tests the paged contrast grid built from a cached salary standard: one row per combination of
 * contrast value and grade, with each rank's amount in its own column. setUp builds a salary-count
 * fixture and points its first contrast prop at haos_adminorghr. It stores orgs 501 to 503 so that
 * rows can resolve org names, and opens the designer page whose page id keys the cache. grid()
 * caches the data under that id, opens the grid page as its child and registers the grid's dynamic
 * columns on the entryentity type before any rows are fetched. page() and total() then read back a
 * slice of rows and the row count.
 */
package kd.swc.hcdm.business.salarystandard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntryType;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.mvc.form.FormView;
import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.swc.hcdm.business.salarystandard.grid.ContrastDataPrepareContext;

/**
 * The designer page holds the fixture's table, whose contrast rows give org 501 the grade G1 and
 * org 502 the grade G2; its contrast grid page pages through org x grade rows.
 */
class SalaryStandContrastGridViewHelperTest {

    /**
     * grid() registers columns through SalaryStandContrastGridViewHelper only for this form, and
     * through ContrastGridViewHelper for any other form.
     */
    private static final String GRID_FORM = "hcdm_stdcontrastgridview";

    private SalaryStandardEntryData data;
    private FormView main;
    private long confId;

    @BeforeEach
    void setUp() {
        Host.reset();
        data = DesignerFixture.data(SalaryStandardTypeEnum.SALARYCOUNT, CalculationMethodEnum.GRADE_RANK);
        // The config id of the first contrast prop appears both in a column key and as the key of
        // the filter JSON.
        confId = data.getContrastPropEntities().get(0).getPropConfigId();
        // Setting the object type lets org ids resolve to the stored haos_adminorghr records.
        data.getContrastPropEntities().get(0).getPropConfigEntity().setObjectTypeIId("haos_adminorghr");
        for (long id : new long[]{501L, 502L, 503L}) {
            DynamicObject org = new DynamicObject(MemoryStore.type("haos_adminorghr"));
            org.set("id", id);
            org.set("name", "Org" + id);
            MemoryStore.save(null, new DynamicObject[]{org});
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hcdm_salarystandard");
        main = FormView.show(parameter);
    }

    /** Caches the table for the designer page and opens its grid page with that filter. */
    private FormView grid(String filter) {
        return grid(filter, GRID_FORM);
    }

    private FormView grid(String filter, String form) {
        // The grid reaches the data through its parent page id, so the data is cached under the
        // designer page id before the grid opens.
        SalaryStandardCacheHelper.putEntryData(main.getPageId(), data);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(form);
        parameter.setParentPageId(main.getPageId());
        parameter.setCustomParam("contrastFilterParam", filter);
        FormView grid = FormView.show(parameter);
        EntryType rows = grid.getModel().getDataEntityType().entryType("entryentity");
        if (GRID_FORM.equals(form)) {
            // Columns are registered from the entry data read back from the cache.
            SalaryStandContrastGridViewHelper.registerPropertyForGrid(SalaryStandardCacheHelper.getEntryData(main.getPageId()), rows);
        } else {
            ContrastGridViewHelper.registerPropertyForGrid(SalaryStandardCacheHelper.getEntryData(main.getPageId()), rows);
        }
        return grid;
    }

    /** "org grade R1 R2" of each row of the page [start, end). */
    private List<String> page(FormView grid, int start, int end) {
        DynamicObject[] rows = SalaryStandContrastGridViewHelper.getFormDataForGrid(start, end,
                new ContrastDataPrepareContext(main, grid, GRID_FORM));
        List<String> result = new ArrayList<>();
        for (DynamicObject row : rows) {
            // Reads the first basedata entry in this config's contrast column and takes the name
            // of its org.
            DynamicObject org = row.getDynamicObjectCollection("dgdf_3_mulbasedatafield_" + confId + "_0").get(0).getDynamicObject("fbasedataid");
            result.add(org.getString("name") + " " + row.getString("dgff_1_textfield_grade") + " "
                    + row.get("dgdf_1_amountfield_31_21_1") + " " + row.get("dgdf_1_amountfield_31_22_1"));
        }
        return result;
    }

    private int total(FormView grid) {
        return SalaryStandContrastGridViewHelper.getMaxTotalRow(grid, main.getPageId(), grid.getPageId());
    }

    @Test
    void valuesOfARowMultiplyAndAPageIsASliceOfTheProduct() {
        // The G1 row now covers orgs 501 and 503 while G2 keeps 502, so the product has 2 + 1 = 3
        // rows.
        data.getContrastRowEntities().get(0).setStdContrastData(Map.of(confId, new ArrayList<>(Arrays.asList(501L, 503L))));
        FormView grid = grid(null);

        assertEquals(3, total(grid));
        // The page [1, 3) skips the first row of the product and returns the second and third
        // rows.
        assertEquals(List.of("Org503 G1 100.00 110.00", "Org502 G2 200.00 220.00"), page(grid, 1, 3));
    }

    @Test
    void filterParameterKeepsOnlyTheRowsOfTheChosenValues() {
        // propValues maps the config id, as a string key, to the values to keep. Only 502 remains,
        // so the only row is the G2 row.
        FormView grid = grid("{\"propValues\":{\"" + confId + "\":[502]}}");

        assertEquals(1, total(grid));
        // An end past the total still returns only the rows that exist.
        assertEquals(List.of("Org502 G2 200.00 220.00"), page(grid, 0, 5));
    }

    @Test
    void tabularCompareGridHasARowPerGradeAndRank() {
        // Any form other than GRID_FORM registers its columns through ContrastGridViewHelper.
        FormView grid = grid(null, "hcdm_contrastgrid");

        // The tabular grid has one row per grade and rank, 2 x 2 = 4 rows, and the range [1, 4)
        // skips G1 R1.
        DynamicObject[] rows = CartesianFetchDataHelper.getFormDataForGrid(1, 4, new ContrastDataPrepareContext(main, grid, "hcdm_contrastgrid"));

        assertEquals(4, CartesianFetchDataHelper.getMaxTotalRow(grid, main.getPageId(), grid.getPageId()));
        assertEquals(List.of("G1 R2 110.00", "G2 R1 200.00", "G2 R2 220.00"), Arrays.stream(rows).map(row -> row.getString("dgff_3_textfield_grade")
                + " " + row.getString("dgff_3_textfield_rank") + " " + row.get("dgdf_3_amountfield_31_1")).toList());
    }
}
