/*
 * Runs the save operation of hcdm_salarystandard through OperationServiceHelper on a salary
 * standard that Fixture.completeStandard builds around the standard item "Base" and the contrast
 * configuration conf. One test saves the standard unchanged and expects success and a stored copy.
 * The other tests break one part each and expect the refusal messages that messages(result)
 * collects: the grades and contrast properties, the contrast rows, the grid cells, or the applied
 * range. Host.reset runs before each test and conf is made again, so each test starts from the
 * host's reset state.
 */
package kd.swc.hcdm.opplugin.salarystandard;

import static kd.swc.hcdm.opplugin.Fixture.messages;
import static kd.swc.hcdm.opplugin.Fixture.obj;
import static kd.swc.hcdm.opplugin.Fixture.saved;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.swc.hcdm.opplugin.Fixture;

class SalaryStandardCommonOpTest {

    /**
     * The contrast property configuration named "Org"; that name comes back in the expected
     * message "（Org）未填写" when a contrast row lacks its value.
     */
    private DynamicObject conf;

    @BeforeEach
    void setUp() {
        Host.reset();
        conf = saved("hcdm_contrastpropconf", "name", "Org");
    }

    /**
     * Builds a new standard on each call, so a test can change it without touching the others.
     */
    private DynamicObject standard() {
        return Fixture.completeStandard(obj("hsbs_standarditem", "name", "Base"), conf);
    }

    private static OperationResult save(DynamicObject std) {
        // Wraps one standard in a one-element array and passes no operate option.
        return OperationServiceHelper.executeOperate("save", "hcdm_salarystandard", new DynamicObject[]{std}, null);
    }

    @Test
    void completeStandardPassesTheValidatorTreeAndIsStored() {
        DynamicObject std = standard();
        OperationResult result = save(std);
        // result.toString() is the failure text, so a refused save shows why.
        assertTrue(result.isSuccess(), result.toString());
        // Looking the pk up in MemoryStore shows that a successful save also stores the standard.
        assertNotNull(MemoryStore.find("hcdm_salarystandard", std.getPkValue()));
    }

    @Test
    void missingMustInputIsRefused() {
        DynamicObject std = standard();
        // Both collections are cleared in one save, so the test checks that both must-input
        // messages come back together, not just the first.
        std.getDynamicObjectCollection("salarygrade").clear();
        std.getDynamicObjectCollection("contrastps").clear();
        OperationResult result = save(std);
        assertFalse(result.isSuccess());
        List<String> messages = messages(result);
        assertTrue(messages.contains("未设置薪等。"), messages.toString());
        assertTrue(messages.contains("未添加对照属性。"), messages.toString());
        // A refused save must leave nothing stored under the standard's pk.
        assertNull(MemoryStore.find("hcdm_salarystandard", std.getPkValue()));
    }

    @Test
    void incompleteContrastSettingIsRefused() {
        DynamicObject std = standard();
        // Adds a second contrast row with an empty property value "{}" and no grade-rank range;
        // the messages call it row 2 (第2行), both for the Org value and for the grade-rank range.
        DynamicObject row = std.getDynamicObjectCollection("contrastsumdata").addNew();
        row.set("sumrowindex", 1);
        row.set("standardpropvalue", "{}");
        // Narrows the first row's range (gradeNum 2, rankNum 2, rangeCode "0-2"), after which the
        // test expects the message that the rows do not cover every grade and rank.
        std.getDynamicObjectCollection("contrastsumdata").get(0).set("graderankrange",
                "{\"gradeNum\":2,\"rankNum\":2,\"rangeCode\":\"0-2\"}");
        List<String> messages = messages(save(std));
        assertTrue(messages.contains("设置对照关系第2行的（Org）未填写。"), messages.toString());
        assertTrue(messages.contains("设置对照关系第2行的（薪等薪档）未填写。"), messages.toString());
        assertTrue(messages.contains("对照关系未覆盖所有薪等薪档。"), messages.toString());
    }

    @Test
    void emptyCellsAndRangeWithoutIdsAreRefused() {
        DynamicObject std = standard();
        // Cells 1&1, 1&2 and 2&1 are given but 2&2 is not; the expected message names Base at G2R2
        // as unfilled.
        std.getDynamicObjectCollection("salarystddata_a").get(0).set("stddata",
                "{\"1&1\":{\"n\":\"100\"},\"1&2\":{\"n\":\"110\"},\"2&1\":{\"n\":\"200\"}}");
        DynamicObject range = std.getDynamicObjectCollection("appliedrange").addNew();
        // An org-type range row with no ids set; the expected message points at row 1 of 应用范围.
        range.set("rangetype", "org");
        List<String> messages = messages(save(std));
        assertTrue(messages.contains("请填写“应用范围”第1行：“应用范围”。"), messages.toString());
        assertTrue(messages.contains("Base（G2R2)未填写。"), messages.toString());
    }
}
