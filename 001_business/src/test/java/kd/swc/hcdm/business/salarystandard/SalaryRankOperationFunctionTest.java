/*
 * Tests how a rank operation key is chosen for an item of a standard, and which rank list
 * invokeFunction builds from a given rank list with that key. ranks() returns the standard ranks
 * out of order (R3, R1, R2) followed by the median special rank, all marked as user set. This lets
 * each test see whether the function reorders, copies, renames or resets ranks. The mapping
 * methods choose display or calculation keys from the table type and from the item's label,
 * identity and rank flag.
 */
package kd.swc.hcdm.business.salarystandard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.Host;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.enums.SalaryRankOperationKey;

class SalaryRankOperationFunctionTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /** Standard ranks R3, R1, R2 (indexes 3, 1, 2, set by the user) and the median special rank. */
    private static List<SalaryRankEntity> ranks() {
        // Identities are 20 plus the index, so R3 is 23, R1 is 21 and R2 is 22. List positions 0
        // to 3 hold R3, R1, R2 and the median, which has index 4.
        List<SalaryRankEntity> ranks = new ArrayList<>();
        for (int index : new int[]{3, 1, 2}) {
            ranks.add(rank(20L + index, "R" + index, index, SalaryRankLabelEnum.STANDARD));
        }
        ranks.add(rank(SalaryStandardConstants.S_RANK_MEDIANVALUE, "Median", 4, SalaryRankLabelEnum.SPECIAL));
        return ranks;
    }

    private static SalaryRankEntity rank(long identity, String name, int index, SalaryRankLabelEnum label) {
        SalaryRankEntity rank = new SalaryRankEntity();
        rank.setRankIdentity(identity);
        rank.setRankName(name);
        rank.setRankIndex(index);
        rank.setRankLabel(label);
        // Every rank starts with user set 1, so a test can see when a copy resets the flag to 0.
        rank.setRankIsUserSet(1);
        return rank;
    }

    private static SalaryStandardBaseEntity base(SalaryStandardTypeEnum type) {
        SalaryStandardBaseEntity base = new SalaryStandardBaseEntity();
        base.setType(type);
        return base;
    }

    private static SalaryStdItemEntity item(long identity, SalaryItemLabelEnum label, int useRank) {
        SalaryStdItemEntity item = new SalaryStdItemEntity();
        item.setItemIdentity(identity);
        item.setItemLabel(label);
        item.setItemIsUseSalaryRank(useRank);
        return item;
    }

    @Test
    void broadbandTotalShowsCopiesOfLowestMedianAndHighestRank() {
        // The total item of a broadband table, labelled special and using ranks, chooses the
        // display key.
        SalaryRankOperationKey key = SalaryRankOperationKeyMapping.getDisplayRankOperationKeyForGroupItem(
                base(SalaryStandardTypeEnum.BROADBAND), item(SalaryStandardConstants.S_ITEM_TOTAL, SalaryItemLabelEnum.SPECIAL, 1));
        List<SalaryRankEntity> ranks = ranks();

        List<SalaryRankEntity> shown = SalaryRankOperationFunction.invokeFunction(ranks, key);

        // The result takes the lowest-index standard rank (21), the median and the highest (23),
        // whatever the input order 23, 21, 22.
        assertEquals(List.of(21L, SalaryStandardConstants.S_RANK_MEDIANVALUE, 23L), shown.stream().map(SalaryRankEntity::getRankIdentity).toList());
        // The lowest and highest copies get fixed names in place of R1 and R3; the median keeps
        // its name.
        assertEquals(List.of("最小值", "Median", "最大值"), shown.stream().map(SalaryRankEntity::getRankName).toList());
        // The first shown entry is a different object from ranks.get(1), which is R1, and R1 keeps
        // its name, so the renaming acts only on copies.
        assertNotSame(ranks.get(1), shown.get(0));
        assertEquals("R1", ranks.get(1).getRankName());
    }

    @Test
    void standardItemWithoutRanksShowsOnlyACopyOfTheLowestRankNotSetByTheUser() {
        SalaryRankOperationKey key = SalaryRankOperationKeyMapping.getDisplayRankOperationKeyForGroupItem(
                base(SalaryStandardTypeEnum.SALARYCOUNT), item(31L, SalaryItemLabelEnum.STANDARD, 0));
        List<SalaryRankEntity> ranks = ranks();

        List<SalaryRankEntity> shown = SalaryRankOperationFunction.invokeFunction(ranks, key);

        // A standard item on a salary-count table that does not use ranks maps to this key.
        assertEquals(SalaryRankOperationKey.COPYSMALLESTANDRESETFLAGTONEWLIST, key);
        assertEquals(1, shown.size());
        assertEquals(21L, shown.get(0).getRankIdentity());
        // The copy's user set flag becomes 0, while the source R1 at position 1 keeps 1.
        assertEquals(0, shown.get(0).getRankIsUserSet());
        assertEquals(1, ranks.get(1).getRankIsUserSet());
    }

    @Test
    void calculationOfABroadbandSpecialItemUsesTheStandardRanksAndTheMedian() {
        SalaryRankOperationKey key = SalaryRankOperationKeyMapping.getCalcRankOperationKeyForGroupItem(
                base(SalaryStandardTypeEnum.BROADBAND), item(SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, SalaryItemLabelEnum.SPECIAL, 1));

        List<SalaryRankEntity> used = SalaryRankOperationFunction.invokeFunction(ranks(), key);

        // For calculation, all four ranks are kept in their input order, median included.
        assertEquals(List.of(23L, 21L, 22L, SalaryStandardConstants.S_RANK_MEDIANVALUE),
                used.stream().map(SalaryRankEntity::getRankIdentity).toList());
        // A standard item on the same broadband table maps to REFERENCEALL instead.
        assertEquals(SalaryRankOperationKey.REFERENCEALL, SalaryRankOperationKeyMapping.getCalcRankOperationKeyForGroupItem(
                base(SalaryStandardTypeEnum.BROADBAND), item(31L, SalaryItemLabelEnum.STANDARD, 1)));
    }

    @Test
    void withoutAMedianRankNothingIsShownAndNoKeyGivesNothing() {
        // Positions 0 to 2 hold R3, R1 and R2, without the median.
        List<SalaryRankEntity> standardOnly = ranks().subList(0, 3);
        // Without a median, the three-way copy returns an empty list, not just the lowest and
        // highest ranks.
        assertEquals(List.of(), SalaryRankOperationFunction.invokeFunction(standardOnly,
                SalaryRankOperationKey.COPYSMALLESTMIDDLEANDLARGESTTONEWLIST));
        // A null key also returns an empty list.
        assertEquals(List.of(), SalaryRankOperationFunction.invokeFunction(standardOnly, null));
    }
}
