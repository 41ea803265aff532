/*
 * Tests the time-version helpers on adjustment-file versions built from day numbers. It covers
 * finding the version that holds a date, telling effective and available versions apart by their
 * enable and datastatus flags, and checking a version's range against another range. Each test
 * resets Host first.
 */
package kd.swc.hcdm.business.his;

import static kd.swc.hcdm.business.Data.obj;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.host.Host;

class BdHisHelperTest {
    /**
     * Milliseconds in a day, so version bounds are whole days counted from the epoch.
     */
    private static final long DAY = 86_400_000L;

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * Builds a version whose bsed and bsled fall on the given days, with enable and datastatus as
     * given.
     */
    private static DynamicObject version(long from, long to, String enable, String dataStatus) {
        return obj("hcdm_adjfileinfo", "bsed", new Date(from * DAY), "bsled", new Date(to * DAY), "enable", enable,
                "datastatus", dataStatus);
    }

    @Test
    void theVersionOfADateIsTheFirstWhoseBoundsHoldIt() {
        DynamicObject first = version(0, 9, "1", "2");
        DynamicObject second = version(10, 19, "1", "1");

        // Both bounds are inclusive: day 19 is the second version's bsled and still matches it,
        // and day 0 matches the first. Day 20 lies past every bsled and gives null, and a null
        // date throws KDBizException.
        assertSame(second, BdHisHelper.getDataInSection(List.of(first, second), new Date(19 * DAY)));
        assertSame(first, BdHisHelper.getDataInSection(List.of(first, second), new Date(0)));
        assertNull(BdHisHelper.getDataInSection(List.of(first, second), new Date(20 * DAY)));
        assertThrows(KDBizException.class, () -> BdHisHelper.getDataInSection(List.of(first), null));
    }

    @Test
    void effectiveAvailableAndOverlap() {
        // Effective needs datastatus "1"; available also accepts "2" but refuses enable "0" or
        // datastatus "-1".
        assertTrue(BdHisHelper.checkEffectingVersion(version(0, 1, "1", "1")));
        assertFalse(BdHisHelper.checkEffectingVersion(version(0, 1, "1", "2")));
        assertTrue(BdHisHelper.checkAvailableVersion(version(0, 1, "1", "2")));
        assertFalse(BdHisHelper.checkAvailableVersion(version(0, 1, "0", "1")));
        assertFalse(BdHisHelper.checkAvailableVersion(version(0, 1, "1", "-1")));
        // A shared end day counts as overlap: a range starting on day 9 meets a version ending on
        // day 9, while one starting on day 10 does not.
        assertTrue(BdHisHelper.checkDateOverlap(version(0, 9, "1", "1"), new Date(9 * DAY), new Date(30 * DAY)));
        assertFalse(BdHisHelper.checkDateOverlap(version(0, 9, "1", "1"), new Date(10 * DAY), new Date(30 * DAY)));
    }
}
