/*
 * Tests the savedraft operation of an adjustment bill, which writes the bill's detail rows into
 * approval-person records. A detail row that carries an existing entry id updates that entry, and
 * a row with id 0 creates a new person. Only the rows listed in the changeEntryRowIndex variable
 * are written.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import static kd.swc.hcdm.opplugin.Fixture.obj;
import static kd.swc.hcdm.opplugin.Fixture.save;
import static kd.swc.hcdm.opplugin.salaryadjfile.AdjApprFixture.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.MemoryStore;

class DecAdjSaveDraftOpTest {

    @Test
    void onlyTheChangedDetailRowsAreSavedAsApprovalPersons() {
        Host.reset();
        DynamicObject item = save(obj("hsbs_standarditem", "name", "base"));
        DynamicObject f1 = save(obj("hcdm_adjfileinfo", "number", "F1"));
        DynamicObject f2 = save(obj("hcdm_adjfileinfo", "number", "F2"));
        DynamicObject bill = save(obj("hcdm_adjapprbill", "billname", "B1"));
        DynamicObject person = obj("hcdm_adjapprperson", "adjapprbill", bill.getPkValue(), "adjfile", f1);
        DynamicObject entry = person.getDynamicObjectCollection("entryentity").addNew();
        entry.set("standarditem", item);
        entry.set("amount", new BigDecimal("100"));
        save(person);
        // Each triple is file, entry id, amount. Row 0 points at the stored entry and raises it
        // from 100 to 150; rows 1 and 2 are new rows for f2, with 300 and 999.
        Object[][] rows = {{f1, entry.getPkValue(), "150"}, {f2, 0L, "300"}, {f2, 0L, "999"}};
        for (int i = 0; i < rows.length; i++) {
            DynamicObject row = bill.getDynamicObjectCollection("adjapprdetailentry").addNew();
            row.set("seq", i + 1);
            row.set("adjperentryid", rows[i][1]);
            row.set("dy_adjfile", rows[i][0]);
            row.set("dy_standarditem", item);
            row.set("dy_amount", new BigDecimal((String) rows[i][2]));
        }

        // The index list [0,1] leaves row 2 out, so its 999 never reaches a person and only two
        // persons exist afterwards.
        assertTrue(run("savedraft", "hcdm_adjapprbill", bill, "changeEntryRowIndex", "[0,1]").isSuccess());
        List<DynamicObject> persons = MemoryStore.load("hcdm_adjapprperson", null, null, -1);
        assertEquals(2, persons.size());
        assertEquals(0, new BigDecimal("150").compareTo(amountOf(persons.get(0))));
        assertEquals(f2.getPkValue(), persons.get(1).getLong("adjfile.id"));
        assertEquals(0, new BigDecimal("300").compareTo(amountOf(persons.get(1))));
        // The new entry's id ends up in detail row 1's adjperentryid, linking that row to the
        // person it created.
        assertEquals(persons.get(1).getDynamicObjectCollection("entryentity").get(0).getPkValue(),
                bill.getDynamicObjectCollection("adjapprdetailentry").get(1).getLong("adjperentryid"));
    }

    /**
     * Fails unless the person holds exactly one entry, then returns that entry's amount.
     */
    private static BigDecimal amountOf(DynamicObject person) {
        assertEquals(1, person.getDynamicObjectCollection("entryentity").size());
        return person.getDynamicObjectCollection("entryentity").get(0).getBigDecimal("amount");
    }
}
