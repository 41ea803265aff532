/*
 * Tests HcdmContrastPropPluginByDepEmp, which fills a ContrastPropLoadEvent with property values
 * for each depemp id. The values are taken from the current employee-position-org relation's job
 * and position and from the depemp's adminorg. Each config's number picks the value's source, and
 * its id keys the value. Each test resets Host first.
 */
package kd.swc.hcdm.business.matchprop;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.ContrastPropLoadEvent;
import kd.sdk.swc.hcdm.common.adj.PersonQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;

class HcdmContrastPropPluginByDepEmpTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * Only id and number are set: the number chooses where the value comes from, and the id keys
     * it in the result.
     */
    private static ContrastPropConfigEntity cfg(long id, String number) {
        ContrastPropConfigEntity cfg = new ContrastPropConfigEntity();
        cfg.setId(id);
        cfg.setNumber(number);
        return cfg;
    }

    /**
     * One PersonQueryParam for each depemp id, all with the same personType.
     */
    private static ContrastPropLoadEvent event(String personType, Long... depEmpIds) {
        ContrastPropLoadEvent event = new ContrastPropLoadEvent();
        event.setPropCfgList(List.of(cfg(1L, "1000_S"), cfg(2L, "1010_S"), cfg(3L, "1070_S"), cfg(4L, "1040_S")));
        event.setPersonQueryParams(java.util.Arrays.stream(depEmpIds).map(depEmpId -> {
            PersonQueryParam param = new PersonQueryParam();
            param.setPersonType(personType);
            param.setDepEmpId(depEmpId);
            return param;
        }).collect(java.util.stream.Collectors.toList()));
        return event;
    }

    @Test
    void aPersonOnPostGetsTheValuesOfItsJobPositionAndDepartment() {
        DynamicObject job = saved("hbjm_jobhr", "jobseq", 62L);
        DynamicObject position = saved("hbpm_positionhr", "jobscm", 71L);
        DynamicObject depemp = saved("hrpi_depemp", "adminorg", 501L);
        // The current relation links the depemp to its job and position.
        saved("hrpi_empposorgrel", "depemp", depemp, "job", job, "position", position, "iscurrentversion", true);

        // Person type "2"; 4242 has no stored depemp.
        ContrastPropLoadEvent event = event("2", id(depemp), 4242L);
        // 1000_S takes 71, 1010_S the job's jobseq 62, 1070_S the adminorg 501, and 1040_S the
        // job's own id.
        new HcdmContrastPropPluginByDepEmp().loadContrastPropValue(event);

        // the job has no scheme, so the position's scheme is taken
        assertEquals(Map.of(1L, 71L, 2L, 62L, 3L, 501L, 4L, id(job)), event.getPropValues().get(id(depemp)));
        // A depemp with nothing stored still gets an entry, and that entry is an empty map.
        assertEquals(Map.of(), event.getPropValues().get(4242L));
        ContrastPropLoadEvent candidates = event("1", id(depemp));
        new HcdmContrastPropPluginByDepEmp().loadContrastPropValue(candidates);
        // With person type "1" the plugin leaves the prop values null.
        assertNull(candidates.getPropValues());
    }
}
