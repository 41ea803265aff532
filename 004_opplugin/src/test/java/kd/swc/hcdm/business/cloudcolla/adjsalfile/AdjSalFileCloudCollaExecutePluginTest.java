/*
 * Calls runColla of the adjustment-file collaboration plugin directly, using a rule execution
 * context, a trigger whose parameter rows name five file fields, and a rules map. onTask points
 * the task center at the file's assignment with a flow type and a change event, and it puts the
 * event's category in the context. For flow type "2" with event 1030, the stored file is disabled
 * and a DISABLE entry is written to the context result. With event 1010, the file is kept and a
 * DO_NOTHING entry is written. Event 1030 also fails when the rule date is absent. For flow type
 * "1", the new file stops at the licence check.
 */
package kd.swc.hcdm.business.cloudcolla.adjsalfile;

import static kd.swc.hcdm.opplugin.Fixture.obj;
import static kd.swc.hcdm.opplugin.Fixture.save;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.FILE;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.currentFile;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.date;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.eq;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.file;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.swc.hsbp.common.vo.CollaRuleExecuteContext;

/**
 * JUnit creates a new instance for each test, so the context, the rules map and the task start
 * empty every time and only reset() fills them.
 */
class AdjSalFileCloudCollaExecutePluginTest {
    /**
     * The context carries the task center and change category into the plugin and gathers the
     * per-entity results that the tests read back.
     */
    private final CollaRuleExecuteContext context = new CollaRuleExecuteContext();
    private final Map<String, Object> rules = new HashMap<>();
    private DynamicObject task;
    private DynamicObject trigger;

    @BeforeEach
    void reset() {
        Host.reset();
        task = obj("hpfs_chgtaskcenter");
        trigger = obj("hsbs_triggercolla");
        // The trigger's parameter entry lists these five file fields; it is saved so that runColla
        // can find it by currentTriggerId.
        for (String field : new String[]{"person", "empposorgrel", "stdscm", "salaystructure", "bsed"}) {
            DynamicObject row = new DynamicObject(MemoryStore.type("hsbs_triggercolla").entryType("paramentryentity"));
            row.set("fieldkey", field);
            trigger.getDynamicObjectCollection("paramentryentity").add(row);
        }
        save(trigger);
        // Disable date for flow-out; the first test expects the disabled version to start on
        // 2025-01-01, the day after this date.
        rules.put("hcdm_adjfileinfo_flowoutbsled", "2024-12-31");
    }

    @Test
    void flowOutOnTransferDisablesTheFileAndWritesResultBack() {
        DynamicObject file = currentFile("C", "F001");
        // Event 1030 with flow type "2" is the combination that disables the file.
        onTask(file.getDynamicObject("depemp"), "2", 1030L);

        // The empty file only fills the list; the file acted on is the stored one whose depemp the
        // task carries.
        List<String> messages = runColla("2", obj(FILE));

        assertTrue(messages.isEmpty(), String.valueOf(messages));
        assertEquals("D", rows(FILE, eq("id", file.getPkValue())).get(0).getString("status"));
        // A version with boid equal to the file's id starts on 2025-01-01 with enable "0", which
        // is 2024-12-31 plus one day.
        assertEquals("0", rows(FILE, eq("boid", file.getPkValue()), eq("bsed", date("2025-01-01"))).get(0).getString("enable"));
        assertEquals(List.of(Map.of("entityNumber", FILE, "type", "DISABLE", "dataId", file.getPkValue())),
                context.getResult().get(FILE));
    }

    @Test
    void flowOutOnOtherEventsKeepsTheFileAndNeedsTheRuleDateOnTransfer() {
        DynamicObject file = currentFile("C", "F001");
        onTask(file.getDynamicObject("depemp"), "2", 1010L);

        // With event 1010, runColla returns null rather than an empty list, and the stored status
        // stays "C".
        assertNull(runColla("2", obj(FILE)));
        assertEquals("C", rows(FILE, eq("id", file.getPkValue())).get(0).getString("status"));
        assertEquals("DO_NOTHING", ((List<Map<String, Object>>) context.getResult().get(FILE)).get(0).get("type"));

        onTask(file.getDynamicObject("depemp"), "2", 1030L);
        // The same flow-out with event 1030 but no rule date now throws, so the date is only
        // required when a file would be disabled.
        rules.remove("hcdm_adjfileinfo_flowoutbsled");
        KDBizException error = assertThrows(KDBizException.class, () -> runColla("2", obj(FILE)));
        assertEquals("协作规则未维护【流出时档案失效日期】，无法进行协作。", error.getMessage());
    }

    @Test
    void flowInNewFileMeetsLicenceAndWritesNothingBack() {
        DynamicObject incoming = file("C", "2025-01-01");
        DynamicObject org = save(obj("bos_org"));
        DynamicObject country = save(obj("bd_country"));
        incoming.set("org", org);
        incoming.set("country", country);
        DynamicObject employee = obj("hrpi_employee");
        // The employee gets a boid before saving; the task links to it for the flow-in case.
        employee.set("boid", 777L);
        onTask(incoming.getDynamicObject("depemp"), "1", 1010L);
        // The task was already saved inside onTask, so it is saved again to keep the employee
        // link.
        task.set("employee", save(employee));
        save(task);

        List<String> messages = runColla("1", incoming);

        assertEquals(1, messages.size());
        // The only message ends with the licence refusal, and nothing is stored or written back.
        assertTrue(messages.get(0).endsWith("当前应用没有可用的人员许可，请联系管理员购买或分配许可。"), messages.get(0));
        assertTrue(rows(FILE).isEmpty());
        assertTrue(context.getResult().isEmpty());
    }

    /** The collaboration task: the person moves on the assignment (primary), under a change category of the event. */
    private void onTask(DynamicObject depemp, String flowType, long chgEvent) {
        // The stored assignment is updated rather than the caller's copy: its boid is set to its
        // own id and it is marked primary before the task refers to it.
        DynamicObject assignment = MemoryStore.find("hrpi_depemp", depemp.getPkValue());
        assignment.set("boid", depemp.getPkValue());
        assignment.set("isprimary", Boolean.TRUE);
        task.set("depemp", assignment);
        task.set("flowtype", flowType);
        save(task);
        DynamicObject event = obj("hpfs_chgevent");
        // The event id is set explicitly, so the event code the plugin reads through the category
        // is the number passed in.
        event.set("id", chgEvent);
        DynamicObject category = obj("hpfs_chgcategory");
        category.set("chgevent", save(event));
        context.getMsgEntity().put("chgCategory", save(category));
        context.setTaskCenterClass("hpfs_chgtaskcenter");
        // The class and id of the task center tell the plugin which saved task to load.
        context.setTaskCenterId(task.getLong("id"));
    }

    private List<String> runColla(String flowType, DynamicObject file) {
        Map<String, Object> common = new HashMap<>();
        common.put("executeInfo", context);
        common.put("currentTriggerId", trigger.getPkValue());
        common.put("flowType", flowType);
        Map<String, Object> fieldRules = new HashMap<>();
        // The list is wrapped in an ArrayList so that it stays mutable inside the plugin.
        fieldRules.put(FILE, new ArrayList<>(List.of(file)));
        return new AdjSalFileCloudCollaExecutePlugin().runColla(new HashMap<>(), fieldRules, new HashMap<>(), common,
                rules, FILE, new ArrayList<>());
    }
}
