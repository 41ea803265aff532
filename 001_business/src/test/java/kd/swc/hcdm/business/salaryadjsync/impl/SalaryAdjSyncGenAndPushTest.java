package kd.swc.hcdm.business.salaryadjsync.impl;

import static kd.swc.hcdm.business.Data.id;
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
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.Host;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event.BeforeUpdateSyncDetailStatusEvent;
import kd.swc.hcdm.business.salaryadjsync.AdjSalSynExtService;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncGenResult;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPushService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** Generating sync data of an adjust event, and pushing sync records named by batch number. */
class SalaryAdjSyncGenAndPushTest {
    private static final DBRoute HCDM = DBRoute.of("hcdm");

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    private static DynamicObject record(long eventId, long boid, DynamicObject file, long rel) {
        DynamicObject record = saved("hcdm_salaryadjrecord", "boid", boid, "salaryadjfile", file, "enable", "1",
                "datasource", "3", "amount", BigDecimal.TEN);
        DB.execute(HCDM, "insert into t_hcdm_busieventrel (fid, feventid, fsourceentity, fboid) values (?, ?, ?, ?)",
                new Object[] {rel, eventId, "hcdm_salaryadjrecord", boid});
        DB.execute(HCDM, "insert into t_hcdm_eventrelhis (fvid, fbusieventid) values (?, ?)", new Object[] {id(record), rel});
        return record;
    }

    @Test
    void theRecordsOfTheEventBecomeOneSyncRecordPerOrgAndCountry() {
        DynamicObject event = saved("hcdm_salaryadjevent", "event", "EV1", "eventtype", "3");
        DynamicObject org = saved("bos_org", "name", "O");
        DynamicObject country = saved("bd_country", "name", "CN");
        DynamicObject file = saved("hcdm_adjfileinfo", "org", org, "country", country, "depemp", saved("hrpi_depemp"));
        DynamicObject chosen = record(id(event), 500L, file, 1L);
        record(id(event), 600L, file, 2L);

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
        SalaryAdjSyncGenResult all = SalaryAdjSyncGenEventAndBoIdServiceImpl.newInstance(id(event), null, null).generateSyncData();
        assertEquals(2, all.adjSalarySynDetailsOf(all.allAdjSalarySyn().get(0)).size());
        assertTrue(SalaryAdjSyncGenEventAndBoIdServiceImpl.newInstance("EV404", null, null).generateSyncData()
                .allAdjSalarySyn().isEmpty());
    }

    @Test
    void syncRecordsNamedByBatchNumberArePushedAndUnknownNumbersRefused() {
        DynamicObject batch = saved("hcdm_adjsalsyn", "batchnumber", "B1", "synstatus", "9");
        DynamicObject detail = saved("hcdm_adjsalsyndetail", "adjsalsyn", batch, "syntype", "1", "status", "9",
                "bizdatacode", "HCDM_1", "amount", BigDecimal.ONE);

        assertEquals("参数中定调薪同步记录【B404】无效，请核对。",
                SalaryAdjSyncPushBatchNumberServiceImpl.newInstance(List.of("B1", "B404")).validateBefore().getMessage());
        assertNull(SalaryAdjSyncPushBatchNumberServiceImpl.newInstance(List.of("B1", 5L)));
        SalaryAdjSyncPushService push = SalaryAdjSyncPushBatchNumberServiceImpl.newInstance("B1");
        assertTrue(push.validateBefore().isSuccess());
        List<String> statusAtExtension = new ArrayList<>();
        HRPlugInProxyFactory.register("kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.IAdjSalSynExtService#beforeUpdateSyncDetailStatus",
                new AdjSalSynExtService() {
                    @Override
                    public void beforeUpdateSyncDetailStatus(BeforeUpdateSyncDetailStatusEvent event) {
                        statusAtExtension.add(new SWCDataServiceHelper("hcdm_adjsalsyndetail").loadSingle(id(detail)).getString("status"));
                    }
                });
        push.pushSyncData();

        assertEquals(List.of("9"), statusAtExtension, "the extension runs once, before the statuses are saved");
        assertEquals("3", new SWCDataServiceHelper("hcdm_adjsalsyndetail").loadSingle(id(detail)).getString("status"));
        assertEquals(1, new SWCDataServiceHelper("hsas_bizdata").query("id", null).length);
    }
}
