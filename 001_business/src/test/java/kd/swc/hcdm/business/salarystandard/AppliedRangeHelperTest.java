package kd.swc.hcdm.business.salarystandard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.host.SqlStore;
import kd.sdk.swc.hcdm.common.stdtab.ContrastDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;

class AppliedRangeHelperTest {

    @BeforeEach
    void setUp() {
        Host.reset();
        range(900L, "501,,502,x", "haos_adminorghr");
        range(900L, "7", "hbjm_jobhr");
        range(901L, "8", "bd_country");
        config(11L, "haos_adminorghr", "Org");
        config(12L, "hbjm_jobhr", "Job");
    }

    private static void range(long stdId, String values, String type) {
        SqlStore.execute("insert into t_hcdm_appliedrange (fid, frangeid, frangetype) values (?, ?, ?)", new Object[]{stdId, values, type});
    }

    private static void config(long id, String entity, String name) {
        SqlStore.execute("insert into t_hcdm_contrastpropconf (fid, fentityobjectid) values (?, ?)", new Object[]{id, entity});
        DynamicObject conf = new DynamicObject(MemoryStore.type("hcdm_contrastpropconf"));
        conf.set("id", id);
        conf.set("name", name);
        conf.set("status", "C");
        MemoryStore.save(null, new DynamicObject[]{conf});
    }

    @Test
    void rangeValuesComeWithTheConfigOfTheirType() {
        List<ContrastDataEntity> data = AppliedRangeHelper.queryApplyRangeData(List.of(900L)).get(900L);

        assertEquals(List.of("11:501", "11:502", "12:7"), data.stream()
                .map(d -> d.getContrastPropConfId() + ":" + d.getContrastPropValue()).sorted().toList());
        Map<Long, List<ContrastDataEntity>> byConfig = AppliedRangeHelper.groupAppliEdrangeData(Map.of(900L, data)).get(900L);
        assertEquals(Set.of(11L, 12L), byConfig.keySet());
        assertEquals(2, byConfig.get(11L).size());
    }

    @Test
    void contrastPropsOfTheRangeAreTheStoredConfigsAndNullWhereNoneMatches() {
        Map<Long, List<ContrastPropConfigEntity>> props = AppliedRangeHelper.queryApplyRangeContrastProps(List.of(900L, 901L));

        assertEquals(Set.of("Org", "Job"), Set.copyOf(props.get(900L).stream().map(ContrastPropConfigEntity::getName).toList()));
        assertEquals(Arrays.asList((ContrastPropConfigEntity) null), props.get(901L));
        assertEquals(List.of(3L, 4L), AppliedRangeHelper.splitIdStrToList(",3,,4,"));
    }
}
