/*
 * Tests how AppliedRangeHelper turns the appliedrange rows of saved standards into contrast data,
 * and pairs each value with the contrast-property config of its range type. setUp resets the
 * in-memory host and saves two standards and two configs. The tests then query by standard id and
 * check the results against those saved ids. The second standard has only a range type with no
 * saved config, and that is what produces its null config entry.
 */
package kd.swc.hcdm.business.salarystandard;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.obj;
import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.sdk.swc.hcdm.common.stdtab.ContrastDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class AppliedRangeHelperTest {

    /**
     * Ids of the saved standards and configs; each test gets new ones because setUp runs before
     * it.
     */
    private long first;
    private long second;
    private long org;
    private long job;

    @BeforeEach
    void setUp() {
        Host.reset();
        // The org value string holds an empty piece and the non-numeric "x". The first test
        // expects only 501 and 502 from it.
        first = standard("haos_adminorghr", "501,,502,x", "hbjm_jobhr", "7");
        second = standard("bd_country", "8");
        org = config("haos_adminorghr", "Org");
        job = config("hbjm_jobhr", "Job");
    }

    /** A standard saved with applied range rows, given as type/values pairs. */
    private static long standard(String... typeValues) {
        DynamicObject std = obj("hcdm_salarystandard");
        // Arguments are read in type/value pairs, so the helper expects an even count.
        for (int i = 0; i < typeValues.length; i += 2) {
            DynamicObject range = std.getDynamicObjectCollection("appliedrange").addNew();
            range.set("rangetype", typeValues[i]);
            range.set("rangeid", typeValues[i + 1]);
        }
        return id(new SWCDataServiceHelper("hcdm_salarystandard").saveOne(std));
    }

    private static long config(String entity, String name) {
        // The entity object id here is what links the config to range rows whose rangetype has
        // that id, for example haos_adminorghr to the org rows.
        return id(saved("hcdm_contrastpropconf", "name", name, "status", "C", "entityobject", obj("bos_entityobject", "id", entity)));
    }

    @Test
    void rangeValuesComeWithTheConfigOfTheirType() {
        List<ContrastDataEntity> data = AppliedRangeHelper.queryApplyRangeData(List.of(first)).get(first);

        // Sorting makes the check independent of the order in which the helper returns rows. Each
        // value is compared as "configId:value", for example org + ":501".
        assertEquals(List.of(org + ":501", org + ":502", job + ":7"), data.stream()
                .map(d -> d.getContrastPropConfId() + ":" + d.getContrastPropValue()).sorted().toList());
        Map<Long, List<ContrastDataEntity>> byConfig = AppliedRangeHelper.groupAppliEdrangeData(Map.of(first, data)).get(first);
        assertEquals(Set.of(org, job), byConfig.keySet());
        // Both org values, 501 and 502, fall under the org config, while job holds only 7.
        assertEquals(2, byConfig.get(org).size());
    }

    @Test
    void contrastPropsOfTheRangeAreTheStoredConfigsAndNullWhereNoneMatches() {
        Map<Long, List<ContrastPropConfigEntity>> props = AppliedRangeHelper.queryApplyRangeContrastProps(List.of(first, second));

        assertEquals(Set.of("Org", "Job"), Set.copyOf(props.get(first).stream().map(ContrastPropConfigEntity::getName).toList()));
        // The only range type of second, bd_country, has no config, so its list holds a single
        // null rather than being empty.
        assertEquals(Arrays.asList((ContrastPropConfigEntity) null), props.get(second));
        // Leading, trailing and doubled commas produce no entries.
        assertEquals(List.of(3L, 4L), AppliedRangeHelper.splitIdStrToList(",3,,4,"));
    }
}
