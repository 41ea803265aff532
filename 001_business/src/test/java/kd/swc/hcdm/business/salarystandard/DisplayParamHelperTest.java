/*
 * Tests the default display parameters that DisplayParamHelper derives from a standard's type and
 * its rank and salary-count flags. It also tests the calculation methods each type offers, and how
 * the rank and item visibility flags read a display parameter. setUp seeds three
 * hcdm_varpredictitem records, so the item defaults have entries to cover. Each test then calls
 * DisplayParamHelper directly on small hand-built entities.
 */
package kd.swc.hcdm.business.salarystandard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.DisplayParamNew;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;

class DisplayParamHelperTest {

    @BeforeEach
    void setUp() {
        Host.reset();
        // the preset fixed-salary scale and total, and one item the settings do not preset
        for (long id : new long[]{1000000000001L, 1000000000003L, 1000000000009L}) {
            DynamicObject item = new DynamicObject(MemoryStore.type("hcdm_varpredictitem"));
            item.set("id", id);
            item.set("name", "V" + id);
            item.set("status", "C");
            item.set("enable", "1");
            // The index is the id's last digit, for example 1000000000009 % 10 = 9, so the three
            // items get indexes 1, 3 and 9.
            item.set("index", (int) (id % 10));
            MemoryStore.save(null, new DynamicObject[]{item});
        }
    }

    /**
     * useRank and useCount are 0/1 flags; 1 means the table uses ranks or salary count.
     */
    private static SalaryStandardBaseEntity base(SalaryStandardTypeEnum type, int useRank, int useCount) {
        SalaryStandardBaseEntity base = new SalaryStandardBaseEntity();
        base.setType(type);
        base.setIsUseSalaryRank(useRank);
        base.setIsUseSalaryCount(useCount);
        return base;
    }

    @Test
    void broadbandDefaultsShowThePresetRanksAndItems() {
        DisplayParamNew param = DisplayParamHelper.getDefaultParamForStandardWithExt(base(SalaryStandardTypeEnum.BROADBAND, 1, 0));

        // A broadband table that uses ranks defaults both its grade sort code and its rank sort
        // code to 1.
        assertEquals(List.of(1, 1), List.of(param.getDisplaySalaryGradeSort(), param.getDisplaySalaryRankSort()));
        assertEquals(SalaryStdGridDisplayTypeEnum.GROUPITEMS.getCode(), param.getDisplayGradeStyle());
        // width and gear difference shown; median, raise, overlap and same-rank ratio hidden
        assertEquals(Map.of(1000000000001L, 2, 1000000000002L, 2, 1000000000003L, 1, 1000000000004L, 1,
                1000000000005L, 2, 1000000000006L, 2), param.getRankLevelParam());
        // The two preset items get 1 and the item the settings do not preset gets 2. This matches
        // the rank map above, where 1 marks shown and 2 marks hidden.
        assertEquals(Map.of(1000000000001L, 1, 1000000000003L, 1, 1000000000009L, 2), param.getItemLevelParam());
    }

    @Test
    void salaryCountWithoutRanksSortsNoRanksAndShowsOnlySalaryCountWhenUsed() {
        DisplayParamNew param = DisplayParamHelper.getDefaultParamForStandardWithExt(base(SalaryStandardTypeEnum.SALARYCOUNT, 0, 1));

        // A table that does not use ranks gets -1 as its rank sort code, and an empty rank level
        // map.
        assertEquals(-1, param.getDisplaySalaryRankSort());
        // With useCount 1 the code is 2; with useCount 0 it is -1, as the last assertion checks.
        assertEquals(2, param.getDisplayOnlySalaryCount());
        assertEquals(Map.of(), param.getRankLevelParam());
        assertEquals(-1, DisplayParamHelper.getDefaultCodeOfOnlyScByUseSc(0, SalaryStandardTypeEnum.SALARYCOUNT));
    }

    @Test
    void onlyBroadbandOffersCalculationMethods() {
        // Broadband offers every CalculationMethodEnum value in declaration order; salary-count
        // offers none.
        assertEquals(List.of(CalculationMethodEnum.values()), DisplayParamHelper.getAvailableCalcMethod(SalaryStandardTypeEnum.BROADBAND));
        assertEquals(List.of(), DisplayParamHelper.getAvailableCalcMethod(SalaryStandardTypeEnum.SALARYCOUNT));
    }

    @Test
    void unsetRanksAreShownButUnsetItemsHidden() {
        DisplayParamNew param = new DisplayParamNew();
        // Only identity 5 has a level in the map, and that level is 2.
        param.setRankLevelValueById(5L, 2);
        SalaryRankEntity rank = new SalaryRankEntity();
        rank.setRankLabel(SalaryRankLabelEnum.SPECIAL);
        rank.setRankIdentity(6L);
        SalaryStdItemEntity item = new SalaryStdItemEntity();
        item.setItemLabel(SalaryItemLabelEnum.SPECIAL);
        item.setItemIdentity(6L);

        // Special rank 6 has no entry and still counts as visible, while special item 6 with no
        // entry counts as hidden.
        assertTrue(DisplayParamHelper.getRankVisibleFlagByDisplayParam(rank, param));
        assertFalse(DisplayParamHelper.getItemVisibleFlagByDisplayParam(item, param));
        rank.setRankIdentity(5L);
        // Level 2 for rank 5 hides that special rank.
        assertFalse(DisplayParamHelper.getRankVisibleFlagByDisplayParam(rank, param));
        rank.setRankLabel(SalaryRankLabelEnum.STANDARD);
        // The same identity with a STANDARD label is visible, so here the level only affects the
        // special rank.
        assertTrue(DisplayParamHelper.getRankVisibleFlagByDisplayParam(rank, param));
    }
}
