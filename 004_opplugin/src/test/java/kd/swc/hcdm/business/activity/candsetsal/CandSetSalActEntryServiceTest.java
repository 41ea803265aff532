/*
 * Tests confirmEntryAppl, which takes a map from onboarding id to assignment (depemp) id. In the
 * first test, an application for that onboarding already exists. Its person row is moved from
 * synch status "20" to "30" and gets the assignment, and an adjustment file carrying the
 * application's bill number is recorded. In the second test, only an activity exists, and the
 * service pushes one new application for it. That application is confirmed the same way, and its
 * bill number is written back onto the activity.
 */
package kd.swc.hcdm.business.activity.candsetsal;

import static kd.swc.hcdm.opplugin.Fixture.obj;
import static kd.swc.hcdm.opplugin.Fixture.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** What follows a confirmed onboarding: the pending application is confirmed and filed, or a new one is pushed. */
class CandSetSalActEntryServiceTest {
    /**
     * The candidate, onboarding bill and assignment are rebuilt before each test, so both tests
     * use fresh ids.
     */
    private DynamicObject candidate;
    private DynamicObject onbrd;
    private DynamicObject depemp;

    @BeforeEach
    void setUp() {
        Host.reset();
        candidate = saved("hcf_candidate", "name", "Zhang");
        // enrollstatus "1" on the onboarding bill; its id is the key of the map passed to
        // confirmEntryAppl.
        onbrd = saved("hom_onbrdinfo", "candidate", candidate, "name", "Zhang", "enrollstatus", "1");
        depemp = saved("hrpi_depemp", "employee", saved("hrpi_employee", "empnumber", "E1"));
    }

    @Test
    void anApprovedApplicationIsConfirmedAndFiled() {
        // The application goes through the save operation rather than a plain store save, and the
        // test requires exactly one saved id before confirming.
        DynamicObject appl = obj("hcdm_singlecandsetsalappl", "billno", "APPL-1", "billstatus", "C", "isdraft", true, "org", saved("bos_org"),
                "country", saved("bd_country"));
        DynamicObject person = appl.getDynamicObjectCollection("candsetsalperson").addNew();
        person.set("onbrdinfo", id(onbrd));
        // Status "20" is the starting state; after confirmation the same row must read "30".
        person.set("synchstatus", "20");
        person.set("setsalaryeffdt", new Date());
        DynamicObject rec = person.getDynamicObjectCollection("persetsalrec").addNew();
        rec.set("standarditem", saved("hsbs_standarditem", "name", "Base"));
        rec.set("amount", BigDecimal.TEN);
        assertEquals(1, OperationServiceHelper.executeOperate("save", "hcdm_singlecandsetsalappl", new DynamicObject[]{appl},
                OperateOption.create()).getSuccessPkIds().size());

        new CandSetSalActEntryService().confirmEntryAppl(Map.of(id(onbrd), id(depemp)));

        // The application is saved as hcdm_singlecandsetsalappl but reloaded through
        // hcdm_candsetsalappl with the same id, and the person row is found under both.
        DynamicObject confirmed = new SWCDataServiceHelper("hcdm_candsetsalappl").loadSingle(id(appl))
                .getDynamicObjectCollection("candsetsalperson").get(0);
        assertEquals("30", confirmed.getString("synchstatus"));
        assertEquals(id(depemp), confirmed.getLong("depemp.id"));
        assertEquals("1", confirmed.getString("syncfilestatus"));
        // The row's salaryadjfile id leads to the hcdm_adjfileinfo record, whose billno equals the
        // application's APPL-1.
        assertEquals("APPL-1", new SWCDataServiceHelper("hcdm_adjfileinfo").loadSingle(confirmed.getLong("salaryadjfile"))
                .getString("billno"));
    }

    @Test
    void withoutAnApplicationTheActivityPushesANewOne() {
        // Activity status "0", the candidate flag "1" and the onboarding id are set, and no
        // application is stored; this is the case in which confirmation pushes a new one.
        DynamicObject act = saved("hcdm_candsetsalact", "activitybase", saved("hcdm_activitybase", "activitystatus", "0"),
                "iscandsetsal", "1", "onbrdinfoid", id(onbrd));

        new CandSetSalActEntryService().confirmEntryAppl(Map.of(id(onbrd), id(depemp)));

        // An empty filter array loads every application, so a length of 1 proves that exactly one
        // was pushed.
        DynamicObject[] pushed = new SWCDataServiceHelper("hcdm_singlecandsetsalappl").loadDynamicObjectArray(new QFilter[0]);
        assertEquals(1, pushed.length);
        assertEquals(id(act), pushed[0].getLong("candsetsalact.id"));
        DynamicObject person = pushed[0].getDynamicObjectCollection("candsetsalperson").get(0);
        assertEquals(id(onbrd), person.getLong("onbrdinfo"));
        assertEquals(id(candidate), person.getLong("candidate.id"));
        assertEquals("Zhang", person.getString("name"));
        // it is confirmed as a stored application is, and the activity holds its number
        assertEquals("30", person.getString("synchstatus"));
        assertEquals(id(depemp), person.getLong("depemp.id"));
        assertNotNull(pushed[0].getString("billno"));
        // The activity is reloaded from the store, so this checks the written-back application
        // number and not the in-memory object.
        assertEquals(pushed[0].getString("billno"), new SWCDataServiceHelper("hcdm_candsetsalact").loadSingle(id(act))
                .getString("candsetsalapplnum"));
    }

    /**
     * Ids saved in the store are read as Long; the unboxing lets them be compared with getLong
     * results and used as map keys.
     */
    private static long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }
}
