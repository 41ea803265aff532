package kd.swc.hcdm.business.person;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The person-number extension point: with no customer extension its default (empty) is called, then hcdm renumbers. */
class HCDMPersonExtServiceTest {

    @Test
    void personNumberChangeRunsThroughTheDefaultExtension() {
        Host.reset();
        DynamicObject person = new DynamicObject(MemoryStore.type("hcdm_decadjrelperson"));
        person.set("empnumber", "E1");
        SaveServiceHelper.save(new DynamicObject[]{person});
        Map<String, Object> param = new HashMap<>();
        param.put("data", List.of(Map.of("oriNumber", "E1", "newNumber", "E9")));

        Map<String, Object> result = new HCDMPersonServiceHelper().modifyPersonNumber(param);

        assertEquals(Boolean.TRUE, result.get("success"));
        assertEquals("E9", MemoryStore.find("hcdm_decadjrelperson", person.getLong("id")).getString("empnumber"));
    }
}
