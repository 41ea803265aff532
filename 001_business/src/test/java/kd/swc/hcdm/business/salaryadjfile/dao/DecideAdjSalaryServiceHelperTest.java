/*
 * Tests two lookups of initial salary-adjustment records: one by adjustment file id, and one by
 * person dimensions (employee number, org, country and standard scheme number). The record helper
 * stores records as non-current, enabled and with datastatus 1 unless overridden. The assertions
 * show which of three stored records each lookup keeps.
 */
package kd.swc.hcdm.business.salaryadjfile.dao;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class DecideAdjSalaryServiceHelperTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * Saves the defaults, applies the overrides, then saves again so each override reaches the
     * store.
     */
    private static DynamicObject record(Object... keyValues) {
        DynamicObject record = saved("hcdm_salaryadjrecord", "datastatus", "1", "enable", "1", "iscurrentversion", false);
        for (int i = 0; i < keyValues.length; i += 2) {
            record.set((String) keyValues[i], keyValues[i + 1]);
        }
        return new SWCDataServiceHelper("hcdm_salaryadjrecord").saveOne(record);
    }

    @Test
    void initialRecordsAreFoundByFileAndByPersonDimensions() {
        DynamicObject file = saved("hcdm_adjfileinfo", "number", "F1");
        DynamicObject org = saved("bos_org", "name", "O");
        DynamicObject country = saved("bd_country", "name", "CN");
        DynamicObject person = saved("hcdm_decadjrelperson", "empnumber", "E1", "org", org, "country", country,
                "stdscm", saved("hcdm_stdscm", "number", "S1"));
        DynamicObject kept = record("salaryadjfile", file, "relpersonid", id(person));
        // The same file and person with datastatus -2; this record is left out of the file lookup.
        record("salaryadjfile", file, "relpersonid", id(person), "datastatus", "-2");
        // A current version of the same file is also left out of the file lookup, which returns
        // only the kept record.
        saved("hcdm_salaryadjrecord", "salaryadjfile", file, "datastatus", "1", "enable", "1", "iscurrentversion", true);

        assertEquals(List.of(id(kept)), Arrays.stream(DecideAdjSalaryServiceHelper.queryInitInfoBySalaryAdjFile(Set.of(id(file))))
                .map(o -> o.getLong("id")).collect(Collectors.toList()));
        Map<String, List<DynamicObject>> byDimension = DecideAdjSalaryServiceHelper.queryInitInfoByDimensionNumber(Set.of("E1"),
                Set.of(id(org)), Set.of(id(country)), Set.of("S1"));
        // The map key joins the employee number, org id, country id and scheme number with no
        // separator.
        String key = "E1" + id(org) + id(country) + "S1";
        assertEquals(Set.of(key), byDimension.keySet());
        assertEquals(id(kept), byDimension.get(key).get(0).getLong("id"));
        // When no record matches the dimensions, the method returns null rather than an empty map.
        assertNull(DecideAdjSalaryServiceHelper.queryInitInfoByDimensionNumber(Set.of("E2"), Set.of(id(org)), Set.of(id(country)),
                Set.of("S1")));
    }
}
