/*
 * Checks HCDMColorHelper.batchGetColors, which maps each ColorParam key to a list of colour codes
 * of the requested size, each code carrying the given prefix.
 */
package kd.swc.hcdm.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.swc.hcdm.business.HCDMColorHelper.Color;
import kd.swc.hcdm.business.HCDMColorHelper.ColorParam;

class HCDMColorHelperTest {

    @Test
    void eachKeyGetsItsColoursFromTheStartOfItsSize() {
        Map<String, List<String>> colours = HCDMColorHelper.batchGetColors(List.of(
                new ColorParam("few", 3, Color.BLUE, "#"), new ColorParam("ten", 10, Color.CYAN, ""),
                new ColorParam("many", 13, Color.BLUE_PURPLE, "#")));

        // Each key's list is as long as its requested size and carries its own prefix, so the
        // empty prefix of "ten" leaves bare hex codes.
        assertEquals(List.of("#BAE7FF", "#91D5FF", "#69C0FF"), colours.get("few"));
        assertEquals("D3FFF8", colours.get("ten").get(0));
        assertEquals("00373D", colours.get("ten").get(9));
        // 12 or more start at the lightest and wrap round the palette
        assertEquals("#F5F8FF", colours.get("many").get(0));
        assertEquals("#F5F8FF", colours.get("many").get(12));
        // An empty parameter list yields null, not an empty map.
        assertNull(HCDMColorHelper.batchGetColors(List.of()));
    }
}
