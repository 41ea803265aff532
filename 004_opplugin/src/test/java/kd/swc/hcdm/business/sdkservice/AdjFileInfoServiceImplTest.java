/*
 * Calls the adjustment-file SDK service directly against the in-memory store. The first test saves
 * one adjustment record and then a second one through an event batch. The max-date, item max-date
 * and paged queries then reflect the second record as current and the first one closed the day
 * before. A file save with an effective status is refused per row by the licence check and stores
 * nothing. Disabling and abandoning move files to "D" and "E", and an unknown file id fails only
 * its own row.
 */
package kd.swc.hcdm.business.sdkservice;

import static kd.swc.hcdm.opplugin.Fixture.obj;
import static kd.swc.hcdm.opplugin.Fixture.save;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.FILE;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.currentFile;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.date;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.eq;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.file;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjFileFixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.service.spi.AdjFileInfoService;

class AdjFileInfoServiceImplTest {
    /**
     * The service is used through its SPI interface type, so the tests exercise only the published
     * methods.
     */
    private final AdjFileInfoService service = new AdjFileInfoServiceImpl();

    @BeforeEach
    void reset() {
        // Each test starts from an empty store, so rows(FILE) and the event lookups see only what
        // that test created.
        Host.reset();
    }

    @Test
    void savedRecordsAnswerTheDateQueries() {
        DynamicObject file = currentFile("C", "F001");
        // The standard item is taken from the scheme's first entry row, so the records use an item
        // the file's scheme actually holds.
        long item = file.getDynamicObject("stdscm").getDynamicObjectCollection("entryentity").get(0).getLong("standarditem.id");
        DynamicObject reason = obj("hsbs_salaryadjustrsn");
        reason.set("attributiontype", "1");
        save(reason);

        // The first record starts 2024-04-01 with 7000; the batch record further down starts
        // 2024-09-01 with 8000.
        Map<String, Object> first = record("R1", file, item, reason, "2024-04-01", "7000");
        Map<String, Object> result = service.saveDecAdjRecord(List.of(first));
        assertEquals(Boolean.TRUE, result.get("success"), String.valueOf(result));
        // Each data row reports the salaryfileid of the record's file, which is the id of the file
        // passed in.
        assertEquals(file.getPkValue(), ((List<Map<String, Object>>) result.get("data")).get(0).get("salaryfileid"));
        service.saveBatchDecAdjRecord("EV-1", true, List.of(record("R2", file, item, reason, "2024-09-01", "8000")));
        // The event EV-1 is stored with eventstatus "1" after the batch save.
        assertEquals("1", rows("hcdm_salaryadjevent", eq("event", "EV-1")).get(0).getString("eventstatus"));

        long boid = file.getLong("boid");
        // The latest record yields [2024-09-01, 2999-12-31]: its start date and an open end.
        assertEquals(List.of(date("2024-09-01"), date("2999-12-31")), service.getMaxDateByFileBOId(Set.of(boid)).get(boid));
        assertEquals(List.of(date("2024-09-01"), date("2999-12-31")),
                service.getMaxDateByFileAndItemId(Map.of(boid, Set.of(item))).get(boid).get(item));
        // Filtering on non-current versions and sorting by bsed with offset 0 and one row returns
        // the first record only.
        DynamicObjectCollection page = service.getDecAdjInfos(List.of("id", "amount", "bsled"),
                new QFilter[]{eq("iscurrentversion", false)}, "bsed", 0, 1);
        assertEquals(1, page.size());
        // compareTo is used because BigDecimal.equals also compares scale.
        assertEquals(0, new BigDecimal("7000").compareTo(page.get(0).getBigDecimal("amount")));
        // The first record was closed at 2024-08-31, one day before the second record's 2024-09-01
        // start.
        assertEquals(date("2024-08-31"), page.get(0).getDate("bsled"));
    }

    @Test
    void effectiveFileSaveMeetsLicence() {
        // The draft only supplies the ids of its saved references; the file is passed to the
        // service as a map of ids, not as an object.
        DynamicObject draft = file("A", "2024-03-01");
        Map<String, Object> param = new HashMap<>();
        param.put("uniquecode", "F1");
        param.put("person", draft.getLong("person.id"));
        param.put("depemp", draft.getLong("depemp.id"));
        param.put("empposorgrel", draft.getLong("empposorgrel.id"));
        param.put("stdscm", draft.getLong("stdscm.id"));
        param.put("bsed", date("2024-03-01"));

        Map<String, Object> result = service.saveAdjFile("U1", true, List.of(param));

        // The call reports failure as a whole when its one row fails, and the row keeps the
        // caller's uniquecode so the failure can be matched to the input.
        assertEquals(Boolean.FALSE, result.get("success"));
        Map<String, Object> row = ((List<Map<String, Object>>) result.get("data")).get(0);
        assertEquals("F1", row.get("uniquecode"));
        assertTrue(String.valueOf(row.get("errormsg")).endsWith("当前应用没有可用的人员许可，请联系管理员购买或分配许可。"),
                String.valueOf(row.get("errormsg")));
        // An empty store for FILE shows that the refused save wrote no file.
        assertTrue(rows(FILE).isEmpty());
    }

    @Test
    void disablesAndAbandonsFilesAndReportsUnknownOnes() {
        DynamicObject ended = currentFile("C", "F001");
        DynamicObject abandoned = currentFile("C", "F002");

        // Disabling at 2024-06-30 moves the file to status "D".
        Map<String, Object> unable = service.unableAdjFile("U1", true,
                List.of(Map.of("uniquecode", "D1", "adjfileinfo", ended.getPkValue(), "bsled", date("2024-06-30"))));
        // E2 names id 42, for which no file exists, in the same batch as a real file.
        Map<String, Object> abandon = service.abandonAdjFile("U2", true,
                List.of(Map.of("uniquecode", "E1", "adjfileinfo", abandoned.getPkValue()),
                        Map.of("uniquecode", "E2", "adjfileinfo", 42L)));

        assertEquals(Boolean.TRUE, unable.get("success"), String.valueOf(unable));
        assertEquals("D", rows(FILE, eq("id", ended.getPkValue())).get(0).getString("status"));
        assertEquals("E", rows(FILE, eq("id", abandoned.getPkValue())).get(0).getString("status"));
        // A single failed row makes the whole abandon call report failure, even though E1
        // succeeded and its file is now "E".
        assertEquals(Boolean.FALSE, abandon.get("success"));
        List<Map<String, Object>> rows = (List<Map<String, Object>>) abandon.get("data");
        assertEquals(Boolean.TRUE, rows.get(0).get("success"));
        assertEquals("adjfileinfo 42 not found", rows.get(1).get("errormsg"));
    }

    /**
     * Builds one record parameter map; the reason and the file are referred to by their ids and
     * the amount is parsed exactly as a BigDecimal.
     */
    private static Map<String, Object> record(String code, DynamicObject file, long item, DynamicObject reason, String bsed,
            String amount) {
        Map<String, Object> param = new HashMap<>();
        param.put("uniquecode", code);
        param.put("adjfileinfo", file.getPkValue());
        param.put("standarditem", item);
        param.put("salaryadjrsn", reason.getPkValue());
        param.put("bsed", date(bsed));
        param.put("amount", new BigDecimal(amount));
        return param;
    }
}
