/*
 * Tests the grid layouts that EntryParamContainerHelper builds from designer fixture data. The
 * produced EntryAp tree is walked recursively, and each dgdf_ data column is flattened to its
 * group path together with its name, lock and hidden value. The cases vary the standard type, the
 * calculation method, the item's fixed flag and salary count use, and they cover the group-item
 * and tabular grids.
 */
package kd.swc.hcdm.business.salarystandard.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.Host;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.swc.hcdm.business.salarystandard.DesignerFixture;

class EntryParamContainerHelperTest {

    /**
     * EDIT leaves out the new and edit states, which LOCKED adds.
     */
    private static final String EDIT = "view,submit,audit";
    private static final String LOCKED = "new,edit,view,submit,audit";

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /** Column path (group keys / field key) to "name lock hidden" for each data column. */
    private static Map<String, String> columns(EntryAp grid) {
        Map<String, String> columns = new LinkedHashMap<>();
        grid.getItems().forEach(item -> collect("", item, columns));
        return columns;
    }

    /**
     * Group items recurse with their key added to the path, while leaves are kept only if their
     * key starts with dgdf_, so currency and grade columns are skipped.
     */
    private static void collect(String path, EntryFieldAp item, Map<String, String> columns) {
        if (!item.getItems().isEmpty()) {
            item.getItems().forEach(child -> collect(path + item.getKey() + "/", child, columns));
        } else if (item.getKey().startsWith("dgdf_")) {
            columns.put(path + item.getKey(), item.getName().getLocaleValue() + " " + item.getLock() + " " + item.getProperty("hidden"));
        }
    }

    @Test
    void groupItemGridHasAnEditableColumnPerRankUnderItsItem() {
        SalaryStandardEntryData data = DesignerFixture.data(SalaryStandardTypeEnum.SALARYCOUNT, CalculationMethodEnum.GRADE_RANK);

        EntryAp grid = EntryParamContainerHelper.createEntryApForGroupItem(new EntityMetadata(), data);

        assertEquals(List.of("currencyfield", "dgff_1_textfield_grade", "dgdg_UNFIXED"), grid.getItems().stream().map(EntryFieldAp::getKey).toList());
        // Each of the two ranks gets one editable, visible amount column under item group dgdg_31.
        assertEquals(Map.of("dgdg_UNFIXED/dgdg_31/dgdf_1_amountfield_31_21_1", "R1 " + EDIT + " false",
                "dgdg_UNFIXED/dgdg_31/dgdf_1_amountfield_31_22_1", "R2 " + EDIT + " false"), columns(grid));
    }

    @Test
    void broadbandByMedianAndWidthLocksWhatItDerivesAndHidesWhatTheSettingsHide() {
        SalaryStandardEntryData data = DesignerFixture.data(SalaryStandardTypeEnum.BROADBAND, CalculationMethodEnum.MEDIAN_WIDTH);
        // Marking the item as fixed moves its columns under dgdg_FIXED instead of dgdg_UNFIXED.
        data.getItemEntities().get(0).setIsFixedItem(1);

        Map<String, String> columns = columns(EntryParamContainerHelper.createEntryApForGroupItem(new EntityMetadata(), data));

        String item = "dgdg_FIXED/dgdg_31/dgdf_1_";
        assertEquals("R1 " + LOCKED + " false", columns.get(item + "amountfield_31_21_1"));
        assertEquals("S1 " + EDIT + " true", columns.get(item + "amountfield_31_1000000000001_1"));
        assertEquals("S3 " + EDIT + " false", columns.get(item + "decimalfield_31_1000000000003_1"));
        assertEquals("S4 " + LOCKED + " false", columns.get(item + "amountfield_31_1000000000004_1"));
        assertEquals("S5 " + LOCKED + " true", columns.get(item + "decimalfield_31_1000000000005_1"));
        // The grid has eight data columns, of which only the five above are checked.
        assertEquals(8, columns.size());
    }

    @Test
    void broadbandRatioColumnsTakeThePercentageDigitsAndAmountsTheDefault() {
        SalaryStandardEntryData data = DesignerFixture.data(SalaryStandardTypeEnum.BROADBAND, CalculationMethodEnum.MEDIAN_WIDTH);

        EntryAp grid = EntryParamContainerHelper.createEntryApForGroupItem(new EntityMetadata(), data);

        // The decimal ratio column gets precision 5, and the amount column gets 12.
        assertEquals(5, field(grid.getItems(), "dgdf_1_decimalfield_31_1000000000003_1").getProperty("precision"));
        assertEquals(12, field(grid.getItems(), "dgdf_1_amountfield_31_1000000000001_1").getProperty("precision"));
    }

    /**
     * Depth-first search that returns the first item with the key, or null if none has it.
     */
    private static EntryFieldAp field(List<EntryFieldAp> items, String key) {
        for (EntryFieldAp item : items) {
            EntryFieldAp found = key.equals(item.getKey()) ? item : field(item.getItems(), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void salaryCountItemGetsASubGroupPerRankForItsCountAndAmountColumns() {
        SalaryStandardEntryData data = DesignerFixture.data(SalaryStandardTypeEnum.SALARYCOUNT, CalculationMethodEnum.GRADE_RANK);
        // Salary count is turned on both for the base and for the item.
        data.getStdBaseEntity().setIsUseSalaryCount(1);
        data.getItemEntities().get(0).setItemIsUseSalaryCount(1);

        Map<String, String> columns = columns(EntryParamContainerHelper.createEntryApForGroupItem(new EntityMetadata(), data));

        // Each rank gets its own sub-group holding an editable count column (suffix _0) and a
        // locked amount column (suffix _1).
        assertEquals(Map.of("dgdg_UNFIXED/dgdg_31/dgdg_31_21/dgdf_1_decimalfield_31_21_0", "薪点数 " + EDIT + " false",
                "dgdg_UNFIXED/dgdg_31/dgdg_31_21/dgdf_1_amountfield_31_21_1", "值 " + LOCKED + " false",
                "dgdg_UNFIXED/dgdg_31/dgdg_31_22/dgdf_1_decimalfield_31_22_0", "薪点数 " + EDIT + " false",
                "dgdg_UNFIXED/dgdg_31/dgdg_31_22/dgdf_1_amountfield_31_22_1", "值 " + LOCKED + " false"), columns);
    }

    @Test
    void tabularGridHasGradeAndRankColumnsAndALockedColumnPerItem() {
        SalaryStandardEntryData data = DesignerFixture.data(SalaryStandardTypeEnum.SALARYCOUNT, CalculationMethodEnum.GRADE_RANK);

        EntryAp grid = EntryParamContainerHelper.createEntryApForTabular(new EntityMetadata(), data);

        assertEquals(List.of("currencyfield", "dgff_3_textfield_grade", "dgff_3_textfield_rank", "dgdg_UNFIXED"),
                grid.getItems().stream().map(EntryFieldAp::getKey).toList());
        // The tabular grid has a single locked Base column per item, directly under dgdg_UNFIXED.
        assertEquals(Map.of("dgdg_UNFIXED/dgdf_3_amountfield_31_1", "Base " + LOCKED + " false"), columns(grid));
    }
}
