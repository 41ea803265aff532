/*
 * Delivers messages for each init step and checks what the step leaves in MemoryStore and which
 * message ids the acker acked or denied. validate only reports results for each row, and save
 * writes the valid rows of the batch together with their persons. changeSuccessStatus finishes the
 * batch's records and stores an adjustment event, while rollbackAll and rollbackSelected delete
 * records and persons. Results come back keyed by intermediate id, each with success, msg and
 * bizid entries.
 */
package kd.swc.hcdm.business.init;

import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;
import kd.bos.host.MessageQueues;
import kd.bos.host.RecordingAcker;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.init.CommonInitConsumer;

/** Data initialisation: init messages on the hcdm_init queue, handled by HCDMInitDomainDataService. */
class HCDMInitMqConsumerTest {
    private static final String RECORD = "hcdm_salaryadjrecord";
    private static final String PERSON = "hcdm_decadjrelperson";
    private static final Date JAN_2020 = new GregorianCalendar(2020, 0, 1).getTime();

    /**
     * The file that valid rows point at, saved in setUp with status "C" and depemp 77, which the
     * saved person copies.
     */
    private long fileId;
    /**
     * A standard item with fixeditem "1", which the saved record copies.
     */
    private long itemId;
    /**
     * A fresh acker for each test, collecting the ids of acked and denied messages.
     */
    private RecordingAcker acker;

    @BeforeEach
    void setUp() {
        Host.reset();
        fileId = saved("hcdm_adjfileinfo", "number", "F001", "status", "C", "depemp", 77L).getLong("id");
        itemId = saved("hsbs_standarditem", "fixeditem", "1").getLong("id");
        acker = new RecordingAcker();
    }

    @Test
    void batchIsValidatedSavedAndMarkedWithItsTimeVersionEvent() {
        // A stdscm version with boid 9 that is not the current version. The row below names the
        // scheme by boid 9, and the saved person ends up holding this version's id.
        long stdscmVid = saved("hcdm_stdscm", "boid", 9L, "iscurrentversion", false, "datastatus", "1").getLong("id");
        // Row 11 is complete, and row 12 has no standarditem so it must fail.
        Map<String, Object> info = info(
                row(11L, "salaryadjfile", fileId, "standarditem", itemId, "bsed", JAN_2020, "amount", new BigDecimal("100"),
                        "hcdm_decadjrelperson.empnumber", "E1", "hcdm_decadjrelperson.stdscm", 9L),
                row(12L, "salaryadjfile", fileId, "bsed", JAN_2020));

        // validate answers by intermediate id: 101 for row 11 and 102 for row 12. A passing row's
        // bizid is still the row id, and nothing is stored yet.
        Map<Long, Map<String, String>> validated = send("validate", info);
        assertEquals("true", validated.get(101L).get("success"));
        assertEquals("11", validated.get(101L).get("bizid"));
        assertEquals("false", validated.get(102L).get("success"));
        assertEquals("定调薪项目不能为空", validated.get(102L).get("msg"));
        assertTrue(MemoryStore.select(RECORD, null).isEmpty());

        // save stores only row 11, and its bizid becomes the new record's id; row 12 keeps its
        // message.
        Map<Long, Map<String, String>> saved = send("save", info);
        List<DynamicObject> records = MemoryStore.select(RECORD, null);
        assertEquals(1, records.size());
        DynamicObject record = records.get(0);
        assertEquals(String.valueOf(record.getLong("id")), saved.get(101L).get("bizid"));
        assertEquals("定调薪项目不能为空", saved.get(102L).get("msg"));
        // initbatch comes from the message's batchNumber 5, fixeditem from the standard item, and
        // amount and bsed from the row. initstatus "0" and status "A" are set by the save itself.
        assertEquals(Arrays.asList(5L, "0", "A", "1", new BigDecimal("100"), JAN_2020), Arrays.asList(record.getLong("initbatch"),
                record.getString("initstatus"), record.getString("status"), record.getString("fixeditem"), record.get("amount"),
                record.getDate("bsed")));
        // Columns prefixed "hcdm_decadjrelperson." fill the person, and depemp 77 is taken from
        // the file.
        DynamicObject person = MemoryStore.find(PERSON, record.getLong("relpersonid"));
        assertEquals(Arrays.asList("E1", 77L, stdscmVid),
                Arrays.asList(person.getString("empnumber"), person.getLong("depemp"), person.getLong("stdscm.id")));

        // Sent with null info, so the batch can only be found through the message's batchNumber.
        send("changeSuccessStatus", null);
        assertEquals(Arrays.asList("m-validate", "m-save", "m-changeSuccessStatus"), acker.getAcked());
        // Two records now carry batch 5, so this step adds a record beside the saved one. Both end
        // with status "C", initstatus "2" and datastatus "1".
        List<DynamicObject> versions = MemoryStore.select(RECORD, new QFilter[]{new QFilter("initbatch", "=", 5L)});
        assertEquals(2, versions.size());
        for (DynamicObject version : versions) {
            assertEquals(Arrays.asList("C", "2", "1"), Arrays.asList(version.getString("status"),
                    version.getString("initstatus"), version.getString("datastatus")));
        }
        // One event of eventtype "1" is stored, and t_hcdm_busieventrel links it to the boid of
        // the first record.
        DynamicObject event = MemoryStore.select("hcdm_salaryadjevent", null).get(0);
        assertEquals("1", event.getString("eventtype"));
        Long relatedBoid = DB.query(new DBRoute("hcdm"), "select fboid from t_hcdm_busieventrel where feventid = ?",
                new Object[]{event.getLong("id")}, rs -> rs.next() ? rs.getLong(1) : null);
        assertEquals(versions.get(0).getLong("boid"), relatedBoid);
    }

