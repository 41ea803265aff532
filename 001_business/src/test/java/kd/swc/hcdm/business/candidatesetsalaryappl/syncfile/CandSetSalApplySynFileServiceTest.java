/*
 * Saves an approved application with two person rows and runs synCandSetSalApply with operation
 * code 4. It then checks the adjustment file that was created, its current salary record, the
 * status written back on the person row and the sync log. Only the row with sync status 30 is
 * expected to get a file. The row with status 20 keeps no sync file status.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.syncfile;

import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** CandSetSalApplySynFileService with its CandSetSalApplySyncFileTask: approved applications into adjustment files. */
class CandSetSalApplySynFileServiceTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    @Test
    void theEnteredCandidateOfAnApprovedApplicationGetsAFileAndARecord() {
        // An approved bill, status C, with org and country set. The sync is expected to build the
        // file and the record from the person's depemp, effective date and salary rows.
        DynamicObject appl = new HRBaseServiceHelper("hcdm_candsetsalappl").generateEmptyDynamicObject();
        appl.set("billno", "APPL-1");
        appl.set("billstatus", "C");
        appl.set("org", saved("bos_org", "name", "Org"));
        appl.set("country", saved("bd_country", "name", "CN"));
        DynamicObject entered = appl.getDynamicObjectCollection("candsetsalperson").addNew();
        // Sync status 30 marks this row for syncing. Its salary item, amount and start date are
        // expected to become the adjustment record.
        entered.set("synchstatus", "30");
        entered.set("depemp", saved("hrpi_depemp", "employee", saved("hrpi_employee", "empnumber", "E01")));
        entered.set("setsalaryeffdt", new Date());
        DynamicObject rec = entered.getDynamicObjectCollection("persetsalrec").addNew();
        rec.set("standarditem", saved("hsbs_standarditem", "name", "Base"));
        rec.set("amount", new BigDecimal("1000"));
        rec.set("itembsed", new Date());
        DynamicObject notEntered = appl.getDynamicObjectCollection("candsetsalperson").addNew();
        // Status 20 with no depemp or salary data; this row's syncfilestatus is expected to stay
        // null.
        notEntered.set("synchstatus", "20");
        new HRBaseServiceHelper("hcdm_candsetsalappl").saveOne(appl);

        CandSetSalApplySynFileService.synCandSetSalApply(List.of((Long) appl.getPkValue()), "4");

        DynamicObject stored = new HRBaseServiceHelper("hcdm_candsetsalappl").loadSingle(appl.getPkValue());
        DynamicObject person = stored.getDynamicObjectCollection("candsetsalperson").get(0);
        // syncfilestatus 1 and the new file's id in salaryadjfile are written back onto the stored
        // person row.
        assertEquals("1", person.getString("syncfilestatus"));
        long fileId = person.getLong("salaryadjfile");
        DynamicObject file = new HRBaseServiceHelper("hcdm_adjfileinfo").loadSingle(fileId);
        assertEquals("APPL-1", file.getString("billno"));
        // Only current-version records of the file are counted, and there is exactly one, holding
        // the 1000 amount.
        DynamicObject[] records = new HRBaseServiceHelper("hcdm_salaryadjrecord").loadDynamicObjectArray(
            new QFilter[] {new QFilter("salaryadjfile", "=", fileId), new QFilter("iscurrentversion", "=", Boolean.TRUE)});
        assertEquals(1, records.length);
        assertEquals(0, new BigDecimal("1000").compareTo(records[0].getBigDecimal("amount")));
        assertNull(stored.getDynamicObjectCollection("candsetsalperson").get(1).getString("syncfilestatus"));
        // A single log entry is written for the single file. It is marked successful and carries
        // the operation code passed in and the file id.
        DynamicObject[] logs = new HRBaseServiceHelper("hcdm_syncadjfilelog").loadDynamicObjectArray(new QFilter[0]);
        assertEquals(1, logs.length);
        assertTrue(logs[0].getBoolean("issuccess"));
        assertEquals("4", logs[0].getString("operation"));
        assertEquals(fileId, logs[0].getLong("adjfile"));
    }
}
