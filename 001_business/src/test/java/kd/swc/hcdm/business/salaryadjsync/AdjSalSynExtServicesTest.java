/*
 * Tests two default extension services of the salary sync. One test runs the template-set service
 * through an HRPlugInProxyFactory proxy, then queries business items with the filters that the
 * service adds to the event. The other pushes a delete batch through the pusher chosen by sync
 * type, then checks the payroll data, the result message and the detail status.
 */
package kd.swc.hcdm.business.salaryadjsync;

import static kd.swc.hcdm.business.Data.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.IAdjSalSynTmplSetExtService;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event.AdjSalSynTmplSetEvent;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** The default extension services of the salary sync, reached through their extension points. */
class AdjSalSynExtServicesTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    @Test
    void templateSetPickerOffersAmountItemsOfCycleOne() {
        // The data types get fixed ids so the stored items differ by type; of the items with cycle
        // 1, only the one with the Amount type is offered.
        DynamicObject amount = saved("hsbs_datatype", "id", 1050L, "name", "Amount");
        DynamicObject text = saved("hsbs_datatype", "id", 1010L, "name", "Text");
        // Of the three items, only monthly has both the Amount type and cycle 1, so it alone
        // passes the filter.
        saved("hsbs_bizitem", "number", "monthly", "datatype", amount, "cycle", "1");
        saved("hsbs_bizitem", "number", "yearly", "datatype", amount, "cycle", "2");
        saved("hsbs_bizitem", "number", "note", "datatype", text, "cycle", "1");
        AdjSalSynTmplSetEvent event = new AdjSalSynTmplSetEvent();

        // The proxy wraps the default service for the named extension point; the lambda lets it
        // fill the event's filters, and its null return value is ignored.
        HRPlugInProxyFactory.create(new AdjSalSynTmplSetExtService(), IAdjSalSynTmplSetExtService.class,
                "kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.IAdjSalSynTmplSetExtService#getF7BizItemFilter", null)
                .callReplaceIfPresent(ext -> {
                    ext.getF7BizItemFilter(event);
                    return null;
                });

        DynamicObject[] offered = new SWCDataServiceHelper("hsbs_bizitem").query("number",
                event.getqFilters().toArray(new QFilter[0]));
        assertEquals(1, offered.length);
        assertEquals("monthly", offered[0].getString("number"));
    }

    @Test
    void deletePushReachesTheDefaultPusherAndExtensionAndRemovesPayrollData() {
        // A payroll business data row with code HCDM_1, the same code as the delete detail, so the
        // push can find it and remove it.
        saved("hsas_bizdata", "bizdatacode", "HCDM_1");
        DynamicObject batch = saved("hcdm_adjsalsyn", "batchnumber", "B1", "synstatus", "9");
        // The detail starts with status 9 and sync type 3, and the push leaves it with status 3.
        DynamicObject detail = saved("hcdm_adjsalsyndetail", "adjsalsyn", batch, "syntype", "3", "status", "9",
                "bizdatacode", "HCDM_1", "errormsg", "");

        SalaryAdjSyncPushResult result = SalaryAdjSyncPusher.bySyncType(SalaryAdjSyncConstants.SYNC_TYPE_DELETE)
                .push(batch, List.of(detail.getLong("id")));

        // A null message comes with the payroll row being gone from hsas_bizdata.
        assertNull(result.getMessage());
        assertEquals(0, new SWCDataServiceHelper("hsas_bizdata").query("id", new QFilter[0]).length);
        assertEquals("3", result.detailsWithStatus().get(0).getString("status"));
    }
}
