/*
 * Exercises the person-number change. Records holding the old number are seeded in three hcdm
 * entities, one of them as entry rows of an application. modifyPersonNumber is then called with a
 * list of old-to-new number pairs. The tests read the stored records and the hcdm_dataupdatelog
 * rows back through SWCDataServiceHelper. Each test starts from a reset host, so data stored by
 * one test cannot show up in another.
 */
package kd.swc.hcdm.business.person;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.obj;
import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** The person-number change: with no customer extension its default (empty) is called, then hcdm renumbers. */
class HCDMPersonServiceHelperTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * Reloads the record by the id of the given object, so the assertion reads the state stored
     * after the call.
     */
    private static DynamicObject load(String entity, DynamicObject obj) {
        return new SWCDataServiceHelper(entity).queryOne(id(obj));
    }

    /**
     * Log rows are matched by updatestatus alone: "S" rows count successes and "F" rows carry the
     * failure's errormsg.
     */
    private static DynamicObject[] logs(String status) {
        return new SWCDataServiceHelper("hcdm_dataupdatelog").query("id", new QFilter[] {new QFilter("updatestatus", "=", status)});
    }

    @Test
    void theNumberChangesInEveryHcdmEntityAndIsLogged() {
        DynamicObject adjPerson = saved("hcdm_adjapprperson", "number", "E1");
        // A record with another number shows that only rows matching oriNumber are changed.
        DynamicObject other = saved("hcdm_adjapprperson", "number", "E9");
        DynamicObject relPerson = saved("hcdm_decadjrelperson", "empnumber", "E1");
        DynamicObject appl = obj("hcdm_singlecandsetsalappl");
        appl.getDynamicObjectCollection("candsetsalperson").addNew().set("employeeno", "E1");
        // The second entry row keeps E5, so the change applies per entry row and not to the whole
        // collection.
        appl.getDynamicObjectCollection("candsetsalperson").addNew().set("employeeno", "E5");
        new SWCDataServiceHelper("hcdm_singlecandsetsalappl").saveOne(appl);
        // The outer map must be mutable because the call writes a dealInfo entry back into it,
        // which is checked below.
        Map<String, Object> param = new HashMap<>(Map.of("data", List.of(Map.of("oriNumber", "E1", "newNumber", "N1"))));

        Map<String, Object> result = new HCDMPersonServiceHelper().modifyPersonNumber(param);

        assertEquals(true, result.get("success"));
        assertEquals("N1", load("hcdm_adjapprperson", adjPerson).getString("number"));
        assertEquals("E9", load("hcdm_adjapprperson", other).getString("number"));
        assertEquals("N1", load("hcdm_decadjrelperson", relPerson).getString("empnumber"));
        DynamicObject storedAppl = load("hcdm_singlecandsetsalappl", appl);
        assertEquals("N1", storedAppl.getDynamicObjectCollection("candsetsalperson").get(0).getString("employeeno"));
        assertEquals("E5", storedAppl.getDynamicObjectCollection("candsetsalperson").get(1).getString("employeeno"));
        // Each dealInfo key is entity#field and maps to the number of rows changed; every count is
        // 1 because only one row per entity held E1.
        assertEquals(Map.of("hcdm_adjapprperson#number", 1, "hcdm_decadjrelperson#empnumber", 1,
                "hcdm_singlecandsetsalappl#employeeno", 1), param.get("dealInfo"));
        // three detail rows and the whole call
        assertEquals(4, logs("S").length);
    }

    @Test
    void withoutDataTheCallFailsAndLogsTheFailure() {
        // An empty map has no data key. The call then returns a failure map rather than throwing,
        // and it still writes an "F" log row with the same message.
        Map<String, Object> result = new HCDMPersonServiceHelper().modifyPersonNumber(new HashMap<>());

        assertEquals(Map.of("success", false, "message", "data is null"), result);
        assertEquals("data is null", logs("F")[0].getString("errormsg"));
    }
}
