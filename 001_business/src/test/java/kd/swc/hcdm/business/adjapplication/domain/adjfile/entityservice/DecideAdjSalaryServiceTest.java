/*
 * Tests DecideAdjSalaryService's saving and version queries on salary adjustment records, then the
 * event and related-person services. The three records share one file and standard item. They
 * differ in date span, data status and file version id, so each query's filter shows in which
 * records it returns.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjfile.entityservice;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.obj;
import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/** Decide-adjust records, events and related persons through their entity services. */
class DecideAdjSalaryServiceTest {
    private final DecideAdjSalaryService records = new DecideAdjSalaryService();
    private final Date today = SWCDateTimeUtils.getTodayDateWithoutTime();
    private DynamicObject file;
    private DynamicObject item;

    @BeforeEach
    void setUp() {
        Host.reset();
        file = saved("hcdm_adjfileinfo", "number", "F1");
        item = saved("hsbs_standarditem", "name", "Base");
    }

    /**
     * Builds an unsaved record for setUp's file and item, effective from today plus fromDay to
     * today plus toDay. The enable, initstatus, iscurrentversion and status values are the same
     * for every record.
     */
    private DynamicObject record(int fromDay, int toDay, String dataStatus, long fileVid) {
        return obj("hcdm_salaryadjrecord", "salaryadjfile", file, "salaryadjfilevid", fileVid, "standarditem", item,
                "bsed", DateUtils.addDays(today, fromDay), "bsled", DateUtils.addDays(today, toDay), "datastatus", dataStatus,
                "enable", "1", "initstatus", " ", "iscurrentversion", false, "status", "C");
    }

    private static Set<Long> ids(DynamicObject[] objs) {
        return Arrays.stream(objs).map(o -> o.getLong("id")).collect(Collectors.toSet());
    }

    @Test
    void savedRecordsAreFoundByTheVersionInEffectToday() {
        // past ended yesterday (status 0, version 7); now runs from today to day 30 (status 1,
        // version 8); deleted starts after now (status -2, version 8).
        DynamicObject past = record(-30, -1, "0", 7L);
        DynamicObject now = record(0, 30, "1", 8L);
        DynamicObject deleted = record(31, 60, "-2", 8L);

        // All three records are saved together with the extra id 99, and all three keys come back
        // as successful.
        OperationResult result = records.saveByOperate(List.of(past, now, deleted), 99L);

        assertTrue(result.isSuccess());
        assertEquals(3, result.getSuccessPkIds().size());
        List<Long> files = List.of(id(file));
        // With no filters only now, the record covering today, is found. Passing the item id also
        // brings in past, but never the -2 record. With true, 8 finds now and 7 finds nothing,
        // matching the salaryadjfilevid values.
        assertEquals(Set.of(id(now)), ids(records.queryCurDateItemVersion(files, null, null)));
        assertEquals(Set.of(id(past), id(now)), ids(records.queryCurDateItemVersion(files, null, id(item))));
        assertEquals(Set.of(id(now)), ids(records.queryCurDateItemVersion(List.of(8L), true, null)));
        assertEquals(Set.of(), ids(records.queryCurDateItemVersion(List.of(7L), true, null)));
        // History by file id: false returns past and now, while true returns all three, the -2
        // record included.
        assertEquals(Set.of(id(past), id(now)), ids(records.queryAllHisVerision(id(file), false, null)));
        assertEquals(3, records.queryAllHisVerision(id(file), true, null).length);
        // An empty list saves nothing and yields null rather than an empty result.
        assertEquals(null, records.saveByOperate(List.of(), 99L));
    }

    @Test
    void eventsAreMarkedDoneAndRelatedPersonsKept() {
        DecideAdjSalEventService events = new DecideAdjSalEventService();
        events.save(List.of(obj("hcdm_salaryadjevent", "event", "5", "eventstatus", "0"),
                obj("hcdm_salaryadjevent", "event", "6", "eventstatus", "0")));
        // Only the listed event code moves from "0" to "1"; event 6 keeps its status.
        events.updateStatusDone(List.of("5"));
        assertEquals("1", events.queryByEvent("5").getString("eventstatus"));
        assertEquals("0", events.queryByEvent("6").getString("eventstatus"));

        RelPersonService persons = new RelPersonService();
        DynamicObject person = obj("hcdm_decadjrelperson", "personname", "Zhang");
        // Saving assigns the object its id, which the query below uses.
        persons.save(List.of(person));
        assertEquals("Zhang", persons.queryRelPersonDyObjs(List.of(id(person)))[0].getString("personname"));
    }
}