    @Test
    void aRowWithAnOrgVersionNoLongerStoredIsStillSaved() {
        // A department version with boid 70. The row gives its id, while company 404 names nothing
        // stored.
        long dev = saved("haos_adminorghr", "name", "Dev", "boid", 70L).getLong("id");
        Map<String, Object> info = info(row(11L, "salaryadjfile", fileId, "standarditem", itemId, "bsed", JAN_2020,
                "hcdm_decadjrelperson.adminorg", dev, "hcdm_decadjrelperson.company", 404L));

        // The unknown company does not stop the save: the message is acked, and the person gets
        // the department's boid 70 and a company id of 0.
        Map<Long, Map<String, String>> saved = send("save", info);

        assertEquals(List.of("m-save"), acker.getAcked());
        DynamicObject record = MemoryStore.select(RECORD, null).get(0);
        assertEquals(String.valueOf(record.getLong("id")), saved.get(101L).get("bizid"));
        DynamicObject person = MemoryStore.find(PERSON, record.getLong("relpersonid"));
        assertEquals(Arrays.asList(70L, 0L), Arrays.asList(person.getLong("adminorgbo.id"), person.getLong("companybo.id")));
    }

    @Test
    void eachBadRowGetsItsValidationMessage() {
        // One file is in status "A", and another is in status "D" and already has an init record
        // with initstatus "0" from batch 4.
        long draftFile = saved("hcdm_adjfileinfo", "number", "F002", "status", "A").getLong("id");
        long busyFile = saved("hcdm_adjfileinfo", "number", "F003", "status", "D").getLong("id");
        saved(RECORD, "salaryadjfile", busyFile, "initstatus", "0", "initbatch", 4L);
        Date dec2019 = new GregorianCalendar(2019, 11, 1).getTime();
        // Rows 11 to 15 each break one rule: an unknown file, the "A" file, the file with
        // unfinished init data, a missing bsed, and a bsed later than bsled. Rows 16 and 17 repeat
        // the same file, item and bsed.
        Map<Long, Map<String, String>> out = send("validate", info(
                row(11L, "salaryadjfile", 999L, "standarditem", itemId, "bsed", JAN_2020),
                row(12L, "salaryadjfile", draftFile, "standarditem", itemId, "bsed", JAN_2020),
                row(13L, "salaryadjfile", busyFile, "standarditem", itemId, "bsed", JAN_2020),
                row(14L, "salaryadjfile", fileId, "standarditem", itemId),
                row(15L, "salaryadjfile", fileId, "standarditem", itemId, "bsed", JAN_2020, "bsled", dec2019),
                row(16L, "salaryadjfile", fileId, "standarditem", itemId, "bsed", dec2019),
                row(17L, "salaryadjfile", fileId, "standarditem", itemId, "bsed", dec2019)));

        Map<Long, String> messages = new HashMap<>();
        // A passing row's msg is empty, which yields "true " with a trailing space.
        out.forEach((mid, result) -> messages.put(mid, result.get("success") + " " + result.get("msg")));
        assertEquals(Arrays.asList("false 定调薪档案不存在", "false 定调薪档案须为已审核或已失效", "false 定调薪档案存在进行中的初始化数据",
                "false 生效日期不能为空", "false 生效日期不能晚于失效日期"), Arrays.asList(messages.get(101L), messages.get(102L),
                messages.get(103L), messages.get(104L), messages.get(105L)));
        // of two rows for the same file, item and date, one passes and the other is refused
        assertEquals(Set.of("true ", "false 同一定调薪档案同一定调薪项目的生效日期重复"), Set.of(messages.get(106L), messages.get(107L)));
    }

