/*
 * Runs sync-data generation and push against saved test data. The first test generates sync
 * records from an adjust event, either from chosen salary adjust records or from every record
 * related to the event, and expects one sync record per org and country. The second generates
 * through the facade, pushes the result by its batch number with an extension registered, and
 * checks the detail status, the moment the extension runs, and the payroll business data written.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import static kd.swc.hcdm.business.Data.id;
import static kd.swc.hcdm.business.Data.obj;
import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.encrypt.Encrypters;
import kd.bos.host.HisEventRelations;
import kd.bos.host.Host;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event.BeforeUpdateSyncDetailStatusEvent;
import kd.swc.hcdm.business.salaryadjsync.AdjSalSynExtService;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncFacade;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncGenResult;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPushService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** Generating sync data of an adjust event, and pushing generated sync records named by batch number. */
class SalaryAdjSyncGenAndPushTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * Saves an enabled salary adjust record with amount 10 and relates it to the event under its
     * boid.
     */
    private static DynamicObject record(long eventId, long boid, DynamicObject file) {
        DynamicObject record = saved("hcdm_salaryadjrecord", "boid", boid, "salaryadjfile", file, "enable", "1",
                "datasource", "3", "amount", BigDecimal.TEN);
        HisEventRelations.relate(eventId, "hcdm_salaryadjrecord", boid, id(record));
        return record;
    }

    @Test
    void theRecordsOfTheEventBecomeOneSyncRecordPerOrgAndCountry() {
        DynamicObject event = saved("hcdm_salaryadjevent", "event", "EV1", "eventtype", "3");
        DynamicObject org = saved("bos_org", "name", "O");
        DynamicObject country = saved("bd_country", "name", "CN");
        // Both records share one file, so all details land in the same org-country sync record.
        DynamicObject file = saved("hcdm_adjfileinfo", "org", org, "country", country, "depemp", saved("hrpi_depemp"));
        DynamicObject chosen = record(id(event), 500L, file);
        record(id(event), 600L, file);

        // Named by event number with only the chosen record, so the second record is left out.
        SalaryAdjSyncGenResult result = SalaryAdjSyncGenEventAndBoIdServiceImpl.newInstance("EV1", List.of(chosen), null)
                .generateSyncData();

        DynamicObject sync = result.getAdjSalarySyn(id(org), id(country));
        assertEquals(List.of(sync), result.allAdjSalarySyn());
        assertEquals("1", sync.getString("syntypes"));
        List<DynamicObject> details = result.adjSalarySynDetailsOf(sync);
        assertEquals(1, details.size());
        assertEquals(id(chosen), details.get(0).getLong("salaryadjrecord.id"));
        // no sync template for the org: the detail fails with that reason
        assertEquals("HCDM_1001", details.get(0).getString("errormsg"));
        // Named by event id with no record list, so both related records become details of the one
        // sync record.
        SalaryAdjSyncGenResult all = SalaryAdjSyncGenEventAndBoIdServiceImpl.newInstance(id(event), null, null).generateSyncData();
        assertEquals(2, all.adjSalarySynDetailsOf(all.allAdjSalarySyn().get(0)).size());
        // An unknown event number generates nothing rather than failing.
        assertTrue(SalaryAdjSyncGenEventAndBoIdServiceImpl.newInstance("EV404", null, null).generateSyncData()
                .allAdjSalarySyn().isEmpty());
    }

    @Test
    void generatedSyncRecordNamedByBatchNumberIsPushedAndUnknownNumbersRefused() {
        DynamicObject org = saved("bos_org", "name", "O");
        DynamicObject std = saved("hsbs_standarditem", "name", "Base");
        // The sync set maps the standard item to a business item for the org; the first test has
        // no such mapping.
        DynamicObject set = obj("hcdm_adjsalarysynset", "createorg", org, "enable", "1");
        DynamicObject mapping = set.getDynamicObjectCollection("entryentity").addNew();
        mapping.set("salarystditem", std);
        mapping.set("bizitem", saved("hsbs_bizitem", "datatype", saved("hsbs_datatype", "id", 1050L)));
        new SWCDataServiceHelper("hcdm_adjsalarysynset").saveOne(set);
        DynamicObject employee = saved("hrpi_employee", "empnumber", "E1");
        DynamicObject currency = saved("bd_currency", "amtprecision", 2);
        DynamicObject file = saved("hcdm_adjfileinfo", "org", org, "depemp", saved("hrpi_depemp", "employee", employee));
        DynamicObject record = saved("hcdm_salaryadjrecord", "boid", 500L, "salaryadjfile", file, "standarditem", std,
                "amount", new BigDecimal("1000.50"), "currency", currency);
        long event = id(saved("hcdm_salaryadjevent", "event", "EV1"));
        HisEventRelations.relate(event, "hcdm_salaryadjrecord", 500L, id(record));
        // Generation stores one sync record with its detail; the batch number is read from that
        // single record.
        SalaryAdjSyncFacade.generateSyncDataFromRec(event, List.of(record), null);
        String batch = new SWCDataServiceHelper("hcdm_adjsalsyn").query("batchnumber", null)[0].getString("batchnumber");

        // Validation names each batch number that matches no stored record.
        assertEquals("参数中定调薪同步记录【B404】无效，请核对。",
                SalaryAdjSyncPushBatchNumberServiceImpl.newInstance(List.of(batch, "B404")).validateBefore().getMessage());
        // A parameter list mixing a String and a Long gives no service instance.
        assertNull(SalaryAdjSyncPushBatchNumberServiceImpl.newInstance(List.of(batch, 5L)));
        SalaryAdjSyncPushService push = SalaryAdjSyncPushBatchNumberServiceImpl.newInstance(batch);
        assertTrue(push.validateBefore().isSuccess());
        SWCDataServiceHelper details = new SWCDataServiceHelper("hcdm_adjsalsyndetail");
        // Detail status stored before the push, for comparison with what the extension sees.
        String before = details.query("status", null)[0].getString("status");
        List<String> statusAtExtension = new ArrayList<>();
        HRPlugInProxyFactory.register("kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.IAdjSalSynExtService#beforeUpdateSyncDetailStatus",
                new AdjSalSynExtService() {
                    @Override
                    public void beforeUpdateSyncDetailStatus(BeforeUpdateSyncDetailStatusEvent event) {
                        // Records the stored status next to the status on the event's rows at the
                        // moment the extension runs.
                        statusAtExtension.add(details.query("status", null)[0].getString("status") + "/"
                                + event.getSyncDetails()[0].getString("status"));
                    }
                });
        push.pushSyncData();

        // The stored status is still the pre-push value while the event rows already hold "3", so
        // the extension runs once, before the save.
        assertEquals(List.of(before + "/3"), statusAtExtension, "the extension runs once, on the statuses about to be saved");
        assertEquals("3", details.query("status", null)[0].getString("status"));
        // The pushed amount is stored encoded in hsas_bizdata; decoding gives back 1000.50, with
        // the record's currency and employee.
        DynamicObject payroll = new SWCDataServiceHelper("hsas_bizdata").query("id", null)[0];
        assertEquals(List.of("1000.50", id(currency), id(employee)), List.of(Encrypters.decode(payroll.getString("value")),
                payroll.getLong("currencyid"), payroll.getLong("employeeid")));
    }
}
