/*
 * Validates business items (hcdm_bizitem) and their value lists on save and submit. setUp stores
 * an audited, enabled category, and the item helper builds unsaved items with a data length of 3
 * and the given value rows. One test submits a valid item and expects every value row to be
 * stored. The other saves five faulty items in one call and checks that none is stored and that
 * each fault adds its own message.
 */
package kd.swc.hcdm.opplugin.adjapprbill.analysis;

import static kd.swc.hcdm.opplugin.Fixture.messages;
import static kd.swc.hcdm.opplugin.Fixture.obj;
import static kd.swc.hcdm.opplugin.Fixture.saved;
import static kd.swc.hcdm.opplugin.adjapprbill.analysis.AnalysisFixture.run;
import static kd.swc.hcdm.opplugin.adjapprbill.analysis.AnalysisFixture.withValues;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BizItemEntrySaveOpTest {
    private DynamicObject category;

    @BeforeEach
    void setUp() {
        Host.reset();
        // The accepted category has enable "1" and status "C"; the refused case below differs only
        // in status "A".
        category = saved("hcdm_bizitemcategory", "number", "CAT-1", "enable", "1", "status", "C");
    }

    /** An item of the category and data type (1 text, 2 number) with the given value list. */
    private static DynamicObject item(String number, DynamicObject category, int dataType, boolean interval, String... values) {
        // datalength 3 limits text values to three characters, so "ABCD" is too long.
        return withValues(obj("hcdm_bizitem", "number", number, "bizitemcategory", category, "datatype", dataType,
                "isinterval", interval, "datalength", 3), values);
    }

    @Test
    void submitsItemOfAnAuditedCategoryWithItsValueList() {
        DynamicObject item = item("IT-1", category, 1, false, "A", "B");

        OperationResult result = run("submit", "hcdm_bizitem", null, item);

        assertTrue(result.isSuccess(), result.getMessage());
        DynamicObject stored = MemoryStore.find("hcdm_bizitem", item.getPkValue());
        assertEquals(2, stored.getDynamicObjectCollection("entryentity").size());
    }

    @Test
    void refusesUnauditedCategoryAndIncompleteLongReversedOrRepeatedValues() {
        DynamicObject draftCategory = saved("hcdm_bizitemcategory", "number", "CAT-2", "enable", "1", "status", "A");
        DynamicObject ofDraftCategory = item("IT-1", draftCategory, 1, false, "A");
        DynamicObject noValues = item("IT-2", category, 1, false);
        // A single space counts as unfilled; row numbers in messages start at 1, so " " is row 1
        // and "ABCD" row 2.
        DynamicObject blankAndLong = item("IT-3", category, 1, false, " ", "ABCD");
        // Repeats at rows 1, 3 and 4 are reported in one message, with the entry key in place of a
        // readable name.
        DynamicObject repeated = item("IT-4", category, 1, false, "A", "B", "A", "A");
        // "8-6" breaks min ≤ max at row 1, and "1-4" and "3-5" overlap on 3..4, so rows 2 and 3
        // are reported as duplicates.
        DynamicObject reversedAndOverlapping = item("IT-5", category, 2, true, "8-6", "1-4", "3-5");

        OperationResult result = run("save", "hcdm_bizitem", null,
                ofDraftCategory, noValues, blankAndLong, repeated, reversedAndOverlapping);

        assertTrue(result.getSuccessPkIds().isEmpty());
        assertTrue(MemoryStore.select("hcdm_bizitem", null).isEmpty());
        // Row-level value messages end with CRLF and the other messages do not; the assertion
        // depends on both exact forms.
        assertEquals(List.of(
                "IT-1：业务项目类别[CAT-2]不是已审核且启用状态，请调整。",
                "IT-2：值列表不能为空。",
                "IT-3：值列表第1行值字段未填写。\r\n",
                "IT-3：值列表第2行值字段长度超过3。\r\n",
                "IT-4：entryentity1、3、4行数据重复",
                "IT-5：值列表第1行最小值必须小于等于最大值。\r\n",
                "IT-5：entryentity2、3行数据重复"), messages(result));
    }
}