    @Test
    void rollbackDeletesTheBatchOrTheSelectedRecordsWithTheirPersons() {
        // Batch 5 and batch 6 each hold one record with its own person.
        long person5 = saved(PERSON, "empnumber", "E5").getLong("id");
        long person6 = saved(PERSON, "empnumber", "E6").getLong("id");
        saved(RECORD, "initbatch", 5L, "relpersonid", person5);
        long record6 = saved(RECORD, "initbatch", 6L, "relpersonid", person6).getLong("id");

        Map<String, Object> all = message("rollbackAll", null);
        // The rollback filters go on the message itself, beside step and batchNumber, not inside
        // info.
        all.put("rollbackFilters", new ArrayList<>(List.of(new QFilter("initbatch", "=", 5L))));
        // Only the batch 5 record and its person are removed.
        deliver(all);
        assertEquals(List.of(record6), ids(RECORD));
        assertEquals(List.of(person6), ids(PERSON));

        Map<String, Object> selected = message("rollbackSelected", null);
        // bizIdMap maps a record id, as a string, to the intermediate ids that report on it; the
        // result for 206 carries that record id as its bizid.
        selected.put("bizIdMap", Map.of(String.valueOf(record6), List.of(206L)));
        Map<Long, Map<String, String>> out = deliver(selected);
        assertTrue(ids(RECORD).isEmpty() && ids(PERSON).isEmpty());
        assertEquals(String.valueOf(record6), out.get(206L).get("bizid"));
        assertEquals(List.of("m-rollbackAll", "m-rollbackSelected"), acker.getAcked());
    }

    @Test
    void saveOfARowMissingFromTheIdMappingIsDeniedAndSavesNothing() {
        Map<String, Object> info = info(row(11L, "salaryadjfile", fileId, "standarditem", itemId, "bsed", JAN_2020));
        // The mapping now covers only row 99, so row 11 has no intermediate id and the whole save
        // is denied with nothing stored.
        info.put("idmapping", new HashMap<>(Map.of(99L, Set.of(101L))));
        send("save", info);
        assertEquals(List.of("m-save"), acker.getDenied());
        assertTrue(MemoryStore.select(RECORD, null).isEmpty());
    }

    /**
     * Runs one step: builds the message and delivers it.
     */
    private Map<Long, Map<String, String>> send(String step, Map<String, Object> info) {
        return deliver(message(step, info));
    }

    private Map<Long, Map<String, String>> deliver(Map<String, Object> message) {
        // The queue returns its consumers, and the first one is the init consumer. The message id
        // is "m-" plus the step, which is the form the acker lists.
        CommonInitConsumer consumer = (CommonInitConsumer) MessageQueues.deliver("hcdm_init", message,
                "m-" + message.get("step"), acker).get(0);
        // Null when the consumer has no out param; otherwise the data keyed by intermediate id.
        return consumer.getLastOutParam() == null ? null : consumer.getLastOutParam().getData();
    }

    private static Map<String, Object> message(String step, Map<String, Object> info) {
        Map<String, Object> message = new HashMap<>();
        message.put("step", step);
        // Every message uses batch 5, which is why saved records get initbatch 5 and the
        // rollbackAll filter targets 5.
        message.put("batchNumber", 5L);
        message.put("info", info);
        return message;
    }

    /** The batch's rows; row id n stands for intermediate id n + 90. */
    private static Map<String, Object> info(DynamicObject... rows) {
        Map<Long, Set<Long>> idMapping = new HashMap<>();
        for (DynamicObject row : rows) {
            // Each row maps to exactly one intermediate id.
            idMapping.put(row.getLong("id"), Set.of(row.getLong("id") + 90));
        }
        Map<String, Object> info = new HashMap<>();
        info.put("data", new ArrayList<>(Arrays.asList(rows)));
        info.put("idmapping", idMapping);
        return info;
    }

    /** A row of the init data as the init framework's query gives it: one select field per value. */
    private static DynamicObject row(long id, Object... values) {
        QueryEntityType type = new QueryEntityType("hcdm_salaryadjrecord_init");
        DynamicObject row = new DynamicObject(type);
        type.getSelectFields().add(new QuerySelectField("id", "id"));
        row.set("id", id);
        // The values alternate between field name and value, so an odd count would run past the
        // end of the array. Each name is added as a select field of the shared type before its
        // value is set.
        for (int i = 0; i < values.length; i += 2) {
            type.getSelectFields().add(new QuerySelectField((String) values[i], (String) values[i]));
            row.set((String) values[i], values[i + 1]);
        }
        return row;
    }

    private static List<Long> ids(String entity) {
        // The ids of all stored objects of the entity, in the order the store returns them.
        List<Long> ids = new ArrayList<>();
        MemoryStore.select(entity, null).forEach(obj -> ids.add(obj.getLong("id")));
        return ids;
    }
}
